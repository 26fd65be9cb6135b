package com.ixlevik.air.di.network;

import com.ixlevik.air.remote.api.ApiService;
import com.ixlevik.air.remote.api.AuraApiService;

import l.u;

public final class ApiServiceModule {
    /**
     * Both services come from the same injected instance, so they share base URL, client and Gson.
     */
    public final AuraApiService provideAuraApiService(final u retrofit) {
        return retrofit.b(AuraApiService.class);
    }

    public final ApiService provideApiService(final u retrofit) {
        return retrofit.b(ApiService.class);
    }
}
