/*
 * Checks both directions of the SecurityType code mapping. "0" to "3" parse to OPEN, WEP, WPA1 and
 * WPA2, and an unrecognised string such as "WPA3" gives UNKNOWN. Each known type goes to its code
 * with getIntValue and back unchanged, while UNKNOWN's code is 4.
 */
package app.netconfig.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SecurityTypeTest {

    @Test
    public void securityCodesOfTheDeviceMapBothWays() {
        assertEquals(SecurityType.OPEN, SecurityType.parseString("0"));
        assertEquals(SecurityType.WEP, SecurityType.parseString("1"));
        assertEquals(SecurityType.WPA1, SecurityType.parseString("2"));
        assertEquals(SecurityType.WPA2, SecurityType.parseString("3"));
        assertEquals(SecurityType.UNKNOWN, SecurityType.parseString("WPA3"));
        for (SecurityType type : new SecurityType[]{SecurityType.OPEN, SecurityType.WEP, SecurityType.WPA1, SecurityType.WPA2}) {
            assertEquals(type, SecurityType.parseString(String.valueOf(SecurityType.getIntValue(type))));
        }
        assertEquals(4, SecurityType.getIntValue(SecurityType.UNKNOWN));
    }
}
