/*
 * Turns a Retrofit instance into typed clients for AuraDeviceApi and UhooApi; each call returns a
 * new proxy from retrofit.create.
 */
package com.ixlevik.air.di.network;

import com.ixlevik.air.data.remote.api.UhooApi;
import com.ixlevik.air.data.remote.api.AuraDeviceApi;

import retrofit2.Retrofit;

public final class ApiServiceModule {
    public final AuraDeviceApi provideAuraApiService(final Retrofit retrofit) {
        return retrofit.create(AuraDeviceApi.class);
    }

    public final UhooApi provideApiService(final Retrofit retrofit) {
        return retrofit.create(UhooApi.class);
    }
}
