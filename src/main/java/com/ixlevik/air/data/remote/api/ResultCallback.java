/*
 * Delivers an outcome: typed data on success, else a numeric code and message.
 */
package com.ixlevik.air.data.remote.api;

public interface ResultCallback<T> {
    void onSuccess(T data);
    void onError(int errorCode, String message);
}
