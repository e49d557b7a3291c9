package sg.mitazo.auctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import carro.base.core.ApiManager;
import carro.base.prefs.PrefsHelper;
import sg.mitazo.auctions.api.AccountManager;
import sg.mitazo.auctions.config.ApiEndpoints;
import sg.mitazo.auctions.config.ConfigManager;
import sg.mitazo.auctions.models.ConfigurationResponse;
import stub.backend.Backend;

/**
 * Runs a test against a fresh backend stand-in that the app is pointed at, with the app's
 * process-wide caches emptied as on a new start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {

    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        setStatic(ConfigManager.class, "appConfig", null);
        setStatic(ConfigManager.class, "brandConfig", null);
        setStatic(AccountManager.class, "myInfo", null);
        if (!ApiEndpoints.isUsingDefaultUrl()) {
            ApiEndpoints.toggleHost();
        }
        ApiManager.getInstance().setAuth("", "");
        backend.pointAppHere();
    }

    /** Lets the requests still running end first, so that their work doesn't reach the next test. */
    @After
    public void stopBackend() throws Exception {
        waitForQuiet();
        backend.stop();
    }

    /**
     * A session as the app keeps one after a phone login: the server's configuration loaded, the
     * user's token stored and sent.
     */
    protected void loginAs(int userId) {
        ConfigManager.saveConfig(ConfigurationResponse.fromJson(
                backend.data.getAsJsonObject("config").toString().replace("\"default\":\"\"", "\"default\":\"" + backend.url() + "\"")
                        .replace("\"cdn_url\":\"\"", "\"cdn_url\":\"" + backend.url() + "/cdn/\"")));
        String token = backend.issueToken(userId);
        PrefsHelper.putString("original_carro_token", token);
        AccountManager.saveToken(token);
    }

    /** Runs the main looper until the app has sent no request for half a second (5 s at most). */
    protected void waitForQuiet() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        for (int seen = -1; seen != backend.log.size() && System.currentTimeMillis() < end; ) {
            seen = backend.log.size();
            for (int i = 0; i < 10; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
        }
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper and waits for background work until the condition holds (10 s at most). */
    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("condition not met in 10 s");
    }

    /**
     * Clicks a view whose click ButterKnife debounces, and lets the main looper run the re-enabling
     * it posts, which a test ending at once would leave switched off for the tests after it.
     */
    protected static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void tapRow(RecyclerView rows, int position) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Runs the started activity and hands its result back to the screen that started it. */
    protected <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    protected void returnResult(Activity from, Activity screen) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    protected static MenuItem menuItem(Activity screen, String title) {
        Menu menu = ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                return menu.getItem(i);
            }
        }
        return null;
    }

    protected static void pick(Activity screen, String title) {
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(menuItem(screen, title).getItemId(), 0);
    }

    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
