/*
 * Read-only screen for one vehicle, built entirely in onCreate from a ListingItem passed as a JSON
 * string extra. It fills the header fields, loads the main picture from the CDN, and, when a
 * receiving receipt is present, fills a list of icon rows and a three-column photo grid.
 * PhotoAdapter turns the receipt's thumbnails into URL paths, binds each cell through
 * ImageViewHolder, and opens a full-screen gallery on tap.
 */
package sg.mitazo.auctions.ui.vehicle_deliverer;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import carro.base.util.ScreenUtils;
import carro.base.core.ApiManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import java.util.ArrayList;
import java.util.List;

import sg.mitazo.auctions.R;
import sg.mitazo.auctions.config.ConfigManager;
import sg.mitazo.auctions.item.ListingItem;
import sg.mitazo.auctions.item.ReceivingItem;
import sg.mitazo.auctions.item.SelectionOption;
import sg.mitazo.auctions.item.adapter.IconTitleDetailItem;
import sg.mitazo.auctions.ui.base.ToolbarActivity;
import sg.mitazo.auctions.ui.decoration.GridSpacingItemDecoration;
import sg.mitazo.auctions.ui.others.FullScreenImageActivity;
import sg.mitazo.auctions.utils.DateUtils;
import sg.mitazo.auctions.utils.font.NeutraBoldTextView;

public class VRRDetailActivity extends ToolbarActivity {

    @BindView(R.id.car_plate)
    TextView carPlate;

    @BindView(R.id.reg_date)
    TextView regDate;

    @BindView(R.id.mileage)
    TextView mileage;

    @BindView(R.id.image)
    ImageView mImage;

    @BindView(R.id.title)
    NeutraBoldTextView mTitle;

    @BindView(R.id.key_recycler_view)
    RecyclerView mKeyRecyclerView;

    @BindView(R.id.recycler_image)
    RecyclerView mImageRecyclerView;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    private ListingItem listingItem;
    private ReceivingItem receivingItem;

    /**
     * Holds the receipt rows in the order they are added; it is attached to the list only when a
     * receipt exists.
     */
    private FastItemAdapter<IconTitleDetailItem> detailAdapter = new FastItemAdapter<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Pull-to-refresh is turned off, so the layout never triggers a reload.
        mSwipeRefreshLayout.setEnabled(false);



        // LoadInstance from GSON
        listingItem = ApiManager.getInstance().getGson().fromJson(getIntent().getStringExtra("extra_listing_item"), ListingItem.class);

        // Gson yields null for a missing extra, so the screen closes and returns before any bound
        // view is filled.
        if (listingItem == null) {
            onBackPressed();
            return;
        }

        mTitle.setText(listingItem.title);

        if (!TextUtils.isEmpty(listingItem.carPlate)) {
            carPlate.setText(listingItem.carPlate);
        } else {
            carPlate.setText(R.string.none);
        }

        // The date is parsed twice, once to test and once to format; a value that cannot be parsed
        // shows the "none" text.
        if (ListingItem.parseDateTime(listingItem.originalRegistrationDate) != null) {
            regDate.setText(DateUtils.formatDate(ListingItem.parseDateTime(listingItem.originalRegistrationDate)));
        } else {
            regDate.setText(getString(R.string.none));
        }


        if (!TextUtils.isEmpty(listingItem.mileage)) {
            mileage.setText(listingItem.mileage);
        } else {
            mileage.setText(getString(R.string.none));
        }


        // The picture is requested only when a path exists. The URL is the CDN base and the path
        // joined with no separator added, so any slash must already be in one of them.
        if (!TextUtils.isEmpty(listingItem.urlPath)) {

            RequestOptions requestOptions = new RequestOptions()
                                               .fitCenter()
                                               .placeholder(R.mipmap.picture_placeholder)
                                               .dontAnimate();

            Glide.with(mImage.getContext())
                    .load(ConfigManager.getCdnUrl()
                                     + listingItem.urlPath)
                    .apply(requestOptions)


                    .into(mImage);
        }

        // Without a receipt neither list is set up: the rows list gets no adapter and the photo
        // grid keeps its layout visibility.
        if (listingItem.receivingReceipt != null) {
            receivingItem = listingItem.receivingReceipt;

            // Rows appear in the order they are added, and each is skipped when its value is
            // missing (a date that cannot be read counts as missing).
            if (!TextUtils.isEmpty(listingItem.carPlate)) {
                detailAdapter.add(new IconTitleDetailItem(new SelectionOption(R.mipmap.ic_car_plate, "Car Plate", listingItem.carPlate)));
            }

            if (!TextUtils.isEmpty(receivingItem.location)) {
                detailAdapter.add(new IconTitleDetailItem(new SelectionOption(R.mipmap.ic_collection_location, "Collection Location", receivingItem.location)));
            }

            if (!TextUtils.isEmpty(receivingItem.createdAt) && ListingItem.parseDateTime(receivingItem.createdAt) != null) {
                detailAdapter.add(new IconTitleDetailItem(new SelectionOption(R.mipmap.ic_collection_date, "Collection Date", DateUtils.getDisplayDateFormat().format(ListingItem.parseDateTime(receivingItem.createdAt)))));
            }

            // These flags are boxed Booleans with three states: null hides the row, true shows
            // "Available" and false shows "Missing".
            if (receivingItem.ownerManual != null) {
                detailAdapter.add(new IconTitleDetailItem(new SelectionOption(R.mipmap.ic_owner_manual, "Owner's Manual", receivingItem.ownerManual ? "Available" : "Missing")));
            }
            if (receivingItem.serviceBook != null) {
                detailAdapter.add(new IconTitleDetailItem(new SelectionOption(R.mipmap.ic_service_book, "Service Book", receivingItem.serviceBook ? "Available" : "Missing")));
            }
            if (receivingItem.spareTyre != null) {
                detailAdapter.add(new IconTitleDetailItem(new SelectionOption(R.mipmap.ic_spare_tyre, "Spare Tyre", receivingItem.spareTyre ? "Available" : "Missing")));
            }
            if (receivingItem.spareTools != null) {
                detailAdapter.add(new IconTitleDetailItem(new SelectionOption(R.mipmap.ic_spare_tools, "Spare Tools", receivingItem.spareTools ? "Available" : "Missing")));
            }
            if (receivingItem.carJacks != null) {
                detailAdapter.add(new IconTitleDetailItem(new SelectionOption(R.mipmap.ic_car_jacks, "Car Jacks", receivingItem.carJacks ? "Available" : "Missing")));
            }

            if (!TextUtils.isEmpty(receivingItem.ltaPin)) {
                detailAdapter.add(new IconTitleDetailItem(new SelectionOption(R.mipmap.ic_lta_pin, "LTA Pin", receivingItem.ltaPin)));
            }

            if (!TextUtils.isEmpty(receivingItem.noOfKeys)) {
                detailAdapter.add(new IconTitleDetailItem(new SelectionOption(R.mipmap.icon_number_of_key, "Number of Keys", receivingItem.noOfKeys)));
            }
            if (receivingItem.needTransport != null) {
                // true shows Yes and false shows No.
                detailAdapter.add(new IconTitleDetailItem(new SelectionOption(R.mipmap.ic_need_transport, "Need Transport", receivingItem.needTransport ? "Yes" : "No")));
            }


            // This row depends on the photos list, not on carCondition, so the row can appear with
            // an empty or null value, and a condition with no photos is never shown.
            if (receivingItem.photos != null && !receivingItem.photos.isEmpty()) {
                detailAdapter.add(new IconTitleDetailItem(new SelectionOption(R.mipmap.ic_condition, "Car Condition", receivingItem.carCondition)));
            }

            mKeyRecyclerView.setLayoutManager(new LinearLayoutManager(this));
            mKeyRecyclerView.setAdapter(detailAdapter);
            // Nested scrolling is off so this list moves with the outer scrolling page instead of
            // scrolling by itself.
            mKeyRecyclerView.setNestedScrollingEnabled(false);

            if (receivingItem.photos != null && !receivingItem.photos.isEmpty()) {
                // Three columns with 10dp spacing converted to pixels for the current screen
                // density.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
                mImageRecyclerView.setLayoutManager(gridLayoutManager);
                mImageRecyclerView.addItemDecoration(new GridSpacingItemDecoration(3, ScreenUtils.dpToPx(10.0F, this), false));
                VRRDetailActivity.PhotoAdapter photoAdapter = new VRRDetailActivity.PhotoAdapter(receivingItem.photos);
                mImageRecyclerView.setAdapter(photoAdapter);
                mImageRecyclerView.setVisibility(View.VISIBLE);
            } else {
                mImageRecyclerView.setVisibility(View.GONE);

            }
        }


    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_vrr_detail;
    }


    /**
     * Adapter for the receipt photo grid. Its cells are always ImageViewHolder instances, which
     * makes the cast in onBindViewHolder hold.
     */
    private class PhotoAdapter extends RecyclerView.Adapter {

        private ArrayList<String> photoUrls = new ArrayList<>();

        /**
         * The parameter shadows the field, so this.photoUrls is the adapter's list. Thumbnails
         * with an empty path are dropped: four photos with one blank path give three cells.
         */
        public PhotoAdapter(List<ListingItem.Thumbnails> photoUrls) {
            for (ListingItem.Thumbnails photo : photoUrls) {
                if (!TextUtils.isEmpty(photo.urlPath)) {
                    this.photoUrls.add(photo.urlPath);
                }
            }
        }

        /**
         * Tapping any cell opens the full-screen activity with the whole URL path list, not just
         * the tapped photo.
         */
        public VRRDetailActivity.ImageViewHolder inflateHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_receipt_photo, parent, false);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(view.getContext(), FullScreenImageActivity.class);
                    intent.putStringArrayListExtra("ExtraPhotoList", photoUrls);
                    startActivity(intent);
                }
            });
            return new VRRDetailActivity.ImageViewHolder(view);
        }

        public void bindPhoto(final VRRDetailActivity.ImageViewHolder holder, int position) {
            // Entries are paths only; the CDN base is prefixed at load time, as for the main
            // picture.
            final String imagePath = photoUrls.get(position);

            RequestOptions requestOptions = new RequestOptions()
                                               .fitCenter()
                                               .placeholder(R.mipmap.picture_placeholder);


            Glide.with(holder.itemView.getContext())
                    .load(ConfigManager.getCdnUrl() + imagePath)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            holder.loading.setVisibility(View.GONE);
                            return false;
                        }
                    })

                    .apply(requestOptions)
                    .into(holder.image);
        }


        @Override
        public int getItemCount() {
            // The list is created at construction and never reassigned, so the count is its size;
            // the null branch gives 0.
            return photoUrls == null ? 0 : photoUrls.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindPhoto((VRRDetailActivity.ImageViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }


    }


    /**
     * Cell holder whose image and loading fields are filled by ButterKnife at construction,
     * through its generated binding.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.image)
        ImageView image;

        @BindView(R.id.loading)
        ProgressBar loading;


        public ImageViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
