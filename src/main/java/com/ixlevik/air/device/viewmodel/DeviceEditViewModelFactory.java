/*
 * Builds DeviceEditViewModel objects for Dagger from a DeviceRepository provider and a UhooApp
 * provider. get pulls one value from each provider and hands them to newInstance, while the static
 * create and newInstance methods build the factory or the view model directly.
 */
package com.ixlevik.air.device.viewmodel;

import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.device.repository.DeviceRepository;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class DeviceEditViewModelFactory implements Factory<DeviceEditViewModel> {
   private final Provider<DeviceRepository> repositoryProvider;
   private final Provider<UhooApp> appProvider;

   public DeviceEditViewModelFactory(Provider<DeviceRepository> repositoryProvider, Provider<UhooApp> appProvider) {
      this.repositoryProvider = repositoryProvider;
      this.appProvider = appProvider;
   }

   @Override
   public DeviceEditViewModel get() {
      // Both providers are asked on each call and a new view model is returned every time; sharing
      // of the repository or app depends only on the providers.
      return newInstance(this.repositoryProvider.get(), this.appProvider.get());
   }

   /**
    * Stores the providers without resolving them; resolution waits for get.
    */
   public static DeviceEditViewModelFactory create(Provider<DeviceRepository> repositoryProvider, Provider<UhooApp> appProvider) {
      return new DeviceEditViewModelFactory(repositoryProvider, appProvider);
   }

   /**
    * Builds the view model straight from dependencies the caller already holds.
    */
   public static DeviceEditViewModel newInstance(DeviceRepository repository, UhooApp app) {
      return new DeviceEditViewModel(repository, app);
   }
}
