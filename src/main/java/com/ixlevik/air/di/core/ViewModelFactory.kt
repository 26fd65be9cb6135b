/*
 * Creates view models for ViewModelProvider from a map of view model classes to providers. It
 * tries an exact class match first, then any registered subclass, and throws
 * IllegalArgumentException for an unknown class.
 */
package com.ixlevik.air.di.core

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Provider

class ViewModelFactory(private val creators: MutableMap<Class<out ViewModel>, @JvmSuppressWildcards Provider<ViewModel>>) : ViewModelProvider.Factory {

    @SuppressWarnings("unchecked")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        var creator = creators[modelClass]

        if (creator == null) {
            // Fall back to a creator registered for a subclass of the requested class
            for ((key, value) in creators) {
                // True when key is modelClass or a subclass of it; the first such entry in map
                // iteration order wins.
                if (modelClass.isAssignableFrom(key)) {
                    creator = value
                    break
                }
            }

            if (creator == null) {
                throw IllegalArgumentException("View model not found in ViewModelModule $modelClass")
            }
        }

        try {
            return creator.get() as T
        } catch (e: Exception) {
            throw RuntimeException(e)
        }

    }

}
