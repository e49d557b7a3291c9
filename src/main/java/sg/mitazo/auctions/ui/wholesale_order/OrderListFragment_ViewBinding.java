/*
 * Connects the fragment's annotated view fields to the inflated layout and later clears them. The
 * constructor finds each view by id and casts it to the field's type, and fails with an exception
 * that names the field if a view is missing or of another type; unbind nulls the same fields.
 */
package sg.mitazo.auctions.ui.wholesale_order;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import sg.mitazo.auctions.R;

public class OrderListFragment_ViewBinding implements Unbinder {
  private OrderListFragment target;

  public OrderListFragment_ViewBinding(OrderListFragment target, View source) {
    this.target = target;

    target.mSwipeRefreshView = Utils.findRequiredViewAsType(source, R.id.swipeRefreshView, "field 'mSwipeRefreshView'", SwipeRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.emptyText, "field 'emptyText'", RelativeLayout.class);
    target.empty = Utils.findRequiredViewAsType(source, R.id.empty_text_title, "field 'empty'", TextView.class);
    target.emptyHead = Utils.findRequiredViewAsType(source, R.id.empty_text_head, "field 'emptyHead'", TextView.class);
    target.loadingGif = Utils.findRequiredViewAsType(source, R.id.loading_gif, "field 'loadingGif'", ImageView.class);
  }

  @Override
  public void unbind() {
    OrderListFragment target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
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
