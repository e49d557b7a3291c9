/*
 * Gson model of a stock deposit, holding quantity, status, the deposit amount as a String, and the
 * InventoryItem it refers to under the same order_inventory_meta key that OrderItem uses.
 */
package sg.mitazo.auctions.item;

import com.google.gson.annotations.SerializedName;

public class StockDeposit {
    @SerializedName("id")
    public String stockId;

    @SerializedName("quantity")
    public int quantity;

    @SerializedName("status")
    public String status;

    @SerializedName("deposit_amount")
    public String depositAmount;

    @SerializedName("created_at")
    public String createdAt;

    @SerializedName("order_inventory_meta")
    public InventoryItem orderInventoryMeta;
}
