package com.evberen.ott.fragments;

import static org.junit.Assert.assertEquals;

import com.evberen.ott.AppTestBase;
import com.evberen.ott.MainActivity;
import com.evberen.ott.utils.AppConfig;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.User;
import com.evberen.ottsdk.network.callback.UserService;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

/** A signed-in user on the main screen, as after the sign-in screen. */
public abstract class BrowseTestBase extends AppTestBase {

    static final String EMAIL = "cal@example.com";
    static final String PASSWORD = "secret3";

    protected MainActivity main;

    /** The first shown view whose text is text, or null. */
    static android.view.View find(android.view.View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.view.View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The texts shown under root. */
    static java.util.List<String> textsOf(android.view.View root) {
        java.util.List<String> out = new java.util.ArrayList<>();
        collectTexts(root, out);
        return out;
    }

    private static void collectTexts(android.view.View v, java.util.List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().length() > 0) {
            out.add(((android.widget.TextView) v).getText().toString());
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collectTexts(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    /** The root view of the dialog fragment shown under tag. */
    protected android.view.View dialog(String tag) {
        androidx.fragment.app.DialogFragment d = (androidx.fragment.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
        org.junit.Assert.assertNotNull("no dialog " + tag, d);
        return d.getDialog().getWindow().getDecorView();
    }

    /** Clicks the shown view with text on the main screen. */
    protected void click(String text) {
        click(main.getWindow().getDecorView(), text);
    }

    /** Clicks the shown view with text under root, or the nearest clickable parent of it. */
    protected void click(android.view.View root, String text) {
        android.view.View v = find(root, text);
        org.junit.Assert.assertNotNull(text + " not shown", v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof android.view.View) {
            v = (android.view.View) v.getParent();
        }
        v.performClick();
        settle(1500);
    }

    @Before
    public void signInAndOpenMain() {
        UserService users = started().getServiceManager();
        Outcome<User> signUp = new Outcome<>();
        users.updateUser(EMAIL, PASSWORD, null, to(signUp));
        signUp.await();
        Outcome<User> in = new Outcome<>();
        users.login(EMAIL, PASSWORD, to(in));
        assertEquals(EMAIL, in.await().getEmail());
        // As the splash screen does before it opens the main screen.
        AppUtils.applyConfigs();
        AppConfig.loadConfigs();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(1500);
    }

    /** The app's settings store is a singleton on this test's application; the next test has another. */
    @After
    public void forgetSettingsStore() throws Exception {
        java.lang.reflect.Field f = com.evberen.ott.utils.PreferenceStore.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }
}
