package com.ifttt;

/**
 * Stand-in for the IFTTT SDK's ErrorResponse (not served): why a call failed.
 */
public final class ErrorResponse {

    public final String code;
    public final String message;

    public ErrorResponse(String code, String message) {
        this.code = code;
        this.message = message;
    }
}
