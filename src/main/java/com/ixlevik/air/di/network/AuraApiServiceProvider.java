package com.ixlevik.air.di.network;

import com.ixlevik.air.remote.api.AuraApiService;

import l.u;

public final class AuraApiServiceProvider implements d.b.d_2<AuraApiService> {
  private final ApiServiceModule module;

  private final f.a.a<u> retrofitProvider;

  public AuraApiServiceProvider(ApiServiceModule module, f.a.a<u> retrofitProvider) {
    this.module = module;
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public AuraApiService get() {
    // A new service object is created from whatever the injected provider returns on each call;
    // nothing is cached here.
    return provideAuraApiService(module, retrofitProvider.get());
  }

  public static AuraApiServiceProvider create(ApiServiceModule module,
      f.a.a<u> retrofitProvider) {
    return new AuraApiServiceProvider(module, retrofitProvider);
  }

  public static AuraApiService provideAuraApiService(ApiServiceModule instance,
      u retrofit) {
    return d.b.g_2.c(instance.provideAuraApiService(retrofit), "Cannot return null from a non-@Nullable @Provides method");
  }
}
