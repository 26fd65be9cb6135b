package com.ifttt.api;

import android.net.Uri;

import com.ifttt.Applet;
import com.ifttt.IftttApiClient;

/**
 * Stand-in for the IFTTT SDK's applet configuration API (not served): POST /applets/{id}/enable and
 * /disable; the API stand-in keeps the applet's state.
 */
public final class AppletConfigApi {

    private final IftttApiClient client;

    public AppletConfigApi(IftttApiClient client) {
        this.client = client;
    }

    public PendingResult<Applet> enableApplet(String serviceId, String appletId) {
        return new PendingResult<>(client, "POST", "/applets/" + Uri.encode(appletId) + "/enable", Applet.class);
    }

    public PendingResult<Applet> disableApplet(String serviceId, String appletId) {
        return new PendingResult<>(client, "POST", "/applets/" + Uri.encode(appletId) + "/disable", Applet.class);
    }
}
