package com.ifttt;

import android.net.Uri;

import java.util.List;

/**
 * Stand-in for the IFTTT SDK's Applet (not served): an applet as the API returns it.
 */
public final class Applet {

    public enum Status {
        never_enabled, enabled, disabled, unknown
    }

    public final String id;
    public final String name;
    public final Status status;
    public final int enabledCount;
    public final String embedUrl;
    public final List<Service> services;

    public Applet(String id, String name, Status status, int enabledCount, String embedUrl, List<Service> services) {
        this.id = id;
        this.name = name;
        this.status = status;
        this.enabledCount = enabledCount;
        this.embedUrl = embedUrl;
        this.services = services;
    }

    /** The applet's embed page, with where to return to and who the user is as query parameters. */
    public Uri getEmbedUri(String redirectUri, String userId, String email, String inviteCode) {
        return Uri.parse(embedUrl).buildUpon()
                .appendQueryParameter("redirect_uri", redirectUri)
                .appendQueryParameter("user_id", userId)
                .appendQueryParameter("email", email)
                .appendQueryParameter("invite_code", inviteCode)
                .build();
    }
}
