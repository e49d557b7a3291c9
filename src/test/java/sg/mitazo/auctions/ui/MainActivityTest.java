/*
 * Drives MainActivity against the test backend as different users. Each test logs in, waits for
 * the modules to arrive, lays out the grid to read or click tiles, and then follows the intents
 * the screen starts. The tests cover which tiles each role sees and what each one opens, opening
 * an auction from a push or a deep link through SplashActivity, the update prompt, logout,
 * switching to another flavour and back, and the dialog for a session the server ended.
 * waitForScreen reads ShadowActivity's queue of started intents and drops the ones for other
 * screens.
 */
package sg.mitazo.auctions.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.accountkit.AccessToken;
import com.facebook.accountkit.AccountKit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import carro.base.prefs.PrefsHelper;
import sg.mitazo.auctions.AuctionApplication;
import sg.mitazo.auctions.R;
import sg.mitazo.auctions.ServerTestCase;
import sg.mitazo.auctions.api.AccountManager;
import sg.mitazo.auctions.ui.base.ListingBaseActivity;
import sg.mitazo.auctions.ui.inbox.InboxActivity;
import sg.mitazo.auctions.ui.listing.AuctionDetailActivity;
import sg.mitazo.auctions.ui.splash.SplashActivity;
import sg.mitazo.auctions.ui.upload.QuoteActivity;
import sg.mitazo.auctions.ui.upload.UploadDetailsActivity;
import sg.mitazo.auctions.ui.wholesale_order.OrderListActivity;

public class MainActivityTest extends ServerTestCase {

    /**
     * loginAs must come first, so that the configuration and token are in place when the screen
     * makes its first requests. The modules arrive in the background, hence the wait.
     */
    private MainActivity startMain(int userId) throws Exception {
        loginAs(userId);
        final MainActivity main = start(MainActivity.class, new Intent());
        waitFor(() -> !main.modules.isEmpty());
        return main;
    }

    /** The module tiles, laid out on a tall screen so that every one has a view. */
    private static List<View> tiles(MainActivity main) {
        RecyclerView grid = main.mainRecyclerView;
        grid.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1000, 5000);
        List<View> tiles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition gives null for a row with no bound view, and
            // reading itemView would then throw.
            tiles.add(grid.findViewHolderForAdapterPosition(i).itemView);
        }
        return tiles;
    }

    private static String title(View tile) {
        return ((TextView) tile.findViewById(R.id.module_title)).getText().toString();
    }

    /**
     * Compares each adapter item with the title by equals, so items must be the title strings
     * themselves. It clicks with a null view and uses the position as the id, and it fails the
     * test if no item matches.
     */
    private static void tapDrawerItem(MainActivity main, String title) {
        ListView list = (ListView) main.findViewById(R.id.drawer_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no drawer item " + title);
    }

    /**
     * Pops started intents for other classes from the head of the queue until one for the wanted
     * screen is there, then removes and returns it. Any screens started in between are discarded,
     * and waitFor fails after 10 s if none appears.
     */
    private Intent waitForScreen(final ShadowActivity shadow, final Class<?> screen) throws Exception {
        waitFor(() -> {
            while (shadow.peekNextStartedActivity() != null
                    && !screen.getName().equals(shadow.peekNextStartedActivity().getComponent().getClassName())) {
                shadow.getNextStartedActivity();
            }
            return shadow.peekNextStartedActivity() != null;
        });
        return shadow.getNextStartedActivity();
    }

    @Test
    public void listsTheModulesOfTheRoleWithItsFirstAccessModulesFirstAndItsBanners() throws Exception {
        MainActivity main = startMain(4);

        List<String> titles = new ArrayList<>();
        for (View tile : tiles(main)) {
            titles.add(title(tile));
        }
        // User 4 gets these three tiles in this order, a grid of two columns, and one banner page.
        assertEquals(Arrays.asList("Approval", "Auction History", "Inbox"), titles);
        assertEquals(2, ((GridLayoutManager) main.mainRecyclerView.getLayoutManager()).getSpanCount());
        assertEquals(1, main.viewpager.getAdapter().getCount());
    }

    @Test
    public void eachModuleOpensItsScreen() throws Exception {
        MainActivity main = startMain(1);
        // Each row holds the module key, the activity expected, and for listing screens the tag
        // extra's name and the analytics string. Rows of two entries check only the class, and
        // new_cars expects no tag type.
        String[][] expected = {
                {"auction_list", ListingBaseActivity.class.getName(), "extra_auction_tag", "VehicleListing"},
                {"bid_history", ListingBaseActivity.class.getName(), "extra_bid_type", "QuotationInfo"},
                {"award", ListingBaseActivity.class.getName(), "extra_award_type", "VehicleAward"},
                {"auction_history", ListingBaseActivity.class.getName(), "extra_auction_history_tag", "VehicleHistory"},
                {"approval", ListingBaseActivity.class.getName(), "extra_approval_tag", "VehicleApproval"},
                {"receiving", ListingBaseActivity.class.getName(), "extra_vehicle_receiver_tag", "VehicleReceiving"},
                {"delivery", ListingBaseActivity.class.getName(), "extra_vehicle_deliverer_tag", "VehicleDelivery"},
                {"new_cars", ListingBaseActivity.class.getName(), null, "NewCars"},
                {"new_orders", OrderListActivity.class.getName()},
                {"upload", QuoteActivity.class.getName()},
                {"inbox", InboxActivity.class.getName()}};
        List<View> tiles = tiles(main);
        assertEquals(expected.length, tiles.size());
        ShadowActivity shadow = shadowOf(main);
        for (int i = 0; i < expected.length; i++) {
            tiles.get(i).performClick();
            // getNextStartedActivity removes the intent it returns, so each click's intent is read
            // in turn.
            Intent started = shadow.getNextStartedActivity();
            // The module key is the assertion message, so a failure names the tile.
            assertEquals(expected[i][0], expected[i][1], started.getComponent().getClassName());
            if (expected[i].length > 2) {
                assertEquals(expected[i][0], started.getStringExtra("EXTRA_LISTING_TYPE"));
                assertEquals(expected[i][2], started.getStringExtra("EXTRA_TAG_TYPE"));
                assertEquals(expected[i][3], started.getStringExtra("EXTRA_MIXPANEL_STRING"));
            }
        }

        // Without the need_quote rule the upload starts with the details.
        backend.data.getAsJsonObject("config").getAsJsonObject("app_rules").getAsJsonObject("hy").addProperty("need_quote", "false");
        // loginAs saves the backend's configuration again, now with need_quote "false". Tile 9 is
        // "upload" in the order above.
        loginAs(1);
        tiles(main).get(9).performClick();
        assertEquals(UploadDetailsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAuctionFromAPushOrADeepLinkOpensItsDetail() throws Exception {
        // Only user 2's token is stored before the splash starts. The push extra auction_id is the
        // string "7", while the detail screen gets the int 7.
        PrefsHelper.putString("original_carro_token", backend.issueToken(2));
        SplashActivity splash = start(SplashActivity.class, new Intent().putExtra("auction_id", "7"));
        Intent mainIntent = waitForScreen(shadowOf(splash), MainActivity.class);
        MainActivity main = start(MainActivity.class, mainIntent);
        Intent detail = waitForScreen(shadowOf(main), AuctionDetailActivity.class);
        assertEquals(7, detail.getIntExtra("auction_id", 0));
        // A push leaves out from_deeplinking, but the link sets it to true.
        assertFalse(detail.hasExtra("from_deeplinking"));

        // The real link sits in the "link" query parameter, and its auctionId 8 reaches the detail
        // screen as an int extra.
        Uri link = Uri.parse("https://hy.page.link/").buildUpon()
                .appendQueryParameter("link", "https://kappa.example/auction?auctionId=8").build();
        splash = start(SplashActivity.class, new Intent(Intent.ACTION_VIEW, link));
        main = start(MainActivity.class, waitForScreen(shadowOf(splash), MainActivity.class));
        detail = waitForScreen(shadowOf(main), AuctionDetailActivity.class);
        assertEquals(8, detail.getIntExtra("auction_id", 0));
        assertTrue(detail.getBooleanExtra("from_deeplinking", false));
    }

    @Test
    public void updatePromptShowsWhenTheStoreHasANewerVersion() throws Exception {
        loginAs(2);
        // The screen comes up while the server still holds back the store page.
        synchronized (backend) {
            start(MainActivity.class, new Intent());
        }
        // Waits until the latest dialog is a MaterialDialog titled "New version available". The
        // log then shows the store page was requested.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && "New version available".equals(
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));
        assertTrue(backend.log.contains("GET /store/apps/details"));
    }

    @Test
    public void logoutClearsTheSessionAndReturnsToTheLoginScreen() throws Exception {
        MainActivity main = startMain(2);
        tapDrawerItem(main, "Log out");
        // Log out first asks for confirmation, and only the positive button goes on.
        MaterialDialog confirm = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Are you sure?", confirm.getContentView().getText().toString());
        confirm.getActionButton(DialogAction.POSITIVE).performClick();

        // The splash gets from_logout, the backend logged the logout call, the stored token is
        // empty, and the main screen is finishing.
        Intent splash = waitForScreen(shadowOf(main), SplashActivity.class);
        assertTrue(splash.getBooleanExtra("from_logout", false));
        assertTrue(backend.log.contains("POST /api/logout"));
        assertEquals("", PrefsHelper.getString("original_carro_token", ""));
        assertTrue(main.isFinishing());
    }

    @Test
    public void appSwitchLoadsTheOtherFlavourAndLogsInThere() throws Exception {
        // Sets an AccountKit phone token before the switch. The token later stored under
        // appswitch_carro_token is checked to belong to user 2.
        AccountKit.setCurrentAccessToken(RuntimeEnvironment.getApplication(), new AccessToken("phone:6590000002"));
        MainActivity main = startMain(2);
        tapDrawerItem(main, "HY Express");

        Intent splashIntent = waitForScreen(shadowOf(main), SplashActivity.class);
        assertTrue(splashIntent.getBooleanExtra("from_app_switch", false));
        // The flavor has already changed when the splash intent is sent.
        assertEquals("hy-express", AuctionApplication.getFlavor());
        SplashActivity splash = start(SplashActivity.class, splashIntent);
        Intent mainIntent = waitForScreen(shadowOf(splash), MainActivity.class);

        // The config request carries the new flavor in its path.
        assertTrue(backend.log.contains("GET /api/vx/config/hy-express/android/111"));
        assertEquals(2, backend.userOf(PrefsHelper.getString("appswitch_carro_token", "")).get("id").getAsInt());
        final MainActivity switched = start(MainActivity.class, mainIntent);
        waitFor(() -> !switched.modules.isEmpty());

        // A logout there leads back to the default flavour, whose next login finds its profile.
        tapDrawerItem(switched, "Log out");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        waitForScreen(shadowOf(switched), SplashActivity.class);
        // After logging out of the switched flavour, the flavor is hy again. Authenticating with
        // the same phone then lets a new main screen load its modules.
        assertEquals("hy", AuctionApplication.getFlavor());
        AccountManager.authenticate("phone:6590000002");
        final MainActivity again = start(MainActivity.class, new Intent());
        waitFor(() -> !again.modules.isEmpty());
    }

    @Test
    public void aSwitchedFlavourLoggedInOnItsOwnLoadsItsProfile() throws Exception {
        // As after that flavour's session ended: no token of the default flavour is stored.
        AccountKit.setCurrentAccessToken(RuntimeEnvironment.getApplication(), new AccessToken("phone:6590000002"));
        // The flavour is set directly, and the splash is told it comes from an app switch. The
        // profile must be loaded by the time the main screen is started.
        AuctionApplication.setFlavor("hy-express");
        SplashActivity splash = start(SplashActivity.class, new Intent().putExtra("from_app_switch", true));
        waitForScreen(shadowOf(splash), MainActivity.class);
        assertTrue(AccountManager.isMyInfoLoaded());
    }

    @Test
    public void aSessionEndedOnTheServerShowsTheDialogWhoseOkLogsOutAndForgetsTheProfile() throws Exception {
        // The controller is kept so that pause and resume can be driven after the token is
        // revoked. loginAs runs before setup, so the first requests carry the token.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent());
        loginAs(2);
        final MainActivity main = controller.setup().get();
        waitFor(() -> !main.modules.isEmpty());
        String token = PrefsHelper.getString("original_carro_token", "");
        // The backend stops accepting the token, and pausing then resuming the screen comes before
        // the wait for the dialog.
        backend.revokeToken(token);
        controller.pause().resume();

        // Waits for a dialog holding the unauthorized title view. Other dialogs may appear first.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.unauthorized_title) != null);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("No access", ((TextView) dialog.findViewById(R.id.unauthorized_title)).getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        Intent splash = waitForScreen(shadowOf(main), SplashActivity.class);
        assertTrue(splash.getBooleanExtra("from_logout", false));
        assertEquals("", PrefsHelper.getString("original_carro_token", ""));
        assertTrue(main.isFinishing());

        // The next user gets a profile of their own.
        assertFalse(AccountManager.isMyInfoLoaded());
        MainActivity receiver = startMain(5);
        List<String> titles = new ArrayList<>();
        for (View tile : tiles(receiver)) {
            titles.add(title(tile));
        }
        // User 5 sees only Receiving and Inbox.
        assertEquals(Arrays.asList("Receiving", "Inbox"), titles);
    }
}
