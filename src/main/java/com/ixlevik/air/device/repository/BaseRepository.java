package com.ixlevik.air.device.repository;

import com.google.gson.Gson;
import com.ixlevik.air.network.BaseModel;
import com.ixlevik.air.data.remote.api.ResultCallback;
import i.d0;

/**
 * Base for the repositories. It runs a call and turns its outcome into a single onSuccess or
 * onError on the given ResultCallback.
 */
public abstract class BaseRepository {
    /**
     * Anything thrown while starting the call goes to onError with code -1. Transport failures use
     * the same -1, so callers cannot tell the two apart by code.
     */
    protected final <T> void enqueueCall(l.d_2<T> call, ResultCallback<T> networkCallback) {
        h.u.c.k_2.e(call, "call");
        h.u.c.k_2.e(networkCallback, "networkCallback");
        try {
            c.g.a.a.a(this, call.toString());
            call.D(new ResponseCallback(networkCallback));
        } catch (Exception e) {
            String message = e.getMessage();
            // Exception messages can be null. "Exception" is used instead, so onError always gets
            // a non-null message.
            c.g.a.a.a(this, message == null ? "Exception" : message);
            String message2 = e.getMessage();
            networkCallback.onError(-1, message2 != null ? message2 : "Exception");
        }
    }

    private static final class ResponseCallback implements l.f_2 {
        final ResultCallback networkCallback;

        ResponseCallback(ResultCallback resultCallback) {
            this.networkCallback = resultCallback;
        }

        @Override // l.f_2
        public void onFailure(l.d_2 call, Throwable t) {
            h.u.c.k_2.e(call, "call");
            h.u.c.k_2.e(t, "t");
            String message = t.getMessage();
            // A failure with no message is reported as "onFailure" with code -1.
            c.g.a.a.a(this, message == null ? "onFailure" : message);
            ResultCallback resultCallback = this.networkCallback;
            String message2 = t.getMessage();
            if (message2 == null) {
                message2 = "onFailure";
            }
            resultCallback.onError(-1, message2);
        }

        @Override // l.f_2
        public void onResponse(l.d_2 call, l.t response) {
            d0 body;
            h.u.c.k_2.e(call, "call");
            h.u.c.k_2.e(response, "response");
            // A response counts as success only if it passes response.e() and has a non-null body.
            // A passing response with an empty body goes down the error path.
            if (response.e()) {
                Object result = response.a();
                if (result != null) {
                    c.g.a.a.a(this, result.toString());
                    this.networkCallback.onSuccess(result);
                    return;
                }
            }
            // Not successful or empty body: try to read the server's error model
            try {
                // The body is parsed as BaseModel so that the server's own status and message can
                // be reported.
                Gson gson = new Gson();
                body = response.d();
                BaseModel error = gson.fromJson(body != null ? body.U() : null, BaseModel.class);
                ResultCallback resultCallback = this.networkCallback;
                h.u.c.k_2.d(error, "error");
                Integer status = error.getStatus();
                h.u.c.k_2.d(status, "error.status");
                int intValue = status.intValue();
                String message = error.getMessage();
                h.u.c.k_2.d(message, "error.message");
                resultCallback.onError(intValue, message);
            } catch (Exception e2) {
                // Any failure reading or parsing the error body falls back to the code and message
                // of the response itself.
                ResultCallback resultCallback2 = this.networkCallback;
                int code = response.b();
                String responseMessage = response.f();
                h.u.c.k_2.d(responseMessage, "response.message()");
                resultCallback2.onError(code, responseMessage);
            }
        }
    }
}
