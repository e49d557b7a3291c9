/*
 * Connects an inventory detail screen's layout to the fields of an InventoryDetailActivity and
 * routes the submit button's clicks to its onSubmitPressed. The constructor must run on an
 * inflated layout that holds every listed id, because each lookup throws if a view is missing or
 * has the wrong class. unbind reverses the work: it nulls the same fields, detaches the click
 * listener and can succeed only once per binding.
 */
package sg.mitazo.auctions.ui.wholesale_inventory;

import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import sg.mitazo.auctions.R;
import sg.mitazo.auctions.control.CustomSelectionSpinner;

public class InventoryDetailActivity_ViewBinding implements Unbinder {
    /**
     * Points at the bound activity until unbind; a null value marks the binding as already
     * cleared.
     */
    private InventoryDetailActivity target;

    /**
     * Kept only so unbind can detach the click listener it attached.
     */
    private View submitButton;

    /**
     * Each lookup searches source by resource id, and the quoted string names the field in the
     * exception thrown when the view is absent or not of the requested class.
     */
    public InventoryDetailActivity_ViewBinding(final InventoryDetailActivity target, View source) {
        this.target = target;

        View view;
        target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
        target.qty = Utils.findRequiredViewAsType(source, R.id.qty, "field 'qty'", TextView.class);
        target.priceRange = Utils.findRequiredViewAsType(source, R.id.price_range, "field 'priceRange'", TextView.class);
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'scrollView'", NestedScrollView.class);
        target.keyRecyclerView = Utils.findRequiredViewAsType(source, R.id.key_recycler_view, "field 'keyRecyclerView'", RecyclerView.class);
        target.additionalKeyRecyclerView = Utils.findRequiredViewAsType(source, R.id.additional_key_recycler_view, "field 'additionalKeyRecyclerView'", RecyclerView.class);
        target.spinnerFinancing = Utils.findRequiredViewAsType(source, R.id.spinner_financing, "field 'spinnerFinancing'", Spinner.class);
        target.needFinancingView = Utils.findRequiredViewAsType(source, R.id.need_financing_view, "field 'needFinancingView'", LinearLayout.class);
        target.tnc = Utils.findRequiredViewAsType(source, R.id.tnc, "field 'tnc'", TextView.class);
        target.formView = Utils.findRequiredViewAsType(source, R.id.form_view, "field 'formView'", LinearLayout.class);
        target.remarksView = Utils.findRequiredViewAsType(source, R.id.remarks_view, "field 'remarksView'", LinearLayout.class);
        target.unitPrice = Utils.findRequiredViewAsType(source, R.id.unit_price, "field 'unitPrice'", TextView.class);
        target.totalPrice = Utils.findRequiredViewAsType(source, R.id.total_price, "field 'totalPrice'", TextView.class);
        target.depositNote = Utils.findRequiredViewAsType(source, R.id.deposit_note, "field 'depositNote'", TextView.class);
        // The three selection spinners are checked against CustomSelectionSpinner, so a plain
        // Spinner under these ids fails the bind here instead of failing later at a cast.
        target.spinnerVariant = Utils.findRequiredViewAsType(source, R.id.spinner_variant, "field 'spinnerVariant'", CustomSelectionSpinner.class);
        target.spinnerSubVariant = Utils.findRequiredViewAsType(source, R.id.spinner_sub_variant, "field 'spinnerSubVariant'", CustomSelectionSpinner.class);
        target.qtySpinner = Utils.findRequiredViewAsType(source, R.id.spinner_qty, "field 'qtySpinner'", CustomSelectionSpinner.class);
        target.editRemarks = Utils.findRequiredViewAsType(source, R.id.edit_remarks, "field 'editRemarks'", EditText.class);
        target.submitView = Utils.findRequiredViewAsType(source, R.id.submit_view, "field 'submitView'", RelativeLayout.class);
        // No type is requested because only setOnClickListener is needed on this view; the
        // description names the handler method for the error message.
        view = Utils.findRequiredView(source, R.id.btn_submit, "method 'onSubmitPressed'");
        submitButton = view;
        // The debouncing listener ignores a second click that arrives before the first has
        // finished dispatching, so a quick double tap submits once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onSubmitPressed();
            }
        });
    }

    @Override
    public void unbind() {
        // Copies the target to a local and clears the field before nulling views, so a second
        // unbind call reaches the throw below.
        InventoryDetailActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.image = null;
        target.title = null;
        target.qty = null;
        target.priceRange = null;
        target.scrollView = null;
        target.keyRecyclerView = null;
        target.additionalKeyRecyclerView = null;
        target.spinnerFinancing = null;
        target.needFinancingView = null;
        target.tnc = null;
        target.formView = null;
        target.remarksView = null;
        target.unitPrice = null;
        target.totalPrice = null;
        target.depositNote = null;
        target.spinnerVariant = null;
        target.spinnerSubVariant = null;
        target.qtySpinner = null;
        target.editRemarks = null;
        target.submitView = null;

        // Removing the listener ends the button's reference to the anonymous listener, which holds
        // the activity.
        submitButton.setOnClickListener(null);
        submitButton = null;
    }
}
