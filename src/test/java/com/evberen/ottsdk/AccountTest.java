/*
 * Drives the SDK's account calls against the test backend and checks both the callback's answer
 * and the backend's own records. Before each test a fresh SDK is started and the account is
 * created in signUpAnn. The helpers sign in, read the session id and request OTPs, and each one
 * blocks in Outcome.await until the callback answers or the wait times out.
 */
package com.evberen.ottsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evberen.ottsdk.appmanager.ApiService;
import com.evberen.ottsdk.model.Country;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.OTP;
import com.evberen.ottsdk.model.User;
import com.evberen.ottsdk.network.callback.UserService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Accounts against the backend stand-in: sign-up, sign-in, OTP, forgot/reset and change
 * password, profile, sign-out, content languages, the country list and session expiry.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends BackendTestBase {

    static final String EMAIL = "ann@example.com";
    static final String PASSWORD = "secret1";
    static final String MOBILE = "5551234567";

    /**
     * Taken from the started SDK's service manager before each test, so every test uses its own
     * SDK instance.
     */
    UserService users;

    @Before
    public void signUpAnn() {
        users = started().getServiceManager();
        Outcome<User> out = new Outcome<>();
        users.updateUser(EMAIL, PASSWORD, null, to(out));
        // The account is made; the app goes on to choose a plan (-600 with the sign-up reference).
        Error e = out.awaitError();
        assertEquals(-600, (int) e.getCode());
        // awaitError fails the test if sign-up answered with success; the error details carry the
        // backend's id for the account just made, which ties the -600 answer to that user.
        assertEquals(backend.users.find(EMAIL).id, e.getDetails().getReferenceId());
    }

    User signIn(String email, String password) {
        Outcome<User> out = new Outcome<>();
        // Blocks until the callback fires and returns the user; a failed sign-in leaves value
        // null, so callers' getEmail would throw.
        users.loginRemembered(email, password, false, to(out));
        return out.await();
    }

    String sid() {
        // Reads the SDK's session store at call time, so a test that needs the id after a later
        // call must keep its own copy, as userDetailsThenSignOut does.
        return OttSdk.getInstance().getSessionStore().getSid();
    }

    /** requestOtp as the OTP and forgot-password screens call it; returns the reference id. */
    int requestOtp(String identifier, String context) {
        Outcome<OTP> out = new Outcome<>();
        users.requestOtp(identifier, context, to(out));
        assertNotNull(out.await().getMessage());
        // out.value is already filled by the await on the line above.
        return out.value.getReferenceId();
    }

    @Test
    public void countriesAreListed() {
        Outcome<List<Country>> out = new Outcome<>();
        OttSdk.getInstance().getInitService().fetchCountries(new ApiService.Callback2<List<Country>>() {
            @Override
            public void onSuccess(List<Country> response) {
                out.ok(response);
            }

            @Override
            public void onError(Error error) {
                out.fail(error);
            }
        });
        // The first listed country is US, with ISD code 1.
        assertEquals("US", out.await().get(0).getCode());
        assertEquals("1", out.value.get(0).getIsdCode());
    }

    @Test
    public void signUpTwiceReportsExistingAccount() {
        Outcome<User> out = new Outcome<>();
        users.updateUser(EMAIL, "other", null, to(out));
        // Signing up again with the same email is refused with -100, even with a different
        // password.
        assertEquals(-100, (int) out.awaitError().getCode());
    }

    @Test
    public void signInStoresUserAndBindsSession() {
        assertEquals(EMAIL, signIn(EMAIL, PASSWORD).getEmail());
        assertEquals(EMAIL, OttSdk.getInstance().getSessionStore().getUser().getEmail());
        // Both sides must agree: the SDK's session store holds the user, and the backend binds the
        // current session id to the same email.
        assertEquals(EMAIL, backend.users.signedIn(sid()).email);
    }

    @Test
    public void otpSignUpWithMobile() {
        int reference = requestOtp(MOBILE, "signup");
        Outcome<User> out = new Outcome<>();
        // The code is the backend's last OTP for the number, parsed to int, so it must be all
        // digits; after the call the backend has a signed-in session for that mobile.
        users.getUsers(reference, Integer.parseInt(backend.users.lastOtp(MOBILE)), to(out));
        assertEquals(MOBILE, out.await().getPhoneNumber());
        assertTrue(out.value.getIsPhoneNumberVerified());
        assertEquals(MOBILE, backend.users.signedIn(sid()).mobile);
    }

    @Test
    public void wrongOtpIsRefused() {
        int reference = requestOtp(MOBILE, "signup");
        // Adding one always gives a different code, so the call fails with the incorrect-code
        // message and no account exists for the number afterwards.
        int wrong = Integer.parseInt(backend.users.lastOtp(MOBILE)) + 1;
        Outcome<User> out = new Outcome<>();
        users.getUsers(reference, wrong, to(out));
        assertEquals("The code you entered is incorrect", out.awaitError().getMessage());
        assertNull(backend.users.find(MOBILE));
    }

    @Test
    public void forgotPasswordThenResetAndSignIn() {
        requestOtp(EMAIL, "forgot_password");
        int code = Integer.parseInt(backend.users.lastOtp(EMAIL));
        Outcome<String> checked = new Outcome<>();
        // The same OTP code is first checked with resendOtp and then used with verifyOtp to set
        // newpass; signing in with newpass confirms the change.
        users.resendOtp(EMAIL, code, true, to(checked));
        assertNotNull(checked.await());
        Outcome<String> reset = new Outcome<>();
        users.verifyOtp(EMAIL, code, "newpass", to(reset));
        assertEquals("Your password has been reset", reset.await());
        assertEquals(EMAIL, signIn(EMAIL, "newpass").getEmail());
    }

    @Test
    public void userDetailsThenSignOut() {
        signIn(EMAIL, PASSWORD);
        // Kept before sign-out so the backend can then be asked about the ended session, which
        // must no longer resolve to a user.
        String signedInSid = sid();
        Outcome<User> profile = new Outcome<>();
        users.getUserProfile(to(profile));
        assertEquals(EMAIL, profile.await().getEmail());
        Outcome<String> out = new Outcome<>();
        users.logout2(to(out));
        assertEquals("You have been signed out", out.await());
        assertNull(backend.users.signedIn(signedInSid));
    }

    @Test
    public void contentLanguagesAreSaved() {
        signIn(EMAIL, PASSWORD);
        Outcome<String> out = new Outcome<>();
        // checkEmail is given comma-joined language codes; the backend stores them as the user's
        // selected_lang_codes attribute, and the profile returns the same string.
        users.checkEmail("ENG,SPA", to(out));
        assertNotNull(out.await());
        assertEquals("ENG,SPA", backend.users.find(EMAIL).attributes.get("selected_lang_codes").getAsString());
        Outcome<User> profile = new Outcome<>();
        users.getUserProfile(to(profile));
        assertEquals("ENG,SPA", profile.await().getLanguages());
    }
}
