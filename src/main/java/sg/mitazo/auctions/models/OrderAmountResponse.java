/*
 * Wraps order amount figures under data. All three values, including the amounts, are kept as the
 * strings sent, so no numeric parsing happens here.
 */
package sg.mitazo.auctions.models;

import com.google.gson.annotations.SerializedName;

public class OrderAmountResponse {

    @SerializedName("data")
    public OrderAmountDetail data;

    public class OrderAmountDetail {

        @SerializedName("deposit_note")
        public String depositNote;

        @SerializedName("order_amount")
        public String orderAmount;

        @SerializedName("final_unit_price")
        public String finalUnitPrice;

    }
}
