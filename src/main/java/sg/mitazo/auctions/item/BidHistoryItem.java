/*
 * Gson model of a single bid, with its amount, status, award and cancel details, display hints and
 * the auction it belongs to. The title and opc helpers read through the nested auction's listing.
 * They return an empty string when either link is missing, so list views can bind them without
 * null checks.
 */
package sg.mitazo.auctions.item;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Bid History Item
 */

public class BidHistoryItem implements Serializable {
    @SerializedName("id")
    public Integer id;
    @SerializedName("auction_id")
    public Integer auctionId;
    @SerializedName("user_id")
    public Integer userId;
    @SerializedName("bid_amount")
    public Integer bidAmount;
    @SerializedName("status")
    public String status;
    @SerializedName("bidder_name")
    public String bidder;
    @SerializedName("award_by_name")
    public String awardedByName;
    @SerializedName("award_by")
    public String awardedBy;
    @SerializedName("award_date")
    public String awardDate;
    @SerializedName("cancel_by")
    public String cancelBy;
    @SerializedName("cancel_date")
    public String cancelDate;

    @SerializedName("created_at")
    public String createdAt;
    @SerializedName("updated_at")
    public String updatedAt;

    @SerializedName("display_label")
    public String displayLabel;
    @SerializedName("rating_color")
    public String ratingColor;
    @SerializedName("depreciation")
    public String depreciation;
    @SerializedName("auction")
    public AuctionItem auction;
    @SerializedName("bidder_company")
    public String bidderCompany;
    @SerializedName("bidder_contact")
    public String bidderContact;

    /**
     * This listing is separate from auction.listing, and title() and opc() never read it.
     */
    @SerializedName("listing")
    public ListingItem listing;

    /**
     * Returns auction.listing.title when both links exist and "" otherwise. The title itself can
     * still be null if the listing lacks it.
     */
    public String title() {
        if (auction != null && auction.listing != null) {
            return auction.listing.title;
        }
        return "";
    }

    /**
     * Same null-guarded path as title(), reading the listing's opc string instead.
     */
    public String opc() {
        if (auction != null && auction.listing != null) {
            return auction.listing.opc;
        }
        return "";
    }
}
