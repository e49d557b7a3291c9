/*
 * Wires the image, title, price, quantity, subtotal and stock-details views of
 * ItemOrderedAdapterItem.ItemOrderedAdapterItemViewHolder to their ids, and releases them, as a
 * ButterKnife Unbinder.
 */
package sg.mitazo.auctions.item.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import sg.mitazo.auctions.R;

public class ItemOrderedAdapterItem$ItemOrderedAdapterItemViewHolder_ViewBinding implements Unbinder {
  private ItemOrderedAdapterItem.ItemOrderedAdapterItemViewHolder target;

  /**
   * The subtotal field is found under item_total_price. Every lookup throws if its id is missing
   * from source or holds another view class, so the layout must define all six ids.
   */
  public ItemOrderedAdapterItem$ItemOrderedAdapterItemViewHolder_ViewBinding(ItemOrderedAdapterItem.ItemOrderedAdapterItemViewHolder target,
      View source) {
    this.target = target;

    target.img = Utils.findRequiredViewAsType(source, R.id.img, "field 'img'", ImageView.class);
    target.itemTitle = Utils.findRequiredViewAsType(source, R.id.item_title, "field 'itemTitle'", TextView.class);
    target.itemPrice = Utils.findRequiredViewAsType(source, R.id.item_price, "field 'itemPrice'", TextView.class);
    target.itemQty = Utils.findRequiredViewAsType(source, R.id.item_qty, "field 'itemQty'", TextView.class);
    target.itemSubtotal = Utils.findRequiredViewAsType(source, R.id.item_total_price, "field 'itemSubtotal'", TextView.class);
    target.itemStockMeta = Utils.findRequiredViewAsType(source, R.id.item_stock_meta, "field 'itemStockMeta'", TextView.class);
  }

  @Override
  public void unbind() {
    ItemOrderedAdapterItem.ItemOrderedAdapterItemViewHolder target = this.target;
    // A null target means unbind already ran; clearing it first makes a second call throw instead
    // of repeating the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.img = null;
    target.itemTitle = null;
    target.itemPrice = null;
    target.itemQty = null;
    target.itemSubtotal = null;
    target.itemStockMeta = null;
  }
}
