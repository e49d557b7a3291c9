/*
 * Generated ButterKnife binding that assigns the activity's single view field from its layout;
 * unbind nulls that field and throws if called twice.
 */
package sg.mitazo.auctions.ui.vehicle_deliverer;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import sg.mitazo.auctions.R;

public class CarPlateCheckerActivity_ViewBinding implements Unbinder {
  private CarPlateCheckerActivity target;

  public CarPlateCheckerActivity_ViewBinding(CarPlateCheckerActivity target, View source) {
    this.target = target;

    target.view = Utils.findRequiredView(source, R.id.view, "field 'view'");
  }

  @Override
  public void unbind() {
    CarPlateCheckerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.view = null;
  }
}
