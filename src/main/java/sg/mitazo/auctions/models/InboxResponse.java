/*
 * Parses a page of inbox messages. The data array becomes Inbox objects, and each Inbox can turn
 * its send_by text into a Date through sendBy().
 */
package sg.mitazo.auctions.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import carro.base.util.ErrorLogger;

public class InboxResponse {
    /**
     * Defaults to an empty list, so a response without data still yields a non-null list.
     */
    @SerializedName("data")
    public List<Inbox> inboxes = new ArrayList<>();

    @SerializedName("current_page")
    public Integer currentPage;

    @SerializedName("last_page")
    public Integer lastPage;

    public static class Inbox implements Serializable {
        /**
         * These ids are primitive ints, so a missing id, sender_id, receiverId or auction_id key
         * reads as 0, not null.
         */
        @SerializedName("id")
        public int inboxId;

        @SerializedName("destination")
        public String destination;

        @SerializedName("sender_id")
        public int senderId;

        @SerializedName("identifier")
        public String identifier;

        @SerializedName("subject")
        public String subject;

        @SerializedName("origin")
        public String origin;

        @SerializedName("body")
        public String message;

        @SerializedName("status")
        public String messageStatus;

        @SerializedName("sent_at")
        public String sentAt;

        @SerializedName("send_by")
        public String sendBy;

        @SerializedName("thumbnail")
        public String urlPath;

        @SerializedName("created_at")
        public String createdAt;

        @SerializedName("updated_at")
        public String updatedAt;

        /**
         * This JSON key is the camelCase receiverId, unlike the snake_case keys around it.
         */
        @SerializedName("receiverId")
        public int receiverUserId;

        @SerializedName("auction_id")
        public int auctionId;

        /**
         * Parses sendBy as year-month-day hour:minute:second text and reads it as Singapore time.
         * On any exception, including text that does not match the pattern, it logs the error and
         * returns the moment of the call instead of null.
         */
        public Date sendBy() {
            Date date = new java.util.Date();
            try {
                // A new formatter is built on each call, and the English locale keeps parsing
                // independent of the device language.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
                simpleDateFormat.setTimeZone(TimeZone.getTimeZone("Asia/Singapore"));
                date = simpleDateFormat.parse(sendBy);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            return date;
        }
    }
}
