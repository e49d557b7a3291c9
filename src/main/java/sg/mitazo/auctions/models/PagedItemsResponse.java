/*
 * One page of StockDeposit items with only the last page number. lastPage is a primitive int, so a
 * missing key reads as 0.
 */
package sg.mitazo.auctions.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import sg.mitazo.auctions.item.StockDeposit;

public class PagedItemsResponse {
    @SerializedName("data")
    public List<StockDeposit> items;

    @SerializedName("last_page")
    public int lastPage;
}
