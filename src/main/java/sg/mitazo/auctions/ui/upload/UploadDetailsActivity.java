/*
 * Drives the second upload form. onCreate builds the Field table that ties each form view to its
 * listing JSON key, then fills the form in layers so that later sources overwrite earlier ones.
 * When the form has a car plate and the listing is not in an active auction, it asks for an LTA
 * captcha; the answer returns as a local broadcast whose vehicle data fills the fields again and
 * supplies the blob that goes with the submit. onSubmitClicked validates the form, turns the shown
 * non-empty fields into JSON through Field.sent, picks one of three save calls, and on a returned
 * id uploads the photos picked before finishing. One photo list is shared by the grid adapter and
 * the pick, remove and thumbnail actions, and each action redraws the grid when it changes that
 * list.
 */
package sg.mitazo.auctions.ui.upload;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;

import carro.base.core.ApiManager;
import carro.base.util.ErrorLogger;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.internal.LinkedTreeMap;
import com.joanzapata.iconify.widget.IconTextView;

import java.io.ByteArrayOutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import sg.mitazo.auctions.R;
import sg.mitazo.auctions.api.AccountManager;
import sg.mitazo.auctions.api.AuctionApi;
import sg.mitazo.auctions.api.ListingApi;
import sg.mitazo.auctions.config.ConfigManager;
import sg.mitazo.auctions.control.UploadFieldView;
import sg.mitazo.auctions.item.AuctionItem;
import sg.mitazo.auctions.item.ListingItem;
import sg.mitazo.auctions.models.ConfigurationResponse;
import sg.mitazo.auctions.models.PurchaserResponse;
import sg.mitazo.auctions.models.QuoteResponse;
import sg.mitazo.auctions.ui.base.ToolbarActivity;
import sg.mitazo.auctions.utils.AuctionDialogs;
import sg.mitazo.auctions.utils.DateUtils;

/**
 * Second step of an upload: the listing's details, filled from the quote ("ExtraQuote", a JSON
 * string) and from what the quote found ("ExtraQuoteResponse"), and from the LTA records after a
 * captcha, with its photos. Submits a new listing, an update of the listing the quote found, or an
 * update of a listing in an active auction (also the simple edit of an auction, opened with
 * "ExtraQuoteResponse" from ListingApi.getSimpleEditData alone), then uploads the photos picked
 * and finishes with RESULT_OK.
 */
public class UploadDetailsActivity extends ToolbarActivity {

    /**
     * Marks the photo chooser's result, which is the only result that onActivityResult acts on.
     */
    static final int REQUEST_PHOTO = 3107;

    @BindView(R.id.edit_car_plate)
    UploadFieldView editCarPlate;
    @BindView(R.id.spinner_id_type)
    UploadFieldView spinnerIdType;
    @BindView(R.id.spinner_country)
    UploadFieldView spinnerCountry;
    @BindView(R.id.edit_owner_id)
    UploadFieldView editOwnerId;
    @BindView(R.id.edit_quote_amount)
    UploadFieldView editQuote;
    @BindView(R.id.spinner_branch)
    UploadFieldView spinnerBranch;
    @BindView(R.id.autocomplete_sales_exec)
    AutoCompleteTextView salesExec;
    @BindView(R.id.edit_dealer_offer)
    UploadFieldView editDealerOffer;
    @BindView(R.id.edit_dealer_name)
    UploadFieldView editDealerName;
    @BindView(R.id.edit_title)
    UploadFieldView editTitle;
    @BindView(R.id.edit_original_registration_date)
    UploadFieldView editOriRegDate;
    @BindView(R.id.edit_first_registration_date)
    UploadFieldView editFirstRegDate;
    @BindView(R.id.spinner_condition)
    UploadFieldView spinnerCondition;
    @BindView(R.id.edit_mileage)
    UploadFieldView editMileage;
    @BindView(R.id.edit_no_of_owners)
    UploadFieldView editNoOfOwners;
    @BindView(R.id.spinner_opc)
    UploadFieldView spinnerOpc;
    @BindView(R.id.spinner_pi_car)
    UploadFieldView spinnerPiCar;
    @BindView(R.id.edit_coe)
    UploadFieldView editCoe;
    @BindView(R.id.edit_coe_expiry_date)
    UploadFieldView editCoeExpiryDate;
    @BindView(R.id.edit_omv)
    UploadFieldView editOmv;
    @BindView(R.id.edit_arf_paid)
    UploadFieldView editArfPaid;
    @BindView(R.id.edit_scrap_value)
    UploadFieldView editScrapValue;
    @BindView(R.id.spinner_transmission)
    UploadFieldView spinnerTransmission;
    @BindView(R.id.spinner_fuel)
    UploadFieldView spinnerFuel;
    @BindView(R.id.spinner_engine_cc)
    UploadFieldView spinnerEngineCC;
    @BindView(R.id.edit_engine_number)
    UploadFieldView editEngineNumber;
    @BindView(R.id.edit_chassis_number)
    UploadFieldView editChassisNumber;
    @BindView(R.id.edit_primary_colour)
    UploadFieldView editPrimaryColour;
    @BindView(R.id.edit_purchase_price)
    UploadFieldView editPurchasePrice;
    @BindView(R.id.edit_pa_number)
    UploadFieldView editPaNumber;
    @BindView(R.id.edit_sa_number)
    UploadFieldView editSaNumber;
    @BindView(R.id.edit_est_delivery_date)
    UploadFieldView editEstDeliveryDate;
    @BindView(R.id.edit_remarks)
    UploadFieldView editRemarks;
    @BindView(R.id.edit_private_remarks)
    UploadFieldView editPrivateRemarks;
    @BindView(R.id.edit_time_end)
    UploadFieldView editTimeEnd;
    @BindView(R.id.spinner_auction_type)
    UploadFieldView spinnerAuctionType;
    @BindView(R.id.spinner_auction_time_limit)
    UploadFieldView spinnerAuctionTimeLimit;
    @BindView(R.id.edit_city)
    UploadFieldView editCity;
    @BindView(R.id.edit_make)
    UploadFieldView editMake;
    @BindView(R.id.edit_model)
    UploadFieldView editModel;
    @BindView(R.id.edit_variant)
    UploadFieldView editVariant;
    @BindView(R.id.edit_manufacturing_year)
    UploadFieldView editManufacturingYear;
    @BindView(R.id.edit_road_tax)
    UploadFieldView editRoadTax;
    @BindView(R.id.edit_base_price)
    UploadFieldView editBasePrice;
    @BindView(R.id.edit_deed_id)
    UploadFieldView editDeedId;
    @BindView(R.id.edit_deed_name)
    UploadFieldView editDeedName;
    @BindView(R.id.edit_buy_now_price)
    UploadFieldView editBuyNowPrice;
    @BindView(R.id.title_submitted_by)
    LinearLayout submittedBy;
    @BindView(R.id.title_upload_photo)
    LinearLayout titleUploadPhoto;
    @BindView(R.id.spinner_submitted_by)
    Spinner spinnerSubmittedBy;
    @BindView(R.id.spinner_seller)
    Spinner spinnerSeller;
    @BindView(R.id.upload_photo_required)
    IconTextView uploadPhotoReq;
    @BindView(R.id.recycler_image)
    RecyclerView recyclerImage;
    @BindView(R.id.btn_submit)
    TextView btnSubmit;
    @BindView(R.id.loading)
    ProgressBar loading;
    @BindView(R.id.nested_scroll_view)
    NestedScrollView nestedScrollView;

    /**
     * Starts empty so that fill and the sales-executive lookup still work when no "ExtraQuote"
     * arrived or it did not parse.
     */
    JSONObject quote = new JSONObject();
    QuoteResponse quoteResponse;
    ListingItem listing;
    /**
     * Set only by listingReceiver and sent as "lta_blob"; while it is null, putOpt leaves the key
     * out.
     */
    String ltaBlob;
    /**
     * Server path of the listing's thumbnail; the grid marks the photo whose path equals it.
     */
    String thumbnail;
    /**
     * Built once in onCreate. Its order is the order in which fill, validateInputs and the submit
     * walk the form, so the first missing field in this order is the one scrolled to.
     */
    List<Field> fields;
    /**
     * Both lists stay empty until loadPeople's background load replaces them, and personId reads
     * them at submit time to turn a spinner position back into an id.
     */
    List<PurchaserResponse> purchasers = new ArrayList<>();
    List<PurchaserResponse> sellers = new ArrayList<>();
    /**
     * Shared by the grid and every photo action; the grid shows one extra tile after these.
     */
    List<Photo> photos = new ArrayList<>();
    PhotoAdapter photoAdapter = new PhotoAdapter();

    // The vehicle data that a right captcha answer brings from the LTA records.
    BroadcastReceiver listingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "extra_listing" JSON is parsed into a ListingItem and then turned back into a
            // tree, so only the fields ListingItem knows reach fill.
            ListingItem lta = ApiManager.getInstance().getGson().fromJson(intent.getStringExtra("extra_listing"), ListingItem.class);
            ltaBlob = lta.ltaBlob;
            // Overwrites the form with the LTA value of every key present, including values typed
            // earlier.
            fill(ApiManager.getInstance().getGson().toJsonTree(lta).getAsJsonObject());
        }
    };

    // A wrong captcha answer asks again with a new captcha.
    BroadcastReceiver captchaReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            requestCaptcha();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(ConfigManager.getModuleDisplays().get("upload").title);
        mixpanel.timeEvent("UploadVehiclePart2-Session");

        // Absent for a plain new upload; listing is then null and the form starts from the quote
        // alone.
        quoteResponse = (QuoteResponse) getIntent().getSerializableExtra("ExtraQuoteResponse");
        listing = quoteResponse != null ? quoteResponse.listing : null;
        // A quote string that is not JSON is logged and the empty object is kept, so the screen
        // still opens.
        try {
            if (getIntent().getStringExtra("ExtraQuote") != null) {
                quote = new JSONObject(getIntent().getStringExtra("ExtraQuote"));
            }
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }

        // Each key is both the JSON name fill reads and the name the submit writes. A field whose
        // key a source lacks keeps whatever value it had.
        fields = Arrays.asList(new Field(editCarPlate, "car_plate", null),
                new Field(spinnerIdType, "customer_id_type", ConfigManager.getOwnerIdTypes()),
                new Field(spinnerCountry, "country_code", ConfigManager.getCountries()),
                new Field(editOwnerId, "customer_id_information", null),
                new Field(editQuote, "quote_amount", null),
                new Field(spinnerBranch, "sales_executive_branch", null),
                new Field(editDealerOffer, "dealer_offer", null),
                new Field(editDealerName, "dealer_name", null),
                new Field(editTitle, "title", null),
                new Field(editMake, "make", null),
                new Field(editModel, "model", null),
                new Field(editVariant, "variant", null),
                new Field(editManufacturingYear, "manufacturing_year", null),
                new Field(editOriRegDate, "original_registration_date", null),
                new Field(editFirstRegDate, "first_registration_date", null),
                new Field(spinnerCondition, "condition_of_car", ConfigManager.getCarConditions()),
                new Field(editMileage, "mileage", null),
                new Field(editNoOfOwners, "no_of_owners", null),
                new Field(spinnerOpc, "opc", ConfigManager.getOpcOptions()),
                new Field(spinnerPiCar, "agent_car", ConfigManager.getPiCarOptions()),
                new Field(editCoe, "coe", null),
                new Field(editCoeExpiryDate, "coe_expiry_date", null),
                new Field(editOmv, "omv", null),
                new Field(editArfPaid, "arf_paid", null),
                new Field(editScrapValue, "scrap_value", null),
                new Field(spinnerTransmission, "transmission", ConfigManager.getTransmissions()),
                new Field(spinnerFuel, "fuel", ConfigManager.getFuelOptions()),
                new Field(spinnerEngineCC, "engine_cc", ConfigManager.getEngineCcOptions()),
                new Field(editEngineNumber, "engine_number", null),
                new Field(editChassisNumber, "chassis_number", null),
                new Field(editPrimaryColour, "primary_colour", null),
                new Field(editRoadTax, "road_tax", null),
                new Field(editPurchasePrice, "purchase_price", null),
                new Field(editPaNumber, "pa_number", null),
                new Field(editSaNumber, "sa_number", null),
                new Field(editEstDeliveryDate, "estimated_delivery_date", null),
                new Field(editBasePrice, "base_price", null),
                new Field(editBuyNowPrice, "buy_now_price", null),
                new Field(editCity, "city", null),
                new Field(editDeedId, "deed_id", null),
                new Field(editDeedName, "deed_name", null),
                new Field(spinnerAuctionType, "auction_type", ConfigManager.getAuctionTypes()),
                new Field(spinnerAuctionTimeLimit, "auction_time_limit", ConfigManager.getAuctionTimeLimits()),
                new Field(editTimeEnd, "time_end", null),
                new Field(editRemarks, "remarks", null),
                new Field(editPrivateRemarks, "private_remarks", null));
        // The listeners set here react when fill later changes the branch and ID-type spinners.
        setupViews();

        if (listing != null) {
            // Layered filling: the listing first, then its current auction, then the quote below.
            // Each layer overwrites the keys it shares with the earlier ones.
            fill(ApiManager.getInstance().getGson().toJsonTree(listing).getAsJsonObject());
            for (int i = 0; listing.auctions != null && i < listing.auctions.size(); i++) {
                AuctionItem auction = listing.auctions.get(i);
                // Only the auction whose id equals currentAuctionId fills the form; a null
                // currentAuctionId matches none.
                if (auction.id != null && auction.id.equals(listing.currentAuctionId)) {
                    fill(ApiManager.getInstance().getGson().toJsonTree(auction).getAsJsonObject());
                }
            }
            thumbnail = listing.urlPath;
            // The listing's existing photos get a file id and a server path but no bitmap or
            // base64, so uploadPhotos skips them and removePhoto deletes them through the server.
            for (int i = 0; listing.allThumbnails != null && i < listing.allThumbnails.size(); i++) {
                Photo photo = new Photo();
                photo.fileId = listing.allThumbnails.get(i).thumbnailId;
                photo.path = listing.allThumbnails.get(i).urlPath;
                photos.add(photo);
            }
        }
        fill(new JsonParser().parse(quote.toString()).getAsJsonObject());
        // The sales executive is not a Field, so it is set on its own; passing false keeps the
        // autocomplete from filtering and opening its dropdown for this text.
        salesExec.setText(quote.optString("sales_executive_name"), false);

        // Registered here and released in onDestroy; the outcome of requestCaptcha arrives only
        // through these two receivers.
        LocalBroadcastManager.getInstance(this).registerReceiver(listingReceiver, new IntentFilter("intent_refresh_listing"));
        LocalBroadcastManager.getInstance(this).registerReceiver(captchaReceiver, new IntentFilter("intent_reload_captcha"));
        // Runs in the background; the people spinners fill in later on the UI thread.
        loadPeople();
        // The LTA fills a new car or a listing; a listing in an auction is edited as it stands.
        if (!isActiveAuction() && !TextUtils.isEmpty(editCarPlate.getText())) {
            requestCaptcha();
        }
    }

    @Override
    protected void onDestroy() {
        // Both receivers are released here so that LocalBroadcastManager holds no reference to the
        // finished activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(listingReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(captchaReceiver);
        mixpanel.track("UploadVehiclePart2-Session");
        super.onDestroy();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_upload_details;
    }

    /**
     * The labels the fields do not take themselves, the branch's sales executives, the country
     * only for a foreign passport, and the photo grid with its "add" tile.
     */
    void setupViews() {
        ConfigurationResponse.ScreenDisplayLabel salesExecLabel = ConfigManager.getUploadScreenLabel("quote.sales_executive_name");
        // The box shows only when the config entry's visibility is exactly TRUE; a missing entry
        // or a null flag hides it.
        salesExec.setVisibility(salesExecLabel != null && Boolean.TRUE.equals(salesExecLabel.visibility) ? View.VISIBLE : View.GONE);
        if (salesExecLabel != null && !TextUtils.isEmpty(salesExecLabel.label)) {
            salesExec.setHint(salesExecLabel.label);
        }
        ConfigurationResponse.ScreenDisplayLabel photoLabel = ConfigManager.getUploadScreenLabel("listing.photos");
        // The same rule decides the photo requirement: without a config entry there is no required
        // mark, and validateInputs then does not demand photos.
        uploadPhotoReq.setVisibility(photoLabel != null && Boolean.TRUE.equals(photoLabel.required) ? View.VISIBLE : View.GONE);
        ConfigurationResponse.ScreenDisplayLabel submitLabel = ConfigManager.getUploadScreenLabel("button.submit");
        if (submitLabel != null && !TextUtils.isEmpty(submitLabel.label)) {
            btnSubmit.setText(submitLabel.label);
        }

        spinnerBranch.getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // The selected branch label picks a map of executives from the company config.
                // Only the map's values become suggestions, and an unknown branch gives an empty
                // list.
                LinkedTreeMap<String, String> names = ConfigManager.getCompanies().get(adapterView.getItemAtPosition(i).toString());
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(UploadDetailsActivity.this, R.layout.simple_spinner_item_padding,
                        names != null ? new ArrayList<>(names.values()) : new ArrayList<String>());
                salesExec.setAdapter(adapter);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spinnerIdType.getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (spinnerCountry.isVisible()) {
                    // Country applies only to "FOREIGN PASSPORT", so choosing any other ID type
                    // hides it.
                    spinnerCountry.setVisibility(isForeignPassport() ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Three photos per row, with nested scrolling off so the grid moves with the page.
        recyclerImage.setLayoutManager(new GridLayoutManager(this, 3));
        recyclerImage.setNestedScrollingEnabled(false);
        recyclerImage.setAdapter(photoAdapter);
    }

    boolean isActiveAuction() {
        // A missing quote response and a null flag both count as not active.
        return quoteResponse != null && Boolean.TRUE.equals(quoteResponse.activeAuction);
    }

    boolean isForeignPassport() {
        // Compares the label shown, so the option must read exactly "FOREIGN PASSPORT"; with
        // nothing selected, String.valueOf gives "null", which never matches.
        return "FOREIGN PASSPORT".equals(String.valueOf(spinnerIdType.getSpinner().getSelectedItem()));
    }

    /** Puts the values of a listing, an auction or a quote into the fields of the same keys. */
    void fill(JsonObject values) {
        for (Field field : fields) {
            JsonElement value = values.get(field.key);
            // Only primitives are used: objects, arrays and JSON null are skipped, so a null in a
            // source leaves the field as it was. A number arrives as text, so 85000 becomes
            // "85000".
            if (value != null && value.isJsonPrimitive()) {
                field.set(value.getAsString());
            }
        }
    }

    /** Submitted by: someone who may submit for others chooses; seller: none or one of them. */
    void loadPeople() {
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                List<PurchaserResponse> loaded = AccountManager.getPurchasersList();
                // Null lists become empty ones, so showPeople and personId always receive a list.
                purchasers = loaded != null ? loaded : new ArrayList<PurchaserResponse>();
                loaded = AccountManager.getSellerList();
                sellers = loaded != null ? loaded : new ArrayList<PurchaserResponse>();
                return null;
            }
        }).continueWith(new Continuation<Void, Void>() {
            @Override
            public Void then(Task<Void> task) throws Exception {
                // continueWith runs on the UI thread even when the load threw, and then the lists
                // are whatever they held before. When editing, the listing's own purchaser and
                // seller are preselected.
                showPeople(spinnerSubmittedBy, purchasers, false, listing != null ? listing.purchaserId : null);
                showPeople(spinnerSeller, sellers, true, listing != null ? listing.sellerId : null);
                // Submitted-by is shown only when there is more than one purchaser to choose from.
                // With exactly one, that entry stays selected at position 0 and its id is still
                // sent.
                submittedBy.setVisibility(purchasers.size() > 1 ? View.VISIBLE : View.GONE);
                spinnerSubmittedBy.setVisibility(submittedBy.getVisibility());
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    void showPeople(Spinner spinner, List<PurchaserResponse> people, boolean blankFirst, Integer selectedId) {
        List<String> names = new ArrayList<>();
        int selection = 0;
        if (blankFirst) {
            names.add("");
        }
        for (PurchaserResponse person : people) {
            if (person.id != null && person.id.equals(selectedId)) {
                // The selection counts the blank row: with blankFirst, the person at index 2 of
                // people sits at spinner position 3. With no match or a null selectedId, position
                // 0 stays selected, which is the blank row or the first person.
                selection = names.size();
            }
            names.add(person.name);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, names);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setSelection(selection);
    }

    static Integer personId(Spinner spinner, List<PurchaserResponse> people, boolean blankFirst) {
        // Undoes the blank offset: position 0 with blankFirst gives -1 and so null, and no seller
        // id is sent.
        int position = spinner.getSelectedItemPosition() - (blankFirst ? 1 : 0);
        return position >= 0 && position < people.size() ? people.get(position).id : null;
    }

    /**
     * Asks for the LTA captcha of the listing the quote found, or of the car and owner on the form.
     * The captcha dialog sends the answer; its result arrives as "intent_refresh_listing".
     */
    void requestCaptcha() {
        // A listing the quote found is looked up by its id. Otherwise the query is built from the
        // plate, ID type, ID and country on the form.
        if (listing != null && listing.id != null) {
            ListingApi.getCaptcha(this, String.valueOf(listing.id), new ListingApi.CaptchaCallback() {
                @Override
                public void onCaptchaLoaded(Bitmap image) {
                    AuctionDialogs.showCaptchaDialog(UploadDetailsActivity.this, image, String.valueOf(listing.id), null, "flag_with_listing_id");
                }

                @Override
                public void onError(String error) {
                    showError(error);
                }
            });
            return;
        }
        final JSONObject query = new JSONObject();
        try {
            // Plate and ID are trimmed and upper-cased, so the lookup does not depend on how they
            // were typed. Country goes as "" unless the ID type is a foreign passport.
            query.put("car_plate", editCarPlate.getText().trim().toUpperCase());
            query.put("customer_id_type", field(spinnerIdType).value());
            query.put("customer_id_information", editOwnerId.getText().trim().toUpperCase());
            query.put("country_code", isForeignPassport() ? field(spinnerCountry).value() : "");
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }
        ListingApi.getCaptchaNoListing(this, query.optString("car_plate"), query.optString("customer_id_type"),
                query.optString("customer_id_information"), query.optString("country_code"), new ListingApi.NoListingCaptchaCallback() {
                    @Override
                    public void onCaptchaLoaded(Bitmap image, String tempListingId) {
                        // The dialog gets the temporary listing id, the query and a flag naming
                        // which kind of captcha this is.
                        AuctionDialogs.showCaptchaDialog(UploadDetailsActivity.this, image, tempListingId, query, "flag_no_listing_id");
                    }

                    @Override
                    public void onError(String error) {
                        showError(error);
                    }
                });
    }

    /** A configured message for the error key, else the error itself, else the generic one. */
    void showError(String error) {
        // For example, the "" passed from onFailure finds no message and is empty, so it falls to
        // the "generic" message, and then to the app's server-error string if that is empty too.
        String message = ConfigManager.getMessage(error);
        if (TextUtils.isEmpty(message)) {
            message = !TextUtils.isEmpty(error) ? error : ConfigManager.getMessage("generic");
        }
        Toast.makeText(this, !TextUtils.isEmpty(message) ? message : getString(R.string.error_server), Toast.LENGTH_LONG).show();
    }

    /**
     * Looks a view up by identity among the fields; returns null for a view that has no Field.
     */
    Field field(UploadFieldView view) {
        for (Field field : fields) {
            if (field.view == view) {
                return field;
            }
        }
        return null;
    }

    /**
     * Returns true when a shown field that config marks as required is empty, or the photos are
     * required and none is there. It sets an error on each and scrolls to the first one.
     */
    boolean validateInputs() {
        View firstError = null;
        for (Field field : fields) {
            // A hidden field never counts as missing, whatever the config says.
            boolean missing = field.view.getVisibility() == View.VISIBLE && field.view.isRequired() && TextUtils.isEmpty(field.value());
            if (field.isSpinner()) {
                // A spinner has no edit text, so the error is shown on the TextView of its
                // selected row when that row exists.
                if (missing && field.view.getSpinner().getSelectedView() instanceof TextView) {
                    ((TextView) field.view.getSpinner().getSelectedView()).setError(getString(R.string.required_field));
                }
            } else {
                field.view.getEdit().setError(missing ? getString(R.string.error_required_field) : null);
            }
            if (missing && firstError == null) {
                firstError = field.view;
            }
        }
        // Photos are checked only after every field has passed, so a missing field is always
        // scrolled to first.
        if (firstError == null && uploadPhotoReq.getVisibility() == View.VISIBLE && photos.isEmpty()) {
            Toast.makeText(this, R.string.error_photo_required, Toast.LENGTH_LONG).show();
            firstError = titleUploadPhoto;
        }
        if (firstError != null) {
            nestedScrollView.smoothScrollTo(0, firstError.getTop());
        }
        return firstError != null;
    }

    /**
     * Sends the shown fields that hold a value: an update of the listing in an active auction, an
     * update of the listing the quote found, or a new listing. Then the photos picked are uploaded.
     */
    void onSubmitClicked() {
        mixpanel.track("UploadVehicle-SubmitListingPart2");
        if (validateInputs()) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            for (Field field : fields) {
                // A hidden or empty field is left out of the JSON entirely rather than sent blank.
                if (field.view.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(field.value())) {
                    json.put(field.key, field.sent());
                }
            }
            if (salesExec.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(salesExec.getText().toString().trim())) {
                json.put("sales_executive_name", salesExec.getText().toString().trim());
            }
            // putOpt skips null values, so with no seller chosen, no quote id or no LTA result the
            // key is simply omitted.
            json.putOpt("purchaser_id", personId(spinnerSubmittedBy, purchasers, false));
            json.putOpt("seller_id", personId(spinnerSeller, sellers, true));
            json.putOpt("quote_id", quoteResponse != null && quoteResponse.latestQuote != null ? quoteResponse.latestQuote.quoteId : null);
            json.putOpt("lta_blob", ltaBlob);
        } catch (JSONException e) {
            ErrorLogger.log(e);
        }

        // The button is hidden while the request runs, so it cannot be pressed twice; onError
        // brings it back.
        btnSubmit.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        AuctionApi.AuctionCallback callback = new AuctionApi.AuctionCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onSuccessWithId(String id) {
                // Only a reply carrying an id leads on to the photo upload and to closing the
                // screen.
                uploadPhotos(id);
            }

            @Override
            public void onFailure() {
                // A failure without a message goes through onError with "", which showError turns
                // into the generic message.
                onError("");
            }

            @Override
            public void onError(String error) {
                btnSubmit.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
                showError(error);
            }
        };
        // The order matters: an active auction wins over an existing listing, and a new listing is
        // created only when neither applies. Both updates read listing, which comes from the same
        // quoteResponse.
        if (isActiveAuction()) {
            AuctionApi.updateExistingListing(this, listing.currentAuctionId, json, callback);
        } else if (quoteResponse != null && Boolean.TRUE.equals(quoteResponse.listingExist)) {
            AuctionApi.updateListing(this, listing.id, json, callback);
        } else {
            AuctionApi.createListing(this, json, callback);
        }
    }

    /** Uploads the photos picked to the listing saved, then tells the lists and the caller. */
    void uploadPhotos(final String listingId) {
        final List<Photo> pending = new ArrayList<>();
        for (Photo photo : photos) {
            // Only photos picked here carry base64, so photos already on the listing are skipped.
            if (photo.base64 != null) {
                photo.loading = true;
                pending.add(photo);
            }
        }
        photoAdapter.notifyDataSetChanged();
        Task.callInBackground(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                boolean uploaded = true;
                for (Photo photo : pending) {
                    // The &= keeps going after a failure, so every pending photo is tried and any
                    // one failure makes the result false. For example, three photos with the
                    // second failing give false.
                    uploaded &= ListingApi.uploadPicture(UploadDetailsActivity.this, photo.base64, listingId);
                }
                return uploaded;
            }
        }).continueWith(new Continuation<Boolean, Void>() {
            @Override
            public Void then(Task<Boolean> task) throws Exception {
                // The listing is already saved, so the screen closes whatever the photo result,
                // and the toast tells which case occurred. If the task threw, getResult is null
                // and the error toast is shown.
                Toast.makeText(UploadDetailsActivity.this, Boolean.TRUE.equals(task.getResult())
                        ? R.string.success_listing : R.string.error_photo_upload, Toast.LENGTH_LONG).show();
                LocalBroadcastManager.getInstance(UploadDetailsActivity.this).sendBroadcast(new Intent("intent_refresh_all"));
                setResult(RESULT_OK);
                finish();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /** The gallery, or the camera offered beside it; the photo comes back to onActivityResult. */
    void pickPhoto() {
        Intent chooser = Intent.createChooser(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), getString(R.string.add_photo));
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(MediaStore.ACTION_IMAGE_CAPTURE)});
        startActivityForResult(chooser, REQUEST_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and results without data are ignored.
        if (requestCode != REQUEST_PHOTO || resultCode != RESULT_OK || data == null) {
            return;
        }
        try {
            // The gallery answers with the picture's Uri, the camera with a small bitmap.
            Bitmap bitmap = data.getData() != null
                    ? BitmapFactory.decodeStream(getContentResolver().openInputStream(data.getData()))
                    : (Bitmap) data.getExtras().get("data");
            // An image wider than 1280 pixels is scaled to 1280 wide, keeping its aspect ratio:
            // 4000x3000 becomes 1280x960. Narrower images stay as they are.
            if (bitmap.getWidth() > 1280) {
                bitmap = Bitmap.createScaledBitmap(bitmap, 1280, bitmap.getHeight() * 1280 / bitmap.getWidth(), true);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // JPEG at quality 80. The base64 without line breaks is what uploadPhotos sends, while
            // the bitmap is kept for the grid.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            Photo photo = new Photo();
            photo.bitmap = bitmap;
            photo.base64 = Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
            photos.add(photo);
            photoAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            // Any failure, such as a null bitmap from a stream that could not be decoded, is
            // logged and shown as the generic message.
            ErrorLogger.log(e);
            showError("");
        }
    }

    /** A photo not sent yet just goes; one of the listing is deleted on the server first. */
    void removePhoto(final Photo photo) {
        // No fileId means the photo was picked here and never sent, so only the local list
        // changes.
        if (photo.fileId == null) {
            photos.remove(photo);
            photoAdapter.notifyDataSetChanged();
            return;
        }
        // While the delete runs, the grid shows a progress bar in place of the remove button.
        photo.loading = true;
        photoAdapter.notifyDataSetChanged();
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return ListingApi.deletePicture(UploadDetailsActivity.this, String.valueOf(listing.id), photo.fileId);
            }
        }).continueWith(new Continuation<String, Void>() {
            @Override
            public Void then(Task<String> task) throws Exception {
                photo.loading = false;
                // Only the exact reply "success" removes the photo; any other reply keeps it and
                // is passed to showError as the error key.
                if ("success".equals(task.getResult())) {
                    photos.remove(photo);
                } else {
                    showError(task.getResult());
                }
                photoAdapter.notifyDataSetChanged();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /** Makes a photo of the listing its thumbnail. */
    void setThumbnail(final Photo photo) {
        Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return ListingApi.setDefaultThumbnail(UploadDetailsActivity.this, listing.id, photo.fileId);
            }
        }).continueWith(new Continuation<String, Void>() {
            @Override
            public Void then(Task<String> task) throws Exception {
                // Any non-null reply counts as success. The mark then moves to this photo, because
                // the grid matches its path with thumbnail.
                if (task.getResult() != null) {
                    thumbnail = photo.path;
                    photoAdapter.notifyDataSetChanged();
                } else {
                    showError("");
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * A form field and the key it has in the listing JSON; a spinner field also has the options
     * it shows (key to label), or none when it shows the keys themselves.
     */
    static class Field {
        final UploadFieldView view;
        final String key;
        final Map<String, String> options;

        Field(UploadFieldView view, String key, Map<String, String> options) {
            this.view = view;
            this.key = key;
            this.options = options;
        }

        boolean isSpinner() {
            // Whether a field is a spinner is decided by whether its spinner view is visible, not
            // by whether it has options.
            return view.getSpinner().getVisibility() == View.VISIBLE;
        }

        /** The text typed, or the key of the option chosen ("" for the blank one). */
        String value() {
            if (!isSpinner()) {
                return view.getText().trim();
            }
            String label = view.getSpinner().getSelectedItem() != null ? view.getSpinner().getSelectedItem().toString() : "";
            // Maps the label back to its key: with options {"A":"Auto"} and "Auto" selected, "A"
            // is returned. A label that is not in the map is returned as it is.
            if (options != null) {
                for (Map.Entry<String, String> option : options.entrySet()) {
                    if (label.equals(option.getValue())) {
                        return option.getKey();
                    }
                }
            }
            return label;
        }

        /** The value in the server's format: a date or the end time shown cut is sent whole. */
        String sent() {
            try {
                // Keys ending in "_date" are parsed with the date format and "time_end" with the
                // time format, then both are formatted in the server's date format.
                if (key.endsWith("_date")) {
                    return DateUtils.getServerDateFormat().format(DateUtils.getDateFormat().parse(value()));
                } else if (key.equals("time_end")) {
                    return DateUtils.getServerDateFormat().format(DateUtils.getTimeFormat().parse(value()));
                }
            } catch (ParseException e) {
                // a hand-written date is sent as it is
            }
            return value();
        }

        /** Types a value, or chooses the option of that key or label; dates lose their time. */
        void set(String value) {
            if (!isSpinner()) {
                // For a date key, a 19-character value keeps its first 10 characters, and for
                // time_end its first 16. Other keys and shorter values are kept whole.
                int length = key.endsWith("_date") ? 10 : key.equals("time_end") ? 16 : value.length();
                view.getEdit().setText(value.substring(0, Math.min(length, value.length())));
                return;
            }
            // The value may be a key, which is mapped to its label, or already a label. If several
            // rows match, the last one wins, and no match leaves the selection as it was.
            String label = options != null && options.containsKey(value) ? options.get(value) : value;
            for (int i = 0; view.getSpinner().getAdapter() != null && i < view.getSpinner().getAdapter().getCount(); i++) {
                if (label.equals(String.valueOf(view.getSpinner().getAdapter().getItem(i)))) {
                    view.getSpinner().setSelection(i);
                }
            }
        }
    }

    /** A photo of the listing (fileId, path) or one picked here and not sent yet (bitmap, base64). */
    static class Photo {
        String fileId;
        String path;
        Bitmap bitmap;
        String base64;
        /**
         * True while an upload or delete runs; the grid then shows a progress bar in place of the
         * remove button.
         */
        boolean loading;
    }

    /** The photos, then a tile that adds one. A tap on a photo of the listing makes it the thumbnail. */
    class PhotoAdapter extends RecyclerView.Adapter<ImageViewHolder> {

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_upload_photo, parent, false));
        }

        @Override
        public void onBindViewHolder(ImageViewHolder holder, int position) {
            // Position photos.size() is the add tile, which is bound with a null photo.
            final Photo photo = position < photos.size() ? photos.get(position) : null;
            holder.btnRemove.setVisibility(photo != null && !photo.loading ? View.VISIBLE : View.GONE);
            holder.loading.setVisibility(photo != null && photo.loading ? View.VISIBLE : View.GONE);
            // The thumbnail mark goes by path equality, so a photo picked here has no path and
            // never carries the mark.
            holder.defaultText.setVisibility(photo != null && photo.path != null && photo.path.equals(thumbnail) ? View.VISIBLE : View.GONE);
            if (photo == null) {
                holder.image.setImageResource(android.R.drawable.ic_input_add);
            } else if (photo.bitmap != null) {
                holder.image.setImageBitmap(photo.bitmap);
            } else {
                // A listing photo is loaded from its server path with the CDN address in front.
                Glide.with(holder.itemView.getContext())
                        .load(ConfigManager.getCdnUrl() + photo.path)
                        .apply(new RequestOptions().centerCrop().placeholder(R.mipmap.picture_placeholder))
                        .into(holder.image);
            }
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (photo == null) {
                        pickPhoto();
                    } else if (photo.fileId != null) {
                        setThumbnail(photo);
                    }
                }
            });
            holder.btnRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The remove button is hidden on the add tile, so photo is not null here.
                    removePhoto(photo);
                }
            });
        }

        @Override
        public int getItemCount() {
            // One more than the number of photos for the add tile, so the grid always has at least
            // that tile.
            return photos.size() + 1;
        }
    }

    /**
     * Row holder for the photo grid; its views come from the view_upload_photo layout.
     */
    static class ImageViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.image)
        ImageView image;
        @BindView(R.id.btn_remove)
        ImageView btnRemove;
        @BindView(R.id.default_thumb)
        TextView defaultText;
        @BindView(R.id.loading)
        ProgressBar loading;

        ImageViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
