package com.evberen.ott.fragments.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.evberen.ott.AppTestBase;
import com.evberen.ott.activity.LoadScreenActivity;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.utils.BundleKeys;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Opens account screens in LoadScreenActivity as the app does, against a started SDK. */
public abstract class AccountTestBase extends AppTestBase {

    protected Activity screen;
    protected static final String MOBILE = "5550001111";

    /** An account with a verified mobile number (sign-in takes the mobile the config's regex allows) and an e-mail. */
    protected backend.Users.User user() {
        backend.Users.User u = backend.users.create("ann@example.com", MOBILE, "secret1");
        u.mobileVerified = true;
        return u;
    }

    /** LoadScreenActivity as IntroFragment opens it for sign-in (and other screens by type). */
    protected Activity openFromIntro(ScreenType type) {
        if (screen == null) {
            started();
        }
        Intent i = new Intent(context, LoadScreenActivity.class);
        i.putExtra(BundleKeys.screenType, type);
        i.putExtra(BundleKeys.navFrom, BundleKeys.fromIntro);
        i.putExtra(BundleKeys.fromIntro, true);
        screen = Robolectric.buildActivity(LoadScreenActivity.class, i).setup().get();
        settle(300);
        return screen;
    }

    protected void type(int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    protected void click(int id) {
        screen.findViewById(id).performClick();
        settle(800);
    }

    /** Clicks view id in the dialog shown under tag. */
    protected void clickInDialog(String tag, int id) {
        androidx.fragment.app.DialogFragment d = (androidx.fragment.app.DialogFragment)
                ((androidx.fragment.app.FragmentActivity) screen).getSupportFragmentManager().findFragmentByTag(tag);
        d.getDialog().findViewById(id).performClick();
        settle(1500);
    }

    protected String error(int layoutId) {
        CharSequence e = ((com.google.android.material.textfield.TextInputLayout) screen.findViewById(layoutId)).getError();
        return e == null ? null : e.toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The class of the activity that screen started last. */
    protected String started(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getShortClassName();
    }

    protected void assertStarted(Class<?> c) {
        assertEquals(c.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
