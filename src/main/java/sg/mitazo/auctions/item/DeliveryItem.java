/*
 * Gson model of a vehicle delivery job: which listing moves, from and to where, who assigned it
 * and to whom, and its timing and status. isCompleted folds two server status strings into one
 * completed flag.
 */
package sg.mitazo.auctions.item;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Delivery Item
 */

public class DeliveryItem implements Serializable {

    @SerializedName("id")
    public Integer id;
    @SerializedName("listing_id")
    public Integer listingId;
    @SerializedName("assigned_by")
    public Integer assignedBy;
    @SerializedName("assigned_for")
    public Integer assignedFor;
    @SerializedName("location_from")
    public String locationFrom;
    @SerializedName("location_to")
    public String locationTo;

    @SerializedName("due_date")
    public String dueDate;
    @SerializedName("time_start")
    public String timeStart;
    @SerializedName("time_end")
    public String timeEnd;

    @SerializedName("status")
    public String status;
    /**
     * Kept as the raw JSON string; nothing here parses it.
     */
    @SerializedName("coordinates_log")
    public String coordinates_log;
    @SerializedName("car_plate")
    public String carPlate;
    @SerializedName("remark")
    public String remark;

    @SerializedName("created_at")
    public String createdAt;
    @SerializedName("updated_at")
    public String updatedAt;

    @SerializedName("listing")
    public ListingItem listing;

    @SerializedName("assignee")
    public PersonItem assignee;

    @SerializedName("assigner")
    public PersonItem assigner;

    public static final String STATUS_DRAFT = "draft";

    /**
     * Calls equals on the literals, so a null status returns false. "delivered" or "done" give
     * true, and any other value, such as "draft", gives false.
     */
    public boolean isCompleted() {
        return "delivered".equals(status) || "done".equals(status);
    }
}
