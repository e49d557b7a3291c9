/*
 * Connects CalculatorActivity's fields to views under a given root and wires the submit button to
 * onCalculatorPressed; unbind clears all of it. A required view that is missing or of the wrong
 * type makes the constructor throw. Only input_desc is looked up as optional and may be left null.
 */
package sg.mitazo.auctions.ui.listing.calculator;

import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import sg.mitazo.auctions.R;

public class CalculatorActivity_ViewBinding implements Unbinder {
  private CalculatorActivity target;

  /**
   * Kept so unbind can detach the click listener after the target's field is cleared.
   */
  private View submitButtonView;

  public CalculatorActivity_ViewBinding(final CalculatorActivity target, View source) {
    this.target = target;

    View view;
    target.editInput = Utils.findRequiredViewAsType(source, R.id.edit_input, "field 'editInput'", EditText.class);
    target.editHandoverDate = Utils.findRequiredViewAsType(source, R.id.edit_handover_date, "field 'editHandoverDate'", EditText.class);
    target.editExpiryDate = Utils.findRequiredViewAsType(source, R.id.edit_expiry_date, "field 'editExpiryDate'", EditText.class);
    target.editArf = Utils.findRequiredViewAsType(source, R.id.edit_arf, "field 'editArf'", EditText.class);
    target.editResult = Utils.findRequiredViewAsType(source, R.id.edit_result, "field 'editResult'", EditText.class);
    target.inputDesc = Utils.findOptionalViewAsType(source, R.id.input_desc, "field 'inputDesc'", TextView.class);
    target.submitView = Utils.findRequiredViewAsType(source, R.id.submit_view, "field 'submitView'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'onCalculatorPressed'");
    target.btnSubmit = Utils.castView(view, R.id.btn_submit, "field 'btnSubmit'", TextView.class);
    submitButtonView = view;
    // The library's debouncing listener ignores further clicks until the current one has been
    // handled, so a quick double tap starts one calculation.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCalculatorPressed();
      }
    });
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    CalculatorActivity target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editInput = null;
    target.editHandoverDate = null;
    target.editExpiryDate = null;
    target.editArf = null;
    target.editResult = null;
    target.inputDesc = null;
    target.submitView = null;
    target.btnSubmit = null;
    target.loading = null;

    submitButtonView.setOnClickListener(null);
    submitButtonView = null;
  }
}
