/*
 * Dagger factory that builds a DeviceRepository from providers of the main API service and the
 * application object.
 */
package com.ixlevik.air.device.repository;

import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.data.remote.api.UhooApi;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class DeviceRepositoryFactory implements Factory<DeviceRepository> {
    private final Provider<UhooApi> apiServiceProvider;
    private final Provider<UhooApp> appProvider;

    public DeviceRepositoryFactory(Provider<UhooApi> apiServiceProvider, Provider<UhooApp> appProvider) {
        this.apiServiceProvider = apiServiceProvider;
        this.appProvider = appProvider;
    }

    public static DeviceRepositoryFactory create(Provider<UhooApi> apiServiceProvider, Provider<UhooApp> appProvider) {
        return new DeviceRepositoryFactory(apiServiceProvider, appProvider);
    }

    /**
     * Direct construction path for callers that already hold both dependencies.
     */
    public static DeviceRepository newInstance(UhooApi uhooApi, UhooApp uhooApp) {
        return new DeviceRepository(uhooApi, uhooApp);
    }

    @Override // Provider
    public DeviceRepository get() {
        return newInstance(this.apiServiceProvider.get(), this.appProvider.get());
    }
}
