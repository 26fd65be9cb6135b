/*
 * Holds the loading, error, error-message and action state that subclasses set while requests run
 * and that the UI observes.
 */
package com.ixlevik.air.device.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public abstract class BaseViewModel extends ViewModel {

    /**
     * loading starts false and action starts at 0. error and errorMessage hold no value until a
     * subclass sets them.
     */
    private final MutableLiveData<Boolean> loading = new MutableLiveData<>(false);
    private final MutableLiveData<Boolean> error = new MutableLiveData<>();
    private final MutableLiveData<String> errorMessage = new MutableLiveData<>();
    private final MutableLiveData<Integer> action = new MutableLiveData<>(0);

    public final MutableLiveData<Integer> getAction() {
        return this.action;
    }

    public final MutableLiveData<String> getErrorMessage() {
        return this.errorMessage;
    }

    public final MutableLiveData<Boolean> getError() {
        return this.error;
    }

    public final MutableLiveData<Boolean> getLoading() {
        return this.loading;
    }
}
