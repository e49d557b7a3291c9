/*
 * Feeds push payloads into MyFirebaseMessagingService.onMessageReceived and checks what follows:
 * the notification and its tap intent, the stored new-message count, a local broadcast, and the
 * inbox afterwards. push wraps in a RemoteMessage the data map that InboxRoutes.send returns, and
 * the same message is then listed by the server's inbox. The first test reports the process as
 * cached, so the app counts as being in the background. The second sets no process, and its name
 * says the app is in the foreground.
 */
package sg.mitazo.auctions.ui.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import sg.mitazo.auctions.MyFirebaseMessagingService;
import sg.mitazo.auctions.ServerTestCase;
import sg.mitazo.auctions.api.AuctionApi;
import sg.mitazo.auctions.config.ConfigManager;
import sg.mitazo.auctions.ui.MainActivity;
import sg.mitazo.auctions.ui.splash.SplashActivity;
import stub.backend.InboxRoutes;

public class PushMessageTest extends ServerTestCase {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private void push(Map<String, String> data) {
        // A new service instance is set up for each push. The sender is "server", and the data map
        // is the whole payload.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage("server", data, null));
    }

    @Test
    public void aPushRaisesANotificationAndTheUnreadCountAndTheInboxListsIt() throws Exception {
        loginAs(3);
        // Records each receive_push_message broadcast so the test can count them.
        final List<Intent> broadcasts = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("receive_push_message"));
        // Reports this app's uid as the only running process, with IMPORTANCE_CACHED. With that,
        // the new-message count is kept at 1, unlike in the foreground test.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo();
        background.uid = app.getApplicationInfo().uid;
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(background));

        push(InboxRoutes.send(backend, 3, "Your car is sold", "SKA1234A was awarded.", 1));
        // Runs the main looper's pending tasks before the notification, count and broadcast are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Your car is sold", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("SKA1234A was awarded.", notification.extras.getString(Notification.EXTRA_TEXT));
        // The notification is posted to the hy_notif channel, and that channel must also exist on
        // the manager.
        assertEquals("hy_notif", notification.getChannelId());
        assertNotNull(notifications.getNotificationChannel("hy_notif"));
        // Tapping the notification opens SplashActivity with auction_id as the string "1".
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("1", tap.getStringExtra("auction_id"));
        assertEquals(1, ConfigManager.getNewMessageCount());
        assertEquals(1, broadcasts.size());
        // The pushed message adds one to the one already unread, giving 2.
        assertEquals(2, AuctionApi.getUnreadMessages(app));

        final InboxActivity inbox = start(InboxActivity.class, new Intent());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return inbox.adapter.getAdapterItemCount() == 2;
            }
        });
        assertEquals("Your car is sold", inbox.adapter.getAdapterItem(0).getSubject());
        // Opening the inbox removes the notification and marks both messages read.
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(0, AuctionApi.getUnreadMessages(app));
    }

    @Test
    public void whileTheAppIsInTheForegroundAPushClearsTheNewMessageCount() throws Exception {
        loginAs(3);
        // The count starts at 1, so clearing it to 0 is visible. The notification is still posted
        // in this case.
        ConfigManager.incrementNewMessageCount();
        push(InboxRoutes.send(backend, 3, "Your car is sold", "SKA1234A was awarded.", 1));
        assertEquals(0, ConfigManager.getNewMessageCount());
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void theNotificationsAuctionIdReachesTheMainScreen() throws Exception {
        loginAs(3);
        push(InboxRoutes.send(backend, 3, "Your car is sold", "SKA1234A was awarded.", 1));
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();

        // The splash must pass auction_id on to MainActivity, where it arrives as the int 1
        // although the notification carried the string "1".
        final SplashActivity splash = start(SplashActivity.class, tap);
        final Intent[] main = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity consumes the intent, so the one found is kept in main[0]
                // for the assertions.
                main[0] = shadowOf(splash).getNextStartedActivity();
                return main[0] != null;
            }
        });
        assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
        assertEquals(1, main[0].getIntExtra("auction_id", 0));
    }
}
