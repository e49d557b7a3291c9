/*
 * Connects InboxActivity's six view fields to views found by id under the given source view. A
 * missing view, or one of the wrong type, fails during construction. unbind sets the target and
 * every bound field to null. A second call throws IllegalStateException because the target is
 * already gone.
 */
package sg.mitazo.auctions.ui.inbox;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import sg.mitazo.auctions.R;

public class InboxActivity_ViewBinding implements Unbinder {
  private InboxActivity target;

  public InboxActivity_ViewBinding(InboxActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view's class does not match. The
    // quoted field name is used in that error message.
    target.mSwipeRefreshView = Utils.findRequiredViewAsType(source, R.id.swipeRefreshView, "field 'mSwipeRefreshView'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.emptyText, "field 'emptyText'", RelativeLayout.class);
    target.empty = Utils.findRequiredViewAsType(source, R.id.empty_text_title, "field 'empty'", TextView.class);
    target.emptyHead = Utils.findRequiredViewAsType(source, R.id.empty_text_head, "field 'emptyHead'", TextView.class);
    target.loadingGif = Utils.findRequiredViewAsType(source, R.id.loading_gif, "field 'loadingGif'", ImageView.class);
  }

  @Override
  public void unbind() {
    InboxActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshView = null;
    target.recyclerView = null;
    target.emptyText = null;
    target.empty = null;
    target.emptyHead = null;
    target.loadingGif = null;
  }
}
