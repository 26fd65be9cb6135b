package com.ixlevik.air.di.network;

import com.google.gson.Gson;

import i.x;

import l.u;

public final class RetrofitProvider implements d.b.d_2<u> {
  private final NetworkModule module;

  private final f.a.a<x> okHttpClientProvider;

  private final f.a.a<Gson> gsonProvider;

  public RetrofitProvider(NetworkModule module, f.a.a<x> okHttpClientProvider,
      f.a.a<Gson> gsonProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
    this.gsonProvider = gsonProvider;
  }

  @Override
  public u get() {
    // Both dependency providers are asked on every get(); whether that yields fresh client and
    // Gson instances depends on how those providers are bound.
    return provideRetrofit(module, okHttpClientProvider.get(), gsonProvider.get());
  }

  public static RetrofitProvider create(NetworkModule module, f.a.a<x> okHttpClientProvider,
      f.a.a<Gson> gsonProvider) {
    return new RetrofitProvider(module, okHttpClientProvider, gsonProvider);
  }

  public static u provideRetrofit(NetworkModule instance, x okHttpClient,
      Gson gson) {
    return d.b.g_2.c(instance.provideRetrofit(okHttpClient, gson), "Cannot return null from a non-@Nullable @Provides method");
  }
}
