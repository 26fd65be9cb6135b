package com.ixlevik.air.network;

/**
 * Holds API response (data or status or error)
 */
public class ApiResponse<T> {

    public String message;
    public int statusCode;
    public T data;
    /**
     * Defaults to API_ERROR, so a response whose status is never set reads as a failure.
     */
    public ResponseStatus status = ResponseStatus.API_ERROR;

    public enum ResponseStatus {
        SUCCESS,
        TOKEN_UNAUTHORIZED,
        TOKEN_FORBIDDEN,
        TOKEN_CONFLICT,
        API_ERROR,
        CONNECTION_ERROR
    }

}
