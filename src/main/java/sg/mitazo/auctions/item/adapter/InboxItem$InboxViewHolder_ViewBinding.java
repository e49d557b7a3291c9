/*
 * Connects the image, title, content, time and new-message indicator views of
 * InboxItem.InboxViewHolder to their layout ids, and later releases them, as a ButterKnife
 * Unbinder.
 */
package sg.mitazo.auctions.item.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import sg.mitazo.auctions.R;

public class InboxItem$InboxViewHolder_ViewBinding implements Unbinder {
  private InboxItem.InboxViewHolder target;

  /**
   * The constructor throws if any of the five ids is missing from source or is found with another
   * view class, so the inbox layout must provide all of them.
   */
  public InboxItem$InboxViewHolder_ViewBinding(InboxItem.InboxViewHolder target, View source) {
    this.target = target;

    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content, "field 'content'", TextView.class);
    target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
    target.dotIndicator = Utils.findRequiredViewAsType(source, R.id.new_message_indicator, "field 'dotIndicator'", TextView.class);
  }

  @Override
  public void unbind() {
    InboxItem.InboxViewHolder target = this.target;
    // Only the first unbind succeeds; later calls throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image = null;
    target.title = null;
    target.content = null;
    target.time = null;
    target.dotIndicator = null;
  }
}
