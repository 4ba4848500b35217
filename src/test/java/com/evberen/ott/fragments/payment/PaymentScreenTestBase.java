package com.evberen.ott.fragments.payment;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evberen.ott.AppTestBase;
import com.evberen.ott.activity.LoadScreenActivity;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.User;
import com.evberen.ottsdk.network.callback.UserService;
import com.frndlytv.R;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.Users;

/** A started SDK with a signed-in user whose mobile is verified; payment screens opened as the app opens them. */
public abstract class PaymentScreenTestBase extends AppTestBase {

    static final String EMAIL = "pay@example.com";

    protected Users.User user;

    @Before
    public void signIn() {
        started();
        UserService users = OttSdk.getInstance().getServiceManager();
        Outcome<User> up = new Outcome<>();
        users.updateUser(EMAIL, "secret1", null, to(up));
        up.await();
        user = backend.users.find(EMAIL);
        user.mobile = "15550001111";
        user.mobileVerified = true;
        Outcome<User> in = new Outcome<>();
        users.login(EMAIL, "secret1", to(in));
        assertNotNull(in.await());
    }

    /** LoadScreenActivity opened with an intent as FragmentNavigator's launchers build it. */
    protected LoadScreenActivity open(ScreenType type, String navFrom, String... extras) {
        Intent i = new Intent(context, LoadScreenActivity.class);
        i.putExtra(BundleKeys.screenType, type);
        if (navFrom != null) {
            i.putExtra(BundleKeys.navFrom, navFrom);
        }
        for (int k = 0; k < extras.length; k += 2) {
            i.putExtra(extras[k], extras[k + 1]);
        }
        return show(i);
    }

    protected LoadScreenActivity show(Intent i) {
        LoadScreenActivity a = Robolectric.buildActivity(LoadScreenActivity.class, i).setup().get();
        settle(800);
        return a;
    }

    /** The fragment showing in the load screen's frame. */
    protected static Fragment current(FragmentActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.layout_frame);
    }

    protected static void click(Activity a, int id) {
        View v = a.findViewById(id);
        assertNotNull("no view " + id, v);
        v.performClick();
        settle(600);
    }

    /** Clicks the view showing text, or the nearest clickable view holding it. */
    protected static void clickText(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        assertNotNull("no view showing " + text, v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        settle(600);
    }

    /** Clicks text in the dialog fragment showing over a. */
    protected static void clickInDialog(FragmentActivity a, String text) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof androidx.fragment.app.DialogFragment && ((androidx.fragment.app.DialogFragment) f).getDialog() != null) {
                View v = find(((androidx.fragment.app.DialogFragment) f).getDialog().getWindow().getDecorView(), text);
                if (v != null) {
                    while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
                        v = (View) v.getParent();
                    }
                    v.performClick();
                    settle(600);
                    return;
                }
            }
        }
        throw new AssertionError("no dialog showing " + text);
    }

    /** Clicks text in a plain dialog. */
    protected static void clickIn(android.app.Dialog d, String text) {
        View v = find(d.getWindow().getDecorView(), text);
        assertNotNull("no view showing " + text, v);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        settle(600);
    }

    /** The texts of the dialog fragments showing over a. */
    protected static java.util.List<String> dialogTexts(FragmentActivity a) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof androidx.fragment.app.DialogFragment && ((androidx.fragment.app.DialogFragment) f).getDialog() != null) {
                out.addAll(textsOf(((androidx.fragment.app.DialogFragment) f).getDialog().getWindow().getDecorView()));
            }
        }
        return out;
    }

    /**
     * Fills the card form that the card screens share with a test card; month and year are the
     * spinners' positions (a placeholder first, then the months, and the years from this one).
     */
    protected static void fillCard(Activity a, int month, int year) {
        ((android.widget.EditText) a.findViewById(R.id.nameOnYourCardEditText)).setText("Pat Doe");
        ((android.widget.EditText) a.findViewById(R.id.cardNumberEditText)).setText("4111111111111111");
        ((android.widget.Spinner) a.findViewById(R.id.cardExpiryMonthSpinner)).setSelection(month);
        ((android.widget.Spinner) a.findViewById(R.id.cardExpiryYearSpinner)).setSelection(year);
        ((android.widget.EditText) a.findViewById(R.id.cvvEditText)).setText("123");
        ((android.widget.EditText) a.findViewById(R.id.zipcodeEditText)).setText("10001");
    }

    /** Moves the main looper's clock on, as time passing would (no real waiting). */
    protected static void advance(long millis) {
        for (long t = 0; t < millis; t += 1000) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
            settle(60);
        }
    }

    protected static View find(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof android.widget.TextView && text.contentEquals(((android.widget.TextView) v).getText())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Intent started(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    /** Starts the payment page from its intent. */
    protected static androidx.appcompat.app.AppCompatActivity web(Intent web) {
        return Robolectric.buildActivity(com.evberen.ott.WebViewActivity.class, web).setup().get();
    }

    /** The payment page's title and the page the stand-in serves at the URL its WebView loads. */
    protected static String page(androidx.appcompat.app.AppCompatActivity a) throws Exception {
        String url = shadowOf((android.webkit.WebView) a.findViewById(R.id.subscriptionWebView)).getLastLoadedUrl();
        return a.getSupportActionBar().getTitle() + " " + fetch(url);
    }
}
