/*
 * Drives the listing screen end to end with Robolectric. Each test opens ListingBaseActivity
 * through open(). open() logs in the wanted user only when the loaded profile differs, starts the
 * activity with the module and tag extras, and waits until the first tab's fragment has stopped
 * loading and holds the expected row count. Checks then read the backend's request log through
 * count(), requested() and logged(), and read rows through rowText(), which binds a new view
 * holder on each call. Every open() overwrites the activity field, so page(), searchView() and
 * chooseFromMenu() always address the screen opened last.
 */
package sg.mitazo.auctions.ui.listing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import sg.mitazo.auctions.R;
import sg.mitazo.auctions.ServerTestCase;
import sg.mitazo.auctions.api.AccountManager;
import sg.mitazo.auctions.models.ConfigurationResponse;
import sg.mitazo.auctions.ui.approval.ApprovalDetailActivity;
import sg.mitazo.auctions.ui.award.AwardDetailActivity;
import sg.mitazo.auctions.ui.base.ListingBaseActivity;

/**
 * The auction modules as the main screen opens them: ListingBaseActivity with one ListingFragment
 * per tab, against the backend stand-in's seed (12 live auctions, 12 past ones, 16 auctions bid on
 * by the dealer, user 2).
 */
public class ListingFragmentTest extends ServerTestCase {

    /**
     * Set by each open() call and read by the helpers, so after another open() an earlier screen
     * is no longer reachable through it.
     */
    private ListingBaseActivity activity;

    /**
     * Runs before every test. Once the instance field is cleared, the next getInstance() builds a
     * new manager, so broadcasts reach only this test's receivers. An empty query and a default
     * SortOption make the first load unfiltered.
     */
    @Before
    public void freshListingState() throws Exception {
        // As on a new start: the broadcast manager (with the receivers of earlier tests' screens)
        // and the listing screen's query and sort choice are statics.
        setStatic(LocalBroadcastManager.class, "mInstance", null);
        ListingBaseActivity.searchQuery = "";
        ListingBaseActivity.selectedSortOption = new ConfigurationResponse.SortOption();
    }

    @Test
    public void auctionListShowsTheServersAuctionsSearchNarrowsThemAndTheNextPageLoads() throws Exception {
        // The first tab shows ten of the twelve live auctions as its first page.
        ListingFragment all = open(2, "auction_list", "extra_auction_tag", 10);
        assertEquals("All", activity.viewPager.getAdapter().getPageTitle(0));
        assertEquals("My bids", activity.viewPager.getAdapter().getPageTitle(1));
        assertEquals("2016 Honda Jazz 1.3 G", titles(all).get(0));
        // The first row's image is fetched from the backend's /cdn path.
        assertTrue(backend.log.contains("GET /cdn/listing-12-1.png"));

        // Scrolling to row 9 loads page 2, which brings all 12 rows. A currentPage of -1
        // afterwards marks that no further page exists.
        scrollToEnd(all, 12);
        assertEquals(-1, all.currentPage);
        // Count taken before scrolling back up and down again. Once the end is marked, that scroll
        // must not add a list request.
        int requests = count("GET /api/v4/hy/auction/list");
        all.recyclerView.scrollToPosition(0);
        all.recyclerView.scrollToPosition(11);
        // idle() gives the scroll listeners a few rounds to run before the count is compared.
        waitFor(idle());
        assertEquals("the last page was reached", requests, count("GET /api/v4/hy/auction/list"));

        // Typing is debounced: the tabs reload once, 800 ms after the last keystroke.
        searchView().setQuery("toy", false);
        // 500 ms after "toy" the timer is still pending. The next setQuery restarts it, so nothing
        // loads during the following 799 ms, and the final 1 ms brings the wait after "toyota" to
        // exactly 800 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        searchView().setQuery("toyota", false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(799));
        waitFor(idle());
        // Neither keystroke has reached the server yet.
        assertEquals(requests, count("GET /api/v4/hy/auction/list"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        waitForRows(all, 2);
        assertEquals("[2015 Toyota Vios 1.5 E, 2013 Toyota Corolla Altis 1.6 Elegance]", titles(all).toString());
        // Both tabs reload with the query. My bids holds one Toyota, and exactly two list requests
        // were added, one per tab and none for "toy".
        assertEquals(1, waitForRows(page(1), 1).adapter.getAdapterItemCount());
        assertEquals(requests + 2, count("GET /api/v4/hy/auction/list"));
    }

    @Test
    public void aRefreshWhileTheNextPageLoadsShowsOnlyTheFreshFirstPage() throws Exception {
        ListingFragment all = open(2, "auction_list", "extra_auction_tag", 10);
        // The refresh comes while page 2 is asked for, before its answer is handled.
        Field loadingMore = ListingFragment.class.getDeclaredField("loadingMore");
        loadingMore.setAccessible(true);
        // Row 9 is the last row of page 1, so scrolling there starts the request for the next
        // page.
        all.recyclerView.scrollToPosition(9);
        // Runs main-looper tasks one at a time, at most 100, and stops as soon as the private
        // loadingMore flag is set, before the page-2 answer is handled.
        for (int i = 0; i < 100 && !loadingMore.getBoolean(all); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Sent synchronously, so the refresh runs inside the pending page-2 load.
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(new Intent("intent_refresh"));
        waitForQuiet();
        // Ten rows and currentPage 2 show that the late page-2 answer was not appended to the
        // fresh first page. currentPage 2 is the value after any fresh first page, as the other
        // tests also show.
        waitForRows(all, 10);
        assertEquals("2016 Honda Jazz 1.3 G", titles(all).get(0));
        assertEquals(2, all.currentPage);
    }

    @Test
    public void auctionHistoryShowsPastAuctionsSearchNarrowsThemAndTheNextPageLoads() throws Exception {
        ListingFragment all = open(2, "auction_history", "extra_auction_history_tag", 10);
        assertEquals("2019 Toyota C-HR 1.2", titles(all).get(0));
        assertEquals("Awarded", activity.viewPager.getAdapter().getPageTitle(1));
        // The Awarded tab holds six past auctions.
        waitForRows(page(1), 6);
        // All twelve rows after the scroll, then three Toyotas once the search's debounce has run
        // out.
        scrollToEnd(all, 12);
        search("toyota", all, 3);
    }

    @Test
    public void myBidsShowTheDealersBidsSearchNarrowsThemAndTheNextPageLoads() throws Exception {
        // Ten of the dealer's 16 bids on the first page. The Won tab holds three.
        ListingFragment all = open(2, "bid_history", "extra_bid_type", 10);
        assertEquals("Won", activity.viewPager.getAdapter().getPageTitle(1));
        waitForRows(page(1), 3);
        scrollToEnd(all, 16);
        search("honda", all, 2);
        assertEquals("[2014 Honda Civic 1.5 VTEC Turbo, 2017 Honda HR-V 1.8]", titles(all).toString());
    }

    @Test
    public void aSortOptionReordersTheRowsAndAFilterOptionSwitchesTheTab() throws Exception {
        ListingFragment all = open(2, "auction_list", "extra_auction_tag", 10);
        // The sort dialog's entry reloads the list with the Mercedes on top and keeps the choice
        // in the static selectedSortOption.
        chooseFromMenu(R.id.action_sort, "Highest bid");
        waitFor(firstTitle(all, "2017 Mercedes-Benz C200 Avantgarde"));
        assertEquals("Highest bid", ListingBaseActivity.selectedSortOption.label);

        // The filter dialog moves the pager to the My bids tab, which has six rows.
        chooseFromMenu(R.id.action_filter, "My bids");
        assertEquals(1, activity.viewPager.getCurrentItem());
        assertEquals(6, page(1).adapter.getAdapterItemCount());
    }

    @Test
    public void refreshAllIsAnsweredWithRefreshWhichReloadsTheList() throws Exception {
        ListingFragment all = open(2, "auction_history", "extra_auction_history_tag", 10);
        // Records every intent_refresh heard, so the assertion can show that exactly one answered
        // intent_refresh_all.
        final List<String> heard = new ArrayList<>();
        LocalBroadcastManager.getInstance(activity).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
            }
        }, new IntentFilter("intent_refresh"));
        // Auction 3 is cancelled on the backend before the refresh. The reload picks up the
        // change, and the Mazda becomes the first title.
        backend.find("auctions", 3).addProperty("status", "cancelled");

        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("intent_refresh_all"));
        waitFor(firstTitle(all, "2015 Mazda 3 2.0 Sedan"));
        assertEquals(Collections.singletonList("intent_refresh"), heard);
    }

    @Test
    public void aModuleWithoutRowsShowsTheConfiguredEmptyState() throws Exception {
        // User 1 has no bids, so open() waits for zero rows. The empty-state views then show the
        // module's texts.
        final ListingFragment fragment = open(1, "bid_history", "extra_bid_type", 0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return fragment.emptyText.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("Nothing here", fragment.emptyHead.getText().toString());
        assertEquals("No bids", fragment.empty.getText().toString());
    }

    @Test
    public void aTapInAuctionHistoryOrApprovalOpensItsDetailAndItsResultReloadsTheRow() throws Exception {
        ListingFragment live = open(2, "auction_list", "extra_auction_tag", 10);
        // Row 0 of the live list is auction 12. Its detail opens without a permission extra.
        Intent detail = tap(live, 0, AuctionDetailActivity.class);
        assertEquals(12, detail.getIntExtra("auction_id", 0));
        assertFalse(detail.hasExtra("permission"));
        // A 51,000 bid by the dealer on auction 12 is added to the backend before the detail
        // returns OK.
        JsonObject bid = new JsonObject();
        bid.addProperty("id", 99);
        bid.addProperty("auction_id", 12);
        bid.addProperty("user_id", 2);
        bid.addProperty("bid_amount", 51000);
        bid.addProperty("status", "active");
        bid.addProperty("bidder_name", "Dan Dealer");
        backend.table("bids").add(bid);
        returnOk(detail);
        // An OK result reloads just that auction through its detail endpoint, and row 0 then shows
        // the new highest bid.
        waitFor(rowText(live, 0, R.id.text_highest_bid, "SGD51,000"));
        assertTrue(backend.log.contains("GET /api/v4/hy/auction/detail/12"));

        ListingFragment history = open(2, "auction_history", "extra_auction_history_tag", 10);
        // From auction history, the detail gets the module name as its permission extra.
        detail = tap(history, 1, AuctionDetailActivity.class);
        assertEquals("auction_history", detail.getStringExtra("permission"));
        returnOk(detail);
        waitFor(logged("GET /api/v4/hy/auction/detail/" + detail.getIntExtra("auction_id", 0)));

        // User 4 has two auctions awaiting approval. Row 0 is auction 20 and opens
        // ApprovalDetailActivity.
        ListingFragment approval = open(4, "approval", "extra_approval_tag", 2);
        detail = tap(approval, 0, ApprovalDetailActivity.class);
        assertEquals(20, detail.getIntExtra("auction_id", 0));
        returnOk(detail);
        waitFor(logged("GET /api/v4/hy/auction/detail/20"));
    }

    @Test
    public void aTapInMyBidsOrAwardOpensItsDetailAndItsResultRefreshesTheList() throws Exception {
        ListingFragment bids = open(2, "bid_history", "extra_bid_type", 10);
        Intent detail = tap(bids, 0, AuctionDetailActivity.class);
        assertEquals(6, detail.getIntExtra("auction_id", 0));
        // In My bids an OK result makes one more bids-list request, which reloads the whole list.
        int before = count("GET /api/v4/hy/my/bids/list");
        returnOk(detail);
        waitFor(requested("GET /api/v4/hy/my/bids/list", before + 1));

        // User 3's award tab. Its first row is auction 24 and is passed need_to_award as its type.
        ListingFragment award = open(3, "award", "extra_award_type", 3);
        detail = tap(award, 0, AwardDetailActivity.class);
        assertEquals("need_to_award", detail.getStringExtra("extra_type"));
        assertEquals(24, detail.getIntExtra("auction_id", 0));
        before = count("GET /api/v4/hy/my/auction/list");
        returnOk(detail);
        waitFor(requested("GET /api/v4/hy/my/auction/list", before + 1));
    }

    @Test
    public void theFragmentsModeComesFromItsArgumentsAndPicksTheEndpoint() throws Exception {
        // Each row holds the module name, the extra that names its tag, and the list path that
        // module must call.
        String[][] modes = {
                {"auction_list", "extra_auction_tag", "/auction/list"},
                {"bid_history", "extra_bid_type", "/my/bids/list"},
                {"award", "extra_award_type", "/my/auction/list"},
                {"auction_history", "extra_auction_history_tag", "/history/auction/list"},
                {"approval", "extra_approval_tag", "/approval/auction/list"},
                {"delivery", "extra_vehicle_deliverer_tag", "/delivery/list"}};
        for (String[] mode : modes) {
            backend.log.clear();
            // A rows value of -1 makes open() return at once, without waiting for rows.
            open(1, mode[0], mode[1], -1);
            waitFor(logged("GET /api/v4/hy" + mode[2]));
            // Iterates over a copy of the log. Any list request other than the mode's own path
            // fails the assertion.
            for (String request : new ArrayList<>(backend.log)) {
                assertTrue(request, !request.endsWith("/list") || request.endsWith("hy" + mode[2]));
            }
            activity.finish();
        }
    }

    @Test
    public void refreshesThatOverlapALoadAreDropped() throws Exception {
        final ListingFragment all = open(2, "auction_list", "extra_auction_tag", 10);
        // The private mListener field is read by reflection, so onRefresh can be called as a swipe
        // would call it.
        Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
        field.setAccessible(true);
        SwipeRefreshLayout.OnRefreshListener swipe = (SwipeRefreshLayout.OnRefreshListener) field.get(all.mSwipeRefreshView);
        int before = count("GET /api/v4/hy/auction/list");
        swipe.onRefresh();
        // The first call starts a load. The second call and the synchronous intent_refresh both
        // arrive while it runs.
        assertTrue(all.loading);
        swipe.onRefresh();
        System.out.println("DBG before " + backend.log + " rows " + all.adapter.getAdapterItemCount());
        LocalBroadcastManager.getInstance(activity).sendBroadcastSync(new Intent("intent_refresh"));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !all.loading;
            }
        });
        waitFor(idle());
        // One load for the first tab, one for the second tab, which only the broadcast reached.
        assertEquals(before + 2, count("GET /api/v4/hy/auction/list"));
        // Ten rows and currentPage 2 mean a single fresh first page, not two pages merged.
        assertEquals(10, all.adapter.getAdapterItemCount());
        assertEquals(2, all.currentPage);
    }

    @Test
    public void aRowBoundToAnotherAuctionOrBidShowsOnlyThatOne() throws Exception {
        // The first live auction ends within a minute and its car has no mileage.
        JsonObject first = backend.find("auctions", 12);
        // The end time is 40 s ahead, in the format the backend stores, so idling 50 s later takes
        // it past its end.
        first.addProperty("time_end", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date(System.currentTimeMillis() + 40000)));
        backend.find("listings", first.get("listing_id").getAsInt()).add("mileage", JsonNull.INSTANCE);
        ListingFragment live = open(2, "auction_list", "extra_auction_tag", 10);
        // A new holder bound to row 0 shows the none string for the missing mileage.
        RecyclerView.ViewHolder row = bind(live, null, 0);
        assertEquals(activity.getString(R.string.none), text(row, R.id.text_mileage));
        // The same holder is rebound to row 1. Any countdown still tied to row 0 would read Ended
        // after the 50 s idle.
        bind(live, row, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
        // The countdown of the second auction, which ends in weeks, not the first one's end.
        assertFalse("Ended".equals(text(row, R.id.text_time_start)));

        // The dealer's bid on the first auction of their bids is a zero one.
        for (JsonElement bid : backend.table("bids")) {
            if (bid.getAsJsonObject().get("auction_id").getAsInt() == 6 && bid.getAsJsonObject().get("user_id").getAsInt() == 2) {
                bid.getAsJsonObject().addProperty("bid_amount", 0);
            }
        }
        ListingFragment bids = open(2, "bid_history", "extra_bid_type", 10);
        // Row 0 of My bids is auction 6, where the bid is zero, and it hides the dealer text.
        // Rebinding the same holder to row 1 must show that text again.
        row = bind(bids, null, 0);
        assertEquals(View.GONE, row.itemView.findViewById(R.id.text_dealer).getVisibility());
        bind(bids, row, 1);
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.text_dealer).getVisibility());
    }

    /** Binds a row to a view holder of the fragment's list, a new one when none is given. */
    private static RecyclerView.ViewHolder bind(ListingFragment fragment, RecyclerView.ViewHolder holder, int row) {
        if (holder == null) {
            // Creates a holder for the row's view type, as the RecyclerView itself would.
            holder = fragment.adapter.createViewHolder(fragment.recyclerView, fragment.adapter.getItemViewType(row));
        }
        // An empty payload list asks the adapter for a full bind.
        fragment.adapter.onBindViewHolder(holder, row, Collections.emptyList());
        return holder;
    }

    private static String text(RecyclerView.ViewHolder holder, int viewId) {
        return ((TextView) holder.itemView.findViewById(viewId)).getText().toString();
    }

    /** Opens a listing module as the main screen does and waits for rows on its first tab. */
    private ListingFragment open(int userId, String module, String tagType, int rows) throws Exception {
        // Logs in again only when no profile is loaded or the loaded one belongs to another user.
        // myInfo is cleared first, so isMyInfoLoaded turns true only after the new user's profile
        // arrives.
        if (!AccountManager.isMyInfoLoaded() || AccountManager.getMyInfo(null).userId != userId) {
            setStatic(AccountManager.class, "myInfo", null);
            loginAs(userId);
            AccountManager.loadMyInfo(null);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return AccountManager.isMyInfoLoaded();
                }
            });
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListingBaseActivity.class);
        intent.putExtra("EXTRA_LISTING_TYPE", module);
        intent.putExtra("EXTRA_TAG_TYPE", tagType);
        intent.putExtra("EXTRA_MIXPANEL_STRING", "VehicleListing");
        activity = start(ListingBaseActivity.class, intent);
        // A negative rows value skips the wait and returns null.
        return rows < 0 ? null : waitForRows(page(0), rows);
    }

    private ListingFragment page(int i) {
        // FragmentPagerAdapter tags its pages with the pager's id and the position. The result is
        // null for a page that has not been created yet.
        return (ListingFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.container + ":" + i);
    }

    private ListingFragment waitForRows(final ListingFragment fragment, final int rows) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Both conditions are required, because a count that matches in the middle of a
                // load can change when the load ends.
                return !fragment.loading && fragment.adapter.getAdapterItemCount() == rows;
            }
        });
        return fragment;
    }

    private void scrollToEnd(ListingFragment fragment, int rows) throws Exception {
        // Scrolling to the last row starts the next page. The wait is for the total after that
        // page.
        fragment.recyclerView.scrollToPosition(fragment.adapter.getAdapterItemCount() - 1);
        waitForRows(fragment, rows);
    }

    /** Types into the toolbar's search field and lets the debounce run out. */
    private void search(String text, ListingFragment fragment, int rows) throws Exception {
        searchView().setQuery(text, false);
        // 800 ms is the debounce delay that the first test pins down.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        waitForRows(fragment, rows);
    }

    private SearchView searchView() {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        return (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
    }

    /** Picks an options-menu item and then the context-menu entry with the given title. */
    private void chooseFromMenu(int menuId, String entry) throws Exception {
        waitFor(idle());
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        activity.onOptionsItemSelected(toolbar.getMenu().findItem(menuId));
        // The choices appear as the list of the latest AlertDialog. Clicking the entry whose title
        // matches acts like a tap on it.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (entry.equals(list.getAdapter().getItem(i).toString())) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
            }
        }
        waitFor(idle());
    }

    private Intent tap(ListingFragment fragment, int row, Class<?> screen) throws Exception {
        waitFor(idle());
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, which is
        // why idle() runs first.
        fragment.recyclerView.findViewHolderForAdapterPosition(row).itemView.performClick();
        // The detail screen is started for a result, and its class must match the expected screen.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        return started.intent;
    }

    private void returnOk(Intent detail) {
        // Delivers RESULT_OK for the started intent back to the listing screen, as if the detail
        // had finished.
        shadowOf(activity).receiveResult(detail, Activity.RESULT_OK, new Intent());
    }

    /** Each row's title, as the fragment's adapter binds it. */
    private static List<String> titles(ListingFragment fragment) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < fragment.adapter.getItemCount(); i++) {
            titles.add(rowText(fragment, i, R.id.title));
        }
        return titles;
    }

    private static String rowText(ListingFragment fragment, int row, int viewId) {
        // Builds a new holder on every call, so reading a row never touches the views on screen.
        RecyclerView.ViewHolder holder = fragment.adapter.createViewHolder(fragment.recyclerView, fragment.adapter.getItemViewType(row));
        fragment.adapter.onBindViewHolder(holder, row, Collections.emptyList());
        return ((TextView) holder.itemView.findViewById(viewId)).getText().toString();
    }

    private static Callable<Boolean> rowText(final ListingFragment fragment, final int row, final int viewId, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The size is checked first, so a row past the end gives false rather than an
                // exception.
                return fragment.adapter.getItemCount() > row && text.equals(rowText(fragment, row, viewId));
            }
        };
    }

    private static Callable<Boolean> firstTitle(ListingFragment fragment, String title) {
        return rowText(fragment, 0, R.id.title, title);
    }

    private int count(String request) {
        // Counts over a copy of the log, as the other log reads do.
        return Collections.frequency(new ArrayList<>(backend.log), request);
    }

    private Callable<Boolean> requested(final String request, final int times) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(request) >= times;
            }
        };
    }

    private Callable<Boolean> logged(String request) {
        return requested(request, 1);
    }

    /** Holds after a few idle rounds, letting posted work run. */
    private static Callable<Boolean> idle() {
        return new Callable<Boolean>() {
            // Each Callable keeps its own counter, so every wait needs its own idle().
            int rounds;

            @Override
            public Boolean call() {
                // False for the first five calls and true from the sixth. How long that takes
                // depends on how often waitFor polls.
                return ++rounds > 5;
            }
        };
    }
}
