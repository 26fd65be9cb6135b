/*
 * Builds MainViewModel instances for Dagger. get() pulls a repository and an app from the two
 * stored providers and passes them to newInstance. create only wraps the providers, and
 * newInstance serves callers that already hold both values.
 */
package com.ixlevik.air.ui.main;

import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.device.repository.DeviceDataRequest;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainViewModel_Factory implements Factory<MainViewModel> {
  private final Provider<DeviceDataRequest> repositoryProvider;

  private final Provider<UhooApp> appProvider;

  public MainViewModel_Factory(Provider<DeviceDataRequest> repositoryProvider,
      Provider<UhooApp> appProvider) {
    this.repositoryProvider = repositoryProvider;
    this.appProvider = appProvider;
  }

  @Override
  public MainViewModel get() {
    // Both providers are asked on every call, and each get() constructs a new view model.
    return newInstance(repositoryProvider.get(), appProvider.get());
  }

  public static MainViewModel_Factory create(Provider<DeviceDataRequest> repositoryProvider,
      Provider<UhooApp> appProvider) {
    return new MainViewModel_Factory(repositoryProvider, appProvider);
  }

  public static MainViewModel newInstance(DeviceDataRequest repository, UhooApp app) {
    return new MainViewModel(repository, app);
  }
}
