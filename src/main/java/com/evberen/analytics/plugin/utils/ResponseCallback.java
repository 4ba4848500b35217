package com.evberen.analytics.plugin.utils;

/**
 * Called on the main thread from ApiRequestTask.onPostExecute.
 */
public interface ResponseCallback {

    /**
     * Receives the API response content, or "error" when the request failed
     * @param result response content
     */
    void onResult(String result);
}
