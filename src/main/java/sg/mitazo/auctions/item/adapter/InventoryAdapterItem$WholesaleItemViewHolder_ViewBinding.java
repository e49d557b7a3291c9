/*
 * Links the image, title, description, quantity and two indicator views of
 * InventoryAdapterItem.WholesaleItemViewHolder to their ids, and releases them later, as a
 * ButterKnife Unbinder.
 */
package sg.mitazo.auctions.item.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import sg.mitazo.auctions.R;

public class InventoryAdapterItem$WholesaleItemViewHolder_ViewBinding implements Unbinder {
  private InventoryAdapterItem.WholesaleItemViewHolder target;

  /**
   * Each lookup throws if its id is absent from source; the typed lookups also throw if the id is
   * bound to a different view class. The item_inventory layout must therefore define all six ids,
   * including both indicator views.
   */
  public InventoryAdapterItem$WholesaleItemViewHolder_ViewBinding(InventoryAdapterItem.WholesaleItemViewHolder target,
      View source) {
    this.target = target;

    target.img = Utils.findRequiredViewAsType(source, R.id.image, "field 'img'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'desc'", TextView.class);
    target.colorIndicator = Utils.findRequiredViewAsType(source, R.id.color_indicator, "field 'colorIndicator'", RelativeLayout.class);
    target.textIndicatorText = Utils.findRequiredViewAsType(source, R.id.text_indicator_text, "field 'textIndicatorText'", TextView.class);
    target.qty = Utils.findRequiredViewAsType(source, R.id.qty, "field 'qty'", TextView.class);
  }

  @Override
  public void unbind() {
    InventoryAdapterItem.WholesaleItemViewHolder target = this.target;
    // unbind is one-shot: target is nulled before the fields, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.img = null;
    target.title = null;
    target.desc = null;
    target.colorIndicator = null;
    target.textIndicatorText = null;
    target.qty = null;
  }
}
