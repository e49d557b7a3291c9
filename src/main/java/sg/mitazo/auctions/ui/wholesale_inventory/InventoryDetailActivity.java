/*
 * Shows one wholesale inventory entry and lets the user order units of a chosen variant and
 * sub-variant. onCreate reads the inventory id from the intent and asks InventoryPresenter for the
 * detail. The presenter answers through the InventoryView callbacks, and each callback fills one
 * part of the screen. The chosen variant key, the chosen sub-variant key and the loaded
 * sub-variant list live in fields that the spinner listeners share, so each pick starts the next
 * request: a variant loads sub-variants and a quantity range, a sub-variant fills the spec lists,
 * and a quantity recomputes the order amount. Submitting needs both keys and a fully scrolled form
 * before a confirmation dialog creates the order.
 */
package sg.mitazo.auctions.ui.wholesale_inventory;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import sg.mitazo.auctions.R;
import sg.mitazo.auctions.config.ConfigManager;
import sg.mitazo.auctions.control.CustomSelectionSpinner;
import sg.mitazo.auctions.item.InventoryDetailItem;
import sg.mitazo.auctions.item.InventoryItem;
import sg.mitazo.auctions.item.OrderUser;
import sg.mitazo.auctions.item.SelectionOption;
import sg.mitazo.auctions.item.adapter.IconTitleDetailItem;
import sg.mitazo.auctions.item.adapter.TitleDetailItem;
import sg.mitazo.auctions.models.AuctionDetailResponse;
import sg.mitazo.auctions.models.ConfigurationResponse;
import sg.mitazo.auctions.models.OrderAmountResponse;
import sg.mitazo.auctions.models.QuantityPriceRangeResponse;
import sg.mitazo.auctions.models.VehicleVariant;
import sg.mitazo.auctions.ui.base.ToolbarActivity;
import sg.mitazo.auctions.ui.decoration.DividerItemDecoration;
import sg.mitazo.auctions.ui.others.FullScreenImageActivity;

/**
 * Implements InventoryView so that the presenter created in onCreate can push its results back
 * into this screen.
 */
public class InventoryDetailActivity extends ToolbarActivity implements InventoryView {

    /**
     * Created in onCreate with this activity as its view, and every network request on this screen
     * goes through it.
     */
    private InventoryPresenter presenter;
    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.need_financing_view)
    LinearLayout needFinancingView;
    @BindView(R.id.scrollView)
    NestedScrollView scrollView;
    @BindView(R.id.form_view)
    LinearLayout formView;

    @BindView(R.id.additional_key_recycler_view)
    RecyclerView additionalKeyRecyclerView;
    @BindView(R.id.key_recycler_view)
    RecyclerView keyRecyclerView;
    @BindView(R.id.qty)
    TextView qty;
    @BindView(R.id.price_range)
    TextView priceRange;
    @BindView(R.id.deposit_note)
    TextView depositNote;
    @BindView(R.id.unit_price)
    TextView unitPrice;

    @BindView(R.id.edit_remarks)
    EditText editRemarks;
    @BindView(R.id.spinner_variant)
    CustomSelectionSpinner spinnerVariant;
    @BindView(R.id.spinner_sub_variant)
    CustomSelectionSpinner spinnerSubVariant;
    @BindView(R.id.spinner_qty)
    CustomSelectionSpinner qtySpinner;

    @BindView(R.id.total_price)
    TextView totalPrice;
    @BindView(R.id.spinner_financing)
    Spinner spinnerFinancing;
    @BindView(R.id.submit_view)
    RelativeLayout submitView;
    @BindView(R.id.remarks_view)
    LinearLayout remarksView;

    @BindView(R.id.tnc)
    TextView tnc;
    private ProgressDialog progressDialog;
    /**
     * Holds the detail most recently passed to updateDetail. The photo click handler, the variant
     * listener and the confirmation dialog read it later, so it must already be set when any of
     * them runs.
     */
    private InventoryDetailItem inventoryDetailItem;

    /**
     * Comes from the "extra_inventory_id" intent extra and is sent with every presenter request;
     * when it is missing or empty, onCreate calls finish().
     */
    private String inventoryId;
    /**
     * An empty string means no variant is chosen. onSubmitPressed and updateQuantityOptions test
     * for emptiness, yet the empty key is still passed to presenter calls, for example the
     * getSubVariant request at the end of updateDetail.
     */
    private String selectedVariantId = "";
    /**
     * Also empty when nothing is chosen. Every variant change resets it to empty, because a
     * sub-variant key belongs to the variant that was picked before.
     */
    private String selectedSubVariantId = "";

    /**
     * Backs the two-column spec grid that showSpecs rebuilds on each sub-variant pick.
     */
    private FastItemAdapter<IconTitleDetailItem> keyAdapter = new FastItemAdapter<>();
    /**
     * Backs the single-column supplier and description list that showSupplierDetails rebuilds on
     * each sub-variant pick.
     */
    private FastItemAdapter<TitleDetailItem> additionalKeyAdapter = new FastItemAdapter<>();
    /**
     * Rebuilt on each onSubVariantListLoaded call with a placeholder at index 0, so a sub-variant
     * spinner position is also an index into this list. It stays null until the first list
     * arrives.
     */
    private List<VehicleVariant> subVariantList;

    @Override
    public int getLayoutId() {
        return R.layout.activity_inventory_detail;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created first so that the detail request at the end of onCreate has a presenter to use.
        presenter = new InventoryPresenter(this);

        if (getIntent().hasExtra("extra_inventory_id")) {
            inventoryId = getIntent().getStringExtra("extra_inventory_id");
        }

        if (TextUtils.isEmpty(inventoryId)) {
            finish();
        }

        // Two spans per row lay the spec items out as a grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        keyRecyclerView.addItemDecoration(new DividerItemDecoration(this, false));
        keyRecyclerView.setLayoutManager(gridLayoutManager);
        keyRecyclerView.setAdapter(keyAdapter);
        // Nested scrolling is turned off so the list scrolls with the surrounding NestedScrollView
        // instead of on its own; the same is done for the list below.
        keyRecyclerView.setNestedScrollingEnabled(false);

        additionalKeyRecyclerView.setLayoutManager(new LinearLayoutManager(InventoryDetailActivity.this));
        additionalKeyRecyclerView.setAdapter(additionalKeyAdapter);
        additionalKeyRecyclerView.setNestedScrollingEnabled(false);

        // Labels are applied before the detail request, so text taken from the configuration shows
        // even while the detail is still loading.
        bindDisplayLabels();
        presenter.getInventoryDetail(inventoryId);
    }

    /**
     * Each label replaces the layout text only when the configuration has an entry with non-empty
     * text; otherwise the layout's own text stays. The button and each field title follow this
     * rule.
     */
    private void bindDisplayLabels() {
        ConfigurationResponse.ScreenDisplayLabel buttonLabel = ConfigManager.getInventoryLabel("button.submit_order");
        if (buttonLabel != null && !TextUtils.isEmpty(buttonLabel.label)) {
            TextView buttonText = findViewById(R.id.btn_submit);
            buttonText.setText(buttonLabel.label);
        }

        ConfigurationResponse.ScreenDisplayLabel variantLabel = ConfigManager.getInventoryLabel("label.variant");
        if (variantLabel != null && !TextUtils.isEmpty(variantLabel.label)) {
            TextView variantLabelText = findViewById(R.id.variant_selection_title);
            variantLabelText.setText(variantLabel.label);
        }

        ConfigurationResponse.ScreenDisplayLabel subVariantLabel = ConfigManager.getInventoryLabel("label.sub_variant");
        if (subVariantLabel != null && !TextUtils.isEmpty(subVariantLabel.label)) {
            TextView subVariantLabelText = findViewById(R.id.subvariant_selection_title);
            subVariantLabelText.setText(subVariantLabel.label);
        }

        ConfigurationResponse.ScreenDisplayLabel unitPriceLabel = ConfigManager.getInventoryLabel("label.unit_price");
        if (unitPriceLabel != null && !TextUtils.isEmpty(unitPriceLabel.label)) {
            TextView unitPriceLabelText = findViewById(R.id.unit_price_title);
            unitPriceLabelText.setText(unitPriceLabel.label);
        }

        ConfigurationResponse.ScreenDisplayLabel quantityLabel = ConfigManager.getInventoryLabel("label.quantity");
        if (quantityLabel != null && !TextUtils.isEmpty(quantityLabel.label)) {
            TextView quantityLabelText = findViewById(R.id.qty_title);
            quantityLabelText.setText(quantityLabel.label);
        }

        ConfigurationResponse.ScreenDisplayLabel totalPriceLabel = ConfigManager.getInventoryLabel("label.total_price");
        if (totalPriceLabel != null && !TextUtils.isEmpty(totalPriceLabel.label)) {
            TextView totalPriceLabelText = findViewById(R.id.total_price_title);
            totalPriceLabelText.setText(totalPriceLabel.label);
        }

        // Checked separately from the others because the title and the hint are tested on their
        // own. An entry with only a placeholder changes the input hint and keeps the layout's
        // title.
        ConfigurationResponse.ScreenDisplayLabel remarksLabel = ConfigManager.getInventoryLabel("label.remarks");
        if (remarksLabel != null) {
            if (!TextUtils.isEmpty(remarksLabel.label)) {
                TextView remarksLabelText = findViewById(R.id.remarks_title);
                remarksLabelText.setText(remarksLabel.label);
            }
            if (!TextUtils.isEmpty(remarksLabel.placeholder)) {
                editRemarks.setHint(remarksLabel.placeholder);
            }
        }

        ConfigurationResponse.ScreenDisplayLabel tncLabel = ConfigManager.getInventoryLabel("label.tnc");
        if (tncLabel != null && !TextUtils.isEmpty(tncLabel.label)) {
            TextView tncLabelText = findViewById(R.id.tnc);
            tncLabelText.setText(tncLabel.label);
        }

        ConfigurationResponse.ScreenDisplayLabel needFinancingLabel = ConfigManager.getInventoryLabel("label.need_financing");
        if (needFinancingLabel != null && !TextUtils.isEmpty(needFinancingLabel.label)) {
            TextView needFinancingLabelText = findViewById(R.id.need_financing_title);
            needFinancingLabelText.setText(needFinancingLabel.label);
        }

        ConfigurationResponse.ScreenDisplayLabel financingNoteLabel = ConfigManager.getInventoryLabel("label.financing_note");
        if (financingNoteLabel != null && !TextUtils.isEmpty(financingNoteLabel.label)) {
            TextView financingNoteLabelText = findViewById(R.id.need_financing_note);
            financingNoteLabelText.setText(financingNoteLabel.label);
        }
    }

    @Override
    public void showLoading() {
        // The dialog is created once and then reused by later calls. It cannot be cancelled, so
        // the user cannot dismiss it while a request is running.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(InventoryDetailActivity.this, R.style.MyDialogTheme);
            progressDialog.setIndeterminate(true);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    @Override
    public void hideLoading() {
        // Relies on showLoading having run first, because progressDialog is only created there.
        progressDialog.dismiss();
    }

    @Override
    public void showError(String message) {
        // The message is first parsed as JSON. For {"error":"some_key"} the toast shows
        // ConfigManager.getMessage("some_key"). When parsing throws, the raw message is shown
        // instead; valid JSON without an "error" key shows no toast.
        try {
            JSONObject json = new JSONObject(message);
            if (json.has("error")) {
                String key = json.getString("error");
                Toast.makeText(this, ConfigManager.getMessage(key), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void updateDetail(InventoryDetailItem inventoryDetailItem, int position) {
        // Stored before anything else so that the listeners attached below read the new detail.
        this.inventoryDetailItem = inventoryDetailItem;

        title.setText(inventoryDetailItem.title);
        getSupportActionBar().setTitle(inventoryDetailItem.title);
        RequestOptions options = new RequestOptions()
                .fitCenter()
                .placeholder(R.mipmap.banner_placeholder);

        // When photos exist, the first one becomes the banner and a tap opens the full-screen
        // viewer. Otherwise the single photo field is loaded and the click listener is cleared, so
        // a handler left over from an earlier detail no longer responds.
        if (inventoryDetailItem.inventoryPhotos != null && inventoryDetailItem.inventoryPhotos.size() > 0) {
            Glide.with(this)
                    .load(inventoryDetailItem.inventoryPhotos.get(0)
                            .path)
                    .apply(options)
                    .into(image);

            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(InventoryDetailActivity.this, FullScreenImageActivity.class);
                    ArrayList<String> photoUrlList = new ArrayList<>();
                    // Reads the field rather than the method parameter, so a tap uses whatever
                    // detail is current at the time of the tap; paths that are null or empty are
                    // skipped.
                    for (AuctionDetailResponse.AuctionPhotos imageUrl : InventoryDetailActivity.this.inventoryDetailItem.inventoryPhotos) {
                        if (!TextUtils.isEmpty(imageUrl.path)) {
                            photoUrlList.add(imageUrl.path);
                        }
                    }
                    i.putStringArrayListExtra("ExtraPhotoList", photoUrlList);
                    startActivity(i);
                }
            });
        } else {
            Glide.with(this)
                    .load(inventoryDetailItem.photo)
                    .apply(options)
                    .into(image);

            image.setOnClickListener(null);
        }

        // Stock decides whether ordering is possible. A positive count shows the quantity in the
        // accent colour. Zero or a negative count shows out-of-stock text in red and hides the
        // submit area.
        if (inventoryDetailItem.availableStock > 0) {
            ConfigurationResponse.ScreenDisplayLabel quantityLabel = ConfigManager.getInventoryLabel("label.quantity");
            if (quantityLabel != null && !TextUtils.isEmpty(quantityLabel.label)) {
                // A configured label is joined to the count with a space, while the string
                // resource is joined to it directly with no separator.
                qty.setText(quantityLabel.label + " " + String.valueOf(inventoryDetailItem.availableStock));
            } else {
                qty.setText(getString(R.string.qty_title) + String.valueOf(inventoryDetailItem.availableStock));
            }
            qty.setTextColor(getResources().getColor(R.color.colorAccent));

            submitView.setVisibility(View.VISIBLE);
        } else {
            ConfigurationResponse.ScreenDisplayLabel outOfStockLabel = ConfigManager.getInventoryLabel("label.out_of_stock");
            if (outOfStockLabel != null && !TextUtils.isEmpty(outOfStockLabel.label)) {
                qty.setText(outOfStockLabel.label);
            } else {
                qty.setText("Out of Stock");
            }
            qty.setTextColor(getResources().getColor(R.color.red_flag));

            submitView.setVisibility(View.GONE);
        }

        // allowFinancing is a Boolean object, so a null value is treated the same as false and
        // hides the financing row.
        if (inventoryDetailItem.allowFinancing != null && inventoryDetailItem.allowFinancing) {
            needFinancingView.setVisibility(View.VISIBLE);

            // The order matters because the selected position is sent as the financing flag: "No"
            // sits at 0 and "Yes" at 1.
            List<String> financingOptions = new ArrayList<>();
            financingOptions.add("No");
            financingOptions.add("Yes");
            ArrayAdapter<String> spinnerFinancingAdapter = new ArrayAdapter<String>(this,
                    R.layout.simple_spinner_item_center, financingOptions);
            spinnerFinancing.setAdapter(spinnerFinancingAdapter);
        } else {
            needFinancingView.setVisibility(View.GONE);
        }

        if (inventoryDetailItem.variants != null) {
            List<String> moddedVariantList = new ArrayList<>();
            // The placeholder at position 0 shifts every variant down by one, so spinner position
            // n maps to variants.get(n - 1). For example, position 2 selects the second variant.
            moddedVariantList.add("-- Select Cars --");

            for (InventoryDetailItem.VariantOption variantOption : inventoryDetailItem.variants) {
                moddedVariantList.add(variantOption.variant);
            }
            ArrayAdapter<String> spinnerVariantAdapter = new ArrayAdapter<String>(this,
                    R.layout.simple_spinner_item_center, moddedVariantList);
            spinnerVariant.setAdapter(spinnerVariantAdapter);

            spinnerVariant.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                    // A real variant requests its sub-variant list and its quantity and price
                    // range. The sub-variant spinner and selection are cleared until the new
                    // list arrives. Position 0 restores a placeholder-only list and clears both
                    // selections.
                    if (position != 0) {
                        selectedVariantId = InventoryDetailActivity.this.inventoryDetailItem.variants.get(position - 1).variantKey;
                        selectedSubVariantId = "";
                        presenter.getSubVariantList(selectedVariantId, inventoryId);
                        presenter.getSubVariant(inventoryId, selectedVariantId, selectedSubVariantId);
                        spinnerSubVariant.setAdapter(null);
                    } else {
                        List<String> moddedSubVariantList = new ArrayList<>();
                        moddedSubVariantList.add(0, "-- Select Specs --");

                        ArrayAdapter<String> spinnerSubVariantAdapter = new ArrayAdapter<String>(InventoryDetailActivity.this,
                                R.layout.simple_spinner_item_center, moddedSubVariantList);
                        spinnerSubVariant.setAdapter(spinnerSubVariantAdapter);
                        selectedVariantId = "";
                        selectedSubVariantId = "";
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        // Requests the quantity and price range for the keys held now. On the first load both keys
        // are empty; on later detail updates the current selection is reused.
        presenter.getSubVariant(inventoryId, selectedVariantId, selectedSubVariantId);
    }

    /**
     * Converts any value with String.valueOf and returns the dash resource when that text is
     * empty. showSpecs uses it for the engine size, which is not passed as a String.
     */
    private String valueOrDash(Object object) {
        if (TextUtils.isEmpty(String.valueOf(object)) || object == null) {
            return getString(R.string.dash);
        }
        return object.toString();
    }

    /**
     * Returns the text unchanged, or the dash resource when it is null or empty. The sub-variant
     * handlers call it with "" on purpose, to reset the unit price to a dash.
     */
    private String textOrDash(String s) {
        if (!TextUtils.isEmpty(s)) {
            return s;
        }
        return getString(R.string.dash);
    }

    @Override
    public void onOrderAmountCalculated(OrderAmountResponse.OrderAmountDetail orderAmountDetail) {
        // A null result resets the total to the configured placeholder, or "Unavailable" when
        // there is none, and clears the deposit note. The unit price keeps whatever value it had
        // before.
        if (orderAmountDetail != null) {
            totalPrice.setText(orderAmountDetail.orderAmount);
            depositNote.setText(orderAmountDetail.depositNote);
            unitPrice.setText(orderAmountDetail.finalUnitPrice);
        } else {
            ConfigurationResponse.ScreenDisplayLabel totalPriceLabel = ConfigManager.getInventoryLabel("label.total_price");
            if (totalPriceLabel != null && !TextUtils.isEmpty(totalPriceLabel.placeholder)) {
                totalPrice.setText(totalPriceLabel.placeholder);
            } else {
                totalPrice.setText("Unavailable");
            }

            depositNote.setText("");
        }
    }

    @OnClick(R.id.btn_submit)
    void onSubmitPressed() {
        // Both keys must be set. An empty key means a placeholder is still selected, or the
        // sub-variant was cleared by a variant change.
        if (TextUtils.isEmpty(selectedVariantId) || TextUtils.isEmpty(selectedSubVariantId)) {
            Toast.makeText(this, R.string.error_variant, Toast.LENGTH_LONG).show();
            return;
        }

        // Example: scrollY 400 plus a viewport height of 800 gives 1200. Against a 1200-pixel
        // child the bottom counts as reached and the dialog opens; otherwise the view scrolls to
        // the form and the user has to press again.
        View view = scrollView.getChildAt(0);
        // Confirm only once the form has been scrolled to the bottom
        if (scrollView.getScrollY() + scrollView.getHeight() >= view.getMeasuredHeight()) {
            // The dialog text is built from the quantity spinner's selected item and the total
            // price exactly as shown on screen, so the quantity spinner needs a selected item at
            // this point.
            new MaterialDialog.Builder(this)
                    .title("Confirmation")
                    .content("Are you sure you want to buy " +
                            qtySpinner.getSelectedItem()
                                    .toString() + " items of this " +
                            inventoryDetailItem.title + " for " + totalPrice.getText()
                            .toString() + "?")
                    .negativeText("No")
                    .negativeColor(getResources().getColor(R.color.colorAccent))
                    .positiveText("Yes")
                    .positiveColor(getResources().getColor(R.color.colorAccent))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Quantity entries are the strings "1" to "n" built in
                            // updateQuantityOptions, so parsing the selection gives the number of
                            // units ordered.
                            int option = Integer.parseInt(qtySpinner.getSelectedItem()
                                    .toString());
                            int financingSelected = spinnerFinancing.getSelectedItemPosition();
                            // A spinner with no adapter, as when financing is not allowed and no
                            // options were set, reports INVALID_POSITION (-1). It is mapped to 0,
                            // the same value as "No".
                            if (financingSelected == AdapterView.INVALID_POSITION) {
                                financingSelected = 0;
                            }

                            presenter.createNewOrder(option, inventoryId, editRemarks.getText()
                                    .toString(), selectedVariantId, selectedSubVariantId, financingSelected);
                        }
                    })
                    .show();
        } else {
            scrollView.smoothScrollTo(0, formView.getTop());
        }
    }

    @Override
    public void onOrderCreated() {
        Toast.makeText(this, "Your order has been placed!!", Toast.LENGTH_LONG).show();

        // Ask listeners to refresh their data
        LocalBroadcastManager.getInstance(this)
                .sendBroadcast(new Intent("intent_update_data"));

        // RESULT_OK tells the activity that started this one that an order was placed, just before
        // this screen closes.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onDetailFailed() {
        // Without a detail there is nothing to show or order, so the screen closes.
        finish();
    }

    @Override
    public void onSubVariantListLoaded(final List<VehicleVariant> subVariants) {
        // A fresh list is made on every call. A null input leaves it empty, so indexes from the
        // previous variant no longer resolve.
        subVariantList = new ArrayList<>();

        if (subVariants != null) {
            VehicleVariant vehicleVariant = new VehicleVariant();
            vehicleVariant.subVariant = "-- Select Specs --";
            vehicleVariant.subVariantKey = "";
            // The placeholder is inserted into the list that was passed in, which the listener
            // below also reads. That keeps both lists index-aligned: position 1 is the first real
            // sub-variant. The placeholder's key is empty, so choosing it clears the selection and
            // blocks submitting.
            subVariants.add(0, vehicleVariant);

            // Edit-style backgrounds mark both spinners as usable; the null branch sets them back
            // to the grey border.
            qtySpinner.setBackgroundResource(R.drawable.bg_spinner_edit);
            spinnerSubVariant.setBackgroundResource(R.drawable.bg_spinner_edit);

            subVariantList.addAll(subVariants);
            if (subVariantList.size() > 0) {
                List<String> subVariantListName = new ArrayList<>();
                for (VehicleVariant subVariant : subVariantList) {
                    subVariantListName.add(subVariant.subVariant);
                }
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item_center, subVariantListName);
                spinnerSubVariant.setAdapter(dataAdapter);
                spinnerSubVariant.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                        // Every pick, including the placeholder, requests a new quantity and price
                        // range for the keys. showSpecs and showSupplierDetails then read
                        // subVariantList at the same position.
                        selectedSubVariantId = subVariants.get(position).subVariantKey;
                        presenter.getSubVariant(inventoryId, selectedVariantId, selectedSubVariantId);
                        showSpecs(position);

                        // The unit price goes back to a dash until onOrderAmountCalculated
                        // supplies the price for the new selection.
                        unitPrice.setText(textOrDash(""));
                        showSupplierDetails(position);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }

        } else {
            // A null list empties and greys out both spinners and resets the unit price. The total
            // shows the configured placeholder, or "Price unavailable" when there is none.
            spinnerSubVariant.setAdapter(null);
            spinnerSubVariant.setBackgroundResource(R.drawable.bg_rounded_border_gray);
            qtySpinner.setAdapter(null);
            qtySpinner.setBackgroundResource(R.drawable.bg_rounded_border_gray);
            unitPrice.setText(textOrDash(""));

            ConfigurationResponse.ScreenDisplayLabel totalPriceLabel = ConfigManager.getInventoryLabel("label.total_price");
            if (totalPriceLabel != null && !TextUtils.isEmpty(totalPriceLabel.placeholder)) {
                totalPrice.setText(totalPriceLabel.placeholder);
            } else {
                totalPrice.setText("Price unavailable");
            }
        }
    }

    @Override
    public void onSubVariantLoaded(QuantityPriceRangeResponse quantityPriceRangeResponse) {
        // A null response or a missing formatted range leaves the screen as it was. Otherwise the
        // range, the quantity text and the quantity options are all refreshed.
        if (quantityPriceRangeResponse != null && quantityPriceRangeResponse.priceRange.formattedPriceRange != null) {
            priceRange.setText(quantityPriceRangeResponse.priceRange.formattedPriceRange);
            ConfigurationResponse.ScreenDisplayLabel quantityLabel = ConfigManager.getInventoryLabel("label.quantity");
            if (quantityLabel != null && !TextUtils.isEmpty(quantityLabel.label)) {
                // The quantity text now shows the quantity from the range, replacing the stock
                // count that updateDetail wrote.
                qty.setText(quantityLabel.label + " " + String.valueOf(quantityPriceRangeResponse.priceRange.quantity));
            } else {
                qty.setText(getString(R.string.qty_title) + String.valueOf(quantityPriceRangeResponse.priceRange.quantity));
            }
            updateQuantityOptions(quantityPriceRangeResponse.priceRange.quantity);
        }
    }

    /**
     * Builds the quantity choices. With a stock of 3 and both keys set the list is "1", "2", "3"
     * and enabled. In any other case it holds a single "0" and is disabled, so the price request
     * sends 0.
     */
    private void updateQuantityOptions(int availableStock) {
        List<String> qtyList = new ArrayList<>();
        ConfigManager.getInventoryLabel("label.option_description");
        if (availableStock > 0 && !selectedVariantId.isEmpty() && !selectedSubVariantId.isEmpty()) {
            for (int i = 0; i < availableStock; i++) {
                qtyList.add(String.valueOf(i + 1));
            }
            qtySpinner.setEnabled(true);
        } else {
            qtyList.add("0");
            qtySpinner.setEnabled(false);
        }

        ArrayAdapter<String> qtyAdapter = new ArrayAdapter<String>(this,
                R.layout.simple_spinner_item_center, qtyList);
        qtySpinner.setAdapter(qtyAdapter);
        // The listener is replaced on each call. A change of selection and an empty selection both
        // trigger a price request.
        qtySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                refreshPrice();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                refreshPrice();
            }
        });

        // Both branches above add at least one entry, so the adapter is never empty here and a
        // price is requested at once for the first option.
        if (!qtyAdapter.isEmpty()) {
            refreshPrice();
        }
    }

    /**
     * Rebuilds six spec rows for the sub-variant at the given position. A configured label is used
     * whenever its entry exists, even when its text is empty, unlike bindDisplayLabels; otherwise
     * the built-in English title applies.
     */
    private void showSpecs(int position) {
        VehicleVariant vehicleVariant = subVariantList.get(position);
        keyAdapter.clear();

        ConfigurationResponse.ScreenDisplayLabel omvLabel = ConfigManager.getInventoryLabel("inventory.omv");
        if (omvLabel != null) {
            keyAdapter.add(new IconTitleDetailItem(new SelectionOption(R.mipmap.icon_omv, omvLabel.label, textOrDash(vehicleVariant.omv)), true));
        } else {
            keyAdapter.add(new IconTitleDetailItem(new SelectionOption(R.mipmap.icon_omv, "OMV", textOrDash(vehicleVariant.omv)), true));
        }

        ConfigurationResponse.ScreenDisplayLabel arfPaidLabel = ConfigManager.getInventoryLabel("inventory.arf_paid");
        if (arfPaidLabel != null) {
            keyAdapter.add(new IconTitleDetailItem(new SelectionOption(R.mipmap.icon_actual_arf_paid, arfPaidLabel.label, textOrDash(vehicleVariant.arfPaid)), true));
        } else {
            keyAdapter.add(new IconTitleDetailItem(new SelectionOption(R.mipmap.icon_actual_arf_paid, "ARF", textOrDash(vehicleVariant.arfPaid)), true));
        }

        ConfigurationResponse.ScreenDisplayLabel fuelLabel = ConfigManager.getInventoryLabel("inventory.fuel");
        if (fuelLabel != null) {
            keyAdapter.add(new IconTitleDetailItem(new SelectionOption(R.mipmap.icon_mileage, fuelLabel.label, textOrDash(vehicleVariant.fuel)), true));
        } else {
            keyAdapter.add(new IconTitleDetailItem(new SelectionOption(R.mipmap.icon_mileage, "Fuel Type", textOrDash(vehicleVariant.fuel)), true));
        }

        ConfigurationResponse.ScreenDisplayLabel engineCcLabel = ConfigManager.getInventoryLabel("inventory.engine_cc");
        if (engineCcLabel != null) {
            // Example: an engine size of 1598 shows as "1598 cc". An empty value shows the dash
            // resource followed by " cc".
            keyAdapter.add(new IconTitleDetailItem(new SelectionOption(R.mipmap.icon_enginecc, engineCcLabel.label, valueOrDash(vehicleVariant.engineCc) + " cc"), true));
        } else {
            keyAdapter.add(new IconTitleDetailItem(new SelectionOption(R.mipmap.icon_enginecc, "Engine CC", valueOrDash(vehicleVariant.engineCc) + " cc"), true));
        }

        ConfigurationResponse.ScreenDisplayLabel primaryColorLabel = ConfigManager.getInventoryLabel("inventory.primary_color");
        if (primaryColorLabel != null) {
            keyAdapter.add(new IconTitleDetailItem(new SelectionOption(R.mipmap.icon_primary_colour, primaryColorLabel.label, textOrDash(vehicleVariant.primaryColor)), true));
        } else {
            keyAdapter.add(new IconTitleDetailItem(new SelectionOption(R.mipmap.icon_primary_colour, "Primary Color", textOrDash(vehicleVariant.primaryColor)), true));
        }

        ConfigurationResponse.ScreenDisplayLabel manufactureYearLabel = ConfigManager.getInventoryLabel("inventory.manufacture_year");
        if (manufactureYearLabel != null) {
            keyAdapter.add(new IconTitleDetailItem(new SelectionOption(R.mipmap.icon_opc, manufactureYearLabel.label, textOrDash(vehicleVariant.manufactureYear)), true));
        } else {
            keyAdapter.add(new IconTitleDetailItem(new SelectionOption(R.mipmap.icon_opc, "Year of Manufacture", textOrDash(vehicleVariant.manufactureYear)), true));
        }

        keyAdapter.notifyDataSetChanged();
    }

    /**
     * Adds a supplier row only when the sub-variant has a non-empty supplier name. The VAC status,
     * description and options rows are always added, with a dash for missing values.
     */
    private void showSupplierDetails(int position) {
        VehicleVariant vehicleVariant = subVariantList.get(position);
        additionalKeyAdapter.clear();
        if (!TextUtils.isEmpty(vehicleVariant.supplierName)) {
            ConfigurationResponse.ScreenDisplayLabel supplierNameLabel = ConfigManager.getInventoryLabel("inventory.supplier_name");
            String supplierNameLabelTxt = "Supplier Name";
            // Unlike the rows below, the configured supplier label is used only when its text is
            // non-null; otherwise "Supplier Name" stays.
            if (supplierNameLabel != null && supplierNameLabel.label != null) {
                supplierNameLabelTxt = supplierNameLabel.label;
            }
            additionalKeyAdapter.add(new TitleDetailItem(new OrderUser(supplierNameLabelTxt, textOrDash(vehicleVariant.supplierName))));
        }

        ConfigurationResponse.ScreenDisplayLabel vacStatusLabel = ConfigManager.getInventoryLabel("inventory.vac_status");
        if (vacStatusLabel != null) {
            additionalKeyAdapter.add(new TitleDetailItem(new OrderUser(vacStatusLabel.label, textOrDash(vehicleVariant.vac))));
        } else {
            additionalKeyAdapter.add(new TitleDetailItem(new OrderUser("VAC Status", textOrDash(vehicleVariant.vac))));
        }

        ConfigurationResponse.ScreenDisplayLabel descriptionLabel = ConfigManager.getInventoryLabel("inventory.description");
        if (descriptionLabel != null) {
            additionalKeyAdapter.add(new TitleDetailItem(new OrderUser(descriptionLabel.label, textOrDash(vehicleVariant.description))));
        } else {
            additionalKeyAdapter.add(new TitleDetailItem(new OrderUser("Description", textOrDash(vehicleVariant.description))));
        }

        ConfigurationResponse.ScreenDisplayLabel optionsLabel = ConfigManager.getInventoryLabel("inventory.options");
        if (optionsLabel != null) {
            additionalKeyAdapter.add(new TitleDetailItem(new OrderUser(optionsLabel.label, textOrDash(vehicleVariant.options))));
        } else {
            additionalKeyAdapter.add(new TitleDetailItem(new OrderUser("Options", textOrDash(vehicleVariant.options))));
        }

        additionalKeyAdapter.notifyDataSetChanged();
    }

    /**
     * Sends the selected quantity with the current ids. A disabled spinner contributes 0, and a
     * spinner with no quantity (its list emptied) sends nothing.
     */
    private void refreshPrice() {
        // The selection is null when the spinner has no adapter, for example after
        // onSubVariantListLoaded received a null list, and then no request is sent.
        if (qtySpinner.getSelectedItem() == null) {
            return;
        }
        // Parsing relies on the numeric strings built in updateQuantityOptions. The variant keys
        // may still be empty when this runs, and they are sent as they are.
        presenter.calculateOrderAmount(Integer.parseInt(qtySpinner.getSelectedItem()
                                                                .toString()),
                                       inventoryId,
                                       selectedVariantId,
                                       selectedSubVariantId);
    }


    // Not used on this screen
    @Override
    public void appendInventory(List<InventoryItem> inventoryItems, int maxPage) {

    }

    @Override
    public void replaceInventory(List<InventoryItem> inventoryItems, int maxPage) {

    }

}
