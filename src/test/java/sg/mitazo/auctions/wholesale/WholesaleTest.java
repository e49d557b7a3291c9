/*
 * Exercises the new-car inventory list, its detail screen where a dealer picks a variant, a spec
 * and a quantity and places an order, and the order list and order detail. Tests log in, load the
 * profile and start the screens. The list is started through an ActivityController so it can be
 * paused and restarted around the detail screen; the other screens are started directly. Helpers
 * wait on conditions instead of sleeping: rows waits until a tab's adapter holds an exact count,
 * and waitForText waits for a view's text. waitForQuiet is called before steps where a late answer
 * could overwrite a choice. Backend data is edited in place between steps to play out stock
 * changes, extra rows or missing config, and the backend's request log is counted to check how
 * many calls a step makes.
 */
package sg.mitazo.auctions.wholesale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sg.mitazo.auctions.R;
import sg.mitazo.auctions.ServerTestCase;
import sg.mitazo.auctions.api.AccountManager;
import sg.mitazo.auctions.models.ConfigurationResponse;
import sg.mitazo.auctions.ui.base.ListingBaseActivity;
import sg.mitazo.auctions.ui.others.FullScreenImageActivity;
import sg.mitazo.auctions.ui.wholesale_inventory.InventoryDetailActivity;
import sg.mitazo.auctions.ui.wholesale_order.OrderDetailActivity;
import sg.mitazo.auctions.ui.wholesale_order.OrderListActivity;

/**
 * The new-car inventory and its orders, as the main screen's new_cars and new_orders modules open
 * them, against the backend stand-in.
 */
public class WholesaleTest extends ServerTestCase {

    @After
    public void resetChoices() {
        // The list screens keep the search and the sort in statics until they are destroyed.
        ListingBaseActivity.searchQuery = "";
        // Each static gets a new default SortOption, so a sort chosen in one test does not order
        // the next test's lists.
        ListingBaseActivity.selectedSortOption = new ConfigurationResponse.SortOption();
        OrderListActivity.selectedSort = new ConfigurationResponse.SortOption();
    }

    @Test
    public void dealerBrowsesNewCarsAndOpensOneInStock() throws Exception {
        ActivityController<ListingBaseActivity> cars = openNewCars(2);
        ListingBaseActivity activity = cars.get();
        // The first tab lists all four cars, and the second tab holds three.
        RecyclerView all = rows(activity, 0, 4);
        assertEquals("2024 Honda Vezel 1.5 Hybrid", text(all, 0, R.id.title));
        assertEquals("Qty 6", text(all, 1, R.id.qty));
        rows(activity, 1, 3);

        // Tapping the second row starts the detail for a result, with that car's id passed as a
        // string extra.
        all.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(InventoryDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("extra_inventory_id"));

        // The controller stops and restarts the list as Android does around the detail screen; the
        // fourth row is scrolled to and tapped only after this.
        cars.pause().stop().restart().resume();
        all.scrollToPosition(3);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Out of Stock", text(all, 3, R.id.qty));
        all.findViewHolderForAdapterPosition(3).itemView.performClick();
        // A tap on an out-of-stock row starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void dealerConfiguresOrdersTwoAndFindsTheOrderWithItsDeposit() throws Exception {
        ActivityController<ListingBaseActivity> cars = openNewCars(2);
        RecyclerView all = rows(cars.get(), 0, 4);
        all.findViewHolderForAdapterPosition(1).itemView.performClick();
        final InventoryDetailActivity detail = start(InventoryDetailActivity.class,
                shadowOf(cars.get()).getNextStartedActivityForResult().intent);
        // The list is stopped while the detail screen runs, as it would be under Android.
        cars.pause().stop();
        waitForText(detail, R.id.price_range, "SGD 118,000 - SGD 126,000");
        assertEquals("Qty 6", text(detail, R.id.qty));
        detail.findViewById(R.id.image).performClick();
        Intent photos = shadowOf(detail).getNextStartedActivity();
        assertEquals(FullScreenImageActivity.class.getName(), photos.getComponent().getClassName());
        // Image URLs are built on the backend's base URL, and the second entry is the rear photo.
        assertEquals(backend.url() + "/cdn/inv-1-rear.png", photos.getStringArrayListExtra("ExtraPhotoList").get(1));

        // Variant position 1, spec position 2 and quantity 2, waiting for a total of SGD 239,000.
        configure(detail, 1, 2, 2, "SGD 239,000");
        // The unit price is the total divided by the quantity: 239,000 / 2 = 119,500.
        assertEquals("SGD 119,500", text(detail, R.id.unit_price));
        RecyclerView supplier = detail.findViewById(R.id.additional_key_recycler_view);
        assertEquals("Standard, Metal Grey from Borneo Motors", text(supplier, 2, R.id.itd_detail));
        // The deposit is 10% of the total: 239,000 × 0.10 = 23,900.
        assertEquals("Deposit of SGD 23,900 (10%) is due when the order is placed", text(detail, R.id.deposit_note));
        ((Spinner) detail.findViewById(R.id.spinner_financing)).setSelection(1);
        ((EditText) detail.findViewById(R.id.edit_remarks)).setText("Deliver together");
        submit(detail);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return detail.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals("Your order has been placed!!", ShadowToast.getTextOfLatestToast());
        // Restarting the list reloads it, and the ordered car's stock drops from 6 to 4 after the
        // order for two.
        cars.restart().resume();
        waitForText(all, 1, R.id.qty, "Qty 4");

        OrderListActivity orders = start(OrderListActivity.class, new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class));
        RecyclerView list = rows(orders, 0, 2);
        // The new order is number 3 and comes first in the list.
        assertEquals("3", text(list, 0, R.id.order_no));
        assertEquals("Deposit: SGD 23,900", text(list, 0, R.id.deposit));
        assertEquals("Quantity: 2 cars", text(list, 0, R.id.qty));
        assertEquals("PENDING DEPOSIT", text(list, 0, R.id.deposit_status));

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(orders).getNextStartedActivity();
        assertEquals("3", next.getStringExtra("extra_order_id"));
        OrderDetailActivity order = start(OrderDetailActivity.class, next);
        waitForText(order, R.id.order_total_price, "SGD 239,000");
        assertEquals("PENDING DEPOSIT", text(order, R.id.order_status));
        // The creation date is checked only by its pattern, since it depends on when the test
        // runs.
        assertTrue(text(order, R.id.order_created_at).matches("Placed: \\d\\d \\w{3} \\d{4}"));
        RecyclerView item = order.findViewById(R.id.item_ordered_recycler_view);
        assertEquals("Quantity: 2", text(item, 0, R.id.item_qty));
        // The item's meta text lists the chosen spec and the remarks, each line ending in a
        // newline.
        assertTrue(text(item, 0, R.id.item_stock_meta).contains("Specs : Standard, Metal Grey\n"));
        assertTrue(text(item, 0, R.id.item_stock_meta).contains("Remarks : Deliver together\n"));
        RecyclerView payment = order.findViewById(R.id.payment_info_recycler_view);
        assertEquals("Yes", text(payment, 2, R.id.order_price));
        RecyclerView deposit = order.findViewById(R.id.deposit_info_recycler_view);
        assertEquals("SGD 23,900", text(deposit, 0, R.id.order_price));
    }

    /** The dealer's detail of the first car, once its price range has come. */
    private InventoryDetailActivity openFirstCarAsDealer() throws Exception {
        loginAs(2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InventoryDetailActivity.class);
        intent.putExtra("extra_inventory_id", "1");
        InventoryDetailActivity detail = start(InventoryDetailActivity.class, intent);
        // Waiting for the price range makes sure the car's data has arrived before any spinner is
        // touched.
        waitForText(detail, R.id.price_range, "SGD 118,000 - SGD 126,000");
        return detail;
    }

    @Test
    public void orderAboveTheStockLeftIsRefusedWithTheServersMessage() throws Exception {
        InventoryDetailActivity detail = openFirstCarAsDealer();
        // The choice is made while two cars are in stock; only the backend learns of the drop that
        // follows.
        configure(detail, 1, 2, 2, "SGD 239,000");
        // Another dealer takes one of the two cars meanwhile.
        backend.data.getAsJsonArray("inventories").get(0).getAsJsonObject().getAsJsonArray("variants").get(0)
                .getAsJsonObject().getAsJsonArray("sub_variants").get(1).getAsJsonObject().addProperty("stock", 1);
        // Submit still sends the order for two, and the server checks its own stock and refuses,
        // with the message shown as a toast.
        submit(detail);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "Not enough cars in stock for this order".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertFalse(detail.isFinishing());
        // The form stays open and the backend still holds only its two earlier orders.
        assertEquals(2, backend.table("orders").size());
    }

    @Test
    public void aSpecAtTheSamePlaceAsTheLastCarsIsAskedForAsOften() throws Exception {
        InventoryDetailActivity detail = openFirstCarAsDealer();
        final Spinner specs = detail.findViewById(R.id.spinner_sub_variant);
        List<Integer> asked = new ArrayList<>();
        // For variants 1 and 2, picks spec position 1 and counts the analysis requests that this
        // single choice makes; the two counts must be equal.
        for (int variant = 1; variant <= 2; variant++) {
            ((Spinner) detail.findViewById(R.id.spinner_variant)).setSelection(variant);
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return specs.getAdapter() != null && specs.getAdapter().getCount() > 1;
                }
            });
            // Requests caused by the variant change end before the log is cleared, so only the
            // spec choice is counted.
            waitForQuiet();
            backend.log.clear();
            specs.setSelection(1);
            waitForQuiet();
            asked.add(Collections.frequency(backend.log, "GET /api/v4/hy/inventory/analysis/1"));
        }
        assertEquals(asked.get(0), asked.get(1));
    }

    @Test
    public void inventoryPagesSortsAndSearches() throws Exception {
        // Twelve cars in all, the four first ones plus eight copies, so the first page shows ten.
        addCars();
        final ListingBaseActivity activity = openNewCars(2).get();
        final RecyclerView all = rows(activity, 0, 10);
        // Scrolling to the tenth row loads the second page, which brings the count to twelve.
        all.scrollToPosition(9);
        rows(activity, 0, 12);

        // The context item with group 101 and id 12 picks the sort, and the highest-priced car
        // then leads the list.
        activity.onContextItemSelected(new RoboMenu().add(101, 12, 0, "Price: High to Low"));
        waitForText(all, 0, R.id.title, "2024 Toyota Harrier 2.0");

        SearchView search = (SearchView) ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        search.setQuery("vezel", true);
        rows(activity, 0, 1);
        search.setQuery("no such car", true);
        // A query that matches nothing empties the adapter and shows the empty-state view of the
        // first tab's page.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return all.getAdapter().getItemCount() == 0
                        && activity.getSupportFragmentManager().getFragments().get(0).getView()
                        .findViewById(R.id.emptyText).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("No cars", ((TextView) activity.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.empty_text_title)).getText().toString());
    }

    @Test
    public void aRowReloadForARowGoneAfterARefreshLeavesPagingOn() throws Exception {
        addCars();
        ActivityController<ListingBaseActivity> cars = openNewCars(2);
        ListingBaseActivity activity = cars.get();
        RecyclerView all = rows(activity, 0, 10);
        all.scrollToPosition(9);
        rows(activity, 0, 12);
        all.scrollToPosition(11);
        shadowOf(Looper.getMainLooper()).idle();
        // Taps the twelfth row, which came with the second page.
        all.findViewHolderForAdapterPosition(11).itemView.performClick();
        cars.pause().stop().restart().resume();
        // The refresh broadcast reloads the list back to its first ten rows, so the tapped row is
        // no longer held.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("intent_refresh"));
        rows(activity, 0, 10);
        // The update broadcast then arrives for that gone row; afterwards, scrolling must still
        // load the second page.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("intent_update_data"));
        waitForQuiet();
        all.scrollToPosition(9);
        rows(activity, 0, 12);
    }

    @Test
    public void listsWhosePageViewIsMadeAgainReloadTheirFirstPageAndHearEachRefreshOnce() throws Exception {
        ListingBaseActivity cars = openNewCars(2).get();
        rows(cars, 0, 4);
        // Counts how many list requests one refresh broadcast makes while the page still has its
        // first view.
        int requests = refreshRequests("GET /api/v4/hy/inventories/list");
        // Remaking the view reloads the first page's four rows.
        assertEquals(4, remakeView(cars, 0).getAdapter().getItemCount());
        // A refresh after the remake makes as many requests as before, so the page hears each
        // refresh only once.
        assertEquals(requests, refreshRequests("GET /api/v4/hy/inventories/list"));

        OrderListActivity orders = start(OrderListActivity.class, new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class));
        rows(orders, 0, 1);
        requests = refreshRequests("GET /api/v4/hy/orders/list");
        assertEquals(1, remakeView(orders, 0).getAdapter().getItemCount());
        assertEquals(requests, refreshRequests("GET /api/v4/hy/orders/list"));
    }

    @Test
    public void theOrderFilterOpensWhenTheRoleHasNoTabs() throws Exception {
        // Removing the generic entry from the order tabs config leaves this role with no order
        // tabs.
        backend.data.getAsJsonObject("config").getAsJsonObject("tabs_config").getAsJsonObject("hy")
                .getAsJsonObject("new_orders_tabs").remove("generic");
        loginAs(2);
        loadProfile();
        OrderListActivity orders = start(OrderListActivity.class, new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class));
        orders.findViewById(R.id.filter_btn).performClick();
        // The filter button works even then, and the pager holds no pages.
        assertEquals(0, orders.mViewPager.getAdapter().getCount());
    }

    @Test
    public void switchingToAVariantWhoseSpecsCannotBeHadAsksForASpecAgain() throws Exception {
        InventoryDetailActivity detail = openFirstCarAsDealer();
        configure(detail, 1, 2, 2, "SGD 239,000");
        // The data's second variant loses its specs, and then the variant spinner moves to
        // position 2.
        backend.data.getAsJsonArray("inventories").get(0).getAsJsonObject().getAsJsonArray("variants").get(1)
                .getAsJsonObject().remove("sub_variants");
        ((Spinner) detail.findViewById(R.id.spinner_variant)).setSelection(2);
        waitForQuiet();
        // Submit is refused with the variant error toast, so a spec has to be picked again.
        detail.findViewById(R.id.btn_submit).performClick();
        assertEquals(detail.getString(R.string.error_variant), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ordersPageAndTheirTabsAreSwitchedByTheFilterMenuAndSorted() throws Exception {
        loginAs(1);
        loadProfile();
        // Ten copies of order 1 with ids 3 to 12, the day of each set by 10 plus its id, which
        // makes twelve orders in two pages.
        for (int id = 3; id <= 12; id++) {
            JsonObject copy = backend.find("orders", 1).deepCopy();
            copy.addProperty("id", id);
            copy.addProperty("created_at", "2024-01-" + (10 + id) + " 09:00:00");
            backend.table("orders").add(copy);
        }
        OrderListActivity orders = start(OrderListActivity.class, new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class));
        RecyclerView all = rows(orders, 0, 10);
        // Order 2 leads under the default sort.
        assertEquals("2", text(all, 0, R.id.order_no));
        all.scrollToPosition(9);
        rows(orders, 0, 12);

        // Group 101, item 11 picks the oldest-first sort, and order 3 then leads.
        orders.onContextItemSelected(new RoboMenu().add(101, 11, 0, "Oldest"));
        waitForText(all, 0, R.id.order_no, "3");

        // Group 201, item 11 switches the pager to its second tab, which shows the pending-deposit
        // orders.
        orders.onContextItemSelected(new RoboMenu().add(201, 11, 0, "Pending Deposit"));
        assertEquals(1, orders.mViewPager.getCurrentItem());
        RecyclerView pending = rows(orders, 1, 1);
        waitForText(pending, 0, R.id.order_no, "2");
    }

    /** Picks a variant, a spec and a quantity by spinner position and waits for the total. */
    private void configure(final InventoryDetailActivity detail, int variant, int spec, final int quantity, String total) throws Exception {
        ((Spinner) detail.findViewById(R.id.spinner_variant)).setSelection(variant);
        final Spinner specs = detail.findViewById(R.id.spinner_sub_variant);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The spec adapter must hold more than one entry before a spec position can be
                // picked.
                return specs.getAdapter() != null && specs.getAdapter().getCount() > 1;
            }
        });
        // The variant's other requests end first, so that no late answer resets the choice.
        waitForQuiet();
        specs.setSelection(spec);
        final Spinner quantities = detail.findViewById(R.id.spinner_qty);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waits until the quantity spinner is enabled and offers at least the wanted
                // quantity.
                return quantities.isEnabled() && quantities.getAdapter().getCount() >= quantity;
            }
        });
        // The price that the new quantity options asked for ends first, so that it comes back before the chosen one's.
        waitForQuiet();
        // Quantities start at 1 while spinner positions start at 0, so quantity 2 is position 1.
        quantities.setSelection(quantity - 1);
        waitForText(detail, R.id.total_price, total);
    }

    /** Scrolls the form to its end, as the screen asks before it confirms, taps submit and says yes. */
    private static void submit(InventoryDetailActivity detail) {
        NestedScrollView form = detail.findViewById(R.id.scrollView);
        // Scrolls by the full measured height of the form's content, which reaches its end.
        form.scrollTo(0, form.getChildAt(0).getMeasuredHeight());
        detail.findViewById(R.id.btn_submit).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Eight more cars, copies of the third, so that the list has two pages. */
    private void addCars() {
        loginAs(2);
        for (int id = 5; id <= 12; id++) {
            JsonObject copy = backend.find("inventories", 3).deepCopy();
            copy.addProperty("id", id);
            // The day is id minus 3, so ids 5 to 12 get days 2 to 9, one digit each after the
            // fixed 0.
            copy.addProperty("created_at", "2024-01-0" + (id - 3) + " 09:00:00");
            backend.table("inventories").add(copy);
        }
    }

    /**
     * Destroys and makes again the view of a tab's page, as the pager does with a page it leaves
     * and comes back to, and gives the new view's list once the first load's answer is in.
     */
    private RecyclerView remakeView(FragmentActivity activity, int tab) throws Exception {
        FragmentManager fragments = activity.getSupportFragmentManager();
        Fragment page = fragments.getFragments().get(tab);
        // Detaching and then attaching, each committed at once, destroys and recreates the page's
        // view while keeping the same fragment.
        fragments.beginTransaction().detach(page).commitNow();
        fragments.beginTransaction().attach(page).commitNow();
        waitForQuiet();
        // Looked up from the new view, since the old one was destroyed by the detach.
        return page.getView().findViewById(R.id.recyclerview);
    }

    /** How many of these requests one refresh broadcast makes. */
    private int refreshRequests(String request) throws Exception {
        waitForQuiet();
        // Only log entries added after this point are counted.
        int seen = backend.log.size();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("intent_refresh"));
        waitForQuiet();
        return Collections.frequency(backend.log.subList(seen, backend.log.size()), request);
    }

    private void loadProfile() throws Exception {
        // Passes no callback; the wait below polls the loaded flag instead.
        AccountManager.getMyInfo(null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AccountManager.isMyInfoLoaded();
            }
        });
    }

    /**
     * The new_cars module as the main screen starts it, after the login loaded the profile. Its
     * controller stops and restarts it around the detail screen as Android does: the row tap's
     * shared-element transition holds the list's layout until then.
     */
    private ActivityController<ListingBaseActivity> openNewCars(int userId) throws Exception {
        loginAs(userId);
        loadProfile();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListingBaseActivity.class);
        intent.putExtra("EXTRA_LISTING_TYPE", "new_cars");
        // setup takes the activity through create, start and resume, and the controller is
        // returned so tests can pause and restart the list.
        return Robolectric.buildActivity(ListingBaseActivity.class, intent).setup();
    }

    /** The list of a tab's page once it holds count rows. */
    private RecyclerView rows(FragmentActivity activity, int tab, final int count) throws Exception {
        final RecyclerView list = activity.getSupportFragmentManager().getFragments().get(tab).getView()
                .findViewById(R.id.recyclerview);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An exact count, so a wait for twelve also waits through the second page's load.
                return list.getAdapter().getItemCount() == count;
            }
        });
        return list;
    }

    private void waitForText(final Activity activity, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(text(activity, id));
            }
        });
    }

    private void waitForText(final RecyclerView list, final int position, final int id, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The row must be bound to a holder before its text is read; until then the check
                // simply fails and is retried.
                return list.findViewHolderForAdapterPosition(position) != null && text.equals(text(list, position, id));
            }
        });
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(RecyclerView list, int position, int id) {
        // Throws if no holder is bound at that position, which fails the test.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
