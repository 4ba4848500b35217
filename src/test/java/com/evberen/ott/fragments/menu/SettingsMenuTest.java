/*
 * Robolectric tests of the main screen's Settings menu. Each test first calls settings(), which
 * launches MainActivity and waits for the home page. It then clicks the toolbar menu item with id
 * 1 and waits until the pager shows a MenuFragment with a "Sign Out" row. tap() clicks a row and
 * returns the next activity that MainActivity started, or null if it started none. assertScreen()
 * and assertList() check that such an intent targets LoadScreenActivity with the expected type.
 * The sign-out tests check both the SDK's session store and the backend's signed-in record.
 */
package com.evberen.ott.fragments.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.evberen.ott.MainActivity;
import com.evberen.ott.SplashScreenActivity;
import com.evberen.ott.activity.LoadScreenActivity;
import com.evberen.ott.enums.ListType;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.fragments.HomeViewPagerFragment;
import com.evberen.ott.fragments.account.AccountTestBase;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.PreferenceStore;
import com.evberen.ottsdk.OttSdk;
import com.frndlytv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** The settings menu of the main screen (toolbar "Settings"), signing out from it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class SettingsMenuTest extends AccountTestBase {

    /**
     * Set by settings(). tap() reads the intents this activity started, so settings() must run
     * before any tap().
     */
    private MainActivity main;

    /** A returning user (with a paid Classic plan when paid) starts the app and opens Settings from the toolbar. */
    private View settings(boolean paid) throws Exception {
        storedUser();
        if (paid) {
            buyPlan("201"); // Classic Monthly
        }
        main = (MainActivity) launch();
        // The inherited screen field points at the same activity. expiredSessionAsksToSignInAgain
        // later repoints it at the sign-in screen.
        screen = main;
        // "Live Now" marks the loaded home page, so the menu is not clicked before the toolbar is
        // ready.
        assertTrue(until(() -> texts(main).contains("Live Now")));
        // Robolectric's clickMenuItem takes a menu item id, not a position, so 1 is the id of the
        // item that opens Settings.
        shadowOf(main).clickMenuItem(1);
        HomeViewPagerFragment pager = (HomeViewPagerFragment) main.getSupportFragmentManager().findFragmentById(R.id.home_pager_frame);
        // The menu is returned only once its "Sign Out" row shows, so tests never search a list
        // whose rows are not yet laid out.
        assertTrue(until(() -> pager.getCurrentFragmentOrNull() instanceof MenuFragment
                && AccountMenuTest.find(pager.getCurrentFragmentOrNull().getView(), "Sign Out") != null));
        return pager.getCurrentFragmentOrNull().getView();
    }

    /** Taps the row and returns the screen it starts. */
    private Intent tap(View list, String row) {
        AccountMenuTest.find(list, row).performClick();
        settle(800);
        // getNextStartedActivity returns null when the click started no activity. The Closed
        // Captions and Sign Out checks rely on that null.
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Screen destinations are told apart by the screenType extra. List destinations are told apart
     * by listType in assertList.
     */
    private static void assertScreen(Intent i, ScreenType type) {
        assertEquals(LoadScreenActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(type, i.getSerializableExtra(BundleKeys.screenType));
    }

    private static void assertList(Intent i, ListType type) {
        assertEquals(LoadScreenActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(type, i.getSerializableExtra(BundleKeys.listType));
    }

    @Test
    public void entriesOpenTheirScreens() throws Exception {
        View list = settings(false);
        for (String row : Arrays.asList("Account", "Guide Display", "Closed Captions", "Audio Description", "Active Screens", "Help", "Sign Out")) {
            assertNotNull(row, AccountMenuTest.find(list, row));
        }
        assertNull("Video Quality needs a plan other than basic", AccountMenuTest.find(list, "Video Quality"));
        assertList(tap(list, "Account"), ListType.ACCOUNT_MENU);
        assertScreen(tap(list, "Guide Display"), ScreenType.GUIDE_DISPLAY);
        assertList(tap(list, "Active Screens"), ListType.ACTIVE_SCREEN);
        assertList(tap(list, "Help"), ListType.HELP_OPTIONS);
        // Closed Captions starts no activity. Its effect is checked through the enableCC
        // preference flag, which is true after the tap.
        assertNull(tap(list, "Closed Captions"));
        assertTrue(PreferenceStore.getInstance(main).getFlag("enableCC"));
    }

    @Test
    public void videoQualityOpensTheQualityScreenForAPaidPlan() throws Exception {
        Intent i = tap(settings(true), "Video Quality");
        assertScreen(i, ScreenType.VIDEO_QUALITY);
        // The captured intent is started as the system would start it, so its extras alone decide
        // which fragment the quality screen shows.
        Activity quality = Robolectric.buildActivity(LoadScreenActivity.class, i).setup().get();
        settle(1000);
        assertTrue(fragments(quality).contains("QualitySettingsFragment"));
    }

    @Test
    public void signOutClearsTheSessionAndReturnsToTheIntro() throws Exception {
        View list = settings(false);
        // The sid is read before signing out because the session store no longer holds the user
        // afterwards. The backend check needs that sid.
        String sid = OttSdk.getInstance().getSessionStore().getSid();
        assertNull(tap(list, "Sign Out"));
        // active_button confirms the "continuelogout" dialog. signOutAnsweredNoKeepsTheSession
        // answers it with inactive_button instead.
        clickInDialog("continuelogout", R.id.active_button);
        Intent splash = shadowOf(main).getNextStartedActivity();
        assertEquals(SplashScreenActivity.class.getName(), splash.getComponent().getClassName());
        assertTrue(splash.getBooleanExtra("signout", false));
        assertTrue(main.isFinishing());
        assertNull(OttSdk.getInstance().getSessionStore().getUser());
        assertNull(backend.users.signedIn(sid));
        // The splash intent is played on to see where a signed-out start ends: a screen offering
        // Sign In.
        Activity intro = follow(Robolectric.buildActivity(SplashScreenActivity.class, splash).setup().get());
        assertTrue(texts(intro).contains("Sign In"));
    }

    @Test
    public void signOutAnsweredNoKeepsTheSession() throws Exception {
        View list = settings(false);
        tap(list, "Sign Out");
        clickInDialog("continuelogout", R.id.inactive_button);
        assertFalse(main.isFinishing());
        assertEquals(EMAIL, OttSdk.getInstance().getSessionStore().getUser().getEmail());
        // The backend still maps the unchanged sid to the same user, so refusing kept the session
        // on both sides.
        assertEquals(EMAIL, backend.users.signedIn(OttSdk.getInstance().getSessionStore().getSid()).email);
    }

    /** A session that expires while the app is open: Account asks to sign in again; its list shows the error. */
    @Test
    public void expiredSessionAsksToSignInAgain() throws Exception {
        View list = settings(false);
        // Only the backend forgets the session. The app still holds the sid, so the request that
        // Account makes is the one that meets the expiry.
        backend.expireSession(OttSdk.getInstance().getSessionStore().getSid());
        tap(list, "Account");
        assertTrue(until(() -> texts(main).contains("Session expired")));
        // The neutral button of the session-expired dialog is the one that leads to the SIGNIN
        // screen checked below.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn_neutral).performClick();
        settle(300);
        Intent signIn = shadowOf(main).getNextStartedActivity();
        assertScreen(signIn, ScreenType.SIGNIN);
        screen = Robolectric.buildActivity(LoadScreenActivity.class, signIn).setup().get();
        type(R.id.emailEditText, EMAIL);
        type(R.id.passwordEditText, PASSWORD);
        click(R.id.sign_in_button);
        // Sign-in counts as done once the SDK holds a user again and the sign-in activity is
        // finishing.
        assertTrue(until(() -> OttSdk.getInstance().getSessionStore().getUser() != null && screen.isFinishing()));
    }
}
