/*
 * Dagger factory for AuraDeviceApi. Each get resolves the Retrofit instance, has ApiServiceModule
 * create the interface, and rejects a null result.
 */
package com.ixlevik.air.di.network;

import javax.inject.Provider;
import dagger.internal.Preconditions;
import dagger.internal.Factory;
import com.ixlevik.air.data.remote.api.AuraDeviceApi;

import retrofit2.Retrofit;

public final class AuraApiServiceProvider implements Factory<AuraDeviceApi> {
  private final ApiServiceModule module;

  private final Provider<Retrofit> retrofitProvider;

  public AuraApiServiceProvider(ApiServiceModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AuraDeviceApi get() {
    // Retrofit is requested on every call, so whether clients share one instance depends on how
    // retrofitProvider is scoped.
    return provideAuraApiService(module, retrofitProvider.get());
  }

  public static AuraApiServiceProvider create(ApiServiceModule module,
      Provider<Retrofit> retrofitProvider) {
    return new AuraApiServiceProvider(module, retrofitProvider);
  }

  public static AuraDeviceApi provideAuraApiService(ApiServiceModule instance,
      Retrofit retrofit) {
    // checkNotNull throws NullPointerException with this message when the module returns null.
    return Preconditions.checkNotNull(instance.provideAuraApiService(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
