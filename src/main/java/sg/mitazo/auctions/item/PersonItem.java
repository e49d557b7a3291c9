/*
 * Gson model of a person record, used as a delivery's assignee and assigner and as a listing's
 * purchaser. Every field is a boxed Integer or a String, so an absent key leaves null rather than
 * a default. The id is the only non-text value.
 */
package sg.mitazo.auctions.item;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PersonItem implements Serializable {

    @SerializedName("id")
    public Integer id;
    @SerializedName("name")
    public String name;
    @SerializedName("phone")
    public String phone;
    @SerializedName("email")
    public String email;
    @SerializedName("role")
    public String role;
    @SerializedName("app")
    public String app;
    @SerializedName("app_external_id")
    public String appExternalId;
    @SerializedName("hy_bidding_personel_id")
    public String hyBiddingPersonelId;
    @SerializedName("created_at")
    public String createdAt;
    @SerializedName("updated_at")
    public String updatedAt;
    @SerializedName("read_messages_at")
    public String readMessageAt;
    @SerializedName("customer_id_type")
    public String customerIdType;
    @SerializedName("customer_id_information")
    public String customerIdInformation;
    @SerializedName("dealer_company_name")
    public String dealerCompanyName;
}
