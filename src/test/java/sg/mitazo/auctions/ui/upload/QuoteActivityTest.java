/*
 * Tests the quote form against the test backend. openAndFill() starts QuoteActivity and fills
 * every field as a dealer would, and submit() taps the submit button and waits for the dialog that
 * comes with the server's answer. Tests then read the stored quote from the backend's quotes
 * table, where the new quote is the one with id 3, and check the dialog and the screen started
 * after it. endAuctionOf() changes the seed before the form opens, so a plate's listing counts as
 * existing.
 */
package sg.mitazo.auctions.ui.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import sg.mitazo.auctions.R;
import sg.mitazo.auctions.ServerTestCase;
import sg.mitazo.auctions.models.QuoteResponse;
import stub.backend.Backend;

public class QuoteActivityTest extends ServerTestCase {

    /** Opened as the main screen's upload module opens it, the form filled as a dealer would. */
    QuoteActivity openAndFill(String plate, String ownerId) {
        QuoteActivity activity = start(QuoteActivity.class, new Intent(RuntimeEnvironment.getApplication(), QuoteActivity.class));
        activity.editVehicleNo.setText(plate);
        activity.editOwnerId.setText(ownerId);
        // Position 1 of the ID-type spinner, which the first test shows is sent as NRIC.
        activity.spinnerIdType.setSelection(1);
        activity.editQuotePrice.getEdit().setText("25000");
        // Position 1 of the branch spinner, which holds two entries.
        activity.spinnerBranch.setSelection(1);
        activity.autoCompleteSalesExec.setText("Alice");
        activity.editWhoOffered.setText("Ace Motors");
        return activity;
    }

    /** Ends the active auction the seed gives a listing (the auction lists' seed puts listings 1-12 in one). */
    static void endAuctionOf(Backend backend, int listingId) {
        for (JsonElement row : backend.table("auctions")) {
            // Only rows still active are changed. A listing without an active auction is left as
            // it is.
            if (row.getAsJsonObject().get("listing_id").getAsInt() == listingId && "active".equals(row.getAsJsonObject().get("status").getAsString())) {
                row.getAsJsonObject().addProperty("status", "ended");
            }
        }
    }

    Dialog submit(QuoteActivity activity) throws Exception {
        activity.submitQuoteBtn.performClick();
        // The dialog appears only after the backend has answered, so the quote is stored once this
        // returns.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aQuoteForANewCarLeadsToTheDetailsScreen() throws Exception {
        loginAs(2);
        QuoteActivity activity = openAndFill("smb5678y", "s7654321b");
        // Position 0 is FOREIGN PASSPORT, so the position 1 that openAndFill chose is NRIC.
        assertEquals("FOREIGN PASSPORT", activity.spinnerIdType.getItemAtPosition(0));
        assertEquals(View.GONE, activity.countryView.getVisibility());
        assertEquals(2, activity.spinnerBranch.getCount());

        Dialog dialog = submit(activity);
        // For this new plate the dialog hides the quote-price view.
        assertEquals(View.GONE, dialog.findViewById(R.id.quote_price_view).getVisibility());
        JsonObject quote = backend.find("quotes", 3);
        // The plate and the owner ID are sent in upper case, and the ID type as its key.
        assertEquals("SMB5678Y", quote.get("car_plate").getAsString());
        assertEquals(25000, quote.get("amount").getAsInt());
        assertEquals("NRIC", quote.get("customer_id_type").getAsString());
        assertEquals(2, quote.get("purchaser_id").getAsInt());

        // Yes starts UploadDetailsActivity with the form as JSON and the server's answer, then
        // finishes the form.
        dialog.findViewById(R.id.yes_btn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UploadDetailsActivity.class.getName(), next.getComponent().getClassName());
        JSONObject extraQuote = new JSONObject(next.getStringExtra("ExtraQuote"));
        assertEquals("S7654321B", extraQuote.getString("customer_id_information"));
        assertEquals("Alice", extraQuote.getString("sales_executive_name"));
        QuoteResponse response = (QuoteResponse) next.getSerializableExtra("ExtraQuoteResponse");
        assertFalse(response.listingExist);
        assertEquals(3, (int) response.latestQuote.quoteId);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theIdTypeAndCountrySentAreTheOnesShownWhereNamesSortOtherwiseThanKeys() throws Exception {
        JsonObject config = backend.data.getAsJsonObject("config");
        // By shown name the lists run EMPLOYMENT PASS, FOREIGN PASSPORT and Germany, Singapore,
        // Switzerland. By key the countries run CH, DE, SG, so taking the key at position 1 would
        // send DE for the Singapore shown.
        config.getAsJsonObject("dropdown").getAsJsonObject("hy").getAsJsonObject("owner_id_type").addProperty("WORK_PERMIT", "EMPLOYMENT PASS");
        config.getAsJsonObject("countries").addProperty("CH", "Switzerland");
        config.getAsJsonObject("countries").addProperty("DE", "Germany");
        loginAs(2);
        QuoteActivity activity = openAndFill("SMB5678Y", "E1234567");
        // Selected again after the configuration grew, position 1 now shows FOREIGN PASSPORT and
        // Singapore.
        activity.spinnerIdType.setSelection(1);
        activity.spinnerCountry.setSelection(1);
        assertEquals("FOREIGN PASSPORT", activity.spinnerIdType.getSelectedItem());
        assertEquals("Singapore", activity.spinnerCountry.getSelectedItem());

        submit(activity);
        JsonObject quote = backend.find("quotes", 3);
        assertEquals("FOREIGN_PASSPORT", quote.get("customer_id_type").getAsString());
        assertEquals("SG", quote.get("country_code").getAsString());
    }

    @Test
    public void anAmountThatIsNoWholeNumberBringsTheButtonBack() throws Exception {
        loginAs(2);
        QuoteActivity activity = openAndFill("SMB5678Y", "S7654321B");
        // A fractional amount stops the submit before any request, leaving the button shown and
        // the loading view hidden.
        activity.editQuotePrice.getEdit().setText("2500.50");
        activity.submitQuoteBtn.performClick();
        assertEquals(View.VISIBLE, activity.submitQuoteBtn.getVisibility());
        assertEquals(View.GONE, activity.loading.getVisibility());
        assertFalse(backend.log.toString().contains("/create/quote"));
    }

    @Test
    public void aCarWithAListingShowsItsQuotesAndNoCancelsTheQuote() throws Exception {
        // Listing 1's active auction is ended before the form opens. The backend then answers that
        // plate as an existing listing.
        endAuctionOf(backend, 1);
        loginAs(2);
        QuoteActivity activity = openAndFill("SKA1234A", "S1234501A");
        Dialog dialog = submit(activity);

        // The dialog shows the existing-listing text and quote amounts in thousands format.
        assertTrue(((TextView) dialog.findViewById(R.id.quote_desc)).getText().toString().contains("already exists"));
        assertTrue(((TextView) dialog.findViewById(R.id.quote_price1)).getText().toString().contains("25,000"));
        assertTrue(((TextView) dialog.findViewById(R.id.quote_price3)).getText().toString().contains("41,000"));

        // No deactivates quote 3 on the backend and keeps the form open without starting another
        // screen.
        dialog.findViewById(R.id.no_btn).performClick();
        waitFor(() -> backend.find("quotes", 3).get("active").getAsInt() == 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void anEmptyVehicleNumberIsRefusedAndTheCheckerFollowsTheAppRule() throws Exception {
        // Turns on the app rule that enables the plate check.
        backend.data.getAsJsonObject("config").getAsJsonObject("app_rules").getAsJsonObject("hy").addProperty("car_plate_checker", "true");
        loginAs(2);
        QuoteActivity activity = openAndFill("", "S7654321B");
        activity.submitQuoteBtn.performClick();
        // An empty plate is marked as required on its field, and no quote is sent.
        assertEquals(activity.getString(R.string.error_required_field), activity.editVehicleNo.getError());
        assertFalse(backend.log.toString().contains("/create/quote"));

        // A plate whose check letter is wrong is marked when the field loses focus.
        activity.editVehicleNo.setText("SMB5678A");
        // Focusing the plate and then the owner ID makes the plate lose focus, which runs the
        // check.
        activity.editVehicleNo.getEdit().requestFocus();
        activity.editOwnerId.getEdit().requestFocus();
        waitFor(() -> activity.getString(R.string.error_invalid_car_plate).equals(String.valueOf(activity.editVehicleNo.getError())));
        // After a plate with the right check letter is entered, the error is gone.
        activity.editVehicleNo.setText("SMB5678Y");
        activity.editVehicleNo.getEdit().requestFocus();
        waitFor(() -> activity.editVehicleNo.getError() == null);
    }

    @Test
    public void aQuoteThatGotNoAnswerGivesTheButtonBack() throws Exception {
        loginAs(2);
        QuoteActivity activity = openAndFill("smb5678y", "s7654321b");
        // With the backend stopped, the request gets no answer. The button hides while the request
        // runs and comes back once the failure is handled.
        backend.stop();
        activity.submitQuoteBtn.performClick();
        assertEquals(View.GONE, activity.submitQuoteBtn.getVisibility());
        waitFor(() -> activity.submitQuoteBtn.getVisibility() == View.VISIBLE);
    }
}
