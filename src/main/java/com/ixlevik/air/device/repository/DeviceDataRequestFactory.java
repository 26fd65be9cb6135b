/*
 * Dagger factory for DeviceDataRequest. Each get call pulls fresh values from the apiService and
 * app providers and passes them to newInstance, so every call creates a separate DeviceDataRequest
 * with its own devices list and page. The static create and newInstance methods serve callers that
 * hold providers or plain values.
 */
package com.ixlevik.air.device.repository;

import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.data.remote.api.UhooApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeviceDataRequestFactory implements Factory<DeviceDataRequest> {
  private final Provider<UhooApi> apiServiceProvider;

  private final Provider<UhooApp> appProvider;

  public DeviceDataRequestFactory(Provider<UhooApi> apiServiceProvider,
      Provider<UhooApp> appProvider) {
    this.apiServiceProvider = apiServiceProvider;
    this.appProvider = appProvider;
  }

  @Override
  public DeviceDataRequest get() {
    // Both providers are resolved here, on each request, not when the factory is built.
    return newInstance(apiServiceProvider.get(), appProvider.get());
  }

  public static DeviceDataRequestFactory create(Provider<UhooApi> apiServiceProvider,
      Provider<UhooApp> appProvider) {
    return new DeviceDataRequestFactory(apiServiceProvider, appProvider);
  }

  public static DeviceDataRequest newInstance(UhooApi apiService, UhooApp app) {
    return new DeviceDataRequest(apiService, app);
  }
}
