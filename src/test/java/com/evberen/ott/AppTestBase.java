package com.evberen.ott;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evberen.ottsdk.BackendTestBase;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Starts the program as Android does (launcher intent, through OTTApplication) against the backend stand-in. */
public abstract class AppTestBase extends BackendTestBase {

    /** The app's PreferenceStore keeps the first test's preferences; each test starts with its own. */
    @org.junit.After
    public void forgetPreferenceStore() throws Exception {
        java.lang.reflect.Field f = com.evberen.ott.utils.PreferenceStore.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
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

    /** Launches SplashScreenActivity from the launcher intent and follows the activities it starts. */
    protected Activity launch() {
        SplashScreenActivity.sdkInstance = null;
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return follow(Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup().get());
    }

    /** Follows the activities that a runs into, until none is started within a few seconds. */
    @SuppressWarnings("unchecked")
    protected Activity follow(Activity a) {
        for (int quiet = 0; quiet < 60; quiet++) {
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

    /** The texts the user sees on the activity's screen. */
    protected static List<String> texts(Activity a) {
        List<String> out = new ArrayList<>();
        collect(a.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
