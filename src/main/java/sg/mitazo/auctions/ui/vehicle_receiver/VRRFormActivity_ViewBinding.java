/*
 * Wires VRRFormActivity's form views and two click handlers to a layout root, and tears them down
 * again. The constructor resolves each view by id and type into the activity's fields. The submit
 * button and the detail view also get debounced listeners that call onSubmitClicked and
 * onDetailClicked on the activity. Those two views are kept in this binder's own fields so unbind
 * can remove their listeners after nulling the activity's fields. unbind works once; a second call
 * throws.
 */
package sg.mitazo.auctions.ui.vehicle_receiver;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import sg.mitazo.auctions.R;
import sg.mitazo.auctions.control.UploadFieldView;

public class VRRFormActivity_ViewBinding implements Unbinder {
  private VRRFormActivity target;

  /**
   * Kept so unbind can detach the submit listener, since unbind nulls the activity's submitBtn
   * field before it removes the listeners.
   */
  private View submitBtnView;

  /**
   * No activity field holds the detail view, so this reference is unbind's only handle for
   * clearing its listener.
   */
  private View detailView;

  public VRRFormActivity_ViewBinding(final VRRFormActivity target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click handler. findRequiredView checks only that
    // the view is present, and castView then checks the TextView type, so the listener is set on
    // the plain View.
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'submitBtn' and method 'onSubmitClicked'");
    target.submitBtn = Utils.castView(view, R.id.btn_submit, "field 'submitBtn'", TextView.class);
    submitBtnView = view;
    // The debouncing listener ignores clicks that come too soon after a previous one, which helps
    // keep a quick double tap from calling onSubmitClicked twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // This uses the final constructor parameter, not this.target, so the handler would still
        // reach the activity after unbind clears the binder's field; unbind removes the listener
        // itself for that reason.
        target.onSubmitClicked();
      }
    });
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", ProgressBar.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radioGroup'", RadioGroup.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.carPlate = Utils.findRequiredViewAsType(source, R.id.car_plate, "field 'carPlate'", TextView.class);
    target.mileage = Utils.findRequiredViewAsType(source, R.id.mileage, "field 'mileage'", TextView.class);
    target.regDate = Utils.findRequiredViewAsType(source, R.id.reg_date, "field 'regDate'", TextView.class);
    target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nested_scroll_view, "field 'nestedScrollView'", NestedScrollView.class);
    target.editCarPlate = Utils.findRequiredViewAsType(source, R.id.edit_car_plate, "field 'editCarPlate'", UploadFieldView.class);
    target.editRemarks = Utils.findRequiredViewAsType(source, R.id.edit_remarks, "field 'editRemarks'", UploadFieldView.class);
    // The activity field must accept an AutoCompleteTextView, whatever its name suggests.
    target.spinnerLocation = Utils.findRequiredViewAsType(source, R.id.location_autocomplete, "field 'spinnerLocation'", AutoCompleteTextView.class);
    target.editCollectionDate = Utils.findRequiredViewAsType(source, R.id.edit_collection_date, "field 'editCollectionDate'", UploadFieldView.class);
    target.checkBoxOwnerManual = Utils.findRequiredViewAsType(source, R.id.owner_manual_checkbox, "field 'checkBoxOwnerManual'", CheckBox.class);
    target.checkBoxServiceBook = Utils.findRequiredViewAsType(source, R.id.service_book_checkbox, "field 'checkBoxServiceBook'", CheckBox.class);
    target.checkBoxSpareTyre = Utils.findRequiredViewAsType(source, R.id.spare_tyre_checkbox, "field 'checkBoxSpareTyre'", CheckBox.class);
    target.checkBoxSpareTools = Utils.findRequiredViewAsType(source, R.id.spare_tools_checkbox, "field 'checkBoxSpareTools'", CheckBox.class);
    target.checkBoxCarJacks = Utils.findRequiredViewAsType(source, R.id.car_jack_checkbox, "field 'checkBoxCarJacks'", CheckBox.class);
    target.checkBoxOriginalIc = Utils.findRequiredViewAsType(source, R.id.original_ic_checkbox, "field 'checkBoxOriginalIc'", CheckBox.class);
    target.editLtaPin = Utils.findRequiredViewAsType(source, R.id.edit_lta_pin, "field 'editLtaPin'", EditText.class);
    target.editNoOfKeys = Utils.findRequiredViewAsType(source, R.id.edit_no_of_keys, "field 'editNoOfKeys'", EditText.class);
    target.imageRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_image, "field 'imageRecyclerView'", RecyclerView.class);
    target.spinnerReceiver = Utils.findRequiredViewAsType(source, R.id.spinner_receiver, "field 'spinnerReceiver'", Spinner.class);
    target.titlePhoto = Utils.findRequiredViewAsType(source, R.id.title_photo_car_condition, "field 'titlePhoto'", LinearLayout.class);
    // This lookup's error text names only the method, because no activity field takes the detail
    // view.
    view = Utils.findRequiredView(source, R.id.detail_view, "method 'onDetailClicked'");
    detailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDetailClicked();
      }
    });
  }

  @Override
  public void unbind() {
    VRRFormActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.submitBtn = null;
    target.loading = null;
    target.radioGroup = null;
    target.image = null;
    target.title = null;
    target.carPlate = null;
    target.mileage = null;
    target.regDate = null;
    target.nestedScrollView = null;
    target.editCarPlate = null;
    target.editRemarks = null;
    target.spinnerLocation = null;
    target.editCollectionDate = null;
    target.checkBoxOwnerManual = null;
    target.checkBoxServiceBook = null;
    target.checkBoxSpareTyre = null;
    target.checkBoxSpareTools = null;
    target.checkBoxCarJacks = null;
    target.checkBoxOriginalIc = null;
    target.editLtaPin = null;
    target.editNoOfKeys = null;
    target.imageRecyclerView = null;
    target.spinnerReceiver = null;
    target.titlePhoto = null;

    // Removing the listeners drops their references to the activity, so a view that outlives it no
    // longer calls back into it.
    submitBtnView.setOnClickListener(null);
    submitBtnView = null;
    detailView.setOnClickListener(null);
    detailView = null;
  }
}
