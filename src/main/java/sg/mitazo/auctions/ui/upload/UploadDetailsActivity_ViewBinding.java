/*
 * Wires up the upload-details form. The constructor resolves each widget id under source, stores
 * the view in the matching UploadDetailsActivity field, and sends debounced taps on the submit
 * button to onSubmitClicked. Most form rows are cast to UploadFieldView whether named edit or
 * spinner, while a few use plain Spinner, LinearLayout, AutoCompleteTextView or IconTextView; the
 * layout must declare the same types. unbind nulls every field it set, then detaches the submit
 * listener through viewBtnSubmit, and may run only once.
 */
package sg.mitazo.auctions.ui.upload;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.joanzapata.iconify.widget.IconTextView;

import sg.mitazo.auctions.R;
import sg.mitazo.auctions.control.UploadFieldView;

public class UploadDetailsActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; the null check in unbind relies on this to reject a
   * second call.
   */
  private UploadDetailsActivity target;

  /**
   * Kept separately from target.btnSubmit, which unbind nulls before it reaches the listener, so
   * the listener can still be removed at the end.
   */
  private View viewBtnSubmit;

  public UploadDetailsActivity_ViewBinding(final UploadDetailsActivity target, View source) {
    // Stored before any lookup. If a lookup below throws, the constructor fails and the fields
    // assigned before that point stay set on the activity.
    this.target = target;

    View view;
    // Each description string is used only in the IllegalStateException message thrown when the id
    // is absent under source or the found view is not of the requested class.
    target.editCarPlate = Utils.findRequiredViewAsType(source, R.id.edit_car_plate, "field 'editCarPlate'", UploadFieldView.class);
    // These fields are cast to UploadFieldView even though their names start with spinner, so the
    // layout must put an UploadFieldView at these ids or the cast throws.
    target.spinnerIdType = Utils.findRequiredViewAsType(source, R.id.spinner_id_type, "field 'spinnerIdType'", UploadFieldView.class);
    target.spinnerCountry = Utils.findRequiredViewAsType(source, R.id.spinner_country, "field 'spinnerCountry'", UploadFieldView.class);
    target.editOwnerId = Utils.findRequiredViewAsType(source, R.id.edit_owner_id, "field 'editOwnerId'", UploadFieldView.class);
    target.editQuote = Utils.findRequiredViewAsType(source, R.id.edit_quote_amount, "field 'editQuote'", UploadFieldView.class);
    target.spinnerBranch = Utils.findRequiredViewAsType(source, R.id.spinner_branch, "field 'spinnerBranch'", UploadFieldView.class);
    // The only field bound as a plain AutoCompleteTextView; it is not wrapped in UploadFieldView
    // like its neighbours.
    target.salesExec = Utils.findRequiredViewAsType(source, R.id.autocomplete_sales_exec, "field 'salesExec'", AutoCompleteTextView.class);
    target.editDealerOffer = Utils.findRequiredViewAsType(source, R.id.edit_dealer_offer, "field 'editDealerOffer'", UploadFieldView.class);
    target.editDealerName = Utils.findRequiredViewAsType(source, R.id.edit_dealer_name, "field 'editDealerName'", UploadFieldView.class);
    target.editTitle = Utils.findRequiredViewAsType(source, R.id.edit_title, "field 'editTitle'", UploadFieldView.class);
    target.editOriRegDate = Utils.findRequiredViewAsType(source, R.id.edit_original_registration_date, "field 'editOriRegDate'", UploadFieldView.class);
    target.editFirstRegDate = Utils.findRequiredViewAsType(source, R.id.edit_first_registration_date, "field 'editFirstRegDate'", UploadFieldView.class);
    target.spinnerCondition = Utils.findRequiredViewAsType(source, R.id.spinner_condition, "field 'spinnerCondition'", UploadFieldView.class);
    target.editMileage = Utils.findRequiredViewAsType(source, R.id.edit_mileage, "field 'editMileage'", UploadFieldView.class);
    target.editNoOfOwners = Utils.findRequiredViewAsType(source, R.id.edit_no_of_owners, "field 'editNoOfOwners'", UploadFieldView.class);
    target.spinnerOpc = Utils.findRequiredViewAsType(source, R.id.spinner_opc, "field 'spinnerOpc'", UploadFieldView.class);
    target.spinnerPiCar = Utils.findRequiredViewAsType(source, R.id.spinner_pi_car, "field 'spinnerPiCar'", UploadFieldView.class);
    target.editCoe = Utils.findRequiredViewAsType(source, R.id.edit_coe, "field 'editCoe'", UploadFieldView.class);
    target.editCoeExpiryDate = Utils.findRequiredViewAsType(source, R.id.edit_coe_expiry_date, "field 'editCoeExpiryDate'", UploadFieldView.class);
    target.editOmv = Utils.findRequiredViewAsType(source, R.id.edit_omv, "field 'editOmv'", UploadFieldView.class);
    target.editArfPaid = Utils.findRequiredViewAsType(source, R.id.edit_arf_paid, "field 'editArfPaid'", UploadFieldView.class);
    target.editScrapValue = Utils.findRequiredViewAsType(source, R.id.edit_scrap_value, "field 'editScrapValue'", UploadFieldView.class);
    target.spinnerTransmission = Utils.findRequiredViewAsType(source, R.id.spinner_transmission, "field 'spinnerTransmission'", UploadFieldView.class);
    target.spinnerFuel = Utils.findRequiredViewAsType(source, R.id.spinner_fuel, "field 'spinnerFuel'", UploadFieldView.class);
    target.spinnerEngineCC = Utils.findRequiredViewAsType(source, R.id.spinner_engine_cc, "field 'spinnerEngineCC'", UploadFieldView.class);
    target.editEngineNumber = Utils.findRequiredViewAsType(source, R.id.edit_engine_number, "field 'editEngineNumber'", UploadFieldView.class);
    target.editChassisNumber = Utils.findRequiredViewAsType(source, R.id.edit_chassis_number, "field 'editChassisNumber'", UploadFieldView.class);
    target.editPrimaryColour = Utils.findRequiredViewAsType(source, R.id.edit_primary_colour, "field 'editPrimaryColour'", UploadFieldView.class);
    target.editPurchasePrice = Utils.findRequiredViewAsType(source, R.id.edit_purchase_price, "field 'editPurchasePrice'", UploadFieldView.class);
    target.editPaNumber = Utils.findRequiredViewAsType(source, R.id.edit_pa_number, "field 'editPaNumber'", UploadFieldView.class);
    target.editSaNumber = Utils.findRequiredViewAsType(source, R.id.edit_sa_number, "field 'editSaNumber'", UploadFieldView.class);
    target.editEstDeliveryDate = Utils.findRequiredViewAsType(source, R.id.edit_est_delivery_date, "field 'editEstDeliveryDate'", UploadFieldView.class);
    target.editRemarks = Utils.findRequiredViewAsType(source, R.id.edit_remarks, "field 'editRemarks'", UploadFieldView.class);
    target.editPrivateRemarks = Utils.findRequiredViewAsType(source, R.id.edit_private_remarks, "field 'editPrivateRemarks'", UploadFieldView.class);
    target.editTimeEnd = Utils.findRequiredViewAsType(source, R.id.edit_time_end, "field 'editTimeEnd'", UploadFieldView.class);
    target.spinnerAuctionType = Utils.findRequiredViewAsType(source, R.id.spinner_auction_type, "field 'spinnerAuctionType'", UploadFieldView.class);
    target.spinnerAuctionTimeLimit = Utils.findRequiredViewAsType(source, R.id.spinner_auction_time_limit, "field 'spinnerAuctionTimeLimit'", UploadFieldView.class);
    target.editCity = Utils.findRequiredViewAsType(source, R.id.edit_city, "field 'editCity'", UploadFieldView.class);
    target.editMake = Utils.findRequiredViewAsType(source, R.id.edit_make, "field 'editMake'", UploadFieldView.class);
    target.editModel = Utils.findRequiredViewAsType(source, R.id.edit_model, "field 'editModel'", UploadFieldView.class);
    target.editVariant = Utils.findRequiredViewAsType(source, R.id.edit_variant, "field 'editVariant'", UploadFieldView.class);
    target.editManufacturingYear = Utils.findRequiredViewAsType(source, R.id.edit_manufacturing_year, "field 'editManufacturingYear'", UploadFieldView.class);
    target.editRoadTax = Utils.findRequiredViewAsType(source, R.id.edit_road_tax, "field 'editRoadTax'", UploadFieldView.class);
    target.editBasePrice = Utils.findRequiredViewAsType(source, R.id.edit_base_price, "field 'editBasePrice'", UploadFieldView.class);
    target.editDeedId = Utils.findRequiredViewAsType(source, R.id.edit_deed_id, "field 'editDeedId'", UploadFieldView.class);
    target.editDeedName = Utils.findRequiredViewAsType(source, R.id.edit_deed_name, "field 'editDeedName'", UploadFieldView.class);
    target.editBuyNowPrice = Utils.findRequiredViewAsType(source, R.id.edit_buy_now_price, "field 'editBuyNowPrice'", UploadFieldView.class);
    // Bound as LinearLayout containers, not as UploadFieldView inputs.
    target.submittedBy = Utils.findRequiredViewAsType(source, R.id.title_submitted_by, "field 'submittedBy'", LinearLayout.class);
    target.titleUploadPhoto = Utils.findRequiredViewAsType(source, R.id.title_upload_photo, "field 'titleUploadPhoto'", LinearLayout.class);
    // Plain Spinner widgets cast directly, unlike the UploadFieldView rows above.
    target.spinnerSubmittedBy = Utils.findRequiredViewAsType(source, R.id.spinner_submitted_by, "field 'spinnerSubmittedBy'", Spinner.class);
    target.spinnerSeller = Utils.findRequiredViewAsType(source, R.id.spinner_seller, "field 'spinnerSeller'", Spinner.class);
    // Cast to the Iconify IconTextView class, so the view at this id must be that class or a
    // subclass of it.
    target.uploadPhotoReq = Utils.findRequiredViewAsType(source, R.id.upload_photo_required, "field 'uploadPhotoReq'", IconTextView.class);
    // Only the RecyclerView itself is bound here; no adapter is set. Each image item is bound by
    // the ImageViewHolder binding class instead.
    target.recyclerImage = Utils.findRequiredViewAsType(source, R.id.recycler_image, "field 'recyclerImage'", RecyclerView.class);
    // One lookup serves both the btnSubmit field and the onSubmitClicked handler, so the error for
    // a missing button names both.
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'onSubmitClicked'");
    // castView reuses the view already found, so the tree is not searched twice; a class mismatch
    // throws with only the field named.
    target.btnSubmit = Utils.castView(view, R.id.btn_submit, "field 'btnSubmit'", TextView.class);
    viewBtnSubmit = view;
    // Debounced so quick repeated taps do not call onSubmitClicked more than once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The tapped view v is ignored; the handler takes no argument.
        target.onSubmitClicked();
      }
    });
    // Looked up after the submit button. If the button lookup throws, this field and the one after
    // it stay unassigned.
    target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", ProgressBar.class);
    // This layout uses the id nested_scroll_view, not the nestedScrollView id that the quote
    // screen's binding looks up, so each layout must keep its own spelling.
    target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nested_scroll_view, "field 'nestedScrollView'", NestedScrollView.class);
  }

  @Override
  public void unbind() {
    UploadDetailsActivity target = this.target;
    // Reached on a second unbind, because the line below nulled this.target during the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field set in the constructor is nulled, so the activity keeps no reference to the
    // released view tree. Reading these fields before a new binding yields null.
    target.editCarPlate = null;
    target.spinnerIdType = null;
    target.spinnerCountry = null;
    target.editOwnerId = null;
    target.editQuote = null;
    target.spinnerBranch = null;
    target.salesExec = null;
    target.editDealerOffer = null;
    target.editDealerName = null;
    target.editTitle = null;
    target.editOriRegDate = null;
    target.editFirstRegDate = null;
    target.spinnerCondition = null;
    target.editMileage = null;
    target.editNoOfOwners = null;
    target.spinnerOpc = null;
    target.spinnerPiCar = null;
    target.editCoe = null;
    target.editCoeExpiryDate = null;
    target.editOmv = null;
    target.editArfPaid = null;
    target.editScrapValue = null;
    target.spinnerTransmission = null;
    target.spinnerFuel = null;
    target.spinnerEngineCC = null;
    target.editEngineNumber = null;
    target.editChassisNumber = null;
    target.editPrimaryColour = null;
    target.editPurchasePrice = null;
    target.editPaNumber = null;
    target.editSaNumber = null;
    target.editEstDeliveryDate = null;
    target.editRemarks = null;
    target.editPrivateRemarks = null;
    target.editTimeEnd = null;
    target.spinnerAuctionType = null;
    target.spinnerAuctionTimeLimit = null;
    target.editCity = null;
    target.editMake = null;
    target.editModel = null;
    target.editVariant = null;
    target.editManufacturingYear = null;
    target.editRoadTax = null;
    target.editBasePrice = null;
    target.editDeedId = null;
    target.editDeedName = null;
    target.editBuyNowPrice = null;
    target.submittedBy = null;
    target.titleUploadPhoto = null;
    target.spinnerSubmittedBy = null;
    target.spinnerSeller = null;
    target.uploadPhotoReq = null;
    target.recyclerImage = null;
    target.btnSubmit = null;
    target.loading = null;
    target.nestedScrollView = null;

    // Removing the anonymous listener drops its captured reference to the activity from the
    // button, which is why the view was kept in viewBtnSubmit.
    viewBtnSubmit.setOnClickListener(null);
    viewBtnSubmit = null;
  }
}
