/*
 * Binds and releases the icon, title and detail views of
 * IconTitleDetailItem.IconTitleDetailViewHolder as a ButterKnife Unbinder. Any layout used with
 * that holder must contain all three ids, or the constructor throws. unbind may run only once.
 */
package sg.mitazo.auctions.item.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import sg.mitazo.auctions.R;

public class IconTitleDetailItem$IconTitleDetailViewHolder_ViewBinding implements Unbinder {
  private IconTitleDetailItem.IconTitleDetailViewHolder target;

  public IconTitleDetailItem$IconTitleDetailViewHolder_ViewBinding(IconTitleDetailItem.IconTitleDetailViewHolder target,
      View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, R.id.itd_icon, "field 'icon'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.itd_title, "field 'title'", TextView.class);
    target.detail = Utils.findRequiredViewAsType(source, R.id.itd_detail, "field 'detail'", TextView.class);
  }

  @Override
  public void unbind() {
    IconTitleDetailItem.IconTitleDetailViewHolder target = this.target;
    // target doubles as the bound flag: null means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.title = null;
    target.detail = null;
  }
}
