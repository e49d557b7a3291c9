/*
 * Groups one delivery job with its listing, its photos and two string lists of actions, all read
 * from a single JSON object. None of the fields has a default, so any absent key leaves its field
 * null.
 */
package sg.mitazo.auctions.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import sg.mitazo.auctions.item.DeliveryItem;
import sg.mitazo.auctions.item.ListingItem;

public class DeliveryDetailResponse implements Serializable {
    @SerializedName("delivery_job")
    public DeliveryItem delivery;

    @SerializedName("listing")
    public ListingItem listing;

    @SerializedName("photos")
    public List<ListingItem.Thumbnails> photos;

    @SerializedName("primary_action")
    public List<String> primaryAction;

    @SerializedName("available_actions")
    public List<String> availableActionList;
}
