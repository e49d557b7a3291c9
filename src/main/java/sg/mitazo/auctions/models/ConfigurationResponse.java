/*
 * Models the app configuration JSON as one object graph, read by fromJson and written by serialize
 * through the same shared Gson instance from ApiManager. Most top-level fields are string-keyed
 * maps whose values are lists, nested maps or the small record types declared below, so reaching a
 * value usually takes two or three key lookups. Fields typed as LinkedTreeMap keep the key order
 * of the JSON, while fields typed as SortedMap are filled with a sorted map and iterate in key
 * order instead. No field has a default or is validated, so any key missing from the JSON leaves
 * its field null.
 */
package sg.mitazo.auctions.models;

import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;

import java.io.Serializable;
import java.util.List;
import java.util.SortedMap;

import carro.base.core.ApiManager;

public class ConfigurationResponse implements Serializable {

    /**
     * A JSON object whose values are arrays of SidebarDetail; app_switcher below has the same
     * shape.
     */
    @SerializedName("sidebar")
    public LinkedTreeMap<String, List<SidebarDetail>> sideBarConfig;

    @SerializedName("app_switcher")
    public LinkedTreeMap<String, List<SidebarDetail>> appSwitcherConfig;

    /**
     * Three levels: an outer key, an inner key, then an array of BannerDetail, with both map
     * levels in JSON order.
     */
    @SerializedName("banners_v2")
    public LinkedTreeMap<String, LinkedTreeMap<String, List<BannerDetail>>> bannerConfigV2;

    @SerializedName("app_rules")
    public LinkedTreeMap<String, LinkedTreeMap<String, String>> appRules;

    @SerializedName("module_access")
    public LinkedTreeMap<String, LinkedTreeMap<String, List<String>>> moduleAccess;

    @SerializedName("module_first_access")
    public LinkedTreeMap<String, LinkedTreeMap<String, List<String>>> moduleFirstAccess;

    /**
     * Declared as SortedMap, so Gson builds a sorted map and iteration follows the string order of
     * the keys. Comparison is character by character, not numeric, so keys "9", "10" and "2" come
     * out as "10", "2", "9".
     */
    @SerializedName("module_display")
    public java.util.SortedMap<String, LinkedTreeMap<String, ModuleDisplay>> moduleDisplayV2;

    @SerializedName("dropdown")
    public LinkedTreeMap<String, DropDown> dropDownList;

    @SerializedName("auctions_sort")
    public LinkedTreeMap<String, List<SortOption>> auctionSortOptions;

    /**
     * Three nested objects that end in string values.
     */
    @SerializedName("referral")
    public LinkedTreeMap<String, LinkedTreeMap<String, LinkedTreeMap<String, String>>> company;

    @SerializedName("location")
    public LinkedTreeMap<String, List<String>> location;

    @SerializedName("bid_color_mapping")
    public LinkedTreeMap<String, LinkedTreeMap<String, ColorMapping>> bidColorMapping;

    /**
     * Also sorted by key, so the entries do not come out in the order the JSON lists them.
     */
    @SerializedName("countries")
    public java.util.SortedMap<String, String> countryList;

    @SerializedName("message")
    public LinkedTreeMap<String, LinkedTreeMap<String, MessageConfirmation>> messageConfirmationList;

    @SerializedName("cdn")
    public LinkedTreeMap<String, LinkedTreeMap<String, String>> cdnUrlAppends;

    @SerializedName("environment")
    public LinkedTreeMap<String, LinkedTreeMap<String, String>> environment;

    /**
     * Three nested levels of objects ending in plain strings, the same depth as referral above.
     */
    @SerializedName("api_list")
    public LinkedTreeMap<String, LinkedTreeMap<String, LinkedTreeMap<String, String>>> apiList;

    @SerializedName("deeplinking_url")
    public LinkedTreeMap<String, LinkedTreeMap<String,String>> deepLinkingUrl;

    @SerializedName("screens_display")
    public LinkedTreeMap<String, ScreenDisplay> screensDisplays;

    @SerializedName("new_cars_sort")
    public LinkedTreeMap<String, List<SortOption>> inventorySortOptions;

    @SerializedName("new_orders_sort")
    public LinkedTreeMap<String, List<SortOption>> orderSortOptions;

    @SerializedName("receiving_sort")
    public LinkedTreeMap<String, List<SortOption>> receivingSortOptions;

    @SerializedName("delivery_sort")
    public LinkedTreeMap<String, List<SortOption>> deliverySortOptions;

    @SerializedName("cdn_url")
    public String cdnUrl;

    @SerializedName("tabs_config")
    public LinkedTreeMap<String, TabsConfig> tabsConfig;

    /**
     * The JSON key contains a hyphen and must keep this exact spelling for Gson to match it.
     */
    @SerializedName("app-name")
    public String appName;

    @SerializedName("version")
    public String version;

    /**
     * Uses the shared Gson from ApiManager, so any adapters or policies configured there
     * apply here. Malformed JSON makes Gson throw rather than return a partial object.
     */
    public static ConfigurationResponse fromJson(String jsonResponse) {
        return ApiManager.getInstance().getGson().fromJson(jsonResponse, ConfigurationResponse.class);
    }

    /**
     * Uses the same shared Gson as fromJson, so both directions apply the same naming and
     * adapters. Gson writes a null argument as the JSON text null.
     */
    public static String serialize(ConfigurationResponse configurations) {
        return ApiManager.getInstance().getGson().toJson(configurations);
    }

    /**
     * One sidebar or app-switcher entry. visibility is a boxed Boolean, so an absent key leaves it
     * null rather than false.
     */
    public class SidebarDetail implements Serializable {
        @SerializedName("title")
        public String title;
        @SerializedName("icon")
        public String icon;
        @SerializedName("url")
        public String url;
        @SerializedName("type")
        public String type;
        @SerializedName("apptarget")
        public String appTarget;
        @SerializedName("appconfig")
        public String appConfig;
        @SerializedName("visibility")
        public Boolean visibility;
        /**
         * A value to compare against type. Because it is static, Gson's default settings neither
         * read nor write it.
         */
        public static final String APPSWITCH_TYPE = "appswitch";
    }

    public class BannerDetail implements Serializable {
        @SerializedName("name")
        public String name;
        @SerializedName("image_url")
        public String image_url;
        @SerializedName("target")
        public String target;
        @SerializedName("web_url")
        public String webUrl;

        /**
         * Candidate values for target. Like the constant above, they are static and so not part of
         * the JSON under Gson's defaults.
         */
        public static final String TARGET_BROWSER = "browser";
        public static final String TARGET_POPUP = "popup";
    }

    public class ModuleDisplay implements Serializable {
        @SerializedName("title")
        public String title;
        @SerializedName("subtitle")
        public String subTitle;
        @SerializedName("url")
        public String url;
        @SerializedName("tag")
        public String tag;
    }

    /**
     * Each field is a flat map of strings. ownerIdType is sorted by key, while the others keep
     * JSON order.
     */
    public class DropDown implements Serializable {
        @SerializedName("owner_id_type")
        public java.util.SortedMap<String, String> ownerIdType;
        @SerializedName("pi_car_option")
        public LinkedTreeMap<String, String> piCarOption;
        @SerializedName("auction_type")
        public LinkedTreeMap<String, String> auctionType;
        @SerializedName("auction_time_limit")
        public LinkedTreeMap<String, String> auctionTimeLimit;
        @SerializedName("car_condition")
        public LinkedTreeMap<String, String> carCondition;
        @SerializedName("engine_cc")
        public LinkedTreeMap<String, String> engineCC;
        @SerializedName("fuel")
        public LinkedTreeMap<String, String> fuel;
        @SerializedName("transmission")
        public LinkedTreeMap<String, String> transmission;
        @SerializedName("opc_option")
        public LinkedTreeMap<String, String> opcOption;
    }

    /**
     * The only static nested class in this file, so it can be created without an enclosing
     * ConfigurationResponse. All three values stay raw strings.
     */
    public static class SortOption implements Serializable {
        @SerializedName("label")
        public String label;
        @SerializedName("order_by")
        public String orderBy;
        @SerializedName("sort")
        public String sort;
    }

    public class ColorMapping implements Serializable {
        @SerializedName("label")
        public String label;
        @SerializedName("pic")
        public String pictureUrl;
        @SerializedName("hex")
        public String hexaCode;
    }

    /**
     * options is a single string, not a list.
     */
    public class MessageConfirmation implements Serializable {
        @SerializedName("title")
        public String title;
        @SerializedName("message")
        public String message;
        @SerializedName("options")
        public String options;
    }

    /**
     * visibility and required are boxed, so each has three states: true, false, or null when the
     * key is absent.
     */
    public class ScreenDisplayLabel implements Serializable {
        @SerializedName("label")
        public String label;
        @SerializedName("visibility")
        public Boolean visibility;
        @SerializedName("required")
        public Boolean required;
        @SerializedName("default_value")
        public String defaultValue;
        @SerializedName("placeholder")
        public String placeholder;
    }

    /**
     * Keys that contain dots, such as auction_list.detail, are matched as single literal JSON
     * keys, not as paths into nested objects.
     */
    public class ScreenDisplay implements Serializable {
        @SerializedName("new_cars")
        public LinkedTreeMap<String, ScreenDisplayLabel> inventoryDisplay;

        @SerializedName("new_orders")
        public LinkedTreeMap<String, ScreenDisplayLabel> orderDisplay;

        @SerializedName("receiving_receipt.detail")
        public LinkedTreeMap<String, ScreenDisplayLabel> receivingReceiptDisplay;

        @SerializedName("auction_list.list")
        public LinkedTreeMap<String, ScreenDisplayLabel> auctionListDisplay;

        @SerializedName("auction_list.detail")
        public LinkedTreeMap<String, ScreenDisplayLabel> auctionDetailDisplay;

        @SerializedName("auction_list.approval")
        public LinkedTreeMap<String, ScreenDisplayLabel> approvalDisplay;

        @SerializedName("auction_list.award")
        public LinkedTreeMap<String, ScreenDisplayLabel> awardDetailDisplay;

        @SerializedName("upload")
        public LinkedTreeMap<String, ScreenDisplayLabel> uploadScreenDisplay;

        @SerializedName("auction_list.depreciation_calculator")
        public LinkedTreeMap<String, ScreenDisplayLabel> calculatorDisplay;
    }

    /**
     * Each field maps a key to an array of tab descriptions. Every description is a sorted string
     * map, so its entries iterate in key order.
     */
    public class TabsConfig implements Serializable {

        @SerializedName("new_cars_tabs")
        public LinkedTreeMap<String, List<java.util.SortedMap<String, String>>> newCarsTabs;
        @SerializedName("new_orders_tabs")
        public LinkedTreeMap<String, List<java.util.SortedMap<String, String>>> newOrdersTabs;
        @SerializedName("receiving_tabs")
        public LinkedTreeMap<String, List<java.util.SortedMap<String, String>>> receivingTabs;
        @SerializedName("delivery_tabs")
        public LinkedTreeMap<String, List<java.util.SortedMap<String, String>>> deliveryTabs;
        @SerializedName("auction_tabs")
        public LinkedTreeMap<String, List<java.util.SortedMap<String, String>>> auctionTabs;
        @SerializedName("approval_tabs")
        public LinkedTreeMap<String, List<java.util.SortedMap<String, String>>> approvalTabs;
        @SerializedName("auction_history")
        public LinkedTreeMap<String, List<java.util.SortedMap<String, String>>> auctionHistoryTabs;
        @SerializedName("award_tabs")
        public LinkedTreeMap<String, List<java.util.SortedMap<String, String>>> awardTabs;
        @SerializedName("bids_history_tabs")
        public LinkedTreeMap<String, List<java.util.SortedMap<String, String>>> bidsHistoryTabs;

    }
}
