/*
 * Signs in with a mobile number whose account has no e-mail and is not verified, which lands on
 * the code entry screen. Tests read the code the backend issued last through lastOtp and check
 * verification, resending, a wrong code and an empty field against the account's mobileVerified
 * flag and the toasts.
 */
package com.evberen.ott.fragments.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import com.evberen.ott.MainActivity;
import com.evberen.ott.enums.ScreenType;
import com.frndlytv.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Signing in with an unverified mobile number asks for the code sent to it. */
@RunWith(RobolectricTestRunner.class)
public class OtpTest extends AccountTestBase {

    /**
     * Hides the base class's MOBILE, so this account is not the one user() would create.
     */
    private static final String MOBILE = "5551234567";

    @Before
    public void signInUnverified() {
        backend.users.create(null, MOBILE, "secret1");
        openFromIntro(ScreenType.SIGNIN);
        type(R.id.emailEditText, MOBILE);
        type(R.id.passwordEditText, "secret1");
        click(R.id.sign_in_button);
    }

    @Test
    public void rightCodeVerifiesAndSignsIn() {
        // The code typed here is the one the backend issued for this number during the setup's
        // sign-in.
        type(R.id.otpEditText, backend.users.lastOtp(MOBILE));
        click(R.id.verifyButton);
        assertStarted(MainActivity.class);
        assertTrue(backend.users.find(MOBILE).mobileVerified);
    }

    @Test
    public void resendSendsANewCode() {
        String first = backend.users.lastOtp(MOBILE);
        // Lets 60 seconds of main-looper time pass, so timers the screen posted run before resend
        // is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        click(R.id.resend_otp);
        assertEquals("A new code was sent to " + MOBILE, toast());
        // The resent code must differ from the first one that lastOtp returned.
        assertNotEquals(first, backend.users.lastOtp(MOBILE));
    }

    @Test
    public void wrongCodeIsRefused() {
        // "111" is not the issued code, so the account must stay unverified.
        type(R.id.otpEditText, "111");
        click(R.id.verifyButton);
        assertEquals("The code you entered is incorrect", toast());
        assertFalse(backend.users.find(MOBILE).mobileVerified);
    }

    @Test
    public void emptyCodeShowsAnError() {
        // Nothing was typed, so the empty field gets error_valid_otp on its layout.
        click(R.id.verifyButton);
        assertEquals(screen.getString(R.string.error_valid_otp), error(R.id.otpTextInputLayout));
    }
}
