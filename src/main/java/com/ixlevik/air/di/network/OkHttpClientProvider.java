package com.ixlevik.air.di.network;

import com.ixlevik.air.app.core.UhooApp;

import i.x;

public final class OkHttpClientProvider implements d.b.d_2<x> {
  private final NetworkModule module;

  private final f.a.a<UhooApp> appProvider;

  public OkHttpClientProvider(NetworkModule module, f.a.a<UhooApp> appProvider) {
    this.module = module;
    this.appProvider = appProvider;
  }

  @Override
  public x get() {
    // The app is fetched on every call, and each call builds a new client, dispatcher and socket
    // factory, re-reading the key store.
    return provideOkHttpClient(module, appProvider.get());
  }

  public static OkHttpClientProvider create(NetworkModule module, f.a.a<UhooApp> appProvider) {
    return new OkHttpClientProvider(module, appProvider);
  }

  public static x provideOkHttpClient(NetworkModule instance, UhooApp app) {
    return d.b.g_2.c(instance.provideOkHttpClient(app), "Cannot return null from a non-@Nullable @Provides method");
  }
}
