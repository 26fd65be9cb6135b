/*
 * Dagger factory that builds an AuraDeviceRepository from an API provider and an app provider.
 * get() asks each provider for its value on every call and passes both to newInstance, so each
 * call returns a new repository. create() only wraps the providers in a factory, and newInstance()
 * builds a repository from values already in hand.
 */
package com.ixlevik.air.device.repository;

import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.data.remote.api.AuraDeviceApi;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class AuraDeviceRepositoryFactory implements Factory<AuraDeviceRepository> {
    private final Provider<AuraDeviceApi> apiServiceProvider;
    private final Provider<UhooApp> appProvider;

    public AuraDeviceRepositoryFactory(Provider<AuraDeviceApi> apiServiceProvider, Provider<UhooApp> appProvider) {
        this.apiServiceProvider = apiServiceProvider;
        this.appProvider = appProvider;
    }

    @Override
    public AuraDeviceRepository get() {
        return newInstance(this.apiServiceProvider.get(), this.appProvider.get());
    }

    public static AuraDeviceRepositoryFactory create(Provider<AuraDeviceApi> apiServiceProvider, Provider<UhooApp> appProvider) {
        return new AuraDeviceRepositoryFactory(apiServiceProvider, appProvider);
    }

    public static AuraDeviceRepository newInstance(AuraDeviceApi apiService, UhooApp app) {
        return new AuraDeviceRepository(apiService, app);
    }
}
