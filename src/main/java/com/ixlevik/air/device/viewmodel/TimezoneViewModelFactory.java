/*
 * Dagger factory that builds TimezoneViewModel from providers of its TimezoneRequest repository
 * and the application.
 */
package com.ixlevik.air.device.viewmodel;

import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.device.repository.TimezoneRequest;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TimezoneViewModelFactory implements Factory<TimezoneViewModel> {

    private final Provider<TimezoneRequest> repositoryProvider;
    private final Provider<UhooApp> appProvider;

    public TimezoneViewModelFactory(Provider<TimezoneRequest> repositoryProvider, Provider<UhooApp> appProvider) {
        this.repositoryProvider = repositoryProvider;
        this.appProvider = appProvider;
    }

    public static TimezoneViewModelFactory create(Provider<TimezoneRequest> repositoryProvider, Provider<UhooApp> appProvider) {
        return new TimezoneViewModelFactory(repositoryProvider, appProvider);
    }


    public static TimezoneViewModel newInstance(TimezoneRequest repository, UhooApp app) {
        return new TimezoneViewModel(repository, app);
    }

    /**
     * Reads both providers on every call and returns a new view model; the static create and
     * newInstance build the factory or the view model directly.
     */
    @Override
    public TimezoneViewModel get() {
        return newInstance(repositoryProvider.get(), appProvider.get());
    }
}
