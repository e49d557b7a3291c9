/*
 * One page of inventory items under data. The page numbers are primitive ints, so missing keys
 * read as 0 rather than null.
 */
package sg.mitazo.auctions.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import sg.mitazo.auctions.item.InventoryItem;

public class InventoryPageResponse {

    @SerializedName("data")
    public List<InventoryItem> items;

    @SerializedName("last_page")
    public int lastPage;

    @SerializedName("current_page")
    public int currentPage;
}
