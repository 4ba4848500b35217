// Stand-in for play-services-auth's GoogleSignInApi (Google Sign-In, a sign-in service). It
// answers with the Google account a test or run gives it through setAccount (none by default, so
// sign-in then ends as cancelled).
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import java.util.Collections;

public final class GoogleSignInApi {

    /** Action of the intent getSignInIntent returns. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    /** Status code of a sign-in the user did not complete. */
    static final int SIGN_IN_CANCELLED = 12501;
    /** Status code of a silent sign-in with nobody signed in. */
    static final int SIGN_IN_REQUIRED = 4;

    private GoogleSignInAccount account;
    private GoogleSignInAccount signedIn;

    /**
     * The Google account the sign-in screen picks (play-services-base's GoogleSignInAccount, made
     * from these fields); a null id (the default) means none is there.
     */
    public void setAccount(String id, String email, String displayName, String givenName, String familyName) {
        this.account = id == null ? null : new GoogleSignInAccount(3, id, null, email, displayName, (Uri) null,
                null, Long.MAX_VALUE, id, Collections.<Scope>emptyList(), givenName, familyName);
    }

    /** The intent that starts the sign-in screen; its result goes to getSignInResultFromIntent. */
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    /**
     * The sign-in screen's result: the given account once the screen returned data, otherwise a
     * cancelled sign-in.
     */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || account == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
        }
        signedIn = account;
        return new GoogleSignInResult(account, Status.RESULT_SUCCESS);
    }

    /** The account signed in earlier, if any; done at once. */
    public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        GoogleSignInResult result = signedIn != null
                ? new GoogleSignInResult(signedIn, Status.RESULT_SUCCESS)
                : new GoogleSignInResult(null, new Status(SIGN_IN_REQUIRED));
        return PendingResults.immediatePendingResult(result);
    }

    /** Forgets the signed-in account. */
    public PendingResult<Status> signOut(GoogleApiClient client) {
        signedIn = null;
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS);
    }
}
