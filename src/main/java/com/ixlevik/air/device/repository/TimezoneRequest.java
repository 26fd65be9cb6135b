/*
 * Fetches the timezone list from apiService, caches it in the session store and reports it to the
 * caller as a CustomResult. fetchTimezones enqueues the call through the inherited enqueueCall. On
 * success, the list is stored before the caller sees it. On error codes 404 and 2, the caller gets
 * an empty successful list and the cache is left as it was.
 */
package com.ixlevik.air.device.repository;

import com.ixlevik.air.api.model.Timezone;
import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.data.remote.api.CustomResult;
import com.ixlevik.air.data.remote.api.ResultCallback;
import com.ixlevik.air.data.remote.api.UhooApi;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class TimezoneRequest extends BaseRepository {
    private final UhooApi apiService;
    private final UhooApp app;

    public TimezoneRequest(UhooApi apiService, UhooApp app) {
        this.apiService = apiService;
        this.app = app;
    }

    public final void fetchTimezones(Function1<? super CustomResult<? extends List<? extends Timezone>>, Unit> onGetResult) {
        Intrinsics.checkNotNullParameter(onGetResult, "onGetResult");
        enqueueCall(apiService.fetchTimezones(), new ResultCallback<List<Timezone>>() {
            @Override
            public void onSuccess(List<Timezone> dataResult) {
                Intrinsics.checkNotNullParameter(dataResult, "dataResult");
                // Stored first so that code reacting to onGetResult can already read the new list
                // from the session store.
                app.getSessionStore().updateTimezones(dataResult);
                onGetResult.invoke(new CustomResult<>(CustomResult.Status.SUCCESS, dataResult, null, 0));
            }

            @Override
            public void onError(int errorCode, String message) {
                Intrinsics.checkNotNullParameter(message, "message");
                switch (errorCode) {
                    case 404:
                    case 2:
                        // Example: a 404 yields SUCCESS with an empty list and code 0, so the
                        // result looks the same as a successful response containing no timezones.
                        onGetResult.invoke(new CustomResult<>(CustomResult.Status.SUCCESS, CollectionsKt.emptyList(), null, 0));
                        break;
                    default:
                        // Any other code, including the message, is passed through as ERROR with
                        // no data.
                        onGetResult.invoke(new CustomResult<>(CustomResult.Status.ERROR, null, message, errorCode));
                }
            }
        });
    }

    /**
     * Static accessor returning the given request's app field.
     */
    public static final UhooApp getApp(TimezoneRequest request) {
        return request.app;
    }
}
