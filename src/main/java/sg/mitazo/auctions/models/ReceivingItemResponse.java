/*
 * Combines an auction id, a listing and a receiving receipt from one JSON object. Each is null
 * when its key is absent, which is why the id is boxed.
 */
package sg.mitazo.auctions.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import sg.mitazo.auctions.item.ListingItem;
import sg.mitazo.auctions.item.ReceivingItem;

public class ReceivingItemResponse implements Serializable {
    @SerializedName("auction_id")
    public Integer auctionId;

    @SerializedName("listing")
    public ListingItem listing;

    @SerializedName("receiving_receipt")
    public ReceivingItem receipt;
}
