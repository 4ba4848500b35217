/*
 * Exercises sign-in from the intro screen by mobile number or e-mail, with its refusals and the
 * forgot-password reset. signIn opens a fresh sign-in screen, loads the app config, types both
 * fields and taps sign in. forgotUpToReset walks from the forgot link through sending and
 * submitting the code, up to the new password form. Results are read from the next started
 * activity, the SDK session store, toasts, field errors and the backend's user records.
 */
package com.evberen.ott.fragments.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evberen.ott.MainActivity;
import com.frndlytv.R;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ottsdk.OttSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sign-in from the intro, with its error paths. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AccountTestBase {

    /**
     * Each call builds a new sign-in activity, and the config load after it is what gives mobile
     * validation its regex.
     */
    private void signIn(String email, String password) {
        openFromIntro(ScreenType.SIGNIN);
        com.evberen.ott.utils.AppConfig.loadConfigs(); // as the splash does: the config's validMobileRegex
        type(R.id.emailEditText, email);
        type(R.id.passwordEditText, password);
        click(R.id.sign_in_button);
    }

    @Test
    public void signsInAndOpensHome() {
        user();
        signIn(MOBILE, "secret1");
        assertStarted(MainActivity.class);
        // The session holds the e-mail of the account that was found by its mobile number.
        assertEquals("ann@example.com", OttSdk.getInstance().getSessionStore().getUser().getEmail());
    }

    @Test
    public void signsInWithEmail() {
        user();
        signIn("ann@example.com", "secret1");
        assertStarted(MainActivity.class);
    }

    @Test
    public void wrongPasswordShowsTheServerMessage() {
        user();
        signIn(MOBILE, "nope99");
        assertEquals("Invalid email or password", toast());
        // A refused sign-in leaves the session store without a user.
        assertNull(OttSdk.getInstance().getSessionStore().getUser());
    }

    @Test
    public void tooManyDevicesDelinksOneAndSignsIn() {
        // The account already has three devices, so signing in asks to delink one.
        user().devices.putAll(java.util.Map.of("tv", 1, "tab", 2, "web", 3));
        signIn(MOBILE, "secret1");
        // Taps the confirm button in the dialog tagged "delinkDevice", then settles for 1500 ms.
        clickInDialog("delinkDevice", R.id.active_button);
        assertStarted(MainActivity.class);
        // The count stays at three: one of tv, tab and web is removed, and this device, under key
        // 0123456789abcdef, is added.
        assertEquals(3, backend.users.find("ann@example.com").devices.size());
        assertTrue(backend.users.find("ann@example.com").devices.containsKey("0123456789abcdef"));
    }

    @Test
    public void emptyEmailIsRefusedBeforeAnyRequest() {
        // No account exists here, and the empty login is refused on the field itself.
        signIn("", "secret1");
        assertEquals(screen.getString(R.string.errorWrongEmailField), error(R.id.emailSupportLayout));
    }

    @Test
    public void numberTheConfigDoesNotAllowIsRefused() {
        openFromIntro(ScreenType.SIGNIN);
        // As the splash screen does before the intro: the config's validMobileRegex is read.
        com.evberen.ott.utils.AppConfig.loadConfigs();
        // "555-0001" does not match the config's mobile regex, so the field shows the operator
        // error and no session starts.
        type(R.id.emailEditText, "555-0001");
        type(R.id.passwordEditText, "secret1");
        click(R.id.sign_in_button);
        assertEquals(screen.getString(R.string.errorWrongOperatorMobileField), error(R.id.emailSupportLayout));
        assertNull(OttSdk.getInstance().getSessionStore().getUser());
    }

    @Test
    public void emptyPasswordIsRefused() {
        signIn(MOBILE, "");
        assertEquals(screen.getString(R.string.error_empty_password), error(R.id.passwordSupportLayout));
    }

    /**
     * Only the login is typed before the forgot link. The code typed in is whatever the backend
     * last issued for that same login, whether an e-mail or a mobile number.
     */
    private void forgotUpToReset(String login) {
        user();
        openFromIntro(ScreenType.SIGNIN);
        type(R.id.emailEditText, login);
        click(R.id.signin_forgotPwdTV);
        click(R.id.sendOTPButton);
        type(R.id.otpEditText, backend.users.lastOtp(login));
        click(R.id.submitOTP);
    }

    @Test
    public void resetWithMismatchedPasswordsIsRefused() {
        forgotUpToReset("ann@example.com");
        type(R.id.newpasswordEditText, "fresh22");
        type(R.id.confirmPasswordEditText, "fresh23");
        click(R.id.saveChangesPassword);
        // Mismatched new passwords get a toast, and the stored password stays "secret1".
        assertEquals(screen.getString(R.string.password_doesnot_match), toast());
        assertEquals("secret1", backend.users.find("ann@example.com").password);
    }

    @Test
    public void forgotPasswordCodeResetSignsIn() {
        forgotUpToReset("ann@example.com");
        type(R.id.newpasswordEditText, "fresh22");
        type(R.id.confirmPasswordEditText, "fresh22");
        click(R.id.saveChangesPassword);
        // A successful reset also signs in and opens MainActivity.
        assertStarted(MainActivity.class);
        assertEquals("fresh22", backend.users.find("ann@example.com").password);
    }

    /** By mobile: the code goes to the number with its country code, the account's own. */
    @Test
    public void forgotPasswordByMobileResets() {
        forgotUpToReset(MOBILE);
        type(R.id.newpasswordEditText, "fresh22");
        type(R.id.confirmPasswordEditText, "fresh22");
        click(R.id.saveChangesPassword);
        assertStarted(MainActivity.class);
        // Looking up by MOBILE reaches the same account that user() created with the e-mail.
        assertEquals("fresh22", backend.users.find(MOBILE).password);
    }
}
