/*
 * Copies three views from a layout into a MainActivity's fields and clears them again. The
 * constructor looks up each view by id and type and fails if one is missing. unbind nulls all
 * three fields, and it can do this only once.
 */
package sg.mitazo.auctions.ui;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import carro.base.control.viewpager.AutoScrollViewPager;

import sg.mitazo.auctions.R;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", AutoScrollViewPager.class);
    target.drawer = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawer'", DrawerLayout.class);
    target.mainRecyclerView = Utils.findRequiredViewAsType(source, R.id.menu_recycler_view, "field 'mainRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    MainActivity target = this.target;
    // Because target is cleared on the next line, a second unbind call finds it null and throws
    // instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewpager = null;
    target.drawer = null;
    target.mainRecyclerView = null;
  }
}
