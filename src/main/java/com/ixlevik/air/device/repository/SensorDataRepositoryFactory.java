package com.ixlevik.air.device.repository;

import com.ixlevik.air.data.remote.api.UhooApi;

/**
 * Builds a SensorDataRepository from a UhooApi provider.
 */
public final class SensorDataRepositoryFactory implements d.b.d_2<SensorDataRepository> {
    private final f.a.a<UhooApi> apiServiceProvider;

    public SensorDataRepositoryFactory(f.a.a<UhooApi> apiServiceProvider) {
        this.apiServiceProvider = apiServiceProvider;
    }

    public static SensorDataRepositoryFactory create(f.a.a<UhooApi> apiServiceProvider) {
        return new SensorDataRepositoryFactory(apiServiceProvider);
    }

    public static SensorDataRepository newInstance(UhooApi uhooApi) {
        return new SensorDataRepository(uhooApi);
    }

    @Override // f.a.a
    public SensorDataRepository get() {
        // Every get() makes a new repository.
        return newInstance(this.apiServiceProvider.get());
    }
}
