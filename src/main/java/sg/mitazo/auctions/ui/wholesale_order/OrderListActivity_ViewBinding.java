/*
 * Binds the order list layout's views to OrderListActivity fields and wires the sort and filter
 * buttons to the activity's click methods. It keeps both button views so unbind can remove their
 * listeners. DebouncingOnClickListener drops clicks that arrive in quick succession.
 */
package sg.mitazo.auctions.ui.wholesale_order;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import sg.mitazo.auctions.R;
import sg.mitazo.auctions.ui.others.SwipeableViewPager;

public class OrderListActivity_ViewBinding implements Unbinder {
    private OrderListActivity target;

    private View sortBtnView;
    private View filterBtnView;

    public OrderListActivity_ViewBinding(OrderListActivity target, View source) {
        this.target = target;

        target.tabView = Utils.findRequiredViewAsType(source, R.id.tab_view, "field 'tabView'", RelativeLayout.class);
        target.filterSortBtn = Utils.findRequiredViewAsType(source, R.id.filter_sort_btn, "field 'filterSortBtn'", LinearLayout.class);
        View view;
        // The view is fetched and cast in two steps, because the uncast view is also needed for
        // the click listener. The message names both the field and the method for the missing-view
        // error.
        view = Utils.findRequiredView(source, R.id.sort_btn, "field 'sortBtn' and method 'onSortButtonClicked'");
        target.sortBtn = Utils.castView(view, R.id.sort_btn, "field 'sortBtn'", LinearLayout.class);
        sortBtnView = view;
        // The listener captures the constructor's target, so it keeps calling that activity until
        // unbind removes the listener.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onSortButtonClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.filter_btn, "field 'filterBtn' and method 'onFilterButtonClicked'");
        target.filterBtn = Utils.castView(view, R.id.filter_btn, "field 'filterBtn'", LinearLayout.class);
        filterBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onFilterButtonClicked();
            }
        });
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.container, "field 'mViewPager'", SwipeableViewPager.class);
    }

    @Override
    public void unbind() {
        OrderListActivity target = this.target;
        // A second unbind throws, because the target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tabView = null;
        target.filterSortBtn = null;
        target.sortBtn = null;
        target.filterBtn = null;
        target.mViewPager = null;

        // Listeners are removed after the fields are cleared, so the retained views stop
        // forwarding clicks to the released activity.
        sortBtnView.setOnClickListener(null);
        sortBtnView = null;
        filterBtnView.setOnClickListener(null);
        filterBtnView = null;
    }
}
