/*
 * Builds a quote form whose field titles, hints, required markers and visibility come from upload
 * screen labels in ConfigManager, and sends the entered values as one JSON object through
 * ListingApi.submitQuote. onCreate checks module access, then setupViews fills the id type,
 * country and branch spinners and wires the listeners. The submit button runs checkForQuote, which
 * checks the network, then validateInputs, then sends the request. The reply opens a dialog whose
 * yes button passes the quote JSON and response to UploadDetailsActivity and whose no button
 * cancels the quote.
 */
package sg.mitazo.auctions.ui.upload;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.OnClick;

import carro.base.util.ErrorLogger;
import carro.base.util.NetworkUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import sg.mitazo.auctions.R;
import sg.mitazo.auctions.api.AccountManager;
import sg.mitazo.auctions.api.ListingApi;
import sg.mitazo.auctions.config.ConfigManager;
import sg.mitazo.auctions.control.IconEditView;
import sg.mitazo.auctions.models.ConfigurationResponse;
import sg.mitazo.auctions.models.MyInfo;
import sg.mitazo.auctions.models.QuoteResponse;
import sg.mitazo.auctions.ui.base.ToolbarActivity;
import sg.mitazo.auctions.utils.AppDialogs;
import sg.mitazo.auctions.utils.DateUtils;
import sg.mitazo.auctions.utils.FontUtils;

/**
 * Collects car plate, owner and quote details, submits them as a quote and
 * shows the result in a confirmation dialog.
 */
public class QuoteActivity extends ToolbarActivity {

    /**
     * Car plate input; its text is upper-cased on submit and checked through ListingApi on focus
     * changes while the car_plate_checker rule is on.
     */
    @BindView(R.id.edit_vehicle_no)
    IconEditView editVehicleNo;
    @BindView(R.id.edit_owner_id)
    IconEditView editOwnerId;
    /**
     * Quote amount input; a watcher keeps the currency prefix in front, and submit strips it again
     * before parsing the amount to an int.
     */
    @BindView(R.id.edit_quote_price)
    IconEditView editQuotePrice;
    @BindView(R.id.edit_dealer_offered_price)
    IconEditView editDealerOfferedPrice;
    @BindView(R.id.btn_submit_quote)
    TextView submitQuoteBtn;
    @BindView(R.id.nestedScrollView)
    NestedScrollView nestedScrollView;
    @BindView(R.id.title_car_plate)
    LinearLayout titleCarPlate;
    @BindView(R.id.title_owner_id)
    LinearLayout titleOwnerId;
    @BindView(R.id.title_branch)
    LinearLayout titleBranch;
    @BindView(R.id.title_sales_executive)
    LinearLayout titleSalesExec;
    @BindView(R.id.title_dealer_offer)
    LinearLayout titleDealerOffer;
    @BindView(R.id.title_dealer_name)
    LinearLayout titleDealerName;
    /**
     * Row holding the country spinner; shown only while the id type spinner shows FOREIGN
     * PASSPORT.
     */
    @BindView(R.id.country_view)
    LinearLayout countryView;
    @BindView(R.id.spinner_id_type)
    Spinner spinnerIdType;
    /**
     * Takes the submit button's place while a request runs; each reply callback and the catch in
     * checkForQuote swap them back.
     */
    @BindView(R.id.loading)
    ProgressBar loading;
    @BindView(R.id.spinner_country)
    Spinner spinnerCountry;
    @BindView(R.id.spinner_branch)
    Spinner spinnerBranch;
    @BindView(R.id.autocomplete_sales_exec)
    AutoCompleteTextView autoCompleteSalesExec;
    @BindView(R.id.edit_who_offered)
    IconEditView editWhoOffered;

    /**
     * Loaded in onCreate; its options text splits on a pipe into the yes and no labels of the
     * result dialog.
     */
    private ConfigurationResponse.MessageConfirmation messageConfirmation;

    /**
     * Each non-null label config found by setupViews is appended here, in form order.
     */
    List<ConfigurationResponse.ScreenDisplayLabel> displayLabels = new ArrayList<>();
    /**
     * Id type key to display name, read once when the activity is created.
     */
    SortedMap<String, String> idTypes = ConfigManager.getOwnerIdTypes();
    /**
     * Keys of idTypes in the order the id type spinner shows their names, so spinner position n
     * maps to idTypeKeys.get(n).
     */
    private List<String> idTypeKeys = new ArrayList<>();
    /**
     * Branch keys shown by the branch spinner, with a blank entry at index 0 standing for no
     * branch chosen.
     */
    private List<String> branchKeys;
    /**
     * Text of the last branch the branch listener handled; a repeated selection event for the same
     * item is ignored.
     */
    private String selectedBranch;


    /**
     * Sets the title, starts timing the session event, and stops early with the unauthorized
     * dialog when the user's first role lacks upload access; otherwise loads the dialog options
     * and builds the form.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar title is the upload module's configured title.
        getSupportActionBar().setTitle(ConfigManager.getModuleDisplays().get("upload").title);
        // Starts timing the session event that onDestroy tracks; it starts before the access
        // check, so the pair also spans a screen that stops early.
        mixpanel.timeEvent("UploadVehiclePart1-Session");
        // A null MyInfo skips the access check, so the form is built.
        final MyInfo info = AccountManager.getMyInfo(null);
        //user does not have access to upload screen
        if (info != null && !ConfigManager.getModuleAccess(info.role.get(0)).contains("upload")) {
            // Only the first role is consulted; returning here skips setupViews, so no spinner or
            // listener is set up.
            AppDialogs.showUnauthorizedDialog("", QuoteActivity.this);
            return;
        }

        messageConfirmation = ConfigManager.getLogoutConfirmation();

        FontUtils.overrideTypeface(this, "MONOSPACE",
                "HelveticaNeueLTStd-Roman.otf");


        setupViews();

    }

    /**
     * Tracks the session event whose timer onCreate started, before the base class tears the
     * screen down.
     */
    @Override
    protected void onDestroy() {
        mixpanel.track("UploadVehiclePart1-Session");
        super.onDestroy();
    }

    /**
     * Applies each screen label config to its field the same way: upper-cased title text, hint
     * from the placeholder, the required marker shown only when required is true, and title plus
     * input shown only when visibility is true. A missing config leaves that field as the layout
     * defines it. Then it fills the spinners and attaches the quote, id type, branch and car plate
     * listeners.
     */
    private void setupViews() {

        // The mandatory note keeps its layout text unless a non-empty label is configured.
        ConfigurationResponse.ScreenDisplayLabel mandatoryFieldLabel = ConfigManager.getUploadScreenLabel("label.mandatory");
        if (mandatoryFieldLabel != null && !TextUtils.isEmpty(mandatoryFieldLabel.label)) {
            ((TextView) findViewById(R.id.mandatory)).setText(mandatoryFieldLabel.label);
        }

        // The car plate block toggles title_vehicle_no as its required marker and title_car_plate
        // with edit_vehicle_no as its visible pair.
        final ConfigurationResponse.ScreenDisplayLabel carPlateLabel = ConfigManager.getUploadScreenLabel("listing.car_plate");
        if (carPlateLabel != null) {
            displayLabels.add(carPlateLabel);
            if (!TextUtils.isEmpty(carPlateLabel.label)) {
                ((TextView) findViewById(R.id.car_plate)).setText(carPlateLabel.label.toUpperCase());
            }
            if (!TextUtils.isEmpty(carPlateLabel.placeholder)) {
                editVehicleNo.getEdit().setHint(carPlateLabel.placeholder);
            }
            // required and visibility are Boolean objects, so null counts as false and hides the
            // marker or field.
            if (carPlateLabel.required != null && carPlateLabel.required) {
                findViewById(R.id.title_vehicle_no).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.title_vehicle_no).setVisibility(View.GONE);
            }

            if (carPlateLabel.visibility != null && carPlateLabel.visibility) {
                findViewById(R.id.title_car_plate).setVisibility(View.VISIBLE);
                findViewById(R.id.edit_vehicle_no).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.title_car_plate).setVisibility(View.GONE);
                findViewById(R.id.edit_vehicle_no).setVisibility(View.GONE);
            }
        }

        // The id type has no placeholder; only its title, marker and spinner visibility are
        // configured.
        final ConfigurationResponse.ScreenDisplayLabel idTypeLabel = ConfigManager.getUploadScreenLabel("listing.customer_id_type");
        if (idTypeLabel != null) {
            displayLabels.add(idTypeLabel);
            if (!TextUtils.isEmpty(idTypeLabel.label)) {
                ((TextView) findViewById(R.id.owner_id_type)).setText(idTypeLabel.label.toUpperCase());
            }

            if (idTypeLabel.required != null && idTypeLabel.required) {
                findViewById(R.id.title_owner_id_type).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.title_owner_id_type).setVisibility(View.GONE);
            }

            if (idTypeLabel.visibility != null && idTypeLabel.visibility) {
                findViewById(R.id.title_id_type).setVisibility(View.VISIBLE);
                findViewById(R.id.spinner_id_type).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.title_id_type).setVisibility(View.GONE);
                findViewById(R.id.spinner_id_type).setVisibility(View.GONE);
            }
        }

        // The same label key is read again in validateInputs for its required flag and length
        // rule.
        ConfigurationResponse.ScreenDisplayLabel idNoLabel = ConfigManager.getUploadScreenLabel("listing.customer_id_information");
        if (idNoLabel != null) {
            displayLabels.add(idNoLabel);
            if (!TextUtils.isEmpty(idNoLabel.label)) {
                ((TextView) findViewById(R.id.owner_id)).setText(idNoLabel.label.toUpperCase());
            }
            if (!TextUtils.isEmpty(idNoLabel.placeholder)) {
                editOwnerId.getEdit().setHint(idNoLabel.placeholder);
            }
            if (idNoLabel.required != null && idNoLabel.required) {
                findViewById(R.id.title_owner_id_required).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.title_owner_id_required).setVisibility(View.GONE);
            }
            if (idNoLabel.visibility != null && idNoLabel.visibility) {
                findViewById(R.id.title_owner_id).setVisibility(View.VISIBLE);
                findViewById(R.id.edit_owner_id).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.title_owner_id).setVisibility(View.GONE);
                findViewById(R.id.edit_owner_id).setVisibility(View.GONE);
            }
        }


        // These label keys are the ones validateInputs reads, so required drives both the marker
        // shown here and the check on submit.
        ConfigurationResponse.ScreenDisplayLabel quoteLabel = ConfigManager.getUploadScreenLabel("quote.amount");
        if (quoteLabel != null) {
            displayLabels.add(quoteLabel);
            if (!TextUtils.isEmpty(quoteLabel.label)) {
                ((TextView) findViewById(R.id.quote)).setText(quoteLabel.label.toUpperCase());
            }
            if (!TextUtils.isEmpty(quoteLabel.placeholder)) {
                editQuotePrice.getEdit().setHint(quoteLabel.placeholder);
            }
            if (quoteLabel.required != null && quoteLabel.required) {
                findViewById(R.id.title_quote_required).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.title_quote_required).setVisibility(View.GONE);
            }
            if (quoteLabel.visibility != null && quoteLabel.visibility) {
                findViewById(R.id.title_quote_price).setVisibility(View.VISIBLE);
                findViewById(R.id.edit_quote_price).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.title_quote_price).setVisibility(View.GONE);
                findViewById(R.id.edit_quote_price).setVisibility(View.GONE);
            }
        }

        // Keeps the currency prefix in front of the typed quote amount
        editQuotePrice.getEdit().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only text that lacks the prefix is rewritten. With prefix $, typing 5 into an
                // empty field gives 5, which becomes $5 with the cursor at the end; deleting back
                // to empty leaves the field empty, since nothing is prefixed to empty text.
                if (!editQuotePrice.getText().startsWith(ConfigManager.getCurrency())) {
                    // The listener is detached while setText runs, since the rewrite would
                    // otherwise call afterTextChanged again, and is reattached afterwards.
                    editQuotePrice.getEdit().removeTextChangedListener(this);
                    // String.replace removes the currency as literal text.
                    String quotePrice = s.toString().replace(ConfigManager.getCurrency(), "");
                    if (!TextUtils.isEmpty(quotePrice)) {
                        quotePrice = ConfigManager.getCurrency() + quotePrice;
                    }
                    editQuotePrice.setText(quotePrice);
                    // Setting text moves the cursor, so it is put back at the end of the new text.
                    editQuotePrice.getEdit().setSelection(quotePrice.length());
                    editQuotePrice.getEdit().addTextChangedListener(this);
                }
            }
        });

        // Branch title and spinner; the branch has no placeholder.
        ConfigurationResponse.ScreenDisplayLabel branchLabel = ConfigManager.getUploadScreenLabel("quote.sales_executive_branch");
        if (branchLabel != null) {
            displayLabels.add(branchLabel);
            if (!TextUtils.isEmpty(branchLabel.label)) {
                ((TextView) findViewById(R.id.branch)).setText(branchLabel.label.toUpperCase());
            }
            if (branchLabel.required != null && branchLabel.required) {
                findViewById(R.id.title_branch_required).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.title_branch_required).setVisibility(View.GONE);
            }
            if (branchLabel.visibility != null && branchLabel.visibility) {
                findViewById(R.id.title_branch).setVisibility(View.VISIBLE);
                findViewById(R.id.spinner_branch).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.title_branch).setVisibility(View.GONE);
                findViewById(R.id.spinner_branch).setVisibility(View.GONE);
            }
        }

        // The names this field offers come from the branch spinner listener, which swaps its
        // adapter.
        ConfigurationResponse.ScreenDisplayLabel salesExecLabel = ConfigManager.getUploadScreenLabel("quote.sales_executive_name");
        if (salesExecLabel != null) {
            displayLabels.add(salesExecLabel);
            if (!TextUtils.isEmpty(salesExecLabel.label)) {
                ((TextView) findViewById(R.id.exec_name)).setText(salesExecLabel.label.toUpperCase());
            }
            if (!TextUtils.isEmpty(salesExecLabel.placeholder)) {
                autoCompleteSalesExec.setHint(salesExecLabel.placeholder);
            }
            if (salesExecLabel.required != null && salesExecLabel.required) {
                findViewById(R.id.title_exec_name).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.title_exec_name).setVisibility(View.GONE);
            }
            if (salesExecLabel.visibility != null && salesExecLabel.visibility) {
                findViewById(R.id.title_sales_executive).setVisibility(View.VISIBLE);
                findViewById(R.id.autocomplete_sales_exec).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.title_sales_executive).setVisibility(View.GONE);
                findViewById(R.id.autocomplete_sales_exec).setVisibility(View.GONE);
            }
        }

        // Dealer offer and dealer name follow the same pattern; their values are sent as typed,
        // without the currency handling the quote amount gets.
        ConfigurationResponse.ScreenDisplayLabel dealerOfferLabel = ConfigManager.getUploadScreenLabel("quote.dealer_offer");
        if (dealerOfferLabel != null) {
            displayLabels.add(dealerOfferLabel);
            if (!TextUtils.isEmpty(dealerOfferLabel.label)) {
                ((TextView) findViewById(R.id.dealer_price)).setText(dealerOfferLabel.label.toUpperCase());
            }
            if (!TextUtils.isEmpty(dealerOfferLabel.placeholder)) {
                editDealerOfferedPrice.getEdit().setHint(dealerOfferLabel.placeholder);
            }
            if (dealerOfferLabel.required != null && dealerOfferLabel.required) {
                findViewById(R.id.title_dealer_offer_required).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.title_dealer_offer_required).setVisibility(View.GONE);
            }
            if (dealerOfferLabel.visibility != null && dealerOfferLabel.visibility) {
                findViewById(R.id.title_dealer_offer).setVisibility(View.VISIBLE);
                findViewById(R.id.edit_dealer_offered_price).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.title_dealer_offer).setVisibility(View.GONE);
                findViewById(R.id.edit_dealer_offered_price).setVisibility(View.GONE);
            }
        }

        ConfigurationResponse.ScreenDisplayLabel dealerNameLabel = ConfigManager.getUploadScreenLabel("quote.dealer_name");
        if (dealerNameLabel != null) {
            displayLabels.add(dealerNameLabel);
            if (!TextUtils.isEmpty(dealerNameLabel.label)) {
                ((TextView) findViewById(R.id.dealer_name)).setText(dealerNameLabel.label.toUpperCase());
            }
            if (!TextUtils.isEmpty(dealerNameLabel.placeholder)) {
                editWhoOffered.getEdit().setHint(dealerNameLabel.placeholder);
            }
            if (dealerNameLabel.required != null && dealerNameLabel.required) {
                findViewById(R.id.title_dealer_name_required).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.title_dealer_name_required).setVisibility(View.GONE);
            }
            if (dealerNameLabel.visibility != null && dealerNameLabel.visibility) {
                findViewById(R.id.title_dealer_name).setVisibility(View.VISIBLE);
                findViewById(R.id.edit_who_offered).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.title_dealer_name).setVisibility(View.GONE);
                findViewById(R.id.edit_who_offered).setVisibility(View.GONE);
            }
        }


        // The submit button keeps its layout text unless a non-empty label is configured.
        ConfigurationResponse.ScreenDisplayLabel quoteButtonLabel = ConfigManager.getUploadScreenLabel("button.quote");
        if (quoteButtonLabel != null && !TextUtils.isEmpty(quoteButtonLabel.label)) {
            ((TextView) findViewById(R.id.btn_submit_quote)).setText(quoteButtonLabel.label);
        }
        // The display labels are sorted here, and idTypeKeys takes the key of each label in that
        // order. Submit looks up the key by spinner position in idTypeKeys.
        List<String> tempIdTypes = new ArrayList<>(idTypes.size());
        tempIdTypes.addAll(idTypes.values());
        // Example: idTypes {k1: B, k2: A} sorted as [A, B] gives idTypeKeys [k2, k1]. If two keys
        // share a name, the contains check gives each copy of the name a different key.
        DateUtils.sortList(tempIdTypes);
        for (String type : tempIdTypes) {
            for (String key : idTypes.keySet()) {
                if (type.equals(idTypes.get(key)) && !idTypeKeys.contains(key)) {
                    idTypeKeys.add(key);
                    break;
                }
            }
        }
        // The spinner shows tempIdTypes, the same list idTypeKeys was built from, so positions
        // line up.
        ArrayAdapter tempIdTypesAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, tempIdTypes);
        tempIdTypesAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinnerIdType.setAdapter(tempIdTypesAdapter);
        // Country names are sorted for display; submit maps the chosen name back to its key.
        List<String> countries = new ArrayList<>(ConfigManager.getCountries().values());
        DateUtils.sortList(countries);
        ArrayAdapter countryAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, countries);
        countryAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinnerCountry.setAdapter(countryAdapter);
        spinnerIdType.setSelection(0);
        spinnerIdType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The match is on the display text exactly equal to FOREIGN PASSPORT; any other
                // text hides the country row.
                if (spinnerIdType.getSelectedItem().toString().equals("FOREIGN PASSPORT")) {
                    countryView.setVisibility(View.VISIBLE);
                    spinnerCountry.requestFocus();
                } else {
                    countryView.setVisibility(View.GONE);
                    // Focus moves to the owner id only when a car plate is already typed.
                    if (!TextUtils.isEmpty(editVehicleNo.getText())) {
                        editOwnerId.requestFocus();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        // The branch spinner shows the company keys themselves, and submit sends the selected text
        // as the branch.
        branchKeys = new ArrayList<>(ConfigManager.getCompanies().keySet());

        if (branchKeys == null) {
            branchKeys = new ArrayList<>();
        }
        // Blank first entry: validateInputs treats position 0 as no branch chosen.
        branchKeys.add(0, "");
        ArrayAdapter tempBranchAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, branchKeys);
        tempBranchAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinnerBranch.setAdapter(tempBranchAdapter);
        spinnerBranch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Comparing with selectedBranch makes a repeated event for the current item do
                // nothing, so the name list is rebuilt only on a real change.
                if (!spinnerBranch.getSelectedItem().toString().equals(selectedBranch)) {
                    selectedBranch = spinnerBranch.getSelectedItem().toString();
                    String branchKey = branchKeys.get(i);
                    // Choosing the blank entry records it as selectedBranch but leaves the sales
                    // executive adapter as it was.
                    if (!TextUtils.isEmpty(branchKey)) {
                        // Gson builds nested JSON objects as LinkedTreeMap. Its values are the
                        // names offered for the sales executive.
                        LinkedTreeMap<String, String> tempNameMap = ConfigManager.getCompanies().get(branchKey);

                        // The names offered are the map's values, in the map's order.
                        final List<String> tempNames = new ArrayList<>(tempNameMap.values());
                        ArrayAdapter tempNamesAdapter = new ArrayAdapter<String>(QuoteActivity.this, R.layout.simple_spinner_item_padding, tempNames);
                        autoCompleteSalesExec.setAdapter(tempNamesAdapter);
                        // Tapping the field opens the full name list instead of waiting for typed
                        // text.
                        autoCompleteSalesExec.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                autoCompleteSalesExec.showDropDown();
                            }
                        });
                        tempNamesAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // Runs whenever focus is gained or lost, since the flag b is not checked.
        editVehicleNo.getEdit().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (ConfigManager.getAppRule("car_plate_checker") != null) {
                    // Boolean.valueOf is true only for the text true in any letter case, so any
                    // other rule value turns the check off.
                    if (Boolean.valueOf(ConfigManager.getAppRule("car_plate_checker")) && !TextUtils.isEmpty(editVehicleNo.getText())) {
                        // The plate lookup runs on a background thread, and its Boolean result is
                        // applied to the field on the UI thread, where view changes are allowed.
                        Task.callInBackground(new Callable() {
                            @Override
                            public Object call() throws Exception {
                                return checkPlate();
                            }

                            private Boolean checkPlate() {
                                return ListingApi.checkCarPlate(QuoteActivity.this, editVehicleNo.getText().toString());
                            }
                        }).continueWith(new Continuation() {
                            @Override
                            public Object then(Task task) throws Exception {
                                return checkResult(task);
                            }

                            private Void checkResult(Task<Boolean> task) throws Exception {
                                // true clears the field's error; false shows the invalid car plate
                                // message.
                                if (task.getResult()) {
                                    editVehicleNo.setError(null);
                                } else {
                                    editVehicleNo.setError(QuoteActivity.this.getString(R.string.error_invalid_car_plate));
                                }
                                return null;
                            }

                        }, Task.UI_THREAD_EXECUTOR);
                    }
                }
            }

        });
    }

    /**
     * Handles the submit button: shows a retry dialog when offline, stops if validateInputs
     * reports an error, otherwise swaps the button for the progress bar, builds quoteJson from the
     * non-empty fields and submits it.
     */
    @OnClick(R.id.btn_submit_quote)
    void checkForQuote() {
        mixpanel.track("UploadVehicle-SubmitListingPart1");

        if (!NetworkUtils.isConnected(QuoteActivity.this)) {
            new MaterialDialog.Builder(QuoteActivity.this)
                    .content(R.string.error_no_internet)
                    .positiveText(R.string.try_again)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Try again re-runs the whole method, including the connectivity
                            // check.
                            checkForQuote();
                        }
                    })
                    .negativeText(R.string.cancel)
                    .show();
            return;
        }


        // validateInputs returns true when a required field failed, so true means stop.
        if (validateInputs()) {
            return;
        }


        try {
            submitQuoteBtn.setVisibility(View.GONE);
            loading.setVisibility(View.VISIBLE);

            final JSONObject quoteJson = new JSONObject();
            // Sends the key, not the display name, found by the spinner's position in idTypeKeys.
            quoteJson.put("customer_id_type", idTypeKeys.get(spinnerIdType.getSelectedItemPosition()));
            // With the blank branch selected this sends an empty string.
            quoteJson.put("sales_executive_branch", spinnerBranch.getSelectedItem().toString());
            // Optional fields are added only when non-empty, so an empty field is absent from the
            // JSON rather than sent blank.
            if (!TextUtils.isEmpty(editVehicleNo.getText())) {
                quoteJson.put("car_plate", editVehicleNo.getText().toString().toUpperCase());
            }
            if (!TextUtils.isEmpty(editOwnerId.getText())) {
                quoteJson.put("customer_id_information", editOwnerId.getText().toUpperCase());
            }
            // The currency prefix is stripped before parsing. With prefix CUR, "CUR25000" sends
            // quote_amount 25000. Text that is not a whole number within int range makes parseInt
            // throw; the catch below reports it and brings the button back.
            if (!TextUtils.isEmpty(editQuotePrice.getText().replace(ConfigManager.getCurrency(), ""))) {
                quoteJson.put("quote_amount", Integer.parseInt(editQuotePrice.getText().replace(ConfigManager.getCurrency(), "")));
            }
            if (!TextUtils.isEmpty(editWhoOffered.getText())) {
                quoteJson.put("dealer_name", editWhoOffered.getText());
            }
            if (!TextUtils.isEmpty(editDealerOfferedPrice.getText())) {
                quoteJson.put("dealer_offer", editDealerOfferedPrice.getText());
            }
            // country_code is added only for the foreign passport id type; for others the hidden
            // country spinner is ignored.
            if (spinnerIdType.getSelectedItem().toString().equals("FOREIGN PASSPORT")) {
                // country_code is the key of getCountries() whose name the spinner shows.
                for (Map.Entry<String, String> country : ConfigManager.getCountries().entrySet()) {
                    // If two countries share a name, the key of the last match in getCountries
                    // order is the one sent.
                    if (country.getValue().equals(spinnerCountry.getSelectedItem())) {
                        quoteJson.put("country_code", country.getKey());
                    }
                }
            }
            // Typed names are sent even when they are not among the branch's listed names.
            if (!TextUtils.isEmpty(autoCompleteSalesExec.getText().toString())) {
                quoteJson.put("sales_executive_name", autoCompleteSalesExec.getText().toString());
            }


            // submitQuote reports through onQuote or onError; both restore the submit button
            // first.
            ListingApi.submitQuote(QuoteActivity.this, quoteJson, new ListingApi.QuoteCallback() {
                @Override
                public void onQuote(final QuoteResponse response) {
                    submitQuoteBtn.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                    // A null response shows the configured generic message, or the built-in server
                    // error when none is set.
                    if (response == null) {
                        String errorMessage = ConfigManager.getMessage("generic");
                        if (!TextUtils.isEmpty(errorMessage)) {
                            Toast.makeText(QuoteActivity.this, errorMessage, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(QuoteActivity.this, R.string.error_server, Toast.LENGTH_LONG).show();
                        }
                        return;
                    }

                    // cancelable(false) means the dialog closes only through its yes and no
                    // buttons.
                    final MaterialDialog dialog = new MaterialDialog.Builder(QuoteActivity.this)
                            .customView(R.layout.view_quote_existed, true).cancelable(false).build();

                    // The buttons and text views are looked up inside the dialog's custom view, so
                    // build() must come before these lookups.
                    Button yesBtn = (Button) dialog.findViewById(R.id.yes_btn);
                    // Options split on a literal pipe: with options Proceed|Stop, yes shows
                    // Proceed and no shows Stop; empty options fall back to the string resources.
                    yesBtn.setText(!TextUtils.isEmpty(messageConfirmation.options) ? messageConfirmation.options.split("\\|")[0] : getString(R.string.yes));
                    yesBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            Intent intent = new Intent(QuoteActivity.this, UploadDetailsActivity.class);
                            try {
                                // Replaces the id type key with its display name before handing
                                // the JSON on, so UploadDetailsActivity receives the name the user
                                // saw.
                                quoteJson.put("customer_id_type", spinnerIdType.getSelectedItem().toString());
                            } catch (JSONException e) {
                                ErrorLogger.log(e);
                            }
                            intent.putExtra("ExtraQuote", quoteJson.toString());
                            // The response goes in as an extra, so QuoteResponse must be a type
                            // putExtra accepts, such as Serializable or Parcelable.
                            intent.putExtra("ExtraQuoteResponse", response);
                            startActivity(intent);
                            // Finishing removes the quote form from the back stack once details
                            // entry starts.
                            QuoteActivity.this.finish();
                        }
                    });

                    Button noBtn = (Button) dialog.findViewById(R.id.no_btn);
                    noBtn.setText(!TextUtils.isEmpty(messageConfirmation.options) ? messageConfirmation.options.split("\\|")[1] : getString(R.string.no));
                    noBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Cancels the returned quote by its id and leaves the user on the
                            // form.
                            ListingApi.cancelQuote(QuoteActivity.this, response.latestQuote.quoteId + "");
                            dialog.dismiss();
                        }
                    });
                    final TextView quoteDesc = (TextView) dialog.findViewById(R.id.quote_desc);
                    final TextView textView = (TextView) dialog.findViewById(R.id.textView);
                    final LinearLayout quotePriceLayout = (LinearLayout) dialog.findViewById(R.id.quote_price_view);


                    // An active auction takes precedence over an existing listing; only the
                    // remaining case counts as success, switches the icon and hides the price
                    // layout.
                    if (response.activeAuction) {
                        quoteDesc.setText(
                                Html.fromHtml(DateUtils.getActiveAuctionMessage(QuoteActivity.this, response.listing.carPlate)),
                                TextView.BufferType.SPANNABLE);

                        // Only the active auction case changes textView to the edit text.
                        textView.setText(getString(R.string.quote_edit));

                    } else if (response.listingExist) {
                        quoteDesc.setText(
                                Html.fromHtml(DateUtils.getListingExistMessage(QuoteActivity.this, response.listing.carPlate)),
                                TextView.BufferType.SPANNABLE);
                    } else {
                        // The success message shows the quote amount when one was typed, else the
                        // car plate; the amount is parsed the same way as for the request, so text
                        // that parsed there parses here.
                        if (!TextUtils.isEmpty(editQuotePrice.getText())) {
                            int quotePrice = Integer.parseInt(editQuotePrice.getText().replace(ConfigManager.getCurrency(), ""));
                            quoteDesc.setText(
                                    Html.fromHtml(DateUtils.getQuoteAmountMessage(QuoteActivity.this, quotePrice)),
                                    TextView.BufferType.SPANNABLE);
                        } else {
                            quoteDesc.setText(
                                    Html.fromHtml(DateUtils.getVehicleNoMessage(QuoteActivity.this, editVehicleNo.getText().toString())),
                                    TextView.BufferType.SPANNABLE);
                        }
                        // The success icon replaces the layout's default only in this case.
                        ImageView icon = (ImageView) dialog.findViewById(R.id.icon);
                        icon.setImageResource(R.mipmap.ic_success_list);
                        quotePriceLayout.setVisibility(View.GONE);
                    }
                    // Up to three amounts fill quote_price1 to quote_price3; the second and third
                    // views are made visible only when their amount exists, and further amounts
                    // are ignored.
                    for (int i = 0; i < response.amounts.size(); i++) {
                        if (i == 0) {
                            ((TextView) dialog.findViewById(R.id.quote_price1))
                                    .setText(Html.fromHtml(
                                            DateUtils.getAmountText(response.amounts.get(i))));
                        } else if (i == 1) {
                            TextView textView2 = (TextView) dialog.findViewById(R.id.quote_price2);
                            textView2.setVisibility(View.VISIBLE);
                            textView2.setText(Html.fromHtml(
                                    DateUtils.getAmountText(response.amounts.get(i))));
                        } else if (i == 2) {
                            TextView textView3 = (TextView) dialog.findViewById(R.id.quote_price3);
                            textView3.setVisibility(View.VISIBLE);
                            textView3.setText(Html.fromHtml(
                                    DateUtils.getAmountText(response.amounts.get(i))));
                        } else if (i >= 3) {
                            break;
                        }
                    }

                    // Shown only after every text in it is set.
                    dialog.show();
                }

                @Override
                public void onError(String error) {
                    // Tracks the car plate error event for each error reply.
                    mixpanel.track("UploadVehicle-CarPlateError");
                    submitQuoteBtn.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);

                    // The error string is used as a message key; when no message is configured for
                    // it, the raw error text is shown.
                    String errorMessage = ConfigManager.getMessage(error);
                    if (!TextUtils.isEmpty(errorMessage)) {
                        Toast.makeText(QuoteActivity.this,errorMessage,Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(QuoteActivity.this,error,Toast.LENGTH_LONG).show();
                    }
                }
            });

        } catch (Exception e) {
            // Reached when building the JSON throws, for example parseInt on a non-numeric amount,
            // or when the submit call throws; the button comes back so the user can try again.
            ErrorLogger.log(e);
            submitQuoteBtn.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
        }


    }

    /**
     * Checks each field whose label config marks it required, sets or clears its error, and
     * returns true when any failed. On failure it scrolls to the first failing field in form
     * order.
     */
    private boolean validateInputs() {
        boolean hasError = false;

        // A non-empty plate clears any error here, including one left by the plate checker.
        ConfigurationResponse.ScreenDisplayLabel carPlate = ConfigManager.getUploadScreenLabel("listing.car_plate");
        if (carPlate != null && carPlate.required != null && carPlate.required) {
            if (TextUtils.isEmpty(editVehicleNo.getText())) {
                editVehicleNo.setError(getString(R.string.error_required_field));
                hasError = true;
            } else {
                editVehicleNo.setError(null);
            }
        }

        ConfigurationResponse.ScreenDisplayLabel ownerId = ConfigManager.getUploadScreenLabel("listing.customer_id_information");
        if (ownerId != null && ownerId.required != null && ownerId.required) {
            if (TextUtils.isEmpty(editOwnerId.getText())) {
                editOwnerId.setError(R.string.error_required_field);
                hasError = true;
            } else {
                editOwnerId.setError(null);
            }
            // This length check runs after the empty check and overwrites its result: S1234
            // passes, S123 fails, and empty text ends with the minimum length message.
            if (editOwnerId.getText().length() < 5) {
                editOwnerId.setError(getString(R.string.error_text_min_5));
                hasError = true;
            } else {
                editOwnerId.setError(null);
            }
        }

        // Only emptiness is checked; a non-numeric amount passes here and is caught when submit
        // parses it.
        ConfigurationResponse.ScreenDisplayLabel quoteAmount = ConfigManager.getUploadScreenLabel("quote.amount");
        if (quoteAmount != null && quoteAmount.required != null && quoteAmount.required) {
            if (TextUtils.isEmpty(editQuotePrice.getText())) {
                editQuotePrice.setError(R.string.error_required_field);
                hasError = true;
            } else {
                editQuotePrice.setError(null);
            }
        }

        ConfigurationResponse.ScreenDisplayLabel branch = ConfigManager.getUploadScreenLabel("quote.sales_executive_branch");
        if (branch != null && branch.required != null && branch.required) {
            // Position 0 is the blank entry added in setupViews.
            if (spinnerBranch.getSelectedItemPosition() == 0) {
                // The error is shown on the spinner's selected view, cast to TextView, with its
                // text turned red.
                TextView errorText = (TextView) spinnerBranch.getSelectedView();
                errorText.setError(getString(R.string.required_field));
                errorText.setTextColor(Color.RED);

                hasError = true;
            } else {
                TextView errorText = (TextView) spinnerBranch.getSelectedView();
                errorText.setError(null);
            }
        }

        // Any non-empty name passes; it is not checked against the branch's list.
        ConfigurationResponse.ScreenDisplayLabel salesExec = ConfigManager.getUploadScreenLabel("quote.sales_executive_name");
        if (salesExec != null && salesExec.required != null && salesExec.required) {
            if (TextUtils.isEmpty(autoCompleteSalesExec.getText().toString())) {
                autoCompleteSalesExec.setError(getString(R.string.required_field));
                hasError = true;
            } else {
                autoCompleteSalesExec.setError(null);
            }
        }

        ConfigurationResponse.ScreenDisplayLabel dealerOffer = ConfigManager.getUploadScreenLabel("quote.dealer_offer");
        if (dealerOffer != null && dealerOffer.required != null && dealerOffer.required) {
            if (TextUtils.isEmpty(editDealerOfferedPrice.getText())) {
                editDealerOfferedPrice.setError(R.string.error_required_field);
                hasError = true;
            } else {
                editDealerOfferedPrice.setError(null);
            }
        }

        ConfigurationResponse.ScreenDisplayLabel dealerName = ConfigManager.getUploadScreenLabel("quote.dealer_name");
        if (dealerName != null && dealerName.required != null && dealerName.required) {
            if (TextUtils.isEmpty(editWhoOffered.getText())) {
                editWhoOffered.setError(R.string.error_required_field);
                hasError = true;
            } else {
                editWhoOffered.setError(null);
            }
        }

        // Skipped when every check passed, so a valid form leaves focus and scroll alone.
        if (hasError) {
            // Letting the scroll view take focus before its children, and requesting focus on each
            // touch, pulls focus off a field when the user touches the form; returning false lets
            // the touch still scroll.
            nestedScrollView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
            nestedScrollView.setFocusable(true);
            nestedScrollView.setFocusableInTouchMode(true);
            nestedScrollView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    view.requestFocusFromTouch();
                    return false;
                }
            });


            // Scroll to the first field that has an error
            if (!TextUtils.isEmpty(editVehicleNo.getError())) {
                // The title's top offset is used as the vertical scroll target.
                nestedScrollView.smoothScrollTo(0, titleCarPlate.getTop());
            } else if (!TextUtils.isEmpty(editOwnerId.getError())) {
                nestedScrollView.smoothScrollTo(0, titleOwnerId.getTop());
            } else if (!TextUtils.isEmpty(editQuotePrice.getError())) {
                nestedScrollView.smoothScrollTo(0, findViewById(R.id.title_quote_price).getTop());
            } else if (branch != null && branch.required != null && branch.required
                    && spinnerBranch.getSelectedItemPosition() == 0) {
                // A required branch left blank sets no error on a view, so its position is tested.
                nestedScrollView.smoothScrollTo(0, titleBranch.getTop());
            } else if (!TextUtils.isEmpty(autoCompleteSalesExec.getError())) {
                nestedScrollView.smoothScrollTo(0, titleSalesExec.getTop());
            } else if (!TextUtils.isEmpty(editDealerOfferedPrice.getError())) {
                nestedScrollView.smoothScrollTo(0, titleDealerOffer.getTop());
            } else if (!TextUtils.isEmpty(editWhoOffered.getError())) {
                nestedScrollView.smoothScrollTo(0, titleDealerName.getTop());
            }
        }
        return hasError;
    }

    /**
     * Layout resource this screen is built from, supplied to the base activity.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_quote;
    }

}
