/*
 * Generated ButterKnife binding for one photo cell: it assigns the holder's image and loading
 * views from the cell layout, failing at once if either id is missing. unbind nulls both and
 * throws on a second call.
 */
package sg.mitazo.auctions.ui.vehicle_deliverer;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import sg.mitazo.auctions.R;

public class VRRDetailActivity$ImageViewHolder_ViewBinding implements Unbinder {
  private VRRDetailActivity.ImageViewHolder holder;

  public VRRDetailActivity$ImageViewHolder_ViewBinding(VRRDetailActivity.ImageViewHolder holder,
      View source) {
    this.holder = holder;

    holder.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    holder.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    VRRDetailActivity.ImageViewHolder target = this.holder;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.holder = null;

    target.image = null;
    target.loading = null;
  }
}
