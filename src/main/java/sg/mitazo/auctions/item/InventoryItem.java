/*
 * Gson model of a wholesale inventory vehicle, holding specs, price, photos and stock counts by
 * state. OrderItem and StockDeposit reuse it as their inventory snapshot, and InventoryDetailItem
 * extends it. The four stock counts are primitive ints and stay 0 when their keys are missing,
 * while the other fields are objects and stay null.
 */
package sg.mitazo.auctions.item;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import sg.mitazo.auctions.models.AuctionDetailResponse;

/**
 * Vehicle Item
 */

public class InventoryItem implements Serializable {

    /**
     * The JSON id arrives as a String and is stored under the name wholesaleId.
     */
    @SerializedName("id")
    public String wholesaleId;

    @SerializedName("title")
    public String title;

    @SerializedName("market_price")
    public Integer marketPrice;

    @SerializedName("status")
    public String status;

    @SerializedName("total_in_stock_available_count")
    public int availableStock;

    @SerializedName("total_in_stock_reserved_count")
    public int reservedStock;

    @SerializedName("total_in_stock_sold_count")
    public int soldStock;

    @SerializedName("total_in_stock_pending_deposit_count")
    public int pendingDepositStock;

    @SerializedName("make")
    public String make;
    @SerializedName("model")
    public String model;
    @SerializedName("engine_cc")
    public Integer engineCC;
    @SerializedName("primary_color")
    public String primaryColor;
    @SerializedName("mileage")
    public String mileage;
    @SerializedName("fuel")
    public String fuel;
    @SerializedName("transmission")
    public String transmission;
    @SerializedName("pi_car")
    public Boolean piCar;
    @SerializedName("arf_paid")
    public String arfPaid;
    @SerializedName("omv")
    public String omv;
    @SerializedName("vac")
    public String vac;
    @SerializedName("estimated_delivery_date")
    public String estDeliveryDate;
    @SerializedName("description")
    public String description;
    @SerializedName("options")
    public String options;

    /**
     * Reads the key "update_at", not the "updated_at" key used by the other models here.
     */
    @SerializedName("update_at")
    public String updateAt;
    @SerializedName("created_at")
    public String createdAt;
    @SerializedName("body_type")
    public String bodyType;
    @SerializedName("seating_capacity")
    public Integer seatingCapacity;

    /**
     * Photo entries reuse the AuctionPhotos type from AuctionDetailResponse, while the single
     * thumbnail URL string is mapped separately to photo.
     */
    @SerializedName("inventory_photos")
    public List<AuctionDetailResponse.AuctionPhotos> inventoryPhotos;

    @SerializedName("thumbnail")
    public String photo;


}
