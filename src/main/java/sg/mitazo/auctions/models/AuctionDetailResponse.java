/*
 * Holds the JSON reply for a single auction, mapped by Gson through the SerializedName keys:
 * status, the auction itself, bid histories, calculator figures, the sales quote, approval and
 * cancellation details, and photos. Every field is public and filled by reflection, and a key
 * absent from the reply leaves its field null. Being Serializable, the whole reply, nested classes
 * included, can be put into a Bundle or Intent as one object.
 */
package sg.mitazo.auctions.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import sg.mitazo.auctions.item.AuctionItem;
import sg.mitazo.auctions.item.BidHistoryItem;

public class AuctionDetailResponse implements Serializable {
    @SerializedName("status")
    public Integer status;
    @SerializedName("auction")
    public AuctionItem auction;
    /**
     * Three lists share BidHistoryItem: own bids, all bids and awarded bids; approvalDetail reuses
     * the same type for a single entry.
     */
    @SerializedName("auction_own_bids_history")
    public List<BidHistoryItem> ownBid;
    @SerializedName("auction_all_bids_history")
    public List<BidHistoryItem> allBids;
    @SerializedName("auction_awarded_bid")
    public List<BidHistoryItem> awardedBids;
    @SerializedName("calculator")
    public Calculator calculator;
    @SerializedName("quote")
    public SaleQuote saleQuote;
    @SerializedName("approval_detail")
    public BidHistoryItem approvalDetail;
    @SerializedName("auction_photos")
    public List<AuctionPhotos> auctionPhotos;

    @SerializedName("cancellation_detail")
    public Cancellation cancellation;

    public class SaleQuote implements Serializable{
        @SerializedName("sales_executive_name")
        public String saleExecName;

        @SerializedName("sales_executive_branch")
        public String saleExecBranch;
    }

    public class AuctionPhotos implements Serializable {
        @SerializedName("id")
        public Integer id;

        @SerializedName("full_path")
        public String path;
    }

    public class Cancellation implements Serializable{
        @SerializedName("cancel_at")
        public String cancelAt;
        @SerializedName("cancel_reason")
        public String reason;
        @SerializedName("cancel_by")
        public String cancelBy;
    }


    /**
     * Every figure, the registered date included, is kept as the String sent, so arithmetic or
     * date handling needs parsing first.
     */
    public class Calculator implements Serializable {
        @SerializedName("arf")
        public String arf;
        @SerializedName("bid_amount")
        public String bidAmount;
        @SerializedName("depreciation")
        public String depreciation;
        @SerializedName("registered_date")
        public String registeredDate;
    }
}
