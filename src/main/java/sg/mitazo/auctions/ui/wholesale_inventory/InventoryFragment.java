/*
 * Shows one tag's wholesale inventory as a paged list, asking InventoryPresenter for pages of ten
 * and taking the answers through the InventoryView callbacks. Three fields carry the paging state
 * between calls: page is the last page asked for (-1 once the last page has arrived), loading is
 * set while a request is in flight, and refreshing blocks scroll-driven loads during a refresh.
 * Swipe-to-refresh, the refresh broadcasts and view creation all restart from page 1; reaching the
 * bottom of the list asks for the next page. Tapping a row that has stock opens the detail screen,
 * and a later update broadcast fetches that row's detail again and swaps it into place.
 */
package sg.mitazo.auctions.ui.wholesale_inventory;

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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import carro.base.util.ErrorLogger;

import com.bumptech.glide.Glide;
import com.mikepenz.fastadapter.IAdapter;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;
import com.mikepenz.fastadapter.listeners.OnClickListener;
import com.mikepenz.fastadapter_extensions.scroll.EndlessRecyclerOnScrollListener;

import java.util.List;

import org.json.JSONObject;

import sg.mitazo.auctions.R;
import sg.mitazo.auctions.config.ConfigManager;
import sg.mitazo.auctions.item.InventoryDetailItem;
import sg.mitazo.auctions.item.InventoryItem;
import sg.mitazo.auctions.item.adapter.InventoryAdapterItem;
import sg.mitazo.auctions.models.OrderAmountResponse;
import sg.mitazo.auctions.models.QuantityPriceRangeResponse;
import sg.mitazo.auctions.models.VehicleVariant;
import sg.mitazo.auctions.ui.base.ListingBaseActivity;

public class InventoryFragment extends Fragment implements InventoryView {
    /**
     * Argument key under which newInstance stores the tag.
     */
    public static String extraTag = "extra_tag";
    /**
     * Sent as the tag filter with every list request; it stays null when the fragment has no
     * arguments or no tag in them.
     */
    public String tag;
    public final int requestCode = 6849;

    // Views
    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.swipeRefreshView)
    SwipeRefreshLayout mSwipeRefreshView;
    @BindView(R.id.emptyText)
    RelativeLayout emptyText;
    @BindView(R.id.empty_text_title)
    TextView empty;
    @BindView(R.id.empty_text_head)
    TextView emptyHead;
    @BindView(R.id.loading_gif)
    ImageView loadingGif;

    FastItemAdapter<InventoryAdapterItem> adapter = new FastItemAdapter<>();
    /**
     * Set when a scroll load starts or a refresh broadcast arrives, and cleared in
     * appendInventory; while it is true the scroll listener starts no load.
     */
    private boolean refreshing = false;
    private InventoryPresenter presenter;
    /**
     * Adapter position of the row last opened; the update broadcast fetches and replaces the row
     * found here.
     */
    private int selectedPosition = 0;
    /**
     * 0 before any request, then the page number last asked for; -1 means no further pages are
     * asked for.
     */
    private int page = 0;
    /**
     * True from the moment a request is made until its answer reaches appendInventory or
     * updateDetail.
     */
    protected boolean loading = false;

    public static InventoryFragment newInstance(String tag) {
        InventoryFragment f = new InventoryFragment();
        Bundle args = new Bundle();
        args.putString(extraTag, tag);
        f.setArguments(args);
        return f;
    }

    /**
     * Fires when the list is scrolled near its end and decides from the fragment's own paging
     * fields whether a new page is requested.
     */
    private EndlessRecyclerOnScrollListener scrollListener = new EndlessRecyclerOnScrollListener() {

        Handler handler = new Handler();

        @Override
        public void onLoadMore(int current_page) {
            try {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // Skips the load when paging has ended, a request is already out or a
                        // refresh is running, so a single end-of-list scroll cannot start two
                        // requests.
                        if (page != -1 && !loading && !refreshing) {
                            refreshing = true;
                            loadNextPage();
                        }
                    }
                };
                // Posting runs the check and the load on a later turn of the main loop, after the
                // scroll callback has returned.
                handler.post(runnable);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            // A missing tag key leaves tag null, and the list request is then sent with a null
            // tag.
            if (b.containsKey(extraTag))
                tag = b.getString(extraTag);
            setHasOptionsMenu(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_bid_listing, container, false);
        ButterKnife.bind(this, v);

        // Empty-state texts come from remote config with an empty string as fallback.
        emptyHead.setText(ConfigManager.getTitleOrDefault("no_new_cars", ""));
        empty.setText(ConfigManager.getMessageOrDefault("no_new_cars", ""));
        v.setBackgroundColor(getResources().getColor(R.color.inventory_order_bg));


        Glide.with(this)
                .load(R.mipmap.loading)
                .into(loadingGif);

        // The presenter must exist before resetAndLoad below; loadNextPage skips the request while
        // presenter is null.
        presenter = new InventoryPresenter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);

        adapter.withOnClickListener(new OnClickListener<InventoryAdapterItem>() {
            @Override
            public boolean onClick(View v, IAdapter<InventoryAdapterItem> adapter, InventoryAdapterItem item, int position) {
                // Rows with no available stock do not open the detail screen.
                if (item.getAvailableStock() > 0) {
                    // Saved so that the update broadcast later refreshes this same row.
                    selectedPosition = position;
                    Intent intent = new Intent(getContext(), InventoryDetailActivity.class);
                    intent.putExtra("extra_inventory_id", item.getWholesaleId());

                    Pair<View, String> sharedImage = null;
                    ActivityOptionsCompat options = null;
                    ImageView imageView = v.findViewById(R.id.image);
                    // Shared-element transitions need Lollipop or later and a row with an image
                    // view; otherwise the detail screen starts with no transition options.
                    if (imageView != null && Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                        // Create the transition participants for image
                        sharedImage = Pair.<View, String>create(imageView, "img");

                        // Create transition options from the participants
                        options = ActivityOptionsCompat.makeSceneTransitionAnimation(getActivity(), sharedImage);
                    }

                    if (options != null) {
                        startActivityForResult(intent, 21527, options.toBundle());
                    } else {
                        startActivityForResult(intent, 21527);
                    }
                }
                // Returning false reports the click as not consumed to the adapter.
                return false;
            }
        });

        mSwipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetAndLoad();
            }
        });

        // Restores the adapter's saved selection state, if any, before the first page replaces the
        // rows.
        adapter.withSavedInstanceState(savedInstanceState);

        // The first page is requested as soon as the view exists, a recreated view included: page
        // is reset to 0 and moves to 1, and the answer replaces the rows the adapter kept.
        resetAndLoad();

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Registered when the view is created and unregistered in onDestroyView, so the receiver
        // runs only while the views it touches are bound.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("intent_refresh");
        intentFilter.addAction("intent_refresh_search");
        intentFilter.addAction("intent_update_data");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver, intentFilter);
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
        super.onDestroyView();
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null && intent != null) {
                if (("intent_refresh".equals(intent.getAction())
                        || "intent_refresh_search".equals(intent.getAction()))
                        && adapter != null) {
                    // The list is emptied at once so stale rows are not shown while page 1
                    // reloads; refreshing then blocks scroll loads until the reload's answer
                    // arrives.
                    adapter.clear();
                    adapter.notifyDataSetChanged();
                    refreshing = true;
                    resetAndLoad();
                } else if ("intent_update_data".equals(intent.getAction())
                        && !loading) {
                    try {
                        loading = true;
                        // Any exception here, including a position no longer in the list, is
                        // caught and loading is released so paging is not left blocked.
                        InventoryAdapterItem item = adapter.getItem(selectedPosition);
                        String inventoryId = item.getWholesaleId();
                        presenter.getInventoryDetail(inventoryId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        loading = false;
                    }
                }
            }
        }
    };

    /**
     * Page is reset to 0 so loadNextPage asks for page 1, and the presenter answers page 1 with
     * replaceInventory. The scroll listener's count is reset with it, so that scrolling to the end
     * of the shorter list loads its next page.
     */
    private void resetAndLoad() {
        page = 0;
        scrollListener.resetPageCount();
        loadNextPage();
    }

    /**
     * Moves page forward before asking, so after page 2 has loaded the next call requests page 3
     * with a page size of 10. Search text and sort come from ListingBaseActivity's static fields
     * at the time of the call.
     */
    private void loadNextPage() {
        page += 1;
        loading = true;
        if (presenter != null) {
            presenter.fetchInventoryList(tag,
                    ListingBaseActivity.searchQuery,
                    ListingBaseActivity.selectedSortOption.sort,
                    ListingBaseActivity.selectedSortOption.orderBy,
                    page,
                    10);
        }
    }

    @Override
    public void showLoading() {
        mSwipeRefreshView.setRefreshing(true);
        loadingGif.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        mSwipeRefreshView.setRefreshing(false);
        loadingGif.setVisibility(View.GONE);
    }

    @Override
    public void replaceInventory(List<InventoryItem> items, int maxPage) {
        // Clearing first means a page-1 answer always leaves exactly that page's rows.
        adapter.clear();
        appendInventory(items, maxPage);
    }

    @Override
    public void appendInventory(List<InventoryItem> items, int maxPage) {
        // Non-empty pages are appended; for example with maxPage 3, loading page 3 sets page to -1
        // and the scroll listener stops asking.
        if (items != null && items.size() > 0) {
            emptyText.setVisibility(View.GONE);
            for (InventoryItem item : items) {
                adapter.add(new InventoryAdapterItem(item));
            }
            if (page == maxPage)
                page = -1;
        } else {
            // A null or empty item list ends the paging; the empty-state view shows only when no
            // rows are left.
            emptyText.setVisibility(adapter.getAdapterItemCount() == 0 ? View.VISIBLE : View.GONE);
            page = -1;
        }
        // Both flags are released only after the rows are added, which lets the next scroll load
        // start.
        loading = false;
        refreshing = false;
        adapter.notifyDataSetChanged();
    }

    /**
     * A JSON message with an error key is shown through its configured text, JSON without that key
     * shows nothing, and text that is not JSON is shown as it is.
     */
    @Override
    public void showError(String errorMessage) {
        try {
            JSONObject object = new JSONObject(errorMessage);
            if (object.has("error")) {
                Toast.makeText(getContext(), ConfigManager.getMessage(object.getString("error")), Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (errorMessage != null && getContext() != null) {
                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
            }

        }
    }

    /**
     * The position argument is unused; selectedPosition decides the row. For selectedPosition 4
     * the new row is added at 4, which moves the old row to 5, and that row is then removed, so
     * the list length is unchanged.
     */
    @Override
    public void updateDetail(InventoryDetailItem item, int position) {
        loading = false;
        adapter.add(selectedPosition, new InventoryAdapterItem(item));
        adapter.notifyAdapterItemChanged(selectedPosition);
        adapter.remove(selectedPosition + 1);
        adapter.notifyAdapterItemChanged(selectedPosition + 1);
    }

    /**
     * The fragment calls only fetchInventoryList and getInventoryDetail, and neither leads to this
     * callback or the next three, so they are left empty.
     */
    @Override
    public void onSubVariantListLoaded(List<VehicleVariant> variantList) {

    }

    @Override
    public void onSubVariantLoaded(QuantityPriceRangeResponse stockPriceRange) {

    }

    @Override
    public void onOrderAmountCalculated(OrderAmountResponse.OrderAmountDetail orderAmount) {

    }

    @Override
    public void onOrderCreated() {

    }

    @Override
    public void onDetailFailed() {

    }

}
