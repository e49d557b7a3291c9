/*
 * Robolectric tests that drive the upload details screen against the backend fixture from
 * ServerTestCase, then read the backend's tables, files and request log to check what was stored.
 * A dealer reaches the screen by confirming a quote. A captcha answer fills in the vehicle
 * details, photos come back from the picker, and submitting creates or updates a listing. The
 * helpers chain in that order: quoteAndOpen, then captchaAfter, storedAnswer and answer, then
 * addPhoto and submit. Robolectric keeps only the latest dialog and toast, so each check reads
 * whatever was shown most recently.
 */
package sg.mitazo.auctions.ui.upload;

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
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sg.mitazo.auctions.R;
import sg.mitazo.auctions.ServerTestCase;
import sg.mitazo.auctions.control.IconEditView;
import sg.mitazo.auctions.control.UploadFieldView;
import sg.mitazo.auctions.ui.listing.AuctionDetailActivity;

public class UploadDetailsActivityTest extends ServerTestCase {

    /** The details screen as QuoteActivity opens it after "Yes" on a quote for this car. */
    UploadDetailsActivity quoteAndOpen(String plate, String ownerId) throws Exception {
        QuoteActivity quote = start(QuoteActivity.class, new Intent(RuntimeEnvironment.getApplication(), QuoteActivity.class));
        quote.editVehicleNo.setText(plate);
        quote.editOwnerId.setText(ownerId);
        // Position 1 picks an ID type other than the spinner's first entry, and a price is typed
        // so the quote can be submitted.
        quote.spinnerIdType.setSelection(1);
        quote.editQuotePrice.getEdit().setText("25000");
        quote.submitQuoteBtn.performClick();
        // The confirmation dialog appears only after the quote request returns, so the test waits
        // until it is showing before tapping "yes".
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
        // Tapping "yes" makes the quote screen start the details screen. Starting that exact
        // intent hands over the quote's extras, which is why plate and price are already filled in
        // the first test.
        return start(UploadDetailsActivity.class, shadowOf(quote).getNextStartedActivity());
    }

    /** The captcha dialog shown after the given one, once it is there. */
    Dialog captchaAfter(Dialog previous) throws Exception {
        // Comparing with the previous dialog makes the test wait for a new captcha rather than
        // reuse one already answered. The captcha_image check skips dialogs that are not captchas,
        // such as the quote confirmation. Passing null accepts the first captcha shown.
        waitFor(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.captcha_image) != null);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Walks every captcha the backend has stored and keeps the last answer. With a single captcha
     * issued this is that captcha's answer, and with none it returns null.
     */
    String storedAnswer() {
        String answer = null;
        for (Map.Entry<String, JsonElement> captcha : backend.data.getAsJsonObject("lta_captchas").entrySet()) {
            answer = captcha.getValue().getAsJsonObject().get("answer").getAsString();
        }
        return answer;
    }

    void answer(Dialog captcha, String text) {
        ((IconEditView) captcha.findViewById(R.id.edit_captcha)).setText(text);
        captcha.findViewById(R.id.submit_btn).performClick();
    }

    /** Taps the "add" tile and answers the picker with a small picture written for it. */
    void addPhoto(UploadDetailsActivity activity) throws Exception {
        // Idling lets the recycler lay out its holders; without it the lookup below can find no
        // view holder.
        shadowOf(Looper.getMainLooper()).idle();
        // The add tile sits after the existing photos, at index photos.size(). With no photos it
        // is at 0, and after one photo it is at 1.
        activity.recyclerImage.findViewHolderForAdapterPosition(activity.photos.size()).itemView.findViewById(R.id.image).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        // A real 64x48 PNG is written so the screen gets a decodable image rather than an empty
        // file.
        File file = File.createTempFile("photo", ".png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", file);
        // Answers the chooser request with the file's URI, as a gallery pick would.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Submit is debounced until the main looper runs again. */
    void submit(UploadDetailsActivity activity) {
        // Clicks are ignored until the looper has run, so it is idled first, and a second submit
        // in the same test still registers.
        shadowOf(Looper.getMainLooper()).idle();
        activity.btnSubmit.performClick();
    }

    @Test
    public void aDealerQuotesFillsInFromTheLtaAddsTwoPhotosAndSubmitsTheListing() throws Exception {
        // User 2 becomes the listing's purchaser_id checked at the end.
        loginAs(2);
        UploadDetailsActivity activity = quoteAndOpen("SMB5678Y", "S7654321B");
        assertEquals("SMB5678Y", activity.editCarPlate.getText());
        assertEquals("25000", activity.editQuote.getText());
        assertEquals(View.GONE, activity.editDeedId.getVisibility());

        // The vehicle details are fetched only after a correct captcha answer, so until then the
        // title stays empty.
        answer(captchaAfter(null), storedAnswer());
        waitFor(() -> "2016 Honda Civic 1.6 VTi".equals(activity.editTitle.getText()));
        assertEquals("2016-05-12", activity.editOriRegDate.getText());
        // The spinner shows "Auto" while the stored value below is lower-case "auto".
        assertEquals("Auto", activity.spinnerTransmission.getSpinner().getSelectedItem());

        addPhoto(activity);
        addPhoto(activity);
        // Two photos plus the trailing add tile make three adapter items.
        assertEquals(3, activity.recyclerImage.getAdapter().getItemCount());
        activity.editMileage.getEdit().setText("48000");
        // Seller position 1 is expected to be stored as seller_id 3.
        activity.spinnerSeller.setSelection(1);
        submit(activity);
        waitFor(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Scans every listing for this plate, keeping the last match. If none matches, listing
        // stays null and the asserts below fail.
        JsonObject listing = null;
        for (JsonElement row : backend.table("listings")) {
            if ("SMB5678Y".equals(row.getAsJsonObject().get("car_plate").getAsString())) {
                listing = row.getAsJsonObject();
            }
        }
        assertEquals("SMB5678Y", listing.get("car_plate").getAsString());
        assertEquals("2016 Honda Civic 1.6 VTi", listing.get("title").getAsString());
        assertEquals("auto", listing.get("transmission").getAsString());
        assertEquals("48000", listing.get("mileage").getAsString());
        // The date shown as "2016-05-12" is stored with a midnight time part.
        assertEquals("2016-05-12 00:00:00", listing.get("original_registration_date").getAsString());
        assertEquals(2, listing.get("purchaser_id").getAsInt());
        assertEquals(3, listing.get("seller_id").getAsInt());
        assertEquals(2, listing.getAsJsonArray("all_thumbnails").size());
        assertTrue(backend.files.containsKey(listing.get("thumbnail").getAsString()));
        // The submitted listing's id is written back onto quote 3, which links the quote to it.
        assertEquals(listing.get("id"), backend.find("quotes", 3).get("listing_id"));
    }

    @Test
    public void aWrongCaptchaAsksAgain() throws Exception {
        loginAs(2);
        UploadDetailsActivity activity = quoteAndOpen("SMB5678Y", "S7654321B");
        Dialog first = captchaAfter(null);
        answer(first, "WRONG");
        Dialog second = captchaAfter(first);

        // A wrong answer closes the old dialog, shows a toast and opens a fresh captcha, and no
        // vehicle data is filled in.
        assertFalse(first.isShowing());
        assertEquals("Invalid captcha", ShadowToast.getTextOfLatestToast());
        assertTrue(second.isShowing());
        assertEquals("", activity.editTitle.getText());
    }

    @Test
    public void aCaptchaOrAnAnswerThatGotNoAnswerIsReported() throws Exception {
        QuoteActivityTest.endAuctionOf(backend, 1);
        loginAs(2);
        UploadDetailsActivity activity = quoteAndOpen("SKA1234A", "S1234501A");
        Dialog captcha = captchaAfter(null);
        // The backend is stopped after the captcha is shown, so the answer's request gets no
        // response. The test only needs the dialog to close.
        backend.stop();
        answer(captcha, storedAnswer());
        waitFor(() -> !captcha.isShowing());
        // The toast count is taken first so the wait below proves that a new report was shown for
        // the failed captcha request.
        int toasts = ShadowToast.shownToastCount();
        activity.requestCaptcha();
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
    }

    @Test
    public void aListingThatExistsShowsItsPhotosWhichCanBeRemovedOrMadeTheThumbnail() throws Exception {
        QuoteActivityTest.endAuctionOf(backend, 1);
        loginAs(2);
        // The row count is kept so the test can prove that submitting updates listing 1 instead of
        // adding a row.
        int listings = backend.table("listings").size();
        UploadDetailsActivity activity = quoteAndOpen("SKA1234A", "S1234501A");
        // For a plate that already has a listing, the title comes from that listing before any
        // captcha is answered.
        assertEquals("2013 Toyota Corolla Altis 1.6 Elegance", activity.editTitle.getText());
        // The listing's own captcha fills it from the LTA too.
        answer(captchaAfter(null), storedAnswer());
        waitFor(() -> backend.log.toString().contains("/listing/queryLTA/1"));

        shadowOf(Looper.getMainLooper()).idle();
        // Removing the first photo takes it off the listing on the server as well, leaving one
        // thumbnail.
        activity.recyclerImage.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_remove).performClick();
        waitFor(() -> activity.photos.size() == 1);
        assertEquals(1, backend.find("listings", 1).getAsJsonArray("all_thumbnails").size());
        // Tapping the remaining photo makes it the thumbnail on the server, and its default_thumb
        // marker then shows.
        activity.recyclerImage.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image).performClick();
        waitFor(() -> "listing-1-2.png".equals(backend.find("listings", 1).get("thumbnail").getAsString()));
        waitFor(() -> activity.recyclerImage.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.default_thumb).getVisibility() == View.VISIBLE);

        // The added photo brings the listing back to two thumbnails, and the table size stays the
        // same.
        addPhoto(activity);
        submit(activity);
        waitFor(activity::isFinishing);
        assertEquals(2, backend.find("listings", 1).getAsJsonArray("all_thumbnails").size());
        assertEquals(listings, backend.table("listings").size());
    }

    @Test
    public void anAuctionIsEditedFromItsDetailsMenuAndKeepsItsDates() throws Exception {
        loginAs(1);
        final AuctionDetailActivity detail = start(AuctionDetailActivity.class, new Intent().putExtra("auction_id", 1));
        // The menu item appears only after the auction has loaded.
        waitFor(() -> menuItem(detail, "Edit listing") != null);
        pick(detail, "Edit listing");
        waitFor(() -> shadowOf(detail).peekNextStartedActivityForResult() != null);
        UploadDetailsActivity activity = follow(detail, UploadDetailsActivity.class);
        // Dates are shown without seconds and written back with ":00" seconds, so an edit leaves
        // them unchanged.
        assertEquals("2027-02-20 18:00", activity.editTimeEnd.getText());
        assertEquals("2013-02-03", activity.editOriRegDate.getText());

        activity.editMileage.getEdit().setText("30000");
        submit(activity);
        waitFor(activity::isFinishing);
        assertEquals("2027-02-20 18:00:00", backend.find("auctions", 1).get("time_end").getAsString());
        assertEquals("2013-02-03 00:00:00", backend.find("listings", 1).get("original_registration_date").getAsString());
        // Handing the editor's result back to the detail screen makes it reload and show the new
        // mileage with a separator.
        returnResult(detail, activity);
        waitFor(() -> "30,000 km".equals(((TextView) detail.findViewById(R.id.mileage)).getText().toString()));
    }

    @Test
    public void defaultsPickTheirOwnNamesAmongTheSortedOnesAndAFieldWithoutAKeyIsHidden() throws Exception {
        // The config is changed before login so that the screen reads the changed values when it
        // starts.
        JsonObject config = backend.data.getAsJsonObject("config");
        config.getAsJsonObject("dropdown").getAsJsonObject("hy").getAsJsonObject("owner_id_type").addProperty("FIN", "Work Pass");
        config.getAsJsonObject("countries").addProperty("GB", "United Kingdom");
        JsonObject upload = config.getAsJsonObject("screens_display").getAsJsonObject("hy").getAsJsonObject("upload");
        upload.getAsJsonObject("listing.customer_id_type").addProperty("default_value", "NRIC");
        upload.getAsJsonObject("listing.country_code").addProperty("default_value", "SG");
        loginAs(2);
        UploadDetailsActivity activity = start(UploadDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UploadDetailsActivity.class));
        assertEquals("NRIC", activity.spinnerIdType.getSpinner().getSelectedItem());
        assertEquals("Singapore", activity.spinnerCountry.getSpinner().getSelectedItem());
        // A field view created without a key is hidden.
        assertFalse(new UploadFieldView(activity).isVisible());
    }

    @Test
    public void aMissingRequiredFieldOrPhotoOrAServerRefusalKeepsTheScreen() throws Exception {
        loginAs(2);
        UploadDetailsActivity activity = start(UploadDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), UploadDetailsActivity.class));
        // An empty form sets errors on the required fields and sends nothing.
        submit(activity);
        assertNotNull(activity.editTitle.getEdit().getError());
        assertNotNull(activity.editCarPlate.getEdit().getError());

        activity.editCarPlate.getEdit().setText("SKA1234A");
        activity.editOwnerId.getEdit().setText("S1234501A");
        activity.editTitle.getEdit().setText("Corolla");
        activity.editMileage.getEdit().setText("1000");
        // With the fields filled, the missing photo is reported as a toast instead of a field
        // error.
        submit(activity);
        assertNull(activity.editTitle.getEdit().getError());
        assertEquals(activity.getString(R.string.error_photo_required), ShadowToast.getTextOfLatestToast());

        addPhoto(activity);
        submit(activity);
        // After the server refuses, the submit button shows again and the screen stays open. No
        // upload request is logged, so the refusal came before any upload.
        waitFor(() -> activity.btnSubmit.getVisibility() == View.VISIBLE);
        assertEquals("A listing for SKA1234A already exists", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertFalse(backend.log.toString().contains("/listing/upload/"));
    }
}
