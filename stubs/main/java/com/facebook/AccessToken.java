// Stand-in for facebook-core's AccessToken (Facebook Login, a sign-in service). Instead of a token
// for the Graph API it carries the logged-in account's Graph fields, which a "me" request answers.
package com.facebook;

import org.json.JSONObject;

/** The access a login gave to one Facebook account. */
public final class AccessToken {
    private final JSONObject account;

    public AccessToken(JSONObject account) {
        this.account = account;
    }

    JSONObject getAccount() {
        return account;
    }
}
