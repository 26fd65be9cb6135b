package com.ixlevik.air.di.core;

import androidx.lifecycle.x;

import java.util.Map;

public final class ViewModelFactoryProvider implements d.b.d_2<ViewModelFactory> {
  private final f.a.a<Map<Class<? extends x>, f.a.a<x>>> viewModelProvidersProvider;

  public ViewModelFactoryProvider(
      f.a.a<Map<Class<? extends x>, f.a.a<x>>> viewModelProvidersProvider) {
    this.viewModelProvidersProvider = viewModelProvidersProvider;
  }

  @Override
  public ViewModelFactory get() {
    // Each get() fetches the map anew and wraps it in a new ViewModelFactory, so no factory
    // instance is shared between callers.
    return newViewModelFactory(viewModelProvidersProvider.get());
  }

  public static ViewModelFactoryProvider create(
      f.a.a<Map<Class<? extends x>, f.a.a<x>>> viewModelProvidersProvider) {
    return new ViewModelFactoryProvider(viewModelProvidersProvider);
  }

  public static ViewModelFactory newViewModelFactory(
      Map<Class<? extends x>, f.a.a<x>> viewModelProviders) {
    return new ViewModelFactory(viewModelProviders);
  }
}
