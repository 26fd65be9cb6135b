/*
 * Dagger factory producing TimezoneRequest instances. get reads both providers and builds a new
 * request through newInstance each time it is called. The static create wraps a pair of providers
 * in a new factory, and newInstance builds a request directly from plain values.
 */
package com.ixlevik.air.device.repository;

import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.data.remote.api.UhooApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TimezoneRequestFactory implements Factory<TimezoneRequest> {
  private final Provider<UhooApi> apiServiceProvider;

  private final Provider<UhooApp> appProvider;

  public TimezoneRequestFactory(Provider<UhooApi> apiServiceProvider,
      Provider<UhooApp> appProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.appProvider = appProvider;
  }

  @Override
  public TimezoneRequest get() {
    // The provider values are taken at this moment, so a provider yielding different objects gives
    // each TimezoneRequest different dependencies.
    return newInstance(apiServiceProvider.get(), appProvider.get());
  }

  public static TimezoneRequestFactory create(Provider<UhooApi> apiServiceProvider,
      Provider<UhooApp> appProvider) {
    return new TimezoneRequestFactory(apiServiceProvider, appProvider);
  }

  public static TimezoneRequest newInstance(UhooApi apiService, UhooApp app) {
    return new TimezoneRequest(apiService, app);
  }
}
