/*
 * Runs blocking HTTP calls through a shared OkHttp client and packs each reply into an
 * ApiResponse. Each verb method first takes a client from getHttpClient, which puts back a stored
 * token when the client has no interceptors. It then executes the request and copies the body,
 * status and success flag. A body holding an HTML page counts as a failure, and a 401 raises the
 * session-expired dialog. A caught IOException is reported and turned into a null result, so
 * callers must check for null.
 */
package sg.mitazo.auctions.config;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;

import carro.base.core.ApiManager;
import carro.base.util.Logger;
import carro.base.prefs.PrefsHelper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import sg.mitazo.auctions.AuctionApplication;
import sg.mitazo.auctions.api.AccountManager;
import sg.mitazo.auctions.utils.AppDialogs;
import sg.mitazo.auctions.utils.ErrorReporter;

/**
 * Thin wrapper class of {@link OkHttpClient} which handles unauthorized status.
 */
public class ApiClient {

    /**
     * execute() blocks the calling thread until the reply arrives, so on Android this must not run
     * on the main thread. Any status, 4xx and 5xx included, gives a non-null ApiResponse.
     */
    public static ApiResponse get(Context context, String url) {
        try {
            OkHttpClient okClient = getHttpClient();
            Request request = new Request.Builder().url(url).get().build();
            Response response = okClient.newCall(request).execute();

            ApiResponse apiResponse = new ApiResponse();
            // string() reads the whole body into memory, and a response body can be read only
            // once, so the text is kept here for callers.
            apiResponse.body = response.body().string();
            apiResponse.successful = response.isSuccessful();
            apiResponse.code = response.code();

            // A 200 reply whose body contains the doctype marker ends with successful false while
            // code stays 200.
            if (apiResponse.body.contains("<!DOCTYPE html>")) {
                apiResponse.successful = false;
            }

            // The dialog is only a side effect: the response is still returned, so callers also
            // see code 401 and successful false.
            if (response.code() == 401) {
                AppDialogs.showUnauthorizedDialog("Your login session has expired. Please login again.", context);
            }

            return apiResponse;
        } catch (IOException e) {
            e.printStackTrace();
            ErrorReporter.reportException("ApiMethod", "GET", "54", url, e, true);
        }

        return null;
    }

    /**
     * Same steps as get, with body sent as the POST payload. OkHttp rejects a POST with a null
     * body by throwing IllegalArgumentException, which the IOException catch does not handle.
     */
    public static ApiResponse post(Context context, String url, RequestBody body) {
        try {
            OkHttpClient okClient = getHttpClient();
            Request request = new Request.Builder().url(url).post(body).build();
            Response response = okClient.newCall(request).execute();

            ApiResponse apiResponse = new ApiResponse();
            apiResponse.body = response.body().string();
            apiResponse.successful = response.isSuccessful();
            apiResponse.code = response.code();

            if (apiResponse.body.contains("<!DOCTYPE html>")) {
                apiResponse.successful = false;
            }

            if (response.code() == 401) {
                AppDialogs.showUnauthorizedDialog("Your login session has expired. Please login again.", context);
            }

            return apiResponse;
        } catch (IOException e) {
            e.printStackTrace();
            ErrorReporter.reportException("ApiMethod", "POST", "88", url, e, true);
        }

        return null;
    }



    public static ApiResponse put(Context context, String url, RequestBody body) {
        try {
            OkHttpClient okClient = getHttpClient();
            Request request = new Request.Builder().url(url).put(body).build();
            Response response = okClient.newCall(request).execute();

            ApiResponse apiResponse = new ApiResponse();
            apiResponse.body = response.body().string();
            apiResponse.successful = response.isSuccessful();
            apiResponse.code = response.code();

            if (apiResponse.body.contains("<!DOCTYPE html>")) {
                apiResponse.successful = false;
            }

            if (response.code() == 401) {
                AppDialogs.showUnauthorizedDialog("Your login session has expired. Please login again.", context);
            }

            return apiResponse;
        } catch (IOException e) {
            e.printStackTrace();
            ErrorReporter.reportException("ApiMethod", "GET", "120", url, e, true);
        }

        return null;
    }



    /**
     * OkHttp's delete() sends an empty body. Reply handling matches get.
     */
    public static ApiResponse delete(Context context, String url) {
        try {
            OkHttpClient okClient = getHttpClient();
            Request request = new Request.Builder().url(url).delete().build();
            Response response = okClient.newCall(request).execute();

            ApiResponse apiResponse = new ApiResponse();
            apiResponse.body = response.body().string();
            apiResponse.successful = response.isSuccessful();
            apiResponse.code = response.code();

            if (apiResponse.body.contains("<!DOCTYPE html>")) {
                apiResponse.successful = false;
            }

            if (response.code() == 401) {
                AppDialogs.showUnauthorizedDialog("Your login session has expired. Please login again.", context);
            }

            return apiResponse;
        } catch (IOException e) {
            e.printStackTrace();
            ErrorReporter.reportException("ApiMethod", "GET", "151", url, e, true);
        }

        return null;
    }

    /**
     * Copies the "error" string of a server error body into a new object. Input {"error":"Plate
     * not found"} gives {"error":true,"message":"Plate not found"}. Text that is not a JSON
     * object, or that lacks an "error" key, throws JSONException, which is reported and turns into
     * null.
     */
    public static JSONObject getErrorObject(String errorStr) {
        try {
            JSONObject bodyJson = new JSONObject(errorStr);
            JSONObject errorObject = new JSONObject();
            errorObject.put("error", true);
            errorObject.put("message", bodyJson.getString("error"));
            return errorObject;
        } catch (JSONException e) {
            e.printStackTrace();
            ErrorReporter.reportException("ApiMethod", "getErrorObject", "167", "", e, true);
        }

        return null;
    }

    /**
     * An empty interceptors() list is treated as a client that has lost its interceptors. The stored token is
     * chosen by whether the current flavor is the default one. An empty token skips saveToken, and
     * the same client is fetched again.
     */
    private static OkHttpClient getHttpClient() {
        OkHttpClient httpClient = ApiManager.getInstance().getClient();
        if (httpClient.interceptors().isEmpty()) {
            Logger.log("OkHttp interceptor is lost");

            // restore the stored token so the client is rebuilt with its interceptors
            String authToken;
            // The default flavor is compared to the current one with equals, so the two names must
            // match exactly to pick the first stored key.
            if (AuctionApplication.getDefaultFlavor().equals(AuctionApplication.getFlavor())) {
                authToken = PrefsHelper.getString("original_carro_token", "");
            } else {
                authToken = PrefsHelper.getString("appswitch_carro_token", "");
            }

            if (!TextUtils.isEmpty(authToken)) {
                AccountManager.saveToken(authToken);
            }
            // The client is read again instead of reusing httpClient, so the one returned is
            // whatever ApiManager holds after saveToken.
            httpClient = ApiManager.getInstance().getClient();
        }
        return httpClient;
    }
}
