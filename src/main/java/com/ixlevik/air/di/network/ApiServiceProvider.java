/*
 * Dagger factory for UhooApi. Each get resolves the Retrofit instance, has ApiServiceModule create
 * the interface, and rejects a null result.
 */
package com.ixlevik.air.di.network;

import javax.inject.Provider;
import dagger.internal.Preconditions;
import dagger.internal.Factory;
import com.ixlevik.air.data.remote.api.UhooApi;

import retrofit2.Retrofit;

public final class ApiServiceProvider implements Factory<UhooApi> {
  private final ApiServiceModule module;

  private final Provider<Retrofit> retrofitProvider;

  public ApiServiceProvider(ApiServiceModule module, Provider<Retrofit> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public UhooApi get() {
    // Retrofit is requested on every call, so whether clients share one instance depends on how
    // retrofitProvider is scoped.
    return provideApiService(module, retrofitProvider.get());
  }

  public static ApiServiceProvider create(ApiServiceModule module, Provider<Retrofit> retrofitProvider) {
    return new ApiServiceProvider(module, retrofitProvider);
  }

  public static UhooApi provideApiService(ApiServiceModule instance, Retrofit retrofit) {
    // checkNotNull throws NullPointerException with this message when the module returns null.
    return Preconditions.checkNotNull(instance.provideApiService(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
