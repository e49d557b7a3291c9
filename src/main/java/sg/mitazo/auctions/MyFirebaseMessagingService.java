/*
 * Handles incoming push messages: when the message's b() collection has entries, its "subject",
 * "body" and "auction_id" values become a system notification, and a local "receive_push_message"
 * broadcast is sent. postNotification registers the channel on API 26 and later, prefixes the
 * title by flavor, builds a notification that opens SplashActivity carrying the auction id, and
 * updates the launcher badge before posting. Badge state lives in ConfigManager's new-message
 * counter, which grows while the app is in the background and is cleared when it is in the
 * foreground.
 */
package sg.mitazo.auctions;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import carro.base.util.Logger;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadger;

import sg.mitazo.auctions.config.ApiEndpoints;
import sg.mitazo.auctions.config.ConfigManager;
import sg.mitazo.auctions.config.NotificationKeys;
import sg.mitazo.auctions.ui.splash.SplashActivity;
import sg.mitazo.auctions.utils.AppDialogs;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.log("From: " + remoteMessage.a());

        if (remoteMessage.b().size() > 0) {
            Logger.log("Message data payload: " + remoteMessage.b());
            String subject = remoteMessage.b().get("subject");
            String body = remoteMessage.b().get("body");
            String auction_id = remoteMessage.b().get("auction_id");

            // postNotification catches its own exceptions, so a failure there does not stop the
            // broadcast that follows.
            postNotification(subject, body, auction_id);
            // send broadcast
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("receive_push_message"));
        }
        // Check if message contains a notification payload.
        if (remoteMessage.c() != null) {
            Logger.log("Message notification payload: " + remoteMessage.c().toString());
        }

    }

    private void updateBadgeCount(android.app.Notification notification) {
        // The count includes the message now being posted. Example: with 2 stored, the badge shows
        // 3 and ConfigManager's count is then incremented.
        int fromPreference = ConfigManager.getNewMessageCount() + 1;

        // In the foreground, or if the sum is not positive, the badge is removed and the stored
        // count cleared instead.
        if (fromPreference > 0 && !isAppInForeground()) {
            // On devices flagged by this AppDialogs check the badge is attached through the
            // notification object, which is why the notification is built before this call;
            // elsewhere the count is applied directly.
            if (AppDialogs.isXiaomiDevice()) {
                ShortcutBadger.applyNotification(getApplicationContext(), notification, fromPreference);
            } else {
                ShortcutBadger.applyCount(this, fromPreference);
            }

            ConfigManager.incrementNewMessageCount();
        } else {
            ShortcutBadger.removeCount(this);
            ConfigManager.clearNewMessageCount();
        }

    }

    /**
     * Looks for a running process with this app's uid at foreground importance; any exception,
     * including iterating a null process list, yields false.
     */
    private boolean isAppInForeground() {
        try {
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningProcesses = activityManager.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo appProcess : runningProcesses) {
                if (appProcess.uid == getApplicationInfo().uid && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void postNotification(String subject, String msg, String auction_id) {

        try {
            Logger.debug("auction id in notification : "+auction_id);
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);


            // Create the NotificationChannel, but only on API 26+ because
            // the NotificationChannel class is new and not in the support library

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                nm.createNotificationChannel(createNotificationChannel());

            }

            // Flavors not listed, including the default one, leave the subject unchanged.
            if ("genie-x".equals(AuctionApplication.getFlavor())) subject = "GAuctions - " + subject;
            else if ("genie-th".equals(AuctionApplication.getFlavor())) subject = "GenieTH - " + subject;
            else if ("carro-express".equals(AuctionApplication.getFlavor())) subject = "Carro Express - " + subject;
            else if ("audi".equals(AuctionApplication.getFlavor())) subject = "Audi - " + subject;
            else if ("uber".equals(AuctionApplication.getFlavor())) subject = "Uber - " + subject;
            else if ("mpm".equals(AuctionApplication.getFlavor())) subject = "MPM - " + subject;
            else if ("carroid".equals(AuctionApplication.getFlavor())) subject = "Carro BizPortal - " + subject;
            else if ("geniewholesale".equals(AuctionApplication.getFlavor()))
                subject = "Genie Wholesale - " + subject;
            else if ("jupiter".equals(AuctionApplication.getFlavor())) subject = "GenieJ - " + subject;

            Bitmap icon = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
            Intent intent = new Intent(this, SplashActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses a SplashActivity already at the top of its task
            // instead of stacking another copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("auction_id", auction_id);


            // The request code and the notify id both come from ApiEndpoints.flavorHash, so a new
            // push replaces the previous notification of this flavor; FLAG_ONE_SHOT lets the
            // intent be sent once.
            PendingIntent contentIntent = PendingIntent.getActivity(this, ApiEndpoints.flavorHash, intent, PendingIntent.FLAG_ONE_SHOT);


            Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            Notification notification = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.ic_small_notification)
                    .setLargeIcon(icon)
                    .setContentTitle(subject)
                    .setContentText(msg)
                    .setAutoCancel(true)
                    .setChannelId(NotificationKeys.getNotificationKey())
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
                    .setSound(defaultSound)
                    .setLights(0xFF00FF00, 500, 500)
                    .setGroup(String.valueOf(ApiEndpoints.flavorHash))
                    .setContentIntent(contentIntent)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .build();

            updateBadgeCount(notification);

            // Issue the notification
            nm.notify(ApiEndpoints.flavorHash, notification);

        } catch (Exception e) {
            // Failures while building or posting are logged and swallowed, so no notification
            // appears but the caller carries on.
            Logger.error(e);
        }

    }

    /**
     * Builds the high-importance channel whose id comes from NotificationKeys, labelled with the
     * app name followed by the channel strings; it is called only on API 26 and later, where
     * NotificationChannel exists.
     */
    private NotificationChannel createNotificationChannel() {
        String channelId = NotificationKeys.getNotificationKey();

        CharSequence name = getString(R.string.app_name) + " " + getString(R.string.channel_name);
        String description = getString(R.string.app_name) + " " + getString(R.string.channel_description);
        int importance = NotificationManager.IMPORTANCE_HIGH;

        NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);

        // Configure the notification channel.
        mChannel.setDescription(description);

        mChannel.enableLights(true);
        // Sets the notification light color for notifications posted to this
        // channel, if the device supports this feature.
        mChannel.setLightColor(Color.GREEN);

        mChannel.enableVibration(true);

        // Alternating off and on durations in milliseconds, starting with a 100 ms wait before the
        // first vibration.
        mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});

        // Badge counts are set through ShortcutBadger in updateBadgeCount instead.
        mChannel.setShowBadge(false);

        return mChannel;

    }


}
