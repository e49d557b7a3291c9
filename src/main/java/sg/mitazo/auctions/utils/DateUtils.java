package sg.mitazo.auctions.utils;

import android.content.Context;

import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import sg.mitazo.auctions.config.ConfigManager;
import sg.mitazo.auctions.models.QuoteResponse;

/**
 * Date formats and the display texts of amounts, mileage and messages. A new formatter is made on
 * each call because SimpleDateFormat is not thread-safe.
 */
public class DateUtils {

    /** Date and time as the server sends and takes them. */
    public static SimpleDateFormat getServerDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    }

    public static SimpleDateFormat getApiDateFormat() {
        return getServerDateFormat();
    }

    /** A date field's text, as it is sent in a form. */
    public static SimpleDateFormat getDateFormat() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    }

    /** A date and time field's text, as it is sent in a form. */
    public static SimpleDateFormat getTimeFormat() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
    }

    public static SimpleDateFormat getDisplayDateFormat() {
        return new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH);
    }

    /** "-" for a date that could not be read. */
    public static String formatDate(Date date) {
        return date == null ? "-" : getDisplayDateFormat().format(date);
    }

    public static String formatAmount(int amount) {
        return ConfigManager.getCurrency() + String.format(Locale.ENGLISH, "%,d", amount);
    }

    public static String formatPrice(int price) {
        return formatAmount(price);
    }

    public static String formatMileage(Integer mileage) {
        return String.format(Locale.ENGLISH, "%,d km", mileage);
    }

    public static String formatCallMessage(Context context, String name, String phone) {
        return "Call " + name + " at " + phone + "?";
    }

    public static String getActiveAuctionMessage(Context context, String carPlate) {
        return "<b>" + carPlate + "</b> is in an active auction.";
    }

    public static String getListingExistMessage(Context context, String carPlate) {
        return "A listing for <b>" + carPlate + "</b> already exists.";
    }

    public static String getQuoteAmountMessage(Context context, int amount) {
        return "Your quote of <b>" + formatAmount(amount) + "</b> has been submitted.";
    }

    public static String getVehicleNoMessage(Context context, String vehicleNo) {
        return "Your quote for <b>" + vehicleNo + "</b> has been submitted.";
    }

    /** One quote row: the amount in bold and who gave it. */
    public static String getAmountText(QuoteResponse.QuoteAmount amount) {
        String text = "<b>" + (amount.quoteAmount != null ? formatAmount(amount.quoteAmount) : "-") + "</b>";
        return amount.dealerName != null ? text + " " + amount.dealerName : text;
    }

    /** Sorts in place, alphabetically and ignoring case. */
    public static void sortList(List<? extends CharSequence> list) {
        final Collator collator = Collator.getInstance(Locale.ENGLISH);
        collator.setStrength(Collator.SECONDARY);
        Collections.sort(list, new java.util.Comparator<CharSequence>() {
            @Override
            public int compare(CharSequence a, CharSequence b) {
                return collator.compare(a.toString(), b.toString());
            }
        });
    }
}
