/*
 * Binds ListingBaseActivity's tab strip, filter/sort bar and its two buttons, and sends taps on
 * the buttons to onSortButtonClicked and onFilterButtonClicked. All four views are required, so a
 * layout missing any of the ids fails the binding with an exception. unbind nulls the fields,
 * removes both listeners and may run only once.
 */
package sg.mitazo.auctions.ui.base;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import sg.mitazo.auctions.R;

public class ListingBaseActivity_ViewBinding implements Unbinder {
  private ListingBaseActivity target;

  /**
   * Kept so unbind can detach the listener from the same view the constructor set it on.
   */
  private View viewSortBtn;

  private View viewFilterBtn;

  public ListingBaseActivity_ViewBinding(final ListingBaseActivity target, View source) {
    this.target = target;

    View view;
    target.tabView = Utils.findRequiredViewAsType(source, R.id.tab_view, "field 'tabView'", RelativeLayout.class);
    target.filterSortBtn = Utils.findRequiredViewAsType(source, R.id.filter_sort_btn, "field 'filterSortBtn'", LinearLayout.class);
    // Found once as a plain View, then cast to LinearLayout for the field and given the click
    // listener.
    view = Utils.findRequiredView(source, R.id.sort_btn, "field 'sortBtn' and method 'onSortButtonClicked'");
    target.sortBtn = Utils.castView(view, R.id.sort_btn, "field 'sortBtn'", LinearLayout.class);
    viewSortBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSortButtonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.filter_btn, "field 'filterBtn' and method 'onFilterButtonClicked'");
    target.filterBtn = Utils.castView(view, R.id.filter_btn, "field 'filterBtn'", LinearLayout.class);
    viewFilterBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFilterButtonClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ListingBaseActivity target = this.target;
    // A second call throws, since the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabView = null;
    target.filterSortBtn = null;
    target.sortBtn = null;
    target.filterBtn = null;

    viewSortBtn.setOnClickListener(null);
    viewSortBtn = null;
    viewFilterBtn.setOnClickListener(null);
    viewFilterBtn = null;
  }
}
