/*
 * Binds the quote screen's widgets from an inflated view tree onto QuoteActivity's fields, and
 * sends taps on the submit button to checkForQuote. The constructor looks up each id under source
 * and throws if a view is absent or of a different class, so the layout and the activity's field
 * types must agree. The button is also held here, apart from the activity, so unbind can detach
 * its listener after the fields are cleared. unbind may run only once, and a second call throws.
 */
package sg.mitazo.auctions.ui.upload;

import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import sg.mitazo.auctions.R;
import sg.mitazo.auctions.control.IconEditView;

public class QuoteActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind. A null here means the bindings are already
   * released, and that is what makes a repeat unbind throw.
   */
  private QuoteActivity target;

  /**
   * Holds the submit button as a plain View so its click listener can still be removed in unbind,
   * after target.submitQuoteBtn has already been nulled.
   */
  private View viewBtnSubmitQuote;

  public QuoteActivity_ViewBinding(final QuoteActivity target, View source) {
    this.target = target;

    View view;
    // Each line writes straight into the activity's field, so those fields must be visible within
    // this package. The quoted text only feeds the IllegalStateException message raised when the
    // id is missing or the view cannot be cast.
    target.editVehicleNo = Utils.findRequiredViewAsType(source, R.id.edit_vehicle_no, "field 'editVehicleNo'", IconEditView.class);
    target.spinnerIdType = Utils.findRequiredViewAsType(source, R.id.spinner_id_type, "field 'spinnerIdType'", Spinner.class);
    target.editOwnerId = Utils.findRequiredViewAsType(source, R.id.edit_owner_id, "field 'editOwnerId'", IconEditView.class);
    target.editQuotePrice = Utils.findRequiredViewAsType(source, R.id.edit_quote_price, "field 'editQuotePrice'", IconEditView.class);
    target.editDealerOfferedPrice = Utils.findRequiredViewAsType(source, R.id.edit_dealer_offered_price, "field 'editDealerOfferedPrice'", IconEditView.class);
    target.editWhoOffered = Utils.findRequiredViewAsType(source, R.id.edit_who_offered, "field 'editWhoOffered'", IconEditView.class);
    target.countryView = Utils.findRequiredViewAsType(source, R.id.country_view, "field 'countryView'", LinearLayout.class);
    target.spinnerCountry = Utils.findRequiredViewAsType(source, R.id.spinner_country, "field 'spinnerCountry'", Spinner.class);
    // Looked up once as a View and cast separately below, because the same view serves both the
    // field and the click handler, and a missing button's error names both.
    view = Utils.findRequiredView(source, R.id.btn_submit_quote, "field 'submitQuoteBtn' and method 'checkForQuote'");
    target.submitQuoteBtn = Utils.castView(view, R.id.btn_submit_quote, "field 'submitQuoteBtn'", TextView.class);
    viewBtnSubmitQuote = view;
    // Debounced: a tap arriving before the listener re-enables itself on the main thread is
    // dropped, so a fast double tap calls checkForQuote once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.checkForQuote();
      }
    });
    target.titleCarPlate = Utils.findRequiredViewAsType(source, R.id.title_car_plate, "field 'titleCarPlate'", LinearLayout.class);
    target.titleOwnerId = Utils.findRequiredViewAsType(source, R.id.title_owner_id, "field 'titleOwnerId'", LinearLayout.class);
    target.titleBranch = Utils.findRequiredViewAsType(source, R.id.title_branch, "field 'titleBranch'", LinearLayout.class);
    target.titleSalesExec = Utils.findRequiredViewAsType(source, R.id.title_sales_executive, "field 'titleSalesExec'", LinearLayout.class);
    target.titleDealerOffer = Utils.findRequiredViewAsType(source, R.id.title_dealer_offer, "field 'titleDealerOffer'", LinearLayout.class);
    target.titleDealerName = Utils.findRequiredViewAsType(source, R.id.title_dealer_name, "field 'titleDealerName'", LinearLayout.class);
    target.spinnerBranch = Utils.findRequiredViewAsType(source, R.id.spinner_branch, "field 'spinnerBranch'", Spinner.class);
    target.autoCompleteSalesExec = Utils.findRequiredViewAsType(source, R.id.autocomplete_sales_exec, "field 'autoCompleteSalesExec'", AutoCompleteTextView.class);
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", ProgressBar.class);
    target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nestedScrollView, "field 'nestedScrollView'", NestedScrollView.class);
  }

  @Override
  public void unbind() {
    // Copied to a local first so the field can be nulled at once, marking the binding released
    // before any field is cleared.
    QuoteActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.editVehicleNo = null;
    target.spinnerIdType = null;
    target.editOwnerId = null;
    target.editQuotePrice = null;
    target.editDealerOfferedPrice = null;
    target.editWhoOffered = null;
    target.countryView = null;
    target.spinnerCountry = null;
    target.submitQuoteBtn = null;
    target.titleCarPlate = null;
    target.titleOwnerId = null;
    target.titleBranch = null;
    target.titleSalesExec = null;
    target.titleDealerOffer = null;
    target.titleDealerName = null;
    target.spinnerBranch = null;
    target.autoCompleteSalesExec = null;
    target.loading = null;
    target.nestedScrollView = null;

    // The anonymous listener captured the activity as final, so removing it drops that reference
    // from the button view.
    viewBtnSubmitQuote.setOnClickListener(null);
    viewBtnSubmitQuote = null;
  }
}
