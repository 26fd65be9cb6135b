/*
 * Shared call handling for the repositories in this package: enqueueCall starts an asynchronous
 * Retrofit call and sends every outcome to one ResultCallback. ResponseCallback adapts Retrofit's
 * Callback. It sends a non-null successful body to onSuccess and everything else to onError with a
 * numeric code and message. That code is the status parsed from the server's JSON error body, the
 * HTTP code when that parse fails, or -1 when no response exists.
 */
package com.ixlevik.air.device.repository;

import com.google.gson.Gson;
import com.ixlevik.air.network.BaseModel;
import com.ixlevik.air.data.remote.api.ResultCallback;

import app.transmit.Logger;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseRepository {
    protected final <T> void enqueueCall(Call<T> call, ResultCallback<T> networkCallback) {
        Intrinsics.checkNotNullParameter(call, "call");
        Intrinsics.checkNotNullParameter(networkCallback, "networkCallback");
        try {
            // If enqueue itself throws, onError runs synchronously on the calling thread before
            // this method returns, instead of later from Retrofit.
            Logger.debug(this, call.toString());
            call.enqueue(new ResponseCallback(networkCallback));
        } catch (Exception e) {
            String message = e.getMessage();
            Logger.debug(this, message == null ? "Exception" : message);
            // Code -1 marks a failure with no HTTP status; a null exception message becomes the
            // literal text, so onError never receives null.
            networkCallback.onError(-1, message != null ? message : "Exception");
        }
    }

    private static final class ResponseCallback implements Callback {
        final ResultCallback networkCallback;

        ResponseCallback(ResultCallback resultCallback) {
            this.networkCallback = resultCallback;
        }

        @Override // Callback
        public void onFailure(Call call, Throwable t) {
            Intrinsics.checkNotNullParameter(call, "call");
            Intrinsics.checkNotNullParameter(t, "t");
            String message = t.getMessage();
            Logger.debug(this, message == null ? "onFailure" : message);
            // Transport failures such as no connection or a timeout also use -1, so callers cannot
            // tell them apart from an enqueue exception by code.
            this.networkCallback.onError(-1, message == null ? "onFailure" : message);
        }

        @Override // Callback
        public void onResponse(Call call, Response response) {
            ResponseBody body;
            Intrinsics.checkNotNullParameter(call, "call");
            Intrinsics.checkNotNullParameter(response, "response");
            // A response counts as success only if it passes response.isSuccessful() and has a non-null body.
            // A passing response with an empty body goes down the error path.
            if (response.isSuccessful()) {
                Object result = response.body();
                if (result != null) {
                    Logger.debug(this, result.toString());
                    this.networkCallback.onSuccess(result);
                    return;
                }
            }
            // Not successful or empty body: try to read the server's error model
            try {
                Gson gson = new Gson();
                body = response.errorBody();
                // Gson returns null for a null string, so a missing error body fails the check
                // below and lands in the catch. Retrofit gives no errorBody for a successful
                // response, so a 200 with an empty body ends as onError(200, response.message()).
                BaseModel error = gson.fromJson(body != null ? body.string() : null, BaseModel.class);
                ResultCallback resultCallback = this.networkCallback;
                Intrinsics.checkNotNullExpressionValue(error, "error");
                Integer status = error.getStatus();
                Intrinsics.checkNotNullExpressionValue(status, "error.status");
                int intValue = status.intValue();
                String message = error.getMessage();
                Intrinsics.checkNotNullExpressionValue(message, "error.message");
                resultCallback.onError(intValue, message);
            } catch (Exception e2) {
                // Any failure while reading or checking the error model, such as non-JSON text or
                // a missing status or message, reports the HTTP code and reason phrase instead.
                int code = response.code();
                String responseMessage = response.message();
                Intrinsics.checkNotNullExpressionValue(responseMessage, "response.message()");
                this.networkCallback.onError(code, responseMessage);
            }
        }
    }
}
