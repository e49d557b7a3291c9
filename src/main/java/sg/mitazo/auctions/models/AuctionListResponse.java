/*
 * Maps one page of a paged auction list reply: the page's items under "data", plus the page
 * number, last page, item range, page size, total and neighbouring page URLs. items starts as an
 * empty list, so it stays non-null when the "data" key is absent.
 */
package sg.mitazo.auctions.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import sg.mitazo.auctions.item.AuctionItem;

public class AuctionListResponse implements Serializable {
    @SerializedName("current_page")
    public Integer currentPage;
    @SerializedName("data")
    public List<AuctionItem> items = new ArrayList<>();
    @SerializedName("from")
    public Integer from;
    @SerializedName("last_page")
    public Integer lastPage;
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
}
