/*
 * Maps a flavor name to its notification key, with "12345" for unlisted names. The switch tests
 * the fixed literal "hy", so it returns "hy_notif".
 */
package sg.mitazo.auctions.config;

public class NotificationKeys {

    public static String getNotificationKey() {

        switch ("hy") {
            case "genie-x":
                return "genie-x_notif";
            case "hy":
                return "hy_notif";
            case "uber":
                return "uber_notif";
            case "carroid":
                return "carroid_notif";
            case "geniewholesale":
                return "geniewholesale_notif";
            default:
                return "12345";
        }
    }
}
