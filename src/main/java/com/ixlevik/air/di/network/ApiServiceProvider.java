package com.ixlevik.air.di.network;

import com.ixlevik.air.remote.api.ApiService;

import l.u;

public final class ApiServiceProvider implements d.b.d_2<ApiService> {
  private final ApiServiceModule module;

  private final f.a.a<u> retrofitProvider;

  public ApiServiceProvider(ApiServiceModule module, f.a.a<u> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ApiService get() {
    // A new service object is created from the provider's current result on each call; this class
    // keeps no instance.
    return provideApiService(module, retrofitProvider.get());
  }

  public static ApiServiceProvider create(ApiServiceModule module, f.a.a<u> retrofitProvider) {
    return new ApiServiceProvider(module, retrofitProvider);
  }

  public static ApiService provideApiService(ApiServiceModule instance, u retrofit) {
    return d.b.g_2.c(instance.provideApiService(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
