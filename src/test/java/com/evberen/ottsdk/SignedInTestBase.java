/*
 * Base for tests that need a signed-in user: signUpAndSignIn runs before each test, starts the
 * SDK, keeps its content and user services, and signs up and then signs in with the fixed EMAIL
 * and PASSWORD. Subclasses use stream for player requests and message for any call that reports a
 * String.
 */
package com.evberen.ottsdk;

import static org.junit.Assert.assertEquals;

import com.evberen.ottsdk.content.ContentService;
import com.evberen.ottsdk.model.User;
import com.evberen.ottsdk.model.stream.StreamResponse;
import com.evberen.ottsdk.network.callback.UserService;

import org.junit.Before;

/** A started SDK with a user signed up and signed in, as after the app's sign-in screen. */
public abstract class SignedInTestBase extends BackendTestBase {

    static final String EMAIL = "bea@example.com";
    static final String PASSWORD = "secret2";

    protected ContentService content;
    protected UserService users;

    @Before
    public void signUpAndSignIn() {
        OttSdk sdk = started();
        content = sdk.getConfigManager();
        users = sdk.getServiceManager();
        Outcome<User> signUp = new Outcome<>();
        users.updateUser(EMAIL, PASSWORD, null, to(signUp));
        // Sign-up is expected to end in error code -600, not in success; the login that follows is
        // what must succeed.
        assertEquals(-600, (int) signUp.awaitError().getCode());
        signIn();
    }

    /**
     * Subclasses may call this again; it passes only if the returned user has EMAIL as its email.
     */
    protected void signIn() {
        Outcome<User> out = new Outcome<>();
        users.login(EMAIL, PASSWORD, to(out));
        assertEquals(EMAIL, out.await().getEmail());
    }

    /** PlayerFragment.displayContent: the stream for a player page's path, plain (not encrypted) config. */
    protected Outcome<StreamResponse> stream(String path) {
        Outcome<StreamResponse> out = new Outcome<>();
        // Loads the page as "player", with the two boolean flags false and the remaining string
        // arguments empty.
        content.loadStream(path, "player", "", "", false, false, "", CatalogTest.cb(out));
        out.await();
        return out;
    }

    /**
     * Runs any user call that reports a String and returns that string once the callback fires.
     */
    protected String message(java.util.function.Consumer<UserService.Callback2<String>> call) {
        Outcome<String> out = new Outcome<>();
        call.accept(to(out));
        return out.await();
    }
}
