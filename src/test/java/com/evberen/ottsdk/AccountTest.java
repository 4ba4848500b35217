package com.evberen.ottsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.evberen.ottsdk.model.User;
import com.evberen.ottsdk.network.callback.UserService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J11, J16: sign-up and sign-in with e-mail and password against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends BackendTestBase {

    static final String EMAIL = "ann@example.com";
    static final String PASSWORD = "secret1";

    protected UserService users;

    /** A callback that fills an Outcome. */
    static <T> UserService.Callback2<T> to(Outcome<T> out) {
        return new UserService.Callback2<T>() {
            @Override
            public void onSuccess(T data) {
                out.ok(data);
            }

            @Override
            public void onError(com.evberen.ottsdk.model.Error error) {
                out.fail(error);
            }
        };
    }

    @Before
    public void signUpAnn() {
        users = started().getServiceManager();
        Outcome<User> out = new Outcome<>();
        users.updateUser(EMAIL, PASSWORD, null, to(out));
        // The account is made; the app goes on to choose a plan (-600 with the sign-up reference).
        com.evberen.ottsdk.model.Error e = out.awaitError();
        assertEquals(-600, (int) e.getCode());
        assertEquals(backend.users.find(EMAIL).id, e.getDetails().getReferenceId());
    }

    protected User signIn(String email, String password) {
        Outcome<User> out = new Outcome<>();
        users.loginRemembered(email, password, false, to(out));
        return out.await();
    }

    @Test
    public void signUpTwiceReportsExistingAccount() {
        Outcome<User> out = new Outcome<>();
        users.updateUser(EMAIL, "other", null, to(out));
        assertEquals(-100, (int) out.awaitError().getCode());
    }

    @Test
    public void signInStoresUserAndBindsSession() {
        User user = signIn(EMAIL, PASSWORD);
        assertEquals(EMAIL, user.getEmail());
        assertEquals(EMAIL, OttSdk.getInstance().getSessionStore().getUser().getEmail());
        String sid = OttSdk.getInstance().getSessionStore().getSid();
        assertEquals(EMAIL, backend.users.signedIn(sid).email);
    }

    @Test
    public void wrongPasswordIsReported() {
        Outcome<User> out = new Outcome<>();
        users.loginRemembered(EMAIL, "wrong", false, to(out));
        assertEquals("Invalid email or password", out.awaitError().getMessage());
        assertNotNull(backend.users.find(EMAIL));
    }
}
