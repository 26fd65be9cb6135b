package com.ixlevik.air.di.core;

/**
 * A fragment which is injectable using dagger.
 */
public interface FragmentInjectable {
}
