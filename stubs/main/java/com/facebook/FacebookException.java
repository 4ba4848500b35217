// Stand-in for facebook-core's FacebookException (Facebook Login, a sign-in service).
package com.facebook;

/** A Facebook operation failed. */
public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
