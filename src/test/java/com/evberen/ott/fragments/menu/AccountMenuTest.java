/*
 * Signs in by mobile before each test and drops the MainActivity start it queues. list then opens
 * LoadScreenActivity as a settings list screen of the given ListType. find, which other tests also
 * use, walks a view tree for a shown text and returns the view to click. The tests check the
 * account overview rows and that Billing Info starts the saved-cards screen. They also check that
 * FAQ opens WebViewActivity on the backend's static FAQ page, whose content is then fetched.
 */
package com.evberen.ott.fragments.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.evberen.ott.WebViewActivity;

import java.util.ArrayList;
import java.util.Arrays;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evberen.ott.MainActivity;
import com.evberen.ott.activity.LoadScreenActivity;
import com.evberen.ott.enums.ListType;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.fragments.account.AccountTestBase;
import com.frndlytv.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Account overview (its payment-method row) and help topics and their pages, in the list screens the settings menu opens. */
@RunWith(RobolectricTestRunner.class)
public class AccountMenuTest extends AccountTestBase {

    @Before
    public void signInAndOpenSettings() {
        user();
        openFromIntro(ScreenType.SIGNIN);
        type(R.id.emailEditText, MOBILE);
        type(R.id.passwordEditText, "secret1");
        click(R.id.sign_in_button);
        // Drains the sign-in's start intent, so the tests' getNextStartedActivity sees only what
        // the list screens start.
        shadowOf(screen).getNextStartedActivity();
    }

    /** LoadScreenActivity as FragmentNavigator.startListScreen opens it from the settings menu. */
    protected Activity list(ListType type, java.util.ArrayList<android.os.Parcelable> packages) {
        Intent i = new Intent(context, LoadScreenActivity.class);
        i.putExtra("listType", true);
        // packages may be null, as the help list test passes it.
        i.putParcelableArrayListExtra("activePackagesResponse", packages);
        i.putExtra(BundleKeys.listType, type);
        i.putExtra(BundleKeys.navFrom, BundleKeys.SOURCE_MENU);
        screen = Robolectric.buildActivity(LoadScreenActivity.class, i).setup().get();
        // Waits 1000 ms so the list's rows are loaded before the test reads them.
        settle(1000);
        return screen;
    }

    /**
     * Depth-first search in child order where the first match wins. A match needs exact text via
     * contentEquals and the view must be shown, so hidden copies are skipped.
     */
    public static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            View c = v;
            // Climbs parents to the nearest clickable view. If none up to the root is clickable, c
            // ends null and the TextView itself is returned.
            while (c != null && !c.isClickable()) {
                c = c.getParent() instanceof View ? (View) c.getParent() : null;
            }
            return c != null ? c : v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        // null means no shown view carries the text, and ChangePasswordTest polls on this before
        // clicking.
        return null;
    }

    @Test
    public void accountOverviewListsTheAccountRows() {
        list(ListType.ACCOUNT_MENU, new ArrayList<>());
        // The empty package list is what leads to the "There are no Active Subscriptions" row.
        assertTrue(texts(screen).toString(), texts(screen).containsAll(Arrays.asList("Account", "Profile", MOBILE, "Billing Info", "Packages", "There are no Active Subscriptions", "Transactions")));
        find(screen.getWindow().getDecorView(), "Billing Info").performClick();
        // Billing Info starts an activity whose screenType extra is SAVED_CARDS.
        assertEquals(ScreenType.SAVED_CARDS, shadowOf(screen).getNextStartedActivity().getSerializableExtra(BundleKeys.screenType));
    }

    @Test
    public void helpTopicOpensItsPageFromTheStandIn() throws Exception {
        list(ListType.HELP_OPTIONS, null);
        find(screen.getWindow().getDecorView(), "FAQ").performClick();
        Intent web = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // Builds WebViewActivity from the started intent so the URL its WebView loaded can be read
        // through its shadow.
        Activity page = Robolectric.buildActivity(WebViewActivity.class, web).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.subscriptionWebView)).getLastLoadedUrl();
        assertEquals(backend.url() + "static/faq.html", url);
        // The fetched page must carry the FAQ title, proving the URL serves that page.
        assertTrue(fetch(url).contains("<title>Frequently asked questions</title>"));
    }
}
