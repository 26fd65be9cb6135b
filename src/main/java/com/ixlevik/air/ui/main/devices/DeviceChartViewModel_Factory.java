/*
 * A Dagger factory that builds DeviceChartViewModel from a repository provider and an app
 * provider. get() reads both providers on every call and builds a new view model each time. The
 * static newInstance lets callers construct one directly from values they already have.
 */
package com.ixlevik.air.ui.main.devices;

import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.device.repository.SensorDataRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceChartViewModel_Factory implements Factory<DeviceChartViewModel> {

    private final Provider<SensorDataRepository> repositoryProvider;
    private final Provider<UhooApp> appProvider;

    public DeviceChartViewModel_Factory(Provider<SensorDataRepository> repositoryProvider, Provider<UhooApp> appProvider) {
        this.repositoryProvider = repositoryProvider;
        this.appProvider = appProvider;
    }

    public static DeviceChartViewModel_Factory create(Provider<SensorDataRepository> repositoryProvider, Provider<UhooApp> appProvider) {
        return new DeviceChartViewModel_Factory(repositoryProvider, appProvider);
    }

    public static DeviceChartViewModel newInstance(SensorDataRepository repository, UhooApp app) {
        return new DeviceChartViewModel(repository, app);
    }

    /**
     * Whether repeated calls share the same repository and app depends only on how those providers
     * are scoped.
     */
    public DeviceChartViewModel get() {
        return newInstance(repositoryProvider.get(), appProvider.get());
    }
}
