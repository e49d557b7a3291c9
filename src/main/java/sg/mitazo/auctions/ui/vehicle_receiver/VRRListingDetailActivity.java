/*
 * Shows a read-only summary of one listing passed in the launching intent: title, car plate,
 * mileage, first registration date and a picture from the CDN. onCreate reads the ListingItem
 * extra and closes the screen if it is absent. Otherwise it fills the views bound through
 * VRRListingDetailActivity_ViewBinding, falling back to the none string for empty or unparsable
 * values.
 */
package sg.mitazo.auctions.ui.vehicle_receiver;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import sg.mitazo.auctions.R;
import sg.mitazo.auctions.config.ConfigManager;
import sg.mitazo.auctions.item.ListingItem;
import sg.mitazo.auctions.ui.base.ToolbarActivity;
import sg.mitazo.auctions.utils.DateUtils;
import sg.mitazo.auctions.utils.font.NeutraBoldTextView;

public class VRRListingDetailActivity extends ToolbarActivity {

    @BindView(R.id.image)
    ImageView mImage;
    @BindView(R.id.title)
    NeutraBoldTextView mTitle;
    @BindView(R.id.car_plate)
    TextView carPlate;
    @BindView(R.id.mileage)
    TextView mileage;
    @BindView(R.id.reg_date)
    TextView regDate;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.key_recycler_view)
    RecyclerView mKeyRecyclerView;

    @BindView(R.id.recycler_image)
    RecyclerView mImageRecyclerView;

    /**
     * Set once in onCreate from the intent; every later read happens after the null check.
     */
    private ListingItem listingItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The extra must be a ListingItem under this key; any other Serializable type fails the
        // cast.
        listingItem = (ListingItem)getIntent().getSerializableExtra("extra_listing_detail");
        if (listingItem == null) {
            // finish does not end onCreate by itself, so the return keeps the code below from
            // dereferencing a null listingItem.
            finish();
            return;
        }

        {
            mTitle.setText(listingItem.title);

            // TextUtils.isEmpty treats both null and the empty string as missing, so either one
            // shows the none string.
            if (!TextUtils.isEmpty(listingItem.carPlate)) {
                carPlate.setText(listingItem.carPlate);
            }
            else {
                carPlate.setText(R.string.none);
            }

            // A null result from parseDateTime shows "none" instead of a formatted date.
            if (ListingItem.parseDateTime(listingItem.originalRegistrationDate) != null) {
                regDate.setText(DateUtils.formatDate(ListingItem.parseDateTime(listingItem.originalRegistrationDate)));
            }
            else {
                regDate.setText(getString(R.string.none));
            }

            if (!TextUtils.isEmpty(listingItem.mileage)) {
                mileage.setText(listingItem.mileage);
            }
            else {
                mileage.setText(getString(R.string.none));
            }
        }
        // With no urlPath, no request is made and the image view keeps what the layout gives it.
        // Otherwise the relative path is appended to the CDN base URL, and the image is fitted
        // inside the view, with the placeholder shown while it loads.
        if (!TextUtils.isEmpty(listingItem.urlPath)) {
            RequestOptions options = new RequestOptions()
                    .fitCenter()
                    .placeholder(R.mipmap.picture_placeholder)
                    .dontAnimate();
            Glide.with(mImage.getContext())
                    .load(ConfigManager.getCdnUrl() + listingItem.urlPath)
                    .apply(options)
                    .into(mImage);
        }

    }

    @Override
    public int getLayoutId() {
        return R.layout.content_vrr_listing_detail;
    }
}
