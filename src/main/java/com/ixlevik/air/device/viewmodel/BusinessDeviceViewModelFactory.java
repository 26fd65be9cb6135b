/*
 * Builds BusinessDeviceViewModel objects for Dagger from a DeviceRegistrationRepository provider
 * and a UhooApp provider. get asks both providers and passes what they return to newInstance,
 * while the static create and newInstance methods let callers build the factory or the view model
 * directly.
 */
package com.ixlevik.air.device.viewmodel;

import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.device.repository.DeviceRegistrationRepository;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class BusinessDeviceViewModelFactory implements Factory<BusinessDeviceViewModel> {
   private final Provider<DeviceRegistrationRepository> repositoryProvider;
   private final Provider<UhooApp> appProvider;

   public BusinessDeviceViewModelFactory(Provider<DeviceRegistrationRepository> repositoryProvider, Provider<UhooApp> appProvider) {
      this.repositoryProvider = repositoryProvider;
      this.appProvider = appProvider;
   }

   @Override
   public BusinessDeviceViewModel get() {
      // Asks both providers on each call and returns a new view model every time; any sharing of
      // the repository or app comes from the providers, not from this factory.
      return newInstance(this.repositoryProvider.get(), this.appProvider.get());
   }

   /**
    * Only stores the providers; nothing is resolved until get is called.
    */
   public static BusinessDeviceViewModelFactory create(Provider<DeviceRegistrationRepository> repositoryProvider, Provider<UhooApp> appProvider) {
      return new BusinessDeviceViewModelFactory(repositoryProvider, appProvider);
   }

   /**
    * Skips the providers for callers that already hold both dependencies.
    */
   public static BusinessDeviceViewModel newInstance(DeviceRegistrationRepository repository, UhooApp app) {
      return new BusinessDeviceViewModel(repository, app);
   }
}
