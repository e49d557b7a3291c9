/*
 * Wraps the app's listing-related HTTP calls: car plate checks, the two captcha lookup flows that
 * yield a ListingItem, quote submit and cancel, thumbnail choice, and picture upload, delete and
 * edit data. Synchronous methods call ApiClient on the caller's thread and return a value, false
 * or null. Asynchronous methods run a Callable through Bolts Task.callInBackground, and a
 * continuation on the UI thread turns the result into a callback. In every method a non-successful
 * response with code 401 shows the session-expired dialog, and failures go to ErrorReporter. The
 * captcha flows need a fixed order: getCaptcha before sendCaptcha with the same ltaRequestId, and
 * getCaptchaNoListing before submitCaptchaNoListing, which takes the tempListingId it delivers.
 */
package sg.mitazo.auctions.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import java.util.Iterator;
import java.util.concurrent.Callable;

import bolts.Continuation;
import bolts.Task;

import carro.base.core.ApiManager;
import carro.base.util.Logger;

import okhttp3.RequestBody;

import org.json.JSONObject;

import sg.mitazo.auctions.AuctionApplication;
import sg.mitazo.auctions.item.ListingItem;
import sg.mitazo.auctions.models.QuoteResponse;
import sg.mitazo.auctions.config.ApiClient;
import sg.mitazo.auctions.config.ApiEndpoints;
import sg.mitazo.auctions.config.ApiResponse;
import sg.mitazo.auctions.utils.AppDialogs;
import sg.mitazo.auctions.utils.ErrorReporter;

/**
 * Holds only static methods and nested callback interfaces and keeps no state between calls, so
 * each method builds its own URL and request from its arguments.
 */
public class ListingApi {

    /**
     * Waits for the response on the caller's thread. It returns true only when a successful
     * response has a "result" object whose "checksum_result" reads as "true". A null response, any
     * other status, any other value, a missing key or any exception all end in false.
     */
    public static Boolean checkCarPlate(Context context, String carPlate) {
        Uri.Builder uriBuilder = Uri.parse(ApiEndpoints.getCarPlateToolUrl()).buildUpon();
        // Uri.Builder percent-encodes the value, so a plate "SBA 1234A" is sent as
        // carplate=SBA%201234A.
        uriBuilder.appendQueryParameter("carplate", carPlate);
        String url = uriBuilder.build().toString();
        try {
            ApiResponse response = ApiClient.get(context, url);
            if (response != null) {
                if (response.successful) {
                    // getJSONObject and getString throw JSONException when a key is missing; the
                    // catch below turns that into false. getString coerces, so a JSON boolean true
                    // and the string "true" both pass the equals check.
                    JSONObject resultObj = new JSONObject(response.body);
                    JSONObject result = resultObj.getJSONObject("result");
                    String carPlateResult = result.getString("checksum_result");
                    if (carPlateResult.equals("true")) {
                        return true;
                    }
                } else {
                    if (response.code == 401) {
                        // The dialog is shown with the application context rather than the context
                        // passed in, so it does not depend on the caller's screen.
                        AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());
                    }
                    ErrorReporter.reportError(ListingApi.class.getName(), "getCarPlateResult()", "54", url, response.body);
                }

            }
        } catch (Exception exp) {
            Logger.error(exp);
            // Logged and reported here, then control falls through to the final return false.
            ErrorReporter.reportException(ListingApi.class.getName(), "getCarPlateResult()", "54", url, exp, true);
        }
        return false;
    }

    /**
     * Fetches the captcha image for an existing request id. The worker normalises the outcome to
     * {"error": false, "captcha": ...}, an error object built from the body, or null. The
     * continuation maps these to onCaptchaLoaded or onError.
     */
    public static void getCaptcha(Context context, String ltaRequestId, final CaptchaCallback callback) {
        Callable<JSONObject> getCaptchaApi = new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                ApiResponse response = ApiClient.get(context, ApiEndpoints.getRequestLtaUrl(ltaRequestId));
                if (response != null) {
                    if (response.successful) {
                        JSONObject responseObj = new JSONObject(response.body);
                        // A successful body without a "captcha" key falls through to return null,
                        // which the continuation reports as onError("error").
                        if (responseObj.has("captcha")) {
                            JSONObject result = new JSONObject();
                            result.put("error", false);
                            result.put("captcha", responseObj.getString("captcha"));
                            return result;
                        }
                    } else {
                        if (response.code == 401) {
                            AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());
                        }
                        ErrorReporter.reportError(ListingApi.class.getName(), "getCaptchaApi()", "89", ApiEndpoints.getRequestLtaUrl(ltaRequestId), response.body);
                        // The body becomes an error object only when its text contains the
                        // substring "error". The continuation then reads that object's boolean
                        // "error" and, when true, its "message".
                        if (response.body.contains("error")) {
                            return ApiClient.getErrorObject(response.body);
                        }
                    }
                }
                return null;
            }
        };

        // The continuation runs on Task.UI_THREAD_EXECUTOR, so callback methods may touch views
        // directly.
        Task.callInBackground(getCaptchaApi).continueWith(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                // isFaulted covers any exception thrown in call(), such as a network failure or
                // JSON parse error. Both that case and a null result give the fixed text "error".
                if (task.isFaulted() || task.getResult() == null) {
                    callback.onError("error");
                } else {
                    JSONObject resultObj = task.getResult();
                    if (resultObj.getBoolean("error")) {
                        callback.onError(resultObj.getString("message"));
                    } else {
                        String captcha = resultObj.getString("captcha");
                        // Strips a data-URI prefix if present; bare base64 is left unchanged by
                        // replace. BitmapFactory.decodeByteArray returns null for bytes it cannot
                        // decode, so the callback can receive a null image.
                        byte[] bytes = Base64.decode(captcha.replace("data:image/png;base64,", ""), Base64.DEFAULT);
                        Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        callback.onCaptchaLoaded(image);
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Sends the user's captcha answer as JSON {"captcha": answer} by PUT to the query URL for the
     * same ltaRequestId used in getCaptcha. A successful "data" value is parsed into a ListingItem
     * and delivered through onListing.
     */
    public static void sendCaptcha(Context context, final String captcha, final String ltaRequestId, final ListingCallback callback) {
        Callable<JSONObject> sendCaptchaApi = new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                JSONObject json = new JSONObject().put("captcha", captcha);
                RequestBody body = RequestBody.create(ApiEndpoints.getJsonMediaType(), json.toString());
                ApiResponse response = ApiClient.put(context, ApiEndpoints.getQueryLtaUrl(ltaRequestId), body);

                if (response != null) {
                    if (response.successful) {
                        JSONObject responseObj = new JSONObject(response.body);
                        JSONObject result = new JSONObject();
                        result.put("error", false);
                        // getString coerces a nested object to its JSON text, which is the text
                        // the continuation parses into a ListingItem. A missing "data" key throws,
                        // so the task faults.
                        result.put("data", responseObj.getString("data"));
                        return result;
                    } else {
                        if (response.code == 401) {
                            AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());
                        }
                        ErrorReporter.reportError(ListingApi.class.getName(), "sendCaptcha()", "157", ApiEndpoints.getQueryLtaUrl(ltaRequestId), response.body);
                        if (response.body.contains("error")) {
                            return ApiClient.getErrorObject(response.body);
                        }
                    }
                }
                return null;
            }
        };

        Task.callInBackground(sendCaptchaApi).continueWith(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                if (task.isFaulted() || task.getResult() == null) {
                    callback.onError("error");
                } else {
                    JSONObject resultObj = task.getResult();
                    if (resultObj.getBoolean("error")) {
                        callback.onError(resultObj.getString("message"));
                    } else {
                        String data = resultObj.getString("data");
                        // The shared JSON parser from ApiManager turns the text into a
                        // ListingItem. A null result is reported as onError("error").
                        ListingItem listing = ApiManager.getInstance().getJsonParser().fromJson(data, ListingItem.class);
                        if (listing != null) {
                            // Keeps the raw response text on the item alongside the parsed fields.
                            listing.ltaBlob = data;
                            if (callback != null) {
                                // callback is null-checked here, but the earlier onError calls in
                                // this continuation use it without a check.
                                callback.onListing(listing);
                            }
                        } else {
                            if (callback != null) {
                                callback.onError("error");
                            }
                        }
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Shared by sendCaptcha and submitCaptchaNoListing. Both invoke it on the UI thread with
     * either a parsed listing or an error text.
     */
    public interface ListingCallback {
        void onListing(ListingItem listing);

        void onError(String error);
    }

    /**
     * Used by getCaptcha. onError gets "error" for faults, empty or incomplete responses, or the
     * server's message.
     */
    public interface CaptchaCallback {
        void onCaptchaLoaded(Bitmap image);

        void onError(String error);
    }

    /**
     * Starts a captcha lookup when no listing exists yet. Only non-empty arguments become query
     * parameters, because TextUtils.isEmpty treats null and "" alike. For example, plate "SBA1A"
     * with idType "" sends only car_plate=SBA1A. A successful response must carry both "captcha"
     * and "temp_listing_id".
     */
    public static void getCaptchaNoListing(Context context, String registrationNumber, String idType, String idValue, String idCountry, final NoListingCaptchaCallback callback) {
        Uri.Builder uriBuilder = Uri.parse(ApiEndpoints.getLtaCaptchaUrl()).buildUpon();
        if (!TextUtils.isEmpty(registrationNumber))
            uriBuilder.appendQueryParameter("car_plate", registrationNumber);
        if (!TextUtils.isEmpty(idType))
            uriBuilder.appendQueryParameter("customer_id_type", idType);
        if (!TextUtils.isEmpty(idCountry))
            uriBuilder.appendQueryParameter("country_code", idCountry);
        if (!TextUtils.isEmpty(idValue))
            uriBuilder.appendQueryParameter("customer_id_information", idValue);
        // Built once on the caller's thread and declared final so the anonymous Callable can
        // capture it.
        final String url = uriBuilder.build().toString();

        Callable<JSONObject> sendCaptchaApi = new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                ApiResponse response = ApiClient.get(context, url);
                if (response != null) {
                    if (response.successful) {
                        JSONObject responseObj = new JSONObject(response.body);
                        if (responseObj.has("captcha")) {
                            JSONObject result = new JSONObject();
                            result.put("error", false);
                            result.put("captcha", responseObj.getString("captcha"));
                            // getString throws if "temp_listing_id" is absent, which faults the
                            // task instead of returning a result.
                            result.put("temp_listing_id", responseObj.getString("temp_listing_id"));
                            return result;
                        }
                    } else {
                        if (response.code == 401) {
                            AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());
                        }
                        ErrorReporter.reportError(ListingApi.class.getName(), "getCaptchaNoListing()", "258", url, response.body);
                        if (response.body.contains("error")) {
                            return ApiClient.getErrorObject(response.body);
                        }
                    }
                }
                return null;
            }
        };

        Task.callInBackground(sendCaptchaApi).continueWith(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                // Unlike getCaptcha, only a null result is tested here, and the error text passed
                // to the callback is empty.
                if (task.getResult() == null) {
                    callback.onError("");
                } else {
                    JSONObject resultObj = task.getResult();
                    if (resultObj.getBoolean("error")) {
                        callback.onError(resultObj.getString("message"));
                    } else {
                        String captcha = resultObj.getString("captcha");
                        byte[] bytes = Base64.decode(captcha.replace("data:image/png;base64,", ""), Base64.DEFAULT);
                        Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        // The temp listing id must be passed back to submitCaptchaNoListing
                        // together with the captcha answer.
                        callback.onCaptchaLoaded(image, resultObj.getString("temp_listing_id"));
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Delivers the temp listing id alongside the image so the caller can hand both to
     * submitCaptchaNoListing.
     */
    public interface NoListingCaptchaCallback {
        void onCaptchaLoaded(Bitmap image, String tempListingId);

        void onError(String error);
    }

    /**
     * Sends the quote fields, the captcha answer and the temp_listing_id from getCaptchaNoListing
     * as query parameters of one GET. On success, the "data" text is parsed into a ListingItem.
     */
    public static void submitCaptchaNoListing(Context context, final JSONObject quoteData, final String captcha, final String tempListingId, final ListingCallback callback) {
        // The whole URL is built inside the worker, so quoteData is read on the background thread.
        Callable<JSONObject> sendCaptchaApi = new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                Uri.Builder uriBuilder = Uri.parse(ApiEndpoints.getSubmitLtaCaptchaUrl()).buildUpon();
                // Every key in quoteData becomes a query parameter. getString coerces numbers and
                // booleans, so {"mileage": 50000} is sent as mileage=50000, and empty values are
                // skipped.
                Iterator<String> keys = quoteData.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = quoteData.getString(key);
                    if (!TextUtils.isEmpty(value))
                        uriBuilder.appendQueryParameter(key, value);
                }
                // Appended after the quote fields. appendQueryParameter adds rather than replaces,
                // so a "captcha" key in quoteData would be sent twice.
                if (!TextUtils.isEmpty(captcha))
                    uriBuilder.appendQueryParameter("captcha", captcha);
                if (!TextUtils.isEmpty(tempListingId))
                    uriBuilder.appendQueryParameter("temp_listing_id", tempListingId);
                String url = uriBuilder.build().toString();

                ApiResponse response = ApiClient.get(context, url);
                if (response != null) {
                    if (response.successful) {
                        JSONObject responseObj = new JSONObject(response.body);
                        // A successful body without "data" falls through to return null and
                        // reaches the callback as onError("").
                        if (responseObj.has("data")) {
                            JSONObject result = new JSONObject();
                            result.put("error", false);
                            result.put("data", responseObj.getString("data"));
                            return result;
                        }
                    } else {
                        if (response.code == 401) {
                            AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());
                        }
                        ErrorReporter.reportError(ListingApi.class.getName(), "submitCaptchaNoListing()", "361", url, response.body);
                        if (response.body.contains("error")) {
                            return ApiClient.getErrorObject(response.body);
                        }
                    }
                }
                return null;
            }
        };

        Task.callInBackground(sendCaptchaApi).continueWith(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                // An empty error text here covers a null result, which includes an empty
                // successful body or an unrecognised failure.
                if (task.getResult() == null) {
                    callback.onError("");
                } else {
                    JSONObject resultObj = task.getResult();
                    if (resultObj.getBoolean("error")) {
                        callback.onError(resultObj.getString("message"));
                    } else {
                        String data = resultObj.getString("data");
                        ListingItem listing = ApiManager.getInstance().getJsonParser().fromJson(data, ListingItem.class);
                        // A parser result of null is treated as failure with an empty error text.
                        if (listing == null) {
                            callback.onError("");
                        } else {
                            listing.ltaBlob = data;
                            callback.onListing(listing);
                        }
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Posts quoteData as a JSON body. The worker returns the raw body on success, a built message
     * on a recognised error, or null. The continuation tells success from error only by whether
     * the text contains "your_latest_quote".
     */
    public static void submitQuote(Context context, final JSONObject quoteData, final QuoteCallback callback) {
        Callable<String> submitQuoteApi = new Callable<String>() {
            @Override
            public String call() throws Exception {
                RequestBody body = RequestBody.create(ApiEndpoints.getJsonMediaType(), quoteData.toString());
                ApiResponse response = ApiClient.post(context, ApiEndpoints.getCreateQuoteUrl(), body);

                if (response != null) {
                    if (response.successful) {
                        return response.body;
                    } else {
                        if (response.code == 401) {
                            AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());
                        }
                        ErrorReporter.reportError(ListingApi.class.getName(), "submitQuote()", "221", ApiEndpoints.getCreateQuoteUrl(), response.body);
                        // The error body must be JSON. A non-JSON body throws here, faults the
                        // task and ends in onError("").
                        JSONObject errorObj = new JSONObject(response.body);
                        if (errorObj.has("error")) {
                            // Example: {"error":"Already
                            // quoted","purchaser":{"name":"Dealer","phone":"6512345678"}} yields
                            // "Already quoted.\nPlease contact the purchaser at Dealer-
                            // +6512345678".
                            StringBuilder builder = new StringBuilder();
                            builder.append(errorObj.getString("error"));
                            if (errorObj.has("purchaser")) {
                                builder.append(".\nPlease contact the purchaser at ");
                                builder.append(errorObj.getJSONObject("purchaser").getString("name"));
                                builder.append("- +");
                                builder.append(errorObj.getJSONObject("purchaser").getString("phone"));
                            }
                            return builder.toString();
                        }
                    }

                }
                return null;
            }
        };

        Task.callInBackground(submitQuoteApi).continueWith(new Continuation<String, Void>() {
            @Override
            public Void then(Task<String> task) throws Exception {
                // callback may be null, so every call on it below is guarded.
                if (task.isFaulted() || task.getResult() == null) {
                    if (callback != null)
                        callback.onError("");
                } else {
                    // A plain substring test on the whole text. A successful body lacking that key
                    // is passed verbatim to onError, just like a built error message.
                    if (task.getResult().contains("your_latest_quote")) {
                        QuoteResponse quote = ApiManager.getInstance().getJsonParser().fromJson(task.getResult(), QuoteResponse.class);
                        if (callback != null)
                            callback.onQuote(quote);
                    } else {
                        if (callback != null)
                            callback.onError(task.getResult());
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Fire-and-forget. The caller gets no result, and the only visible effects are the 401 dialog
     * and error reporting inside the worker.
     */
    public static void cancelQuote(Context context, String id) {
        Callable<JSONObject> cancelQuoteCall = new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {

                ApiResponse response = ApiClient.get(context, ApiEndpoints.getCancelQuoteUrl(id));
                if (response != null) {
                    if (response.successful) {
                        JSONObject res = new JSONObject();
                        res.put("error", false);
                        res.put("data", response.body);
                        return res;
                    } else {
                        if (response.code == 401) {
                            AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());
                        }
                        ErrorReporter.reportError(ListingApi.class.getName(), "cancelQuote()", "295", ApiEndpoints.getCancelQuoteUrl(id), response.body);
                        if (response.body.contains("error")) {
                            JSONObject errObj = new JSONObject(response.body);
                            JSONObject res = new JSONObject();
                            res.put("error", false);
                            res.put("message", errObj.getString("error"));
                            return null;
                        }
                    }
                }
                return null;
            }
        };

        // The continuation returns without reading the task, so neither the result nor any worker
        // exception reaches the caller.
        Task.callInBackground(cancelQuoteCall).continueWith(new Continuation<JSONObject, Void>() {
            @Override
            public Void then(Task<JSONObject> task) throws Exception {
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Waits on the caller's thread. auctionId is sent both in the URL and as "listing_id" in the
     * body. It returns the raw response body on success and null on any failure or exception.
     */
    public static String setDefaultThumbnail(Context context, int auctionId, String fileId) {
        try {
            JSONObject thumbnailJson = new JSONObject().put("listing_id", auctionId).put("file_id", fileId);
            RequestBody body = RequestBody.create(ApiEndpoints.getJsonMediaType(), thumbnailJson.toString());

            ApiResponse response = ApiClient.post(context, ApiEndpoints.getSetThumbnailUrl(String.valueOf(auctionId)), body);
            if (response != null) {
                if (response.successful) {
                    return response.body;
                } else {
                    if (response.code == 401) {
                        AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());
                    }
                    ErrorReporter.reportError(ListingApi.class.getName(), "setDefaultThumbnail()", "338", ApiEndpoints.getSetThumbnailUrl(String.valueOf(auctionId)), response.body);
                }
            }
        } catch (Exception exp) {
            Logger.error(exp);
            ErrorReporter.reportException(ListingApi.class.getName(), "setDefaultThumbnail()", "338", ApiEndpoints.getSetThumbnailUrl(String.valueOf(auctionId)), exp, true);
        }
        return null;
    }

    /**
     * Expects bare JPEG base64 with no prefix, because the method prepends the data-URI header
     * itself. listingId must parse as an int for the upload URL. It returns true only when a
     * successful response contains an "id".
     */
    public static boolean uploadPicture(Context context, String base64, String listingId) {
        try {
            JSONObject body = new JSONObject()
                    .put("file", "data:image/jpg;base64," + base64);
            RequestBody requestBody = RequestBody.create(ApiEndpoints.getJsonMediaType(), body.toString());
            ApiResponse response = ApiClient.post(context, ApiEndpoints.getListingUploadUrl(Integer.parseInt(listingId)), requestBody);
            if (response != null) {
                if (response.successful) {
                    JSONObject obj = new JSONObject(response.body);
                    if (obj.has("id")) {
                        // optString yields an empty string when "full_path" is missing, so logging
                        // never throws here.
                        Logger.log("[file]" + obj.optString("full_path"));
                        return true;
                    }
                } else {
                    if (response.code == 401) {
                        AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());
                    }
                    ErrorReporter.reportError(ListingApi.class.getName(), "uploadPicture()", "370", ApiEndpoints.getListingUploadUrl(Integer.parseInt(listingId)), response.body);
                }
            }
        } catch (Exception exp) {
            Logger.error(exp);
            ErrorReporter.reportException(ListingApi.class.getName(), "uploadPicture()", "370", ApiEndpoints.getListingUploadUrl(Integer.parseInt(listingId)), exp, true);
        }
        return false;
    }

    /**
     * Returns "success" when a successful body has "success" reading as "true", the server's
     * "error" text for a recognised failure, and null otherwise.
     */
    public static String deletePicture(Context context, String listingId, String fileId) {
        try {
            ApiResponse response = ApiClient.delete(context, ApiEndpoints.getDeleteListingFileUrl(listingId, fileId));

            if (response != null) {
                if (response.successful) {
                    JSONObject responseObj = new JSONObject(response.body);
                    // getString coerces, so both a JSON boolean true and the string "true" count
                    // as success.
                    if (responseObj.has("success") && responseObj.getString("success").equals("true")) {
                        return "success";
                    }
                } else {
                    if (response.code == 401) {
                        AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());
                    }
                    ErrorReporter.reportError(ListingApi.class.getName(), "deletePicture()", "401", ApiEndpoints.getDeleteListingFileUrl(listingId, fileId), response.body);
                    if (response.body.contains("error")) {
                        JSONObject responseObj = new JSONObject(response.body);
                        return responseObj.getString("error");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportException(ListingApi.class.getName(), "deletePicture()", "401", ApiEndpoints.getDeleteListingFileUrl(listingId, fileId), e, true);
        }
        return null;
    }

    /**
     * Returns a parsed QuoteResponse on success. For an error body containing "error", it returns
     * a QuoteResponse with only its error field set, so callers must check that field. It returns
     * null for other failures and exceptions.
     */
    public static QuoteResponse getSimpleEditData(Context context, String listingId) {
        try {
            ApiResponse response = ApiClient.get(context, ApiEndpoints.getSimpleEditAuctionUrl(listingId));

            if (response != null) {
                if (response.successful) {
                    return ApiManager.getInstance().getJsonParser().fromJson(response.body, QuoteResponse.class);
                } else {
                    if (response.code == 401) {
                        AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());
                    }
                    ErrorReporter.reportError(ListingApi.class.getName(), "getSimpleEditData()", "431", ApiEndpoints.getSimpleEditAuctionUrl(listingId), response.body);
                    if (response.body.contains("error")) {
                        JSONObject resObj = new JSONObject(response.body);
                        QuoteResponse quoteResponse = new QuoteResponse();
                        quoteResponse.error = resObj.getString("error");
                        return quoteResponse;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            ErrorReporter.reportException(ListingApi.class.getName(), "getSimpleEditData()", "431", ApiEndpoints.getSimpleEditAuctionUrl(listingId), e, true);
        }
        return null;
    }

    /**
     * Used by submitQuote. onError receives an empty string, the server's built message, or a
     * successful body that lacked "your_latest_quote".
     */
    public interface QuoteCallback {
        void onError(String error);

        void onQuote(QuoteResponse quote);
    }

}
