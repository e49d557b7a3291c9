/*
 * Connects the inventory list fragment's layout views to its fields by resource id and clears them
 * again on unbind. Construction throws if any of the six views is missing or has the wrong class,
 * and unbind throws if it is called a second time.
 */
package sg.mitazo.auctions.ui.wholesale_inventory;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import sg.mitazo.auctions.R;

public class InventoryFragment_ViewBinding implements Unbinder {
    private InventoryFragment target;

    /**
     * Views are looked up in source, the fragment's inflated root, not in the fragment itself.
     */
    public InventoryFragment_ViewBinding(InventoryFragment target, View source) {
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
        // Clearing target before nulling the views means a repeated unbind reaches the throw.
        InventoryFragment target = this.target;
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
