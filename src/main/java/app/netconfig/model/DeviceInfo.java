/*
 * Holds a device's name and address; ConfigResponseTask builds its request URL from the address.
 */
package app.netconfig.model;

/**
 * Device information class.
 */

public class DeviceInfo {
    public String name;
    public String address;

    public DeviceInfo(String name, String address) {
        this.name = name;
        this.address = address;
    }

}
