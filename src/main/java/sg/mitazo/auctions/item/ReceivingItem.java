/*
 * Gson model of a receiving receipt for a listing, covering key count, accessory checklist,
 * transport need, condition, photos and status. It links back to its listing, whose
 * receivingReceipt can point here, so the two can nest. A ReceiptMeta block lists which actions
 * are flagged as available.
 */
package sg.mitazo.auctions.item;

import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;

import java.io.Serializable;
import java.util.List;

public class ReceivingItem implements Serializable {
    @SerializedName("id")
    public Integer id;
    @SerializedName("listing_id")
    public Integer listingId;
    /**
     * The key count arrives as a String, not a number.
     */
    @SerializedName("total_number_of_keys")
    public String noOfKeys;
    /**
     * The checklist flags are boxed Booleans, so each can be true, false, or null when its key is
     * absent.
     */
    @SerializedName("has_original_id")
    public Boolean hasOriginalId;
    @SerializedName("lta_pin")
    public String ltaPin;
    @SerializedName("need_transport")
    public Boolean needTransport;
    @SerializedName("car_jack")
    public Boolean carJacks;
    @SerializedName("spare_tools")
    public Boolean spareTools;
    @SerializedName("spare_tyre")
    public Boolean spareTyre;
    @SerializedName("owner_manual")
    public Boolean ownerManual;
    @SerializedName("service_book")
    public Boolean serviceBook;
    @SerializedName("road_tax_discount")
    public String roadTaxDiscount;
    @SerializedName("customer_id_information")
    public String customerIdInformation;
    @SerializedName("location")
    public String location;
    @SerializedName("delivery_date")
    public String deliveryDate;
    @SerializedName("car_condition")
    public String carCondition;
    @SerializedName("remarks")
    public String remarks;
    @SerializedName("receiver_id")
    public Integer receiverId;
    @SerializedName("status")
    public String status;
    @SerializedName("created_at")
    public String createdAt;
    @SerializedName("updated_at")
    public String updatedAt;

    @SerializedName("listing")
    public ListingItem listing;

    /**
     * Reuses ListingItem.Thumbnails, so each photo has an id and a full_path URL.
     */
    @SerializedName("photos")
    public List<ListingItem.Thumbnails> photos;

    @SerializedName("receipt_meta")
    public ReceiptMeta receiptMeta;

    public static class ReceiptMeta implements Serializable {
        @SerializedName("primary_action")
        public String primaryAction;

        /**
         * Maps action names to Boolean flags, iterated in JSON insertion order. Looking up an
         * action that is not listed returns null.
         */
        @SerializedName("available_actions")
        public LinkedTreeMap<String, Boolean> availableActions;
    }
}
