/*
 * Drives the vehicle-receiving list and its form end to end against the test backend. A receiver
 * logs in and the profile is loaded. The list activity is then started with the receiving extras.
 * Helpers lay out each tab's RecyclerView so its rows exist as child views, read each row as text,
 * tap a row to start the form, and hand the form's result back to the list as Android would. The
 * list and the intent the last tap started are kept in fields, so openReceiving must run before
 * rows or tapRow, and tapRow before returnToList. Each test checks both what the screens show and
 * what the backend stored.
 */
package sg.mitazo.auctions.ui.vehicle_receiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sg.mitazo.auctions.R;
import sg.mitazo.auctions.ServerTestCase;
import sg.mitazo.auctions.api.AccountManager;
import sg.mitazo.auctions.models.MyInfo;
import sg.mitazo.auctions.ui.base.ListingBaseActivity;
import sg.mitazo.auctions.ui.listing.ListingFragment;

public class ReceivingTest extends ServerTestCase {

    /**
     * Set by openReceiving; every row helper reads the tab fragments from this activity.
     */
    private ListingBaseActivity list;
    /**
     * The intent of the form that tapRow last started; returnToList passes it back so the list can
     * match the result to the request it made.
     */
    private Intent formIntent;

    @After
    public void clearSearch() {
        // The list keeps the search query in a static, so without this reset a query typed in the
        // search test would still filter the next test's rows.
        ListingBaseActivity.searchQuery = "";
    }

    /** The receiving module as the main menu opens it, for the receiver (user 5). */
    private void openReceiving() throws Exception {
        loginAs(5);
        // A one-element array, because the anonymous callback cannot assign a plain local; the
        // wait below polls the slot it fills.
        final MyInfo[] info = {null};
        AccountManager.loadMyInfo(new AccountManager.MyInfoCallback() {
            @Override
            public void onMyInfoLoaded(MyInfo myInfo) {
                info[0] = myInfo;
            }
        });
        // The list is started only once the profile callback has fired.
        waitFor(() -> info[0] != null);
        // The tag-type extra is the argument key under which each tab fragment stores its tag, and
        // rows reads that same key back to find a tab.
        list = start(ListingBaseActivity.class, new Intent(RuntimeEnvironment.getApplication(), ListingBaseActivity.class)
                .putExtra("EXTRA_LISTING_TYPE", "receiving")
                .putExtra("EXTRA_TAG_TYPE", "extra_vehicle_receiver_tag")
                .putExtra("EXTRA_MIXPANEL_STRING", "VehicleReceiving"));
    }

    private RecyclerView rows(String tag) {
        // Looks for the ListingFragment whose arguments carry the tag, such as "pending" or
        // "received", under the key that openReceiving passed.
        for (Fragment fragment : list.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ListingFragment && tag.equals(fragment.getArguments().getString("extra_vehicle_receiver_tag"))) {
                // Laid out before it is returned, since a RecyclerView has no child row views to
                // read until it has been measured and placed.
                return layout((RecyclerView) fragment.getView().findViewById(R.id.recyclerview));
            }
        }
        // A tag that no tab holds fails the test at once, instead of returning null to the caller.
        throw new AssertionError("no tab " + tag);
    }

    private static RecyclerView layout(RecyclerView view) {
        // Measures exactly 1080 by 4000 pixels and places the view at that size; only rows that
        // fit in that height become children, so shown and tapRow see only those.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 4000);
        return view;
    }

    /** Each row of a tab as "plate | location | status". */
    private List<String> shown(String tag) {
        List<String> texts = new ArrayList<>();
        RecyclerView view = rows(tag);
        for (int i = 0; i < view.getChildCount(); i++) {
            View row = view.getChildAt(i);
            // The three columns are read from the views the row layout uses for them, giving, for
            // example, "SKX2001A | Dealer lot | To receive".
            texts.add(text(row, R.id.text_car_plate) + " | " + text(row, R.id.text_mileage) + " | " + text(row, R.id.text_reg_date));
        }
        return texts;
    }

    /** The row of a plate in a tab, as shown() gives it, or null when the tab doesn't hold it. */
    private String row(String tag, String plate) {
        for (String row : shown(tag)) {
            // Matching the plate together with the separator stops one plate from matching a
            // longer plate that begins with it.
            if (row.startsWith(plate + " | ")) {
                return row;
            }
        }
        // Null lets waitFor keep polling until the row appears, and lets a test assert that a
        // plate is absent from a tab.
        return null;
    }

    private static String text(View row, int id) {
        // Fails with an exception if the id is missing from the row or is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the row of a plate and opens the form the tap starts. */
    private VRRFormActivity tapRow(String tag, String plate) throws Exception {
        RecyclerView view = rows(tag);
        for (int i = 0; i < view.getChildCount(); i++) {
            // Clicks every row that shows the plate; the click is expected to start the form for a
            // result on the list.
            if (text(view.getChildAt(i), R.id.text_car_plate).equals(plate)) {
                view.getChildAt(i).performClick();
            }
        }
        // Robolectric records the started intent instead of launching it, so the form is started
        // here by hand with that same intent.
        formIntent = shadowOf(list).getNextStartedActivityForResult().intent;
        final VRRFormActivity form = start(VRRFormActivity.class, formIntent);
        // The form's loading view hides once its data has arrived, and only then are its fields
        // worth reading.
        waitFor(() -> form.loading.getVisibility() == View.GONE);
        return form;
    }

    /** Sends the form's result back to the list, as Android does when the form closes. */
    private void returnToList(VRRFormActivity form) {
        // The form must have finished itself, otherwise it has no result to deliver.
        assertTrue(form.isFinishing());
        // Delivers the form's result code and intent to the list under the original request
        // intent, which runs the list's result handling.
        shadowOf(list).receiveResult(formIntent, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
    }

    /**
     * Confirms the latest dialog, which the preceding action must have opened as a MaterialDialog.
     */
    private void clickPositive() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void newFormWithPhotoIsSubmittedAndTheListShowsTheCarReceived() throws Exception {
        openReceiving();
        // The two tabs load independently, so this waits until each one holds its first car.
        waitFor(() -> row("pending", "SKX2001A") != null && row("received", "SLX2023C") != null);
        assertEquals("SKX2001A | Dealer lot | To receive", row("pending", "SKX2001A"));
        assertEquals("SGX2012B | Dealer lot | To receive", row("pending", "SGX2012B"));
        assertEquals("SLX2023C | Yard B | Received", row("received", "SLX2023C"));
        // Each car appears in one tab only: the received car is not pending, and the pending car
        // is not received.
        assertNull(row("pending", "SLX2023C"));
        assertNull(row("received", "SKX2001A"));

        final VRRFormActivity form = tapRow("pending", "SKX2001A");
        assertEquals("2016 Toyota Camry 2.5", form.title.getText().toString());
        assertEquals("SKX2001A", form.editCarPlate.getText());
        assertEquals("Ray Receiver", form.spinnerReceiver.getSelectedItem());
        form.spinnerLocation.setText("Yard A");
        form.editCollectionDate.getEdit().setText("2026-12-05 14:30");
        form.editNoOfKeys.setText("2");
        form.checkBoxOwnerManual.setChecked(true);
        form.radioGroup.check(R.id.radio_need_transport);

        // Tapping the photo title asks Android for content; the test answers that request itself
        // with a file it writes.
        form.titlePhoto.performClick();
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = new File(form.getCacheDir(), "car.jpg");
        // A short fixed byte array, written to the cache as the picked photo and compared byte for
        // byte with the uploaded file below.
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        Files.write(photo.toPath(), bytes);
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEquals(1, form.imageRecyclerView.getAdapter().getItemCount());

        // The id the backend will give the next receiving, read before submitting so the new row
        // can be looked up afterwards.
        int id = backend.nextId("receivings");
        form.submitBtn.performClick();
        waitFor(form::isFinishing);
        JsonObject saved = backend.find("receivings", id);
        assertEquals(200, saved.get("listing_id").getAsInt());
        assertEquals(5, saved.get("receiver_id").getAsInt());
        // The date was typed without seconds and is stored with them, so "14:30" is saved as
        // "14:30:00".
        assertEquals("2026-12-05 14:30:00", saved.get("delivery_date").getAsString());
        assertTrue(saved.get("owner_manual").getAsBoolean() && saved.get("need_transport").getAsBoolean());
        // The unticked box is stored as false; a missing key would make getAsBoolean throw.
        assertFalse(saved.get("service_book").getAsBoolean());
        String path = saved.getAsJsonArray("photos").get(0).getAsJsonObject().get("full_path").getAsString();
        // The photo's stored path keys the backend's file map, and the file there must hold
        // exactly the bytes that were picked.
        assertArrayEquals(bytes, backend.files.get(path));
        // The form reports the new receiving id back to the list as a string extra.
        assertEquals(String.valueOf(id), shadowOf(form).getResultIntent().getStringExtra("extra_receipt_id"));

        returnToList(form);
        // Once the result reaches the list, the car shows its new location and status, and it is
        // still found in the pending tab.
        waitFor(() -> "SKX2001A | Yard A | Received".equals(row("pending", "SKX2001A")));
    }

    @Test
    public void searchFindsTheCarsOfATabByTitleOrPlate() throws Exception {
        openReceiving();
        waitFor(() -> row("pending", "SKX2001A") != null);
        // The search field is the action view of the toolbar's search item.
        SearchView search = (SearchView) MenuItemCompat.getActionView(((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search));
        // Passing true submits the query at once; "camry" matches a title, not a plate.
        search.setQuery("camry", true);
        waitFor(() -> shown("pending").toString().equals("[SKX2001A | Dealer lot | To receive]"));
        // A lower-case partial plate still matches, and the query filters both tabs, so the
        // received tab ends up empty.
        search.setQuery("sgx2012", true);
        waitFor(() -> shown("pending").toString().equals("[SGX2012B | Dealer lot | To receive]") && shown("received").isEmpty());
    }

    @Test
    public void existingFormIsEditedAndItsPhotoRemoved() throws Exception {
        openReceiving();
        waitFor(() -> row("received", "SLX2023C") != null);
        final VRRFormActivity form = tapRow("received", "SLX2023C");
        assertEquals("Scratch on rear bumper", form.editRemarks.getText());
        assertEquals("2026-12-01 10:30", form.editCollectionDate.getText());
        assertEquals("Yard B", form.spinnerLocation.getText().toString());
        assertTrue(form.checkBoxSpareTools.isChecked());
        assertEquals(R.id.radio_no_transport, form.radioGroup.getCheckedRadioButtonId());
        // A form that already exists labels its button Update.
        assertEquals("Update", form.submitBtn.getText().toString());
        // The row count before saving; it must be unchanged afterwards, which shows the save
        // updated the row instead of adding one.
        int forms = backend.table("receivings").size();

        // The image list is laid out so that its first photo exists as a child to tap; the tap
        // asks for confirmation.
        layout(form.imageRecyclerView).getChildAt(0).performClick();
        clickPositive();
        waitFor(() -> form.imageRecyclerView.getAdapter().getItemCount() == 0);
        // The photo is removed on the server right away, before the form itself is submitted.
        assertEquals(0, backend.find("receivings", 1).getAsJsonArray("photos").size());

        form.editRemarks.getEdit().setText("Scratch fixed");
        form.checkBoxSpareTools.setChecked(false);
        form.spinnerLocation.setText("Yard A");
        form.submitBtn.performClick();
        waitFor(form::isFinishing);
        JsonObject saved = backend.find("receivings", 1);
        assertEquals("Scratch fixed", saved.get("remarks").getAsString());
        assertFalse(saved.get("spare_tools").getAsBoolean());
        // Same count as before the edit: no second receiving was created.
        assertEquals(forms, backend.table("receivings").size());

        returnToList(form);
        // After the result arrives, the received row shows the new location.
        waitFor(() -> "SLX2023C | Yard A | Received".equals(row("received", "SLX2023C")));
    }

    @Test
    public void formWithARequiredFieldLeftEmptyIsRefused() throws Exception {
        openReceiving();
        waitFor(() -> row("pending", "SGX2012B") != null);
        VRRFormActivity form = tapRow("pending", "SGX2012B");
        form.spinnerLocation.setText("Yard A");
        form.editNoOfKeys.setText("1");
        form.submitBtn.performClick();
        // Runs the main looper once instead of waiting, since a refused form sends no request that
        // could be waited for.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Only the empty date field carries an error; the keys field, which was filled, has none.
        assertNotNull(form.editCollectionDate.getEdit().getError());
        assertNull(form.editNoOfKeys.getError());
        assertFalse(form.isFinishing());
        // The backend's request log holds no submit request.
        assertFalse(backend.log.contains("POST /api/v4/hy/receiving/list"));
    }

    @Test
    public void formIsArchivedOnlyWhileItsStateAllowsAndFailuresAreReported() throws Exception {
        openReceiving();
        waitFor(() -> row("received", "SLX2023C") != null);
        final VRRFormActivity form = tapRow("received", "SLX2023C");
        // Menu item 1 archives the form, and it is visible for a received form.
        assertTrue(shadowOf(form).getOptionsMenu().findItem(1).isVisible());

        // archived meanwhile elsewhere: the server refuses, and the form says why and stays open
        backend.find("receivings", 1).addProperty("status", "archived");
        // The status changed only on the backend, so the form still offers archive and the server
        // refuses, with its message shown as a toast.
        shadowOf(form).clickMenuItem(1);
        clickPositive();
        waitFor(() -> form.loading.getVisibility() == View.GONE);
        assertEquals("This receiving form is closed already", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        // no answer at all: reported as a failure
        backend.find("receivings", 1).addProperty("status", "received");
        // The status is restored first, so the only difference now is that the backend gives no
        // answer at all.
        backend.stop();
        shadowOf(form).clickMenuItem(1);
        clickPositive();
        waitFor(() -> form.loading.getVisibility() == View.GONE);
        assertEquals("Something went wrong. Please try again", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void formIsCancelledAndTheCarIsToReceiveAgain() throws Exception {
        openReceiving();
        waitFor(() -> row("received", "SLX2023C") != null);
        final VRRFormActivity form = tapRow("received", "SLX2023C");
        // Menu item 2 cancels the form once the dialog is confirmed.
        shadowOf(form).clickMenuItem(2);
        clickPositive();
        waitFor(form::isFinishing);
        assertEquals("cancelled", backend.find("receivings", 1).get("status").getAsString());

        returnToList(form);
        // After cancelling, the car is back at the dealer lot as "To receive", though the test
        // still reads it from the received tab.
        waitFor(() -> "SLX2023C | Dealer lot | To receive".equals(row("received", "SLX2023C")));
    }

    @Test
    public void detailButtonShowsTheListing() throws Exception {
        openReceiving();
        waitFor(() -> row("pending", "SKX2001A") != null);
        VRRFormActivity form = tapRow("pending", "SKX2001A");
        form.findViewById(R.id.detail_view).performClick();
        // The detail button starts an activity that is not for a result.
        Intent intent = shadowOf(form).getNextStartedActivity();
        VRRListingDetailActivity detail = start(VRRListingDetailActivity.class, intent);
        assertFalse(detail.isFinishing());
        assertEquals("2016 Toyota Camry 2.5", detail.mTitle.getText().toString());
        assertEquals("SKX2001A", detail.carPlate.getText().toString());
        // The detail shows the mileage as a bare number and the registration date in a day,
        // month-name, year format.
        assertEquals("61200", detail.mileage.getText().toString());
        assertEquals("01 Jun 2016", detail.regDate.getText().toString());
    }
}
