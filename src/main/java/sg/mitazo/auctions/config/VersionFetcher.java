/*
 * Fetches the app's store listing page in English through the shared HTTP client on a background
 * thread and takes the version text from the softwareVersion markup; a failed response, missing
 * body, unmatched page or any exception gives null.
 */
package sg.mitazo.auctions.config;

import android.content.Context;
import android.os.AsyncTask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import carro.base.core.ApiManager;
import carro.base.util.ErrorLogger;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Reads the app's version from its store listing page; null when it can't be read.
 */
public class VersionFetcher extends AsyncTask<Void, Void, String> {

    /**
     * Group 1 is the first run of characters that are neither whitespace nor '<' after the tag, so
     * padding is dropped: `> 2.3.1 <` gives "2.3.1".
     */
    private static final Pattern VERSION = Pattern.compile("itemprop=\"softwareVersion\">\\s*([^<\\s]+)\\s*<");

    private final String packageName;

    public VersionFetcher(Context context) {
        this.packageName = context.getPackageName();
    }

    @Override
    protected String doInBackground(Void... voids) {
        Request request = new Request.Builder()
                .url("https://play.google.com/store/apps/details?id=" + packageName + "&hl=en")
                .build();
        try (Response response = ApiManager.getInstance().getClient().newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                return null;
            }
            Matcher matcher = VERSION.matcher(response.body().string());
            return matcher.find() ? matcher.group(1) : null;
        } catch (Exception e) {
            ErrorLogger.log(e);
            return null;
        }
    }
}
