package com.ixlevik.air.device.repository;

import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.data.remote.api.AuraDeviceApi;

/**
 * Builds a DeviceRegistrationRepository from an AuraDeviceApi provider and a UhooApp provider.
 */
public final class DeviceRegistrationRepositoryFactory implements d.b.d_2<DeviceRegistrationRepository> {
    private final f.a.a<AuraDeviceApi> apiServiceProvider;
    private final f.a.a<UhooApp> appProvider;

    public DeviceRegistrationRepositoryFactory(f.a.a<AuraDeviceApi> apiServiceProvider, f.a.a<UhooApp> appProvider) {
        this.apiServiceProvider = apiServiceProvider;
        this.appProvider = appProvider;
    }

    public static DeviceRegistrationRepositoryFactory create(f.a.a<AuraDeviceApi> apiServiceProvider, f.a.a<UhooApp> appProvider) {
        return new DeviceRegistrationRepositoryFactory(apiServiceProvider, appProvider);
    }

    public static DeviceRegistrationRepository newInstance(AuraDeviceApi auraDeviceApi, UhooApp uhooApp) {
        return new DeviceRegistrationRepository(auraDeviceApi, uhooApp);
    }

    @Override // f.a.a
    public DeviceRegistrationRepository get() {
        // Every get() makes a new repository from the providers' current values.
        return newInstance(this.apiServiceProvider.get(), this.appProvider.get());
    }
}
