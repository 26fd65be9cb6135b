/*
 * Sends contractor registration requests to the remote API for a device identified either by MAC
 * address or by serial number. Each public method rejects null arguments through the Kotlin
 * intrinsics checks, builds a call on apiService and hands it to the inherited enqueueCall,
 * together with a callback that turns the outcome into a CustomResult for onGetResult.
 */
package com.ixlevik.air.device.repository;

import com.ixlevik.air.app.core.UhooApp;
import com.ixlevik.air.network.BaseModel;
import com.ixlevik.air.data.remote.api.CustomResult;
import com.ixlevik.air.data.remote.api.UhooApi;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ContractorRequest extends BaseRepository {
    private final UhooApi apiService;
    private final UhooApp app;

    public ContractorRequest(UhooApi apiService, UhooApp app) {
        this.apiService = apiService;
        this.app = app;
    }

    /**
     * Results reach the caller only through onGetResult. A success carries the BaseModel from the
     * response; a failure carries the message and error code.
     */
    public final void registerByMac(String macAddress, String email, String contractorName,
                                    Function1<? super CustomResult<? extends BaseModel>, Unit> onGetResult) {
        Intrinsics.checkNotNullParameter(macAddress, "macAddress");
        Intrinsics.checkNotNullParameter(email, "email");
        Intrinsics.checkNotNullParameter(contractorName, "contractorName");
        Intrinsics.checkNotNullParameter(onGetResult, "onGetResult");
        // The request built here is apiService.reactivateDevice, given the MAC, email and
        // contractor name in that order, and MacContractorCallback reports its outcome.
        enqueueCall(apiService.reactivateDevice(macAddress, email, contractorName), new MacContractorCallback(onGetResult));
    }

    public final void registerBySerial(String serialNumber, String email, String contractorName,
                                       Function1<? super CustomResult<? extends BaseModel>, Unit> onGetResult) {
        Intrinsics.checkNotNullParameter(serialNumber, "serialNumber");
        Intrinsics.checkNotNullParameter(email, "email");
        Intrinsics.checkNotNullParameter(contractorName, "contractorName");
        Intrinsics.checkNotNullParameter(onGetResult, "onGetResult");
        // Same shape as registerByMac, but the request is apiService.rejectRequest keyed by serial
        // number, and the outcome goes through SerialContractorCallback.
        enqueueCall(apiService.rejectRequest(serialNumber, email, contractorName), new SerialContractorCallback(onGetResult));
    }
}
