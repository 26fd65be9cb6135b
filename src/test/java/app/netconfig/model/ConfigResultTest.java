/*
 * Fixes which ConfigResult values ask for a device reset: the first four asserted, success and
 * EMPTY_SSID among them, do not, while the wrong-password, timeout and failed-configuration
 * results do.
 */
package app.netconfig.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ConfigResultTest {

    @Test
    public void onlyFailuresOfTheConfigurationItselfAskForADeviceReset() {
        assertFalse(ConfigResult.SUCCESS.mustReset());
        assertFalse(ConfigResult.UHOO_NOT_CONNECTED.mustReset());
        assertFalse(ConfigResult.UHOO_INVALID.mustReset());
        assertFalse(ConfigResult.EMPTY_SSID.mustReset());
        assertTrue(ConfigResult.WRONG_WIFI_PASSWORD.mustReset());
        assertTrue(ConfigResult.CONFIG_TIMEOUT.mustReset());
        assertTrue(ConfigResult.FAILED_CONFIG.mustReset());
    }
}
