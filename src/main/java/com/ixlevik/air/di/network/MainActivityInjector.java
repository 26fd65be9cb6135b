package com.ixlevik.air.di.network;

import com.ixlevik.air.ui.main.MainActivity;

/**
 * Typed to MainActivity; the nested Factory must use the same argument.
 */
public interface MainActivityInjector extends d.a.b_2<MainActivity> {

    interface Factory extends d.a.b_2.a<MainActivity> {}
}
