package com.ixlevik.air.app.core;

import android.content.Context;
import android.util.Log;

import androidx.core.app.k_2;

import app.transmit.a;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.google.android.libraries.places.api.Places;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixlevik.air.di.core.ActivityLifecycleRegistrar;
import com.ixlevik.air.network.AuthSessionManager;
import com.uhooair.biz.R;

/**
 * Application entry point. It builds the session store and the auth manager, and returns the
 * injector through a().
 */
public class UhooApp extends b.p.b_2 implements d.a.e_2 {

    d.a.c_2<Object> injector;
    private AuthSessionManager dataComponent;
    private SessionStore sessionStore;
    private FirebaseAnalytics analytics;

    public static boolean isEnabled() {
        return true;
    }

    /**
     * Push state and its stored keys are cleared before the second call runs.
     */
    public static void logout(Context context) {
        PushPrefs.clearGcmState(context);
        k_2.c(context).b();
    }

    /**
     * Uncaught exceptions are reported to Flurry, and each new session logs a "Start Session"
     * event with device info.
     */
    private void initFlurry() {
        new FlurryAgent.Builder()
                .withCaptureUncaughtExceptions(true)
                .withContinueSessionMillis(10)
                .withLogEnabled(true)
                .withLogLevel(Log.INFO)
                .withListener(new FlurryAgentListener() {

                    @Override
                    public void onSessionStarted() {
                        FlurryAgent.setVersionName("2.8");
                        FlurryAgent.logEvent("Start Session", AnalyticsParams.buildErrorParams(getApplicationContext(), null));
                        a.a(this, "flurry started");
                    }
                })
                .build(this, "YOUR_FLURRY_API_KEY");
    }

    public AuthSessionManager getDataComponent() {
        return dataComponent;
    }

    public SessionStore getSessionStore() {
        return sessionStore;
    }

    /**
     * The order matters: SessionStore must exist before AuthSessionManager, which takes it as a
     * constructor argument.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        initFlurry();
        a.k("airsense2-app");
        sessionStore = new SessionStore(getApplicationContext());
        dataComponent = new AuthSessionManager(getApplicationContext(), sessionStore);
        analytics = FirebaseAnalytics.getInstance(this);
        m.a.a.d(new m.a.a.b_2());
        ActivityLifecycleRegistrar.register(this);
        // Places is app-wide, so the guard keeps a second onCreate path from initializing it
        // again.
        if (!Places.isInitialized()) {
            Places.initialize(this, getString(R.string.google_places_auto_key));
        }
    }

    public FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    @Override
    public d.a.b_2<Object> a() {
        return injector;
    }
}
