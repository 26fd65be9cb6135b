package com.ixlevik.air.device.repository;

import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.data.remote.api.AuraDeviceApi;

/**
 * Builds a BuildingRepository from an AuraDeviceApi provider and a UhooApp provider.
 */
public final class BuildingRepositoryFactory implements d.b.d_2<BuildingRepository> {
    private final f.a.a<AuraDeviceApi> apiServiceProvider;
    private final f.a.a<UhooApp> appProvider;

    public BuildingRepositoryFactory(f.a.a<AuraDeviceApi> apiServiceProvider, f.a.a<UhooApp> appProvider) {
        this.apiServiceProvider = apiServiceProvider;
        this.appProvider = appProvider;
    }

    public static BuildingRepositoryFactory create(f.a.a<AuraDeviceApi> apiServiceProvider, f.a.a<UhooApp> appProvider) {
        return new BuildingRepositoryFactory(apiServiceProvider, appProvider);
    }

    public static BuildingRepository newInstance(AuraDeviceApi auraDeviceApi, UhooApp uhooApp) {
        return new BuildingRepository(auraDeviceApi, uhooApp);
    }

    @Override // f.a.a
    public BuildingRepository get() {
        // Every get() makes a new repository from the providers' current values. Nothing is cached
        // here.
        return newInstance(this.apiServiceProvider.get(), this.appProvider.get());
    }
}
