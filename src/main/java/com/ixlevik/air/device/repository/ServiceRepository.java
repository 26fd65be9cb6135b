package com.ixlevik.air.device.repository;

import com.ixlevik.air.data.remote.api.UhooApi;

/**
 * Holds a UhooApi but has no operations of its own.
 */
public final class ServiceRepository extends BaseRepository {
    private final UhooApi apiService;

    public ServiceRepository(UhooApi apiService) {
        h.u.c.k_2.e(apiService, "apiService");
        this.apiService = apiService;
    }
}
