/*
 * Converts a BaseModel response into a CustomResult for onGetResult, with the same handling as
 * MacContractorCallback: SUCCESS with the model and code 0, or ERROR with the message and code. It
 * is created only within this package, by registerBySerial.
 */
package com.ixlevik.air.device.repository;

import com.ixlevik.air.network.BaseModel;
import com.ixlevik.air.data.remote.api.CustomResult;
import com.ixlevik.air.data.remote.api.ResultCallback;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class SerialContractorCallback implements ResultCallback<BaseModel> {
    final Function1 onGetResult;

    SerialContractorCallback(Function1 onGetResult) {
        this.onGetResult = onGetResult;
    }

    @Override
    public void onSuccess(BaseModel dataResult) {

        Intrinsics.checkNotNullParameter(dataResult, "dataResult");
        onGetResult.invoke(new CustomResult<>(CustomResult.Status.SUCCESS, dataResult, null, 0));

    }

    @Override
    public void onError(int errorCode, String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        onGetResult.invoke(new CustomResult<>(CustomResult.Status.ERROR, null, message, errorCode));
    }

}
