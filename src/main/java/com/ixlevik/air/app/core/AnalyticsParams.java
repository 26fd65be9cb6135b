/*
 * Builds the string maps attached to Flurry events. The "User" variants first set Flurry's user id
 * from the stored username, which is an empty string when none is stored, and then delegate to the
 * plain builders. Each map leaves out any null argument but always carries a deviceInfo entry
 * built from the request user agent.
 */
package com.ixlevik.air.app.core;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.ixlevik.air.app.wifi.MultipartRequest;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsParams {
    public static Map<String, String> buildUserParams(Context context, String title, String accessPoint, String targetAccessPoint) {
        String user = PushPrefs.getUsername(context);
        FlurryAgent.setUserId(user);
        return buildParams(context, title, accessPoint, targetAccessPoint);
    }

    public static Map<String, String> buildParams(Context context, String title, String accessPoint, String targetAccessPoint) {
        // A fresh HashMap is made per call, so callers may add their own entries without affecting
        // other events.
        Map<String, String> params = new HashMap<String, String>();
        if (title != null) {
            params.put("title", title);
        }
        if (accessPoint != null) {
            params.put("uHooAP", accessPoint);
        }
        if (targetAccessPoint != null) {
            params.put("targetWiFi", targetAccessPoint);
        }

        params.put("deviceInfo", MultipartRequest.buildUserAgent(context));
        return params;
    }

    public static Map<String, String> buildUserErrorParams(Context context, String title) {
        String user = PushPrefs.getUsername(context);
        FlurryAgent.setUserId(user);
        return buildErrorParams(context, title);
    }

    /**
     * Error variant: the title goes under errorTitle instead of title, and no access-point keys
     * are added.
     */
    public static Map<String, String> buildErrorParams(Context context, String title) {
        Map<String, String> params = new HashMap<String, String>();
        if (title != null) {
            params.put("errorTitle", title);
        }
        params.put("deviceInfo", MultipartRequest.buildUserAgent(context));
        return params;
    }
}
