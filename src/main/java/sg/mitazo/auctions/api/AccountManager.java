package sg.mitazo.auctions.api;

import android.text.TextUtils;

import bolts.Continuation;
import bolts.Task;

import carro.base.core.ApiManager;
import carro.base.util.Logger;
import carro.base.prefs.PrefsHelper;

import com.google.firebase.iid.FirebaseInstanceId;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import sg.mitazo.auctions.AuctionApplication;
import sg.mitazo.auctions.config.ApiEndpoints;
import sg.mitazo.auctions.config.ConfigManager;
import sg.mitazo.auctions.models.MyInfo;
import sg.mitazo.auctions.models.PurchaserResponse;
import sg.mitazo.auctions.utils.AppDialogs;
import sg.mitazo.auctions.utils.ErrorReporter;

/**
 * Account related API calls: authentication, the user's profile, logout and the
 * purchaser and seller lists.
 */
public class AccountManager {

    public interface MyInfoCallback {

        /**
         * This callback will be called even if we are unable to load/retrieve the my information. It
         * is up to the caller to check that *myInfo* value is not null.
         *
         * @param myInfo The POJO or model for my information.
         */
        void onMyInfoLoaded(MyInfo myInfo);
    }

    public interface LogoutCallback {

        /**
         * This is called when the user log out is successful.
         */
        void onSuccess();

        /**
         * This is called when the user log out is not successful.
         */
        void onFailure();
    }

    /**
     * Cached profile. Null means never loaded, the last load failed, or logout cleared it. It is
     * volatile because the background task in loadMyInfo writes it while callers on other threads
     * read it.
     */
    private static volatile MyInfo myInfo;
    /**
     * True only between a successful profile load and the next logout.
     */
    public static boolean isMyInfoLoaded() {
        return myInfo != null;
    }
    /**
     * Forgets the cached profile, as logout does, so that the next load asks the server.
     */
    public static void clearMyInfo() {
        myInfo = null;
    }
    /**
     * This authenticates or registers a user and stores the returned token.
     *
     * <p>
     * This method performs a blocking network call and must be called from a background thread.
     *
     * @param accessToken: Access token of the account the user signed in with.
     *
     * @return token returned from the API, or null.
     * @throws Exception if parsing or any other error happens in the process. You should always
     *                   check for errors here and handle them as you see it fit.
     */
    public static String authenticate(String accessToken) throws Exception  {
        String apiToken;

        // A null or empty access token makes no request and returns null.
        if (!TextUtils.isEmpty(accessToken)) {

            // Uses a client of its own with a 10-second setting instead of the shared one from
            // getHttpClient.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10L, TimeUnit.SECONDS)
                    .build();

            FormBody body = new FormBody.Builder().add("access_token", accessToken)
                    .add("instance_id", FirebaseInstanceId.getInstance().e())
                    .add("device_type", "android")
                    .build();
            Request request = new Request.Builder()
                    .url(ApiEndpoints.getAccountKitUrl())
                    .addHeader("Accept", "application/json")
                    .post(body)
                    .build();
            Response response = client.newCall(request).execute();
            // The body is read before the status check so the same text can be sent to
            // ErrorReporter on failure. An OkHttp body can only be read once.
            String responseJson = response.body().string();

            if (response.isSuccessful()) {

                JSONObject obj = new JSONObject(responseJson);

                // optString gives an empty string when the key is absent, so a successful response
                // without a token ends in the null return below.
                apiToken = obj.optString("carro_token");
                if (!TextUtils.isEmpty(apiToken)) {
                    // The preference key depends on whether the running flavor is the default one.
                    // getHttpClient and loadMyInfo read it back with the same test, so these
                    // places must change together.
                    if (AuctionApplication.getDefaultFlavor().equals(AuctionApplication.getFlavor())) {
                        PrefsHelper.putString("original_carro_token", apiToken);
                    } else {
                        PrefsHelper.putString("appswitch_carro_token", apiToken);
                    }

                    // Later requests on the shared client need this token, so it is stored in
                    // ApiManager as well as in preferences.
                    saveToken(apiToken);
                    return apiToken;
                }
            } else {
                ErrorReporter.reportError(AccountManager.class.getName(), "authAccount()", "96", ApiEndpoints.getAccountKitUrl(), responseJson);
            }
        }
        // Null covers empty input, a failed status and a success without a token. Network and JSON
        // errors are thrown to the caller instead.
        return null;
    }

    public static void saveToken(String token) {
        ApiManager.getInstance().setToken(token);
    }

    /**
     * Returns the cached value at once. When nothing is cached, it starts a load and returns null,
     * and the result arrives only through the callback.
     */
    public static MyInfo getMyInfo(final MyInfoCallback callback) {
        if (myInfo == null) {
            loadMyInfo(callback);
        }
        return myInfo;
    }

    /**
     * This retrieves the user's information in the background and passes it to the callback.
     *
     * @param callback Callback to call when the information has been loaded or could not be loaded.
     */
    public static void loadMyInfo(final MyInfoCallback callback) {

        // With a cached value, the callback runs synchronously on the caller's thread.
        if (myInfo != null) {
            if (callback != null) {
                callback.onMyInfoLoaded(myInfo);
            }
            return;
        }
        // The key follows the same flavor test as authenticate. With no token, the callback gets
        // null and no request is made.
        String token = AuctionApplication.getDefaultFlavor().equals(AuctionApplication.getFlavor()) ?
                PrefsHelper.getString("original_carro_token", "") : PrefsHelper.getString("appswitch_carro_token", "");
        if (TextUtils.isEmpty(token)) {
            if (callback != null) {
                callback.onMyInfoLoaded(null);
            }
            return;
        }

        Task.callInBackground(
                new Callable<Void>() {

                    @Override
                    public Void call() throws Exception {
                        OkHttpClient client = getHttpClient();

                        Request request = new Request.Builder()
                                .url(ApiEndpoints.getMyProfileUrl())
                                .get()
                                .build();

                        Response response = client.newCall(request).execute();
                        String responseJson = response.body().string();

                        if (response.isSuccessful()) {
                            // Gson returns null for an empty body, so only a parsed profile is
                            // persisted and its phone saved.
                            myInfo = ApiManager.getInstance().getGson()
                                    .fromJson(responseJson, MyInfo.class);
                            if (myInfo != null) {
                                PrefsHelper.putString("carro_account", responseJson);
                                ConfigManager.savePhone(myInfo.getPhoneNumber());
                            }
                        } else {
                            if (response.code() == 401) {
                                // The failure is still reported below for every non-success
                                // status, 401 included.
                                AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());
                            }
                            ErrorReporter.reportError(AccountManager.class.getName(), "loadMyInfo()", "154", ApiEndpoints.getMyProfileUrl(), responseJson);
                        }
                        return null;
                    }
                }).continueWith(new Continuation<Void, Void>() {

            @Override
            public Void then(Task<Void> task) throws Exception {

                if (callback != null) {
                    // Passes whatever myInfo holds when the load finishes, which is null if the
                    // request failed or threw.
                    callback.onMyInfoLoaded(myInfo);
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * The cache and stored account JSON are cleared before the request, so the user is logged out
     * locally even if the server call fails. The stored tokens are left in place.
     */
    public static void logout(final LogoutCallback callback) {
        myInfo = null;
        PrefsHelper.putString("carro_account", "");
        Task.callInBackground(new Callable<Boolean>() {

            @Override
            public Boolean call() throws Exception {
                OkHttpClient client = getHttpClient();

                // OkHttp rejects a POST without a body, so an empty one is sent.
                RequestBody body = RequestBody.create(null, new byte[0]);

                Request request = new Request.Builder()
                        .url(ApiEndpoints.getLogoutUrl())
                        .method("POST", body)
                        .build();

                Response response = client.newCall(request).execute();
                String responseJson = response.body().string();

                if (response.isSuccessful()) {
                    JSONObject obj = new JSONObject(responseJson);
                    // The field is compared as the text "true". A missing field throws instead of
                    // returning false.
                    return obj.getString("success").equals("true");
                } else {
                    ErrorReporter.reportError(AccountManager.class.getName(), "logOut()", "199", ApiEndpoints.getLogoutUrl(), responseJson);
                    return false;
                }
            }
        }).continueWith(new Continuation<Boolean, Void>() {

            @Override
            public Void then(Task<Boolean> task) throws Exception {
                // onSuccess is reached only when the callable returned true; every other outcome
                // calls onFailure.
                if (task.isFaulted()) {
                    callback.onFailure();
                } else {
                    if (!task.getResult()) {
                        callback.onFailure();
                    } else {
                        callback.onSuccess();
                    }
                }
                return null;
            }
        });
    }

    /**
     * Blocking call for a background thread. Returns null on a failed status or any exception, so
     * callers must check for null.
     */
    public static List<PurchaserResponse> getPurchasersList() {
        final OkHttpClient client = getHttpClient();

        Request request = new Request.Builder()
                .url(ApiEndpoints.getPurchasersListUrl())
                .get()
                .build();
        try {
            Response response = client.newCall(request).execute();
            String responseJson = response.body().string();

            if (response.isSuccessful()) {

                // The anonymous TypeToken subclass keeps the element type, so Gson builds
                // PurchaserResponse objects instead of maps.
                Type type = new com.google.gson.reflect.TypeToken<ArrayList<PurchaserResponse>>(){}.getType();

                return ApiManager.getInstance().getGson().fromJson(responseJson, type);
            } else {
                if (response.code() == 401) {
                    AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());
                }
                ErrorReporter.reportError(AccountManager.class.getName(), "getPurchasersList()", "243", ApiEndpoints.getPurchasersListUrl(), responseJson);
            }
        } catch (Exception e) {
            Logger.error(e);
            ErrorReporter.reportException(AccountManager.class.getName(), "getPurchasersList()", "243", ApiEndpoints.getPurchasersListUrl(), e, true);
        }
        return null;
    }

    /**
     * Same contract as getPurchasersList. Sellers are parsed into PurchaserResponse too.
     */
    public static List<PurchaserResponse> getSellerList() {
        final OkHttpClient client = getHttpClient();
        Request request = new Request.Builder()
                .url(ApiEndpoints.getSellersListUrl())
                .get()
                .build();

        try {
            Response response = client.newCall(request).execute();
            String responseJson = response.body().string();

            if (response.isSuccessful()) {

                Type type = new com.google.gson.reflect.TypeToken<ArrayList<PurchaserResponse>>(){}.getType();

                return ApiManager.getInstance().getGson().fromJson(responseJson, type);
            } else {
                if (response.code() == 401) {
                    AppDialogs.showUnauthorizedDialog("Your session has expired, please try login again", AuctionApplication.getAppContext());
                }
                ErrorReporter.reportError(AccountManager.class.getName(), "getSellerList()", "243", ApiEndpoints.getSellersListUrl(), responseJson);
            }
        } catch (Exception e) {
            Logger.error(e);
            ErrorReporter.reportException(AccountManager.class.getName(), "getSellerList()", "243", ApiEndpoints.getSellersListUrl(), e, true);
        }
        return null;
    }

    /**
     * Returns the shared client. If its interceptors are missing, the stored token is set again
     * so that the client is rebuilt with them.
     *
     * @return default HttpClient
     */
    private static OkHttpClient getHttpClient() {
        OkHttpClient client = ApiManager.getInstance().getClient();
        if (client.interceptors().isEmpty()) {
            Logger.log("OkHttp interceptor is lost");
            // The key follows the same flavor test as authenticate. An empty string is passed on
            // when nothing is stored.
            String token = AuctionApplication.getDefaultFlavor().equals(AuctionApplication.getFlavor()) ?
                    PrefsHelper.getString("original_carro_token", "") : PrefsHelper.getString("appswitch_carro_token", "");
            saveToken(token);

            // Fetched again because the earlier reference is the client from before saveToken.
            client = ApiManager.getInstance().getClient();
        }
        return client;
    }

}
