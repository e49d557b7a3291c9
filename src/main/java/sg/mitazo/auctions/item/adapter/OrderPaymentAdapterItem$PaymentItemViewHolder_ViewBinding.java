/*
 * Looks up the title and price text views of a payment row and stores them in the holder; unbind
 * clears both fields and throws if called a second time. Each lookup throws, naming the field,
 * when its id is missing from the layout or the view has another type.
 */
package sg.mitazo.auctions.item.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import sg.mitazo.auctions.R;

public class OrderPaymentAdapterItem$PaymentItemViewHolder_ViewBinding implements Unbinder {
  private OrderPaymentAdapterItem.PaymentItemViewHolder target;

  public OrderPaymentAdapterItem$PaymentItemViewHolder_ViewBinding(
      OrderPaymentAdapterItem.PaymentItemViewHolder target, View source) {
    this.target = target;

    target.orderTitle = Utils.findRequiredViewAsType(source, R.id.order_title, "field 'orderTitle'", TextView.class);
    target.orderPrice = Utils.findRequiredViewAsType(source, R.id.order_price, "field 'orderPrice'", TextView.class);
  }

  @Override
  public void unbind() {
    OrderPaymentAdapterItem.PaymentItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.orderTitle = null;
    target.orderPrice = null;
  }
}
