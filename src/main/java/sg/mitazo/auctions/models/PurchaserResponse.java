/*
 * Pairs a purchaser id with a name. The id is boxed, so it is null when the JSON omits it.
 */
package sg.mitazo.auctions.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PurchaserResponse implements Serializable {
    @SerializedName("id")
    public Integer id;

    @SerializedName("name")
    public String name;
}
