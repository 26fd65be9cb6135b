package com.ixlevik.air.app.wifi;

/**
 * MultipartRequest passes status 0 and a null response whenever success is false.
 */
public interface ResponseListener {
    /**
     * Delivers the outcome of a request of the given type.
     *
     * @param success true if the server sent a response, even one with an error status; false if none arrived
     */
    void onResult(int requestType, boolean success, int status, String response);
}
