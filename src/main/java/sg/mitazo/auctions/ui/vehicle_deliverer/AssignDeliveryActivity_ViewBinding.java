/*
 * Generated ButterKnife binding that fills the view fields of an AssignDeliveryActivity from its
 * layout and connects four clickable views to its handler methods. The constructor must run before
 * the activity touches any bound field. Each lookup fails at once if its id is missing from the
 * layout. unbind reverses the work, clearing the fields, detaching the listeners and dropping the
 * binding's own view references.
 */
package sg.mitazo.auctions.ui.vehicle_deliverer;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import sg.mitazo.auctions.R;

public class AssignDeliveryActivity_ViewBinding implements Unbinder {
  private AssignDeliveryActivity target;

  /**
   * Each clickable view is kept in a field here so unbind can detach its listener, because the
   * activity does not hold every one of these views.
   */
  private View dueDateView;

  private View submitView;

  private View searchButtonView;

  private View mapsView;

  /**
   * Performs all lookups and wiring in one pass; a missing id stops construction with an exception
   * that quotes the field or method description string.
   */
  public AssignDeliveryActivity_ViewBinding(final AssignDeliveryActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType both locates the view and checks its class, so a layout element of
    // the wrong widget type fails here rather than at first use.
    target.mScrollView = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'mScrollView'", ScrollView.class);
    target.deliveryDetailView = Utils.findRequiredViewAsType(source, R.id.delivery_detail_view, "field 'deliveryDetailView'", RelativeLayout.class);
    target.mImage = Utils.findRequiredViewAsType(source, R.id.image, "field 'mImage'", ImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mReceiveDate = Utils.findRequiredViewAsType(source, R.id.receive_date, "field 'mReceiveDate'", TextView.class);
    target.mCarPlate = Utils.findRequiredViewAsType(source, R.id.car_plate, "field 'mCarPlate'", TextView.class);
    target.mSpinnerDriver = Utils.findRequiredViewAsType(source, R.id.spinner_driver, "field 'mSpinnerDriver'", Spinner.class);
    target.redDot = Utils.findRequiredViewAsType(source, R.id.red_dot, "field 'redDot'", TextView.class);
    target.spinnerAssigner = Utils.findRequiredViewAsType(source, R.id.spinner_assigner, "field 'spinnerAssigner'", Spinner.class);
    target.locationView = Utils.findRequiredViewAsType(source, R.id.location_view, "field 'locationView'", RelativeLayout.class);
    target.spinnerFrom = Utils.findRequiredViewAsType(source, R.id.spinner_from, "field 'spinnerFrom'", AutoCompleteTextView.class);
    target.spinnerTo = Utils.findRequiredViewAsType(source, R.id.spinner_to, "field 'spinnerTo'", AutoCompleteTextView.class);
    // The due date view is looked up once as a plain View, then cast for the field and reused for
    // the listener, so the field and the handler share one widget.
    view = Utils.findRequiredView(source, R.id.text_due_date, "field 'mTextDueDate' and method 'onDueDate'");
    target.mTextDueDate = Utils.castView(view, R.id.text_due_date, "field 'mTextDueDate'", TextView.class);
    dueDateView = view;
    // The debouncing listener ignores a click that arrives too soon after the previous one, so a
    // double tap calls onDueDate only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDueDate();
      }
    });
    target.mTextStartTime = Utils.findRequiredViewAsType(source, R.id.text_time_start, "field 'mTextStartTime'", TextView.class);
    target.mTextEndTime = Utils.findRequiredViewAsType(source, R.id.text_time_end, "field 'mTextEndTime'", TextView.class);
    target.mDeliveryTimeView = Utils.findRequiredView(source, R.id.delivery_time_view, "field 'mDeliveryTimeView'");
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'mBtnSubmit' and method 'onSubmit'");
    target.mBtnSubmit = Utils.castView(view, R.id.btn_submit, "field 'mBtnSubmit'", TextView.class);
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmit();
      }
    });
    // This sets the activity's submitView, a RelativeLayout, which is separate from this binding's
    // private submitView holding the submit button.
    target.submitView = Utils.findRequiredViewAsType(source, R.id.submit_view, "field 'submitView'", RelativeLayout.class);
    target.mLoading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'mLoading'", ProgressBar.class);
    target.searchView = Utils.findRequiredViewAsType(source, R.id.search_view, "field 'searchView'", LinearLayout.class);
    target.searchField = Utils.findRequiredViewAsType(source, R.id.search_field, "field 'searchField'", LinearLayout.class);
    target.carPlateSearch = Utils.findRequiredViewAsType(source, R.id.text_car_plate_search, "field 'carPlateSearch'", EditText.class);
    view = Utils.findRequiredView(source, R.id.search_btn, "field 'searchBtn' and method 'onSearchCarPlatePressed'");
    target.searchBtn = Utils.castView(view, R.id.search_btn, "field 'searchBtn'", RelativeLayout.class);
    searchButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearchCarPlatePressed();
      }
    });
    // The maps view gets no activity field, only a click handler, so the binding's mapsView is its
    // only reference to it.
    view = Utils.findRequiredView(source, R.id.maps, "method 'onMapPressed'");
    mapsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMapPressed();
      }
    });
  }

  /**
   * A second call throws, because target is nulled before the activity's fields are cleared.
   */
  @Override
  public void unbind() {
    AssignDeliveryActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mScrollView = null;
    target.deliveryDetailView = null;
    target.mImage = null;
    target.mTitle = null;
    target.mReceiveDate = null;
    target.mCarPlate = null;
    target.mSpinnerDriver = null;
    target.redDot = null;
    target.spinnerAssigner = null;
    target.locationView = null;
    target.spinnerFrom = null;
    target.spinnerTo = null;
    target.mTextDueDate = null;
    target.mTextStartTime = null;
    target.mTextEndTime = null;
    target.mDeliveryTimeView = null;
    target.mBtnSubmit = null;
    target.submitView = null;
    target.mLoading = null;
    target.searchView = null;
    target.searchField = null;
    target.carPlateSearch = null;
    target.searchBtn = null;

    // Removing the listeners drops the anonymous classes that capture the final target, so the
    // views no longer keep the activity reachable.
    dueDateView.setOnClickListener(null);
    dueDateView = null;
    submitView.setOnClickListener(null);
    submitView = null;
    searchButtonView.setOnClickListener(null);
    searchButtonView = null;
    mapsView.setOnClickListener(null);
    mapsView = null;
  }
}
