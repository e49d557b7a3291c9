/*
 * Holds a listing together with its quotes: a latest quote, the full quotes array, two boxed flags
 * and an error string. Each QuoteAmount can turn its updated_at text into a Date through
 * updateAt().
 */
package sg.mitazo.auctions.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import carro.base.util.ErrorLogger;
import sg.mitazo.auctions.item.ListingItem;

public class QuoteResponse implements Serializable {
    @SerializedName("listing")
    public ListingItem listing;

    @SerializedName("your_latest_quote")
    public QuoteAmount latestQuote;

    @SerializedName("active_auction")
    public Boolean activeAuction;

    @SerializedName("listing_exist")
    public Boolean listingExist;

    @SerializedName("quotes")
    public List<QuoteAmount> amounts;

    /**
     * It has no SerializedName, so under Gson's default naming it matches the JSON key error
     * directly.
     */
    public String error;

    public class QuoteAmount implements Serializable {
        @SerializedName("id")
        public Integer quoteId;

        @SerializedName("listing_id")
        public Integer listingId;

        @SerializedName("amount")
        public Integer quoteAmount;

        /**
         * active arrives as an Integer rather than a Boolean, and it is null when absent.
         */
        @SerializedName("active")
        public Integer active;

        @SerializedName("dealer_name")
        public String dealerName;

        @SerializedName("dealer_offer")
        public String dealerOffer;

        @SerializedName("sales_executive_name")
        public String salesExecName;

        @SerializedName("sales_executive_branch")
        public String salesExecBranch;

        @SerializedName("purchaser")
        public String purchaser;

        @SerializedName("purchaser_id")
        public Integer purchaserId;

        @SerializedName("updated_at")
        public String updatedAt;

        /**
         * Uses the same pattern as the inbox parser but sets no time zone, so the text is read in
         * the device's default zone. On any exception it logs the error and returns the current
         * time.
         */
        public Date updateAt(){
            Date date = new java.util.Date();
            try {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                date = simpleDateFormat.parse(updatedAt);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            return date;
        }
    }
}
