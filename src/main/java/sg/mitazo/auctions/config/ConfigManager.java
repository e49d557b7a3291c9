/*
 * Serves app settings from one configuration object, looked up almost everywhere by the current
 * build flavor. getConfig picks a cached copy by flavor. A non-default flavor uses the brand copy
 * and the default flavor uses the app copy; either is parsed lazily from prefs on first use.
 * getAppConfig always uses the default-flavor copy. saveConfig swaps the cached copy at once and
 * writes the serialized string to prefs on a background thread, so readers see a new config before
 * it is persisted. The cached fields are shared under cacheLock, and a few plain prefs values
 * (message count, delivery id, phone) are stored directly.
 */
package sg.mitazo.auctions.config;

import android.text.TextUtils;

import bolts.Task;

import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.concurrent.Callable;

import carro.base.util.ErrorLogger;
import carro.base.prefs.PrefsHelper;
import sg.mitazo.auctions.AuctionApplication;
import sg.mitazo.auctions.models.ConfigurationResponse;

public class ConfigManager {

    /**
     * Parsed config for a non-default flavor, tied to the flavor-specific prefs key. It stays null
     * until getConfig parses stored prefs or saveConfig sets it.
     */
    private static ConfigurationResponse brandConfig;
    /**
     * Parsed config under the default-flavor key. getConfig uses it when the flavor is the default
     * one, and getAppConfig uses it whatever the flavor.
     */
    private static ConfigurationResponse appConfig;

    /**
     * cacheLock guards the two cached fields. saveLock only serializes the prefs writes; a write
     * takes cacheLock inside it just to compare its config with the cache, so persisting does
     * not block cache reads for long.
     */
    private static final Object saveLock = new Object();
    private static final Object cacheLock = new Object();


    // Uses the flavor's own config unless the flavor is the default one.
    private static ConfigurationResponse getConfig() {
        // This flavor test must match the ones in saveConfig and isConfigLoaded. Otherwise a saved
        // config would land in the field this method does not read.
        if (!AuctionApplication.getDefaultFlavor().equals(AuctionApplication.getFlavor())) {
            synchronized (cacheLock) {
                if (brandConfig != null) {
                    return brandConfig;
                }
                // On a cache miss it falls back to prefs. An empty or missing string returns null
                // without caching anything, so the next call tries prefs again.
                String brandConfigString = PrefsHelper.getString(getBrandConfigKey(), "");
                if (TextUtils.isEmpty(brandConfigString)){
                    return null;
                }
                // Parsing under cacheLock means concurrent first callers share one parsed instance
                // instead of each storing its own.
                brandConfig = ConfigurationResponse.fromJson(brandConfigString);
                return brandConfig;
            }

        } else {
            synchronized (cacheLock) {
                if (appConfig != null) {
                    return appConfig;
                }
                String appConfigString = PrefsHelper.getString(getAppConfigKey(), "");
                if (TextUtils.isEmpty(appConfigString)){
                    return null;
                }
                appConfig = ConfigurationResponse.fromJson(appConfigString);
                return appConfig;
            }
        }
    }

    /**
     * Unlike getConfig, this reads the default-flavor copy even in a non-default flavor; the
     * sidebar, app switcher and module-first-access lookups depend on that.
     */
    private static ConfigurationResponse getAppConfig() {
        synchronized (cacheLock) {
            if (appConfig != null) {
                return appConfig;
            }
            String appConfigString = PrefsHelper.getString(getAppConfigKey(), "");
            if (TextUtils.isEmpty(appConfigString)){
                return null;
            }
            appConfig = ConfigurationResponse.fromJson(appConfigString);
            return appConfig;
        }
    }

    /**
     * Checks only the in-memory field and never reads prefs. It reports false until getConfig or
     * saveConfig has filled the cache, even when a config is already stored.
     */
    public static boolean isConfigLoaded() {
        if (AuctionApplication.getDefaultFlavor().equals(AuctionApplication.getFlavor())) {
            return appConfig != null;
        } else {
            return brandConfig != null;
        }
    }

    // Caches the config in memory and persists it in the background.
    public static void saveConfig(final ConfigurationResponse config) {
        if (!AuctionApplication.getDefaultFlavor().equals(AuctionApplication.getFlavor())) {
            synchronized (cacheLock) {
                brandConfig = config;
            }
            Task.callInBackground(new Callable() {
                public Void call() throws Exception {
                    // Keeps each serialize-and-put pair whole when several saves overlap. A save
                    // that a newer one has replaced in the cache writes nothing, whatever order
                    // the pool runs them in, so prefs end with the config memory holds.
                    synchronized (saveLock) {
                        synchronized (cacheLock) {
                            if (config != brandConfig) {
                                return null;
                            }
                        }
                        String configString = ConfigurationResponse.serialize(config);
                        PrefsHelper.putString(getBrandConfigKey(), configString);
                        return null;
                    }
                }
            });
        } else {
            // Default flavor: the same cache-then-persist sequence as the branch above, against
            // appConfig and the default-flavor key.
            synchronized (cacheLock) {
                appConfig = config;
            }
            Task.callInBackground(new Callable() {
                public Void call() throws Exception {
                    synchronized (saveLock) {
                        synchronized (cacheLock) {
                            // The test is identity, not equals: a later save of an equal but
                            // distinct config still supersedes this one and stops it from writing.
                            if (config != appConfig) {
                                return null;
                            }
                        }
                        String configString = ConfigurationResponse.serialize(config);
                        PrefsHelper.putString(getAppConfigKey(), configString);
                        return null;
                    }
                }
            });
        }


    }

    public static void incrementNewMessageCount() {
        // A missing value starts at 0, so the first call stores 1 and the next stores 2.
        int newMessageCount = PrefsHelper.getInt("NewMessageCount", 0);
        newMessageCount++;
        PrefsHelper.putInt("NewMessageCount", newMessageCount);
    }

    public static void saveDeliveryId(String deliveryId) {
        PrefsHelper.putString("deliveryId", deliveryId);
    }

    public static String getDeliveryId() {
        // Returns an empty string when nothing is stored or after clearDeliveryId has removed the
        // key.
        return PrefsHelper.getString("deliveryId", "");
    }

    public static void clearDeliveryId() {
        PrefsHelper.remove("deliveryId");
    }

    public static int getNewMessageCount() {
        // Returns 0 when the count was never incremented or after clearNewMessageCount.
        return PrefsHelper.getInt("NewMessageCount", 0);
    }

    public static void clearNewMessageCount() {
        PrefsHelper.remove("NewMessageCount");
    }


    /**
     * Example: flavor "uber" gives "uber_sg.mitazo.auctions.models.ConfigurationResponse". When the
     * current flavor is the default one this equals getAppConfigKey. Moving or renaming
     * ConfigurationResponse changes both keys, so previously stored configs are no longer found.
     */
    private static String getBrandConfigKey() {
        return AuctionApplication.getFlavor() + "_" + ConfigurationResponse.class.getName();
    }

    /**
     * Used by getConfig in the default flavor, by getAppConfig and by saveConfig's default branch.
     */
    private static String getAppConfigKey() {
        return AuctionApplication.getDefaultFlavor() + "_" + ConfigurationResponse.class.getName();
    }

    /**
     * Reads environment[flavor]["default"] from the loaded config. With no config or no entry for
     * the flavor, or if the lookup throws (the exception is logged), it falls back to a fixed
     * address chosen by flavor name. The last branch covers any flavor not listed.
     */
    public static String getDefaultUrl() {
        try {

            if (getConfig() != null && getConfig().environment != null && getConfig().environment.containsKey(AuctionApplication.getFlavor())) {
                return getConfig().environment.get(AuctionApplication.getFlavor()).get("default");
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        if ("genie-x".equals(AuctionApplication.getFlavor())) {
            return "https://staging-alpha.example";
        } else if ("genie-th".equals(AuctionApplication.getFlavor())) {
            return "https://beta.example";
        } else if ("carro-express".equals(AuctionApplication.getFlavor())) {
            return "https://staging-gamma.example";
        } else if ("audi".equals(AuctionApplication.getFlavor())) {
            return "https://delta.example";
        } else if ("uber".equals(AuctionApplication.getFlavor())) {
            return "https://staging-epsilon.example";
        } else if ("mpm".equals(AuctionApplication.getFlavor())) {
            return "https://zeta.example";
        } else if ("carroid".equals(AuctionApplication.getFlavor())) {
            return "https://eta.example";
        } else if ("geniewholesale".equals(AuctionApplication.getFlavor())) {
            return "https://theta.example";
        } else if ("jupiter".equals(AuctionApplication.getFlavor())) {
            return "https://iota.example";
        }
        else {
            return "https://kappa.example";
        }
    }

    /**
     * Same lookup and fallback as getDefaultUrl, but it reads the "alternative" entry. For some
     * flavors the fixed fallbacks differ from getDefaultUrl's.
     */
    public static String getAlternativeUrl() {
        try {

            if (getConfig() != null && getConfig().environment != null && getConfig().environment.containsKey(AuctionApplication.getFlavor())) {
                return getConfig().environment.get(AuctionApplication.getFlavor()).get("alternative");
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        if ("genie-x".equals(AuctionApplication.getFlavor())) {
            return "https://alpha.example";
        } else if ("genie-th".equals(AuctionApplication.getFlavor())) {
            return "https://beta.example";
        } else if ("carro-express".equals(AuctionApplication.getFlavor())) {
            return "https://staging-gamma.example";
        } else if ("audi".equals(AuctionApplication.getFlavor())) {
            return "https://delta.example";
        } else if ("uber".equals(AuctionApplication.getFlavor())) {
            return "https://epsilon.example";
        } else if ("mpm".equals(AuctionApplication.getFlavor())) {
            return "https://zeta.example";
        } else if ("carroid".equals(AuctionApplication.getFlavor())) {
            return "https://eta.example";
        } else if ("geniewholesale".equals(AuctionApplication.getFlavor())) {
            return "https://staging-theta.example";
        }
        else if ("jupiter".equals(AuctionApplication.getFlavor())) {
            return "https://iota.example";
        } else {
            return "https://kappa.example";
        }
    }


    /**
     * Prefs key written by savePhone and removed by clearPhone.
     */
    private static final String PHONE_KEY = "Phone";

    public static void savePhone(String phone) {
        PrefsHelper.putString(PHONE_KEY, phone);
    }

    public static void clearPhone() {
        PrefsHelper.remove(PHONE_KEY);
    }

    public static SortedMap<String, String> getOwnerIdTypes() {
        // Precondition: the config is loaded and has a dropDownList entry for the current flavor;
        // nothing here handles either being absent. The other dropdown getters follow the same
        // path and read a different field.
        return getConfig().dropDownList.get(AuctionApplication.getFlavor()).ownerIdType;
    }

    public static LinkedTreeMap<String, String> getCarConditions() {
        return getConfig().dropDownList.get(AuctionApplication.getFlavor()).carCondition;
    }

    public static ConfigurationResponse.ColorMapping getBidColorMapping(String status) {
        // Two-level lookup, bidColorMapping[flavor][status].
        return getConfig().bidColorMapping.get(AuctionApplication.getFlavor()).get(status);
    }

    public static List<String> getModuleAccess(String role) {
        // Returns null when the config has no moduleAccess at all; otherwise it looks up
        // moduleAccess[flavor][role].
        if (getConfig().moduleAccess != null) {
            return getConfig().moduleAccess.get(AuctionApplication.getFlavor()).get(role);
        } else {
            return null;
        }
    }

    public static LinkedTreeMap<String, String> getTransmissions() {
        return getConfig().dropDownList.get(AuctionApplication.getFlavor()).transmission;
    }

    public static LinkedTreeMap<String, LinkedTreeMap<String, String>> getCompanies() {
        try {
            // Keyed by the fixed key "hy", not by the flavor. Any failure, including a missing
            // config, returns null without logging.
            return getConfig().company.get("hy");
        } catch (Exception e) {
            return null;
        }
    }


    public static LinkedTreeMap<String, String> getEngineCcOptions() {
        return getConfig().dropDownList.get(AuctionApplication.getFlavor()).engineCC;
    }

    public static LinkedTreeMap<String, String> getAuctionTypes() {
        return getConfig().dropDownList.get(AuctionApplication.getFlavor()).auctionType;
    }

    public static LinkedTreeMap<String, String> getAuctionTimeLimits() {
        return getConfig().dropDownList.get(AuctionApplication.getFlavor()).auctionTimeLimit;
    }

    public static String getMessage(String code) {
        // An empty string is the default when the code has no entry.
        return getMessageOrDefault(code, "");
    }

    public static String getMessageOrDefault(String code, String defaultValued) {
        // A null config goes to the default; otherwise the flavor's messageConfirmationList entry
        // must exist. Example: code "x" stored with message "m" returns "m", and an absent "x"
        // returns defaultValued.
        if (getConfig() != null && getConfig().messageConfirmationList.get(AuctionApplication.getFlavor()).containsKey(code)) {
            return getConfig().messageConfirmationList.get(AuctionApplication.getFlavor()).get(code).message;
        } else {
            return defaultValued;
        }
    }

    public static String getMessageOptions(String code, String defaultValued) {
        // Same test as getMessageOrDefault, but it returns the entry's options string.
        if (getConfig() != null && getConfig().messageConfirmationList.get(AuctionApplication.getFlavor()).containsKey(code)) {
            return getConfig().messageConfirmationList.get(AuctionApplication.getFlavor()).get(code).options;
        } else {
            return defaultValued;
        }
    }

    public static String getTitle(String code) {
        return getTitleOrDefault(code, "");
    }

    public static String getTitleOrDefault(String code, String defaultTitle) {
        // Unlike getMessageOrDefault, there is no null-config test first, so the config must
        // already be loaded.
        if (getConfig().messageConfirmationList.get(AuctionApplication.getFlavor()).containsKey(code)) {
            return getConfig().messageConfirmationList.get(AuctionApplication.getFlavor()).get(code).title;
        } else {
            return defaultTitle;
        }
    }

    public static List<ConfigurationResponse.SidebarDetail> getSidebarItems() {
        // Both the copy and the key are the default flavor's, not the current one's.
        return getAppConfig().sideBarConfig.get(AuctionApplication.getDefaultFlavor());
    }

    public static List<ConfigurationResponse.SidebarDetail> getAppSwitcherItems() {
        // Keyed the same way as getSidebarItems.
        return getAppConfig().appSwitcherConfig.get(AuctionApplication.getDefaultFlavor());
    }

    public static List<ConfigurationResponse.BannerDetail> getBanners(String role) {
        // Uses the role's banners when the role is non-empty and is a key, and the "generic" list
        // otherwise. Example: with keys {"a", "generic"}, role "a" gets the "a" list, while role
        // "b" or an empty role gets "generic".
        if (!TextUtils.isEmpty(role) && new ArrayList<>(getConfig().bannerConfigV2.get(AuctionApplication.getFlavor()).keySet()).contains(role)) {
            return getConfig().bannerConfigV2.get(AuctionApplication.getFlavor()).get(role);
        } else {
            return getConfig().bannerConfigV2.get(AuctionApplication.getFlavor()).get("generic");
        }
    }

    public static LinkedTreeMap<String, ConfigurationResponse.ModuleDisplay> getModuleDisplays() {
        return getConfig().moduleDisplayV2.get(AuctionApplication.getFlavor());
    }

    public static ConfigurationResponse.MessageConfirmation getBidConfirmation() {
        try {
            // Any error, including a missing config, is logged and returned as null.
            return getConfig().messageConfirmationList.get(AuctionApplication.getFlavor()).get("bid_confirmation");
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return null;
    }

    public static ConfigurationResponse.MessageConfirmation getLogoutConfirmation() {
        try {
            // Same handling as getBidConfirmation, for the "logout_confirmation" entry.
            return getConfig().messageConfirmationList.get(AuctionApplication.getFlavor()).get("logout_confirmation");
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return null;
    }

    public static SortedMap<String, String> getCountries() {
        // The country list is not split by flavor.
        return getConfig().countryList;
    }

    public static LinkedTreeMap<String, String> getOpcOptions() {
        return getConfig().dropDownList.get(AuctionApplication.getFlavor()).opcOption;
    }

    public static LinkedTreeMap<String, String> getPiCarOptions() {
        return getConfig().dropDownList.get(AuctionApplication.getFlavor()).piCarOption;
    }

    public static String getCdnUrl() {
        // Also flavor-independent; the config must be loaded.
        return getConfig().cdnUrl;
    }

    public static String getThumbnailUrlAppend() {
        try {
            // Reads cdnUrlAppends["url_append"]["thumbnail"]. Any exception is printed as a stack
            // trace rather than sent to ErrorLogger, and the method returns an empty string.
            return getConfig().cdnUrlAppends.get("url_append").get("thumbnail");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getGalleryUrlAppend() {
        try {
            // Same path and failure handling as getThumbnailUrlAppend, for "gallery".
            return getConfig().cdnUrlAppends.get("url_append").get("gallery");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static List<SortedMap<String, String>> getTabs(String role, String screen) {
        // Each screen name selects one field of the flavor's tabsConfig. Within it the role's tab
        // list is used when the role is a key, and the "generic" list otherwise. Example: screen
        // "award" with a role not among awardTabs' keys returns awardTabs["generic"].
        switch (screen) {
            case "auction_list":
                if (new ArrayList<>(getConfig().tabsConfig.get(AuctionApplication.getFlavor()).auctionTabs.keySet()).contains(role)) {
                    return getConfig().tabsConfig.get(AuctionApplication.getFlavor()).auctionTabs.get(role);
                } else {
                    return getConfig().tabsConfig.get(AuctionApplication.getFlavor()).auctionTabs.get("generic");
                }
            case "auction_history":
                if (new ArrayList<>(getConfig().tabsConfig.get(AuctionApplication.getFlavor()).auctionHistoryTabs.keySet()).contains(role)) {
                    return getConfig().tabsConfig.get(AuctionApplication.getFlavor()).auctionHistoryTabs.get(role);
                } else {
                    return getConfig().tabsConfig.get(AuctionApplication.getFlavor()).auctionHistoryTabs.get("generic");
                }
            case "bid_history":
                if (new ArrayList<>(getConfig().tabsConfig.get(AuctionApplication.getFlavor()).bidsHistoryTabs.keySet()).contains(role)) {
                    return getConfig().tabsConfig.get(AuctionApplication.getFlavor()).bidsHistoryTabs.get(role);
                } else {
                    return getConfig().tabsConfig.get(AuctionApplication.getFlavor()).bidsHistoryTabs.get("generic");
                }
            case "award":
                if (new ArrayList<>(getConfig().tabsConfig.get(AuctionApplication.getFlavor()).awardTabs.keySet()).contains(role)) {
                    return getConfig().tabsConfig.get(AuctionApplication.getFlavor()).awardTabs.get(role);
                } else {
                    return getConfig().tabsConfig.get(AuctionApplication.getFlavor()).awardTabs.get("generic");
                }
            case "receiving":
                if (new ArrayList<>(getConfig().tabsConfig.get(AuctionApplication.getFlavor()).receivingTabs.keySet()).contains(role)) {
                    return getConfig().tabsConfig.get(AuctionApplication.getFlavor()).receivingTabs.get(role);
                } else {
                    return getConfig().tabsConfig.get(AuctionApplication.getFlavor()).receivingTabs.get("generic");
                }
            case "delivery":
                if (new ArrayList<>(getConfig().tabsConfig.get(AuctionApplication.getFlavor()).deliveryTabs.keySet()).contains(role)) {
                    return getConfig().tabsConfig.get(AuctionApplication.getFlavor()).deliveryTabs.get(role);
                } else {
                    return getConfig().tabsConfig.get(AuctionApplication.getFlavor()).deliveryTabs.get("generic");
                }
            case "approval":
                if (new ArrayList<>(getConfig().tabsConfig.get(AuctionApplication.getFlavor()).approvalTabs.keySet()).contains(role)) {
                    return getConfig().tabsConfig.get(AuctionApplication.getFlavor()).approvalTabs.get(role);
                } else {
                    return getConfig().tabsConfig.get(AuctionApplication.getFlavor()).approvalTabs.get("generic");
                }
            case "new_cars":
                if (new ArrayList<>(getConfig().tabsConfig.get(AuctionApplication.getFlavor()).newCarsTabs.keySet()).contains(role)) {
                    return getConfig().tabsConfig.get(AuctionApplication.getFlavor()).newCarsTabs.get(role);
                } else {
                    return getConfig().tabsConfig.get(AuctionApplication.getFlavor()).newCarsTabs.get("generic");
                }
            case "new_orders":
                if (new ArrayList<>(getConfig().tabsConfig.get(AuctionApplication.getFlavor()).newOrdersTabs.keySet()).contains(role)) {
                    return getConfig().tabsConfig.get(AuctionApplication.getFlavor()).newOrdersTabs.get(role);
                } else {
                    return getConfig().tabsConfig.get(AuctionApplication.getFlavor()).newOrdersTabs.get("generic");
                }
        }
        // Reached only for a screen name that matches no case.
        return null;
    }

    public static LinkedTreeMap<String, String> getApiV4() {
        // Returns the flavor's "v4" map from apiList.
        return getConfig().apiList.get(AuctionApplication.getFlavor()).get("v4");
    }

    public static List<ConfigurationResponse.SortOption> getAuctionSortOptions() {
        // Each sort-option getter reads its own map, keyed by the current flavor.
        return getConfig().auctionSortOptions.get(AuctionApplication.getFlavor());
    }

    public static List<ConfigurationResponse.SortOption> getDeliverySortOptions() {
        return getConfig().deliverySortOptions.get(AuctionApplication.getFlavor());
    }

    public static List<ConfigurationResponse.SortOption> getReceivingSortOptions() {
        return getConfig().receivingSortOptions.get(AuctionApplication.getFlavor());
    }

    public static List<ConfigurationResponse.SortOption> getInventorySortOptions() {
        return getConfig().inventorySortOptions.get(AuctionApplication.getFlavor());
    }

    public static List<ConfigurationResponse.SortOption> getOrderSortOptions() {
        return getConfig().orderSortOptions.get(AuctionApplication.getFlavor());
    }

    public static String getDeepLinkUrl() {
        // Two-level lookup, deepLinkingUrl[flavor]["url"].
        return getConfig().deepLinkingUrl.get(AuctionApplication.getFlavor()).get("url");
    }

    public static LinkedTreeMap<String, String> getFuelOptions() {
        return getConfig().dropDownList.get(AuctionApplication.getFlavor()).fuel;
    }


    public static String getAppRule(String key) {
        // Returns the raw string of a per-flavor rule; callers parse it themselves, as
        // isQuoteRequired and getMainPageColumns do.
        return getConfig().appRules.get(AuctionApplication.getFlavor()).get(key);
    }

    public static Boolean isQuoteRequired() {
        // Boolean.valueOf(String) is true only for "true" in any letter case. "yes", "1" or a
        // missing rule (null) all give false.
        return Boolean.valueOf(getConfig().appRules.get(AuctionApplication.getFlavor()).get("need_quote"));
    }


    public static Boolean isQuickDepreciationCalculatorEnabled() {
        // Parsed the same way as isQuoteRequired.
        return Boolean.valueOf(getConfig().appRules.get(AuctionApplication.getFlavor()).get("quick_depreciation_calculator"));
    }

    public static ConfigurationResponse.ScreenDisplayLabel getAuctionListLabel(String key) {
        try {
            // Each label getter walks screensDisplays[flavor], then the screen's map, then the
            // key. It turns any failure, such as a missing config or no entry for the flavor, into
            // null without logging.
            return getConfig().screensDisplays.get(AuctionApplication.getFlavor()).auctionListDisplay.get(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static ConfigurationResponse.ScreenDisplayLabel getUploadScreenLabel(String key) {
        try {
            return getConfig().screensDisplays.get(AuctionApplication.getFlavor()).uploadScreenDisplay.get(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static ConfigurationResponse.ScreenDisplayLabel getAuctionDetailLabel(String key) {
        try {
            return getConfig().screensDisplays.get(AuctionApplication.getFlavor()).auctionDetailDisplay.get(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static ConfigurationResponse.ScreenDisplayLabel getAwardDetailLabel(String key) {
        try {
            return getConfig().screensDisplays.get(AuctionApplication.getFlavor()).awardDetailDisplay.get(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static ConfigurationResponse.ScreenDisplayLabel getReceivingReceiptLabel(String key) {
        try {
            return getConfig().screensDisplays.get(AuctionApplication.getFlavor()).receivingReceiptDisplay.get(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static ConfigurationResponse.ScreenDisplayLabel getCalculatorDisplayLabel(String key) {
        try {
            return getConfig().screensDisplays.get(AuctionApplication.getFlavor()).calculatorDisplay.get(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static ConfigurationResponse.ScreenDisplayLabel getCalculatorScreenLabel(String key) {
        // Reads calculatorDisplay, the same map as getCalculatorDisplayLabel, so both return the
        // same label for a given key.
        try {
            return getConfig().screensDisplays.get(AuctionApplication.getFlavor()).calculatorDisplay.get(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static ConfigurationResponse.ScreenDisplayLabel getInventoryLabel(String key) {
        try {
            return getConfig().screensDisplays.get(AuctionApplication.getFlavor()).inventoryDisplay.get(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static ConfigurationResponse.ScreenDisplayLabel getOrderLabel(String key) {
        try {
            return getConfig().screensDisplays.get(AuctionApplication.getFlavor()).orderDisplay.get(key);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getCurrency() {
        // Returns the currency string from the flavor's app rules unparsed.
        return getConfig().appRules.get(AuctionApplication.getFlavor()).get("currency");
    }

    public static int getMainPageColumns() {
        // Uses the flavor's rules when present and the "generic" rules otherwise.
        // "mobile_basic_1_column" gives 1 and "mobile_basic_2_column" gives 2. Any other layout
        // value also ends at the final return 2. The main_page_layout rule must be present,
        // because its value is compared directly.
        if (getConfig().appRules.get(AuctionApplication.getFlavor())!= null) {
            if (getConfig().appRules.get(AuctionApplication.getFlavor()).get("main_page_layout").equals("mobile_basic_1_column")) {
                return 1;
            } else if (getConfig().appRules.get(AuctionApplication.getFlavor()).get("main_page_layout").equals("mobile_basic_2_column")) {
                return 2;
            }
        } else {
            if (getConfig().appRules.get("generic").get("main_page_layout").equals("mobile_basic_1_column")) {
                return 1;
            } else if (getConfig().appRules.get("generic").get("main_page_layout").equals("mobile_basic_2_column")) {
                return 2;
            }
        }

        return 2;
    }

    public static List<String> getLocations() {
        // Location names for the current flavor.
        return getConfig().location.get(AuctionApplication.getFlavor());
    }

    public static List<String> getModuleFirstAccess(String role) {
        // Reads the default-flavor copy but keys it by the current flavor, unlike getSidebarItems,
        // which keys by the default flavor.
        return getAppConfig().moduleFirstAccess.get(AuctionApplication.getFlavor()).get(role);
    }
}
