/*
 * Carries one Wi-Fi network's SSID, password, security type and signal; NetworkListTask creates
 * these with a null password.
 */
package app.netconfig.model;

import java.io.Serializable;

/**
 * Wifi Network details class.
 */

public class WifiNetwork implements Serializable {
    public String ssid;                      //wifi ssid
    public String password;                  //wifi password
    public SecurityType securityType;        //wifi security type
    /**
     * Signal strength as text, "0" by default; the constructor never sets it.
     */
    public String signal = "0";

    public WifiNetwork(String ssid, String password, SecurityType securityType) {
        this.ssid = ssid;
        this.password = password;
        this.securityType = securityType;
    }
}
