/*
 * Repository that holds the main API service on top of BaseRepository's call handling, and
 * declares no methods of its own.
 */
package com.ixlevik.air.device.repository;

import com.ixlevik.air.data.remote.api.UhooApi;

import kotlin.jvm.internal.Intrinsics;

public final class ServiceRepository extends BaseRepository {
    private final UhooApi apiService;

    public ServiceRepository(UhooApi apiService) {
        Intrinsics.checkNotNullParameter(apiService, "apiService");
        this.apiService = apiService;
    }
}
