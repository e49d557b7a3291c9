/*
 * Fetches the app configuration on a background thread, stores it through ConfigManager and
 * reports the outcome to the callback on the UI thread. The background step returns an object with
 * "error" set to false on success, an error object built from the server's reply, or null. The
 * continuation turns these into onSuccess or onError.
 */
package sg.mitazo.auctions.api;

import bolts.Continuation;
import bolts.Task;

import carro.base.core.ApiManager;

import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import sg.mitazo.auctions.config.ApiClient;
import sg.mitazo.auctions.config.ApiEndpoints;
import sg.mitazo.auctions.config.ConfigManager;
import sg.mitazo.auctions.models.ConfigurationResponse;
import sg.mitazo.auctions.utils.ErrorReporter;

public class ConfigurationApi {

    public interface ConfigurationCallback {
        void onSuccess();
        void onError(String message);
    }

    public static void fetchConfigurations(final ConfigurationCallback callback) {
        Task.callInBackground(new Callable<JSONObject>() {

            @Override
            public JSONObject call() throws Exception {
                // A new plain client is built here rather than the shared one from ApiManager.
                OkHttpClient client = new OkHttpClient();

                Request request = new Request.Builder()
                        .url(ApiEndpoints.getConfigUrl())
                        .build();

                Response response = client.newCall(request).execute();
                String responseJson = response.body().string();
                if (response.isSuccessful()) {
                    JSONObject obj = new JSONObject(responseJson);
                    // The configuration sits in the "result" field as a string and is parsed a
                    // second time by Gson. getString throws if the field is missing, which faults
                    // the task.
                    String result = obj.getString("result");
                    try {
                        ConfigurationResponse configurationResponse = ApiManager.getInstance().getGson().fromJson(result, ConfigurationResponse.class);
                        if (configurationResponse != null) {
                            ConfigManager.saveConfig(configurationResponse);
                            // Success is reported in the same shape as an error object, so the
                            // continuation only has to read the "error" flag.
                            JSONObject error = new JSONObject();
                            error.put("error", false);
                            return error;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorReporter.reportException(ConfigurationApi.class.getName(), "getConfigurations", "60", ApiEndpoints.getConfigUrl(), e, true);
                    }
                } else {
                    ErrorReporter.reportError(ConfigurationApi.class.getName(), "getConfigurations", "64", ApiEndpoints.getConfigUrl(), responseJson);
                    // Only a failed response whose body contains the text "error" becomes an error
                    // object. Any other failure falls through to null.
                    if (responseJson.contains("error")) {
                        return ApiClient.getErrorObject(responseJson);
                    }
                }
                return null;
            }

        }).continueWith(new Continuation<JSONObject, Void>() {

            @Override
            public Void then(Task<JSONObject> task) throws Exception {

                // A null result covers a faulted task, a null parse, a caught parse exception, and
                // a failed response without "error". All of these reach onError with an empty
                // message.
                if (task.getResult() == null) {
                    callback.onError("");
                } else {
                    JSONObject result = task.getResult();
                    if (result.getBoolean("error")) {
                        callback.onError(result.getString("message"));
                    } else {
                        callback.onSuccess();
                    }
                }
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }
}
