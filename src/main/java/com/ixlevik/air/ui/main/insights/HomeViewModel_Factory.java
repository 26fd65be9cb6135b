/*
 * Dagger factory for HomeViewModel: get asks the repository provider for an instance on every call
 * and passes it to newInstance, so each call builds a new HomeViewModel.
 */
package com.ixlevik.air.ui.main.insights;

import com.ixlevik.air.device.repository.ServiceRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {

    private final Provider<ServiceRepository> repositoryProvider;

    public HomeViewModel_Factory(Provider<ServiceRepository> repositoryProvider) {
        this.repositoryProvider = repositoryProvider;
    }

    @Override
    public HomeViewModel get() {
        return newInstance(repositoryProvider.get());
    }

    /**
     * Static helpers: create wraps a provider in a factory, and newInstance builds the model from
     * a repository that is already available.
     */
    public static HomeViewModel_Factory create(Provider<ServiceRepository> repositoryProvider) {
        return new HomeViewModel_Factory(repositoryProvider);
    }

    public static HomeViewModel newInstance(ServiceRepository repository) {
        return new HomeViewModel(repository);
    }
}
