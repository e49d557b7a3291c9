/*
 * Gson model of one auction as the server returns it, with its listing and a display-oriented meta
 * block nested inside. Each field is filled from the snake_case JSON key in its annotation, and
 * boxed and String fields stay null when a key is absent. AuctionMeta holds the captions,
 * counters, people and displayed bid that screens show, and its isTimeEnd check reads only the
 * caption field. The whole tree implements Serializable, so it can be passed as one object, for
 * instance inside a BidHistoryItem.
 */
package sg.mitazo.auctions.item;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;

import java.io.Serializable;

/**
 * Auction Item
 */

public class AuctionItem implements Serializable {
    @SerializedName("id")
    public Integer id;
    @SerializedName("listing_id")
    public Integer listingId;
    @SerializedName("time_start")
    public String timeStart;
    @SerializedName("time_end")
    public String timeEnd;
    @SerializedName("created_at")
    public String createdAt;
    @SerializedName("updated_at")
    public String updatedAt;
    @SerializedName("auction_type")
    public String auctionType;
    @SerializedName("auction_time_limit")
    public String auctionTimeLimit;
    @SerializedName("status")
    public String status;
    @SerializedName("listing")
    public ListingItem listing;
    /**
     * Null when the response has no auction_meta key, so callers reading captions or actions
     * should check it first.
     */
    @SerializedName("auction_meta")
    public AuctionMeta auctionMeta;

    public class AuctionMeta implements Serializable {
        @SerializedName("caption")
        public String caption;
        @SerializedName("thumbnail_caption")
        public String thumbnailCaption;
        @SerializedName("detail_caption")
        public String detailCaption;
        @SerializedName("bid_caption")
        public String bidCaption;
        @SerializedName("time_end")
        public String timeEnd;
        @SerializedName("subtitle_one")
        public String subtitleOne;
        @SerializedName("subtitle_two")
        public String subtitleTwo;
        @SerializedName("number_of_bids")
        public Integer numberOfBids;
        @SerializedName("time_elapsed")
        public String timeElapsed;
        @SerializedName("history_to_show")
        public String historyToShow;
        @SerializedName("detail_subtitle")
        public String detailSubtitle;
        /**
         * These three maps use Gson's LinkedTreeMap, which iterates in insertion order, so entries
         * come out in the order the JSON object listed them.
         */
        @SerializedName("caption_informations")
        public LinkedTreeMap<String, String> captionsInformations;
        @SerializedName("available_actions")
        public LinkedTreeMap<String, Boolean> actions;
        @SerializedName("related_bids")
        public LinkedTreeMap<String, BidHistoryItem> relatedBids;

        @SerializedName("is_current_purchaser")
        public Boolean isCurrentPurchaser;
        @SerializedName("seller")
        public UserData seller;
        @SerializedName("purchaser")
        public UserData purchaser;
        @SerializedName("displayed_bid")
        public DisplayedBid displayedBid;


        public class DisplayedBid implements Serializable {
            @SerializedName("label")
            public String label;
            @SerializedName("bidder_name")
            public String bidderName;
            @SerializedName("bid_amount")
            public Integer bidAmount;
            @SerializedName("bid_note")
            public String bidNote;
            @SerializedName("bid_color")
            public String bidColor;
        }

        public class UserData implements Serializable {
            @SerializedName("name")
            public String name;
            @SerializedName("phone")
            public String phone;
        }

        /**
         * True only when caption equals the literal "time_end". A null or empty caption returns
         * false because the emptiness check runs before equals. It compares caption and not the
         * timeEnd field, so a meta with timeEnd set but caption "bid" still gives false.
         */
        public boolean isTimeEnd() {
            return !TextUtils.isEmpty(caption) && caption.equals("time_end");
        }
    }
}
