/*
 * Lifecycle listener that injects each created fragment marked FragmentInjectable;
 * ActivityLifecycleRegistrar installs one for each FragmentActivity.
 */
package com.ixlevik.air.di.core;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import dagger.android.support.AndroidSupportInjection;

public final class FragmentInjectionCallbacks extends FragmentManager.FragmentLifecycleCallbacks {
    FragmentInjectionCallbacks() {}

    // Injects fragments marked as injectable once they are created.
    @Override
    public void onFragmentCreated(FragmentManager fm, Fragment f, Bundle bundle) {
        if (f instanceof FragmentInjectable) {
            // onFragmentCreated fires after the fragment's own onCreate, so injected fields are
            // not yet set inside onCreate.
            AndroidSupportInjection.inject(f);
        }
    }
}
