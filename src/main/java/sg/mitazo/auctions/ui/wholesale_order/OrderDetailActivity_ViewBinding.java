/*
 * Binds the order detail layout's views to the matching fields of OrderDetailActivity and releases
 * them again. The constructor looks up each view by id in the given root. findRequiredViewAsType
 * throws when a view is missing or has a different type, and the quoted field name is used in that
 * error. unbind nulls every bound field.
 */
package sg.mitazo.auctions.ui.wholesale_order;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import sg.mitazo.auctions.R;

public class OrderDetailActivity_ViewBinding implements Unbinder {
    private OrderDetailActivity target;

    /**
     * Binding happens once, here; the activity fields are usable only after this constructor has
     * run.
     */
    public OrderDetailActivity_ViewBinding(OrderDetailActivity target, View source) {
        this.target = target;

        target.orderStatus = Utils.findRequiredViewAsType(source, R.id.order_status, "field 'orderStatus'", TextView.class);
        target.orderCreatedAt = Utils.findRequiredViewAsType(source, R.id.order_created_at, "field 'orderCreatedAt'", TextView.class);
        target.orderUpdatedAt = Utils.findRequiredViewAsType(source, R.id.order_updated_at, "field 'orderUpdatedAt'", TextView.class);
        target.orderedItemRecyclerView = Utils.findRequiredViewAsType(source, R.id.item_ordered_recycler_view, "field 'orderedItemRecyclerView'", RecyclerView.class);
        target.paymentInfoRecyclerView = Utils.findRequiredViewAsType(source, R.id.payment_info_recycler_view, "field 'paymentInfoRecyclerView'", RecyclerView.class);
        target.orderTotalPrice = Utils.findRequiredViewAsType(source, R.id.order_total_price, "field 'orderTotalPrice'", TextView.class);
        target.depositRecyclerView = Utils.findRequiredViewAsType(source, R.id.deposit_info_recycler_view, "field 'depositRecyclerView'", RecyclerView.class);
        target.adminRemarks = Utils.findRequiredViewAsType(source, R.id.admin_remarks, "field 'adminRemarks'", TextView.class);
    }

    @Override
    public void unbind() {
        OrderDetailActivity target = this.target;
        // The target is cleared before the fields, so a second unbind call fails here instead of
        // silently running again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.orderStatus = null;
        target.orderCreatedAt = null;
        target.orderUpdatedAt = null;
        target.orderedItemRecyclerView = null;
        target.paymentInfoRecyclerView = null;
        target.orderTotalPrice = null;
        target.depositRecyclerView = null;
        target.adminRemarks = null;
    }
}
