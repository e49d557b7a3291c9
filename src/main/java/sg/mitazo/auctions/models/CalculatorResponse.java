/*
 * Carries a calculator reply mapped by Gson: money figures and the expiry date as Strings, and
 * months left as an Integer that is null when its key is missing.
 */
package sg.mitazo.auctions.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CalculatorResponse implements Serializable {
    @SerializedName("depreciation")
	public String depreciation;
    @SerializedName("arf")
    public String arf;
    @SerializedName("expiry_date")
    public String expiryDate;
    @SerializedName("months_left")
    public Integer monthsLeft;
    @SerializedName("scrap_value")
    public String scrapValue;
    @SerializedName("price")
    public String price;
}
