/*
 * Immutable holder that pairs a Status with optional data, a message and an integer error code,
 * with equals, hashCode and toString computed over all four fields. A caller either passes every
 * value or goes through the mask constructor, which fills chosen fields with defaults. The
 * no-argument constructor takes that path to produce a LOADING result with null data and message
 * and code 0. The Companion has no members.
 */
package com.ixlevik.air.data.remote.api;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class CustomResult<T> {
    private final T data;
    private final int errorCode;
    private final String message;
    private final CustomResult.Status status;
    public static final CustomResult.Companion Companion = new CustomResult.Companion((DefaultConstructorMarker)null);

    public CustomResult(CustomResult.Status status, T data, String message, int errorCode) {
        this.status = status;
        this.data = data;
        this.message = message;
        this.errorCode = errorCode;
    }

    public final T getData() {
        return this.data;
    }

    public final int getErrorCode() {
        return this.errorCode;
    }

    public final String getMessage() {
        return this.message;
    }

    public final CustomResult.Status getStatus() {
        return this.status;
    }

    // Each bit set in defaultsMask replaces the matching argument with its default value
    public CustomResult(CustomResult.Status status, Object data, String message, int errorCode, int defaultsMask, DefaultConstructorMarker marker) {
        // Bit 1 maps status to LOADING, bit 2 data to null, bit 4 message to null and bit 8
        // errorCode to 0; for example, mask 5 resets status and message but keeps the given data
        // and code.
        this((defaultsMask & 1) != 0 ? CustomResult.Status.LOADING : status,
                (T) ((defaultsMask & 2) != 0 ? null : data),
                (defaultsMask & 4) != 0 ? null : message,
                (defaultsMask & 8) != 0 ? 0 : errorCode);
    }

    public CustomResult() {
        // Mask 15 sets all four bits, so the null and 0 arguments here are ignored and replaced by
        // the defaults.
        this((Status)null, (Object)null, (String)null, 0, 15, (DefaultConstructorMarker)null);
    }

    @Override
    public boolean equals(Object other) {
        // The same reference returns true at once; otherwise all four fields must match, and
        // Intrinsics.areEqual treats two nulls as equal.
        if (this != other) {
            if (other instanceof CustomResult) {
                CustomResult otherResult = (CustomResult)other;
                if (Intrinsics.areEqual(this.status, otherResult.status) && Intrinsics.areEqual(this.data, otherResult.data) && Intrinsics.areEqual(this.message, otherResult.message) && this.errorCode == otherResult.errorCode) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        CustomResult.Status status = this.status;
        int statusHash;
        if (status != null) {
            statusHash = status.hashCode();
        } else {
            statusHash = 0;
        }

        statusHash *= 31;
        Object data = this.data;
        int fieldHash;
        if (data != null) {
            fieldHash = data.hashCode();
        } else {
            fieldHash = 0;
        }

        // Fields combine as ((status*31 + data)*31 + message)*31 + errorCode, with null counted as
        // 0; an all-null result with errorCode 5 hashes to 5.
        int result = (statusHash + fieldHash) * 31;
        String message = this.message;
        if (message != null) {
            fieldHash = message.hashCode();
        } else {
            fieldHash = 0;
        }

        return (result + fieldHash) * 31 + this.errorCode;
    }

    @Override
    public String toString() {
        return "CustomResult(status=" + this.status + ", data=" + this.data + ", message=" + this.message + ", errorCode=" + this.errorCode + ")";
    }

    public enum Status {
        SUCCESS,
        ERROR,
        LOADING;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
