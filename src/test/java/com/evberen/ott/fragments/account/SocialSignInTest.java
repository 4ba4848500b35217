package com.evberen.ott.fragments.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evberen.ott.enums.ScreenType;
import com.evberen.ottsdk.OttSdk;
import com.facebook.login.LoginManager;
import com.frndlytv.R;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.SignInButton;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Sign-in with Google or Facebook, and the social sign-up it falls back to for a new login. */
@RunWith(RobolectricTestRunner.class)
public class SocialSignInTest extends AccountTestBase {

    @After
    public void noSocialAccounts() {
        Auth.GoogleSignInApi.setAccount(null, null, null, null, null);
        LoginManager.getInstance().setAccount(null);
    }

    /**
     * Taps the social button on the sign-in screen (Google's SignInButton takes taps on the button
     * inside it), and lets the provider's screen return OK with its result.
     */
    private void socialSignIn(int button) {
        openFromIntro(ScreenType.SIGNIN);
        android.view.View v = screen.findViewById(button);
        (v instanceof SignInButton ? ((SignInButton) v).getChildAt(0) : v).performClick();
        settle(300);
        ShadowActivity.IntentForResult provider = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(provider.intent, shadowOf(screen).getNextStartedActivity());
        shadowOf(screen).receiveResult(provider.intent, Activity.RESULT_OK, new Intent().putExtra("result", provider.requestCode));
        settle(1500);
    }

    /**
     * Opened from the intro (navFrom "fromIntro"), the social path ends in setResultAndFinish: the
     * sign-in screen closes with RESULT_OK (email sign-in opens MainActivity instead).
     */
    private void closedSignedIn() {
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("nav_status", false));
    }

    @Test
    public void newGoogleLoginSignsUpAndSignsIn() {
        Auth.GoogleSignInApi.setAccount("g-42", "gina@example.com", "Gina Green", "Gina", "Green");
        socialSignIn(R.id.google_sign_in_button);
        closedSignedIn();
        assertEquals("gina@example.com", OttSdk.getInstance().getSessionStore().getUser().getEmail());
        assertEquals("Gina Green", backend.users.find("gina@example.com").name);
        assertEquals("gina@example.com", backend.users.signedIn(OttSdk.getInstance().getSessionStore().getSid()).email);
    }

    @Test
    public void linkedGoogleLoginSignsStraightIn() {
        Auth.GoogleSignInApi.setAccount("g-42", "gina@example.com", "Gina Green", "Gina", "Green");
        socialSignIn(R.id.google_sign_in_button);
        shadowOf(screen).getNextStartedActivity();
        backend.users.find("gina@example.com").name = "Gina G.";
        // Same Google login from a fresh sign-in screen: the stand-in knows it and signs in.
        socialSignIn(R.id.google_sign_in_button);
        closedSignedIn();
        assertEquals("Gina G.", OttSdk.getInstance().getSessionStore().getUser().getName());
    }

    @Test
    public void facebookLoginLinksTheAccountWithItsEmail() throws Exception {
        user();
        LoginManager.getInstance().setAccount(new JSONObject().put("id", "fb-7").put("name", "Ann A").put("email", "ann@example.com"));
        socialSignIn(R.id.facebookButton);
        closedSignedIn();
        assertEquals(MOBILE, OttSdk.getInstance().getSessionStore().getUser().getPhoneNumber());
        assertEquals("ann@example.com", backend.users.signedIn(OttSdk.getInstance().getSessionStore().getSid()).email);
    }

    @Test
    public void facebookLoginWithoutEmailIsRefused() throws Exception {
        LoginManager.getInstance().setAccount(new JSONObject().put("id", "fb-8").put("name", "No Mail"));
        socialSignIn(R.id.facebookButton);
        assertEquals(screen.getString(R.string.email_mandatory), toast());
        assertNull(OttSdk.getInstance().getSessionStore().getUser());
    }
}
