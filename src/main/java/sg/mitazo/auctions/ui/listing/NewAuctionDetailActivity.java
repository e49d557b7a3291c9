/*
 * Fills an auction detail screen that keeps only a few key figures in view and folds the listing's
 * further details into a list opened by a "view more" button. The parent class loads the auction
 * and hands each response to showAuction. This override reuses the parent's car, key, bid-form and
 * history display and adds a five-row details list and a remarks note. The details list is set up
 * in onCreate only after super.onCreate returns, and its rows are rebuilt on every response.
 */
package sg.mitazo.auctions.ui.listing;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import sg.mitazo.auctions.R;
import sg.mitazo.auctions.item.ListingItem;
import sg.mitazo.auctions.item.OrderUser;
import sg.mitazo.auctions.item.adapter.TitleDetailItem;
import sg.mitazo.auctions.models.AuctionDetailResponse;
import sg.mitazo.auctions.ui.decoration.DividerItemDecoration;

/**
 * The auction detail of the flavours that show fewer figures up front: the key details, the
 * listing's further details behind "view more", and its remarks as a note. Loading, bidding, the
 * calculator, the bid history and the menu actions are those of AuctionDetailActivity.
 */
public class NewAuctionDetailActivity extends AuctionDetailActivity {

    @BindView(R.id.reg_date_text)
    TextView regDateText;
    @BindView(R.id.additional_note)
    TextView additionalNote;
    @BindView(R.id.view_icon)
    ImageView viewIcon;
    @BindView(R.id.view_text)
    TextView viewText;
    @BindView(R.id.additional_key_recycler_view)
    RecyclerView additionalKeyRecyclerView;
    @BindView(R.id.view_btn)
    RelativeLayout viewBtn;

    /**
     * Rows of the further-details list; showAuction empties and refills it on every response.
     */
    FastItemAdapter<TitleDetailItem> additionalKeyAdapter = new FastItemAdapter<>();

    @Override
    protected int getLayoutId() {
        // This layout replaces the parent's own, so it has to contain every view bound above.
        return R.layout.activity_new_auction_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        additionalKeyRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        additionalKeyRecyclerView.addItemDecoration(new DividerItemDecoration(this, false));
        additionalKeyRecyclerView.setAdapter(additionalKeyAdapter);
        // Nested scrolling is off so the list moves with the page instead of scrolling on its own.
        additionalKeyRecyclerView.setNestedScrollingEnabled(false);
    }

    @Override
    void showAuction(AuctionDetailResponse detail) {
        ListingItem listing = detail.auction.listing;
        showCar(listing);
        showKeys(listing);
        // Cleared first so a second response replaces the five rows rather than adding five more
        // below them.
        additionalKeyAdapter.clear();
        additionalKeyAdapter.add(new TitleDetailItem(new OrderUser("Car plate", textOrDash(listing.carPlate))));
        additionalKeyAdapter.add(new TitleDetailItem(new OrderUser("Mileage", textOrDash(listing.mileage))));
        additionalKeyAdapter.add(new TitleDetailItem(new OrderUser("Transmission", textOrDash(listing.transmission))));
        additionalKeyAdapter.add(new TitleDetailItem(new OrderUser("Fuel", textOrDash(listing.fuel))));
        additionalKeyAdapter.add(new TitleDetailItem(new OrderUser("Location", textOrDash(listing.location))));
        additionalNote.setText(listing.remarks);
        // TextUtils.isEmpty treats null and "" alike, so a listing with no remarks hides the note
        // entirely instead of leaving an empty box.
        additionalNote.setVisibility(TextUtils.isEmpty(listing.remarks) ? View.GONE : View.VISIBLE);
        showBidForm(detail.auction.auctionMeta);
        showHistory(detail);
    }

    /** Shows or hides the further details. */
    @OnClick(R.id.view_btn)
    void onViewMoreClicked() {
        // The first state comes from the layout. Each tap flips the list, and the label and the
        // arrow follow: while the list is open the label reads "view less" and the arrow is turned
        // 180 degrees.
        boolean show = additionalKeyRecyclerView.getVisibility() != View.VISIBLE;
        additionalKeyRecyclerView.setVisibility(show ? View.VISIBLE : View.GONE);
        viewText.setText(show ? R.string.view_less : R.string.view_more);
        viewIcon.setRotation(show ? 180 : 0);
    }
}
