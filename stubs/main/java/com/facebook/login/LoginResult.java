// Stand-in for facebook-login's LoginResult (Facebook Login, a sign-in service).
package com.facebook.login;

import com.facebook.AccessToken;

/** What a successful login gave. */
public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
