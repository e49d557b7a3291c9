/*
 * Sends HTTP requests through ApiClient to addresses from ApiEndpoints for delivery jobs,
 * receiving forms, people lists and car plate lookups. Methods that take a SimpleCallback or
 * ResultListener run the request in a Bolts background task. They reduce the outcome to null or to
 * a small JSONObject with a boolean "error", and a continuation on the UI thread turns that object
 * into one listener call. The other methods run on the caller's thread and return a Gson-parsed
 * model, a flag, a string or null. Every unsuccessful response takes the same path: a 401 shows
 * the session-expired dialog, then the URL and raw body are reported. No state is shared between
 * calls.
 */
package sg.mitazo.auctions.api;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.lang.reflect.Type;
import java.util.List;
import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

import carro.base.core.ApiManager;
import carro.base.util.Logger;

import com.google.gson.reflect.TypeToken;

import okhttp3.RequestBody;

import org.json.JSONObject;

import sg.mitazo.auctions.AuctionApplication;
import sg.mitazo.auctions.config.ApiClient;
import sg.mitazo.auctions.config.ApiEndpoints;
import sg.mitazo.auctions.config.ApiResponse;
import sg.mitazo.auctions.models.CarPlateCheckerResponse;
import sg.mitazo.auctions.models.DeliveriesResponse;
import sg.mitazo.auctions.models.DeliveryDetailResponse;
import sg.mitazo.auctions.models.ReceivingItemResponse;
import sg.mitazo.auctions.models.ReceivingsResponse;
import sg.mitazo.auctions.models.VRDPerson;
import sg.mitazo.auctions.utils.AppDialogs;
import sg.mitazo.auctions.utils.ErrorReporter;

public class VehicleOperationsApi {
    /** Callback for delivery jobs: done on success, otherwise a message (empty when there is none). */
    public interface SimpleCallback {
        /**
         * Called on the UI thread, because every caller invokes it from a continuation on
         * Task.UI_THREAD_EXECUTOR; it fires when the background step built an object whose "error"
         * is false.
         */
        void onDone();
        /**
         * Also called on the UI thread. It receives "" when the background step built no object: a
         * null response, a failure body without "error", a success body without "id" in the
         * methods that need one, or a thrown exception.
         */
        void onMessage(String message);
    }

    /**
     * Posts the caller's JSON to the delivery list address. Any successful response counts as done
     * and its body is never parsed, so its content has no effect on the result.
     */
    public static void addNewCar(final Context context, final JSONObject jsonObject, final SimpleCallback callback) {
        // call() runs on a Bolts background thread and returns either null or an object with a
        // boolean "error", which is the shape the continuation below reads.
        Task.callInBackground(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                JSONObject retValue = null;
                // The caller's JSON is sent unchanged through toString(), with the media type that
                // ApiEndpoints supplies.
                RequestBody body = RequestBody.create(ApiEndpoints.getJsonMediaType(), jsonObject.toString());

                ApiResponse response = ApiClient.post(context, ApiEndpoints.getDeliveryListUrl(), body);
                if (response != null){
                    if (response.successful){
                        retValue = new JSONObject();
                        retValue.put("error", false);
                    }else {
                        // A 401 shows the session-expired dialog with the application context
                        // rather than the caller's context. Execution then goes on to report the
                        // error and parse the body as for any other failure.
                        if (response.code == 401)
                            AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());

                        // Each unsuccessful response is reported with its URL and raw body before
                        // any parsing, so the report is sent even if the body later fails to
                        // parse.
                        ErrorReporter.reportError(VehicleOperationsApi.class.getName(), "addNewCar()", "853", ApiEndpoints.getDeliveryListUrl(), response.body);

                        // Only a body that contains the text "error" somewhere is passed to
                        // getErrorObject. The continuation reads "error" and "message" from that
                        // object, so without those keys getBoolean or getString throws inside the
                        // continuation.
                        if (response.body.contains("error"))
                            retValue = ApiClient.getErrorObject(response.body);
                    }
                }
                return retValue;
            }
        }).continueWith(new Continuation<JSONObject, Void>() {
            // Runs on the UI thread. Bolts leaves the result null when a task is faulted, so an
            // exception thrown in call() also ends up as onMessage("").
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                if (task.getResult()== null)
                    callback.onMessage("");
                else{
                    JSONObject jsonObject = task.getResult();
                    // Example: a successful post gives {"error":false} and then onDone. A failure
                    // body turned into {"error":true,"message":"..."} gives onMessage with that
                    // text.
                    if (jsonObject.getBoolean("error"))
                        callback.onMessage(jsonObject.getString("message"));
                    else
                        callback.onDone();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Deletes one file from a receiving form on the caller's thread. It returns "success", the
     * server's "error" text, or null when neither could be read or anything threw, so callers tell
     * the outcomes apart by comparing strings.
     */
    public static String deleteReceivingPicture(Context context, String receivingId, String fileId) {
        try {
            String retValue = null;

            ApiResponse response = ApiClient.delete(context, ApiEndpoints.getReceivingFileUrl(receivingId, fileId));
            if (response != null){
                if (response.successful){
                    JSONObject object = new JSONObject(response.body);
                    // A successful response is not enough on its own: the body must have "success"
                    // with a value that reads as "true". Example: {"success":true} gives
                    // "success", while {"success":false} leaves the result null.
                    if (object.has("success") && object.getString("success").equals("true"))
                        retValue = "success";
                }else {
                    if (response.code == 401)
                        AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());

                    ErrorReporter.reportError(VehicleOperationsApi.class.getName(), "deleteReceivingPicture()", "915", ApiEndpoints.getReceivingFileUrl(receivingId, fileId), response.body);

                    // On failure the whole body is parsed as JSON and its "error" field is
                    // returned. A body that contains "error" but is not valid JSON, or lacks that
                    // key, throws and reaches the catch, which returns null.
                    if (response.body.contains("error")){
                        JSONObject jsonObject = new JSONObject(response.body);
                        retValue = jsonObject.getString("error");
                    }
                }
            }
            return retValue;
        } catch (Exception e) {
            e.printStackTrace();

            // Any exception from either branch, including a JSON parse error, is reported with the
            // request URL and then becomes a null result.
            ErrorReporter.reportException(VehicleOperationsApi.class.getName(), "deleteReceivingPicture()", "915", ApiEndpoints.getReceivingFileUrl(receivingId, fileId), e, true);

            return null;
        }
    }

    /**
     * Archives a receiving form with a GET to its archive address. Any successful response counts
     * as success without the body being read, and onId then gets an empty string rather than an
     * id.
     */
    public static void archiveVRR(final Context context, final String formId, final ResultListener resultListener) {
        Task.callInBackground(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                JSONObject retValue = null;
                ApiResponse response = ApiClient.get(context, ApiEndpoints.getArchiveReceivingUrl(formId));
                if (response != null){
                    // The success object carries only "error": false; no "id" is stored, which is
                    // why the continuation passes "" to onId.
                    if (response.successful){
                        retValue = new JSONObject();
                        retValue.put("error", false);
                    }else {
                        if (response.code == 401)
                            AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());

                        ErrorReporter.reportError(VehicleOperationsApi.class.getName(), "archiveVRR()", "1001", ApiEndpoints.getArchiveReceivingUrl(formId), response.body);

                        if (response.body.contains("error"))
                            retValue = ApiClient.getErrorObject(response.body);
                    }
                }
                return retValue;
            }
        }).continueWith(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                // Faults are checked explicitly here, unlike in the SimpleCallback methods. A
                // fault or a null result goes to onFailure, and an error object goes to onError
                // with its message.
                if (task.isFaulted() || task.getResult() == null) {
                    resultListener.onFailure();
                }else {
                    JSONObject jsonObject = task.getResult();
                    if (jsonObject.getBoolean("error"))
                        resultListener.onError(jsonObject.getString("message"));
                    else
                        resultListener.onId("");
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Cancels a receiving form in the same way archiveVRR archives one: a GET to the cancel
     * address, onId("") on any successful response, onFailure on a null result or fault, and
     * onError with the message from an error body.
     */
    public static void cancelVRR(final Context context, final String formId, final ResultListener resultListener) {
        Task.callInBackground(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                JSONObject retValue = null;
                // The form is cancelled through a GET with no request body; formId is used only to
                // build the address.
                ApiResponse response = ApiClient.get(context, ApiEndpoints.getCancelReceivingUrl(formId));
                if (response != null){
                    if (response.successful){
                        retValue = new JSONObject();
                        retValue.put("error", false);
                    }else {
                        if (response.code == 401)
                            AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());

                        ErrorReporter.reportError(VehicleOperationsApi.class.getName(), "cancelVRR()", "772", ApiEndpoints.getCancelReceivingUrl(formId), response.body);

                        if (response.body.contains("error"))
                            retValue = ApiClient.getErrorObject(response.body);
                    }
                }
                return retValue;
            }
        }).continueWith(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                if (task.isFaulted() || task.getResult() == null) {
                    resultListener.onFailure();
                }else {
                    JSONObject jsonObject = task.getResult();
                    if (jsonObject.getBoolean("error"))
                        resultListener.onError(jsonObject.getString("message"));
                    else
                        resultListener.onId("");
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * PUTs the check-in JSON for one driver job on the caller's thread and returns nothing. The
     * outcome is not returned: success is only logged, failures are only reported, and exceptions
     * are caught and reported here.
     */
    public static void checkIn(Context context, JSONObject jsonObject, String driverJobId) {
        try {
            RequestBody body = RequestBody.create(ApiEndpoints.getJsonMediaType(), jsonObject.toString());

            ApiResponse response = ApiClient.put(context, ApiEndpoints.getDeliveryCheckInUrl(driverJobId), body);
            if (response != null){
                if (response.successful){
                    Logger.debug("result checkin : 2131296718");
                }else {
                    if (response.code == 401)
                        AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());

                    ErrorReporter.reportError(VehicleOperationsApi.class.getName(), "checkIn()", "647", ApiEndpoints.getDeliveryCheckInUrl(driverJobId), response.body);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            ErrorReporter.reportException(VehicleOperationsApi.class.getName(), "checkIn()", "647", ApiEndpoints.getDeliveryCheckInUrl(driverJobId), e, true);
        }
    }

    /**
     * Cancels a delivery job with a PUT of the caller's JSON in the background. Unlike addNewCar,
     * success needs a body with "id". The id is stored in the result, but SimpleCallback has no
     * parameter for it, so only onDone is called.
     */
    public static void cancelDeliveryJob(final Context context, final String driverJobId, final JSONObject jsonObject, final SimpleCallback callback) {
        Task.callInBackground(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                JSONObject retValue = null;

                RequestBody body = RequestBody.create(ApiEndpoints.getJsonMediaType(), jsonObject.toString());

                ApiResponse response = ApiClient.put(context, ApiEndpoints.getDeliveryCancelUrl(driverJobId), body);
                if (response != null){
                    if (response.successful){
                        // A successful body is parsed here. A body that is not JSON throws, which
                        // faults the task and reaches the callback as onMessage("").
                        JSONObject object = new JSONObject(response.body);
                        // Without "id" the result stays null. A successful body such as
                        // {"status":"ok"} therefore reaches the user as onMessage(""), the same as
                        // a failure that has no message.
                        if (object.has("id")){
                            retValue = new JSONObject();
                            retValue.put("error", false);
                            retValue.put("id", object.getString("id"));
                        }
                    }else{
                        if (response.code == 401)
                            AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());

                        ErrorReporter.reportError(VehicleOperationsApi.class.getName(), "cancelDeliveryJob()", "647", ApiEndpoints.getDeliveryCancelUrl(driverJobId), response.body);

                        if (response.body.contains("error"))
                            retValue = ApiClient.getErrorObject(response.body);
                    }
                }
                return retValue;
            }
        }).continueWith(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                if (task.getResult()== null)
                    callback.onMessage("");
                else{
                    JSONObject jsonObject = task.getResult();
                    if (jsonObject.getBoolean("error"))
                        callback.onMessage(jsonObject.getString("message"));
                    else
                        callback.onDone();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Assigns a delivery job with a PUT of the caller's unchanged JSON to the job's assign
     * address. Success, failure and empty-message rules match cancelDeliveryJob.
     */
    public static void assignDriverJob(final Context context, final String driverJobId, final JSONObject jsonObject, final SimpleCallback callback) {
        Task.callInBackground(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                JSONObject retValue = null;
                RequestBody body = RequestBody.create(ApiEndpoints.getJsonMediaType(), jsonObject.toString());

                ApiResponse response = ApiClient.put(context, ApiEndpoints.getDeliveryAssignUrl(driverJobId), body);
                if (response != null){
                    if (response.successful){
                        JSONObject object = new JSONObject(response.body);
                        // Example: a successful body {"id":"42", ...} becomes
                        // {"error":false,"id":"42"} and leads to onDone; the id itself is not
                        // passed on.
                        if (object.has("id")){
                            retValue = new JSONObject();
                            retValue.put("error", false);
                            retValue.put("id", object.getString("id"));
                        }
                    }else {
                        if (response.code == 401)
                            AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());

                        ErrorReporter.reportError(VehicleOperationsApi.class.getName(), "assignDriverJob()", "596", ApiEndpoints.getDeliveryAssignUrl(driverJobId), response.body);

                        if (response.body.contains("error"))
                            retValue = ApiClient.getErrorObject(response.body);
                    }
                }
                return retValue;
            }
        }).continueWith(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                // A null result covers a null response, a failure body without "error", a success
                // body without "id" and any exception in call(). All of them give onMessage("").
                if (task.getResult()== null)
                    callback.onMessage("");
                else{
                    JSONObject jsonObject = task.getResult();
                    if (jsonObject.getBoolean("error"))
                        callback.onMessage(jsonObject.getString("message"));
                    else
                        callback.onDone();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Completes the job. Same result rules as assignDriverJob: onDone needs a 2xx body with "id",
     * and an error body gives its message.
     */
    public static void completeDeliveryJob(final Context context, final String driverJobId, final JSONObject jsonObject, final SimpleCallback callback) {
        // The PUT runs on a Bolts background thread, and the outcome is delivered to the callback
        // on the UI thread.
        Task.callInBackground(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                JSONObject retValue = null;
                RequestBody body = RequestBody.create(ApiEndpoints.getJsonMediaType(), jsonObject.toString());

                // driverJobId is used only to build the address; the JSON body is sent exactly as
                // the caller built it.
                ApiResponse response = ApiClient.put(context, ApiEndpoints.getDeliveryCompleteUrl(driverJobId), body);
                if (response != null){
                    if (response.successful){
                        JSONObject object = new JSONObject(response.body);
                        if (object.has("id")){
                            retValue = new JSONObject();
                            retValue.put("error", false);
                            retValue.put("id", object.getString("id"));
                        }
                    }else{
                        if (response.code == 401)
                            AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());

                        ErrorReporter.reportError(VehicleOperationsApi.class.getName(), "completeDeliveryJob()", "534", ApiEndpoints.getDeliveryCompleteUrl(driverJobId), response.body);

                        if (response.body.contains("error"))
                            retValue = ApiClient.getErrorObject(response.body);
                    }
                }
                return retValue;
            }
        }).continueWith(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                if (task.getResult()== null)
                    callback.onMessage("");
                else{
                    JSONObject jsonObject = task.getResult();
                    if (jsonObject.getBoolean("error"))
                        callback.onMessage(jsonObject.getString("message"));
                    else
                        callback.onDone();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Starts the job. Same result rules as assignDriverJob: onDone needs a 2xx body with "id",
     * and an error body gives its message.
     */
    public static void acceptDeliveryJob(final Context context, final String driverJobId, final JSONObject jsonObject, final SimpleCallback callback) {
        // Sends the caller's JSON to this job's start address in the background; onDone or
        // onMessage follows on the UI thread.
        Task.callInBackground(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                JSONObject retValue = null;
                RequestBody body = RequestBody.create(ApiEndpoints.getJsonMediaType(), jsonObject.toString());

                ApiResponse response = ApiClient.put(context, ApiEndpoints.getDeliveryStartUrl(driverJobId), body);
                if (response != null){
                    if (response.successful){
                        JSONObject object = new JSONObject(response.body);
                        if (object.has("id")){
                            retValue = new JSONObject();
                            retValue.put("error", false);
                            retValue.put("id", object.getString("id"));
                        }
                    }else{
                        if (response.code == 401)
                            AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());

                        ErrorReporter.reportError(VehicleOperationsApi.class.getName(), "acceptDeliveryJob()", "473", ApiEndpoints.getDeliveryStartUrl(driverJobId), response.body);

                        if (response.body.contains("error"))
                            retValue = ApiClient.getErrorObject(response.body);
                    }
                }
                return retValue;
            }
        }).continueWith(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                // The callback gets exactly one call per request whatever the outcome, unless
                // reading "error" or "message" from the result object throws.
                if (task.getResult()== null)
                    callback.onMessage("");
                else{
                    JSONObject jsonObject = task.getResult();
                    if (jsonObject.getBoolean("error"))
                        callback.onMessage(jsonObject.getString("message"));
                    else
                        callback.onDone();
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Fetches the assigner list on the caller's thread. It returns the parsed list on success and
     * null on an unsuccessful or null response or any exception, so callers must check for null.
     * An empty JSON array gives an empty list, not null.
     */
    public static List<VRDPerson> getAssigners(Context context) {
        try {
            List<VRDPerson> retValue = null;
            ApiResponse response = ApiClient.get(context, ApiEndpoints.getDeliveryAssignersListUrl());
            if (response != null){
                if (response.successful){
                    // TypeToken keeps the List<VRDPerson> element type, which erasure would drop
                    // from a plain List.class. This lets Gson build VRDPerson objects rather than
                    // generic maps.
                    Type listType = new TypeToken<List<VRDPerson>>() {}.getType();
                    retValue = ApiManager.getInstance().getGson().fromJson(response.body, listType);
                }else {
                    if (response.code == 401)
                        AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());

                    ErrorReporter.reportError(VehicleOperationsApi.class.getName(), "getAssigners()", "437", ApiEndpoints.getDeliveryAssignersListUrl(), response.body);
                }
            }
            // retValue stays null unless the success branch parsed a list.
            return retValue;
        } catch (Exception e) {
            Logger.error(e);

            ErrorReporter.reportException(VehicleOperationsApi.class.getName(), "getAssigners()", "437", ApiEndpoints.getDeliveryAssignersListUrl(), e, true);

            return null;
        }
    }

    /**
     * Returns the driver list. It has the same null rules as getAssigners.
     */
    public static List<VRDPerson> getDrivers(Context context) {
        // The parse is the same as in getAssigners, with a fresh TypeToken on each call; only the
        // address and the report labels differ.
        try {
            List<VRDPerson> retValue = null;
            ApiResponse response = ApiClient.get(context, ApiEndpoints.getDeliveryDriversListUrl());
            if (response != null){
                if (response.successful){
                    Type listType = new TypeToken<List<VRDPerson>>() {}.getType();
                    retValue = ApiManager.getInstance().getGson().fromJson(response.body, listType);
                }else {
                    if (response.code == 401)
                        AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());

                    ErrorReporter.reportError(VehicleOperationsApi.class.getName(), "getDrivers()", "413", ApiEndpoints.getDeliveryDriversListUrl(), response.body);
                }
            }
            return retValue;
        } catch (Exception e) {
            Logger.error(e);

            ErrorReporter.reportException(VehicleOperationsApi.class.getName(), "getDrivers()", "413", ApiEndpoints.getDeliveryDriversListUrl(), e, true);

            return null;
        }
    }

    /**
     * Reads one delivery job on the caller's thread and maps the body to DeliveryDetailResponse
     * with the shared Gson from ApiManager. A null result means the request failed, was
     * unsuccessful or threw.
     */
    public static DeliveryDetailResponse getDeliveryDetail(Context context, String driverJobId) {
        try {
            DeliveryDetailResponse retValue = null;

            ApiResponse response = ApiClient.get(context, ApiEndpoints.getDeliveryDetailUrl(driverJobId));
            if (response != null){
                if (response.successful){
                    retValue = ApiManager.getInstance().getGson().fromJson(response.body, DeliveryDetailResponse.class);
                }else {
                    if (response.code == 401)
                        AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());

                    ErrorReporter.reportError(VehicleOperationsApi.class.getName(), "getDeliveryDetail()", "387", ApiEndpoints.getDeliveryDetailUrl(driverJobId), response.body);
                }
            }
            return retValue;
        } catch (Exception e) {
            e.printStackTrace();

            ErrorReporter.reportException(VehicleOperationsApi.class.getName(), "getDeliveryDetail()", "387", ApiEndpoints.getDeliveryDetailUrl(driverJobId), e, true);

            return null;
        }
    }

    /**
     * Lists deliveries one page at a time on the caller's thread. Each of tag, keyword, sort and
     * order is added only when it is non-null and non-empty, so passing null or "" drops that
     * filter.
     */
    public static DeliveriesResponse getVehicleDeliveries(Context context, String tag, String keyword, String sort, String order, int currentPage) {
        Uri.Builder uriBuilder = Uri.parse(ApiEndpoints.getDeliveryListUrl()).buildUpon();

        if (!TextUtils.isEmpty(tag))
            uriBuilder.appendQueryParameter( "tag", tag );

        if (!TextUtils.isEmpty(keyword))
            uriBuilder.appendQueryParameter( "keyword", keyword );

        if (!TextUtils.isEmpty(sort))
            uriBuilder.appendQueryParameter( "sort", sort );

        // The order argument is sent under the query name "order_by", not "order".
        if (!TextUtils.isEmpty(order))
            uriBuilder.appendQueryParameter( "order_by", order );

        // hits and page are always appended, after the optional filters. Example: tag "open",
        // keyword null, sort "date", order "desc" and page 2 give
        // ?tag=open&sort=date&order_by=desc&hits=10&page=2 on the list address. currentPage is
        // sent as given, without any range check.
        uriBuilder
                .appendQueryParameter( "hits", "10" )
                .appendQueryParameter( "page", String.valueOf(currentPage) );

        // The URL is built outside the try, so the same string is used for the request and both
        // error reports. appendQueryParameter percent-encodes values, so a keyword containing
        // spaces or & is escaped rather than splitting the query.
        String url = uriBuilder.build().toString();

        try {
            DeliveriesResponse retValue = null;

            ApiResponse response = ApiClient.get(context, url);
            if (response != null){
                if (response.successful){
                    // Gson maps the whole page body to DeliveriesResponse; the parsed page is
                    // returned as is.
                    retValue = ApiManager.getInstance().getGson().fromJson(response.body, DeliveriesResponse.class);
                }else {
                    if (response.code == 401)
                        AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());

                    ErrorReporter.reportError(VehicleOperationsApi.class.getName(), "getVehicleDeliveries()", "362", url, response.body);
                }
            }
            return retValue;
        } catch (Exception e) {
            Logger.error(e);

            ErrorReporter.reportException(VehicleOperationsApi.class.getName(), "getVehicleDeliveries()", "362", url, e, true);

            return null;
        }
    }

    /**
     * Returns the purchaser list. It has the same null rules as getAssigners.
     */
    public static List<VRDPerson> getPurchasers(Context context) {
        // Runs on the caller's thread and parses the body the same way getAssigners does, against
        // the purchaser list address of the receiving side.
        try {
            List<VRDPerson> retValue = null;
            ApiResponse response = ApiClient.get(context, ApiEndpoints.getReceivingPurchasersListUrl());
            if (response != null){
                if (response.successful){
                    Type listType = new TypeToken<List<VRDPerson>>() {}.getType();
                    retValue = ApiManager.getInstance().getGson().fromJson(response.body, listType);
                }else {
                    if (response.code == 401)
                        AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());

                    ErrorReporter.reportError(VehicleOperationsApi.class.getName(), "getPurchasers()", "318", ApiEndpoints.getReceivingPurchasersListUrl(), response.body);
                }
            }
            return retValue;
        } catch (Exception e) {
            Logger.error(e);

            ErrorReporter.reportException(VehicleOperationsApi.class.getName(), "getPurchasers()", "318", ApiEndpoints.getReceivingPurchasersListUrl(), e, true);

            return null;
        }
    }

    /**
     * Uploads one picture to a receiving form on the caller's thread. encodedImage must be bare
     * base64 text, because the JPEG data-URI header is prepended here. Returns true only for a
     * successful response whose body has "id".
     */
    public static boolean uploadPicture(Context context, String encodedImage, String formId) {
        try {
            // The image goes inside a JSON object under "file", not as a raw upload, so the whole
            // picture is held as one string in memory.
            JSONObject object = new JSONObject().put("file", "data:image/jpg;base64,"+encodedImage);
            RequestBody body = RequestBody.create(ApiEndpoints.getJsonMediaType(), object.toString());

            ApiResponse response = ApiClient.post(context, ApiEndpoints.getReceivingUploadUrl(formId), body);
            // Both branches need a non-null response. A null response skips both and returns false
            // without any report.
            if (response != null && response.successful){
                JSONObject jsonObject = new JSONObject(response.body);
                if (jsonObject.has("id")){
                    // full_path is only logged. optString gives "" when it is absent, so a missing
                    // path does not fail the upload.
                    Logger.info("[file]" + jsonObject.optString("full_path"));
                    return true;
                }
            }else if (response != null) {
                if (response.code == 401)
                    AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());

                ErrorReporter.reportError(VehicleOperationsApi.class.getName(), "uploadPicture()", "291", ApiEndpoints.getReceivingUploadUrl(formId), response.body);
            }
        } catch (Exception e) {
            Logger.error(e);

            ErrorReporter.reportException(VehicleOperationsApi.class.getName(), "uploadPicture()", "291", ApiEndpoints.getReceivingUploadUrl(formId), e, true);

        }
        // Reached on every path except the success return: an unsuccessful or null response, a
        // missing "id", or an exception.
        return false;
    }

    /**
     * Updates an existing receiving form with a PUT in the background. onId gets the "id" the
     * server returns, onError gets the message from an error body, and onFailure gets everything
     * else, all on the UI thread.
     */
    public static void updateVRRForm(final Context context, final int formId, final JSONObject jsonObject, final ResultListener resultListener) {
        Task.callInBackground(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                JSONObject retValue = null;
                RequestBody body = RequestBody.create(ApiEndpoints.getJsonMediaType(), jsonObject.toString());
                // The int id becomes a string for the URL. getFormDetail reads from the same
                // address.
                ApiResponse response = ApiClient.put(context, ApiEndpoints.getReceivingDetailUrl(String.valueOf(formId)), body);
                if (response != null){
                    if (response.successful){
                        // A successful body must be JSON with "id". Otherwise the result stays
                        // null, or parsing throws and faults the task, and both cases end in
                        // onFailure.
                        JSONObject object = new JSONObject(response.body);
                        if (object.has("id")){
                            retValue = new JSONObject();
                            retValue.put("error", false);
                            retValue.put("id", object.getString("id"));
                        }
                    }else {
                        if (response.code == 401)
                            AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());

                        ErrorReporter.reportError(VehicleOperationsApi.class.getName(), "updateVRRForm()", "234", ApiEndpoints.getReceivingDetailUrl(String.valueOf(formId)), response.body);

                        if (response.body.contains("error"))
                            retValue = ApiClient.getErrorObject(response.body);
                    }
                }
                return retValue;
            }
        }).continueWith(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                // A null result here also covers a faulted task, since Bolts leaves the result
                // null when call() throws; no separate isFaulted check is needed as in archiveVRR.
                if (task.getResult()== null)
                    resultListener.onFailure();
                else{
                    // Example: the server body {"id":"7"} becomes {"error":false,"id":"7"} and
                    // then onId("7").
                    JSONObject jsonObject = task.getResult();
                    if (jsonObject.getBoolean("error"))
                        resultListener.onError(jsonObject.getString("message"));
                    else
                        resultListener.onId(jsonObject.getString("id"));
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Creates a receiving form with a POST. onId gets the new id. A null result, which includes a
     * 2xx body without "id", goes to onFailure.
     */
    public static void createVRRForm(final Context context, final JSONObject jsonObject, final ResultListener resultListener) {
        // The POST to the receiving list address runs on a Bolts background thread; the caller's
        // JSON is sent unchanged.
        Task.callInBackground(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                JSONObject retValue = null;
                RequestBody body = RequestBody.create(ApiEndpoints.getJsonMediaType(), jsonObject.toString());
                ApiResponse response = ApiClient.post(context, ApiEndpoints.getReceivingListUrl(), body);
                if (response != null){
                    if (response.successful){
                        JSONObject object = new JSONObject(response.body);
                        if (object.has("id")){
                            retValue = new JSONObject();
                            retValue.put("error", false);
                            retValue.put("id", object.getString("id"));
                        }
                    }else {
                        if (response.code == 401)
                            AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());

                        ErrorReporter.reportError(VehicleOperationsApi.class.getName(), "createVRRForm()", "173", ApiEndpoints.getReceivingListUrl(), response.body);

                        if (response.body.contains("error"))
                            retValue = ApiClient.getErrorObject(response.body);
                    }
                }
                return retValue;
            }
        }).continueWith(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                // Dispatch matches updateVRRForm: a null result goes to onFailure, an error object
                // to onError, and otherwise onId with the id text.
                if (task.getResult()== null)
                    resultListener.onFailure();
                else{
                    JSONObject jsonObject = task.getResult();
                    if (jsonObject.getBoolean("error"))
                        resultListener.onError(jsonObject.getString("message"));
                    else
                        resultListener.onId(jsonObject.getString("id"));
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Reads one receiving form on the caller's thread and maps the body to ReceivingItemResponse.
     * It returns null on an unsuccessful or null response or any exception.
     */
    public static ReceivingItemResponse getFormDetail(Context context, int formId) {
        try {
            ReceivingItemResponse retValue = null;

            // The int id is turned into text to build the same detail address that the error
            // reports below use.
            ApiResponse response = ApiClient.get(context, ApiEndpoints.getReceivingDetailUrl(String.valueOf(formId)));
            if (response != null){
                if (response.successful){
                    retValue = ApiManager.getInstance().getGson().fromJson(response.body, ReceivingItemResponse.class);
                }else {
                    if (response.code == 401)
                        AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());

                    ErrorReporter.reportError(VehicleOperationsApi.class.getName(), "getFormDetail()", "138", ApiEndpoints.getReceivingDetailUrl(String.valueOf(formId)), response.body);
                }
            }
            return retValue;
        } catch (Exception e) {
            Logger.error(e);

            ErrorReporter.reportException(VehicleOperationsApi.class.getName(), "getFormDetail()", "138", ApiEndpoints.getReceivingDetailUrl(String.valueOf(formId)), e, true);

            return null;
        }
    }

    /**
     * Looks up a car plate on the caller's thread, with the page size fixed at 10. A null or empty
     * plate leaves out car_plate, so the request then carries only hits and page.
     */
    public static CarPlateCheckerResponse getCarPlateResult(Context context, String carPlate, int pageNum) {
        Uri.Builder uriBuilder = Uri.parse(ApiEndpoints.getDeliveryCheckCarPlateUrl()).buildUpon();

        if (!TextUtils.isEmpty(carPlate))
            uriBuilder.appendQueryParameter( "car_plate", carPlate );

        // Example: plate "ABC123" and pageNum 1 give ?car_plate=ABC123&hits=10&page=1 on the check
        // address.
        uriBuilder
                .appendQueryParameter( "hits", "10" )
                .appendQueryParameter( "page", String.valueOf(pageNum) );

        // Built before the try so that both error reports carry the exact request URL, filters
        // included.
        String url = uriBuilder.build().toString();

        try {
            CarPlateCheckerResponse retValue = null;
            ApiResponse response = ApiClient.get(context, url);
            if (response != null){
                if (response.successful){
                    // Gson maps the body to CarPlateCheckerResponse; a parse failure throws into
                    // the catch and the method returns null.
                    retValue = ApiManager.getInstance().getGson().fromJson(response.body, CarPlateCheckerResponse.class);
                }else {
                    if (response.code == 401)
                        AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());

                    ErrorReporter.reportError(VehicleOperationsApi.class.getName(), "getCarPlateResult()", "111", url, response.body);
                }
            }
            return retValue;
        } catch (Exception e) {
            e.printStackTrace();

            ErrorReporter.reportException(VehicleOperationsApi.class.getName(), "getCarPlateResult()", "111", url, e, true);

            return null;
        }
    }

    /**
     * Uses the same query scheme as getVehicleDeliveries, on the receiving listing address. Page
     * size is fixed at 10, and null is returned on any failure.
     */
    public static ReceivingsResponse getVehicleReceivings(Context context, String tag, String keyword, String sort, String order, int currentPage) {
        Uri.Builder uriBuilder = Uri.parse(ApiEndpoints.getReceivingListingListUrl()).buildUpon();

        if (!TextUtils.isEmpty(tag))
            uriBuilder.appendQueryParameter( "tag", tag );

        if (!TextUtils.isEmpty(keyword))
            uriBuilder.appendQueryParameter( "keyword", keyword );

        if (!TextUtils.isEmpty(sort))
            uriBuilder.appendQueryParameter( "sort", sort );

        if (!TextUtils.isEmpty(order))
            uriBuilder.appendQueryParameter( "order_by", order );

        uriBuilder
                .appendQueryParameter( "hits", "10" )
                .appendQueryParameter( "page", String.valueOf(currentPage) );

        // Built before the try, so both reports carry the full URL with the filters that were
        // actually sent.
        String url = uriBuilder.build().toString();

        try {
            ReceivingsResponse retValue = null;

            ApiResponse response = ApiClient.get(context, url);
            if (response != null){
                if (response.successful){
                    // Gson maps the whole page body to ReceivingsResponse; an unsuccessful
                    // response leaves the result null.
                    retValue = ApiManager.getInstance().getGson().fromJson(response.body, ReceivingsResponse.class);
                }else {
                    if (response.code == 401)
                        AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());

                    ErrorReporter.reportError(VehicleOperationsApi.class.getName(), "getVehicleReceivings()", "79", url, response.body);
                }
            }
            return retValue;
        } catch (Exception e) {
            Logger.error(e);

            ErrorReporter.reportException(VehicleOperationsApi.class.getName(), "getVehicleReceivings()", "79", url, e, true);

            return null;
        }
    }

    /** Callback for receiving forms: onFailure when there is no result, the new id on success, or an error message. */
    public interface ResultListener {
        /**
         * Called on the UI thread when there is no result object: a null response, a failure body
         * without "error", a success body without "id" in create and update, or a faulted task.
         */
        void onFailure();
        /**
         * archiveVRR and cancelVRR pass "" here; createVRRForm and updateVRRForm pass the id the
         * server returned.
         */
        void onId(String id);
        /**
         * Receives the "message" field of the object built by ApiClient.getErrorObject from the
         * failure body.
         */
        void onError(String text);
    }
}
