/*
 * Runnable that MainThreadSessionCallback posts to the main looper; when run, it passes its error
 * to the callback held by that session callback's owner.
 */
package com.evberen.ottsdk.network.callback;

class MainThreadErrorPoster implements Runnable{
    final MainThreadSessionCallback sessionCallback;
    final com.evberen.ottsdk.model.Error error;
    MainThreadErrorPoster(MainThreadSessionCallback callback, com.evberen.ottsdk.model.Error error){
        this.sessionCallback = callback;
        this.error = error;
    }
    @Override
    public void run() {
        this.sessionCallback.owner.callback.onError(this.error);
    }
}
