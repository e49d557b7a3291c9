/*
 * Maps one page of a paged listings reply, with the same paging keys as the auction list but
 * ListingItem entries. listings has no initial value, so it is null whenever "data" is absent.
 */
package sg.mitazo.auctions.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import sg.mitazo.auctions.item.ListingItem;

public class CarPlateCheckerResponse implements Serializable{

    @SerializedName("current_page")
    public Integer currentPage;
    @SerializedName("data")
    public List<ListingItem> listings;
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
