/*
 * Holds a user profile read from JSON, with an optional phone number nested two objects deep that
 * getPhoneNumber reads without failing on missing parts.
 */
package sg.mitazo.auctions.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MyInfo implements Serializable {
    @SerializedName("id")
    public Integer userId;

    @SerializedName("name")
    public String name;

    @SerializedName("app")
    public String app;

    /**
     * The JSON key is roles, and although the field name is singular it holds a list.
     */
    @SerializedName("roles")
    public List<String> role;

    @SerializedName("permissions")
    public List<String> permissions;

    @SerializedName("topics")
    public List<String> topicList;

    @SerializedName("company")
    public String company;

    @SerializedName("facebook")
    public FacebookInfo facebook;

    /**
     * Class for facebook phone number
     */
    public class PhoneNumber {
        @SerializedName("number")
        public String number;
    }

    /**
     * Class for facebook info
     */
    public class FacebookInfo {
        @SerializedName("phone")
        public PhoneNumber phone;
    }

    /**
     * Walks facebook and then phone, and returns an empty string if either is missing. If both
     * exist but number is absent, the result is null, not empty.
     */
    public String getPhoneNumber() {
        if (facebook != null && facebook.phone != null) {
            return facebook.phone.number;
        }

        return "";
    }
}
