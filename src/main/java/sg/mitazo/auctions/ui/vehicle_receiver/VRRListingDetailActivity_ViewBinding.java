/*
 * Attaches VRRListingDetailActivity's @BindView fields to the views under a layout root and clears
 * them again on unbind. Each field is matched to its id and type, using the same eight ids as
 * VRRDetailActivity_ViewBinding. No click listeners are set, so unbind only nulls fields.
 */
package sg.mitazo.auctions.ui.vehicle_receiver;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import sg.mitazo.auctions.R;
import sg.mitazo.auctions.utils.font.NeutraBoldTextView;

public class VRRListingDetailActivity_ViewBinding implements Unbinder {
  private VRRListingDetailActivity target;

  /**
   * A missing id or a view of the wrong type throws during binding, with the field named in the
   * message, so the bound layout must declare all eight ids.
   */
  public VRRListingDetailActivity_ViewBinding(VRRListingDetailActivity target, View source) {
    this.target = target;

    target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", NeutraBoldTextView.class);
    target.carPlate = Utils.findRequiredViewAsType(source, R.id.car_plate, "field 'carPlate'", TextView.class);
    target.mileage = Utils.findRequiredViewAsType(source, R.id.mileage, "field 'mileage'", TextView.class);
    target.regDate = Utils.findRequiredViewAsType(source, R.id.reg_date, "field 'regDate'", TextView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipeRefreshLayout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.mKeyRecyclerView = Utils.findRequiredViewAsType(source, R.id.key_recycler_view, "field 'mKeyRecyclerView'", RecyclerView.class);
    target.mImageRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_image, "field 'mImageRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    VRRListingDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing this.target before the fields makes any second unbind hit the check above and throw
    // instead of repeating the work.
    this.target = null;

    target.mImage = null;
    target.mTitle = null;
    target.carPlate = null;
    target.mileage = null;
    target.regDate = null;
    target.mSwipeRefreshLayout = null;
    target.mKeyRecyclerView = null;
    target.mImageRecyclerView = null;
  }
}
