/*
 * Connects each view of an order row to its view holder, and disconnects them again. The
 * constructor looks up eight child views of the row by resource id and stores them, already typed,
 * in the holder's fields. unbind nulls those fields and detaches the holder, so it works only once
 * per binding.
 */
package sg.mitazo.auctions.item.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import sg.mitazo.auctions.R;

public class OrderAdapterItem$OrderAdapterItemViewHolder_ViewBinding implements Unbinder {
  private OrderAdapterItem.OrderAdapterItemViewHolder target;

  public OrderAdapterItem$OrderAdapterItemViewHolder_ViewBinding(OrderAdapterItem.OrderAdapterItemViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is absent from the layout or the
    // view has another type, so a layout mismatch fails here rather than as a later null.
    target.img = Utils.findRequiredViewAsType(source, R.id.image, "field 'img'", ImageView.class);
    target.orderNo = Utils.findRequiredViewAsType(source, R.id.order_no, "field 'orderNo'", TextView.class);
    target.orderDate = Utils.findRequiredViewAsType(source, R.id.order_date, "field 'orderDate'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.depositIndicator = Utils.findRequiredViewAsType(source, R.id.deposit_indicator, "field 'depositIndicator'", RelativeLayout.class);
    target.depositStatus = Utils.findRequiredViewAsType(source, R.id.deposit_status, "field 'depositStatus'", TextView.class);
    target.qty = Utils.findRequiredViewAsType(source, R.id.qty, "field 'qty'", TextView.class);
    target.deposit = Utils.findRequiredViewAsType(source, R.id.deposit, "field 'deposit'", TextView.class);
  }

  @Override
  public void unbind() {
    OrderAdapterItem.OrderAdapterItemViewHolder target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.img = null;
    target.orderNo = null;
    target.orderDate = null;
    target.title = null;
    target.depositIndicator = null;
    target.depositStatus = null;
    target.qty = null;
    target.deposit = null;
  }
}
