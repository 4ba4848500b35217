package com.evberen.ott;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.frndlytv.R;
import com.evberen.ott.activity.LoadScreenActivity;
import com.evberen.ott.activity.WelcomeVideoActivity;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.epg.TvGuideFragment;
import com.evberen.ott.fragments.ErrorFragment;
import com.evberen.ott.fragments.HomeFragment;
import com.evberen.ott.fragments.HomeViewPagerFragment;
import com.evberen.ott.fragments.IntroFragment;
import com.evberen.ott.fragments.UspPageFragment;
import com.evberen.ott.fragments.menu.MenuFragment;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ottsdk.OttSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Locale;
import java.util.TimeZone;

/** The start from the launcher against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTestBase {

    private static Fragment shown(Activity a, int frame) {
        return ((FragmentActivity) a).getSupportFragmentManager().findFragmentById(frame);
    }

    private static Intent started(Activity a) {
        settle(200);
        return shadowOf(a).getNextStartedActivity();
    }

    private Activity intro() {
        Activity screen = launch();
        assertTrue(until(() -> texts(screen).contains("Family TV, live and on demand")));
        return screen;
    }

    /** A fresh install starts the SDK (session, config, menus) and shows the intro page. */
    @Test
    public void freshInstallShowsIntro() {
        Activity screen = intro();
        assertTrue(shown(screen, R.id.into_frame) instanceof IntroFragment);
        assertTrue(texts(screen).containsAll(java.util.Arrays.asList("Sign In", "Sign Up", "Watch on your phone,\nyour TV and the web")));
        assertFalse(OttSdk.getInstance().getSessionStore().getSid().isEmpty());
        assertEquals(7, OttSdk.getInstance().getInitService().getMenus().size());
        // "Create Account" opens the configured sign-up page in the browser.
        screen.findViewById(R.id.footerActionsignupButton).performClick();
        assertEquals(Uri.parse(backend.url() + "static/signup.html"), started(screen).getData());
    }

    /** The intro's Sign In opens the sign-in screen. */
    @Test
    public void introSignInOpensSignIn() {
        Activity screen = intro();
        screen.findViewById(R.id.intro_signin).performClick();
        Intent next = started(screen);
        assertEquals(LoadScreenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ScreenType.SIGNIN, next.getSerializableExtra(BundleKeys.screenType));
        assertEquals(BundleKeys.fromIntro, next.getStringExtra(BundleKeys.navFrom));
        // A sign-in that closes with RESULT_OK (the social path) has the splash load the session.
        com.evberen.ottsdk.network.callback.UserService users = OttSdk.getInstance().getServiceManager();
        Outcome<com.evberen.ottsdk.model.User> signUp = new Outcome<>(), signIn = new Outcome<>();
        users.updateUser(EMAIL, PASSWORD, null, to(signUp));
        signUp.await();
        users.login(EMAIL, PASSWORD, to(signIn));
        signIn.await();
        shadowOf(screen).receiveResult(next, Activity.RESULT_OK, null);
        assertTrue(follow(screen) instanceof MainActivity);
    }

    /** Sign Up shows the "why subscribe" page, whose button opens the plans. */
    @Test
    public void signUpShowsUspThenPlans() {
        Activity screen = intro();
        screen.findViewById(R.id.intro_signup).performClick();
        assertTrue(texts(screen).toString(), until(() -> texts(screen).contains("Choose a plan")));
        assertTrue(shown(screen, R.id.into_frame) instanceof UspPageFragment);
        assertTrue(texts(screen).containsAll(java.util.Arrays.asList("Why subscribe", "40+ live channels")));
        screen.findViewById(R.id.continue_button).performClick();
        Intent next = started(screen);
        assertEquals(LoadScreenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ScreenType.PAYMENTS, next.getSerializableExtra(BundleKeys.screenType));
        assertEquals(BundleKeys.fromUsp, next.getStringExtra(BundleKeys.navFrom));
        // Signed out, a plan's Continue opens sign-up: the subscribe dialog with the config's buy message.
        Activity plans = Robolectric.buildActivity(LoadScreenActivity.class, next).setup().get();
        assertTrue(until(() -> texts(plans).contains("Classic")));
        plans.findViewById(R.id.standard_button).performClick();
        assertTrue(until(() -> plans.findViewById(R.id.continue_button).performClick() && shadowOf(plans).peekNextStartedActivity() != null));
        Activity signUp = follow(plans);
        assertTrue(until(() -> texts(signUp).contains("Sign up and choose a plan on our website to start watching.")));
    }

    /** A newer forced version offers only the store and closes the app. */
    @Test
    public void forcedUpdateClosesApp() {
        backend.latestVersion = "2";
        backend.forcedUpdate = true;
        Activity screen = launch();
        assertTrue(texts(screen).contains(screen.getString(R.string.f_update_title)));
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("appupdate");
        assertEquals(View.GONE, dialog.getDialog().findViewById(R.id.cancel_button).getVisibility());
        dialog.getDialog().findViewById(R.id.update_button).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + screen.getPackageName()), started(screen).getData());
    }

    /** A newer optional version can be skipped into the app. */
    @Test
    public void optionalUpdateCanBeSkipped() {
        backend.latestVersion = "2";
        Activity screen = launch();
        assertTrue(texts(screen).contains(screen.getString(R.string.update_title)));
        DialogFragment dialog = (DialogFragment) ((FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag("appupdate");
        dialog.getDialog().findViewById(R.id.cancel_button).performClick();
        assertTrue(until(() -> shown(screen, R.id.into_frame) instanceof IntroFragment));
    }

    /** Outside the allowed countries the start stops at a restriction message that closes the app. */
    @Test
    public void restrictedCountryIsRefused() {
        backend.clientCountry = "FR";
        Activity screen = launch();
        assertTrue(texts(screen).contains(screen.getString(R.string.frndly_country_restriction_error)));
        assertTrue(until(() -> shown(screen, R.id.into_frame) instanceof ErrorFragment));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn_neutral).performClick();
        assertTrue(screen.isFinishing());
    }

    /** A shared link opens its page over the main screen of a signed-in user. */
    @Test
    public void sharedLinkOpensPage() {
        storedUser();
        Activity screen = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://watch.example/sharedLink/movies/big-sky")));
        assertTrue(screen instanceof MainActivity);
        assertTrue(until(() -> texts(screen).containsAll(java.util.Arrays.asList("Big Sky Country", "Watch now"))));
        assertTrue(fragments(screen).contains("DetailsFragment"));
        assertEquals("", OTTApplication.sessionKey);
        // The Home and Guide pages under it load too (opening the link cancelled their requests).
        assertTrue(until(() -> textsOf(screen.getWindow().getDecorView()).contains("Live Now")));
        assertFalse(textsOf(screen.getWindow().getDecorView()).contains("The request timed out."));
    }

    /** The first main screen after a sign-up plays the welcome video, which can be skipped. */
    @Test
    public void welcomeVideoAfterSignUp() {
        storedUser();
        Activity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(context, MainActivity.class).putExtra(BundleKeys.fromSignup, true)).setup().get();
        Intent next = started(main);
        assertEquals(WelcomeVideoActivity.class.getName(), next.getComponent().getClassName());
        Activity video = Robolectric.buildActivity(WelcomeVideoActivity.class, next).setup().get();
        video.findViewById(R.id.skip_text).performClick();
        assertTrue(video.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
    }

    /** The device's time zone is saved to the account at start. */
    @Test
    public void timeZoneIsSyncedToAccount() {
        storedUser();
        launch();
        assertTrue(backend.users.find(EMAIL).attributes.toString(), until(() -> backend.users.find(EMAIL).attributes.has("timezone")));
        assertEquals(TimeZone.getDefault().getID(), backend.users.find(EMAIL).attributes.get("timezone").getAsString());
    }

    /** A stored user reaches the main screen; its tabs are the server's menus and open their pages. */
    @Test
    public void storedUserReachesMainTabs() {
        storedUser();
        Activity screen = launch();
        assertTrue(screen instanceof MainActivity);
        MainActivity main = (MainActivity) screen;
        HomeViewPagerFragment pager = (HomeViewPagerFragment) main.getSupportFragmentManager().findFragmentById(R.id.home_pager_frame);
        assertTrue(until(() -> texts(main).contains("Live Now")));
        assertTrue(pager.getCurrentFragmentOrNull() instanceof HomeFragment);
        assertTrue(texts(main).containsAll(java.util.Arrays.asList("Home", "Guide", "Recordings", "My Library")));
        assertFalse(texts(main).contains("Settings"));
        android.view.ViewGroup tabs = main.findViewById(R.id.home_bottom_bar);
        tabs.getChildAt(1).performClick();
        assertTrue(until(() -> pager.getCurrentFragmentOrNull() instanceof TvGuideFragment));
        assertEquals("guide", main.activeTabCode);
        shadowOf(main).clickMenuItem(1);
        assertTrue(until(() -> pager.getCurrentFragmentOrNull() instanceof MenuFragment));
    }

    /** This build keeps the device's locale; its texts are the app's (English) ones. */
    @Test
    @Config(qualifiers = "pt-rBR")
    public void portugueseDeviceKeepsItsLocale() {
        Activity screen = intro();
        assertEquals("pt", Locale.getDefault().getLanguage());
        assertTrue(texts(screen).contains("Sign In"));
    }

    /** A session that expired while the app was closed drops the stored user: sign in again. */
    @Test
    public void expiredSessionAsksToSignInAgain() {
        storedUser();
        backend.expireSession(OttSdk.getInstance().getSessionStore().getSid());
        Activity screen = intro();
        assertTrue(shown(screen, R.id.into_frame) instanceof IntroFragment);
        assertNull(OttSdk.getInstance().getSessionStore().getUser());
    }
}
