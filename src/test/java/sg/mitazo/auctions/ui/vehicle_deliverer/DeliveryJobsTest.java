package sg.mitazo.auctions.ui.vehicle_deliverer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.mikepenz.fastadapter.commons.adapters.FastItemAdapter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import sg.mitazo.auctions.R;
import sg.mitazo.auctions.ServerTestCase;
import sg.mitazo.auctions.api.AccountManager;
import sg.mitazo.auctions.item.adapter.BidItem;
import sg.mitazo.auctions.ui.base.ListingBaseActivity;

public class DeliveryJobsTest extends ServerTestCase {

    /** The delivery module as MainActivity opens it, for a user whose profile is loaded. */
    ListingBaseActivity openDeliveries(int userId) throws Exception {
        loginAs(userId);
        AccountManager.loadMyInfo2(null);
        waitFor(() -> AccountManager.isMyInfoLoaded());
        Intent intent = new Intent().putExtra("EXTRA_LISTING_TYPE", "delivery")
                .putExtra("EXTRA_TAG_TYPE", "extra_vehicle_deliverer_tag");
        return start(ListingBaseActivity.class, intent);
    }

    static Fragment tab(FragmentActivity list, String tag) {
        for (Fragment fragment : list.getSupportFragmentManager().getFragments()) {
            if (fragment.getArguments() != null && tag.equals(fragment.getArguments().getString(
                    fragment.getArguments().containsKey("extra_car_plate") ? "" : "extra_vehicle_deliverer_tag", "extra_car_plate"))) {
                return fragment;
            }
        }
        return null;
    }

    static RecyclerView rows(FragmentActivity list, String tag) {
        Fragment fragment = tab(list, tag);
        return fragment == null || fragment.getView() == null ? null : (RecyclerView) fragment.getView().findViewById(R.id.recyclerview);
    }

    /** The ids of the jobs a tab's list shows. */
    static List<Integer> jobs(FragmentActivity list, String tag) {
        List<Integer> ids = new ArrayList<>();
        if (rows(list, tag) != null) {
            for (Object item : ((FastItemAdapter<?>) rows(list, tag).getAdapter()).getAdapterItems()) {
                ids.add(((BidItem) item).getDeliveryId());
            }
        }
        return ids;
    }

    /** Taps a row of a list as the user does. */
    static void tapRow(FragmentActivity list, String tag, int position) {
        RecyclerView rows = rows(list, tag);
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        rows.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Runs the started activity and hands its result back to the screen that started it. */
    <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return start(type, intent);
    }

    void returnResult(Activity from, Activity screen) {
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(from).receiveResult(intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    static void choose(Spinner spinner, String name) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (name.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
    }

    @Test
    public void assignerCreatesAJobWithTheCarPlateChecker() throws Exception {
        ListingBaseActivity list = openDeliveries(7);
        waitFor(() -> jobs(list, "unassigned").contains(1));
        tab(list, "unassigned").getView().findViewById(R.id.add_new_btn).performClick();
        AssignDeliveryActivity form = start(AssignDeliveryActivity.class, shadowOf(list).getNextStartedActivity());
        waitFor(() -> form.spinnerAssigner.getCount() > 1);

        form.searchBtn.performClick();
        CarPlateCheckerActivity checker = follow(form, CarPlateCheckerActivity.class);
        Toolbar toolbar = checker.findViewById(R.id.toolbar);
        waitFor(() -> toolbar.getMenu().findItem(R.id.action_search) != null);
        ((SearchView) MenuItemCompat.getActionView(toolbar.getMenu().findItem(R.id.action_search))).setQuery("ska1", true);
        waitFor(() -> rows(checker, "extra_car_plate").getAdapter().getItemCount() == 1);
        tapRow(checker, "extra_car_plate", 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
        assertTrue(checker.isFinishing());
        returnResult(form, checker);
        assertEquals("SKA1234A", form.carPlateSearch.getText().toString());

        choose(form.mSpinnerDriver, "Don Driver");
        choose(form.spinnerAssigner, "Ash Assigner");
        form.spinnerFrom.setText("Yard A");
        form.spinnerTo.setText("Yard B");
        form.mBtnSubmit.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_submit).performClick();
        waitFor(() -> form.isFinishing());

        JsonObject job = backend.find("deliveries", 5);
        assertEquals(1, job.get("listing_id").getAsInt());
        assertEquals("SKA1234A", job.get("car_plate").getAsString());
        assertEquals(6, job.get("assigned_for").getAsInt());
        assertEquals(7, job.get("assigned_by").getAsInt());
        assertEquals("Yard B", job.get("location_to").getAsString());
        waitFor(() -> jobs(list, "unassigned").contains(5));
    }
}
