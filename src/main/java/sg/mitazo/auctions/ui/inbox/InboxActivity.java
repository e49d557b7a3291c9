/*
 * Shows the user's inbox as a paged list and opens a listing or an auction detail when a message
 * is tapped. The list reloads from page 1 on a swipe, or on resume while it is empty. refresh
 * resets paging and calls loadPage. loadPage fetches one page in the background, then on the UI
 * thread appends its items and moves page on, or sets it to -1 after the last page. Scrolling near
 * the end calls loadPage again through scrollListener, gated by the refreshing, loadingMore and
 * firstLoad flags.
 */
package sg.mitazo.auctions.ui.inbox;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;

import carro.base.util.ErrorLogger;
import carro.base.util.NetworkUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.mikepenz.fastadapter.listeners.OnClickListener;
import com.mikepenz.fastadapter_extensions.scroll.EndlessRecyclerOnScrollListener;

import java.util.concurrent.Callable;

import sg.mitazo.auctions.R;
import sg.mitazo.auctions.api.AccountManager;
import sg.mitazo.auctions.api.AuctionApi;
import sg.mitazo.auctions.config.ConfigManager;
import sg.mitazo.auctions.item.adapter.InboxItem;
import sg.mitazo.auctions.models.InboxResponse;
import sg.mitazo.auctions.models.MyInfo;
import sg.mitazo.auctions.ui.base.ListingBaseActivity;
import sg.mitazo.auctions.ui.base.ToolbarActivity;
import sg.mitazo.auctions.ui.listing.AuctionDetailActivity;
import sg.mitazo.auctions.ui.listing.NewAuctionDetailActivity;

public class InboxActivity extends ToolbarActivity {

    /**
     * Static, so page and the two flags below are shared by every InboxActivity instance and keep
     * their values after it is destroyed, until refresh resets them. page holds the next page to
     * fetch, or -1 once the last page has loaded.
     */
    private static int page = 1;
    private static boolean loadingMore, firstLoad = true;
    @BindView(R.id.swipeRefreshView)
    SwipeRefreshLayout mSwipeRefreshView;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.emptyText)
    RelativeLayout emptyText;
    @BindView(R.id.empty_text_title)
    TextView empty;
    @BindView(R.id.empty_text_head)
    TextView emptyHead;
    @BindView(R.id.loading_gif)
    ImageView loadingGif;

    FastItemAdapter<InboxItem> adapter = new FastItemAdapter<>();

    /**
     * Keeps a second swipe or retry from starting another page-1 load while one is running. It is
     * cleared when a response is handled or when loadPage stops early.
     */
    private boolean refreshing = false;
    /** Counts the refreshes, so that a page asked for before the latest refresh is dropped. */
    private int refreshes = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        getSupportActionBar().setTitle(ConfigManager.getModuleDisplays().get("inbox").title);

        // Starts timing Notification-Session, which is tracked in onDestroy so the recorded
        // duration covers the screen's lifetime.
        mixpanel.timeEvent("Notification-Session");

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Opening the inbox clears every notification this app has shown.
        notificationManager.cancelAll();

        Glide.with(this).load(R.mipmap.loading).into(loadingGif);

        empty.setText(ConfigManager.getMessage("no_message"));
        emptyHead.setText(ConfigManager.getTitle("no_message"));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);

        adapter.withOnClickListener(new OnClickListener<InboxItem>() {
            @Override
            public boolean onClick(View v, IAdapter<InboxItem> adapter, InboxItem item, int position) {

                Intent intent;

                // Track this event.
                mixpanel.track("Notification-SeeAuctionDetail");

                // A subject containing "received" opens the vehicle receiving listing. An auction
                // id of 0 opens the auction list, but only if the user's first role has access to
                // it. Any other item opens its auction detail.
                if (item.getSubject().contains("received")) {
                    intent = new Intent(InboxActivity.this, ListingBaseActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("EXTRA_LISTING_TYPE", "receiving");
                    intent.putExtra("EXTRA_TAG_TYPE", "extra_vehicle_receiver_tag");
                    intent.putExtra("EXTRA_MIXPANEL_STRING", "VehicleReceiving");
                    startActivity(intent);
                }
                else {

                    if (item.getAuctionId() == 0) {
                            // If no info or no roles come back, the tap does nothing beyond the
                            // tracked event.
                            MyInfo myInfo = AccountManager.getMyInfo(null);
                        String module_symbol = "auction_list";

                        if (myInfo != null && myInfo.role != null) {
                            // only the first role is checked
                            if (myInfo.role.size() > 0){
                                String currentRole = myInfo.role.get(0);

                                if (ConfigManager.getModuleAccess(currentRole).contains(module_symbol)) {
                                    intent = new Intent(InboxActivity.this, ListingBaseActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.putExtra("EXTRA_LISTING_TYPE", "auction_list");
                                    intent.putExtra("EXTRA_TAG_TYPE", "extra_auction_tag");
                                    intent.putExtra("EXTRA_MIXPANEL_STRING", "VehicleListing");
                                    startActivity(intent);
                                }

                            }
                        }
                    } else {
                        // The three literals never equal "hy", so this always builds an
                        // AuctionDetailActivity intent.
                        if ("uber".equals("hy") || "carroid".equals("hy") || "genie-th".equals("hy")) {
                            intent = new Intent(v.getContext(), NewAuctionDetailActivity.class);
                        } else {
                            intent = new Intent(v.getContext(), AuctionDetailActivity.class);
                        }
                        intent.putExtra("auction_id", item.getAuctionId());


                        // On Lollipop and later, the row's image is shared with the detail screen
                        // under the transition name img.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                            ImageView thumbnail = v.findViewById(R.id.image);
                            ActivityOptionsCompat activityOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(InboxActivity.this, thumbnail, "img");

                            startActivity(intent, activityOptions.toBundle());

                        } else {
                            startActivity(intent);
                        }
                    }
                }
                // Returning true marks the click as handled, so no other listener gets it.
                return true;
            }
        });

        mSwipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });

        //restore the adapter state
        adapter.withSavedInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //add the values which need to be saved from the adapter to the bundle
        outState = adapter.saveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_inbox;
    }

    @Override
    protected void onDestroy() {
        mixpanel.track("Notification-Session");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loads only while there are no rows, so coming back from a detail screen keeps the list
        // and its scroll position.
        if (adapter.getItemCount() == 0)
            refresh();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void refresh(){
        // refreshing is set only after the network check. Offline, every call shows the dialog
        // again, and Try again simply calls refresh once more.
        if (refreshing)
            return;

        // Paging resets first. Bumping refreshes makes any page request still in flight be dropped
        // when it returns. Setting firstLoad blocks scroll loads until this page 1 has been
        // handled.
        page=1;
        refreshes++;
        firstLoad=true;
        scrollListener.resetPageCount();
        if (!NetworkUtils.isConnected(this)) {
            refreshing = false;
            mSwipeRefreshView.setRefreshing(false);
            loadingGif.setVisibility(View.GONE);
            new MaterialDialog.Builder(InboxActivity.this)
                    .content(R.string.error_no_internet)
                    .positiveText(R.string.try_again)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog materialDialog, DialogAction which) {
                            refresh();
                        }
                    })
                    .negativeText(R.string.cancel)
                    .show();
            return;
        }
        refreshing = true;
        loadPage();
    }

    private void loadPage(){
        // Stops without a request when offline, or when page is -1 because the last page is
        // already loaded. It clears every loading flag and indicator, so later refreshes and
        // scroll loads are not blocked.
        if (!NetworkUtils.isConnected(this) || page == -1) {
            refreshing = false;
            loadingMore = false;
            adapter.notifyDataSetChanged();
            mSwipeRefreshView.setRefreshing(false);
            loadingGif.setVisibility(View.GONE);
            return;
        }
        emptyText.setVisibility(View.GONE);
        loadingGif.setVisibility(View.VISIBLE);
        mSwipeRefreshView.setRefreshing(true);
        // A response to a request made before a later refresh is dropped; that refresh's page 1
        // replaces it.
        final int refreshesAtRequest = refreshes;

        // The background call reads the static page when it runs. The continuation runs on the UI
        // thread, so it can touch views and the fields here directly.
        Task.callInBackground(new Callable<InboxResponse>() {
            public InboxResponse loadInbox() throws Exception {
                return AuctionApi.getInboxMessages(InboxActivity.this,page);
            }
            @Override
            public InboxResponse call() throws Exception {
                return loadInbox();
            }
        }).continueWith(new Continuation<InboxResponse, Object>() {
            @Override
            public Object then(Task<InboxResponse> task) throws Exception {
                return handleResult(task);
            }

            public Void handleResult(Task<InboxResponse> task) throws Exception {
                // Example: a scroll load starts while refreshes is 1, then a swipe makes it 2.
                // When the old response arrives, 1 != 2, so it returns before touching the adapter
                // or the flags; the newer load clears those.
                if (refreshesAtRequest != refreshes) {
                    return null;
                }
                // On failure, the existing rows stay and page is unchanged, so the next scroll
                // load asks for the same page again.
                if (task.isFaulted()) {
                    Toast.makeText(InboxActivity.this, R.string.error_server, Toast.LENGTH_SHORT).show();
                }else{
                    InboxResponse response =  task.getResult();
                    if(response != null) {
                        // Only a page-1 response clears the list, so a refresh replaces rows while
                        // later pages append.
                        if (page == 1)
                            adapter.clear();

                        // With currentPage 2 and lastPage 5, page becomes 3. With 5 and 5, page
                        // becomes -1, which makes the next loadPage return at once.
                        if (response.currentPage.equals(response.lastPage))
                            page = -1;
                        else
                            page = response.currentPage + 1;

                        if (response.inboxes != null && !response.inboxes.isEmpty()) {
                            for (int i = 0; i < response.inboxes.size(); i++) {
                                InboxResponse.Inbox inbox = response.inboxes.get(i);
                                adapter.add(new InboxItem(inbox,false));
                            }
                        }
                    }
                }
                // The empty view also appears when a page-1 request fails with no rows left from
                // before.
                if (adapter.getItemCount() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                }else{
                    emptyText.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
                refreshing = false;
                mSwipeRefreshView.setRefreshing(false);
                loadingGif.setVisibility(View.GONE);
                loadingMore = false;
                // Clearing firstLoad here lets scroll loads start only after the first response,
                // whether it succeeded or not.
                firstLoad = false;
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    EndlessRecyclerOnScrollListener scrollListener = new EndlessRecyclerOnScrollListener() {
        // Posting runs loadPage in a later main-thread message, outside the scroll callback that
        // calls onLoadMore.
        Handler handler = new Handler();
        @Override
        public void onLoadMore(final int page) {

            try {
                Runnable run = new Runnable() {
                    @Override
                    public void run() {
                        // page here is the listener's argument, which hides the static field.
                        // loadPage checks the field itself for -1. The flags keep a scroll from
                        // starting a load during a refresh, during another scroll load, or before
                        // the first page is handled.
                        if (page != -1 && !refreshing && !loadingMore && !firstLoad) {
                            loadingMore = true;
                            loadPage();
                        }
                    }
                };
                handler.post(run);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    };
}
