/*
 * Gson model of a vehicle listing with registration, pricing, ownership and document fields,
 * linked to its auctions, current receiving receipt, purchaser and thumbnails. Many
 * numeric-looking values arrive as Strings. Helper methods convert selected ones on demand and
 * return null instead of throwing when the text is missing or malformed. Two static helpers parse
 * date and date-time strings with fixed patterns and log failures through ErrorLogger, but they
 * return different values on bad input.
 */
package sg.mitazo.auctions.item;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import carro.base.util.ErrorLogger;

/**
 * Vehicle Item
 */

public class ListingItem implements Serializable {
    @SerializedName("id")
    public Integer id;
    @SerializedName("title")
    public String title;
    @SerializedName("opc")
    public String opc;
    @SerializedName("make")
    public String make;
    @SerializedName("model")
    public String model;
    @SerializedName("car_plate")
    public String carPlate;
    @SerializedName("variant")
    public String variant;
    @SerializedName("manufacturing_year")
    public String manufacturingYear;
    @SerializedName("fuel")
    public String fuel;
    @SerializedName("mileage")
    public String mileage;
    @SerializedName("engine_cc")
    public String engineCc;
    @SerializedName("transmission")
    public String transmission;
    @SerializedName("location")
    public String location;
    @SerializedName("city")
    public String city;
    @SerializedName("pi_car")
    public String piCar;
    @SerializedName("agent_car")
    public String agentCar;
    @SerializedName("coe")
    public String coe;
    @SerializedName("omv")
    public String omv;
    @SerializedName("arf_paid")
    public String arfPaid;
    @SerializedName("paper_value")
    public String paperValue;
    @SerializedName("coe_expiry_date")
    public String coeExpiryDate;
    @SerializedName("road_tax")
    public String roadTax;
    /**
     * Free text whose first word is expected to be the month count, which monthsLeft() extracts.
     */
    @SerializedName("vehicle_months_left")
    public String monthsLeft;
    @SerializedName("no_of_owners")
    public String noOfOwners;
    @SerializedName("original_registration_date")
    public String originalRegistrationDate;
    @SerializedName("first_registration_date")
    public String firstRegistrationDate;
    @SerializedName("primary_colour")
    public String primaryColour;
    /**
     * Reserve and target prices are Integer while buy-now and base prices are Strings, so the
     * types differ when they are compared or formatted.
     */
    @SerializedName("reserve_price")
    public Integer reservePrice;
    @SerializedName("target_price")
    public Integer targetPrice;
    @SerializedName("buy_now_price")
    public String buyNowPrice;
    @SerializedName("base_price")
    public String basePrice;
    @SerializedName("remarks")
    public String remarks;
    @SerializedName("private_remarks")
    public String privateRemarks;
    @SerializedName("registration_date")
    public String registrationDate;
    @SerializedName("deed_name")
    public String deedName;
    @SerializedName("deed_id")
    public String deedId;
    @SerializedName("customer_id_type")
    public String customerIdType;
    @SerializedName("customer_id_information")
    public String customerIdInformation;
    @SerializedName("chassis_number")
    public String chassisNumber;
    @SerializedName("engine_number")
    public String engineNumber;
    @SerializedName("sa_number")
    public String saNumber;
    @SerializedName("pa_number")
    public String paNumber;
    @SerializedName("scrap_value")
    public String scrapValue;
    @SerializedName("estimated_delivery_date")
    public String estimatedDeliveryDate;
    @SerializedName("purchase_price")
    public Integer purchasePrice;
    @SerializedName("purchase_price_value")
    public Integer purchasePriceValue;
    @SerializedName("created_at")
    public String createdAt;
    @SerializedName("updated_at")
    public String updatedAt;
    @SerializedName("status")
    public String status;
    @SerializedName("clear_status")
    public String clearStatus;
    @SerializedName("condition_of_car")
    public String conditionOfCar;

    @SerializedName("seller_id")
    public Integer sellerId;

    @SerializedName("purchaser_id")
    public Integer purchaserId;

    @SerializedName("current_auction_id")
    public Integer currentAuctionId;

    @SerializedName("all_thumbnails")
    public List<Thumbnails> allThumbnails;

    @SerializedName("auctions")
    public List<AuctionItem> auctions;

    /**
     * ReceivingItem also holds a listing field, so a listing and its receipt can reference each
     * other.
     */
    @SerializedName("current_receiving_receipt")
    public ReceivingItem receivingReceipt;

    @SerializedName("purchaser")
    public PersonItem purchaser;

    @SerializedName("purchaser_name")
    public String purchaserName;

    @SerializedName("thumbnail")
    public String urlPath;

    public String ltaBlob;

    public ListingItem() {

    }

    /**
     * Static nested, so it can be built without a ListingItem; ReceivingItem reuses it for its
     * photos.
     */
    public static class Thumbnails implements Serializable{
        @SerializedName("id")
        public String thumbnailId;
        @SerializedName("full_path")
        public String urlPath;
    }
    /**
     * A new SimpleDateFormat is made on each call, so no instance is shared across threads. It
     * expects "yyyy-MM-dd HH:mm:ss". Any failure, including a null argument, is logged and yields
     * null.
     */
    public static Date parseDateTime(String time) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            return sdf.parse(time);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return null;
    }

    // Falls back to the current date when the string cannot be parsed
    public static Date parseDate(String time) {
        // Starts as the current time, so a parse failure returns now rather than null. Only a null
        // argument returns null, and that case is not logged.
        Date date = new Date();
        try {
            if(time == null) return null;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            date = sdf.parse(time);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return date;
    }

    /**
     * Splits on a space and parses the first token, so "14 months" gives 14 and "abc months" gives
     * null. An empty string passes isDigitsOnly, but Integer.valueOf then throws. A null field or
     * a digit run too large for an int also throws. Each exception is swallowed and null is
     * returned.
     */
    public Integer monthsLeft() {
        try {
            String[] tokens = monthsLeft.split(" ");
            if(TextUtils.isDigitsOnly(tokens[0])) {
                return Integer.valueOf(tokens[0]);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Parses arfPaid as a double, so "12345.50" gives 12345.5. Null, empty or non-numeric text
     * gives null, with the exception swallowed.
     */
    public Double arfValue() {
        try {
            if(!TextUtils.isEmpty(arfPaid)) {
                return Double.valueOf(arfPaid);
            }
        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Same conversion for scrapValue. The method shares the field's name, which Java allows
     * because fields and methods are looked up separately.
     */
    public Double scrapValue() {
        try {
            if(!TextUtils.isEmpty(scrapValue)) {
                return Double.valueOf(scrapValue);
            }
        } catch (Exception ignored) {
        }
        return null;
    }
}
