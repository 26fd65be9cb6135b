/*
 * A ViewModel that takes a ServiceRepository through its constructor and keeps it for the
 * ViewModel's lifetime.
 */
package com.ixlevik.air.ui.main.insights;

import androidx.lifecycle.ViewModel;

import com.ixlevik.air.device.repository.ServiceRepository;

public final class HomeViewModel extends ViewModel {

    private final ServiceRepository repository;

    public HomeViewModel(ServiceRepository repository) {
        this.repository = repository;
    }
}
