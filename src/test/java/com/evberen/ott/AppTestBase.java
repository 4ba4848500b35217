package com.evberen.ott;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evberen.ottsdk.BackendTestBase;
import com.evberen.ottsdk.model.User;
import com.evberen.ottsdk.network.callback.UserService;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts the program as Android does (launcher intent, through OTTApplication) against the backend stand-in. */
public abstract class AppTestBase extends BackendTestBase {

    /** Drops the app singletons that hold the test's application, so the next test (of any class) gets its own. */
    @After
    public void resetAppSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{com.evberen.ott.utils.PreferenceStore.class, com.evberen.ott.constants.AnalyticsManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Runs the main looper for a while, letting the stand-in answer. */
    protected static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Each test is a fresh install: the app's own singletons and shared statics start empty, and
     * are left empty for the tests that follow in the same sandbox.
     */
    @org.junit.Before
    @org.junit.After
    public void freshApp() throws Exception {
        java.lang.reflect.Field store = com.evberen.ott.utils.PreferenceStore.class.getDeclaredField("instance");
        store.setAccessible(true);
        store.set(null, null);
        OTTApplication.sessionKey = "";
        MainActivity.pendingMenu = "";
    }

    protected static final String EMAIL = "viewer@example.com";
    protected static final String PASSWORD = "secret2";

    /**
     * A returning user: the SDK started, the account made on the stand-in and signed in, so the
     * user is stored on the device as the sign-in screen leaves it.
     */
    protected User storedUser() {
        UserService users = started().getServiceManager();
        Outcome<User> signUp = new Outcome<>();
        users.updateUser(EMAIL, PASSWORD, null, to(signUp));
        signUp.await();
        Outcome<User> signIn = new Outcome<>();
        users.login(EMAIL, PASSWORD, to(signIn));
        return signIn.await();
    }

    /** The page the stand-in serves at url (a WebView's loaded URL). */
    protected static String fetch(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** The signed-in user buys a package; the test's own call settles the payment. */
    protected void buyPlan(String packageId) throws Exception {
        Outcome<com.evberen.ottsdk.model.payments.OrderIdResponse> o = new Outcome<>();
        com.evberen.ottsdk.OttSdk.getInstance().getContentService().createWalletOrder(
                new org.json.JSONObject().put("packages", packageId).put("gateway", "braintree"), pay(o));
        backend.payments.markPaid(o.await().getOrderId());
    }

    /** Launches SplashScreenActivity from the launcher intent and follows the activities it starts. */
    protected Activity launch() {
        return launch(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Starts SplashScreenActivity with this intent (a launcher, link or push intent) and follows it. */
    protected Activity launch(Intent intent) {
        SplashScreenActivity.sdkInstance = null;
        intent.setClass(context, SplashScreenActivity.class);
        return follow(Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get());
    }

    /** Runs the main looper until the condition holds (at most 10 s); returns whether it did. */
    protected static boolean until(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            settle(100);
        }
        return condition.getAsBoolean();
    }

    /** Follows the activities that a runs into, until none is started for two seconds. */
    @SuppressWarnings("unchecked")
    protected Activity follow(Activity a) {
        for (int quiet = 0; quiet < 20; quiet++) {
            settle(100);
            Intent next = shadowOf(a).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                try {
                    Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                    a = Robolectric.buildActivity(c, next).setup().get();
                    quiet = 0;
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return a;
    }

    /** The texts the user sees on the activity's screen, then those of a dialog shown over it. */
    protected static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out, true);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.getWindow() != null) {
            collect(dialog.getWindow().getDecorView(), out, true);
        }
        return out;
    }

    /** The texts shown under root, on the screen or below its fold. */
    protected static List<String> textsOf(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out, false);
        return out;
    }

    /** The fragments shown on the activity (those inside others indented), by class name. */
    protected static List<String> fragments(Activity a) {
        List<String> out = new ArrayList<>();
        if (a instanceof androidx.fragment.app.FragmentActivity) {
            fragments(((androidx.fragment.app.FragmentActivity) a).getSupportFragmentManager(), "", out);
        }
        return out;
    }

    private static void fragments(androidx.fragment.app.FragmentManager fm, String indent, List<String> out) {
        for (androidx.fragment.app.Fragment f : fm.getFragments()) {
            if (f.isVisible()) {
                out.add(indent + f.getClass().getSimpleName());
                fragments(f.getChildFragmentManager(), indent + "  ", out);
            }
        }
    }

    private static void collect(View v, List<String> out, boolean onScreenOnly) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().trim().length() > 0
                && (!onScreenOnly || v.getGlobalVisibleRect(new android.graphics.Rect()))) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out, onScreenOnly);
            }
        }
    }
}
