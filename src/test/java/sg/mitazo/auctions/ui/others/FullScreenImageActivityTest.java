/*
 * Checks that FullScreenImageActivity pages through every photo in its ExtraPhotoList extra and
 * fetches each one. A bare file name is loaded from the backend's /cdn path and a full address is
 * used as it stands, and the backend's log must show both requests.
 */
package sg.mitazo.auctions.ui.others;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import sg.mitazo.auctions.ServerTestCase;

public class FullScreenImageActivityTest extends ServerTestCase {

    /** VRRDetailActivity passes paths relative to the CDN, InventoryDetailActivity absolute addresses. */
    @Test
    public void relativePathsLoadFromTheCdnAndAbsoluteOnesAsTheyAre() throws Exception {
        loginAs(6);
        Intent intent = new Intent().putStringArrayListExtra("ExtraPhotoList",
                new ArrayList<>(Arrays.asList("receipt-1.png", backend.url() + "/cdn/inventory-1.png")));
        FullScreenImageActivity photos = start(FullScreenImageActivity.class, intent);
        assertEquals(2, photos.pager.getAdapter().getCount());
        waitFor(() -> backend.log.contains("GET /cdn/receipt-1.png") && backend.log.contains("GET /cdn/inventory-1.png"));
    }
}
