/*
 * Shows one paginated list of auction, bid, award, history, receiving, delivery or approval
 * records in a RecyclerView, or car-plate search results, depending on which argument key the
 * factory methods put in the bundle. onCreate copies that key into a mode field. loadPage uses the
 * mode field to pick the API call, and adds the page's rows to a shared FastItemAdapter. refresh
 * restarts from page 1, and the endless-scroll listener asks for later pages. The flags loading
 * and loadingMore and the refreshes counter stop requests from overlapping and drop stale replies.
 * A row tap opens a detail screen for a result, and on return the list is either reloaded or only
 * the tapped row is fetched again.
 */
package sg.mitazo.auctions.ui.listing;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.Pair;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import carro.base.util.ErrorLogger;
import carro.base.util.NetworkUtils;
import carro.base.core.ApiManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.mikepenz.fastadapter.listeners.OnClickListener;
import com.mikepenz.fastadapter_extensions.scroll.EndlessRecyclerOnScrollListener;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.List;
import java.util.concurrent.Callable;

import sg.mitazo.auctions.R;
import sg.mitazo.auctions.api.AccountManager;
import sg.mitazo.auctions.api.AuctionApi;
import sg.mitazo.auctions.api.VehicleOperationsApi;
import sg.mitazo.auctions.config.ConfigManager;
import sg.mitazo.auctions.item.AuctionItem;
import sg.mitazo.auctions.item.BidHistoryItem;
import sg.mitazo.auctions.item.DeliveryItem;
import sg.mitazo.auctions.item.ListingItem;
import sg.mitazo.auctions.item.adapter.BidItem;
import sg.mitazo.auctions.models.AuctionDetailResponse;
import sg.mitazo.auctions.models.AuctionListResponse;
import sg.mitazo.auctions.models.CarPlateCheckerResponse;
import sg.mitazo.auctions.models.ConfigurationResponse;
import sg.mitazo.auctions.models.DeliveriesResponse;
import sg.mitazo.auctions.models.MyBidsResponse;
import sg.mitazo.auctions.models.MyInfo;
import sg.mitazo.auctions.models.ReceivingsResponse;
import sg.mitazo.auctions.ui.approval.ApprovalDetailActivity;
import sg.mitazo.auctions.ui.award.AwardDetailActivity;
import sg.mitazo.auctions.ui.base.ListingBaseActivity;
import sg.mitazo.auctions.ui.vehicle_deliverer.AssignDeliveryActivity;
import sg.mitazo.auctions.ui.vehicle_deliverer.CarPlateCheckerActivity;
import sg.mitazo.auctions.ui.vehicle_receiver.VRRFormActivity;

/**
 * Each instance serves one list type, chosen by its arguments; the view fields below are bound by
 * ButterKnife in onCreateView and must not be touched before that.
 */
public class ListingFragment extends Fragment {
    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.swipeRefreshView)
    SwipeRefreshLayout mSwipeRefreshView;
    @BindView(R.id.empty_text_title)
    TextView empty;
    @BindView(R.id.empty_text_head)
    TextView emptyHead;
    @BindView(R.id.emptyText)
    RelativeLayout emptyText;
    @BindView(R.id.loading_gif)
    ImageView loadingGif;

    @BindView(R.id.add_new_btn)
    TextView addNewBtn;

    /**
     * True from the start of refresh until a reply, an offline check or a stale-free continuation
     * clears it; refresh returns early while it is set, so two page-1 loads never run together.
     */
    protected boolean loading = false;
    /**
     * Next page to request, starting at 1; a reply sets it to the server page plus one, or to -1
     * once the server page equals its last page, and loadPage stops when it sees -1.
     */
    protected int currentPage = 1;

    /**
     * Holds every row of the list; cleared when a page-1 reply arrives, appended to for later
     * pages, and saved and restored through the instance state.
     */
    FastItemAdapter<BidItem> adapter = new FastItemAdapter<>();
    /**
     * Mode fields: onCreate fills at most one of these from the arguments, and loadPage, the click
     * handler and updateEmptyState branch on whichever is non-empty.
     */
    private String bidType;
    public String auctionTag;
    private String awardType;
    private String auctionHistoryTag;
    private String vehicleReceiverTag;
    private String vehicleDelivererTag;
    private String approvalTag;

    /**
     * Built once on the first offline refresh and reused, so repeated offline refreshes only show
     * the same dialog again instead of stacking new ones.
     */
    private MaterialDialog noInternetDialog;
    /**
     * When true, rows come from the car-plate search, and a tap asks for confirmation and returns
     * the plate to the calling activity instead of opening a detail screen.
     */
    private boolean carPlateMode = false;

    /**
     * Set while any page request is pending, including scroll-triggered ones; the scroll listener
     * only starts a load when both this and loading are false.
     */
    private boolean loadingMore = false;
    /** Counts the refreshes, so that a page asked for before the latest refresh is dropped. */
    private int refreshes = 0;
    /**
     * Adapter position of the last tapped row, which loadSelectedItem later replaces with freshly
     * fetched data.
     */
    private int clickedPosition = 0;
    /**
     * Auction id of the last tapped auction row, used by loadSelectedItem to fetch that auction's
     * detail again.
     */
    private int selectedAuctionId = 0;

    // receipt id of the last opened receiving item
    private int receiptId = 0;

    /**
     * The bundle key is the type string itself and the value is the tab key, so for example type
     * "extra_award_type" with "need_to_award" stores "need_to_award" under "extra_award_type"; a
     * type matching no case leaves the bundle empty and onCreate then sets no mode.
     */
    public static ListingFragment createWithTag(String type, String tabKey) {
        ListingFragment fragment = new ListingFragment();
        Bundle args = new Bundle();

        switch (type) {
            case "extra_bid_type":
                args.putString("extra_bid_type", tabKey);
                break;
            case "extra_award_type":
                args.putString("extra_award_type", tabKey);
                break;
            case "extra_auction_tag":
                args.putString("extra_auction_tag", tabKey);
                break;
            case "extra_auction_history_tag":
                args.putString("extra_auction_history_tag", tabKey);
                break;
            case "extra_vehicle_receiver_tag":
                args.putString("extra_vehicle_receiver_tag", tabKey);
                break;
            case "extra_vehicle_deliverer_tag":
                args.putString("extra_vehicle_deliverer_tag", tabKey);
            case "extra_approval_tag":
                args.putString("extra_approval_tag", tabKey);
                break;
        }
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the flag only when type is "extra_car_plate"; any other type gives an empty bundle.
     * onCreate checks this key before all others, so the flag decides the mode even when it is
     * false.
     */
    public static ListingFragment createForCarPlate(String type, boolean carPlateMode) {
        ListingFragment fragment = new ListingFragment();
        Bundle args = new Bundle();

        if ("extra_car_plate".equals(type)) {
            args.putBoolean("extra_car_plate", carPlateMode);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            if (args.containsKey("extra_car_plate")) {
                carPlateMode = args.getBoolean("extra_car_plate");
            } else if (!TextUtils.isEmpty(args.getString("extra_bid_type"))) {
                bidType = args.getString("extra_bid_type");
            } else if (!TextUtils.isEmpty(args.getString("extra_auction_tag"))) {
                auctionTag = args.getString("extra_auction_tag");
            } else if (!TextUtils.isEmpty(args.getString("extra_award_type"))) {
                awardType = args.getString("extra_award_type");
            } else if (!TextUtils.isEmpty(args.getString("extra_auction_history_tag"))) {
                auctionHistoryTag = args.getString("extra_auction_history_tag");
            } else if (!TextUtils.isEmpty(args.getString("extra_vehicle_receiver_tag"))) {
                vehicleReceiverTag = args.getString("extra_vehicle_receiver_tag");
            } else if (!TextUtils.isEmpty(args.getString("extra_vehicle_deliverer_tag"))) {
                vehicleDelivererTag = args.getString("extra_vehicle_deliverer_tag");
            } else if (!TextUtils.isEmpty(args.getString("extra_approval_tag"))) {
                approvalTag = args.getString("extra_approval_tag");
            }
            setHasOptionsMenu(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bid_listing, container, false);
        ButterKnife.bind(this, view);

        // The add-new button shows only on the deliverer tab "unassigned" for a user whose
        // permissions include "create_delivery_jobs". If no user info is available, the button
        // keeps its layout default.
        MyInfo myInfo = AccountManager.getMyInfo(null);
        if (myInfo != null) {
            List<String> permissions = myInfo.permissions;
            if (!TextUtils.isEmpty(vehicleDelivererTag)
                    && permissions.contains("create_delivery_jobs")
                    && "unassigned".equals(vehicleDelivererTag)) {
                addNewBtn.setVisibility(View.VISIBLE);
            } else {
                addNewBtn.setVisibility(View.GONE);
            }
        }

        // Plays the loading animation in loadingGif; its visibility is switched by the load
        // methods.
        Glide.with(this)
                .load(R.mipmap.loading)
                .into(loadingGif);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // The endless-scroll listener calls onLoadMore as the user nears the end, which leads to
        // loadPage for the next page.
        recyclerView.addOnScrollListener(scrollListener);

        adapter.withOnClickListener(new OnClickListener<BidItem>() {
            @Override
            public boolean onClick(View v, IAdapter<BidItem> adapter, BidItem item, final int position) {
                Intent intent = null;
                MixpanelAPI mixpanel = MixpanelAPI.getInstance(getActivity(), getActivity().getString(R.string.mixpanel_token));
                // Car-plate rows open no screen; the dialog decides whether the activity returns
                // this plate.
                if (carPlateMode) {
                    ListingItem listing = item.getListing();
                    showCarPlateConfirmation(listing.id, listing.carPlate, listing.title);
                } else {
                    // Receiving rows open the form screen. The receipt id is remembered only when
                    // it is non-zero, and the listing travels as a JSON string made by the shared
                    // Gson instance.
                    if ("receiving".equals(item.getSourceType()) && !TextUtils.isEmpty(vehicleReceiverTag)) {
                        intent = new Intent(getContext(), VRRFormActivity.class);
                        if (item.getReceivingReceiptId() != 0) {
                            intent.putExtra("extra_receipt_id", item.getReceivingReceiptId());
                            receiptId = item.getReceivingReceiptId();
                        }

                        if (item.getListing() != null) {
                            ListingItem listing = item.getListing();
                            if (listing.currentAuctionId != null) {
                                intent.putExtra("auction_id", listing.currentAuctionId);
                            }
                            intent.putExtra("extra_listing", ApiManager.getInstance().getGson().toJson(listing));
                        }
                    } else if ("delivery".equals(item.getSourceType()) && !TextUtils.isEmpty(vehicleDelivererTag)) {
                        intent = new Intent(getContext(), AssignDeliveryActivity.class);
                        intent.putExtra("extra_delivery_id", item.getDeliveryId());

                        if (item.isDraft()) {
                            intent.putExtra("extra_is_draft", true);
                        } else {
                            intent.putExtra("extra_is_draft", false);
                        }
                    } else if ("auction_list".equals(item.getSourceType()) && !TextUtils.isEmpty(awardType)) {
                        intent = new Intent(getContext(), AwardDetailActivity.class);
                        intent.putExtra("auction_id", item.getAuctionId());
                        selectedAuctionId = item.getAuctionId();
                        intent.putExtra("extra_type", awardType);
                    } else if ("auction_list".equals(item.getSourceType()) && !TextUtils.isEmpty(approvalTag)) {
                        intent = new Intent(getContext(), ApprovalDetailActivity.class);
                        intent.putExtra("auction_id", item.getAuctionId());
                        selectedAuctionId = item.getAuctionId();
                    } else {
                        // Only the analytics event depends on the tab here; every row reaching
                        // this branch opens the auction detail screen with its auction id.
                        if ("auction_list".equals(item.getSourceType()) && !TextUtils.isEmpty(auctionTag)) {
                            mixpanel.track("VehicleListing-SeeAuctionDetail");
                        } else if (!TextUtils.isEmpty(auctionHistoryTag)) {
                            mixpanel.track("VehicleHistory-SeeAuctionDetail");
                        } else if ("bid_history".equals(item.getSourceType())) {
                            mixpanel.track("QuotationInfo-SeeAuctionDetail");
                        }

                        // the product flavour decides which detail screen is opened
                        if (("flavor-one").equals("hy") || ("flavor-two").equals("hy") || ("flavor-three").equals("hy")) {
                            intent = new Intent(getContext(), NewAuctionDetailActivity.class);
                        } else {
                            intent = new Intent(getContext(), AuctionDetailActivity.class);
                        }

                        intent.putExtra("auction_id", item.getAuctionId());
                        selectedAuctionId = item.getAuctionId();

                        // History rows add a "permission" extra set to "auction_history" for the
                        // detail screen.
                        if (!TextUtils.isEmpty(auctionHistoryTag)) {
                            intent.putExtra("permission", "auction_history");
                        }
                    }

                    // Saved before the screen starts, because loadSelectedItem uses it after the
                    // result comes back.
                    clickedPosition = position;

                    // If the row has an image and the device runs Lollipop or later, that image is
                    // shared with the next screen under the transition name "img"; otherwise the
                    // activity starts without the animation.
                    final ImageView iconView = v.findViewById(R.id.image);
                    ActivityOptionsCompat options = null;
                    if (iconView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Pair<View, String> pair = Pair.create(iconView, "img");
                        options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), pair);
                    }

                    if (options != null) {
                        // Request code 21527 is the one onActivityResult checks before it reloads
                        // anything.
                        startActivityForResult(intent, 21527, options.toBundle());
                    } else {
                        startActivityForResult(intent, 21527);
                    }
                }
                return true;
            }
        });

        // Pull-to-refresh reloads the list from page 1.
        mSwipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        // Restores the adapter state that onSaveInstanceState stored, when the view is recreated.
        adapter.withSavedInstanceState(savedInstanceState);

        // listen for broadcasts
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver, new IntentFilter("intent_refresh"));
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver, new IntentFilter("intent_refresh_search"));
        return view;
    }

    /**
     * Builds a non-cancelable dialog showing the car title and plate, so only its two buttons can
     * close it. Button labels come from the configured options string split on "|": for example
     * "A|B" puts "A" on the yes button and "B" on the no button. An empty string falls back to the
     * yes/no string resources.
     */
    private void showCarPlateConfirmation(final int listingId, final String carPlate, String carTitle) {
        final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .customView(R.layout.view_car_plate_confirmation, true)
                .cancelable(false)
                .build();

        TextView carTitleTxt = (TextView) dialog.findViewById(R.id.car_title);
        carTitleTxt.setText(carTitle);

        TextView carPlateTxt = (TextView) dialog.findViewById(R.id.car_plate);
        carPlateTxt.setText(carPlate);

        ConfigurationResponse.MessageConfirmation messageInfo = ConfigManager.getLogoutConfirmation();

        Button yesBtn = (Button) dialog.findViewById(R.id.yes_btn);
        yesBtn.setText(!TextUtils.isEmpty(messageInfo.options)
                ? messageInfo.options.split("\\|")[0] : getString(R.string.yes));
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // return the chosen car plate to the calling activity
                Intent intent = new Intent();
                intent.putExtra("extra_car_plate", carPlate);
                intent.putExtra("extra_listing_id", listingId);
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();
            }
        });

        Button noBtn = (Button) dialog.findViewById(R.id.no_btn);
        noBtn.setText(!TextUtils.isEmpty(messageInfo.options)
                ? messageInfo.options.split("\\|")[1] : getString(R.string.no));
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // "No" only closes the dialog; the list and the selection stay as they were.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Posts each load-more request to a Handler, so loadPage runs on that Handler's thread after
     * the scroll callback returns. The position and flag checks run when the post executes, so a
     * refresh or load that started in between blocks it.
     */
    private EndlessRecyclerOnScrollListener scrollListener = new EndlessRecyclerOnScrollListener() {
        Handler handler = new Handler();

        @Override
        public void onLoadMore(final int position) {
            try {
                //use the handler to load the new items on selected page
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // A position of -1 is ignored. Setting loadingMore before loadPage blocks
                        // more scroll callbacks until the reply clears it.
                        if (position != -1 && !loading && !loadingMore) {
                            loadingMore = true;
                            loadPage();
                        }
                    }
                };
                handler.post(runnable);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    };

    /**
     * On either refresh action, the list is emptied at once so stale rows vanish. loadingMore is
     * set so scrolling cannot request a page, and then a refresh starts from page 1.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null && intent != null &&
                    ("intent_refresh".equals(intent.getAction())
                    || "intent_refresh_search".equals(intent.getAction()))
                    && adapter != null) {
                adapter.clear();
                adapter.notifyDataSetChanged();
                loadingMore = true;
                refresh();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the receiver from every action it was registered for in onCreateView.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateEmptyState();
        if (adapter.getItemCount() == 0) {
            refresh();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // The adapter writes its state into outState before the base class saves it;
        // withSavedInstanceState in onCreateView reads it back.
        super.onSaveInstanceState(adapter.saveInstanceState(outState));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 21527 && resultCode == Activity.RESULT_OK) {
            if (!TextUtils.isEmpty(bidType) || !TextUtils.isEmpty(awardType)
                    || !TextUtils.isEmpty(vehicleDelivererTag) || carPlateMode) {
                refresh();
            } else {
                if (data != null && data.hasExtra("extra_receipt_id")) {
                    // from vehicle receiver flow
                    receiptId = Integer.valueOf(data.getStringExtra("extra_receipt_id"));
                }
                loadSelectedItem();
            }
        }
    }

    /**
     * Fetches fresh data for the row at clickedPosition in the background and swaps it in on the
     * UI thread. Receiving rows with a known receipt use the form-detail call; all other cases use
     * the auction-detail call with selectedAuctionId.
     */
    private void loadSelectedItem() {
        emptyText.setVisibility(View.GONE);

        // The spinner shows only while the list is on page 1, the same rule loadPage uses.
        if (currentPage == 1) {
            mSwipeRefreshView.setRefreshing(true);
            loadingGif.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(vehicleReceiverTag) && receiptId != 0) {
            Task.callInBackground(new Callable<ListingItem>() {
                @Override
                public ListingItem call() throws Exception {
                    return VehicleOperationsApi.getFormDetail(getActivity(), receiptId).listing;
                }
            }).continueWith(new Continuation<ListingItem, Void>() {
                @Override
                public Void then(final Task<ListingItem> task) throws Exception {
                    if (task.isFaulted()) {
                        ErrorLogger.log(task.getError());
                    } else {
                        final ListingItem listing = task.getResult();

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // removing cached content
                                adapter.remove(clickedPosition);

                                adapter.add(clickedPosition, new BidItem(listing, vehicleReceiverTag, "receiving"));
                                adapter.notifyItemChanged(clickedPosition);
                            }
                        });
                    }
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        } else {
            Task.callInBackground(new Callable<AuctionDetailResponse>() {
                @Override
                public AuctionDetailResponse call() throws Exception {
                    return AuctionApi.getAuctionDetail(getActivity(), selectedAuctionId, "auction_list");
                }
            }).continueWith(new Continuation<AuctionDetailResponse, Void>() {
                @Override
                public Void then(Task<AuctionDetailResponse> task) throws Exception {
                    if (task.isFaulted()) {
                        ErrorLogger.log(task.getError());
                    } else {
                        final AuctionDetailResponse auctionItem = task.getResult();

                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.isEmpty(auctionTag)) {
                                    // removing cached content
                                    adapter.remove(clickedPosition);

                                    adapter.add(clickedPosition, new BidItem(auctionItem.auction, auctionTag, "auction_list"));
                                } else if (!TextUtils.isEmpty(awardType)) {
                                    // removing cached content
                                    adapter.remove(clickedPosition);

                                    adapter.add(clickedPosition, new BidItem(auctionItem.auction, awardType, "award"));
                                } else if (!TextUtils.isEmpty(auctionHistoryTag)) {
                                    // removing cached content
                                    adapter.remove(clickedPosition);

                                    adapter.add(clickedPosition, new BidItem(auctionItem.auction, auctionHistoryTag, "auction_history"));
                                }
                                adapter.notifyItemChanged(clickedPosition);
                            }
                        });
                    }

                    // Runs whether the request failed or not, so the spinner and loading animation
                    // never stay on after this fetch.
                    emptyText.setVisibility(View.GONE);
                    mSwipeRefreshView.setRefreshing(false);
                    loadingGif.setVisibility(View.GONE);
                    return null;
                }
            }, Task.UI_THREAD_EXECUTOR);
        }
    }

    /**
     * Restarts the list from page 1. If a refresh is already running, it returns at once. Bumping
     * refreshes makes any reply to an older request be dropped, and resetting the scroll
     * listener's count lets endless scrolling start over.
     */
    private void refresh() {
        if (loading) {
            return;
        }
        loading = true;
        // Setting loadingMore as well keeps the scroll listener from asking for a page while page
        // 1 is loading.
        loadingMore = true;

        currentPage = 1;
        refreshes++;
        scrollListener.resetPageCount();

        // When offline, the loading flag and indicators are cleared and the no-internet dialog is
        // shown; its "try again" button calls refresh again.
        if (!NetworkUtils.isConnected(getContext())) {
            loading = false;
            mSwipeRefreshView.setRefreshing(false);
            loadingGif.setVisibility(View.GONE);

            if (noInternetDialog == null) {
                noInternetDialog = new MaterialDialog.Builder(getContext())
                        .content(R.string.error_no_internet)
                        .positiveText(R.string.try_again)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                refresh();
                            }
                        })
                        .negativeText(R.string.cancel)
                        .build();
            }

            // Shows the dialog only if it is not already showing, so repeated offline refreshes do
            // not stack it.
            if (!noInternetDialog.isShowing()) {
                noInternetDialog.show();
            }
        } else {
            loadPage();
        }
    }

    /**
     * Requests currentPage for the current mode and, on the UI thread, adds the reply's rows to
     * the adapter. Every branch clears loading and loadingMore when it finishes, unless the reply
     * is stale.
     */
    protected void loadPage() {
        // Offline, or currentPage at -1 after the last page, ends the load with no request and
        // leaves the current rows in place.
        if (!NetworkUtils.isConnected(getContext()) || currentPage == -1) {
            loading = false;
            loadingMore = false;
            adapter.notifyDataSetChanged();
            mSwipeRefreshView.setRefreshing(false);
            loadingGif.setVisibility(View.GONE);
            return;
        }

        emptyText.setVisibility(View.GONE);
        // A response to a request made before a later refresh is dropped; that refresh's page 1
        // replaces it.
        final int refreshesAtRequest = refreshes;

        // The full-screen spinner and animation show only for page 1; later pages load without
        // them.
        if (currentPage == 1) {
            mSwipeRefreshView.setRefreshing(true);
            loadingGif.setVisibility(View.VISIBLE);
        }

        if (carPlateMode) {
            // The plate to search is read from a static field on CarPlateCheckerActivity. If it is
            // empty, no request is made and the list is left as it was.
            if (TextUtils.isEmpty(CarPlateCheckerActivity.carPlate)) {
                loading = false;
                loadingMore = false;
                mSwipeRefreshView.setRefreshing(false);
                loadingGif.setVisibility(View.GONE);
            } else {
                Task.callInBackground(new Callable<CarPlateCheckerResponse>() {
                    @Override
                    public CarPlateCheckerResponse call() throws Exception {
                        return VehicleOperationsApi.getCarPlateResult(getActivity(), CarPlateCheckerActivity.carPlate, currentPage);
                    }
                }).continueWith(new Continuation<CarPlateCheckerResponse, Void>() {
                    @Override
                    public Void then(Task<CarPlateCheckerResponse> task) throws Exception {
                        // Example: with refreshes at 2, a scroll asks for page 3. A broadcast
                        // refresh then raises refreshes to 3. When page 3 arrives, 2 differs from
                        // 3 and the reply is dropped, so only the new page 1 fills the list.
                        if (refreshesAtRequest != refreshes) {
                            return null;
                        }
                        // A failed request shows the configured generic message, or the built-in
                        // server error when none is configured, and keeps the rows already shown.
                        if (task.isFaulted()) {
                            String showMessage = ConfigManager.getMessage("generic");
                            if (!TextUtils.isEmpty(showMessage)) {
                                Toast.makeText(getActivity(), showMessage, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getActivity(), R.string.error_server, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            CarPlateCheckerResponse listing = task.getResult();
                            if (listing != null) {
                                // A page-1 reply replaces the list; later pages are appended.
                                if (currentPage == 1) {
                                    adapter.clear();
                                }

                                // A reply without a page number leaves currentPage as it was.
                                // Otherwise, page 2 of 2 sets -1, and page 1 of 3 sets currentPage
                                // to 2.
                                if (listing.currentPage != null) {
                                    if (listing.currentPage.equals(listing.lastPage)) {
                                        currentPage = -1;
                                    } else {
                                        currentPage = listing.currentPage + 1;
                                    }
                                }

                                if (listing.listings != null && !listing.listings.isEmpty()) {
                                    for (ListingItem item : listing.listings) {
                                        adapter.add(new BidItem(item, "extra_car_plate", "auction_list"));
                                    }
                                }
                            }
                        }

                        // The empty view shows whenever no rows are left after this reply,
                        // including when the request failed on an empty list.
                        if (adapter.getItemCount() == 0) {
                            emptyText.setVisibility(View.VISIBLE);
                        } else {
                            emptyText.setVisibility(View.GONE);
                        }

                        adapter.notifyDataSetChanged();

                        // Clearing both flags lets the next scroll or refresh start a request.
                        loading = false;
                        loadingMore = false;
                        mSwipeRefreshView.setRefreshing(false);
                        loadingGif.setVisibility(View.GONE);
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
        } else {
            // Tabs are checked in this order and only the first non-empty mode field makes a
            // request; onCreate sets only one, so at most one branch matches.
            if (!TextUtils.isEmpty(auctionTag)) {
                Task.callInBackground(new Callable<AuctionListResponse>() {
                    @Override
                    public AuctionListResponse call() throws Exception {
                        // Search text and sort options are static fields on ListingBaseActivity,
                        // read when the background call runs, so every tab uses the same query and
                        // sort.
                        return AuctionApi.getAuctionList(getActivity(), auctionTag, ListingBaseActivity.searchQuery, ListingBaseActivity.selectedSortOption.sort, ListingBaseActivity.selectedSortOption.orderBy, currentPage);
                    }
                }).continueWith(new Continuation<AuctionListResponse, Void>() {
                    @Override
                    public Void then(Task<AuctionListResponse> task) throws Exception {
                        if (refreshesAtRequest != refreshes) {
                            return null;
                        }
                        if (task.isFaulted()) {
                            String showMessage = ConfigManager.getMessage("generic");
                            if (!TextUtils.isEmpty(showMessage)) {
                                Toast.makeText(getActivity(), showMessage, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getActivity(), R.string.error_server, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            AuctionListResponse listing = task.getResult();
                            if (listing != null) {
                                if (currentPage == 1) {
                                    adapter.clear();
                                }

                                // Example: server page 2 with last page 5 sets currentPage to 3;
                                // page 5 of 5 sets -1, and loadPage then stops asking.
                                if (listing.currentPage.equals(listing.lastPage)) {
                                    currentPage = -1;
                                } else {
                                    currentPage = listing.currentPage + 1;
                                }

                                if (listing.items != null && !listing.items.isEmpty()) {
                                    for (AuctionItem item : listing.items) {
                                        // Auction rows carry the tab key and the source type
                                        // "auction_list", which the click handler checks.
                                        adapter.add(new BidItem(item, auctionTag, "auction_list"));
                                    }
                                }
                            }
                        }

                        if (adapter.getItemCount() == 0) {
                            emptyText.setVisibility(View.VISIBLE);
                        } else {
                            emptyText.setVisibility(View.GONE);
                        }

                        adapter.notifyDataSetChanged();

                        loading = false;
                        loadingMore = false;
                        mSwipeRefreshView.setRefreshing(false);
                        loadingGif.setVisibility(View.GONE);
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            } else if (!TextUtils.isEmpty(bidType)) {
                Task.callInBackground(new Callable<MyBidsResponse>() {
                    @Override
                    public MyBidsResponse call() throws Exception {
                        // Bid history uses the bid-type tab key, and its rows get the source type
                        // "bid_history".
                        return AuctionApi.getBidHistory(getActivity(), bidType, ListingBaseActivity.searchQuery, ListingBaseActivity.selectedSortOption.sort, ListingBaseActivity.selectedSortOption.orderBy, currentPage);
                    }
                }).continueWith(new Continuation<MyBidsResponse, Void>() {
                    @Override
                    public Void then(Task<MyBidsResponse> task) throws Exception {
                        if (refreshesAtRequest != refreshes) {
                            return null;
                        }
                        if (task.isFaulted()) {
                            String showMessage = ConfigManager.getMessage("generic");
                            if (!TextUtils.isEmpty(showMessage)) {
                                Toast.makeText(getActivity(), showMessage, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getActivity(), R.string.error_server, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            MyBidsResponse listing = task.getResult();
                            if (listing != null) {
                                if (currentPage == 1) {
                                    adapter.clear();
                                }

                                // Paging works as in the other branches: the last page sets -1,
                                // and otherwise the reply's page plus one is next.
                                if (listing.currentPage.equals(listing.lastPage)) {
                                    currentPage = -1;
                                } else {
                                    currentPage = listing.currentPage + 1;
                                }

                                if (listing.bids != null && !listing.bids.isEmpty()) {
                                    for (BidHistoryItem item : listing.bids) {
                                        adapter.add(new BidItem(item, bidType, "bid_history"));
                                    }
                                }
                            }
                        }

                        if (adapter.getItemCount() == 0) {
                            emptyText.setVisibility(View.VISIBLE);
                        } else {
                            emptyText.setVisibility(View.GONE);
                        }

                        adapter.notifyDataSetChanged();

                        loading = false;
                        loadingMore = false;
                        mSwipeRefreshView.setRefreshing(false);
                        loadingGif.setVisibility(View.GONE);
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            } else if (!TextUtils.isEmpty(awardType)) {
                Task.callInBackground(new Callable<AuctionListResponse>() {
                    @Override
                    public AuctionListResponse call() throws Exception {
                        // Award lists return auction items like the auction tab, but their rows
                        // are tagged with the source type "award".
                        return AuctionApi.getAwardAuctionList(getActivity(), awardType, ListingBaseActivity.searchQuery, ListingBaseActivity.selectedSortOption.sort, ListingBaseActivity.selectedSortOption.orderBy, currentPage);
                    }
                }).continueWith(new Continuation<AuctionListResponse, Void>() {
                    @Override
                    public Void then(Task<AuctionListResponse> task) throws Exception {
                        if (refreshesAtRequest != refreshes) {
                            return null;
                        }
                        if (task.isFaulted()) {
                            String showMessage = ConfigManager.getMessage("generic");
                            if (!TextUtils.isEmpty(showMessage)) {
                                Toast.makeText(getActivity(), showMessage, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getActivity(), R.string.error_server, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            AuctionListResponse listing = task.getResult();
                            if (listing != null) {
                                if (currentPage == 1) {
                                    adapter.clear();
                                }

                                // For example, a reply for page 1 with last page 1 sets
                                // currentPage to -1, so the award list makes one request in all.
                                if (listing.currentPage.equals(listing.lastPage)) {
                                    currentPage = -1;
                                } else {
                                    currentPage = listing.currentPage + 1;
                                }

                                if (listing.items != null && !listing.items.isEmpty()) {
                                    for (AuctionItem item : listing.items) {
                                        adapter.add(new BidItem(item, awardType, "award"));
                                    }
                                }
                            }
                        }

                        if (adapter.getItemCount() == 0) {
                            emptyText.setVisibility(View.VISIBLE);
                        } else {
                            emptyText.setVisibility(View.GONE);
                        }

                        adapter.notifyDataSetChanged();

                        loading = false;
                        loadingMore = false;
                        mSwipeRefreshView.setRefreshing(false);
                        loadingGif.setVisibility(View.GONE);
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            } else if (!TextUtils.isEmpty(auctionHistoryTag)) {
                Task.callInBackground(new Callable<AuctionListResponse>() {
                    @Override
                    public AuctionListResponse call() throws Exception {
                        // History rows carry the source type "auction_history", which
                        // loadSelectedItem reuses when it rebuilds a tapped row.
                        return AuctionApi.getAuctionHistoryList(getActivity(), auctionHistoryTag, ListingBaseActivity.searchQuery, ListingBaseActivity.selectedSortOption.sort, ListingBaseActivity.selectedSortOption.orderBy, currentPage);
                    }
                }).continueWith(new Continuation<AuctionListResponse, Void>() {
                    @Override
                    public Void then(Task<AuctionListResponse> task) throws Exception {
                        if (refreshesAtRequest != refreshes) {
                            return null;
                        }
                        if (task.isFaulted()) {
                            String showMessage = ConfigManager.getMessage("generic");
                            if (!TextUtils.isEmpty(showMessage)) {
                                Toast.makeText(getActivity(), showMessage, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getActivity(), R.string.error_server, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            AuctionListResponse listing = task.getResult();
                            if (listing != null) {
                                if (currentPage == 1) {
                                    adapter.clear();
                                }

                                // Same paging as above: equal current and last pages end the list.
                                if (listing.currentPage.equals(listing.lastPage)) {
                                    currentPage = -1;
                                } else {
                                    currentPage = listing.currentPage + 1;
                                }

                                if (listing.items != null && !listing.items.isEmpty()) {
                                    for (AuctionItem item : listing.items) {
                                        adapter.add(new BidItem(item, auctionHistoryTag, "auction_history"));
                                    }
                                }
                            }
                        }

                        if (adapter.getItemCount() == 0) {
                            emptyText.setVisibility(View.VISIBLE);
                        } else {
                            emptyText.setVisibility(View.GONE);
                        }

                        adapter.notifyDataSetChanged();

                        loading = false;
                        loadingMore = false;
                        mSwipeRefreshView.setRefreshing(false);
                        loadingGif.setVisibility(View.GONE);
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            } else if (!TextUtils.isEmpty(vehicleReceiverTag)) {
                Task.callInBackground(new Callable<ReceivingsResponse>() {
                    @Override
                    public ReceivingsResponse call() throws Exception {
                        // Receiving lists return listing items; null entries are skipped, so the
                        // number of rows can be smaller than the number of items.
                        return VehicleOperationsApi.getVehicleReceivings(getActivity(), vehicleReceiverTag, ListingBaseActivity.searchQuery, ListingBaseActivity.selectedSortOption.sort, ListingBaseActivity.selectedSortOption.orderBy, currentPage);
                    }
                }).continueWith(new Continuation<ReceivingsResponse, Void>() {
                    @Override
                    public Void then(Task<ReceivingsResponse> task) throws Exception {
                        if (refreshesAtRequest != refreshes) {
                            return null;
                        }
                        if (task.isFaulted()) {
                            String showMessage = ConfigManager.getMessage("generic");
                            if (!TextUtils.isEmpty(showMessage)) {
                                Toast.makeText(getActivity(), showMessage, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getActivity(), R.string.error_server, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            ReceivingsResponse listing = task.getResult();
                            if (listing != null) {
                                if (currentPage == 1) {
                                    adapter.clear();
                                }

                                // The next page is the server's current page plus one, or -1 when
                                // it is the last.
                                if (listing.currentPage.equals(listing.lastPage)) {
                                    currentPage = -1;
                                } else {
                                    currentPage = listing.currentPage + 1;
                                }

                                if (listing.items != null && !listing.items.isEmpty()) {
                                    for (ListingItem item : listing.items) {
                                        if (item != null) {
                                            adapter.add(new BidItem(item, vehicleReceiverTag, "receiving"));
                                        }
                                    }
                                }
                            }
                        }

                        if (adapter.getItemCount() == 0) {
                            emptyText.setVisibility(View.VISIBLE);
                        } else {
                            emptyText.setVisibility(View.GONE);
                        }

                        adapter.notifyDataSetChanged();

                        loading = false;
                        loadingMore = false;
                        mSwipeRefreshView.setRefreshing(false);
                        loadingGif.setVisibility(View.GONE);
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            } else if (!TextUtils.isEmpty(vehicleDelivererTag)) {
                Task.callInBackground(new Callable<DeliveriesResponse>() {
                    @Override
                    public DeliveriesResponse call() throws Exception {
                        // Delivery rows carry the source type "delivery", which the click handler
                        // uses to open the assign screen.
                        return VehicleOperationsApi.getVehicleDeliveries(getActivity(), vehicleDelivererTag, ListingBaseActivity.searchQuery, ListingBaseActivity.selectedSortOption.sort, ListingBaseActivity.selectedSortOption.orderBy, currentPage);
                    }
                }).continueWith(new Continuation<DeliveriesResponse, Void>() {
                    @Override
                    public Void then(Task<DeliveriesResponse> task) throws Exception {
                        if (refreshesAtRequest != refreshes) {
                            return null;
                        }
                        if (task.isFaulted()) {
                            String showMessage = ConfigManager.getMessage("generic");
                            if (!TextUtils.isEmpty(showMessage)) {
                                Toast.makeText(getActivity(), showMessage, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getActivity(), R.string.error_server, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            DeliveriesResponse listing = task.getResult();
                            if (listing != null) {
                                if (currentPage == 1) {
                                    adapter.clear();
                                }

                                // Equal current and last pages mark the end, as in every other
                                // branch.
                                if (listing.currentPage.equals(listing.lastPage)) {
                                    currentPage = -1;
                                } else {
                                    currentPage = listing.currentPage + 1;
                                }

                                if (listing.items != null && !listing.items.isEmpty()) {
                                    for (DeliveryItem item : listing.items) {
                                        adapter.add(new BidItem(item, vehicleDelivererTag, "delivery"));
                                    }
                                }
                            }
                        }

                        if (adapter.getItemCount() == 0) {
                            emptyText.setVisibility(View.VISIBLE);
                        } else {
                            emptyText.setVisibility(View.GONE);
                        }

                        adapter.notifyDataSetChanged();

                        loading = false;
                        loadingMore = false;
                        mSwipeRefreshView.setRefreshing(false);
                        loadingGif.setVisibility(View.GONE);
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            } else if (!TextUtils.isEmpty(approvalTag)) {
                Task.callInBackground(new Callable<AuctionListResponse>() {
                    @Override
                    public AuctionListResponse call() throws Exception {
                        // Approval rows are tagged with the source type "approval".
                        return AuctionApi.getAuctionApprovalList(getActivity(), approvalTag, ListingBaseActivity.searchQuery, ListingBaseActivity.selectedSortOption.sort, ListingBaseActivity.selectedSortOption.orderBy, currentPage);
                    }
                }).continueWith(new Continuation<AuctionListResponse, Void>() {
                    @Override
                    public Void then(Task<AuctionListResponse> task) throws Exception {
                        if (refreshesAtRequest != refreshes) {
                            return null;
                        }
                        if (task.isFaulted()) {
                            String showMessage = ConfigManager.getMessage("generic");
                            if (!TextUtils.isEmpty(showMessage)) {
                                Toast.makeText(getActivity(), showMessage, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(getActivity(), R.string.error_server, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            AuctionListResponse listing = task.getResult();
                            if (listing != null) {
                                if (currentPage == 1) {
                                    adapter.clear();
                                }

                                // Example: page 3 of 4 sets currentPage to 4, and the next reply,
                                // page 4 of 4, sets -1.
                                if (listing.currentPage.equals(listing.lastPage)) {
                                    currentPage = -1;
                                } else {
                                    currentPage = listing.currentPage + 1;
                                }

                                if (listing.items != null && !listing.items.isEmpty()) {
                                    for (AuctionItem item : listing.items) {
                                        adapter.add(new BidItem(item, approvalTag, "approval"));
                                    }
                                }
                            }
                        }

                        // As in every branch, the empty view follows the final row count after
                        // this reply.
                        if (adapter.getItemCount() == 0) {
                            emptyText.setVisibility(View.VISIBLE);
                        } else {
                            emptyText.setVisibility(View.GONE);
                        }

                        adapter.notifyDataSetChanged();

                        loading = false;
                        loadingMore = false;
                        mSwipeRefreshView.setRefreshing(false);
                        loadingGif.setVisibility(View.GONE);
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
        }
    }

    @OnClick(R.id.add_new_btn)
    public void onAddNewPressed() {
        // Started with startActivity, not for a result, so returning from it goes through
        // onResume, which reloads only if the list is empty.
        Intent intent = new Intent(getActivity(), AssignDeliveryActivity.class);
        intent.putExtra("extra_add_new", true); // create new delivery job if true
        startActivity(intent);
    }

    /**
     * Picks the empty-view texts from the config. An active search shows the "no_result" message
     * and leaves the heading as it was. Otherwise it starts from "no_auction" and switches to a
     * bid- or award-specific key only when that key's message is non-empty.
     */
    private void updateEmptyState() {
        if (!TextUtils.isEmpty(ListingBaseActivity.searchQuery)) {
            empty.setText(ConfigManager.getMessage("no_result"));
        } else {
            emptyHead.setText(ConfigManager.getTitle("no_auction"));
            empty.setText(ConfigManager.getMessage("no_auction"));

            if (!TextUtils.isEmpty(bidType)) {
                // For example, bid type "lost" uses "no_lost_auction" if it has a message and
                // otherwise keeps "no_auction"; any bid type other than "awarded" or "lost" tries
                // "no_bid_history".
                if (bidType.equals("awarded")) {
                    if (!TextUtils.isEmpty(ConfigManager.getMessage("no_award"))) {
                        emptyHead.setText(ConfigManager.getTitle("no_award"));
                        empty.setText(ConfigManager.getMessage("no_award"));
                    }
                } else if (bidType.equals("lost")) {
                    if (!TextUtils.isEmpty(ConfigManager.getMessage("no_lost_auction"))) {
                        emptyHead.setText(ConfigManager.getTitle("no_lost_auction"));
                        empty.setText(ConfigManager.getMessage("no_lost_auction"));
                    }
                } else {
                    if (!TextUtils.isEmpty(ConfigManager.getMessage("no_bid_history"))) {
                        emptyHead.setText(ConfigManager.getTitle("no_bid_history"));
                        empty.setText(ConfigManager.getMessage("no_bid_history"));
                    }
                }
            } else if (!TextUtils.isEmpty(awardType)) {
                // The award tab "need_to_award" tries "no_urgent_award"; every other award tab
                // tries "no_award".
                if (awardType.equals("need_to_award")) {
                    if (!TextUtils.isEmpty(ConfigManager.getMessage("no_urgent_award"))) {
                        emptyHead.setText(ConfigManager.getTitle("no_urgent_award"));
                        empty.setText(ConfigManager.getMessage("no_urgent_award"));
                    }
                } else {
                    if (!TextUtils.isEmpty(ConfigManager.getMessage("no_award"))) {
                        emptyHead.setText(ConfigManager.getTitle("no_award"));
                        empty.setText(ConfigManager.getMessage("no_award"));
                    }
                }
            }
        }
    }
}
