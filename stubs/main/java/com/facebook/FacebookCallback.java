// Stand-in for facebook-core's FacebookCallback (Facebook Login, a sign-in service).
package com.facebook;

/** The outcome of a Facebook operation such as a login. */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
