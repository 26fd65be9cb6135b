/*
 * Writes the given injector straight into the application's injector field, replacing any earlier
 * one; a null is stored as given.
 */
package com.ixlevik.air.app.core;

import dagger.android.DispatchingAndroidInjector;

/**
 * Sets the application's injector, which androidInjector() hands to the screens.
 */
public final class UhooApp_MembersInjector {
    public static void injectAndroidInjector(UhooApp instance, DispatchingAndroidInjector<Object> androidInjector) {
        instance.injector = androidInjector;
    }
}
