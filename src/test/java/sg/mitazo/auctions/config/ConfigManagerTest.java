/*
 * Checks ConfigManager's lookups against a small configuration for the flavor "hy". With nothing
 * loaded, hosts fall back to fixed per-flavor values. A copy stored in prefs under a key that
 * starts with the flavor is read when a getter first needs it. A saved configuration is cached at
 * once and also written to prefs. Tabs, module lists, banners and messages are chosen by role or
 * key, and some of these have a "generic" fallback. clearCache empties the static cache before and
 * after each test.
 */
package sg.mitazo.auctions.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import carro.base.prefs.PrefsHelper;
import sg.mitazo.auctions.AuctionApplication;
import sg.mitazo.auctions.models.ConfigurationResponse;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    /**
     * Every section is keyed by the flavor "hy". The role "dealer" has its own tabs and modules,
     * and "seller" has its own banners. The message entry "empty" has a title but no message.
     */
    static final String CONFIG = "{"
            + "\"environment\":{\"hy\":{\"default\":\"https://main.test\",\"alternative\":\"https://alt.test\"}},"
            + "\"api_list\":{\"hy\":{\"v4\":{\"api.vX.mobile.update.listing\":\"/api/v4/{flavor}/listing/{id}/{flavor}\","
            + "\"api.vX.mobile.auction.list\":\"/api/v4/{flavor}/auctions\"}}},"
            + "\"app_rules\":{\"hy\":{\"main_page_layout\":\"mobile_basic_1_column\"},"
            + "\"generic\":{\"main_page_layout\":\"mobile_basic_1_column\"}},"
            + "\"module_access\":{\"hy\":{\"dealer\":[\"auction_list\",\"bid_history\"]}},"
            + "\"tabs_config\":{\"hy\":{\"auction_tabs\":{"
            + "\"dealer\":[{\"key\":\"live\",\"title\":\"Live\"}],\"generic\":[{\"key\":\"all\",\"title\":\"All\"}]}}},"
            + "\"banners_v2\":{\"hy\":{\"generic\":[{\"name\":\"welcome\"}],\"seller\":[{\"name\":\"sell\"}]}},"
            + "\"message\":{\"hy\":{\"generic\":{\"title\":\"Oops\",\"message\":\"Something went wrong\"},"
            + "\"empty\":{\"title\":\"Empty\"}}}}";

    @Before
    @After
    public void clearCache() throws Exception {
        // Both fields are private statics, so they are set through reflection. ApiEndpointsTest
        // also calls this to reset the cache.
        for (String name : new String[]{"appConfig", "brandConfig"}) {
            Field field = ConfigManager.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Test
    public void withoutConfigTheFlavorsHardCodedHostsApply() {
        // Without a configuration, hy's default and alternative hosts are the same fixed host, and
        // getMessageOrDefault returns the given default.
        assertEquals("https://kappa.example", ConfigManager.getDefaultUrl());
        assertEquals("https://kappa.example", ConfigManager.getAlternativeUrl());
        assertEquals("fallback", ConfigManager.getMessageOrDefault("generic", "fallback"));

        AuctionApplication.setFlavor("uber");
        // For "uber", the fixed default and alternative hosts differ.
        assertEquals("https://staging-epsilon.example", ConfigManager.getDefaultUrl());
        assertEquals("https://epsilon.example", ConfigManager.getAlternativeUrl());
    }

    @Test
    public void aStoredConfigIsReadFromPrefsForTheDefaultFlavorOnly() {
        // The key is the flavor, an underscore, then the class name. Nothing is cached yet, so
        // isConfigLoaded stays false until a getter reads the stored JSON.
        PrefsHelper.putString("hy_" + ConfigurationResponse.class.getName(), CONFIG);
        assertFalse(ConfigManager.isConfigLoaded());
        assertEquals("https://main.test", ConfigManager.getDefaultUrl());
        assertEquals("https://alt.test", ConfigManager.getAlternativeUrl());
        // Reading a host loaded the stored copy, so the configuration now counts as loaded.
        assertTrue(ConfigManager.isConfigLoaded());

        // Another flavor reads its own key, which holds nothing.
        AuctionApplication.setFlavor("uber");
        // isConfigLoaded answers for the current flavor, so the hy configuration read a moment ago
        // does not count for uber.
        assertFalse(ConfigManager.isConfigLoaded());
        assertEquals("https://staging-epsilon.example", ConfigManager.getDefaultUrl());
    }

    @Test
    public void savedConfigIsCachedAndPersisted() throws Exception {
        ConfigManager.saveConfig(ConfigurationResponse.fromJson(CONFIG));
        assertTrue(ConfigManager.isConfigLoaded());
        assertEquals("https://main.test", ConfigManager.getDefaultUrl());
        String key = "hy_" + ConfigurationResponse.class.getName();
        // The prefs write may finish later than saveConfig returns. The loop polls up to 100
        // times, 20 ms apart (about 2 s), until the key holds text.
        for (int i = 0; i < 100 && PrefsHelper.getString(key, "").isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals("https://main.test",
                ConfigurationResponse.fromJson(PrefsHelper.getString(key, "")).environment.get("hy").get("default"));
    }

    @Test
    public void tabsModulesBannersAndMessagesFollowTheRole() {
        ConfigManager.saveConfig(ConfigurationResponse.fromJson(CONFIG));

        // An unknown role falls back to the "generic" tab list, but an unknown screen gives null.
        assertEquals("live", ConfigManager.getTabs("dealer", "auction_list").get(0).get("key"));
        assertEquals("all", ConfigManager.getTabs("nobody", "auction_list").get(0).get("key"));
        assertNull(ConfigManager.getTabs("dealer", "unknown_screen"));

        assertEquals(Arrays.asList("auction_list", "bid_history"), ConfigManager.getModuleAccess("dealer"));
        // Module access has no generic fallback, so an unknown role gives null.
        assertNull(ConfigManager.getModuleAccess("nobody"));

        assertEquals("sell", ConfigManager.getBanners("seller").get(0).name);
        // The empty role gets the "generic" banners.
        assertEquals("welcome", ConfigManager.getBanners("").get(0).name);

        assertEquals("Something went wrong", ConfigManager.getMessage("generic"));
        assertEquals("Oops", ConfigManager.getTitle("generic"));
        assertEquals("fallback", ConfigManager.getMessageOrDefault("missing", "fallback"));
        // A stored entry without a message gives null, not the default.
        assertNull(ConfigManager.getMessageOrDefault("empty", "fallback"));
        // A missing title gives an empty string, not null.
        assertEquals("", ConfigManager.getTitle("missing"));

        // The layout "mobile_basic_1_column" gives one column.
        assertEquals(1, ConfigManager.getMainPageColumns());
    }
}
