/*
 * Binds the child views of one image item onto an UploadDetailsActivity.ImageViewHolder and clears
 * them on unbind. Each lookup searches only under source, so the ids need only be unique within
 * that item. A missing or mistyped child makes the constructor throw, and a second unbind throws.
 */
package sg.mitazo.auctions.ui.upload;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import sg.mitazo.auctions.R;

public class UploadDetailsActivity$ImageViewHolder_ViewBinding implements Unbinder {
  private UploadDetailsActivity.ImageViewHolder target;

  public UploadDetailsActivity$ImageViewHolder_ViewBinding(UploadDetailsActivity.ImageViewHolder target,
      View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    // Bound as an ImageView only; no click listener is attached in this binding.
    target.btnRemove = Utils.findRequiredViewAsType(source, R.id.btn_remove, "field 'btnRemove'", ImageView.class);
    target.defaultText = Utils.findRequiredViewAsType(source, R.id.default_thumb, "field 'defaultText'", TextView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    UploadDetailsActivity.ImageViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the fields so a repeat call trips the check above.
    this.target = null;

    target.image = null;
    target.btnRemove = null;
    target.defaultText = null;
    target.loading = null;
  }
}
