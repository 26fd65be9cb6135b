package com.ixlevik.air.di.core;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.k_2;

/**
 * Fragments without the FragmentInjectable marker are never injected by this callback.
 */
public final class FragmentInjectionCallbacks extends k_2.f_2 {
    FragmentInjectionCallbacks() {}

    // Injects fragments marked as injectable once they are created.
    @Override
    public void c(k_2 fm, Fragment f, Bundle bundle) {
        if (f instanceof FragmentInjectable) {
            d.a.f.a.b(f);
        }
    }
}
