/*
 * Shows a paged list of orders for one tag, ten per request, with pull-to-refresh, loading more on
 * scroll, and a tap that opens an order's detail. Swipe, the local refresh broadcasts and view
 * creation all go through refreshOrders, which restarts at page 1, while the scroll listener asks
 * for the next page through loadNextPage. An OrderListPresenter made in onCreateView fetches each
 * page and calls back replaceOrders for page 1 or appendOrders for later pages. The fields page,
 * fetching and loading are shared by these paths and decide whether another page may be requested.
 */
package sg.mitazo.auctions.ui.wholesale_order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import sg.mitazo.auctions.item.OrderItem;
import sg.mitazo.auctions.item.StockDeposit;
import sg.mitazo.auctions.item.adapter.OrderAdapterItem;
import sg.mitazo.auctions.models.ConfigurationResponse;

public class OrderListFragment extends Fragment implements OrderListView {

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

    /**
     * Argument key under which newInstance stores the tag; onCreate reads it back into tag, which
     * stays null when absent and is passed as-is to every list request.
     */
    public static String EXTRA_TAG = "extra_tag";
    public String tag;

    FastItemAdapter<OrderAdapterItem> adapter = new FastItemAdapter<>();
    private OrderListPresenter presenter;

    /**
     * Set by the scroll task before it requests a page and by the refresh receiver, and cleared
     * when appendOrders handles a response; while it is set, scrolling starts no request.
     */
    private boolean loading = false;
    private int totalPages = 0;
    /**
     * Last page requested: 0 before any, incremented just before each request, and -1 once the
     * server reports no more pages, which stops scroll loading until refreshOrders resets it.
     * Example with lastPage 3: a refresh requests 1, two scrolls request 2 and 3, and after page 3
     * arrives page becomes -1.
     */
    private int page = 0;
    /**
     * True from loadNextPage until appendOrders runs, so a scroll during a request is ignored.
     */
    protected boolean fetching = false;

    public OrderListFragment() {
        // Required empty public constructor
    }

    /**
     * The tag travels in the fragment arguments, so it is still there when the system recreates
     * the fragment.
     */
    public static OrderListFragment newInstance(String tag) {
        OrderListFragment fragment = new OrderListFragment();
        Bundle args = new Bundle();
        args.putString(EXTRA_TAG, tag);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The library's own page counter arrives as current_page but is not used; the fragment's page
     * field decides what to request. The check and the load run in a task posted to a Handler made
     * with the fragment, so they happen on that Handler's looper after the scroll callback returns
     * rather than inside it.
     */
    private EndlessRecyclerOnScrollListener scrollListener = new EndlessRecyclerOnScrollListener() {
        Handler handler = new Handler();

        @Override
        public void onLoadMore(final int current_page) {
            try {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {

                        if (page != -1 && !fetching && !loading) {
                            loading = true;
                            loadNextPage();
                        }
                    }
                };
                handler.post(task);
            } catch (Exception ex) {
                ErrorLogger.log(ex);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(EXTRA_TAG)) {
                tag = bundle.getString(EXTRA_TAG);
            }
            setHasOptionsMenu(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_order_list, container, false);
        ButterKnife.bind(this, view);

        // The notice text comes from configuration and replaces the layout's text only when a
        // non-empty label is present.
        ConfigurationResponse.ScreenDisplayLabel screenDisplayLabel = ConfigManager.getInventoryLabel("label.order_deposit_notice");
        if (screenDisplayLabel != null && !TextUtils.isEmpty(screenDisplayLabel.label)) {
            TextView depositNotice = view.findViewById(R.id.deposit_notice);
            depositNotice.setText(screenDisplayLabel.label);
        }
        emptyHead.setText(ConfigManager.getTitleOrDefault("no_new_orders", ""));
        empty.setText(ConfigManager.getMessageOrDefault("no_new_orders", ""));

        Glide.with(this).load(R.mipmap.loading).into(loadingGif);

        presenter = new OrderListPresenter(this);
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);

        IntentFilter filter = new IntentFilter();
        filter.addAction("intent_refresh");
        filter.addAction("intent_refresh_search");
        filter.addAction("intent_update_data");
        // Registered on each view creation and unregistered in onDestroyView, so each live view
        // has one registration.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(refreshReceiver, filter);

        mSwipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshOrders();
            }
        });

        // A tap opens the detail screen with the item's order number; returning false does not
        // mark the click as consumed.
        adapter.withOnClickListener(new OnClickListener<OrderAdapterItem>() {
            @Override
            public boolean onClick(View v, IAdapter<OrderAdapterItem> adapter, OrderAdapterItem item, int position) {
                Intent intent = new Intent(getContext(), OrderDetailActivity.class);
                intent.putExtra("extra_order_id", item.getOrderNo());
                startActivity(intent);
                return false;
            }
        });

        // The first load, on a recreated view too, asks for page 1, so the presenter replaces the
        // list.
        refreshOrders();

        return view;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
        super.onDestroyView();
    }

    /**
     * Resetting to 0 makes the next request page 1, which replaces the list. It also re-enables
     * scroll loading after page was set to -1, and the scroll listener's count is reset with it.
     */
    private void refreshOrders() {
        page = 0;
        scrollListener.resetPageCount();
        loadNextPage();
    }

    /**
     * Advances page before the request, so the presenter gets the new number; sort and order come
     * from the static selection on OrderListActivity.
     */
    private void loadNextPage() {
        page++;
        fetching = true;
        presenter.loadOrderList(tag, OrderListActivity.selectedSort.sort, OrderListActivity.selectedSort.orderBy, page, 10);
    }

    @Override
    public void appendOrders(List<StockDeposit> orders, int lastPage) {
        // A null or empty result ends the paging; the empty view shows only when no rows are left.
        if (orders != null && orders.size() > 0) {
            emptyText.setVisibility(View.GONE);
            for (StockDeposit order : orders) {
                adapter.add(new OrderAdapterItem(order));
            }
            // Reaching the server's last page ends paging, so later scrolls request nothing.
            if (page == lastPage) {
                page = -1;
            }
        } else {
            // An empty later page keeps the earlier rows and hides the empty view; an empty first
            // page, after replaceOrders has cleared the list, shows it.
            emptyText.setVisibility(adapter.getAdapterItemCount() == 0 ? View.VISIBLE : View.GONE);
            page = -1;
        }

        // Clearing both flags here lets scrolling load again once a response has been applied.
        fetching = false;
        loading = false;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void replaceOrders(List<StockDeposit> orders, int lastPage) {
        // Clearing first means page 1 never stacks on old rows, and an empty page 1 leaves the
        // adapter empty so appendOrders shows the empty view.
        adapter.clear();
        appendOrders(orders, lastPage);
    }

    @Override
    public void showOrderDetail(OrderItem orderItem) {

    }

    @Override
    public void showDetailError() {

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
    public void showError(String errorMessage) {
        // The message is read as JSON first. With an error key, the toast shows the configured
        // message for that key, and valid JSON without that key shows nothing. Text that fails to
        // parse, or any other exception here, falls back to a toast of the raw message.
        try {
            JSONObject json = new JSONObject(errorMessage);
            if (json.has("error")) {
                Toast.makeText(getContext(), ConfigManager.getMessage(json.getString("error")), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context != null && intent != null) {
                if ("intent_refresh".equals(intent.getAction()) || "intent_refresh_search".equals(intent.getAction())) {
                    if (adapter != null) {
                        // The list is emptied at once so old rows vanish before the reply, and
                        // loading is set so the scroll task starts no extra request; refreshOrders
                        // then restarts at page 1.
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        loading = true;
                        refreshOrders();
                    }
                } else if ("intent_update_data".equals(intent.getAction())) {
                }
            }
        }
    };
}
