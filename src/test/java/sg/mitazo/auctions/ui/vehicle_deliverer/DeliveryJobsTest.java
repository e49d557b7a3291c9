/*
 * Robolectric tests of the delivery job screens against the backend fixture: the tabbed job list,
 * the assign/job form, the car plate checker and the receiving report. openDeliveries opens the
 * list for a logged-in user whose profile has loaded. tab, rows and jobs turn a tab tag into its
 * fragment, its recycler and the delivery ids shown, and tapJob maps a job id to a row position.
 * The tests follow one job at a time through the backend's status, the tab that lists it, the
 * delivery id saved in ConfigManager and the check-in alarm.
 */
package sg.mitazo.auctions.ui.vehicle_deliverer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sg.mitazo.auctions.R;
import sg.mitazo.auctions.ServerTestCase;
import sg.mitazo.auctions.api.AccountManager;
import sg.mitazo.auctions.config.ConfigManager;
import sg.mitazo.auctions.item.adapter.BidItem;
import sg.mitazo.auctions.ui.base.ListingBaseActivity;
import sg.mitazo.auctions.ui.others.FullScreenImageActivity;

public class DeliveryJobsTest extends ServerTestCase {

    /** The delivery module as MainActivity opens it, for a user whose profile is loaded. */
    ListingBaseActivity openDeliveries(int userId) throws Exception {
        loginAs(userId);
        // The profile is loaded and awaited before the list opens, so the screen starts with it in
        // place.
        AccountManager.loadMyInfo(null);
        waitFor(() -> AccountManager.isMyInfoLoaded());
        // These extras select the delivery listing type and the argument key under which each tab
        // stores its tag.
        Intent intent = new Intent().putExtra("EXTRA_LISTING_TYPE", "delivery")
                .putExtra("EXTRA_TAG_TYPE", "extra_vehicle_deliverer_tag");
        return start(ListingBaseActivity.class, intent);
    }

    static Fragment tab(FragmentActivity list, String tag) {
        for (Fragment fragment : list.getSupportFragmentManager().getFragments()) {
            // Fragments with no arguments are skipped. A fragment that has an "extra_car_plate"
            // argument looks up the key "", which it lacks, so the default "extra_car_plate" is
            // compared. That is how rows(checker, "extra_car_plate") finds the checker's list. Any
            // other fragment compares its "extra_vehicle_deliverer_tag" value, such as
            // "unassigned". The first match is returned.
            if (fragment.getArguments() != null && tag.equals(fragment.getArguments().getString(
                    fragment.getArguments().containsKey("extra_car_plate") ? "" : "extra_vehicle_deliverer_tag", "extra_car_plate"))) {
                return fragment;
            }
        }
        return null;
    }

    static RecyclerView rows(FragmentActivity list, String tag) {
        Fragment fragment = tab(list, tag);
        // Returns null while the tab or its view does not exist yet, so polling conditions can
        // call it before the list is built.
        return fragment == null || fragment.getView() == null ? null : (RecyclerView) fragment.getView().findViewById(R.id.recyclerview);
    }

    /** The ids of the jobs a tab's list shows. */
    static List<Integer> jobs(FragmentActivity list, String tag) {
        List<Integer> ids = new ArrayList<>();
        // An absent list gives an empty result instead of throwing, so waitFor conditions can keep
        // polling.
        if (rows(list, tag) != null) {
            // Every adapter item is read as a BidItem, and its delivery id is taken in adapter
            // order.
            for (Object item : ((FastItemAdapter<?>) rows(list, tag).getAdapter()).getAdapterItems()) {
                ids.add(((BidItem) item).getDeliveryId());
            }
        }
        return ids;
    }

    /** Taps the row of a job in a tab's list as the user does. */
    static void tapJob(FragmentActivity list, String tag, int id) {
        tapRow(list, tag, jobs(list, tag).indexOf(id));
    }

    static void tapRow(FragmentActivity list, String tag, int position) {
        tapRow(rows(list, tag), position);
    }

    String status(int id) {
        return backend.find("deliveries", id).get("status").getAsString();
    }

    /**
     * Every matching entry is selected in turn, so the last match wins. If nothing matches, the
     * selection stays as it was.
     */
    static void choose(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (name.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
    }

    @Test
    public void aDriverSeesTheJobsAssignedToThemByTabAndFindsThemByKeyword() throws Exception {
        // User 6 is the driver: job 2 waits in "need_delivery" and job 3 is "in_progress".
        ListingBaseActivity list = openDeliveries(6);
        waitFor(() -> jobs(list, "need_delivery").equals(Arrays.asList(2)) && jobs(list, "in_progress").equals(Arrays.asList(3)));
        assertEquals(3, list.viewPager.getAdapter().getCount());
        Toolbar toolbar = list.findViewById(R.id.toolbar);
        waitFor(() -> toolbar.getMenu().findItem(R.id.action_search) != null);
        SearchView search = (SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search));
        // Submitting "smd45" empties the "need_delivery" list while job 3 stays in "in_progress";
        // the query is cleared afterwards.
        search.setQuery("smd45", true);
        waitFor(() -> jobs(list, "need_delivery").isEmpty() && jobs(list, "in_progress").equals(Arrays.asList(3)));
        search.setQuery("", false);
    }

    @Test
    public void assignerCreatesAJobWithTheCarPlateChecker() throws Exception {
        // User 7 is the assigner, whose "unassigned" tab lists job 1.
        ListingBaseActivity list = openDeliveries(7);
        waitFor(() -> jobs(list, "unassigned").contains(1));
        tap(tab(list, "unassigned").getView().findViewById(R.id.add_new_btn));
        AssignDeliveryActivity form = start(AssignDeliveryActivity.class, shadowOf(list).getNextStartedActivity());
        // More than one assigner entry means the form's user lists have loaded.
        waitFor(() -> form.spinnerAssigner.getCount() > 1);

        tap(form.searchBtn);
        CarPlateCheckerActivity checker = follow(form, CarPlateCheckerActivity.class);
        Toolbar toolbar = checker.findViewById(R.id.toolbar);
        waitFor(() -> toolbar.getMenu().findItem(R.id.action_search) != null);
        ((SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search))).setQuery("ska1", true);
        waitFor(() -> rows(checker, "extra_car_plate").getAdapter().getItemCount() == 1);
        tapRow(checker, "extra_car_plate", 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
        // Confirming the picked car closes the checker, and the form receives the plate as an
        // activity result.
        assertTrue(checker.isFinishing());
        returnResult(form, checker);
        assertEquals("SKA1234A", form.carPlateSearch.getText().toString());

        choose(form.mSpinnerDriver, "Don Driver");
        choose(form.spinnerAssigner, "Ash Assigner");
        form.spinnerFrom.setText("Yard A");
        form.spinnerTo.setText("Yard B");
        tap(form.mBtnSubmit);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The form asks for confirmation, and the job is sent only after this button is tapped.
        confirm.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> form.isFinishing());

        // The new job is row 5 in the fixture. It carries listing 1 of the chosen plate, driver 6
        // as assigned_for and the logged-in user 7 as assigned_by.
        JsonObject job = backend.find("deliveries", 5);
        assertEquals(1, job.get("listing_id").getAsInt());
        assertEquals("SKA1234A", job.get("car_plate").getAsString());
        assertEquals(6, job.get("assigned_for").getAsInt());
        assertEquals(7, job.get("assigned_by").getAsInt());
        assertEquals("Yard B", job.get("location_to").getAsString());
        waitFor(() -> jobs(list, "unassigned").contains(5));
    }

    @Test
    public void assignerAssignsAJob() throws Exception {
        ListingBaseActivity list = openDeliveries(7);
        waitFor(() -> jobs(list, "unassigned").contains(1));
        tapJob(list, "unassigned", 1);
        AssignDeliveryActivity form = follow(list, AssignDeliveryActivity.class);
        waitFor(() -> form.spinnerAssigner.getCount() > 1);
        // An existing unassigned job opens with its driver and assigner already selected and the
        // button labelled "Assign Delivery".
        assertEquals("Assign Delivery", form.mBtnSubmit.getText().toString());
        assertEquals("Don Driver", form.mSpinnerDriver.getSelectedItem());
        assertEquals("Ash Assigner", form.spinnerAssigner.getSelectedItem());

        tap(form.mBtnSubmit);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        waitFor(() -> form.isFinishing());
        returnResult(list, form);
        assertEquals("assigned", status(1));
        // Once the result is returned, the list reloads. The job moves from "unassigned" to
        // "need_delivery", and the pager turns to the tab that now holds it.
        waitFor(() -> jobs(list, "need_delivery").contains(1) && !jobs(list, "unassigned").contains(1));
        assertEquals(1, list.viewPager.getCurrentItem());
    }

    @Test
    public void driverStartsChecksInAndCompletesAJob() throws Exception {
        ListingBaseActivity list = openDeliveries(6);
        waitFor(() -> jobs(list, "need_delivery").contains(2));
        tapJob(list, "need_delivery", 2);
        AssignDeliveryActivity job = follow(list, AssignDeliveryActivity.class);
        waitFor(() -> "Start Delivery".equals(job.mBtnSubmit.getText().toString()));
        tap(job.mBtnSubmit);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
        // Starting the job sets the server status to "in_progress", saves the job id in
        // ConfigManager and arms a repeating check-in alarm. The expected interval of 300000 ms is
        // five minutes.
        waitFor(() -> "in_progress".equals(status(2)));
        waitFor(() -> ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)) != null);
        assertEquals("2", ConfigManager.getDeliveryId());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) job.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(300000L, alarm.interval);
        // "Back home" closes the job screen. The job moves to the "in_progress" tab, at index 1
        // for the driver.
        ShadowDialog.getLatestDialog().findViewById(R.id.back_home_btn).performClick();
        assertTrue(job.isFinishing());
        waitFor(() -> jobs(list, "in_progress").contains(2) && !jobs(list, "need_delivery").contains(2));
        assertEquals(1, list.viewPager.getCurrentItem());

        // Setting CheckInReceiver's coordinates and firing the alarm's pending intent runs one
        // check-in. It is stored on the job as "lat:<latitude> ,long:<longitude>".
        CheckInReceiver.latitude = 1.3521;
        CheckInReceiver.longitude = 103.8198;
        alarm.operation.send();
        waitFor(() -> backend.find("deliveries", 2).has("check_ins"));
        assertEquals("lat:1.3521 ,long:103.8198", backend.find("deliveries", 2).getAsJsonArray("check_ins").get(0).getAsJsonObject().get("location").getAsString());

        tapJob(list, "in_progress", 2);
        AssignDeliveryActivity running = follow(list, AssignDeliveryActivity.class);
        waitFor(() -> "Complete Delivery".equals(running.mBtnSubmit.getText().toString()));
        tap(running.mBtnSubmit);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
        // Completing the job sets it to "delivered", clears the saved id to "" and cancels the
        // alarm. The pager then moves to the "delivered" tab at index 2.
        waitFor(() -> "delivered".equals(status(2)));
        waitFor(() -> "".equals(ConfigManager.getDeliveryId()));
        assertEquals(null, shadowOf((AlarmManager) job.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        waitFor(() -> jobs(list, "delivered").contains(2) && !jobs(list, "in_progress").contains(2));
        assertEquals(2, list.viewPager.getCurrentItem());
    }

    @Test
    public void driverCancelsARunningJob() throws Exception {
        ListingBaseActivity list = openDeliveries(6);
        // The "in_progress" page is brought forward before its list is read.
        list.viewPager.setCurrentItem(1);
        waitFor(() -> jobs(list, "in_progress").contains(3));
        // The running job's id is saved first so the test can see cancelling clear it.
        ConfigManager.saveDeliveryId("3");
        tapJob(list, "in_progress", 3);
        AssignDeliveryActivity job = follow(list, AssignDeliveryActivity.class);
        waitFor(() -> menuItem(job, "Cancel Delivery") != null);
        pick(job, "Cancel Delivery");
        waitFor(() -> job.isFinishing());
        assertEquals("Job has been cancelled", ShadowToast.getTextOfLatestToast());
        // Cancelling returns the job to "assigned" and to the "need_delivery" tab at index 0.
        assertEquals("assigned", status(3));
        assertEquals("", ConfigManager.getDeliveryId());
        waitFor(() -> jobs(list, "need_delivery").contains(3) && !jobs(list, "in_progress").contains(3));
        assertEquals(0, list.viewPager.getCurrentItem());
    }

    @Test
    public void anAssignmentWithNoAssignerChosenIsSentAndKeepsTheJobsAssigner() throws Exception {
        ListingBaseActivity list = openDeliveries(7);
        AssignDeliveryActivity form = start(AssignDeliveryActivity.class, new Intent().putExtra("extra_delivery_id", 1));
        waitFor(() -> form.spinnerAssigner.getCount() > 1);
        // Position 0 is the entry with no assigner chosen. The job is still assigned, and
        // assigned_by keeps the value 7.
        form.spinnerAssigner.setSelection(0);
        tap(form.mBtnSubmit);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
        waitFor(() -> form.isFinishing());
        assertEquals("assigned", status(1));
        assertEquals(7, backend.find("deliveries", 1).get("assigned_by").getAsInt());
    }

    @Test
    public void aJobWhoseTimesComeInAnotherFormatStillLoads() throws Exception {
        // The start time is in ISO 8601 form with an offset, and the due date is in day/month
        // form. The form still loads and shows the start time as stored.
        backend.find("deliveries", 3).addProperty("time_start", "2026-12-04T08:30:00+08:00");
        backend.find("deliveries", 3).addProperty("due_date", "09/01/2027 15:00");
        ListingBaseActivity list = openDeliveries(6);
        AssignDeliveryActivity job = start(AssignDeliveryActivity.class, new Intent().putExtra("extra_delivery_id", 3));
        waitFor(() -> job.spinnerAssigner.getCount() > 1);
        assertEquals("2026-12-04T08:30:00+08:00", job.mTextStartTime.getText().toString());
        // Job 3 is in progress, so its form offers "Complete Delivery".
        assertEquals("Complete Delivery", job.mBtnSubmit.getText().toString());
    }

    @Test
    public void aJobWithoutACarPlateIsRefused() throws Exception {
        ListingBaseActivity list = openDeliveries(7);
        AssignDeliveryActivity form = start(AssignDeliveryActivity.class, new Intent().putExtra("extra_add_new", true));
        waitFor(() -> form.spinnerAssigner.getCount() > 1);
        choose(form.mSpinnerDriver, "Don Driver");
        choose(form.spinnerAssigner, "Ash Assigner");
        form.spinnerFrom.setText("Yard A");
        form.spinnerTo.setText("Yard B");
        tap(form.mBtnSubmit);
        // Without a car plate, the form marks the plate field as required, sends nothing and stays
        // open.
        assertEquals(form.getString(R.string.required_field), String.valueOf(form.carPlateSearch.getError()));
        assertFalse(backend.log.contains("POST /api/v4/hy/delivery/list"));
        assertFalse(form.isFinishing());
    }

    @Test
    public void aStartTheServerRefusesShowsItsMessageAndArmsNoCheckIn() throws Exception {
        ListingBaseActivity list = openDeliveries(6);
        waitFor(() -> jobs(list, "need_delivery").contains(2));
        tapJob(list, "need_delivery", 2);
        AssignDeliveryActivity job = follow(list, AssignDeliveryActivity.class);
        waitFor(() -> "Start Delivery".equals(job.mBtnSubmit.getText().toString()));
        // The job's status is changed on the server after the form has loaded, so the start
        // request is refused with the server's message.
        backend.find("deliveries", 2).addProperty("status", "delivered");
        tap(job.mBtnSubmit);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
        waitFor(() -> "This action is not allowed for this job".equals(ShadowToast.getTextOfLatestToast()));
        // A refused start saves no delivery id and arms no alarm.
        assertEquals("", ConfigManager.getDeliveryId());
        assertEquals(null, shadowOf((AlarmManager) job.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        assertFalse(job.isFinishing());
    }

    @Test
    public void driverCallsTheAssignerAndOpensTheRoute() throws Exception {
        ListingBaseActivity list = openDeliveries(6);
        waitFor(() -> jobs(list, "need_delivery").contains(2));
        tapJob(list, "need_delivery", 2);
        AssignDeliveryActivity job = follow(list, AssignDeliveryActivity.class);
        waitFor(() -> menuItem(job, "Call Assigner") != null);
        pick(job, "Call Assigner");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming the call dialog asks for the CALL_PHONE permission.
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(job).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(job.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // The test grants the permission and delivers the result itself, using request code 9071,
        // which then starts the call to the assigner's number.
        job.onRequestPermissionsResult(9071, new String[]{Manifest.permission.CALL_PHONE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent call = shadowOf(job).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+6590000007", call.getDataString());

        tap(job.findViewById(R.id.maps));
        // The route link uses the job's "from" and "to" yards as the start and destination of a
        // driving route.
        assertEquals("http://maps.google.com/maps?saddr=Yard A&daddr=Yard B&mode=driving",
                shadowOf(job).getNextStartedActivity().getDataString());
    }

    @Test
    public void theReceivingReportOfTheJobsCarOpensWithItsPhotos() throws Exception {
        ListingBaseActivity list = openDeliveries(6);
        waitFor(() -> jobs(list, "need_delivery").contains(2));
        tapJob(list, "need_delivery", 2);
        AssignDeliveryActivity job = follow(list, AssignDeliveryActivity.class);
        // The report opens only once the detail view has a click listener, which shows the job's
        // data is loaded.
        waitFor(() -> job.deliveryDetailView.hasOnClickListeners());
        job.deliveryDetailView.performClick();
        VRRDetailActivity report = start(VRRDetailActivity.class, shadowOf(job).getNextStartedActivity());
        assertEquals("SDX1001Z", report.carPlate.getText().toString());
        tapRow(report.mKeyRecyclerView, 0);
        List<String> rows = new ArrayList<>();
        // Each key row's second and third children are joined as "value|name", so a row can be
        // checked as one string.
        for (int i = 0; i < report.mKeyRecyclerView.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) report.mKeyRecyclerView.getChildAt(i);
            rows.add(((TextView) row.getChildAt(1)).getText() + "|" + ((TextView) row.getChildAt(2)).getText());
        }
        assertTrue(rows.toString(), rows.contains("Yes|Need Transport"));
        assertTrue(rows.toString(), rows.contains("Missing|Service Book"));

        // Tapping the second image row opens the full-screen viewer with both receipt photos in
        // order.
        tapRow(report.mImageRecyclerView, 1);
        Intent photos = shadowOf(report).getNextStartedActivity();
        assertEquals(FullScreenImageActivity.class.getName(), photos.getComponent().getClassName());
        assertEquals(Arrays.asList("receipt-100-1.png", "receipt-100-2.png"), photos.getStringArrayListExtra("ExtraPhotoList"));
    }

    @Test
    public void aReceiptDateInAnotherFormatIsLeftOutOfTheReport() throws Exception {
        loginAs(6);
        VRRDetailActivity report = start(VRRDetailActivity.class, new Intent().putExtra("extra_listing_item",
                "{\"car_plate\":\"SDX1001Z\",\"current_receiving_receipt\":{\"location\":\"Yard A\",\"created_at\":\"1 Dec 2026\"}}"));
        // The receipt's creation date "1 Dec 2026" is in another format, and the key list then
        // holds two rows.
        assertEquals(2, report.mKeyRecyclerView.getAdapter().getItemCount());
    }
}
