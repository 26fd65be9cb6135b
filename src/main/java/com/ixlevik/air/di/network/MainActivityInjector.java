/*
 * Dagger injector contract for MainActivity; its nested Factory creates the injector for it.
 */
package com.ixlevik.air.di.network;

import com.ixlevik.air.ui.main.MainActivity;

import dagger.android.AndroidInjector;

public interface MainActivityInjector extends AndroidInjector<MainActivity> {

    interface Factory extends AndroidInjector.Factory<MainActivity> {}
}
