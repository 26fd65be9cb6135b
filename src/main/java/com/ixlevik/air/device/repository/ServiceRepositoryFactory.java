package com.ixlevik.air.device.repository;

import com.ixlevik.air.data.remote.api.UhooApi;

/**
 * Builds a ServiceRepository from a UhooApi provider.
 */
public final class ServiceRepositoryFactory implements d.b.d_2<ServiceRepository> {
    private final f.a.a<UhooApi> apiServiceProvider;

    public ServiceRepositoryFactory(f.a.a<UhooApi> apiServiceProvider) {
        this.apiServiceProvider = apiServiceProvider;
    }

    public static ServiceRepositoryFactory create(f.a.a<UhooApi> apiServiceProvider) {
        return new ServiceRepositoryFactory(apiServiceProvider);
    }

    public static ServiceRepository newInstance(UhooApi uhooApi) {
        return new ServiceRepository(uhooApi);
    }

    @Override // f.a.a
    public ServiceRepository get() {
        // Every get() makes a new repository. No instance is cached.
        return newInstance(this.apiServiceProvider.get());
    }
}
