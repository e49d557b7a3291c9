/*
 * Drives the seller's award screen and the approver's approval screen against a seeded backend,
 * then checks the backend's rows as well as the screen. openAward logs in as the seller and waits
 * for the detail to load. approve logs in as the approver, waits until the detail request shows in
 * the backend log, taps a decision button and confirms its dialog. status reads an auction's
 * stored status, so each test asserts the change the screen caused: ended to pending_approval,
 * awarded to ended to restarted, and waiting for approval to awarded or ended.
 */
package sg.mitazo.auctions.ui.award;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sg.mitazo.auctions.R;
import sg.mitazo.auctions.ServerTestCase;
import sg.mitazo.auctions.api.AuctionApi;
import sg.mitazo.auctions.control.IconEditView;
import sg.mitazo.auctions.item.AuctionItem;
import sg.mitazo.auctions.ui.approval.ApprovalDetailActivity;

/**
 * Awards and approvals against the backend stand-in's seed: auction 15 has ended with two bids and
 * auction 16 has been awarded, both the seller's (user 3); auctions 13 and 20 wait for approval and
 * auction 14 is already approved (approver: user 4).
 */
public class AwardDetailActivityTest extends ServerTestCase {

    @Before
    public void freshBroadcasts() throws Exception {
        // Clearing the LocalBroadcastManager singleton makes the next getInstance build a new one,
        // so receivers left by an earlier test's activities cannot react to this test's
        // broadcasts.
        setStatic(LocalBroadcastManager.class, "mInstance", null);
    }

    /**
     * Opens the award screen as the seller. The tests show that extra_type selects the view:
     * need_to_award shows awardView, awarded shows awardedView.
     */
    private AwardDetailActivity openAward(int auctionId, String type) throws Exception {
        loginAs(3);
        final AwardDetailActivity award = start(AwardDetailActivity.class,
                new Intent().putExtra("auction_id", auctionId).putExtra("extra_type", type));
        // Returns only once auctionDetail is non-null, so callers read views after the detail has
        // arrived.
        waitFor(() -> award.auctionDetail != null);
        return award;
    }

    /**
     * Makes one approval decision as the approver. button is R.id.btn_yes_approval or
     * R.id.btn_no_approval, and the dialog it opens is confirmed with its yes_btn.
     */
    private ApprovalDetailActivity approve(int auctionId, int button) throws Exception {
        loginAs(4);
        final ApprovalDetailActivity approval = start(ApprovalDetailActivity.class, new Intent().putExtra("auction_id", auctionId));
        // Waits on the backend's request log rather than on a view, so the tap comes only after
        // the detail request reached the server.
        waitFor(() -> backend.log.contains("GET /api/v4/hy/approval/auction/detail/" + auctionId));
        tap(approval.findViewById(button));
        ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
        return approval;
    }

    /**
     * Reads the status from the backend's auctions row, so assertions see what the server stored
     * rather than what the screen shows.
     */
    private String status(int auctionId) {
        return backend.find("auctions", auctionId).get("status").getAsString();
    }

    @Test
    public void aSellerAwardsTheChosenBidAndTheAuctionLeavesTheAwardList() throws Exception {
        AwardDetailActivity award = openAward(15, "need_to_award");
        assertEquals(View.VISIBLE, award.awardView.getVisibility());
        assertEquals(View.GONE, award.awardedView.getVisibility());

        // Tapping Award before any bid is chosen must toast choose_bid and keep the screen open.
        tap(award.btnAward);
        assertEquals(award.getString(R.string.choose_bid), ShadowToast.getTextOfLatestToast());
        assertFalse(award.isFinishing());

        // Row 1 of the bid history is the 70,000 bid. Selecting it sets selectedBid.
        tapRow(award.historyRecyclerView, 1);
        assertEquals(70000, award.selectedBid.bidAmount.intValue());
        tap(award.btnAward);
        // Success finishes the screen with RESULT_OK and moves the auction to pending_approval,
        // not straight to awarded.
        waitFor(() -> award.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(award).getResultCode());
        assertEquals("pending_approval", status(15));

        // Fetches page 1 of the need_to_award list with empty filters. Auction 15 has left it
        // while 24 remains, so the list was not simply emptied.
        List<Integer> needToAward = new ArrayList<>();
        for (AuctionItem item : AuctionApi.getAwardAuctionList(award, "need_to_award", "", "", "", 1).items) {
            needToAward.add(item.id);
        }
        assertFalse(needToAward.contains(15));
        assertTrue(needToAward.contains(24));
    }

    @Test
    public void anAwardIsCancelledAndTheAuctionRestarted() throws Exception {
        AwardDetailActivity award = openAward(16, "awarded");
        assertEquals(View.VISIBLE, award.awardedView.getVisibility());
        // The bought price uses the SGD prefix and a thousands separator, as in 26,500.
        assertEquals("SGD26,500", award.boughtPrice.getText().toString());
        assertEquals(View.GONE, award.awardView.getVisibility());

        // The menu is filled after loading, so the item is awaited before it is picked.
        waitFor(() -> menuItem(award, "Cancel award") != null);
        pick(award, "Cancel award");
        Dialog reason = ShadowDialog.getLatestDialog();
        ((IconEditView) reason.findViewById(R.id.edit_field)).setText("Buyer withdrew");
        reason.findViewById(R.id.yes_btn).performClick();
        // Cancelling the award first returns the auction to ended.
        waitFor(() -> "ended".equals(status(16)));
        // The restart is offered next.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).getVisibility() == View.VISIBLE
                && ShadowDialog.getLatestDialog() != reason);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The restart marks the old row restarted and appends a new one. The last row of the
        // auctions table is that new auction and must be active.
        waitFor(() -> "restarted".equals(status(16)));
        JsonElement restarted = backend.table("auctions").get(backend.table("auctions").size() - 1);
        assertEquals("active", restarted.getAsJsonObject().get("status").getAsString());
    }

    @Test
    public void anApproverApprovesOneAwardAndRejectsAnother() throws Exception {
        // Approving moves 13 to awarded. Rejecting 20 returns it to ended and sets bid 28 back to
        // active.
        ApprovalDetailActivity approved = approve(13, R.id.btn_yes_approval);
        waitFor(() -> approved.isFinishing());
        assertEquals("awarded", status(13));

        ApprovalDetailActivity rejected = approve(20, R.id.btn_no_approval);
        waitFor(() -> rejected.isFinishing());
        assertEquals("ended", status(20));
        assertEquals("active", backend.find("bids", 28).get("status").getAsString());
    }

    @Test
    public void aRejectionOrApprovalThatReachesNoServerSaysSoAndTheScreenStays() throws Exception {
        loginAs(4);
        final ApprovalDetailActivity approval = start(ApprovalDetailActivity.class, new Intent().putExtra("auction_id", 13));
        // A non-empty title shows that the detail loaded before the backend is stopped.
        waitFor(() -> ((android.widget.TextView) approval.findViewById(R.id.title)).length() > 0);
        backend.stop();
        for (int button : new int[]{R.id.btn_no_approval, R.id.btn_yes_approval}) {
            // Resetting before each button ensures the awaited toast came from that button and not
            // from the previous one.
            ShadowToast.reset();
            tap(approval.findViewById(button));
            ShadowDialog.getLatestDialog().findViewById(R.id.yes_btn).performClick();
            waitFor(() -> "Something went wrong. Please try again".equals(ShadowToast.getTextOfLatestToast()));
        }
        assertFalse(approval.isFinishing());
    }

    @Test
    public void anApprovalTheServerRefusesShowsItsErrorAndTheScreenStays() throws Exception {
        // Auction 14 is already approved, so the server refuses. Its message is shown as given,
        // the screen stays open and the status stays awarded.
        ApprovalDetailActivity approval = approve(14, R.id.btn_yes_approval);
        waitFor(() -> "This auction is not waiting for your approval".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(approval.isFinishing());
        assertEquals("awarded", status(14));
    }
}
