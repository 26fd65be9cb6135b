/*
 * Dagger factory that builds BuildingViewModel instances from a BuildingRepository provider and a
 * UhooApp provider. get() fetches both values from their providers on each call and hands them to
 * newInstance, so every call returns a new view model. create() only wraps the two providers in a
 * factory, and newInstance() builds a view model directly from values already in hand.
 */
package com.ixlevik.air.device.viewmodel;

import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.device.repository.BuildingRepository;

import dagger.internal.Factory;
import javax.inject.Provider;

public final class BuildingViewModelFactory implements Factory<BuildingViewModel> {
    private final Provider<BuildingRepository> repositoryProvider;
    private final Provider<UhooApp> appProvider;

    public BuildingViewModelFactory(Provider<BuildingRepository> repositoryProvider, Provider<UhooApp> appProvider) {
        this.repositoryProvider = repositoryProvider;
        this.appProvider = appProvider;
    }

    @Override
    public BuildingViewModel get() {
        return newInstance(this.repositoryProvider.get(), this.appProvider.get());
    }

    public static BuildingViewModelFactory create(Provider<BuildingRepository> repositoryProvider, Provider<UhooApp> appProvider) {
        return new BuildingViewModelFactory(repositoryProvider, appProvider);
    }

    public static BuildingViewModel newInstance(BuildingRepository repository, UhooApp app) {
        return new BuildingViewModel(repository, app);
    }
}
