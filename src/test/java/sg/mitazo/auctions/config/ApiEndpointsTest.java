/*
 * Checks how ApiEndpoints builds its URLs. With nothing configured, the flavor "hy" uses its fixed
 * host. Once a configuration is saved, each template is filled in after the configured host, and
 * toggling swaps the base host while the logout host stays put. Host choice and the cached
 * configuration are process-wide, so restore resets both around every test.
 */
package sg.mitazo.auctions.config;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sg.mitazo.auctions.models.ConfigurationResponse;

@RunWith(RobolectricTestRunner.class)
public class ApiEndpointsTest {

    /**
     * Runs both before and after each test. It flips the host back if a test left it on the
     * alternative, then empties ConfigManager's cached configs through ConfigManagerTest's
     * reflection helper.
     */
    @Before
    @After
    public void restore() throws Exception {
        if (!ApiEndpoints.isUsingDefaultUrl()) {
            ApiEndpoints.toggleHost();
        }
        new ConfigManagerTest().clearCache();
    }

    @Test
    public void theFirstConfigRequestGoesToTheFlavorsFallbackHost() {
        assertEquals("https://kappa.example/api/vx/config/hy/android/111", ApiEndpoints.getConfigUrl());
        assertEquals("https://kappa.example/api/accountkit", ApiEndpoints.getAccountKitUrl());
        // flavorHash holds the String hash of the current flavor name.
        assertEquals("hy".hashCode(), ApiEndpoints.flavorHash);
    }

    @Test
    public void templatesFillEveryPlaceholderAfterTheConfiguredHost() {
        ConfigManager.saveConfig(ConfigurationResponse.fromJson(ConfigManagerTest.CONFIG));
        assertEquals("https://main.test/api/v4/hy/listing/42/hy", ApiEndpoints.getUpdateListingUrl(42));
    }

    @Test
    public void toggleSwitchesTheHostButNotTheLogoutHost() {
        ConfigManager.saveConfig(ConfigurationResponse.fromJson(ConfigManagerTest.CONFIG));
        // One toggle moves the base to the alternative host, and a second one moves it back.
        ApiEndpoints.toggleHost();
        assertEquals("https://alt.test", ApiEndpoints.getBaseUrl());
        assertEquals("https://staging.bidhub.example/api/logout", ApiEndpoints.getLogoutUrl());
        ApiEndpoints.toggleHost();
        assertEquals("https://main.test", ApiEndpoints.getBaseUrl());
    }
}
