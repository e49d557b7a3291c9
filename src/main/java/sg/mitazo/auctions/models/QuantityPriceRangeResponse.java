/*
 * Wraps one QuantityPriceRange read from the data key.
 */
package sg.mitazo.auctions.models;

import com.google.gson.annotations.SerializedName;

public class QuantityPriceRangeResponse {
    @SerializedName("data")
    public QuantityPriceRange priceRange;
}
