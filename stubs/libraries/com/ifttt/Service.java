package com.ifttt;

/**
 * Stand-in for the IFTTT SDK's Service (not served): a service an applet connects.
 */
public final class Service {

    public final String name;
    public final String colorIconUrl;
    public final int brandColor;

    public Service(String name, String colorIconUrl, int brandColor) {
        this.name = name;
        this.colorIconUrl = colorIconUrl;
        this.brandColor = brandColor;
    }
}
