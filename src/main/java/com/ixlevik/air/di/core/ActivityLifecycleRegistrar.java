/*
 * Wires dependency injection into the Android lifecycle. register builds the Dagger component,
 * injects it into the application, then listens for activity creation. Each created activity goes
 * through attachInjectors to injectActivity. That method injects the activity when it implements
 * HasAndroidInjector, and for a FragmentActivity it hooks fragment creation so fragments get
 * injected too. Only activities created after register runs are seen, so register has to run
 * before the first activity starts.
 */
package com.ixlevik.air.di.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.di.DaggerAppComponent;

import dagger.android.AndroidInjection;
import dagger.android.HasAndroidInjector;

public final class ActivityLifecycleRegistrar {
    public static final ActivityLifecycleRegistrar INSTANCE = new ActivityLifecycleRegistrar();

    private ActivityLifecycleRegistrar() {
    }

    /**
     * Static bridge from the lifecycle callback to the private injectActivity of the given
     * registrar; the callback always passes INSTANCE.
     */
    public static final void attachInjectors(final ActivityLifecycleRegistrar registrar, Activity activity) {
        registrar.injectActivity(activity);
    }

    private final void injectActivity(Activity activity) {
        // Only activities implementing HasAndroidInjector are injected; others pass through untouched.
        if (activity instanceof HasAndroidInjector) {
            // AndroidInjection obtains the injector through the Application, so this relies on
            // register having injected the application first.
            AndroidInjection.inject(activity);
        }
        // Each created FragmentActivity gets its own new FragmentInjectionCallbacks on its fragment
        // manager.
        if (activity instanceof FragmentActivity) {
            ((FragmentActivity) activity).getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentInjectionCallbacks(), true);
        }
    }

    public static final void register(UhooApp application) {
        // The component is built and injected into the application before the callbacks are
        // registered, so the application's injectors are ready when the first activity is created.
        DaggerAppComponent.builder().application(application).build().inject(application);

        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                // Dispatched from within Activity.onCreate, so the activity's injected fields are
                // set once its super.onCreate call returns.
                attachInjectors(ActivityLifecycleRegistrar.INSTANCE, activity);
            }

            // The remaining lifecycle events need no injection work and are left empty.
            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
