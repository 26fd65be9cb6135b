package com.ifttt.api;

import android.net.Uri;

import com.google.gson.reflect.TypeToken;
import com.ifttt.Applet;
import com.ifttt.IftttApiClient;

import java.util.List;

/**
 * Stand-in for the IFTTT SDK's applets API (not served): GET /applets of a service.
 */
public final class AppletsApi {

    public enum Platform {
        android
    }

    public enum Order {
        enabled_count_asc
    }

    private final IftttApiClient client;

    public AppletsApi(IftttApiClient client) {
        this.client = client;
    }

    public PendingResult<List<Applet>> listApplets(String serviceId, Platform platform, Order order) {
        String path = "/applets?service=" + Uri.encode(serviceId) + "&platform=" + platform.name() + "&order=" + order.name();
        return new PendingResult<>(client, "GET", path, new TypeToken<List<Applet>>() {}.getType());
    }
}
