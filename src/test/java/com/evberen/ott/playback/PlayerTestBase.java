package com.evberen.ott.playback;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.evberen.ott.AppTestBase;
import com.evberen.ott.MainActivity;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.User;

import org.junit.Before;
import org.robolectric.Robolectric;

/**
 * A user signed up and signed in through the SDK, then MainActivity as the splash screen opens it.
 * Runs in a sandbox of its own (the extra instrumented package only sets it apart): the player's
 * analytics start the plugin's process-wide event queue, which the analytics tests set up themselves.
 */
@org.robolectric.annotation.Config(instrumentedPackages = "com.evberen.ott.playback")
public abstract class PlayerTestBase extends AppTestBase {

    static final String EMAIL = "pia@example.com";
    static final String PASSWORD = "secret2";

    @Before
    public void signIn() {
        OttSdk sdk = started();
        Outcome<User> signUp = new Outcome<>();
        sdk.getServiceManager().updateUser(EMAIL, PASSWORD, null, to(signUp));
        signUp.await();
        Outcome<User> out = new Outcome<>();
        sdk.getServiceManager().login(EMAIL, PASSWORD, to(out));
        assertEquals(EMAIL, out.await().getEmail());
    }

    /** MainActivity as SplashScreenActivity starts it for a signed-in user. */
    protected MainActivity openMain() {
        com.evberen.ott.utils.AppConfig.loadConfigs();
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("splashscreen", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle(1500);
        return main;
    }

    /** Plays a path as the sheet's watch button does (FragmentNavigator.handleButtonAction); the player that opens. */
    protected PlayerFragment play(MainActivity main, String path) {
        com.evberen.ott.utils.FragmentNavigator.handleButtonAction(main, com.evberen.ott.enums.ButtonType.WATCH_NOW, path, "home");
        settle(4000);
        return (PlayerFragment) main.getSupportFragmentManager().findFragmentById(com.frndlytv.R.id.home_player_frame);
    }

    /** The texts shown in the player. */
    protected static java.util.List<String> playerTexts(PlayerFragment p) {
        java.util.List<String> out = new java.util.ArrayList<>();
        collectShown(p.getView(), out);
        return out;
    }

    private static void collectShown(android.view.View v, java.util.List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().length() > 0) {
            out.add(((android.widget.TextView) v).getText().toString());
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collectShown(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
