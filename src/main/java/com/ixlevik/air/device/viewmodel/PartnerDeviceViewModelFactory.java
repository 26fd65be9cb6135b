/*
 * Builds PartnerDeviceViewModel objects for Dagger from a ContractorRequest provider and a UhooApp
 * provider. get takes one value from each provider and passes them to newInstance, while the
 * static create and newInstance methods let callers build the factory or the view model directly.
 */
package com.ixlevik.air.device.viewmodel;

import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.device.repository.ContractorRequest;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class PartnerDeviceViewModelFactory implements Factory<PartnerDeviceViewModel> {
   private final Provider<ContractorRequest> repositoryProvider;
   private final Provider<UhooApp> appProvider;

   public PartnerDeviceViewModelFactory(Provider<ContractorRequest> repositoryProvider, Provider<UhooApp> appProvider) {
      this.repositoryProvider = repositoryProvider;
      this.appProvider = appProvider;
   }

   @Override
   public PartnerDeviceViewModel get() {
      // Each call asks both providers again and returns a new view model; whether dependencies are
      // shared is up to the providers.
      return newInstance(this.repositoryProvider.get(), this.appProvider.get());
   }

   /**
    * Only stores the providers; nothing is resolved until get runs.
    */
   public static PartnerDeviceViewModelFactory create(Provider<ContractorRequest> repositoryProvider, Provider<UhooApp> appProvider) {
      return new PartnerDeviceViewModelFactory(repositoryProvider, appProvider);
   }

   /**
    * Builds the view model from dependencies the caller already holds, skipping the providers.
    */
   public static PartnerDeviceViewModel newInstance(ContractorRequest repository, UhooApp app) {
      return new PartnerDeviceViewModel(repository, app);
   }
}
