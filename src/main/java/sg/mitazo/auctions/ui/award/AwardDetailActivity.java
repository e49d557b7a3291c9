/*
 * Loads one auction's award view by id and redraws from the response: car details, the awarded
 * purchase if there is one, and the bid list. When the response allows awarding, tapping a bid
 * stores it as the choice and redraws the list and the summary below it; the award button then
 * sends that bid and, on success, returns RESULT_OK and closes. Loads happen at creation, on
 * swipe-to-refresh and on a local reload broadcast, and each success rebuilds the toolbar menu
 * from the auction's allowed actions. A failed first load closes the screen, while a failed
 * refresh keeps what is shown.
 */
package sg.mitazo.auctions.ui.award;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.OnClick;

import carro.base.util.ErrorLogger;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.mikepenz.fastadapter.listeners.OnClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import sg.mitazo.auctions.R;
import sg.mitazo.auctions.api.AuctionApi;
import sg.mitazo.auctions.config.ConfigManager;
import sg.mitazo.auctions.item.AuctionItem;
import sg.mitazo.auctions.item.BidHistoryItem;
import sg.mitazo.auctions.item.ListingItem;
import sg.mitazo.auctions.item.adapter.HistoryItem;
import sg.mitazo.auctions.models.AuctionDetailResponse;
import sg.mitazo.auctions.models.ConfigurationResponse;
import sg.mitazo.auctions.ui.base.ToolbarActivity;
import sg.mitazo.auctions.ui.listing.AuctionDetailActivity;
import sg.mitazo.auctions.utils.AuctionDialogs;
import sg.mitazo.auctions.utils.DateUtils;

/**
 * A seller's auction from the award list ("auction_id"): the car, what it was bought for once a
 * bid is awarded, and otherwise its bid history, from which the seller chooses the bid to award.
 * An award sets RESULT_OK, so the award list reloads. Cancelling the award (then offering a
 * restart) and restarting are in the toolbar menu when the auction allows them.
 */
public class AwardDetailActivity extends ToolbarActivity {

    /** The available actions that the menu offers. */
    static final String[] ACTIONS = {"edit_cancel_award", "restart_auction"};

    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.title)
    TextView title;
    /**
     * Nullable bindings mark views the layout may lack; the code checks each one for null before
     * using it.
     */
    @Nullable
    @BindView(R.id.car_plate)
    TextView carPlate;
    @Nullable
    @BindView(R.id.mileage)
    TextView mileage;
    @BindView(R.id.reg_date)
    TextView regDate;
    @Nullable
    @BindView(R.id.opc)
    TextView opc;
    @BindView(R.id.award_car_bought)
    TextView boughtPrice;
    @BindView(R.id.bought_time)
    TextView boughtTime;
    @BindView(R.id.bought_location)
    TextView boughtLocation;
    @BindView(R.id.award_bid_to)
    TextView bidHistoryTitle;
    @BindView(R.id.bid_history_recyclerview)
    RecyclerView historyRecyclerView;
    @BindView(R.id.bid_history_view)
    LinearLayout bidHistoryView;
    @BindView(R.id.awarded_view)
    LinearLayout awardedView;
    @Nullable
    @BindView(R.id.auction_snippet)
    RelativeLayout clickView;
    @BindView(R.id.award_view)
    RelativeLayout awardView;
    @Nullable
    @BindView(R.id.no_bid_view)
    RelativeLayout noBidView;
    @Nullable
    @BindView(R.id.red_dot)
    TextView redDot;
    @BindView(R.id.instruction)
    LinearLayout instruction;
    @Nullable
    @BindView(R.id.empty_text_title)
    TextView empty;
    @Nullable
    @BindView(R.id.empty_text_head)
    TextView emptyHead;
    @BindView(R.id.bidder)
    TextView bidder;
    @BindView(R.id.time)
    TextView time;
    @BindView(R.id.bid_amount)
    TextView bidAmount;
    @BindView(R.id.company)
    TextView company;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.btn_award)
    TextView btnAward;
    @BindView(R.id.loading)
    ProgressBar loading;

    /**
     * From the "auction_id" extra; 0 when the extra is missing.
     */
    int auctionId;
    /**
     * Null until the first successful load; loadAuction uses that to decide whether a failure
     * closes the screen.
     */
    AuctionDetailResponse auctionDetail;
    /**
     * The bid shown in the summary and highlighted in the list: the user's choice while awarding,
     * otherwise the awarded bid or null.
     */
    BidHistoryItem selectedBid;
    /**
     * Set from the auction's actions on each load and read by the bid click listener.
     */
    boolean canAward;
    /**
     * Filled when the menu is built; a menu item's id is its index in this list.
     */
    List<String> actionList = new ArrayList<>();
    FastItemAdapter<HistoryItem> historyAdapter = new FastItemAdapter<>();

    private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A local "request_load_auction" broadcast reloads this auction from the server.
            loadAuction();
        }
    };

    private BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Call requests that arrive before the first successful load are ignored; afterwards
            // the dialog gets the broadcast's string extra and all bids.
            if (auctionDetail != null) {
                AuctionDialogs.showCallDialog(AwardDetailActivity.this,
                        intent.getStringExtra(String.valueOf(9073)), auctionDetail.allBids);
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_award_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        auctionId = getIntent().getIntExtra("auction_id", 0);

        historyRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        historyRecyclerView.setAdapter(historyAdapter);
        historyRecyclerView.setNestedScrollingEnabled(false);
        // While the auction takes an award, a tap on a bid chooses it.
        historyAdapter.withOnClickListener(new OnClickListener<HistoryItem>() {
            @Override
            public boolean onClick(View v, IAdapter<HistoryItem> adapter, HistoryItem item, int position) {
                if (canAward) {
                    selectedBid = item.getBidItem();
                    showHistory();
                }
                // Returning true marks the click as handled; when awarding is off, false leaves
                // the click to the adapter's default handling.
                return canAward;
            }
        });
        applyLabels();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadAuction();
            }
        });
        // The snippet, when the layout has it, opens the full auction detail for the same id.
        if (clickView != null) {
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(AwardDetailActivity.this, AuctionDetailActivity.class)
                            .putExtra("auction_id", auctionId));
                }
            });
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(reloadReceiver, new IntentFilter("request_load_auction"));
        // Both receivers stay registered until onDestroy, so reloads and call requests arrive even
        // while another screen is on top.
        LocalBroadcastManager.getInstance(this).registerReceiver(callReceiver, new IntentFilter(String.valueOf(9073)));
        loadAuction();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(reloadReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(callReceiver);
        super.onDestroy();
    }

    /**
     * Each configured label replaces the layout's text only when it exists and is non-empty;
     * otherwise the default text stays.
     */
    void applyLabels() {
        ConfigurationResponse.ScreenDisplayLabel label = ConfigManager.getAwardDetailLabel("label.title");
        if (label != null && !TextUtils.isEmpty(label.label)) {
            setTitle(label.label);
        }
        label = ConfigManager.getAwardDetailLabel("label.bid_history_title");
        if (label != null && !TextUtils.isEmpty(label.label)) {
            bidHistoryTitle.setText(label.label);
        }
        label = ConfigManager.getAwardDetailLabel("button.award");
        if (label != null && !TextUtils.isEmpty(label.label)) {
            btnAward.setText(label.label);
        }
    }

    void loadAuction() {
        // The spinner is turned off on the UI thread whichever way the load ends.
        swipeRefreshLayout.setRefreshing(true);
        Task.callInBackground(new Callable<AuctionDetailResponse>() {
            @Override
            public AuctionDetailResponse call() throws Exception {
                return AuctionApi.getAuctionDetail(AwardDetailActivity.this, auctionId, "award");
            }
        }).continueWith(new Continuation<AuctionDetailResponse, Void>() {
            @Override
            public Void then(Task<AuctionDetailResponse> task) throws Exception {
                swipeRefreshLayout.setRefreshing(false);
                // A fault, a null response or a response without an auction all count as failure;
                // only a fault has an error to log.
                if (task.isFaulted() || task.getResult() == null || task.getResult().auction == null) {
                    if (task.isFaulted()) {
                        ErrorLogger.log(task.getError());
                    }
                    Toast.makeText(AwardDetailActivity.this, ConfigManager.getMessageOrDefault("generic",
                            getString(R.string.error_server)), Toast.LENGTH_SHORT).show();
                    // Finishing only when nothing was loaded yet keeps the last good data on
                    // screen after a failed refresh.
                    if (auctionDetail == null) {
                        finish();
                    }
                    return null;
                }
                auctionDetail = task.getResult();
                showAuction();
                // Rebuilds the toolbar menu so its actions match the newly loaded auction.
                invalidateOptionsMenu();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    void showAuction() {
        ListingItem listing = auctionDetail.auction.listing;
        title.setText(listing.title);
        regDate.setText(DateUtils.formatDate(ListingItem.parseDateTime(listing.originalRegistrationDate)));
        if (carPlate != null) {
            carPlate.setText(listing.carPlate);
        }
        // Mileage is shown only when it is all digits: "45000" is formatted, while "45,000" or an
        // empty value leaves the view as it was.
        if (mileage != null && !TextUtils.isEmpty(listing.mileage) && TextUtils.isDigitsOnly(listing.mileage)) {
            mileage.setText(DateUtils.formatMileage(Integer.valueOf(listing.mileage)));
        }
        if (!TextUtils.isEmpty(listing.urlPath)) {
            Glide.with(this)
                    .load(ConfigManager.getCdnUrl() + listing.urlPath)
                    .apply(new RequestOptions().fitCenter().placeholder(R.mipmap.banner_placeholder).dontAnimate())
                    .into(image);
        }

        // An awarded bid shows what the car was bought for; no choice is left to make.
        BidHistoryItem awarded = auctionDetail.approvalDetail;
        if (awarded != null) {
            awardedView.setVisibility(View.VISIBLE);
            boughtPrice.setText(DateUtils.formatPrice(awarded.bidAmount));
            // With an awarder name the time reads as the award date, then "by" and the name;
            // without one, the date alone.
            boughtTime.setText(TextUtils.isEmpty(awarded.awardedByName) ? awarded.awardDate
                    : awarded.awardDate + " by " + awarded.awardedByName);
            boughtLocation.setText(listing.location);
        } else {
            awardedView.setVisibility(View.GONE);
        }

        AuctionItem.AuctionMeta meta = auctionDetail.auction.auctionMeta;
        // Only an explicit true under allowed_to_award_bid enables awarding; a missing map, a
        // missing key or a false value disables it.
        canAward = meta.actions != null && Boolean.TRUE.equals(meta.actions.get("allowed_to_award_bid"));
        instruction.setVisibility(canAward ? View.VISIBLE : View.GONE);
        awardView.setVisibility(canAward ? View.VISIBLE : View.GONE);
        // Each load clears the choice while awarding, so a reload drops an earlier selection;
        // otherwise the awarded bid, possibly null, is shown.
        selectedBid = canAward ? null : awarded;
        showHistory();
    }

    /** The bids that historyToShow names, the chosen (or awarded) one highlighted, and the choice below. */
    void showHistory() {
        // The list is cleared and rebuilt on every call, so a new choice re-renders all rows with
        // the new highlighted id, or 0 when nothing is chosen.
        List<BidHistoryItem> bids = AuctionDetailActivity.bidsToShow(auctionDetail);
        historyAdapter.clear();
        if (bids != null) {
            for (BidHistoryItem bid : bids) {
                historyAdapter.add(new HistoryItem(bid, selectedBid != null ? selectedBid.id : 0,
                        auctionDetail.auction.listing, true, true));
            }
        }
        // With no rows the title and list are hidden and the no-bid view, if the layout has it,
        // shows config texts that default to empty.
        boolean noBids = historyAdapter.getItemCount() == 0;
        bidHistoryTitle.setVisibility(noBids ? View.GONE : View.VISIBLE);
        bidHistoryView.setVisibility(noBids ? View.GONE : View.VISIBLE);
        if (noBidView != null) {
            noBidView.setVisibility(noBids ? View.VISIBLE : View.GONE);
            if (emptyHead != null) {
                emptyHead.setText(ConfigManager.getTitleOrDefault("no_bid_history", ""));
            }
            if (empty != null) {
                empty.setText(ConfigManager.getMessageOrDefault("no_bid_history", ""));
            }
        }

        // Without a chosen bid the bidder shows a dash and the other summary fields are blank.
        bidder.setText(selectedBid != null ? selectedBid.bidder : getString(R.string.dash));
        company.setText(selectedBid != null ? selectedBid.bidderCompany : "");
        bidAmount.setText(selectedBid != null ? DateUtils.formatPrice(selectedBid.bidAmount) : "");
        time.setText(selectedBid != null ? selectedBid.createdAt : "");
    }

    /** Awards the chosen bid; the award list reloads when this screen returns. */
    @OnClick(R.id.btn_award)
    void onAwardClicked() {
        // Nothing is sent until a bid is chosen; the toast asks for one.
        if (selectedBid == null) {
            Toast.makeText(this, R.string.choose_bid, Toast.LENGTH_SHORT).show();
            return;
        }
        // Swapping the button for the spinner keeps a second award from being sent while the first
        // is pending.
        btnAward.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        AuctionApi.awardBid(this, auctionId, selectedBid.id, new AuctionApi.AuctionCallback() {
            @Override
            public void onSuccess() {
                Toast.makeText(AwardDetailActivity.this, R.string.success_award, Toast.LENGTH_LONG).show();
                // The result is set before finishing so the caller receives it.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onSuccessWithId(String id) {
            }

            @Override
            public void onFailure() {
                showAwardButton(ConfigManager.getMessageOrDefault("generic", getString(R.string.error_server)));
            }

            @Override
            public void onError(String error) {
                // A configured message for the error key replaces the raw text; without one the
                // server's text is shown as it came.
                String message = ConfigManager.getMessage(error);
                showAwardButton(!TextUtils.isEmpty(message) ? message : error);
            }
        });
    }

    /**
     * Brings back the button and hides the spinner so the user can try again, then shows why the
     * award failed.
     */
    void showAwardButton(String message) {
        btnAward.setVisibility(View.VISIBLE);
        loading.setVisibility(View.GONE);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // actionList is filled here from ACTIONS and the loaded auction, and the ids given to the
        // menu items index into it, which is how onOptionsItemSelected reads them.
        AuctionDialogs.addActionItems(menu, auctionDetail, ACTIONS, actionList);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Ids inside actionList's range are auction actions; any other item goes to the
        // superclass.
        if (item.getItemId() >= 0 && item.getItemId() < actionList.size()) {
            String id = String.valueOf(auctionId);
            // Any action other than restart is the cancel-award edit, the only other entry in
            // ACTIONS.
            if ("restart_auction".equals(actionList.get(item.getItemId()))) {
                AuctionDialogs.restartAuction(this, id, false);
            } else {
                // A cancelled award offers to restart the auction.
                AuctionDialogs.showEditDialogForKey(this, "edit_cancel_award", "edit_cancel_award", "null", id, true);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
