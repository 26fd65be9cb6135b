/*
 * Dagger factory that builds AuraDeviceViewModel from providers of its repository and the
 * application.
 */
package com.ixlevik.air.device.viewmodel;

import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.device.repository.AuraDeviceRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AuraDeviceViewModelFactory implements Factory<AuraDeviceViewModel> {

    private final Provider<AuraDeviceRepository> repositoryProvider;
    private final Provider<UhooApp> appProvider;

    public AuraDeviceViewModelFactory(Provider<AuraDeviceRepository> repositoryProvider, Provider<UhooApp> appProvider) {
        this.repositoryProvider = repositoryProvider;
        this.appProvider = appProvider;
    }

    public static AuraDeviceViewModelFactory create(Provider<AuraDeviceRepository> repositoryProvider, Provider<UhooApp> appProvider) {
        return new AuraDeviceViewModelFactory(repositoryProvider, appProvider);
    }


    public static AuraDeviceViewModel newInstance(AuraDeviceRepository repository, UhooApp app) {
        return new AuraDeviceViewModel(repository, app);
    }

    /**
     * Each call reads both providers and constructs a new view model, so this factory keeps no
     * instance of its own; create and newInstance are static shortcuts for building the factory or
     * the view model directly.
     */
    @Override
    public AuraDeviceViewModel get() {
        return newInstance(repositoryProvider.get(), appProvider.get());
    }
}
