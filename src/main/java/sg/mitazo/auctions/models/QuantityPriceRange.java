/*
 * Holds a quantity as a primitive int alongside a price range that arrives already formatted as
 * text.
 */
package sg.mitazo.auctions.models;

import com.google.gson.annotations.SerializedName;

public class QuantityPriceRange {

    @SerializedName("quantity")
    public int quantity;

    @SerializedName("formatted_price_range")
    public String formattedPriceRange;
}
