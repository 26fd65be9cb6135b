/*
 * Dagger factory that builds a ServiceRepository from an API service provider.
 */
package com.ixlevik.air.device.repository;

import com.ixlevik.air.data.remote.api.UhooApi;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class ServiceRepositoryFactory implements Factory<ServiceRepository> {
    private final Provider<UhooApi> apiServiceProvider;

    public ServiceRepositoryFactory(Provider<UhooApi> apiServiceProvider) {
        this.apiServiceProvider = apiServiceProvider;
    }

    public static ServiceRepositoryFactory create(Provider<UhooApi> apiServiceProvider) {
        return new ServiceRepositoryFactory(apiServiceProvider);
    }

    public static ServiceRepository newInstance(UhooApi uhooApi) {
        return new ServiceRepository(uhooApi);
    }

    @Override // Provider
    public ServiceRepository get() {
        return newInstance(this.apiServiceProvider.get());
    }
}
