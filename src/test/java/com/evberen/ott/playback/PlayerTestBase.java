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
 * Runs in a sandbox of its own (the extra instrumented package, which holds no classes, only sets it
 * apart; instrumenting the player's own package would put its clock on Robolectric's fake time, far
 * from the stand-in's programme times): the player's analytics start the plugin's process-wide event
 * queue, which the analytics tests set up themselves.
 */
@org.robolectric.annotation.Config(instrumentedPackages = "com.evberen.ott.playback.sandbox")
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
        com.evberen.ott.utils.AppUtils.applyConfigs();
        com.evberen.ott.utils.AppConfig.loadConfigs();
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("splashscreen", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        settle(1500);
        return main;
    }

    /** Plays a path as the sheet's watch button does (FragmentNavigator.handleButtonAction); the player that opens. */
    protected PlayerFragment play(MainActivity main, String path) {
        return play(main, path, com.evberen.ott.enums.ButtonType.WATCH_NOW);
    }

    /** Plays a path with the button the user chose (watch now, resume, start over). */
    protected PlayerFragment play(MainActivity main, String path, com.evberen.ott.enums.ButtonType button) {
        com.evberen.ott.utils.FragmentNavigator.handleButtonAction(main, button, path, "home");
        settle(4000);
        return (PlayerFragment) main.getSupportFragmentManager().findFragmentById(com.frndlytv.R.id.home_player_frame);
    }

    /** Runs the main looper's clock forward (posted tasks, the player's handlers), without waiting. */
    protected static void advance(long millis) {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Clicks a player control as the user does, bringing the controls up first; the app takes one control click a second. */
    protected static void tap(PlayerFragment p, int id) {
        advance(1100);
        android.view.View v = p.getView().findViewById(id);
        if (!v.isShown()) {
            // a tap on the video brings the controls up (MainActivity.showPlayerControls)
            p.toggleControls();
            advance(100);
        }
        org.junit.Assert.assertTrue("control " + p.getResources().getResourceEntryName(id) + " shown", v.isShown());
        v.performClick();
    }

    /** A private member of the player (its track selector, media source, ads loader). */
    @SuppressWarnings("unchecked")
    protected static <T> T member(PlayerFragment p, String name) {
        try {
            java.lang.reflect.Field f = PlayerFragment.class.getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(p);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The signed-in user as the stand-in knows them. */
    protected backend.Users.User standInUser() {
        return backend.users.find(EMAIL);
    }

    /** The texts shown in the player. */
    protected static java.util.List<String> playerTexts(PlayerFragment p) {
        return textsOf(p.getView());
    }
}
