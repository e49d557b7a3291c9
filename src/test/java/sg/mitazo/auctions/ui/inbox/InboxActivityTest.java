/*
 * Checks the inbox screen against the backend's messages table. session logs in and loads the
 * profile, as after the splash screen. open starts the inbox and waits until the adapter holds the
 * expected count and the loading image is gone. row lays out the list so a position has a bound
 * view to read or click. Tests cover the listing and its unread count, where a tap leads by
 * message and by the user's role, paging past the first 50, a swipe refresh and the empty state.
 */
package sg.mitazo.auctions.ui.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import sg.mitazo.auctions.R;
import sg.mitazo.auctions.ServerTestCase;
import sg.mitazo.auctions.api.AccountManager;
import sg.mitazo.auctions.api.AuctionApi;
import sg.mitazo.auctions.ui.base.ListingBaseActivity;
import sg.mitazo.auctions.ui.listing.AuctionDetailActivity;
import stub.backend.InboxRoutes;

public class InboxActivityTest extends ServerTestCase {

    /** A session as after the splash screen: logged in and the profile loaded. */
    private void session(int userId) throws Exception {
        loginAs(userId);
        // The wait below polls isMyInfoLoaded. Later tests read the role from getMyInfo, so they
        // depend on the profile having loaded.
        AccountManager.loadMyInfo(null);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AccountManager.isMyInfoLoaded();
            }
        });
    }

    /**
     * messages is the exact item count expected. Also waiting for loadingGif to be GONE keeps
     * assertions from running while a load is still shown.
     */
    private InboxActivity open(final int messages) throws Exception {
        final InboxActivity inbox = start(InboxActivity.class, new Intent());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return inbox.adapter.getAdapterItemCount() == messages && inbox.loadingGif.getVisibility() == View.GONE;
            }
        });
        return inbox;
    }

    private static View row(InboxActivity inbox, int position) {
        // Scrolling, then an explicit measure and layout at 480x800, binds a view holder for
        // position. findViewHolderForAdapterPosition returns null for a position that has none.
        inbox.recyclerView.scrollToPosition(position);
        inbox.recyclerView.measure(0, 0);
        inbox.recyclerView.layout(0, 0, 480, 800);
        return inbox.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsTheUsersMessagesAndOpensTheAuctionOfOne() throws Exception {
        session(2);
        // User 2 starts with exactly one unread message.
        assertEquals(1, AuctionApi.getUnreadMessages(RuntimeEnvironment.getApplication()));
        InboxActivity inbox = open(3);

        View newest = row(inbox, 0);
        assertEquals("You have been outbid", ((TextView) newest.findViewById(R.id.title)).getText().toString());
        // The server's times are Singapore time: 10:30 there is 02:30 UTC.
        assertEquals(1714789800000L, AuctionApi.getInboxMessages(inbox, 1).inboxes.get(0).sendBy().getTime());
        assertEquals("Someone placed a higher bid on SGB2345B.", ((TextView) newest.findViewById(R.id.content)).getText().toString());
        assertEquals(View.GONE, inbox.emptyText.getVisibility());
        // Reading the inbox read its messages.
        assertEquals(0, AuctionApi.getUnreadMessages(inbox));

        // A message tied to an auction opens AuctionDetailActivity with that auction's id, 2 here.
        newest.performClick();
        Intent detail = shadowOf(inbox).getNextStartedActivity();
        assertEquals(AuctionDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, detail.getIntExtra("auction_id", 0));
    }

    @Test
    public void aReceivedMessageOpensReceivingAndOneWithoutAuctionTheAuctionList() throws Exception {
        session(1);
        InboxActivity inbox = open(3);

        // User 1's newest message opens the receiving listing with the vehicle receiver tag. The
        // second has no auction and opens the auction list.
        row(inbox, 0).performClick();
        Intent receiving = shadowOf(inbox).getNextStartedActivity();
        assertEquals(ListingBaseActivity.class.getName(), receiving.getComponent().getClassName());
        assertEquals("receiving", receiving.getStringExtra("EXTRA_LISTING_TYPE"));
        assertEquals("extra_vehicle_receiver_tag", receiving.getStringExtra("EXTRA_TAG_TYPE"));

        row(inbox, 1).performClick();
        Intent auctions = shadowOf(inbox).getNextStartedActivity();
        assertEquals(ListingBaseActivity.class.getName(), auctions.getComponent().getClassName());
        assertEquals("auction_list", auctions.getStringExtra("EXTRA_LISTING_TYPE"));
        assertEquals("extra_auction_tag", auctions.getStringExtra("EXTRA_TAG_TYPE"));

        // A role without the auction list opens nothing.
        AccountManager.getMyInfo(null).role.set(0, "receiver");
        // The role is changed only on the profile held in memory, not on the server. The click now
        // starts nothing, so it decides from that in-memory profile.
        row(inbox, 1).performClick();
        assertNull(shadowOf(inbox).getNextStartedActivity());
    }

    @Test
    public void scrollingLoadsTheNextPageAndOnlyReadPagesCountAsRead() throws Exception {
        // Adds 55 unread messages for user 6, with ids 100 to 154 and subjects Job 0 to Job 54.
        // That is more than the 50 the first page shows.
        for (int i = 0; i < 55; i++) {
            JsonObject message = new JsonObject();
            message.addProperty("id", 100 + i);
            message.addProperty("receiverId", 6);
            message.addProperty("subject", "Job " + i);
            message.addProperty("status", "unread");
            backend.data.getAsJsonArray("messages").add(message);
        }
        session(6);
        final InboxActivity inbox = open(50);
        // 5 remain unread: 55 minus the 50 loaded. Loading a page marks its messages read.
        assertEquals(5, AuctionApi.getUnreadMessages(inbox));

        // Scrolling to the last loaded row and 10 pixels further brings the next page.
        inbox.recyclerView.scrollToPosition(49);
        inbox.recyclerView.scrollBy(0, 10);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return inbox.adapter.getAdapterItemCount() == 55;
            }
        });
        // Job 0, the first one added, ends up at position 54, the last of the 55.
        assertEquals("Job 0", inbox.adapter.getAdapterItem(54).getSubject());
        assertEquals(0, AuctionApi.getUnreadMessages(inbox));
    }

    @Test
    public void aSwipeReloadsFromTheFirstPage() throws Exception {
        session(2);
        final InboxActivity inbox = open(3);
        // A message sent to user 2 after the first load can appear only through the refresh.
        InboxRoutes.send(backend, 2, "You won SGB2345B", "Your bid won.", 2);

        // Reads SwipeRefreshLayout's private mListener by reflection and calls onRefresh directly.
        // This runs the handler a swipe would run without simulating touches.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(inbox.mSwipeRefreshView)).onRefresh();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !inbox.mSwipeRefreshView.isRefreshing();
            }
        });
        // Four items, not seven, shows the refresh reloaded from page 1 instead of appending. The
        // new message comes first.
        assertEquals(4, inbox.adapter.getAdapterItemCount());
        assertEquals("You won SGB2345B", inbox.adapter.getAdapterItem(0).getSubject());
    }

    @Test
    public void anEmptyInboxShowsTheEmptyText() throws Exception {
        // User 7 has no messages, so open(0) waits only for the empty load to finish.
        session(7);
        InboxActivity inbox = open(0);
        assertEquals(View.VISIBLE, inbox.emptyText.getVisibility());
        assertEquals("No messages", inbox.empty.getText().toString());
    }
}
