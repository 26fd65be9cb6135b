/*
 * Dagger factory that builds a ContractorRequest from two injected providers. get resolves both
 * providers on every call and passes their values to newInstance, so each get yields a new
 * ContractorRequest. The static create and newInstance methods build the factory or the request
 * directly.
 */
package com.ixlevik.air.device.repository;

import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.data.remote.api.UhooApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ContractorRequestFactory implements Factory<ContractorRequest> {
  private final Provider<UhooApi> apiServiceProvider;

  private final Provider<UhooApp> appProvider;

  public ContractorRequestFactory(Provider<UhooApi> apiServiceProvider,
      Provider<UhooApp> appProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.appProvider = appProvider;
  }

  @Override
  public ContractorRequest get() {
    // Providers are read in apiService, app order, matching the constructor's parameter order.
    return newInstance(apiServiceProvider.get(), appProvider.get());
  }

  public static ContractorRequestFactory create(Provider<UhooApi> apiServiceProvider,
      Provider<UhooApp> appProvider) {
    return new ContractorRequestFactory(apiServiceProvider, appProvider);
  }

  public static ContractorRequest newInstance(UhooApi apiService, UhooApp app) {
    return new ContractorRequest(apiService, app);
  }
}
