/*
 * Dagger factory that builds a SensorDataRepository from a single API service provider.
 */
package com.ixlevik.air.device.repository;

import com.ixlevik.air.data.remote.api.UhooApi;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class SensorDataRepositoryFactory implements Factory<SensorDataRepository> {
    private final Provider<UhooApi> apiServiceProvider;

    public SensorDataRepositoryFactory(Provider<UhooApi> apiServiceProvider) {
        this.apiServiceProvider = apiServiceProvider;
    }

    public static SensorDataRepositoryFactory create(Provider<UhooApi> apiServiceProvider) {
        return new SensorDataRepositoryFactory(apiServiceProvider);
    }

    /**
     * Static path for building the repository from an API service already in hand.
     */
    public static SensorDataRepository newInstance(UhooApi uhooApi) {
        return new SensorDataRepository(uhooApi);
    }

    @Override // Provider
    public SensorDataRepository get() {
        return newInstance(this.apiServiceProvider.get());
    }
}
