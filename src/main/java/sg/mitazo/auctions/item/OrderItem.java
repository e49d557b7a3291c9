/*
 * Gson model of one order line: the ordered inventory, quantity, prices and status, plus four meta
 * sections that the server sends as label/value rows ready for display. Payment and deposit share
 * OrderDetailSection, which adds a total row, while the stock and user sections carry only rows.
 * Unlike most models here, it is not Serializable.
 */
package sg.mitazo.auctions.item;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OrderItem {
    @SerializedName("vehicle_inventory_id")
    public String vehicleInventoryId;
    
    @SerializedName("quantity")
    public int quantity;
    
    @SerializedName("status")
    public String status;
    
    @SerializedName("snapshot_price")
    public String snapshotPrice;
    
    @SerializedName("sub_total")
    public String subTotal;
    
    @SerializedName("admin_remarks")
    public String adminRemarks;
    
    @SerializedName("created_at")
    public String createdAt;
    
    @SerializedName("updated_at")
    public String updatedAt;
    
    /**
     * Reuses InventoryItem, so the order's vehicle specs and photos follow the same mapping as
     * inventory lists.
     */
    @SerializedName("order_inventory_meta")
    public InventoryItem orderInventoryMeta;
    
    @SerializedName("order_payment_meta")
    public OrderDetailSection orderPaymentMeta;
    
    @SerializedName("order_stock_meta")
    public StockMetaSection orderStockMeta;
    
    @SerializedName("order_user_meta")
    public UserMetaSection orderUserMeta;
    
    @SerializedName("order_deposit_meta")
    public OrderDetailSection orderDepositMeta;

    /**
     * Stock meta section containing stock items
     */
    public class StockMetaSection {
        /**
         * Null when the JSON omits items; an empty array gives an empty list.
         */
        @SerializedName("items")
        public List<OrderDetailRow> items;
    }

    /**
     * User meta section containing customer items
     */
    public class UserMetaSection {
        @SerializedName("items")
        public List<OrderDetailRow> items;
    }

    /**
     * Order detail section with items and total
     */
    public class OrderDetailSection {
        @SerializedName("items")
        public List<OrderDetailRow> items;
        
        /**
         * Kept apart from items, and null when the section has no total key.
         */
        @SerializedName("total")
        public OrderDetailRow total;
    }

    /**
     * Order detail row with label, value, and highlight
     */
    public class OrderDetailRow {
        @SerializedName("label")
        public String label;
        
        @SerializedName("value")
        public String value;
        
        /**
         * Primitive, so a missing key leaves it false.
         */
        @SerializedName("highlight")
        public boolean highlight;
    }
}
