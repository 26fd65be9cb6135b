/*
 * Dagger factory that creates DeviceRegistrationRepository instances from providers of the API
 * service and the application object.
 */
package com.ixlevik.air.device.repository;

import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.data.remote.api.AuraDeviceApi;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class DeviceRegistrationRepositoryFactory implements Factory<DeviceRegistrationRepository> {
    private final Provider<AuraDeviceApi> apiServiceProvider;
    private final Provider<UhooApp> appProvider;

    /**
     * Stores the providers only; nothing is fetched from them until get() is called.
     */
    public DeviceRegistrationRepositoryFactory(Provider<AuraDeviceApi> apiServiceProvider, Provider<UhooApp> appProvider) {
        this.apiServiceProvider = apiServiceProvider;
        this.appProvider = appProvider;
    }

    public static DeviceRegistrationRepositoryFactory create(Provider<AuraDeviceApi> apiServiceProvider, Provider<UhooApp> appProvider) {
        return new DeviceRegistrationRepositoryFactory(apiServiceProvider, appProvider);
    }

    public static DeviceRegistrationRepository newInstance(AuraDeviceApi auraDeviceApi, UhooApp uhooApp) {
        return new DeviceRegistrationRepository(auraDeviceApi, uhooApp);
    }

    @Override // Provider
    public DeviceRegistrationRepository get() {
        // Reads both providers on every call and constructs a fresh repository, so no instance is
        // kept here.
        return newInstance(this.apiServiceProvider.get(), this.appProvider.get());
    }
}
