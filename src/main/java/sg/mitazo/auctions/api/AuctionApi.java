/*
 * Wraps the auction backend's HTTP endpoints in static calls that build a URL through
 * ApiEndpoints, send it with ApiClient and turn the reply into models or plain results. Two
 * calling styles coexist. The list, detail, inbox, unread-count and field-update methods run the
 * request on the caller's thread and return a model, a string or a count directly. The bid, award,
 * cancel, restart, calculator and listing methods run the request inside a Bolts background task,
 * reduce the reply to a small JSONObject with an "error" flag, and hand it to a continuation on
 * the UI thread that calls AuctionCallback or CalculatorCallback. Every path shares the same
 * failure handling: a 401 opens the session-expired dialog on the application context, and any
 * other non-success status or exception is sent to ErrorReporter. The class keeps no state, so
 * calls have no required order.
 */
package sg.mitazo.auctions.api;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

import carro.base.util.ErrorLogger;
import carro.base.core.ApiManager;

import com.google.gson.JsonSyntaxException;

import okhttp3.RequestBody;

import org.json.JSONObject;

import sg.mitazo.auctions.AuctionApplication;
import sg.mitazo.auctions.config.ApiClient;
import sg.mitazo.auctions.config.ApiEndpoints;
import sg.mitazo.auctions.config.ApiResponse;
import sg.mitazo.auctions.models.AuctionDetailResponse;
import sg.mitazo.auctions.models.AuctionListResponse;
import sg.mitazo.auctions.models.CalculatorResponse;
import sg.mitazo.auctions.models.InboxResponse;
import sg.mitazo.auctions.models.MyBidsResponse;
import sg.mitazo.auctions.utils.AppDialogs;
import sg.mitazo.auctions.utils.ErrorReporter;

/**
 * Holds no fields. Every member is a static request helper or a callback interface, so nothing
 * carries over from one call to the next.
 */
public class AuctionApi {

    /**
     * Picks the detail endpoint by actionFrom: "auction_list", "award", "auction_history" or
     * "approval". Any other value leaves url as "" and the GET still goes out to it. A null
     * actionFrom throws NullPointerException straight to the caller, because the equals checks run
     * before the try block. The result is the parsed AuctionDetailResponse, or null on a null
     * response, a non-success status, or any exception, including a Gson parse error.
     */
    public static AuctionDetailResponse getAuctionDetail(Context context, int id, String actionFrom) {
        String url = "";
        if (actionFrom.equals("auction_list")) {
            url = ApiEndpoints.getAuctionDetailUrl(id);
        } else if (actionFrom.equals("award")) {
            url = ApiEndpoints.getMyAuctionDetailUrl(id);
        } else if (actionFrom.equals("auction_history")) {
            url = ApiEndpoints.getHistoryAuctionDetailUrl(Integer.valueOf(id));
        } else if (actionFrom.equals("approval")) {
            url = ApiEndpoints.getApprovalAuctionDetailUrl(id);
        }

        // The try covers both the request and the Gson parse. Any exception from either is logged,
        // reported, and then falls through to the final return null.
        try {
            ApiResponse response = ApiClient.get(context, url);
            // A null response returns at once without calling ErrorReporter, unlike a non-success
            // status, which is reported before returning null.
            if (response == null)
                return null;

            if (response.successful) {
                // Gson returns null for an empty body, so a successful reply with no content also
                // reaches the caller as null.
                return ApiManager.getInstance().getGson().fromJson(response.body, AuctionDetailResponse.class);
            } else {
                // The 401 dialog does not stop the flow. The error is still reported and null is
                // still returned, so the caller cannot tell an expired session from any other
                // failure by the return value alone.
                if (response.code == 401) {
                    AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());
                }
                // The report is filed under the label "getAuctionInfo()", not under this method's
                // name, together with the URL that was requested and the raw response body.
                ErrorReporter.reportError(AuctionApi.class.getName(), "getAuctionInfo()", "255", url, response.body);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            ErrorReporter.reportException(AuctionApi.class.getName(), "getAuctionInfo()", "255", url, e, true);
        }

        return null;
    }

    /**
     * Builds a filtered, paged list query and parses the reply as AuctionListResponse. It returns
     * null under the same rules as getAuctionDetail: a null response, a non-success status, or any
     * exception.
     */
    public static AuctionListResponse getAuctionList(final Context context, String tag, String keyword, String sort, String orderBy, int page) {
        Uri.Builder builder = Uri.parse(ApiEndpoints.getAuctionListUrl()).buildUpon();
        // TextUtils.isEmpty is true for both null and "", so either one leaves the parameter out
        // of the query instead of sending an empty value. The same rule applies to keyword, sort
        // and orderBy.
        if (!TextUtils.isEmpty(tag)) {
            builder.appendQueryParameter("tag", tag);
        }
        if (!TextUtils.isEmpty(keyword)) {
            builder.appendQueryParameter("keyword", keyword);
        }
        if (!TextUtils.isEmpty(sort)) {
            builder.appendQueryParameter("sort", sort);
        }
        if (!TextUtils.isEmpty(orderBy)) {
            builder.appendQueryParameter("order_by", orderBy);
        }
        // The page size is fixed at 10, and page is sent exactly as given, with no range check.
        // For example, tag "sedan", sort "price" and page 2, with keyword and orderBy empty, add
        // "tag=sedan&sort=price&hits=10&page=2" to the base URL.
        builder.appendQueryParameter("hits", "10").appendQueryParameter("page", String.valueOf(page));
        // Uri.Builder percent-encodes each appended value. A keyword such as "red car" is
        // therefore sent as "red%20car", and callers should pass raw text, not text they have
        // already encoded.
        String url = builder.build().toString();

        try {
            ApiResponse response = ApiClient.get(context, url);
            if (response == null)
                return null;

            if (response.successful) {
                // The list endpoints share AuctionListResponse, so any change to that model must
                // still fit the JSON that every list endpoint returns.
                return ApiManager.getInstance().getGson().fromJson(response.body, AuctionListResponse.class);
            } else {
                if (response.code == 401) {
                    AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());
                }
                ErrorReporter.reportError(AuctionApi.class.getName(), "getAuctionList()", "524", url, response.body);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            ErrorReporter.reportException(AuctionApi.class.getName(), "getAuctionList()", "533", url, e, true);
        }

        return null;
    }

    /**
     * Same query rules and page size as getAuctionList, but against the awarded-auctions
     * endpoint.
     */
    public static AuctionListResponse getAwardAuctionList(final Context context, String tag, String keyword, String sort, String orderBy, int page) {
        Uri.Builder builder = Uri.parse(ApiEndpoints.getMyAuctionListUrl()).buildUpon();
        if (!TextUtils.isEmpty(tag)) {
            builder.appendQueryParameter("tag", tag);
        }
        if (!TextUtils.isEmpty(keyword)) {
            builder.appendQueryParameter("keyword", keyword);
        }
        if (!TextUtils.isEmpty(sort)) {
            builder.appendQueryParameter("sort", sort);
        }
        if (!TextUtils.isEmpty(orderBy)) {
            builder.appendQueryParameter("order_by", orderBy);
        }
        builder.appendQueryParameter("hits", "10").appendQueryParameter("page", String.valueOf(page));
        String url = builder.build().toString();

        try {
            ApiResponse response = ApiClient.get(context, url);
            if (response == null)
                return null;

            if (response.successful) {
                // Awarded auctions are parsed into the same AuctionListResponse as the open list,
                // so this endpoint must return the same JSON shape.
                return ApiManager.getInstance().getGson().fromJson(response.body, AuctionListResponse.class);
            } else {
                if (response.code == 401) {
                    AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());
                }
                ErrorReporter.reportError(AuctionApi.class.getName(), "getAwardAuctionList()", "518", url, response.body);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            ErrorReporter.reportException(AuctionApi.class.getName(), "getAwardAuctionList()", "518", url, e, true);
        }

        return null;
    }

    /**
     * Same query rules and page size as getAuctionList, but against the history endpoint.
     */
    public static AuctionListResponse getAuctionHistoryList(final Context context, String tag, String keyword, String sort, String orderBy, int page) {
        Uri.Builder builder = Uri.parse(ApiEndpoints.getHistoryAuctionListUrl()).buildUpon();
        if (!TextUtils.isEmpty(tag)) {
            builder.appendQueryParameter("tag", tag);
        }
        if (!TextUtils.isEmpty(keyword)) {
            builder.appendQueryParameter("keyword", keyword);
        }
        if (!TextUtils.isEmpty(sort)) {
            builder.appendQueryParameter("sort", sort);
        }
        if (!TextUtils.isEmpty(orderBy)) {
            builder.appendQueryParameter("order_by", orderBy);
        }
        builder.appendQueryParameter("hits", "10").appendQueryParameter("page", String.valueOf(page));
        String url = builder.build().toString();

        try {
            ApiResponse response = ApiClient.get(context, url);
            if (response == null)
                return null;

            if (response.successful) {
                // History results reuse AuctionListResponse too. A history-only field would have
                // to be added to that shared model, where every list method sees it.
                return ApiManager.getInstance().getGson().fromJson(response.body, AuctionListResponse.class);
            } else {
                if (response.code == 401) {
                    AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());
                }
                ErrorReporter.reportError(AuctionApi.class.getName(), "getAuctionHistoryList()", "566", url, response.body);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            ErrorReporter.reportException(AuctionApi.class.getName(), "getAuctionHistoryList()", "566", url, e, true);
        }

        return null;
    }

    /**
     * Same query rules and page size as getAuctionList, but against the approval endpoint.
     */
    public static AuctionListResponse getAuctionApprovalList(final Context context, String tag, String keyword, String sort, String orderBy, int page) {
        Uri.Builder builder = Uri.parse(ApiEndpoints.getApprovalAuctionListUrl()).buildUpon();
        if (!TextUtils.isEmpty(tag)) {
            builder.appendQueryParameter("tag", tag);
        }
        if (!TextUtils.isEmpty(keyword)) {
            builder.appendQueryParameter("keyword", keyword);
        }
        if (!TextUtils.isEmpty(sort)) {
            builder.appendQueryParameter("sort", sort);
        }
        if (!TextUtils.isEmpty(orderBy)) {
            builder.appendQueryParameter("order_by", orderBy);
        }
        builder.appendQueryParameter("hits", "10").appendQueryParameter("page", String.valueOf(page));
        String url = builder.build().toString();

        try {
            ApiResponse response = ApiClient.get(context, url);
            if (response == null)
                return null;

            if (response.successful) {
                // The approval list is parsed with the same model as the other three list methods.
                return ApiManager.getInstance().getGson().fromJson(response.body, AuctionListResponse.class);
            } else {
                if (response.code == 401) {
                    AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());
                }
                ErrorReporter.reportError(AuctionApi.class.getName(), "getAuctionApprovalList()", "566", url, response.body);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            ErrorReporter.reportException(AuctionApi.class.getName(), "getAuctionApprovalList()", "566", url, e, true);
        }

        return null;
    }

    /**
     * Posts {"reason": reason} to the uncancel endpoint on a background thread and reports the
     * outcome through callbackObject on the UI thread. The call returns before the request
     * finishes.
     */
    public static boolean uncancelAuction(final Context context, final String auctionId, final String reason, final AuctionCallback callbackObject) {
        Task.callInBackground(new Callable<JSONObject>() {

            @Override
            public JSONObject call() throws Exception {
                JSONObject jsonObj = new JSONObject();
                String url;
                ApiResponse response;
                // With Android's org.json, putting a null value removes the key, so a null reason
                // sends "{}" rather than a null field.
                jsonObj.put("reason", reason);
                RequestBody body = RequestBody.create(ApiEndpoints.getJsonMediaType(), jsonObj.toString());
                url = ApiEndpoints.getUncancelAuctionUrl(auctionId);
                response = ApiClient.post(context, url, body);
                // A null response becomes a null task result, which the continuation turns into
                // onFailure.
                if (response == null) {
                    return null;
                }
                if (response.successful) {
                    // On success the server body is ignored. Only a synthetic {"error": false} is
                    // passed on, and that becomes onSuccess.
                    JSONObject responseObj = new JSONObject();
                    responseObj.put("error", false);
                    return responseObj;
                } else {
                    if (response.code == 401) {
                        AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());
                    }
                    ErrorReporter.reportError(AuctionApi.class.getName(), "uncancelAuction()", "697", url, response.body);
                    // This is a plain substring test on the raw text. Any failure body that
                    // mentions "error" anywhere goes to getErrorObject, and one that does not,
                    // such as an HTML error page without that word, returns null and ends in
                    // onFailure.
                    if (response.body.contains("error")) {
                        return ApiClient.getErrorObject(response.body);
                    }
                }
                return null;
            }
        }).continueWith(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                // A faulted task, for example one where ApiClient.post or the JSON building threw,
                // is treated the same as a null result. Any other result must carry a boolean
                // "error" and, when that is true, a string "message". ApiClient.getErrorObject
                // must supply both.
                if (task.isFaulted() || task.getResult() == null) {
                    callbackObject.onFailure();
                } else {
                    JSONObject responseObj = task.getResult();
                    if (responseObj.getBoolean("error")) {
                        callbackObject.onError(responseObj.getString("message"));
                    } else {
                        callbackObject.onSuccess();
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
        // The boolean is fixed at false and says nothing about the request. Only the callback
        // reports the real outcome.
        return false;
    }

    /**
     * Same flow as uncancelAuction, but the endpoint depends on action: "cancel_auction" or
     * "cancel_award". Any other value leaves url as "" and the POST goes there. action must be
     * non-null. The returned boolean is always false; the outcome arrives only through
     * callbackObject.
     */
    public static boolean cancelUnAward(final Context context, final String action, final String auctionId, final String reason, final AuctionCallback callbackObject) {
        Task.callInBackground(new Callable<JSONObject>() {

            @Override
            public JSONObject call() throws Exception {
                JSONObject jsonObj = new JSONObject();
                String url = "";
                ApiResponse response;
                jsonObj.put("reason", reason);
                RequestBody body = RequestBody.create(ApiEndpoints.getJsonMediaType(), jsonObj.toString());
                // This comparison runs inside the background callable. A null action therefore
                // makes the task fault, and the caller gets onFailure instead of an exception.
                if (action.equals("cancel_auction")) {
                    url = ApiEndpoints.getCancelAuctionUrl(auctionId);
                } else if (action.equals("cancel_award")) {
                    url = ApiEndpoints.getUnawardAuctionUrl(auctionId);
                }

                response = ApiClient.post(context, url, body);
                if (response == null) {
                    return null;
                }
                if (response.successful) {
                    JSONObject responseObj = new JSONObject();
                    responseObj.put("error", false);
                    return responseObj;
                } else {
                    if (response.code == 401) {
                        AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());
                    }
                    ErrorReporter.reportError(AuctionApi.class.getName(), "cancelUnAward()", "772", url, response.body);
                    if (response.body.contains("error")) {
                        return ApiClient.getErrorObject(response.body);
                    }
                }
                return null;
            }
        }).continueWith(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                // The mapping matches uncancelAuction: a fault or null result gives onFailure, an
                // "error" of true gives onError with the message, and anything else gives
                // onSuccess.
                if (task.isFaulted() || task.getResult() == null) {
                    callbackObject.onFailure();
                } else {
                    JSONObject responseObj = task.getResult();
                    if (responseObj.getBoolean("error")) {
                        callbackObject.onError(responseObj.getString("message"));
                    } else {
                        callbackObject.onSuccess();
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
        return false;
    }

    /**
     * Sends every non-empty field of jsonObj as a query parameter to the calculator endpoint.
     * onCalculated is called only after the "data" body parses as CalculatorResponse. Otherwise
     * onError receives the server's message or an empty string.
     */
    public static void calculateDepreciationPrice(final Context context, final JSONObject jsonObj, final CalculatorCallback callbackObject) {

        Task.callInBackground(new Callable<JSONObject>() {

            @Override
            public JSONObject call() throws Exception {
                Uri.Builder builder = Uri.parse(ApiEndpoints.getDepreciationCalculatorUrl()).buildUpon();
                String url;
                ApiResponse response;
                // every non-empty field of the input becomes a query parameter
                Iterator<String> keys = jsonObj.keys();
                // Parameters are appended in whatever order jsonObj.keys() yields, and each key is
                // sent unchanged as the parameter name.
                while (keys.hasNext()) {
                    String key = keys.next();
                    // getString turns non-string values into text, so a numeric field 12000 is
                    // sent as "12000". The key always exists here because it comes from keys().
                    String value = jsonObj.getString(key);
                    if (!TextUtils.isEmpty(value)) {
                        builder.appendQueryParameter(key, value);
                    }
                }
                // The encoded query holds only the non-empty fields. For
                // {"price":"50000","coe":""} the request goes to the calculator URL with
                // "?price=50000".
                url = builder.build().toString();
                response = ApiClient.get(context, url);
                if (response == null) {
                    return null;
                }

                if (response.successful) {
                    JSONObject responseObj = new JSONObject();
                    responseObj.put("error", false);
                    // The raw body is carried as a string under "data" and is parsed into
                    // CalculatorResponse only in the continuation. A body that does not fit that
                    // model therefore fails there, not in this step, and gets an empty onError.
                    responseObj.put("data", response.body);
                    return responseObj;
                } else {
                    if (response.code == 401) {
                        AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());
                    }
                    // The report uses the bare calculator URL, without the query built above, so
                    // the reported URL does not show the inputs that were sent.
                    ErrorReporter.reportError(AuctionApi.class.getName(), "calculateDepreciationPrice()", "1179", ApiEndpoints.getDepreciationCalculatorUrl(), response.body);
                    if (response.body.contains("error")) {
                        // As in the other actions, only a failure body that contains "error"
                        // produces a message. Any other failure falls to null, which becomes
                        // onError("").
                        return ApiClient.getErrorObject(response.body);
                    }
                }
                return null;
            }
        }).continueWith(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                // Only a null result is checked here. A faulted Bolts task carries no result, so
                // it also lands in this branch and reports onError("").
                if (task.getResult() == null) {
                    callbackObject.onError("");
                } else {
                    JSONObject responseObj = task.getResult();
                    if (responseObj.getBoolean("error")) {
                        callbackObject.onError(responseObj.getString("message"));
                    } else {
                        try {
                            // This is the point where the "data" string becomes a model. It runs
                            // on the UI thread, inside the continuation.
                            CalculatorResponse calculatorResponse = ApiManager.getInstance().getGson().fromJson(responseObj.getString("data"), CalculatorResponse.class);
                            callbackObject.onCalculated(calculatorResponse);
                        } catch (JsonSyntaxException e) {
                            callbackObject.onError("");
                        }
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Posts a bid as {"auction_id": auctionId, "bid_amount": bidAmount}, for example
     * {"auction_id":42,"bid_amount":"15000"}. The amount is sent as the caller's string, not as a
     * number. The outcome reaches callbackObject on the UI thread, and the method itself returns
     * nothing.
     */
    public static void placeBid(final Context context, final int auctionId, final String bidAmount, final AuctionCallback callbackObject) {
        Task.callInBackground(new Callable<JSONObject>() {

            @Override
            public JSONObject call() throws Exception {
                JSONObject bidObj = new JSONObject();
                String url;
                ApiResponse response;
                bidObj.put("auction_id", auctionId);
                bidObj.put("bid_amount", bidAmount);
                RequestBody body = RequestBody.create(ApiEndpoints.getJsonMediaType(), bidObj.toString());
                url = ApiEndpoints.getCreateBidUrl();
                response = ApiClient.post(context, url, body);
                if (response == null) {
                    return null;
                }
                if (response.successful) {
                    // A successful reply must be a JSON object. A body that is not JSON throws
                    // JSONException, the task faults, and the caller gets onFailure.
                    JSONObject jsonObj = new JSONObject(response.body);
                    // Success is confirmed only when the reply echoes a "bid_amount" key. A 2xx
                    // reply without it falls through to null and is reported as onFailure, not
                    // onSuccess.
                    if (jsonObj.has("bid_amount")) {
                        JSONObject responseObj = new JSONObject();
                        responseObj.put("error", false);
                        return responseObj;
                    }
                } else {
                    if (response.code == 401) {
                        AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());
                    }
                    ErrorReporter.reportError(AuctionApi.class.getName(), "placeBid()", "297", url, response.body);
                    if (response.body.contains("error")) {
                        return ApiClient.getErrorObject(response.body);
                    }
                }
                return null;
            }
        }).continueWith(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                // A fault, a null result, an error object and a confirmed bid map to onFailure,
                // onFailure, onError and onSuccess, in that order.
                if (task.isFaulted() || task.getResult() == null) {
                    callbackObject.onFailure();
                } else {
                    JSONObject responseObj = task.getResult();
                    if (responseObj.getBoolean("error")) {
                        callbackObject.onError(responseObj.getString("message"));
                    } else {
                        callbackObject.onSuccess();
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Restarts an auction with an empty POST. It treats the call as done only when the reply
     * carries a non-empty "id". It returns false immediately, and the real outcome comes through
     * callbackObject.
     */
    public static boolean restartAuction(final Context context, final String auctionId, final AuctionCallback callbackObject) {
        Task.callInBackground(new Callable<JSONObject>() {

            @Override
            public JSONObject call() throws Exception {
                String url;
                ApiResponse response;
                // This creates a zero-length body with no content type, so the POST carries no
                // payload.
                RequestBody body = RequestBody.create(null, new byte[0]);
                url = ApiEndpoints.getRestartAuctionUrl(auctionId);
                response = ApiClient.post(context, url, body);
                if (response == null) {
                    return null;
                }
                if (response.successful) {
                    JSONObject responseObj = new JSONObject(response.body);
                    // getString throws if "id" is missing, which faults the task and gives
                    // onFailure. An "id" that is present but empty skips the branch below and also
                    // ends in onFailure.
                    String auctionIdFromResponse = responseObj.getString("id");
                    if (!TextUtils.isEmpty(auctionIdFromResponse)) {
                        JSONObject returnResponse = new JSONObject();
                        returnResponse.put("error", false);
                        return returnResponse;
                    }
                } else {
                    if (response.code == 401) {
                        AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());
                    }
                    ErrorReporter.reportError(AuctionApi.class.getName(), "restartAuction()", "834", url, response.body);
                    // Unlike the other actions, this method builds the error object itself. It
                    // takes the failure body's "error" value as the message, so {"error":"Auction
                    // still active"} reaches onError as "Auction still active". A body that is not
                    // JSON, or has no "error" key, throws and ends in onFailure.
                    if (response.body.contains("error")) {
                        JSONObject errorObj = new JSONObject(response.body);
                        JSONObject returnResponse = new JSONObject();
                        returnResponse.put("error", true);
                        returnResponse.put("message", errorObj.getString("error"));
                        return returnResponse;
                    }
                }
                return null;
            }
        }).continueWith(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                if (task.isFaulted() || task.getResult() == null) {
                    callbackObject.onFailure();
                } else {
                    JSONObject responseObj = task.getResult();
                    if (responseObj.getBoolean("error")) {
                        callbackObject.onError(responseObj.getString("message"));
                    } else {
                        callbackObject.onSuccess();
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
        return false;
    }

    /**
     * This is the same filtered, paged query as getAuctionList, but against the bids endpoint, and
     * it parses the reply as MyBidsResponse. Here page is appended before hits, and the server
     * receives both either way.
     */
    public static MyBidsResponse getBidHistory(final Context context, String tag, String keyword, String sort, String orderBy, int page) {
        Uri.Builder builder = Uri.parse(ApiEndpoints.getMyBidsListUrl()).buildUpon();
        if (!TextUtils.isEmpty(tag)) {
            builder.appendQueryParameter("tag", tag);
        }
        if (!TextUtils.isEmpty(keyword)) {
            builder.appendQueryParameter("keyword", keyword);
        }
        if (!TextUtils.isEmpty(sort)) {
            builder.appendQueryParameter("sort", sort);
        }
        if (!TextUtils.isEmpty(orderBy)) {
            builder.appendQueryParameter("order_by", orderBy);
        }
        builder.appendQueryParameter("page", String.valueOf(page)).appendQueryParameter("hits", "10");
        String url = builder.build().toString();
        try {
            ApiResponse response = ApiClient.get(context, url);
            if (response == null)
                return null;

            if (response.successful) {
                return ApiManager.getInstance().getGson().fromJson(response.body, MyBidsResponse.class);
            } else {
                if (response.code == 401) {
                    AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());
                }
                // The report is filed with the full query URL, so the filters that were in use
                // appear alongside the failure body.
                ErrorReporter.reportError(AuctionApi.class.getName(), "getBidHistory()", "397", url, response.body);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            ErrorReporter.reportException(AuctionApi.class.getName(), "getBidHistory()", "397", url, e, true);
        }

        return null;
    }

    /**
     * Fetches one page of messages with no filters. It asks for 50 per page instead of the 10 used
     * by the list methods, and returns null under the same failure rules.
     */
    public static InboxResponse getInboxMessages(final Context context, int page) {
        Uri.Builder builder = Uri.parse(ApiEndpoints.getMessagesListUrl()).buildUpon();

        builder.appendQueryParameter("page", String.valueOf(page)).appendQueryParameter("hits", "50");
        String url = builder.build().toString();
        try {
            ApiResponse response = ApiClient.get(context, url);
            if (response == null)
                return null;

            if (response.successful) {
                // As with the other parsers, an empty successful body yields null from Gson, not
                // an empty InboxResponse.
                return ApiManager.getInstance().getGson().fromJson(response.body, InboxResponse.class);
            } else {
                if (response.code == 401) {
                    AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());
                }
                ErrorReporter.reportError(AuctionApi.class.getName(), "getInboxMessages()", "426", url, response.body);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            ErrorReporter.reportException(AuctionApi.class.getName(), "getInboxMessages()", "426", url, e, true);
        }

        return null;
    }

    /**
     * Returns the integer stored under "messages" in the reply. It returns 0 for a null response,
     * an empty body, a non-success status or any exception, so a 0 cannot tell "no unread
     * messages" apart from "could not fetch".
     */
    public static int getUnreadMessages(final Context context) {
        try {
            ApiResponse response = ApiClient.get(context, ApiEndpoints.getUnreadMessagesUrl());
            if (response == null)
                return 0;

            if (response.successful) {
                if (!TextUtils.isEmpty(response.body)) {
                    JSONObject responseObj = new JSONObject(response.body);
                    // getInt also accepts a numeric string, so {"messages":"3"} returns 3. A
                    // missing key or non-numeric text throws and is caught below, which gives 0.
                    return responseObj.getInt("messages");
                }
            } else {
                if (response.code == 401) {
                    AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());
                }
                // The endpoint URL is looked up again for the report because this method keeps no
                // local url variable.
                ErrorReporter.reportError(AuctionApi.class.getName(), "getUnreadMessages()", "658", ApiEndpoints.getUnreadMessagesUrl(), response.body);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
            ErrorReporter.reportException(AuctionApi.class.getName(), "getUnreadMessages()", "658", ApiEndpoints.getUnreadMessagesUrl(), e, true);
        }

        return 0;
    }

    /**
     * Posts {"auction_id": auctionId, "bid_id": bidId} as JSON numbers to award one bid. On
     * success the reply body is ignored, and the callback gets onSuccess.
     */
    public static void awardBid(final Context context, final int auctionId, final int bidId, final AuctionCallback callbackObject) {
        Task.callInBackground(new Callable<JSONObject>() {

            @Override
            public JSONObject call() throws Exception {
                JSONObject jsonObj = new JSONObject();
                String url;
                ApiResponse response;
                jsonObj.put("auction_id", auctionId);
                jsonObj.put("bid_id", bidId);
                RequestBody body = RequestBody.create(ApiEndpoints.getJsonMediaType(), jsonObj.toString());
                url = ApiEndpoints.getAwardBidUrl();
                response = ApiClient.post(context, url, body);
                if (response == null) {
                    return null;
                }
                if (response.successful) {
                    JSONObject responseObj = new JSONObject();
                    responseObj.put("error", false);
                    return responseObj;
                } else {
                    if (response.code == 401) {
                        AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());
                    }
                    ErrorReporter.reportError(AuctionApi.class.getName(), "awardBid()", "606", url, response.body);
                    if (response.body.contains("error")) {
                        // A failure body is turned into the shared {"error": true, "message": ...}
                        // shape by ApiClient.getErrorObject, and the continuation reads that
                        // shape.
                        return ApiClient.getErrorObject(response.body);
                    }
                }
                return null;
            }
        }).continueWith(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                // The mapping is the same as in the other action calls, and it runs on the UI
                // thread.
                if (task.isFaulted() || task.getResult() == null) {
                    callbackObject.onFailure();
                } else {
                    JSONObject responseObj = task.getResult();
                    if (responseObj.getBoolean("error")) {
                        callbackObject.onError(responseObj.getString("message"));
                    } else {
                        callbackObject.onSuccess();
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Runs on the caller's thread and returns "" on success, the server's "error" string on a
     * failure reply that has one, or null otherwise. Callers must tell "" (saved) apart from null
     * (no usable answer). An empty string is not a failure here.
     */
    public static String updatePurchasePrice(final Context context, final String purchasePrice, final String auctionId) {
        try {
            JSONObject requestObj = new JSONObject();
            requestObj.put("purchase_price", purchasePrice);
            RequestBody body = RequestBody.create(ApiEndpoints.getJsonMediaType(), requestObj.toString());
            ApiResponse response = ApiClient.post(context, ApiEndpoints.getEditPurchasePriceUrl(auctionId), body);
            // null here means the request produced no response at all, and it is not reported.
            if (response == null)
                return null;

            if (response.successful) {
                return "";
            } else {
                if (response.code == 401) {
                    AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());
                }
                ErrorReporter.reportError(AuctionApi.class.getName(), "updatePurchasePrice()", "928", ApiEndpoints.getEditPurchasePriceUrl(auctionId), response.body);
                // The substring test only decides whether to try parsing. A body that is not JSON,
                // or has no "error" key, throws, is caught below, and the method returns null.
                if (response.body.contains("error")) {
                    JSONObject json = new JSONObject(response.body);
                    return json.getString("error");
                }
            }
        } catch (Exception e) {
            // Unlike the GET helpers, this catch prints the stack trace rather than calling
            // ErrorLogger, and ErrorReporter still gets the exception.
            e.printStackTrace();
            ErrorReporter.reportException(AuctionApi.class.getName(), "updatePurchasePrice()", "928", ApiEndpoints.getEditPurchasePriceUrl(auctionId), e, true);
        }
        return null;
    }

    /**
     * Same return rules as updatePurchasePrice: "" on success, the server's error string, or
     * null.
     */
    public static String updateCarPlate(final Context context, final String carPlate, final String auctionId) {
        try {
            JSONObject requestObj = new JSONObject();
            // This sends {"car_plate": carPlate}. A null carPlate removes the key, so the body
            // becomes "{}".
            requestObj.put("car_plate", carPlate);
            RequestBody body = RequestBody.create(ApiEndpoints.getJsonMediaType(), requestObj.toString());
            ApiResponse response = ApiClient.post(context, ApiEndpoints.getEditCarPlateUrl(auctionId), body);
            if (response == null)
                return null;

            if (response.successful) {
                return "";
            } else {
                if (response.code == 401) {
                    AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());
                }
                ErrorReporter.reportError(AuctionApi.class.getName(), "updateCarPlate()", "892", ApiEndpoints.getEditCarPlateUrl(auctionId), response.body);
                if (response.body.contains("error")) {
                    JSONObject json = new JSONObject(response.body);
                    return json.getString("error");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportException(AuctionApi.class.getName(), "updateCarPlate()", "892", ApiEndpoints.getEditCarPlateUrl(auctionId), e, true);
        }
        return null;
    }

    /**
     * Same return rules as updatePurchasePrice: "" on success, the server's error string, or
     * null.
     */
    public static String updatePA(final Context context, final String paNumber, final String auctionId) {
        try {
            JSONObject requestObj = new JSONObject();
            // The PA number is sent under "pa_number", and a null paNumber leaves the body as
            // "{}".
            requestObj.put("pa_number", paNumber);
            RequestBody body = RequestBody.create(ApiEndpoints.getJsonMediaType(), requestObj.toString());
            ApiResponse response = ApiClient.post(context, ApiEndpoints.getEditPaNumberUrl(auctionId), body);
            if (response == null)
                return null;

            if (response.successful) {
                return "";
            } else {
                if (response.code == 401) {
                    AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());
                }
                ErrorReporter.reportError(AuctionApi.class.getName(), "updatePA()", "966", ApiEndpoints.getEditPaNumberUrl(auctionId), response.body);
                if (response.body.contains("error")) {
                    JSONObject json = new JSONObject(response.body);
                    return json.getString("error");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportException(AuctionApi.class.getName(), "updatePA()", "966", ApiEndpoints.getEditPaNumberUrl(auctionId), e, true);
        }
        return null;
    }

    /**
     * Same return rules as updatePurchasePrice: "" on success, the server's error string, or
     * null.
     */
    public static String updateSA(final Context context, final String saNumber, final String auctionId) {
        try {
            JSONObject requestObj = new JSONObject();
            // The SA number is sent under "sa_number", and a null saNumber leaves the body as
            // "{}".
            requestObj.put("sa_number", saNumber);
            RequestBody body = RequestBody.create(ApiEndpoints.getJsonMediaType(), requestObj.toString());
            ApiResponse response = ApiClient.post(context, ApiEndpoints.getEditSaNumberUrl(auctionId), body);
            if (response == null)
                return null;

            if (response.successful) {
                return "";
            } else {
                if (response.code == 401) {
                    AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());
                }
                ErrorReporter.reportError(AuctionApi.class.getName(), "updateSA()", "966", ApiEndpoints.getEditSaNumberUrl(auctionId), response.body);
                if (response.body.contains("error")) {
                    JSONObject json = new JSONObject(response.body);
                    return json.getString("error");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportException(AuctionApi.class.getName(), "updateSA()", "966", ApiEndpoints.getEditSaNumberUrl(auctionId), e, true);
        }
        return null;
    }

    /**
     * Same return rules as updatePurchasePrice: "" on success, the server's error string, or
     * null.
     */
    public static String updateCancelReason(final Context context, final String auctionId, final String reason) {
        // Unlike the other update helpers, the parameters here come in the order auctionId, then
        // reason. Swapping them at a call site would still compile, because both are strings.
        try {
            JSONObject requestObj = new JSONObject();
            requestObj.put("reason", reason);
            RequestBody body = RequestBody.create(ApiEndpoints.getJsonMediaType(), requestObj.toString());
            ApiResponse response = ApiClient.post(context, ApiEndpoints.getCancelEditReasonUrl(auctionId), body);
            if (response == null)
                return null;

            if (response.successful) {
                return "";
            } else {
                if (response.code == 401) {
                    AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());
                }
                ErrorReporter.reportError(AuctionApi.class.getName(), "updateCancelReason()", "1003", ApiEndpoints.getCancelEditReasonUrl(auctionId), response.body);
                if (response.body.contains("error")) {
                    JSONObject json = new JSONObject(response.body);
                    return json.getString("error");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportException(AuctionApi.class.getName(), "updateCancelReason()", "1003", ApiEndpoints.getCancelEditReasonUrl(auctionId), e, true);
        }
        return null;
    }

    /**
     * Posts the caller's json unchanged to the update-auction endpoint. On success it passes the
     * returned "id" to onSuccessWithId. A 2xx reply without "id", a null response, or a fault ends
     * in onFailure.
     */
    public static void updateExistingListing(final Context context, final int auctionId, final JSONObject json, final AuctionCallback callbackObject) {
        Task.callInBackground(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                RequestBody body = RequestBody.create(ApiEndpoints.getJsonMediaType(), json.toString());
                // auctionId is passed to the URL builder as its decimal string, for example 42
                // becomes "42".
                ApiResponse response = ApiClient.post(context, ApiEndpoints.getUpdateAuctionUrl(String.valueOf(auctionId)), body);
                if (response == null)
                    return null;

                if (response.successful) {
                    JSONObject jsonResp = new JSONObject(response.body);
                    if (jsonResp.has("id")) {
                        String listingId = jsonResp.getString("id");
                        JSONObject listingIdJson = new JSONObject();
                        listingIdJson.put("error", false);
                        // The id is stored under "listing_id", and the continuation below reads
                        // that same key. The two must change together.
                        listingIdJson.put("listing_id", listingId);
                        return listingIdJson;
                    }
                } else {
                    if (response.code == 401) {
                        AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());
                    }
                    ErrorReporter.reportError(AuctionApi.class.getName(), "updateExistingAuctionListing()", "69", ApiEndpoints.getUpdateAuctionUrl(String.valueOf(auctionId)), response.body);
                    if (response.body.contains("error")) {
                        return ApiClient.getErrorObject(response.body);
                    }
                }
                return null;
            }
        }).continueWith(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                // Only a null result is tested. A faulted task has no result in Bolts, so it also
                // becomes onFailure here.
                if (task.getResult() == null) {
                    callbackObject.onFailure();
                } else {
                    JSONObject jsonResp = task.getResult();
                    if (jsonResp.getBoolean("error")) {
                        callbackObject.onError(jsonResp.getString("message"));
                    } else {
                        // This reads "listing_id", matching the key written in the background
                        // step, not the "id" key used by createListing and updateListing.
                        callbackObject.onSuccessWithId(jsonResp.getString("listing_id"));
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Posts the caller's json to create a listing. On success it expects the new id nested under a
     * "listing" object, and it hands that id to onSuccessWithId on the UI thread.
     */
    public static void createListing(final Context context, final JSONObject json, final AuctionCallback callbackObject) {
        Task.callInBackground(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                RequestBody body = RequestBody.create(ApiEndpoints.getJsonMediaType(), json.toString());
                ApiResponse response = ApiClient.post(context, ApiEndpoints.getCreateListingUrl(), body);
                if (response == null)
                    return null;


                if (response.successful) {
                    JSONObject jsonResp = new JSONObject(response.body);
                    // A successful reply without a "listing" object falls through to null and ends
                    // in onFailure. A "listing" that lacks "id" throws, so the task faults and
                    // onFailure follows as well.
                    if (jsonResp.has("listing")) {
                        jsonResp = jsonResp.getJSONObject("listing");
                        // getString turns a numeric id into text, so {"listing":{"id":77}} is
                        // delivered as "77".
                        String listingId = jsonResp.getString("id");
                        JSONObject listingIdJson = new JSONObject();
                        listingIdJson.put("id", listingId);
                        listingIdJson.put("error", false);
                        return listingIdJson;
                    }
                } else {
                    if (response.code == 401) {
                        AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());
                    }
                    ErrorReporter.reportError(AuctionApi.class.getName(), "createNewListing()", "134", ApiEndpoints.getCreateListingUrl(), response.body);
                    if (response.body.contains("error")) {
                        return ApiClient.getErrorObject(response.body);
                    }
                }
                return null;
            }
        }).continueWith(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                if (task.getResult() == null) {
                    callbackObject.onFailure();
                } else {
                    JSONObject jsonResp = task.getResult();
                    if (jsonResp.getBoolean("error")) {
                        callbackObject.onError(jsonResp.getString("message"));
                    } else {
                        // The id is read back under "id", the key written just above in the
                        // background step.
                        callbackObject.onSuccessWithId(jsonResp.getString("id"));
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * This is the same flow as updateExistingListing, against the listing-update endpoint, which
     * takes the int auctionId directly. Here the returned id is carried under "id", not
     * "listing_id".
     */
    public static void updateListing(final Context context, final int auctionId, final JSONObject json, final AuctionCallback callbackObject) {
        Task.callInBackground(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                RequestBody body = RequestBody.create(ApiEndpoints.getJsonMediaType(), json.toString());
                ApiResponse response = ApiClient.post(context, ApiEndpoints.getUpdateListingUrl(auctionId), body);
                if (response == null)
                    return null;

                if (response.successful) {
                    JSONObject jsonResp = new JSONObject(response.body);
                    // Unlike createListing, the id is expected at the top level of the reply, not
                    // inside a "listing" object.
                    if (jsonResp.has("id")) {
                        String listingId = jsonResp.getString("id");
                        JSONObject listingIdJson = new JSONObject();
                        listingIdJson.put("id", listingId);
                        listingIdJson.put("error", false);
                        return listingIdJson;
                    }
                } else {
                    if (response.code == 401) {
                        AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());
                    }
                    ErrorReporter.reportError(AuctionApi.class.getName(), "updateAuctionListing()", "198", ApiEndpoints.getUpdateListingUrl(auctionId), response.body);
                    if (response.body.contains("error")) {
                        return ApiClient.getErrorObject(response.body);
                    }
                }
                return null;
            }
        }).continueWith(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                if (task.getResult() == null) {
                    callbackObject.onFailure();
                } else {
                    JSONObject jsonResp = task.getResult();
                    if (jsonResp.getBoolean("error")) {
                        callbackObject.onError(jsonResp.getString("message"));
                    } else {
                        // This reads "id", matching the key this method's background step wrote.
                        callbackObject.onSuccessWithId(jsonResp.getString("id"));
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Posts an empty body with no media type and follows the same return rules as
     * updatePurchasePrice.
     */
    public static String approve(final Context context, int id) {
        try {
            RequestBody body = RequestBody.create(null, new byte[0]);
            ApiResponse response = ApiClient.post(context, ApiEndpoints.getApproveAuctionUrl(id), body);
            if (response == null)
                return null;

            if (response.successful) {
                return "";
            } else {
                if (response.code == 401) {
                    AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());
                }
                ErrorReporter.reportError(AuctionApi.class.getName(), "approve()", "1003", ApiEndpoints.getApproveAuctionUrl(id), response.body);
                // A failure body that contains "error" must be JSON with an "error" key. Otherwise
                // the parse throws and the method returns null from the catch.
                if (response.body.contains("error")) {
                    JSONObject json = new JSONObject(response.body);
                    return json.getString("error");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportException(AuctionApi.class.getName(), "reject()", "1073", ApiEndpoints.getRejectAuctionUrl(id), e, true);
        }
        return null;
    }

    /**
     * Posts an empty body with no media type and follows the same return rules as
     * updatePurchasePrice.
     */
    public static String reject(final Context context, final int id) {
        try {
            RequestBody body = RequestBody.create(null, new byte[0]);
            ApiResponse response = ApiClient.post(context, ApiEndpoints.getRejectAuctionUrl(id), body);
            if (response == null)
                return null;

            if (response.successful) {
                return "";
            } else {
                if (response.code == 401) {
                    AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());
                }
                ErrorReporter.reportError(AuctionApi.class.getName(), "reject()", "1003", ApiEndpoints.getRejectAuctionUrl(id), response.body);
                // The same substring test and parse as in approve decide whether the caller gets
                // the server's message or null.
                if (response.body.contains("error")) {
                    JSONObject json = new JSONObject(response.body);
                    return json.getString("error");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportException(AuctionApi.class.getName(), "reject()", "1073", ApiEndpoints.getRejectAuctionUrl(id), e, true);
        }
        return null;
    }

    /**
     * This is the callback shape for the asynchronous actions, and each method is invoked on the
     * UI thread. For each request, exactly one method is called, unless the continuation itself
     * throws.
     */
    public interface AuctionCallback {

        /**
         * Called by uncancelAuction, cancelUnAward, placeBid, restartAuction and awardBid once the
         * server confirms the action.
         */
        void onSuccess();

        /**
         * Called only by createListing, updateListing and updateExistingListing, with the listing
         * id as text.
         */
        void onSuccessWithId(String id);

        /**
         * Called when there is no usable result: no response, a fault, a 2xx reply missing the
         * expected key, or a failure body without "error".
         */
        void onFailure();

        /**
         * Receives the "message" value from the error object built out of a failure body.
         */
        void onError(String error);
    }

    /**
     * onError carries the server's message, or "" when there is none. onCalculated gets only a
     * response that parsed successfully.
     */
    public interface CalculatorCallback {
        /**
         * Called on the UI thread, and it is also used when the reply could not be parsed.
         */
        void onError(String error);

        /**
         * Called on the UI thread with the model parsed from the reply's raw body.
         */
        void onCalculated(CalculatorResponse calculatorResponse);
    }

}
