/*
 * Shows the details of one order. The order id comes from the launching intent, and an empty or
 * absent id closes the screen. onCreate sets up three stacked lists: the ordered item, the payment
 * rows and the deposit rows. It then applies configurable section titles and asks an
 * OrderListPresenter, built with this activity as its view, to load the order. The OrderListView
 * methods are the hooks that presenter can call: loading dialog on and off, error toast, closing
 * on a detail error, and showOrderDetail, which fills the text fields and list adapters.
 */
package sg.mitazo.auctions.ui.wholesale_order;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

import sg.mitazo.auctions.R;
import sg.mitazo.auctions.config.ConfigManager;
import sg.mitazo.auctions.item.OrderItem;
import sg.mitazo.auctions.item.StockDeposit;
import sg.mitazo.auctions.item.adapter.ItemOrderedAdapterItem;
import sg.mitazo.auctions.item.adapter.OrderPaymentAdapterItem;
import sg.mitazo.auctions.models.ConfigurationResponse;
import sg.mitazo.auctions.ui.base.ToolbarActivity;
import sg.mitazo.auctions.utils.DateUtils;

public class OrderDetailActivity extends ToolbarActivity implements OrderListView {

    @BindView(R.id.order_status)
    public TextView orderStatus;
    @BindView(R.id.order_created_at)
    public TextView orderCreatedAt;
    @BindView(R.id.order_updated_at)
    public TextView orderUpdatedAt;
    @BindView(R.id.item_ordered_recycler_view)
    RecyclerView orderedItemRecyclerView;
    @BindView(R.id.payment_info_recycler_view)
    RecyclerView paymentInfoRecyclerView;
    @BindView(R.id.order_total_price)
    TextView orderTotalPrice;
    @BindView(R.id.deposit_info_recycler_view)
    RecyclerView depositRecyclerView;
    @BindView(R.id.admin_remarks)
    TextView adminRemarks;


    /**
     * Built lazily on the first showLoading call and reused for every later call.
     */
    private ProgressDialog progressDialog;
    private OrderListPresenter presenter;
    private String orderId;
    private OrderItem order;

    /**
     * The three adapters exist from construction, so onCreate can attach them before any data
     * arrives; showOrderDetail only adds rows to them.
     */
    private FastItemAdapter<ItemOrderedAdapterItem> orderedItemAdapter = new FastItemAdapter<>();
    private FastItemAdapter<OrderPaymentAdapterItem> depositAdapter = new FastItemAdapter<>();
    private FastItemAdapter<OrderPaymentAdapterItem> paymentAdapter = new FastItemAdapter<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra leaves orderId null, which the emptiness check below treats the same as
        // an empty string.
        if (getIntent().hasExtra("extra_order_id")) {
            this.orderId = getIntent().getStringExtra("extra_order_id");
        }

        if (TextUtils.isEmpty(this.orderId)) {
            finish();
        }

        getSupportActionBar().setTitle("ORDER NO." + orderId);

        this.presenter = new OrderListPresenter(this);

        // Each list gets its own LinearLayoutManager, because a RecyclerView needs one and one
        // manager cannot be attached to two lists at once.
        LinearLayoutManager orderedItemLayoutManager = new LinearLayoutManager(this);
        orderedItemRecyclerView.setLayoutManager(orderedItemLayoutManager);
        orderedItemRecyclerView.setNestedScrollingEnabled(false);
        orderedItemRecyclerView.setAdapter(orderedItemAdapter);

        LinearLayoutManager paymentInfoLayoutManager = new LinearLayoutManager(this);
        paymentInfoRecyclerView.setLayoutManager(paymentInfoLayoutManager);
        paymentInfoRecyclerView.setNestedScrollingEnabled(false);
        paymentInfoRecyclerView.setAdapter(paymentAdapter);

        LinearLayoutManager depositInfoLayoutManager = new LinearLayoutManager(this);
        depositRecyclerView.setLayoutManager(depositInfoLayoutManager);
        depositRecyclerView.setNestedScrollingEnabled(false);
        depositRecyclerView.setAdapter(depositAdapter);
        // Titles are applied before the load request, so configured text is in place whatever
        // order the presenter's callbacks come in.
        setupLabels();

        presenter.loadOrderDetail(orderId);
    }

    /**
     * For each of four label keys, replaces the matching section title only when the configuration
     * returns a label and its text is non-empty. Otherwise the text from the layout stays. For
     * example, a null result for "label.special_request" leaves the remarks title as inflated.
     */
    private void setupLabels() {
        TextView textView;
        String key;
        ConfigurationResponse.ScreenDisplayLabel label;

        key = "label.item_ordered";
        label = ConfigManager.getOrderLabel(key);
        if (label != null) {
            if (!TextUtils.isEmpty(label.label)) {
                textView = findViewById(R.id.item_ordered_title);
                textView.setText(label.label);
            }
        }

        key = "label.payment_information";
        label = ConfigManager.getOrderLabel(key);
        if (label != null) {
            if (!TextUtils.isEmpty(label.label)) {
                textView = findViewById(R.id.payment_info_title);
                textView.setText(label.label);
            }
        }

        key = "label.special_request";
        label = ConfigManager.getOrderLabel(key);
        if (label != null) {
            if (!TextUtils.isEmpty(label.label)) {
                textView = findViewById(R.id.admin_remarks_title);
                textView.setText(label.label);
            }
        }

        key = "label.order_deposit_note";
        label = ConfigManager.getOrderLabel(key);
        if (label != null) {
            if (!TextUtils.isEmpty(label.label)) {
                textView = findViewById(R.id.deposit_note);
                textView.setText(label.label);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_order_detail;
    }

    @Override
    public void showLoading() {
        // The dialog is not cancelable, so the user cannot dismiss it while a request runs; only
        // hideLoading closes it.
        if (this.progressDialog == null) {
            this.progressDialog = new ProgressDialog(this, R.style.MyDialogTheme);
            this.progressDialog.setIndeterminate(true);
            this.progressDialog.setMessage(getString(R.string.please_wait));
            this.progressDialog.setCancelable(false);
        }
        this.progressDialog.show();
    }

    @Override
    public void hideLoading() {
        // Needs showLoading to have run first, because the dialog is created only there.
        this.progressDialog.dismiss();
    }

    /**
     * Treats the message as JSON. With an "error" key, that key's value is looked up through
     * ConfigManager.getMessage and the result is toasted. JSON without that key shows nothing.
     * Text that is not JSON, such as "Timeout", throws while parsing and is shown raw by the catch
     * block.
     */
    @Override
    public void showError(String errorMessage) {
        try {
            JSONObject object = new JSONObject(errorMessage);
            if (object.has("error")) {
                Toast.makeText(this, ConfigManager.getMessage(object.getString("error")), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Left empty because this screen shows a single order, not a list.
     */
    @Override
    public void replaceOrders(List<StockDeposit> orders, int lastPage) {

    }

    @Override
    public void appendOrders(List<StockDeposit> orders, int lastPage) {

    }

    /**
     * When the detail cannot be shown, the screen closes instead of staying empty.
     */
    @Override
    public void showDetailError() {
        finish();
    }

    @Override
    public void showOrderDetail(OrderItem order) {
        this.order = order;
        // Underscores become spaces and the text is upper-cased, so "in_progress" shows as "IN
        // PROGRESS"; status must be non-null.
        this.orderStatus.setText(order.status.replace("_", " ").toUpperCase());

        // Both timestamps share one try, so if createdAt fails to parse, updatedAt is skipped too
        // and both views keep their layout text.
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(DateUtils.getServerDateFormat().parse(order.createdAt));
            this.orderCreatedAt.setText("Placed: " + DateUtils.getDisplayDateFormat().format(cal.getTime()));

            cal.setTime(DateUtils.getServerDateFormat().parse(order.updatedAt));
            this.orderUpdatedAt.setText("Last Update: " + DateUtils.getDisplayDateFormat().format(cal.getTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The single ordered-item row reads photo and title from orderInventoryMeta and lists from
        // orderStockMeta and orderUserMeta, so all three meta objects must be non-null.
        this.orderedItemAdapter.add(new ItemOrderedAdapterItem(order.vehicleInventoryId, order.orderInventoryMeta.photo, order.orderInventoryMeta.title, order.snapshotPrice, String.valueOf(order.quantity), order.subTotal, order.orderStockMeta.items, order.orderUserMeta.items));
        this.orderedItemAdapter.notifyDataSetChanged();

        // Null rows leave the payment section empty, but orderPaymentMeta itself must be non-null.
        if (order.orderPaymentMeta.items != null) {
            for (OrderItem.OrderDetailRow row : order.orderPaymentMeta.items) {
                paymentAdapter.add(new OrderPaymentAdapterItem(row.label, row.value, row.highlight));
            }
            paymentAdapter.notifyDataSetChanged();
        }

        // Null rows leave the deposit section empty, but orderDepositMeta itself must be non-null.
        if (order.orderDepositMeta.items != null) {
            for (OrderItem.OrderDetailRow row : order.orderDepositMeta.items) {
                depositAdapter.add(new OrderPaymentAdapterItem(row.label, row.value, row.highlight));
            }
            depositAdapter.notifyDataSetChanged();
        }

        // The total comes from the payment meta's total entry, which must be non-null even when
        // its rows are null.
        this.orderTotalPrice.setText(order.orderPaymentMeta.total.value);

        // An empty or null remark leaves the remarks view with its layout text.
        if (!TextUtils.isEmpty(order.adminRemarks)) {
            this.adminRemarks.setText(order.adminRemarks);
        }
    }
}
