/*
 * Dagger factory for OkHttpClient: it resolves the application and has NetworkModule build the
 * client, rejecting a null result.
 */
package com.ixlevik.air.di.network;

import com.ixlevik.air.app.core.UhooApp;

import okhttp3.OkHttpClient;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class OkHttpClientProvider implements Factory<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<UhooApp> appProvider;

  public OkHttpClientProvider(NetworkModule module, Provider<UhooApp> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public OkHttpClient get() {
    // Each call builds a whole new client with its own dispatcher and AuthTokenInterceptor, so any
    // sharing depends on how this provider is scoped.
    return provideOkHttpClient(module, appProvider.get());
  }

  public static OkHttpClientProvider create(NetworkModule module, Provider<UhooApp> appProvider) {
    return new OkHttpClientProvider(module, appProvider);
  }

  public static OkHttpClient provideOkHttpClient(NetworkModule instance, UhooApp app) {
    // checkNotNull throws NullPointerException with this message when the module returns null.
    return Preconditions.checkNotNull(instance.provideOkHttpClient(app), "Cannot return null from a non-@Nullable @Provides method");
  }
}
