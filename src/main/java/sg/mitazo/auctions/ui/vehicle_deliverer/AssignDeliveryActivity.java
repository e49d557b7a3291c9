/*
 * Runs one screen for a vehicle delivery job. When the launching intent carries extra_add_new it
 * creates a new car entry; otherwise it shows the delivery named by extra_delivery_id and lets the
 * user assign, update, start, complete or cancel it. onCreate starts a fixed chain that runs on
 * the UI thread: loadDeliveryDetail fetches the job, then loadDrivers and loadAssigners fill the
 * two person spinners, and only the last link closes the progress dialog the first one opened. The
 * server's primaryAction list sets the submit button's label and what onSubmit does, and
 * availableActionList fills the options menu. Starting a job stores its id through ConfigManager
 * and schedules a repeating CheckInReceiver broadcast; completing or cancelling a job clears both.
 */
package sg.mitazo.auctions.ui.vehicle_deliverer;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.OnClick;

import carro.base.util.ErrorLogger;
import carro.base.core.ApiManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;

import java.io.IOException;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import sg.mitazo.auctions.R;
import sg.mitazo.auctions.api.AccountManager;
import sg.mitazo.auctions.api.VehicleOperationsApi;
import sg.mitazo.auctions.config.ConfigManager;
import sg.mitazo.auctions.item.DeliveryItem;
import sg.mitazo.auctions.item.ListingItem;
import sg.mitazo.auctions.models.ConfigurationResponse;
import sg.mitazo.auctions.models.DeliveryDetailResponse;
import sg.mitazo.auctions.models.MyInfo;
import sg.mitazo.auctions.models.VRDPerson;
import sg.mitazo.auctions.ui.base.ToolbarActivity;
import sg.mitazo.auctions.utils.DateUtils;

/**
 * Implements the Play services connection callbacks and location listener, so this one instance
 * gets the client connection and the position updates. The connection triggers the location
 * permission request. Both the permission result and each update copy the position into
 * CheckInReceiver's static fields, which startDelivery reads for its first check-in.
 */
public class AssignDeliveryActivity extends ToolbarActivity implements GoogleApiClient.ConnectionCallbacks, LocationListener {

    @BindView(R.id.loading)
    ProgressBar mLoading;
    @BindView(R.id.red_dot)
    TextView redDot;
    @BindView(R.id.text_car_plate_search)
    EditText carPlateSearch;
    @BindView(R.id.spinner_from)
    AutoCompleteTextView spinnerFrom;
    @BindView(R.id.spinner_to)
    AutoCompleteTextView spinnerTo;
    @BindView(R.id.scrollview)
    ScrollView mScrollView;
    @BindView(R.id.spinner_driver)
    Spinner mSpinnerDriver;
    @BindView(R.id.spinner_assigner)
    Spinner spinnerAssigner;
    @BindView(R.id.text_time_start)
    TextView mTextStartTime;
    @BindView(R.id.text_time_end)
    TextView mTextEndTime;
    @BindView(R.id.btn_submit)
    TextView mBtnSubmit;
    @BindView(R.id.text_due_date)
    TextView mTextDueDate;
    @BindView(R.id.car_plate)
    TextView mCarPlate;
    @BindView(R.id.receive_date)
    TextView mReceiveDate;
    @BindView(R.id.delivery_time_view)
    View mDeliveryTimeView;
    @BindView(R.id.search_btn)
    RelativeLayout searchBtn;
    @BindView(R.id.delivery_detail_view)
    RelativeLayout deliveryDetailView;
    @BindView(R.id.location_view)
    RelativeLayout locationView;
    @BindView(R.id.image)
    ImageView mImage;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.submit_view)
    RelativeLayout submitView;
    @BindView(R.id.search_view)
    LinearLayout searchView;
    @BindView(R.id.search_field)
    LinearLayout searchField;


    /**
     * One shared blocking spinner for every network call. It is not cancelable, so each success
     * and failure path has to dismiss it itself, or the screen stays covered.
     */
    private ProgressDialog progressDialog;
    /**
     * pendingIntent targets CheckInReceiver with request code 0 and no extras. Android matches
     * PendingIntents by intent and request code, and an equal one is rebuilt in every onCreate, so
     * cancel() in a later instance of this screen still stops an alarm that an earlier instance
     * set.
     */
    private AlarmManager alarmManager;
    private PendingIntent pendingIntent;
    /**
     * Date-only English pattern that onDueDate uses to read the shown due date back. parse(String)
     * stops at the first character it cannot match, so the trailing ", HH:mm" that dateTimeFormat
     * adds is ignored rather than rejected.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
    /**
     * Set from the car-plate checker's result in onActivityResult and sent as listing_id only when
     * it is non-null.
     */
    private Integer listingId;
    /**
     * Reads the server's start and end times. No locale is given, so it uses the device default.
     */
    private SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private int counter = 0;
    /**
     * driverNames and assignerNames are the spinner rows. Row 0 is blank, and row p corresponds to
     * drivers.get(p - 1) or assigners.get(p - 1). The adapters are built directly on these lists.
     */
    private List<String> driverNames = new ArrayList<>();
    private List<String> assignerNames = new ArrayList<>();
    private List<String> locationNames = new ArrayList<>();
    private List<VRDPerson> drivers = new ArrayList<>();
    private List<VRDPerson> assigners = new ArrayList<>();
    /**
     * Holds the chosen due date and time. submitAssignment formats this calendar, not the text
     * field, for due_date. It starts at the moment the activity is created.
     */
    private Calendar dueDateCalendar = Calendar.getInstance();
    /**
     * Number of the person being called. It is kept in a field because the call is placed later,
     * in onRequestPermissionsResult, which has no other way to get it.
     */
    private String phoneNumber;
    private DeliveryDetailResponse deliveryDetail;
    /**
     * Gives the dialog button labels. options is split on '|' with the positive label first, so
     * "Yes|No" gives positive "Yes" and negative "No". An empty options falls back to the yes and
     * no string resources.
     */
    private ConfigurationResponse.MessageConfirmation messageConfirmation;
    private DeliveryItem deliveryItem;
    private ListingItem listingItem;
    /**
     * Read from extra_delivery_id, and 0 when that extra is absent. Every delivery API call on
     * this screen sends it as a string.
     */
    private Integer deliveryId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The @BindView fields are used right after this call, so they must already be bound when
        // it returns.
        super.onCreate(savedInstanceState);
        // Only builds the client. onStart connects it, and onConnected then asks for location
        // permission.
        buildGoogleApiClient();
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        Intent alarmIntent = new Intent(this, CheckInReceiver.class);
        pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, 0);
        // Built once here and reused by loadDeliveryDetail, the submit paths and the start,
        // complete and cancel actions.
        progressDialog = new ProgressDialog(this, R.style.MyDialogTheme);
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        messageConfirmation = ConfigManager.getLogoutConfirmation();
        findViewById(R.id.title_main).setVisibility(View.GONE);
        // In add-new mode the car-plate search is offered and the job-only panels are hidden.
        // Otherwise the plate is fixed and the times and listing panel are shown.
        // loadDeliveryDetail changes this layout again once the server's actions are known.
        if (isAddNewMode()) {
            searchBtn.setVisibility(View.VISIBLE);
            deliveryDetailView.setVisibility(View.GONE);
            mDeliveryTimeView.setVisibility(View.GONE);
            submitView.setVisibility(View.VISIBLE);
            mBtnSubmit.setText("+ Add new Car");
            getSupportActionBar().setTitle("Add new Car");
        } else {
            mDeliveryTimeView.setVisibility(View.VISIBLE);
            deliveryDetailView.setVisibility(View.VISIBLE);
            searchField.setEnabled(false);
            searchBtn.setVisibility(View.GONE);
        }
        deliveryId = getIntent().getIntExtra("extra_delivery_id", 0);
        locationNames.clear();
        // A blank entry is ensured at index 0 so it can act as the hint row for both location
        // adapters. If the list already starts with a blank entry, nothing is inserted, so there
        // is never a second blank entry.
        locationNames = ConfigManager.getLocations();
        if (!locationNames.get(0).equals("")) {
            locationNames.add(0, "");
        }
        // Shows the current time until the server's due date, if there is one, replaces it.
        // dateTimeFormat is a field initialised when the object is constructed, so it already
        // exists here even though it is declared further down.
        mTextDueDate.setText(dateTimeFormat.format(Calendar.getInstance().getTime()));
        // Row 0 is the blank entry, so its text is empty and the hint shows in its place.
        ArrayAdapter<String> fromAdapter = new ArrayAdapter<String>(this
                , R.layout.simple_spinner_item_padding, locationNames) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (position == 0) {
                    ((TextView) v.findViewById(android.R.id.text1))
                            .setHint(R.string.hint_collection_location);
                }
                return v;
            }
        };
        fromAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinnerFrom.setAdapter(fromAdapter);
        ArrayAdapter<String> toAdapter = new ArrayAdapter<String>(this
                , R.layout.simple_spinner_item_padding, locationNames) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                if (position == 0) {
                    ((TextView) v.findViewById(android.R.id.text1))
                            .setHint(R.string.hint_collection_location);
                }
                return v;
            }
        };
        toAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spinnerTo.setAdapter(toAdapter);
        // Opens the full list on any touch, even when nothing has been typed. Returning false lets
        // the view still handle the touch normally, for focus and the cursor.
        spinnerFrom.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                spinnerFrom.showDropDown();
                return false;
            }
        });
        spinnerTo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                spinnerTo.showDropDown();
                return false;
            }
        });

        // Starts the load chain. The progress dialog opened there stays up until loadAssigners
        // finishes.
        loadDeliveryDetail();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each item's id and order is its index in availableActionList, so onOptionsItemSelected
        // can read the raw action back with get(itemId). Known action codes get readable titles,
        // and unknown codes are shown as they are.
        if (deliveryDetail != null && deliveryDetail.availableActionList != null
                && deliveryDetail.availableActionList.size() > 0) {
            for (int i = 0; i < deliveryDetail.availableActionList.size(); i++) {
                String value = deliveryDetail.availableActionList.get(i);
                if (value.equals("call_assigned_by")) {
                    value = "Call Assigner";
                } else if (value.equals("call_assigned_for")) {
                    value = "Call Assignee";
                } else if (value.equals("complete")) {
                    value = "Complete Delivery";
                } else if (value.equals("cancel")) {
                    value = "Cancel Delivery";
                } else if (value.equals("start")) {
                    value = "Start Delivery";
                } else if (value.equals("assign")) {
                    value = "Assign Delivery Job";
                } else if (value.equals("update")) {
                    value = "Update Delivery Job";
                }
                // check_in gets no menu item but still uses up its index, so the ids of the other
                // items keep matching their positions in the list.
                if (!value.equals("check_in"))
                    menu.add(0, i, i, value);
            }

        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar back arrow. Every other id is an action index set in onCreateOptionsMenu,
        // which only adds items once deliveryDetail has loaded.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else {
            String value = deliveryDetail.availableActionList.get(item.getItemId());
            if (!TextUtils.isEmpty(value)) {
                // Both call actions store the number in phoneNumber and ask for CALL_PHONE with
                // request code 9071. The call itself is placed in onRequestPermissionsResult once
                // that answer arrives.
                if (value.equals("call_assigned_by")) {
                    if (deliveryItem != null && deliveryItem.assigner != null) {
                        String name = deliveryItem.assigner.name;
                        phoneNumber = deliveryItem.assigner.phone;
                        // The confirmation labels come from messageConfirmation.options: element 1
                        // of the split is the negative label and element 0 the positive one.
                        new MaterialDialog.Builder(this).title(getString(R.string.call))
                                .content(DateUtils.formatCallMessage(this, name, phoneNumber))
                                .negativeText(!TextUtils.isEmpty(messageConfirmation.options) ? messageConfirmation.options.split("\\|")[1] : getString(R.string.no))
                                .negativeColor(getResources().getColor(R.color.colorAccent))
                                .positiveText(!TextUtils.isEmpty(messageConfirmation.options) ? messageConfirmation.options.split("\\|")[0] : getString(R.string.yes))
                                .positiveColor(getResources().getColor(R.color.colorAccent))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        ActivityCompat.requestPermissions(AssignDeliveryActivity.this,
                                                new String[]{Manifest.permission.CALL_PHONE},
                                                9071);
                                    }
                                })
                                .show();
                    }
                } else if (value.equals("call_assigned_for") && deliveryItem != null && deliveryItem.assignee != null) {
                    String name = deliveryItem.assignee.name;
                    phoneNumber = deliveryItem.assignee.phone;
                    new MaterialDialog.Builder(this).title(getString(R.string.call))
                            .content(DateUtils.formatCallMessage(this, name, phoneNumber))
                            .negativeText(!TextUtils.isEmpty(messageConfirmation.options) ? messageConfirmation.options.split("\\|")[1] : getString(R.string.no))
                            .negativeColor(getResources().getColor(R.color.colorAccent))
                            .positiveText(!TextUtils.isEmpty(messageConfirmation.options) ? messageConfirmation.options.split("\\|")[0] : getString(R.string.yes))
                            .positiveColor(getResources().getColor(R.color.colorAccent))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    ActivityCompat.requestPermissions(AssignDeliveryActivity.this,
                                            new String[]{Manifest.permission.CALL_PHONE},
                                            9071);
                                }
                            })
                            .show();
                } else if (value.equals("complete")) {
                    completeDelivery();
                } else if (value.equals("cancel")) {
                    cancelDelivery();
                } else if (value.equals("assign")) {
                    submitAssignment();
                } else if (value.equals("update")) {
                    // The first choice of update unlocks the form. Choosing it again while the
                    // submit bar is showing submits the form instead.
                    enableEditing();
                } else if (value.equals("start")) {
                    startDelivery();
                }
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_assign_delivery;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 9071 is the call request. The permission is checked again instead of being read from
        // grantResults. A '+' is always put in front of phoneNumber in the tel: URI. Any failure
        // to start the call is logged and not shown to the user.
        if (requestCode == 9071) {
            try {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    Intent callIntent = new Intent(Intent.ACTION_CALL);
                    callIntent.setData(Uri.parse("tel:+" + phoneNumber));
                    startActivity(callIntent);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        } else if (requestCode == 111
                && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // Request 111 comes from onConnected and needs both location permissions. The last
            // known fix, if there is one, goes into CheckInReceiver's static coordinates, and the
            // first geocoded address line goes into lastAddress, the same way onLocationChanged
            // does it.
            try {
                lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
                if (lastLocation != null) {
                    double latitude = lastLocation.getLatitude();
                    double longitude = lastLocation.getLongitude();
                    CheckInReceiver.latitude = latitude;
                    CheckInReceiver.longitude = longitude;
                    Geocoder gcd = new Geocoder(getApplicationContext(), Locale.getDefault());
                    // A geocoder lookup can throw IOException, which is only printed. The
                    // coordinates have already been stored by then, so check-ins still get them.
                    List<Address> addresses = gcd.getFromLocation(latitude, longitude, 1);
                    if (addresses != null && addresses.size() > 0) {
                        String location = addresses.get(0).getAddressLine(0);
                        CheckInReceiver.lastAddress = location;
                        ErrorLogger.log("location : " + location);
                    }
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * First link of the load chain. The fetch runs on a background thread and the continuation
     * runs on the UI thread, so views can be changed there. If the result or its delivery is null,
     * as after a failed call, all view setup is skipped, but loadDrivers still runs so the
     * progress dialog is still dismissed.
     */
    private void loadDeliveryDetail() {
        progressDialog.show();
        Task.callInBackground(new Callable<DeliveryDetailResponse>() {
            @Override
            public DeliveryDetailResponse call() throws Exception {
                return VehicleOperationsApi.getDeliveryDetail(AssignDeliveryActivity.this, String.valueOf(deliveryId));
            }
        }).continueWith(new Continuation<DeliveryDetailResponse, Void>() {
            @Override
            public Void then(Task<DeliveryDetailResponse> task) throws Exception {
                if (task.getResult() != null && task.getResult().delivery != null) {
                    deliveryDetail = task.getResult();
                    deliveryItem = task.getResult().delivery;
                    // The plate also fills the search box, which validateForm requires to be
                    // non-empty before any submit.
                    if (!TextUtils.isEmpty(deliveryItem.carPlate)) {
                        carPlateSearch.setText(deliveryItem.carPlate);
                        mCarPlate.setText(deliveryItem.carPlate);
                        mReceiveDate.setText(deliveryItem.carPlate);
                    } else {
                        mCarPlate.setText(R.string.none);
                        mReceiveDate.setText(R.string.none);
                    }
                    // Start and end times come in serverDateFormat (yyyy-MM-dd HH:mm:ss) and are
                    // shown in dateTimeFormat (dd MMM yyyy, HH:mm); a time in another format is
                    // shown as it came. They are shown only for existing jobs.
                    if (!isAddNewMode()) {
                        if (!TextUtils.isEmpty(deliveryItem.timeStart)) {
                            Date startTime = serverDateFormat.parse(deliveryItem.timeStart, new ParsePosition(0));
                            mTextStartTime.setText(startTime == null ? deliveryItem.timeStart : dateTimeFormat.format(startTime));
                        }
                        if (!TextUtils.isEmpty(deliveryItem.timeEnd)) {
                            Date endTime = serverDateFormat.parse(deliveryItem.timeEnd, new ParsePosition(0));
                            mTextEndTime.setText(endTime == null ? deliveryItem.timeEnd : dateTimeFormat.format(endTime));
                        }
                    }
                    // The condition amounts to primaryAction being non-null with at least one
                    // entry. Only its first entry is ever read.
                    if (deliveryDetail.primaryAction != null && (deliveryDetail.primaryAction == null ||
                            deliveryDetail.primaryAction.size() != 0)) {

                        if (getIntent().hasExtra("extra_add_new")) {
                            ((TextView) findViewById(R.id.title_main))
                                    .setText("Add New Delivery Job");
                        } else {
                            // Only assign and update get their own titles. Every other action,
                            // including unknown ones, gets Job Details.
                            String action = deliveryDetail.primaryAction.get(0);
                            switch (action) {
                                case "assign":
                                    setTitle("Assign Driver For Delivery");
                                    break;
                                case "update":
                                    setTitle("Update Delivery");
                                    break;
                                case "start":
                                case "complete":
                                default:
                                    setTitle("Job Details");
                                    break;
                            }
                        }
                        // For assign and update the form stays editable: the location fields lose
                        // their framed background and all pickers are enabled. Any other first
                        // action goes to read-only mode through showJobDetails, and so does an
                        // empty or missing primaryAction.
                        if (deliveryDetail.primaryAction.get(0).equals("assign") ||
                                deliveryDetail.primaryAction.get(0).equals("update")) {
                            submitView.setVisibility(View.VISIBLE);
                            if (deliveryDetail.primaryAction.get(0).equals("assign")) {
                                mBtnSubmit.setText("Assign Delivery");
                            } else {
                                mBtnSubmit.setText("Update Delivery");
                            }
                            spinnerFrom.setEnabled(true);
                            findViewById(R.id.from_view).setBackgroundResource(0);
                            spinnerTo.setEnabled(true);
                            findViewById(R.id.to_view).setBackgroundResource(0);
                            mSpinnerDriver.setEnabled(true);
                            spinnerAssigner.setEnabled(true);
                            mTextDueDate.setEnabled(true);
                            locationView.setEnabled(true);
                        } else {
                            showJobDetails();
                        }
                    } else {
                        showJobDetails();
                    }
                    // The server's locations are set as plain text, so they show even when they
                    // are not in locationNames.
                    if (!TextUtils.isEmpty(deliveryItem.locationFrom)) {
                        spinnerFrom.setText(deliveryItem.locationFrom);
                    }
                    if (!TextUtils.isEmpty(deliveryItem.locationTo)) {
                        spinnerTo.setText(deliveryItem.locationTo);
                    }
                    // The server due date replaces dueDateCalendar (one in another format leaves it
                    // at now). Unless the user picks a new date, the same value is sent back on submit.
                    if (!TextUtils.isEmpty(deliveryItem.dueDate) && ListingItem.parseDateTime(deliveryItem.dueDate) != null) {
                        dueDateCalendar = Calendar.getInstance();
                        dueDateCalendar.setTime(ListingItem.parseDateTime(deliveryItem.dueDate));
                        mTextDueDate.setText(dateTimeFormat.format(dueDateCalendar.getTime()));
                    }
                    // Listing panel. A tap opens VRRDetailActivity only when a receiving receipt
                    // exists, and the listing is passed to it as JSON made with the shared Gson.
                    if (deliveryItem.listing != null) {
                        listingItem = deliveryItem.listing;
                        if (listingItem.receivingReceipt != null) {
                            deliveryDetailView.setVisibility(View.VISIBLE);
                            deliveryDetailView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    ImageView blurredImage = findViewById(R.id.image);
                                    android.support.v4.app.ActivityOptionsCompat options;
                                    // The shared-element transition named "img" needs Lollipop or
                                    // later. On older devices the detail screen starts without it.
                                    if (blurredImage != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        options = android.support.v4.app.ActivityOptionsCompat.makeSceneTransitionAnimation(AssignDeliveryActivity.this, blurredImage, "img");
                                    } else {
                                        options = null;
                                    }
                                    Intent intent = new Intent(AssignDeliveryActivity.this
                                            , VRRDetailActivity.class);
                                    intent.putExtra("extra_listing_item",
                                            ApiManager.getInstance().getGson().toJson(deliveryItem.listing));
                                    if (options != null) {
                                        startActivity(intent, options.toBundle());
                                    } else {
                                        startActivity(intent);
                                    }
                                }
                            });
                        } else {
                            deliveryDetailView.setVisibility(View.GONE);
                        }
                        mTitle.setText(listingItem.title);
                        if (!TextUtils.isEmpty(listingItem.urlPath)) {
                            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                                    .fitCenter()
                                    .placeholder(R.mipmap.picture_placeholder)
                                    .dontAnimate();
                            // The image URL is the configured CDN base joined to the listing's
                            // relative path, with a placeholder shown while it loads.
                            Glide.with(mImage.getContext())
                                    .load(ConfigManager.getCdnUrl() + listingItem.urlPath)
                                    .apply(options)
                                    .into(mImage);
                        }
                        // Rebuilds the options menu now that availableActionList is known. Before
                        // this point the menu has no action items.
                        invalidateOptionsMenu();
                    } else {
                        deliveryDetailView.setVisibility(View.GONE);
                    }
                }
                // Reached on both success and failure, so the chain always goes on to the spinners
                // and the dialog is always closed.
                loadDrivers();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Read-only mode. It locks the plate, locations, pickers and due date and greys their labels.
     * The submit bar stays only when primaryAction has an entry. start, complete and cancel
     * relabel the button; any other first action leaves the label as it was.
     */
    private void showJobDetails() {
        setTitle("Job Details");
        searchBtn.setVisibility(View.GONE);
        carPlateSearch.setEnabled(false);
        searchField.setEnabled(false);
        if (deliveryDetail.primaryAction != null && (deliveryDetail.primaryAction == null ||
                deliveryDetail.primaryAction.size() != 0)) {
            submitView.setVisibility(View.VISIBLE);
            if (deliveryDetail.primaryAction.get(0).equals("start")) {
                mBtnSubmit.setText("Start Delivery");
            } else if (deliveryDetail.primaryAction.get(0).equals("complete")) {
                mBtnSubmit.setText("Complete Delivery");
            } else if (deliveryDetail.primaryAction.get(0).equals("cancel")) {
                mBtnSubmit.setText("Cancel Delivery");
            }
        } else {
            submitView.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.from_text)).setTextColor(getResources().getColor(R.color.car_detail_title));
        ((TextView) findViewById(R.id.to_text)).setTextColor(getResources().getColor(R.color.car_detail_title));
        spinnerFrom.setEnabled(false);
        spinnerTo.setEnabled(false);
        mSpinnerDriver.setEnabled(false);
        spinnerAssigner.setEnabled(false);
        mTextDueDate.setEnabled(false);
        mTextDueDate.setEnabled(false);
        locationView.setEnabled(false);
        mTextDueDate.setTextColor(getResources().getColor(R.color.car_detail_title));
    }

    /**
     * Opens the date picker at the shown due date, read with the date-only English dateFormat. If
     * the text does not parse, for example because the device's month names are not English, the
     * error is logged and the picker opens at today. Picking a date then leads to the time picker
     * through dateSetListener.
     */
    @OnClick(R.id.text_due_date)
    void onDueDate() {
        Calendar calendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(mTextDueDate.getText())) {
            try {
                calendar.setTime(dateFormat.parse(mTextDueDate.getText().toString()));

            } catch (ParseException e) {
                ErrorLogger.log(e);
            }
        }
        DatePickerDialog dialog = new DatePickerDialog(this, dateSetListener, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        dialog.setTitle("Select Date");
        dialog.show();
    }

    /**
     * Second link of the load chain. On success drivers becomes the server list, plus one entry
     * for the delivery's assignee at the end when there is one, and driverNames is rebuilt with a
     * blank row 0. A failed or empty response leaves the spinner as it was. loadAssigners is
     * called either way.
     */
    private void loadDrivers() {
        Task.callInBackground(new Callable<List<VRDPerson>>() {
            @Override
            public List<VRDPerson> call() throws Exception {
                return VehicleOperationsApi.getDrivers(AssignDeliveryActivity.this);
            }
        }).continueWith(new Continuation<List<VRDPerson>, Void>() {
            @Override
            public Void then(Task<List<VRDPerson>> task) throws Exception {
                if (task.isFaulted()) {
                    ErrorLogger.log(task.getError());
                } else {
                    List<VRDPerson> items = task.getResult();
                    if (items != null && !items.isEmpty()) {
                        drivers.clear();
                        drivers.addAll(task.getResult());
                        if (deliveryItem != null && deliveryItem.assignee != null) {
                            VRDPerson person = new VRDPerson();
                            person.name = deliveryItem.assignee.name;
                            person.id = deliveryItem.assignee.id;
                            drivers.add(person);
                        }
                        driverNames = new ArrayList<>();
                        MyInfo myInfo = AccountManager.getMyInfo(null);
                        int counter = 0;
                        int selected = -1;
                        int myIndex = -1;
                        // The blank row comes first, so spinner row p corresponds to drivers.get(p
                        // - 1).
                        driverNames.add("");
                        for (VRDPerson person : drivers) {
                            driverNames.add(person.name);
                            // counter is the index into drivers. For example, a match at drivers
                            // index 2 is spinner row 3, which is why selected + 1 is used below.
                            if (deliveryDetail != null && deliveryDetail.delivery != null &&
                                    deliveryDetail.delivery.assignedFor != null &&
                                    deliveryDetail.delivery.assignedFor.equals(person.id)) {
                                selected = counter;
                            }
                            // myIndex records where the signed-in user appears in the list. It
                            // is used only when no assignedFor match was found.
                            if (myInfo.userId.equals(person.id)) {
                                myIndex = counter;
                            }
                            counter++;
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(AssignDeliveryActivity.this
                                , R.layout.simple_spinner_item_center, driverNames) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View v = super.getView(position, convertView, parent);
                                if (position == 0) {
                                    TextView text = v.findViewById(android.R.id.text1);
                                    text.setHint(R.string.choose_driver);
                                    text.setGravity(Gravity.CENTER);
                                }
                                return v;
                            }
                        };
                        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_center);
                        mSpinnerDriver.setAdapter(adapter);
                        if (selected != -1) {
                            mSpinnerDriver.setSelection(selected + 1);
                        } else if (myIndex != -1 && deliveryItem != null && deliveryItem.assignee != null) {
                            driverNames.add(deliveryItem.assignee.name);
                            mSpinnerDriver.setSelection(driverNames.size() - 1);
                        }
                    }
                }
                loadAssigners();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Last link of the load chain. It dismisses the progress dialog first, so the dialog closes on
     * failure too. It builds the list the same way loadDrivers does, appending the delivery's
     * assigner and using assignedBy to pick the selected row.
     */
    private void loadAssigners() {
        Task.callInBackground(new Callable<List<VRDPerson>>() {
            @Override
            public List<VRDPerson> call() throws Exception {
                return VehicleOperationsApi.getAssigners(AssignDeliveryActivity.this);
            }
        }).continueWith(new Continuation<List<VRDPerson>, Void>() {
            @Override
            public Void then(Task<List<VRDPerson>> task) throws Exception {
                progressDialog.dismiss();
                if (task.isFaulted()) {
                    ErrorLogger.log(task.getError());
                } else {
                    List<VRDPerson> items = task.getResult();
                    if (items != null && !items.isEmpty()) {
                        assigners.clear();
                        assigners.addAll(task.getResult());
                        assignerNames = new ArrayList<>();
                        if (deliveryItem != null && deliveryItem.assigner != null) {
                            VRDPerson person = new VRDPerson();
                            person.name = deliveryItem.assigner.name;
                            person.id = deliveryItem.assigner.id;
                            assigners.add(person);
                        }
                        MyInfo myInfo = AccountManager.getMyInfo(null);
                        int counter = 0;
                        int selected = -1;
                        int myIndex = -1;
                        assignerNames.add("");
                        for (VRDPerson person : assigners) {
                            assignerNames.add(person.name);
                            if (myInfo.userId.equals(person.id)) {
                                myIndex = counter;
                            }
                            // Same offset as the drivers spinner: assigners index counter is
                            // spinner row counter + 1.
                            if (deliveryDetail != null && deliveryDetail.delivery.assignedBy != null
                                    && deliveryDetail.delivery.assignedBy.equals(person.id)) {
                                selected = counter;
                            }
                            counter++;
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(AssignDeliveryActivity.this,
                                R.layout.simple_spinner_item_center, assignerNames) {
                            @Override
                            public View getView(int position, View convertView, ViewGroup parent) {
                                View v = super.getView(position, convertView, parent);
                                if (position == 0) {
                                    TextView text = v.findViewById(android.R.id.text1);
                                    text.setHint(R.string.choose_assigner);
                                    text.setGravity(Gravity.CENTER);
                                }
                                return v;
                            }
                        };
                        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_center);
                        spinnerAssigner.setAdapter(adapter);
                        if (selected != -1) {
                            spinnerAssigner.setSelection(selected + 1);
                        } else if (myIndex != -1 && deliveryItem != null && deliveryItem.assigner != null) {
                            assignerNames.add(deliveryItem.assigner.name);
                            spinnerAssigner.setSelection(assignerNames.size() - 1);
                        }
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Returns true when at least one field fails, so callers stop on true. Every field is checked,
     * so all errors show at once. The view then scrolls to the first failing section in screen
     * order: plate, driver, locations, then due date.
     */
    private boolean validateForm() {
        boolean isError = false;
        if (TextUtils.isEmpty(carPlateSearch.getText().toString())) {
            carPlateSearch.setError(getString(R.string.required_field));
            isError = true;
        } else {
            carPlateSearch.setError(null);
        }
        // Row 0 is the blank hint row, so it counts as no driver chosen. The error is set on the
        // spinner's selected row view, whose text also turns red.
        if (mSpinnerDriver.getSelectedItemPosition() == 0) {
            TextView selectedView = (TextView) mSpinnerDriver.getSelectedView();
            selectedView.setError(getString(R.string.required_field));
            selectedView.setTextColor(Color.RED);
            isError = true;
        } else {
            ((TextView) mSpinnerDriver.getSelectedView()).setError(null);
        }
        if (TextUtils.isEmpty(spinnerFrom.getText().toString())) {
            spinnerFrom.setError(getString(R.string.required_field));
            isError = true;
        } else {
            spinnerFrom.setError(null);
        }
        if (TextUtils.isEmpty(spinnerTo.getText().toString())) {
            spinnerTo.setError(getString(R.string.required_field));
            isError = true;
        } else {
            spinnerTo.setError(null);
        }
        if (TextUtils.isEmpty(mTextDueDate.getText())) {
            mTextDueDate.setError(getString(R.string.required_field));
            isError = true;
        } else {
            try {
                mTextDueDate.setError(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (isError) {
            if (!TextUtils.isEmpty(carPlateSearch.getError())) {
                mScrollView.smoothScrollTo(0, searchView.getTop());
            } else if (mSpinnerDriver.getSelectedItemPosition() == 0) {
                mScrollView.smoothScrollTo(0, findViewById(R.id.driver_title).getTop());
            } else if (!TextUtils.isEmpty(spinnerFrom.getError()) || !TextUtils.isEmpty(spinnerTo.getError())) {
                mScrollView.smoothScrollTo(0, findViewById(R.id.location_title).getTop());
            } else if (!TextUtils.isEmpty(mTextDueDate.getError())) {
                mScrollView.smoothScrollTo(0, findViewById(R.id.due_date_title).getTop());
            }
        }
        return isError;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 345 matches the request made in onSearchCarPlatePressed. Each value is taken only when
        // it is present, so a result that carries only a plate keeps the previous listingId.
        if (345 == requestCode && resultCode == RESULT_OK && data != null) {
            if (data.hasExtra("extra_listing_id")) {
                listingId = data.getIntExtra("extra_listing_id", 0);
            }
            if (data.hasExtra("extra_car_plate") &&
                    !TextUtils.isEmpty(data.getStringExtra("extra_car_plate"))) {
                carPlateSearch.setText(data.getStringExtra("extra_car_plate"));
            }
        }
    }

    @OnClick(R.id.search_btn)
    void onSearchCarPlatePressed() {
        // Passes any typed plate so the checker can start from it. The answer comes back through
        // onActivityResult with request code 345.
        Intent intent = new Intent(this, CarPlateCheckerActivity.class);
        if (!TextUtils.isEmpty(carPlateSearch.getText().toString())) {
            intent.putExtra("extra_car_plate", carPlateSearch.getText().toString());
        }
        startActivityForResult(intent, 345);
    }

    @OnClick(R.id.btn_submit)
    void onSubmit() {
        // Add-new mode always submits. Otherwise the first primaryAction picks the step, matching
        // the button label set in loadDeliveryDetail or showJobDetails. A first action outside
        // these five does nothing.
        if (getIntent().hasExtra("extra_add_new")) {
            submitAssignment();
        } else {
            if (deliveryDetail.primaryAction.get(0).equals("assign") ||
                    deliveryDetail.primaryAction.get(0).equals("update")) {
                submitAssignment();
            } else if (deliveryDetail.primaryAction.get(0).equals("start")) {
                startDelivery();
            } else if (deliveryDetail.primaryAction.get(0).equals("complete")) {
                completeDelivery();
            } else if (deliveryDetail.primaryAction.get(0).equals("cancel")) {
                cancelDelivery();
            }
        }
    }

    /**
     * Called for the update menu action. The first call unlocks the form and shows the submit bar;
     * once the bar is visible, a later call submits instead.
     */
    private void enableEditing() {
        if (submitView.getVisibility() == View.VISIBLE) {
            submitAssignment();
        } else {
            submitView.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.from_text)).setTextColor(Color.BLACK);
            ((TextView) findViewById(R.id.to_text)).setTextColor(Color.BLACK);
            mTextDueDate.setTextColor(Color.BLACK);
            spinnerFrom.setEnabled(true);
            spinnerTo.setEnabled(true);
            mSpinnerDriver.setEnabled(true);
            mTextDueDate.setEnabled(true);
            mSpinnerDriver.setEnabled(true);
            mTextDueDate.setEnabled(true);
            locationView.setEnabled(true);
            int spinnerFromIndex = locationNames.indexOf(spinnerFrom.getText().toString());
            int spinnerToIndex = locationNames.indexOf(spinnerTo.getText().toString());
            if (spinnerFromIndex != -1) {
                spinnerFrom.setText(locationNames.get(spinnerFromIndex));
            }
            if (spinnerToIndex != -1) {
                spinnerTo.setText(locationNames.get(spinnerToIndex));
            }
            // A new adapter over the same driverNames list replaces the old one, and the previous
            // row position is restored so the chosen driver stays selected.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(AssignDeliveryActivity.this
                    , R.layout.simple_spinner_item_center, driverNames) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View v = super.getView(position, convertView, parent);
                    if (position == 0) {
                        TextView text = v.findViewById(android.R.id.text1);
                        text.setHint(R.string.choose_driver);
                        text.setGravity(Gravity.CENTER);
                    }
                    return v;
                }
            };
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item_center);
            int selected = mSpinnerDriver.getSelectedItemPosition();
            mSpinnerDriver.setAdapter(adapter);
            if (selected != -1) {
                mSpinnerDriver.setSelection(selected);
            }
        }
    }

    /**
     * Asks for confirmation in a dialog that cannot be dismissed without a button, then calls
     * completeDeliveryJob with a location string set in code. On success it tells other screens to
     * switch to the delivered tab, clears the stored delivery id, stops the check-in alarm and
     * shows a success dialog whose button closes this screen.
     */
    private void completeDelivery() {
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .customView(R.layout.view_start_delivery_confirmation, true)
                .cancelable(false)
                .build();
        ((ImageView) dialog.findViewById(R.id.img)).setImageResource(R.mipmap.ic_delivered);
        ((TextView) dialog.findViewById(R.id.desc)).setText("Are you sure you want to complete this delivery job?");
        Button btnNo = (Button) dialog.findViewById(R.id.no_btn);
        btnNo.setText(!TextUtils.isEmpty(messageConfirmation.options) ? messageConfirmation.options.split("\\|")[1] : getString(R.string.no));
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button btnYes = (Button) dialog.findViewById(R.id.yes_btn);
        btnYes.setText(!TextUtils.isEmpty(messageConfirmation.options) ? messageConfirmation.options.split("\\|")[0] : getString(R.string.yes));
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    JSONObject params = new JSONObject();
                    params.put("location", "Sample Road");
                    progressDialog.show();
                    VehicleOperationsApi.completeDeliveryJob(AssignDeliveryActivity.this, String.valueOf(deliveryId), params,
                            new VehicleOperationsApi.SimpleCallback() {
                                @Override
                                public void onDone() {
                                    progressDialog.dismiss();
                                    android.support.v4.content.LocalBroadcastManager.getInstance(AssignDeliveryActivity.this)
                                            .sendBroadcast(new Intent("request_change_tab_delivered"));
                                    // alarmManager is set in onCreate. cancel() finds the alarm
                                    // from startDelivery through the equal PendingIntent.
                                    if (alarmManager != null) {
                                        ConfigManager.clearDeliveryId();
                                        alarmManager.cancel(pendingIntent);
                                    }
                                    final MaterialDialog successDialog = new MaterialDialog.Builder(AssignDeliveryActivity.this)
                                            .customView(R.layout.view_success_listing, true)
                                            .cancelable(false)
                                            .build();
                                    ((ImageView) successDialog.findViewById(R.id.success_img))
                                            .setImageResource(R.mipmap.ic_delivered);
                                    ((TextView) successDialog.findViewById(R.id.title)).setText("Delivered");
                                    ((TextView) successDialog.findViewById(R.id.desc)).setText("Your job has been completed.");
                                    Button btnBackHome = (Button) successDialog.findViewById(R.id.back_home_btn);
                                    btnBackHome.setText("Done");
                                    btnBackHome.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            successDialog.dismiss();
                                            finish();
                                        }
                                    });
                                    successDialog.show();
                                }

                                // Server error text is first looked up in ConfigManager's
                                // messages. The raw text is shown when there is no mapping, and a
                                // fixed message when the server sent none. The other action
                                // callbacks here use the same pattern.
                                @Override
                                public void onMessage(String message) {
                                    progressDialog.dismiss();
                                    if (!TextUtils.isEmpty(message)) {
                                        String msg = ConfigManager.getMessage(message);
                                        if (!TextUtils.isEmpty(msg)) {
                                            Toast.makeText(AssignDeliveryActivity.this, msg, Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(AssignDeliveryActivity.this, message, Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(AssignDeliveryActivity.this, "Failed to complete task...", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }

    @OnClick(R.id.maps)
    void onMapPressed() {
        // Needs both locations. It opens a driving route from the From text to the To text through
        // an ACTION_VIEW maps URL, with the texts put into the URL as typed.
        if (!TextUtils.isEmpty(spinnerFrom.getText().toString()) &&
                !TextUtils.isEmpty(spinnerTo.getText().toString())) {
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse("http://maps.google.com/maps?" +
                            "saddr=" + spinnerFrom.getText().toString() +
                            "&daddr=" + spinnerTo.getText().toString() + "&mode=driving"));
            startActivity(intent);
        } else {
            Toast.makeText(this, "Please select both location first!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Confirms, then calls acceptDeliveryJob. On success it stores the delivery id for later
     * check-ins and sends one check-in right away if location permission is held. It then switches
     * other screens to the in-process tab and schedules the repeating alarm on the
     * ELAPSED_REALTIME clock, which does not wake the device. Last it shows a success dialog that
     * closes this screen.
     */
    private void startDelivery() {
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .customView(R.layout.view_start_delivery_confirmation, true)
                .cancelable(false)
                .build();
        ((TextView) dialog.findViewById(R.id.desc)).setText("Are you sure you want to start this delivery job?");
        Button btnNo = (Button) dialog.findViewById(R.id.no_btn);
        btnNo.setText(!TextUtils.isEmpty(messageConfirmation.options) ? messageConfirmation.options.split("\\|")[1] : getString(R.string.no));
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Button btnYes = (Button) dialog.findViewById(R.id.yes_btn);
        btnYes.setText(!TextUtils.isEmpty(messageConfirmation.options) ? messageConfirmation.options.split("\\|")[0] : getString(R.string.yes));
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                try {
                    JSONObject params = new JSONObject();
                    params.put("location", "Sample Road");
                    progressDialog.show();
                    VehicleOperationsApi.acceptDeliveryJob(AssignDeliveryActivity.this, String.valueOf(deliveryId)
                            , params, new VehicleOperationsApi.SimpleCallback() {
                                @Override
                                public void onDone() {
                                    progressDialog.dismiss();
                                    ConfigManager.saveDeliveryId(String.valueOf(deliveryId));
                                    if (ActivityCompat.checkSelfPermission(AssignDeliveryActivity.this,
                                            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                                            && ActivityCompat.checkSelfPermission(AssignDeliveryActivity.this,
                                            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                                        // The immediate check-in runs off the UI thread. It sends
                                        // the coordinates last stored in CheckInReceiver as
                                        // "lat:<latitude> ,long:<longitude>", and nothing here
                                        // observes how it turns out.
                                        Task.callInBackground(new Callable<Void>() {
                                            @Override
                                            public Void call() throws Exception {
                                                String loc = "lat:" +
                                                        CheckInReceiver.latitude + " ," +
                                                        "long:" + CheckInReceiver.longitude;
                                                JSONObject params = new JSONObject();
                                                params.put("location", loc);
                                                VehicleOperationsApi.checkIn(AssignDeliveryActivity.this,
                                                        params, ConfigManager.getDeliveryId());
                                                return null;
                                            }
                                        });
                                    }
                                    android.support.v4.content.LocalBroadcastManager.getInstance(AssignDeliveryActivity.this)
                                            .sendBroadcast(new Intent("request_change_tab_in_process"));
                                    // Check-in broadcast every five minutes while the job is running
                                    alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() +
                                            300000L, 300000L, pendingIntent);
                                    ConfigManager.saveDeliveryId(String.valueOf(deliveryId));

                                    final MaterialDialog successDialog = new MaterialDialog.Builder(AssignDeliveryActivity.this)
                                            .customView(R.layout.view_success_listing, true)
                                            .cancelable(false)
                                            .build();
                                    ((ImageView) successDialog.findViewById(R.id.success_img))
                                            .setImageResource(R.mipmap.ic_job_accepted);
                                    ((TextView) successDialog.findViewById(R.id.title)).setText("Job Accepted");
                                    ((TextView) successDialog.findViewById(R.id.desc)).setText("You're ready to go!");
                                    Button btnBackHome = (Button) successDialog.findViewById(R.id.back_home_btn);
                                    btnBackHome.setText("Go to Delivery Screen");
                                    btnBackHome.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            successDialog.dismiss();
                                            finish();
                                        }
                                    });
                                    successDialog.show();
                                }

                                @Override
                                public void onMessage(String message) {
                                    progressDialog.dismiss();
                                    if (!TextUtils.isEmpty(message)) {
                                        String msg = ConfigManager.getMessage(message);
                                        if (!TextUtils.isEmpty(msg)) {
                                            Toast.makeText(AssignDeliveryActivity.this, msg, Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(AssignDeliveryActivity.this, message, Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(AssignDeliveryActivity.this, "Failed to accept job...", Toast.LENGTH_LONG).show();
                                    }
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }

    /**
     * Unlike complete and start, this runs at once with no confirmation. On success it shows a
     * toast, switches other screens to the need tab, clears the stored delivery id, stops the
     * check-in alarm and closes the screen.
     */
    private void cancelDelivery() {
        try {
            JSONObject params = new JSONObject();
            params.put("location", "Sample Road");
            progressDialog.show();
            VehicleOperationsApi.cancelDeliveryJob(this, String.valueOf(deliveryId), params, new VehicleOperationsApi.SimpleCallback() {
                @Override
                public void onDone() {
                    Toast.makeText(AssignDeliveryActivity.this, "Job has been cancelled", Toast.LENGTH_LONG).show();
                    android.support.v4.content.LocalBroadcastManager.getInstance(AssignDeliveryActivity.this).sendBroadcast(new Intent("request_change_tab_need"));
                    if (alarmManager != null) {
                        ConfigManager.clearDeliveryId();
                        alarmManager.cancel(pendingIntent);
                    }
                    progressDialog.dismiss();
                    finish();
                }

                @Override
                public void onMessage(String message) {
                    progressDialog.dismiss();
                    if (!TextUtils.isEmpty(message)) {
                        String msg = ConfigManager.getMessage(message);
                        if (!TextUtils.isEmpty(msg)) {
                            Toast.makeText(AssignDeliveryActivity.this, msg, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(AssignDeliveryActivity.this, message, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(AssignDeliveryActivity.this, "Failed to cancel delivery job...", Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Validates, then shows a summary of plate, driver, locations, assigner and due date in a
     * confirmation dialog, hiding any section with nothing to show. The dialog's own submit button
     * builds the request and passes it to addNewCar in add-new mode or to assignDriver otherwise.
     * Both of those close the dialog when the call returns.
     */
    private void submitAssignment() {
        if (validateForm()) {
            return;
        }
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_delivery_confirmation, null);
        TextView textDriver = dialogView.findViewById(R.id.text_driver);
        TextView textLocationFrom = dialogView.findViewById(R.id.text_location_from);
        TextView textLocationTo = dialogView.findViewById(R.id.text_location_to);
        TextView textAssigner = dialogView.findViewById(R.id.text_assigner);
        TextView textDueDate = dialogView.findViewById(R.id.text_due_date);

        if (!TextUtils.isEmpty(carPlateSearch.getText().toString())) {
            dialogView.findViewById(R.id.car_plate_view).setVisibility(View.VISIBLE);
            ((TextView) dialogView.findViewById(R.id.text_car_plate))
                    .setText(carPlateSearch.getText().toString());
        }
        // Row 0 is the blank hint, so a driver is shown only for positions above 0.
        if (mSpinnerDriver.getAdapter().getCount() > 0 && mSpinnerDriver.getSelectedItemPosition() > 0) {
            dialogView.findViewById(R.id.assignee_view).setVisibility(View.VISIBLE);
            textDriver.setText(mSpinnerDriver.getSelectedItem().toString());
        } else {
            dialogView.findViewById(R.id.assignee_view).setVisibility(View.GONE);
        }
        if (spinnerAssigner.getSelectedItemPosition() > 0) {
            textAssigner.setText(assigners.get(spinnerAssigner.getSelectedItemPosition() - 1).name);
        }
        textLocationFrom.setText(spinnerFrom.getText().toString());
        textLocationTo.setText(spinnerTo.getText().toString());
        if (TextUtils.isEmpty(spinnerFrom.getText().toString()) &&
                TextUtils.isEmpty(spinnerTo.getText().toString())) {
            dialogView.findViewById(R.id.location_view).setVisibility(View.GONE);
        } else {
            dialogView.findViewById(R.id.location_view).setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(mTextDueDate.getText().toString())) {
            dialogView.findViewById(R.id.due_date_view).setVisibility(View.VISIBLE);
            textDueDate.setText(mTextDueDate.getText());
        } else {
            dialogView.findViewById(R.id.due_date_view).setVisibility(View.GONE);
            textDueDate.setText("");
        }
        final MaterialDialog dialog = new MaterialDialog.Builder(this)
                .customView(dialogView, true)
                .build();
        // The no button is found through the dialog, and the confirm button below through
        // dialogView; both come from the same inflated layout.
        Button btnNo = (Button) dialog.findViewById(R.id.no_btn);
        btnNo.setText(!TextUtils.isEmpty(messageConfirmation.options) ? messageConfirmation.options.split("\\|")[1] : getString(R.string.no));
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ((TextView) dialogView.findViewById(R.id.btn_submit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    JSONObject params = new JSONObject();
                    if (listingId != null) {
                        params.put("listing_id", listingId);
                    }
                    if (!TextUtils.isEmpty(carPlateSearch.getText().toString())) {
                        params.put("car_plate", carPlateSearch.getText().toString());
                    }
                    // The assigner spinner's row 0 is a blank hint row, so row p maps to
                    // assigners.get(p - 1), matching how loadAssigners fills both lists. The id is
                    // sent as a string; with no assigner row chosen assigned_by is left out.
                    if (spinnerAssigner.getSelectedItemPosition() > 0) {
                        params.put("assigned_by", String.valueOf(assigners
                                .get(spinnerAssigner.getSelectedItemPosition() - 1).id));
                    }
                    // A blank row 0 gives an empty string here, so assigned_for is left out.
                    // Otherwise row p maps to drivers.get(p - 1), and the id is sent as a string.
                    if (!TextUtils.isEmpty(mSpinnerDriver.getSelectedItem().toString())) {
                        params.put("assigned_for", String.valueOf(drivers
                                .get(mSpinnerDriver.getSelectedItemPosition() - 1).id));
                    }
                    if (!TextUtils.isEmpty(spinnerTo.getText().toString())) {
                        params.put("location_to", spinnerTo.getText().toString());
                    }
                    if (!TextUtils.isEmpty(spinnerFrom.getText().toString())) {
                        params.put("location_from", spinnerFrom.getText().toString());
                    }
                    // due_date is formatted from dueDateCalendar, not from the shown text, and
                    // sent in the server's pattern. For example, a picked time of 14 h 30 m gives
                    // "… 14:30:ss", where ss are the seconds the calendar already held.
                    if (!TextUtils.isEmpty(textDueDate.getText().toString())) {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                        params.put("due_date", simpleDateFormat.format(dueDateCalendar.getTime()));
                    }
                    // The progress dialog stays up until the API callback dismisses it.
                    progressDialog.show();
                    if (getIntent().hasExtra("extra_add_new")) {
                        addNewCar(dialog, params);
                    } else {
                        assignDriver(dialog, params);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        dialog.show();
    }

    /**
     * On success it returns RESULT_OK, sends the local intent_refresh broadcast and closes the
     * screen. On failure it closes only the confirmation dialog and shows the mapped message, so
     * the form stays open for another try.
     */
    private void addNewCar(final MaterialDialog dialog, JSONObject params) {
        VehicleOperationsApi.addNewCar(this, params, new VehicleOperationsApi.SimpleCallback() {
            @Override
            public void onDone() {
                progressDialog.dismiss();
                dialog.dismiss();
                setResult(Activity.RESULT_OK);
                android.support.v4.content.LocalBroadcastManager.getInstance(AssignDeliveryActivity.this).sendBroadcast(new Intent("intent_refresh"));
                finish();
            }

            @Override
            public void onMessage(String message) {
                progressDialog.dismiss();
                dialog.dismiss();
                if (!TextUtils.isEmpty(message)) {
                    String msg = ConfigManager.getMessage(message);
                    if (!TextUtils.isEmpty(msg)) {
                        Toast.makeText(AssignDeliveryActivity.this, msg, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(AssignDeliveryActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(AssignDeliveryActivity.this, "Failed to add new car..", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Same handling as addNewCar, but it posts to the delivery given by deliveryId and sends the
     * local request_change_tab_need broadcast on success.
     */
    private void assignDriver(final MaterialDialog dialog, JSONObject params) {
        VehicleOperationsApi.assignDriverJob(this, String.valueOf(deliveryId), params,
                new VehicleOperationsApi.SimpleCallback() {
                    @Override
                    public void onDone() {
                        progressDialog.dismiss();
                        dialog.dismiss();
                        setResult(Activity.RESULT_OK);
                        android.support.v4.content.LocalBroadcastManager.getInstance(AssignDeliveryActivity.this).sendBroadcast(new Intent("request_change_tab_need"));
                        finish();
                    }

                    @Override
                    public void onMessage(String message) {
                        progressDialog.dismiss();
                        dialog.dismiss();
                        if (!TextUtils.isEmpty(message)) {
                            String msg = ConfigManager.getMessage(message);
                            if (!TextUtils.isEmpty(msg)) {
                                Toast.makeText(AssignDeliveryActivity.this, msg, Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(AssignDeliveryActivity.this, message, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(AssignDeliveryActivity.this, "Failed to assign to driver...", Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }

    /**
     * month is zero-based as in Calendar.MONTH. The date goes into dueDateCalendar now, but the
     * text changes only once a time is set.
     */
    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker datePicker, int year,
                              int month, int dayOfMonth) {
            dueDateCalendar.set(Calendar.YEAR, year);
            dueDateCalendar.set(Calendar.MONTH, month);
            dueDateCalendar.set(Calendar.DATE, dayOfMonth);
            // The time picker opens at the calendar's current hour and minute, which are those of
            // the loaded due date or of the moment the activity was created.
            TimePickerDialog dialog_time = new TimePickerDialog(AssignDeliveryActivity.this, timeSetListener,
                    dueDateCalendar.get(Calendar.HOUR_OF_DAY), dueDateCalendar.get(Calendar.MINUTE), true);
            dialog_time.setTitle("Select Time");
            dialog_time.show();
        }
    };

    /**
     * Display format for the due, start and end times. No locale is given, so month names follow
     * the device default, while onDueDate reads the text back with the English dateFormat.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("dd MMM yyyy, HH:mm");
    /**
     * hourOfDay runs 0–23, since the dialog uses 24-hour mode. Seconds and milliseconds stay as
     * they were.
     */
    TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
            dueDateCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
            dueDateCalendar.set(Calendar.MINUTE, minute);
            mTextDueDate.setText(dateTimeFormat.format(dueDateCalendar.getTime()));
        }
    };

    /**
     * Creates the client only once, registering this activity for connection callbacks with the
     * location API.
     */
    private void buildGoogleApiClient() {
        if (googleApiClient == null) {
            googleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addApi(LocationServices.API)
                    .build();
        }
    }

    @Override
    protected void onStart() {
        // Connecting here leads to onConnected, and so to a new location permission request, each
        // time the screen starts. onStop disconnects it.
        googleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        googleApiClient.disconnect();
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cleanupOnPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (googleApiClient.isConnected()) {
            startLocationUpdates();
        }
    }

    private void startLocationUpdates() {

    }

    /**
     * Asks for coarse and fine location with request code 111. onRequestPermissionsResult reads
     * the last location once both are granted. When they are already granted, the system answers
     * right away with that result.
     */
    @Override
    public void onConnected(Bundle bundle) {
        try {
            ActivityCompat.requestPermissions(this,
                    new String[]{
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION
                    }, 111);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Last fix, from either the permission result or onLocationChanged.
     */
    private Location lastLocation;
    private GoogleApiClient googleApiClient;

    /**
     * Copies each fix to CheckInReceiver's static latitude and longitude, and to lastAddress when
     * the geocoder finds an address. Any failure, including geocoder I/O, is printed, and the
     * coordinates already set stay in place.
     */
    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        try {
            if (lastLocation != null) {
                double latitude = lastLocation.getLatitude();
                double longitude = lastLocation.getLongitude();
                CheckInReceiver.latitude = latitude;
                CheckInReceiver.longitude = longitude;
                Geocoder gcd = new Geocoder(getApplicationContext(), Locale.getDefault());
                List<Address> addresses = gcd.getFromLocation(latitude, longitude, 1);
                if (addresses != null && addresses.size() > 0) {
                    String address = addresses.get(0).getAddressLine(0);
                    CheckInReceiver.lastAddress = address;
                    ErrorLogger.log("location : " + address);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after super.onPause. It is protected, so a subclass can add work here.
     */
    protected void cleanupOnPause() {
    }

    /**
     * Add-new mode means the extra_add_new extra is present, whatever its value. Any exception
     * while reading the intent counts as not add-new.
     */
    public boolean isAddNewMode() {
        try {
            return getIntent().hasExtra("extra_add_new");
        } catch (Exception e) {
            return false;
        }
    }
}
