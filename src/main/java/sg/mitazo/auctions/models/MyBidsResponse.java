/*
 * One page of bid history: paging counters and a data array of BidHistoryItem objects that starts
 * as an empty list.
 */
package sg.mitazo.auctions.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import sg.mitazo.auctions.item.BidHistoryItem;

public class MyBidsResponse implements Serializable {
    @SerializedName("current_page")
    public Integer currentPage;

    @SerializedName("last_page")
    public Integer lastPage;

    /**
     * Typed as Object, so Gson keeps whatever JSON value arrives here: a string becomes a String
     * and null stays null. prevPageUrl below works the same way.
     */
    @SerializedName("next_page_url")
    public Object nextPageUrl;

    @SerializedName("per_page")
    public Integer perPage;

    @SerializedName("prev_page_url")
    public Object prevPageUrl;

    @SerializedName("to")
    public Integer to;

    @SerializedName("total")
    public Integer total;

    @SerializedName("from")
    public Integer from;

    @SerializedName("data")
    public List<BidHistoryItem> bids = new ArrayList<>();
}
