/*
 * Exercises the auction detail screen for a dealer who bids and a seller who manages a listing,
 * checking both the views and the backend rows they change. open logs in, starts the screen with
 * the given intent and waits for auctionDetail. confirm clicks the positive button of the latest
 * MaterialDialog. bids counts the rows in the bids table for one auction, which shows that a
 * refused bid added nothing. Covered are bidding, offer checks, the calculator round trip, editing
 * a plate, restarting, cancelling and an edit that gets no answer.
 */
package sg.mitazo.auctions.ui.listing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sg.mitazo.auctions.R;
import sg.mitazo.auctions.ServerTestCase;
import sg.mitazo.auctions.config.ConfigManager;
import sg.mitazo.auctions.control.IconEditView;
import sg.mitazo.auctions.ui.listing.calculator.CalculatorActivity;

/**
 * The auction detail as the listing opens it, against the backend stand-in's seed: auction 1 is
 * live with the dealer's (user 2) bids up to 42,500, auction 15 has ended and is the seller's
 * (user 3).
 */
public class AuctionDetailActivityTest extends ServerTestCase {

    @Before
    public void freshBroadcasts() throws Exception {
        // Drops the broadcast singleton so receivers from earlier tests, such as one that reloads
        // a screen after an edit, cannot fire here.
        setStatic(LocalBroadcastManager.class, "mInstance", null);
    }

    private AuctionDetailActivity open(int user, Intent intent) throws Exception {
        loginAs(user);
        final AuctionDetailActivity detail = start(AuctionDetailActivity.class, intent);
        waitFor(() -> detail.auctionDetail != null);
        return detail;
    }

    private void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
    }

    /**
     * Counts one auction's bids in the backend. Auction 1 has 3, and a refused bid must leave that
     * count unchanged.
     */
    private int bids(int auctionId) {
        int count = 0;
        for (JsonElement bid : backend.table("bids")) {
            count += bid.getAsJsonObject().get("auction_id").getAsInt() == auctionId ? 1 : 0;
        }
        return count;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void aDealerSeesTheAuctionAndHisBidBecomesTheHighest() throws Exception {
        AuctionDetailActivity detail = open(2, new Intent().putExtra("auction_id", 1));
        assertEquals("2013 Toyota Corolla Altis 1.6 Elegance", detail.title.getText().toString());
        // The six key stats show whole on a phone's first screen.
        waitForQuiet();
        // Child 5 is the sixth key stat. Its visible rect must be as tall as the view, so no part
        // of it lies off screen.
        View lastKey = detail.keyRecyclerView.getChildAt(5);
        Rect shown = new Rect();
        assertTrue(lastKey.getGlobalVisibleRect(shown) && shown.height() == lastKey.getHeight());
        assertEquals("SGD42,500 · You", detail.highestBid.getText().toString());
        assertEquals(View.VISIBLE, detail.bidParentView.getVisibility());
        // The history lists only this dealer's bids: 2 of the auction's 3.
        assertEquals("the dealer's own bids", 2, detail.historyAdapter.getItemCount());

        // 43,000 beats the highest bid of 42,500. After confirming, the highest bid reads
        // SGD43,000, the history grows to 3 and the result is RESULT_OK.
        detail.editOffer.setText("43000");
        tap(detail.btnSubmit);
        confirm();
        waitFor(() -> detail.highestBid.getText().toString().startsWith("SGD43,000"));
        assertEquals(3, detail.historyAdapter.getItemCount());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
    }

    @Test
    public void anOfferThatIsNotAWholeNumberOrNotAboveTheHighestIsRefused() throws Exception {
        AuctionDetailActivity detail = open(2, new Intent().putExtra("auction_id", 1));
        // "41,5a" is not a whole number, so the field shows an error and no bid request reaches
        // the backend.
        detail.editOffer.setText("41,5a");
        tap(detail.btnSubmit);
        assertNotNull(detail.editOffer.getError());
        assertFalse(backend.log.contains("POST /api/v4/hy/bid/create"));

        // 41000 passes the local check but is below 42,500. The server's refusal shows the
        // bid_too_low message, the bid count stays 3 and the submit button stays visible.
        detail.editOffer.setText("41000");
        tap(detail.btnSubmit);
        confirm();
        waitFor(() -> ConfigManager.getMessage("bid_too_low").equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(3, bids(1));
        assertEquals(View.VISIBLE, detail.btnSubmit.getVisibility());
    }

    @Test
    public void theCalculatorsPriceFillsTheOffer() throws Exception {
        AuctionDetailActivity detail = open(2, new Intent().putExtra("auction_id", 1));
        detail.editOffer.setText("43000");
        // The depreciation label appears only after an offer is entered, so it is awaited before
        // the tap.
        waitFor(() -> detail.depre.getText().toString().startsWith("Depreciation: SGD"));

        tap(detail.depre);
        CalculatorActivity calculator = follow(detail, CalculatorActivity.class);
        ((EditText) calculator.findViewById(R.id.edit_input)).setText("SGD9000");
        tap(calculator.findViewById(R.id.btn_submit));
        waitFor(() -> calculator.isFinishing());
        returnResult(detail, calculator);
        // The price comes back in the calculator_result_bid_amount extra. It must be positive and
        // be copied into the offer field.
        String price = shadowOf(calculator).getResultIntent().getStringExtra("calculator_result_bid_amount");
        assertTrue(Integer.parseInt(price) > 0);
        assertEquals(price, detail.editOffer.getText().toString());
    }

    @Test
    public void aSellerEditsTheCarPlateAndRestartsAnEndedAuctionFromTheHistory() throws Exception {
        // With permission auction_history, the screen loads from the history endpoint, as the log
        // check shows, and hides the bid section.
        AuctionDetailActivity detail = open(3, new Intent().putExtra("auction_id", 15).putExtra("permission", "auction_history"));
        assertTrue(backend.log.contains("GET /api/v4/hy/history/auction/detail/15"));
        assertEquals(View.GONE, detail.bidParentView.getVisibility());

        waitFor(() -> menuItem(detail, "Edit car plate") != null);
        pick(detail, "Edit car plate");
        Dialog edit = ShadowDialog.getLatestDialog();
        ((IconEditView) edit.findViewById(R.id.edit_field)).setText("SLX1500Z");
        edit.findViewById(R.id.yes_btn).performClick();
        // The edit's broadcast reloads the screen.
        waitFor(() -> "SLX1500Z".equals(detail.carPlate.getText().toString()));

        // The restart keeps the old row, marked restarted, and appends a new active auction whose
        // listing_id is 15.
        pick(detail, "Restart auction");
        confirm();
        waitFor(() -> "restarted".equals(backend.find("auctions", 15).get("status").getAsString()));
        JsonElement restarted = backend.table("auctions").get(backend.table("auctions").size() - 1);
        assertEquals("active", restarted.getAsJsonObject().get("status").getAsString());
        assertEquals(15, restarted.getAsJsonObject().get("listing_id").getAsInt());
        // A further dialog then appears, and confirming it finishes the screen.
        waitFor(() -> ShadowDialog.getLatestDialog() != edit && ShadowDialog.getLatestDialog().isShowing());
        confirm();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void aSellerCancelsAnActiveAuctionAndOnlyTheSuccessStaysShown() throws Exception {
        AuctionDetailActivity detail = open(3, new Intent().putExtra("auction_id", 1));
        waitFor(() -> menuItem(detail, "Cancel auction") != null);
        pick(detail, "Cancel auction");
        Dialog reason = ShadowDialog.getLatestDialog();
        ((IconEditView) reason.findViewById(R.id.edit_field)).setText("Sold elsewhere");
        reason.findViewById(R.id.yes_btn).performClick();
        // Waits for the MaterialDialog that replaces the reason dialog. By then the backend row is
        // cancelled, and no ProgressDialog may still be showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog() != reason);
        assertEquals("cancelled", backend.find("auctions", 1).get("status").getAsString());
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertFalse(shown instanceof ProgressDialog && shown.isShowing());
        }
    }

    @Test
    public void anEditThatGotNoAnswerIsNotReportedAsDone() throws Exception {
        AuctionDetailActivity detail = open(3, new Intent().putExtra("auction_id", 15).putExtra("permission", "auction_history"));
        waitFor(() -> menuItem(detail, "Edit car plate") != null);
        pick(detail, "Edit car plate");
        // The backend stops after the edit dialog opens but before it is confirmed. The request
        // gets no answer, and the error_server toast must appear.
        backend.stop();
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
        waitFor(() -> detail.getString(R.string.error_server).equals(ShadowToast.getTextOfLatestToast()));
    }
}
