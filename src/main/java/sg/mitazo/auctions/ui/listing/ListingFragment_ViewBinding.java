/*
 * Binds a ListingFragment to its views. The constructor finds the swipe-refresh container, the
 * list, the empty-state views, the loading image and the add-new button by id, casts each to its
 * expected type and stores it in the fragment. It routes taps on the add-new button to
 * onAddNewPressed. unbind clears those fields and the listener, and may be called only once.
 */
package sg.mitazo.auctions.ui.listing;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import sg.mitazo.auctions.R;

public class ListingFragment_ViewBinding implements Unbinder {
  private ListingFragment target;

  /**
   * Kept apart from target.addNewBtn so the listener can still be detached after that field is
   * nulled.
   */
  private View addNewButtonView;

  public ListingFragment_ViewBinding(final ListingFragment target, View source) {
    this.target = target;

    View view;
    target.mSwipeRefreshView = Utils.findRequiredViewAsType(source, R.id.swipeRefreshView, "field 'mSwipeRefreshView'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.add_new_btn, "field 'addNewBtn' and method 'onAddNewPressed'");
    target.addNewBtn = Utils.castView(view, R.id.add_new_btn, "field 'addNewBtn'", TextView.class);
    addNewButtonView = view;
    // Debounced so a quick double tap calls onAddNewPressed once; the listener keeps the fragment
    // reachable until unbind clears it.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddNewPressed();
      }
    });
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    // The emptyText field holds a RelativeLayout container, not a TextView; the text views inside
    // it are bound to empty and emptyHead.
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.emptyText, "field 'emptyText'", RelativeLayout.class);
    target.empty = Utils.findRequiredViewAsType(source, R.id.empty_text_title, "field 'empty'", TextView.class);
    target.emptyHead = Utils.findRequiredViewAsType(source, R.id.empty_text_head, "field 'emptyHead'", TextView.class);
    target.loadingGif = Utils.findRequiredViewAsType(source, R.id.loading_gif, "field 'loadingGif'", ImageView.class);
  }

  @Override
  public void unbind() {
    ListingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mSwipeRefreshView = null;
    target.addNewBtn = null;
    target.recyclerView = null;
    target.emptyText = null;
    target.empty = null;
    target.emptyHead = null;
    target.loadingGif = null;

    addNewButtonView.setOnClickListener(null);
    addNewButtonView = null;
  }
}
