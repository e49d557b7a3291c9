/*
 * Wraps one order item read from the JSON data key.
 */
package sg.mitazo.auctions.models;

import com.google.gson.annotations.SerializedName;

import sg.mitazo.auctions.item.OrderItem;

public class ItemDetailResponse {
    @SerializedName("data")
    public OrderItem itemDetail;
}
