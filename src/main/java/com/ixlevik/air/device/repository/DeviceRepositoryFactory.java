package com.ixlevik.air.device.repository;

import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.data.remote.api.UhooApi;

/**
 * Builds a DeviceRepository from a UhooApi provider and a UhooApp provider.
 */
public final class DeviceRepositoryFactory implements d.b.d_2<DeviceRepository> {
    private final f.a.a<UhooApi> apiServiceProvider;
    private final f.a.a<UhooApp> appProvider;

    public DeviceRepositoryFactory(f.a.a<UhooApi> apiServiceProvider, f.a.a<UhooApp> appProvider) {
        this.apiServiceProvider = apiServiceProvider;
        this.appProvider = appProvider;
    }

    public static DeviceRepositoryFactory create(f.a.a<UhooApi> apiServiceProvider, f.a.a<UhooApp> appProvider) {
        return new DeviceRepositoryFactory(apiServiceProvider, appProvider);
    }

    public static DeviceRepository newInstance(UhooApi uhooApi, UhooApp uhooApp) {
        return new DeviceRepository(uhooApi, uhooApp);
    }

    @Override // f.a.a
    public DeviceRepository get() {
        // Every get() makes a new repository. No instance is reused.
        return newInstance(this.apiServiceProvider.get(), this.appProvider.get());
    }
}
