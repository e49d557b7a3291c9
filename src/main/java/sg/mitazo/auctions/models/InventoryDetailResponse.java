/*
 * Wraps a single inventory detail item read from the JSON data key; if data is absent, it stays
 * null.
 */
package sg.mitazo.auctions.models;

import com.google.gson.annotations.SerializedName;

import sg.mitazo.auctions.item.InventoryDetailItem;

public class InventoryDetailResponse {
    @SerializedName("data")
    public InventoryDetailItem inventoryDetail;
}
