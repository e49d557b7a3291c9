/*
 * Binds the title and detail text views of a key-value row into its holder by resource id, and
 * clears them on unbind. Lookups throw, naming the field, if an id is missing or the view has
 * another type. Unbinding twice throws because target is already null.
 */
package sg.mitazo.auctions.item.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import sg.mitazo.auctions.R;

public class TitleDetailItem$TitleDetailViewHolder_ViewBinding implements Unbinder {
  private TitleDetailItem.TitleDetailViewHolder target;

  public TitleDetailItem$TitleDetailViewHolder_ViewBinding(TitleDetailItem.TitleDetailViewHolder target,
      View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.itd_title, "field 'title'", TextView.class);
    target.detail = Utils.findRequiredViewAsType(source, R.id.itd_detail, "field 'detail'", TextView.class);
  }

  @Override
  public void unbind() {
    TitleDetailItem.TitleDetailViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.detail = null;
  }
}
