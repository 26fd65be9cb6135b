package com.google.android.libraries.places.api;

import android.content.Context;

/**
 * Stand-in for Google's Places SDK entry point (com.google.android.libraries.places 2.x/3.x, not
 * served). No geo service can be had: it only remembers that the app initialised it.
 */
public final class Places {

    private static volatile boolean initialized;

    private Places() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Context and API key are ignored here.
     */
    public static void initialize(Context context, String apiKey) {
        initialized = true;
    }
}
