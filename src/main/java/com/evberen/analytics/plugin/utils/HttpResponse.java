package com.evberen.analytics.plugin.utils;

/**
 * Outcome of one analytics request; toString() gives the response body.
 */
public interface HttpResponse {

    /**
     * @return true only when the server answered HTTP 200
     */
    boolean isSuccess();
}
