/*
 * Holds one page of delivery jobs in a paged envelope: page counters, previous and next page URLs,
 * and the items under data.
 */
package sg.mitazo.auctions.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import sg.mitazo.auctions.item.DeliveryItem;

public class DeliveriesResponse implements Serializable {
    /**
     * The counters are boxed, so a missing key gives null rather than 0.
     */
    @SerializedName("current_page")
    public Integer currentPage;

    @SerializedName("last_page")
    public Integer lastPage;

    @SerializedName("per_page")
    public Integer perPage;

    @SerializedName("total")
    public Integer total;

    @SerializedName("prev_page_url")
    public String prevPageUrl;

    @SerializedName("next_page_url")
    public String nextPageUrl;

    @SerializedName("from")
    public Integer from;

    @SerializedName("to")
    public Integer to;

    /**
     * Starts as an empty list, so it stays non-null when the JSON has no data key.
     */
    @SerializedName("data")
    public List<DeliveryItem> items = new ArrayList<>();
}
