/*
 * Sets up app-wide services when the process starts. onCreate starts Flurry first so uncaught
 * exceptions are captured from then on. It creates SessionStore before AuthSessionManager because
 * the manager receives it. It then initialises Firebase and analytics, plants a Timber debug tree,
 * registers activity lifecycle handling and starts Places once. The getters return instances made
 * in onCreate, so they are null before it runs.
 */
package com.ixlevik.air.app.core;

import android.content.Context;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;
import androidx.multidex.MultiDexApplication;

import app.transmit.Logger;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryAgentListener;
import com.google.android.libraries.places.api.Places;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixlevik.air.di.core.ActivityLifecycleRegistrar;
import com.ixlevik.air.network.AuthSessionManager;
import com.uhooair.biz.R;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasAndroidInjector;
import timber.log.Timber;

/**
 * Application entry point. It builds the session store and the auth manager, and returns the
 * injector through androidInjector().
 */
public class UhooApp extends MultiDexApplication implements HasAndroidInjector {

    DispatchingAndroidInjector<Object> injector;
    private AuthSessionManager dataComponent;
    private SessionStore sessionStore;
    private FirebaseAnalytics analytics;

    /**
     * Always returns true.
     */
    public static boolean isEnabled() {
        return true;
    }

    public static void logout(Context context) {
        PushPrefs.clearGcmState(context);
        // Called from SessionStore.logout after push state is cleared; cancelAll removes every
        // notification this app has posted.
        NotificationManagerCompat.from(context).cancelAll();
    }

    private void initFlurry() {
        // Captures uncaught exceptions and logs at INFO level; the listener tags each new session
        // with a version name and logs a start event.
        new FlurryAgent.Builder()
                .withCaptureUncaughtExceptions(true)
                .withContinueSessionMillis(10)
                .withLogEnabled(true)
                .withLogLevel(Log.INFO)
                .withListener(new FlurryAgentListener() {

                    @Override
                    public void onSessionStarted() {
                        FlurryAgent.setVersionName("2.8");
                        // Passes a null title, so the event carries only deviceInfo.
                        FlurryAgent.logEvent("Start Session", AnalyticsParams.buildErrorParams(getApplicationContext(), null));
                        Logger.debug(this, "flurry started");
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

    @Override
    public void onCreate() {
        super.onCreate();
        initFlurry();
        Logger.setTag("airsense2-app");
        sessionStore = new SessionStore(getApplicationContext());
        dataComponent = new AuthSessionManager(getApplicationContext(), sessionStore);
        // Firebase's own start-up provider is not declared in this app's manifest, so the default
        // app is set up here before push or analytics use it.
        FirebaseApp.initializeApp(this);
        analytics = FirebaseAnalytics.getInstance(this);
        Timber.plant(new Timber.DebugTree());
        ActivityLifecycleRegistrar.register(this);
        // The check prevents Places from being initialised a second time in the same process.
        if (!Places.isInitialized()) {
            Places.initialize(this, getString(R.string.google_places_auto_key));
        }
    }

    public FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    @Override
    public AndroidInjector<Object> androidInjector() {
        // Returns the injector field unchanged when Dagger asks for the injector used by Android
        // components.
        return injector;
    }
}
