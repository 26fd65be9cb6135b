/*
 * Dagger factory that builds a BuildingRepository from an API service provider and an application
 * provider.
 */
package com.ixlevik.air.device.repository;

import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.data.remote.api.AuraDeviceApi;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class BuildingRepositoryFactory implements Factory<BuildingRepository> {
    private final Provider<AuraDeviceApi> apiServiceProvider;
    private final Provider<UhooApp> appProvider;

    public BuildingRepositoryFactory(Provider<AuraDeviceApi> apiServiceProvider, Provider<UhooApp> appProvider) {
        this.apiServiceProvider = apiServiceProvider;
        this.appProvider = appProvider;
    }

    public static BuildingRepositoryFactory create(Provider<AuraDeviceApi> apiServiceProvider, Provider<UhooApp> appProvider) {
        return new BuildingRepositoryFactory(apiServiceProvider, appProvider);
    }

    /**
     * Lets callers that already hold both dependencies construct the repository directly, without
     * going through providers.
     */
    public static BuildingRepository newInstance(AuraDeviceApi auraDeviceApi, UhooApp uhooApp) {
        return new BuildingRepository(auraDeviceApi, uhooApp);
    }

    @Override // Provider
    public BuildingRepository get() {
        return newInstance(this.apiServiceProvider.get(), this.appProvider.get());
    }
}
