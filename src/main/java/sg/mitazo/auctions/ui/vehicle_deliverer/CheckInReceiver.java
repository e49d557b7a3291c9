/*
 * Broadcast receiver that reports a check-in for the current delivery. It formats the coordinates
 * held in its static fields into a JSON "location" value, for example "lat:1.3 ,long:103.8", and
 * sends it through VehicleOperationsApi on a background task.
 */
package sg.mitazo.auctions.ui.vehicle_deliverer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import bolts.Task;

import java.util.concurrent.Callable;

import org.json.JSONObject;

import sg.mitazo.auctions.api.VehicleOperationsApi;
import sg.mitazo.auctions.config.ConfigManager;

public class CheckInReceiver extends BroadcastReceiver {
    /**
     * These statics are read whenever a broadcast arrives and are assigned elsewhere; before that
     * they hold 0.0.
     */
    public static double latitude;
    public static double longitude;
    public static String lastAddress;

    @Override
    public void onReceive(final Context context, Intent intent) {
        // The call runs off the main thread, and no exception it throws reaches onReceive.
        Task.callInBackground(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                final String location = "lat:" + latitude + " ,long:" + longitude;
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("location", location);
                VehicleOperationsApi.checkIn(context, jsonObject, ConfigManager.getDeliveryId());
                return null;
            }
        });
    }

}
