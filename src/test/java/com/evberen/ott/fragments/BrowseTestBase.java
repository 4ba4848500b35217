package com.evberen.ott.fragments;


import com.evberen.ott.AppTestBase;
import com.evberen.ott.MainActivity;

import org.junit.Before;

/** A signed-in user on the main screen, as after the sign-in screen. */
public abstract class BrowseTestBase extends AppTestBase {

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

    /** The fragment under tag in fm or in a fragment's own manager below it, or null. */
    private static androidx.fragment.app.Fragment find(androidx.fragment.app.FragmentManager fm, String tag) {
        androidx.fragment.app.Fragment found = fm.findFragmentByTag(tag);
        for (androidx.fragment.app.Fragment f : fm.getFragments()) {
            if (found == null && f.isAdded()) {
                found = find(f.getChildFragmentManager(), tag);
            }
        }
        return found;
    }

    /** The root view of the dialog fragment shown under tag (waited for). */
    protected android.view.View dialog(String tag) {
        org.junit.Assert.assertTrue("no dialog " + tag, soon(() -> find(main.getSupportFragmentManager(), tag) instanceof androidx.fragment.app.DialogFragment
                && ((androidx.fragment.app.DialogFragment) find(main.getSupportFragmentManager(), tag)).getDialog() != null));
        return ((androidx.fragment.app.DialogFragment) find(main.getSupportFragmentManager(), tag)).getDialog().getWindow().getDecorView();
    }

    /** Clicks the shown view with text on the main screen. */
    protected void click(String text) {
        click(main.getWindow().getDecorView(), text);
    }

    /**
     * Clicks the view with text under root once it is shown, or the nearest parent with a click
     * listener (or a tab) of it.
     */
    protected void click(android.view.View root, String text) {
        org.junit.Assert.assertTrue(text + " not shown", soon(() -> find(root, text) != null));
        android.view.View v = find(root, text);
        while (!v.hasOnClickListeners() && !(v instanceof com.google.android.material.tabs.TabLayout.TabView) && v.getParent() instanceof android.view.View) {
            v = (android.view.View) v.getParent();
        }
        v.performClick();
        drawn(300);
    }

    /** Runs the screen as drawn() does until condition holds (at most 10 s); whether it did. */
    protected boolean soon(java.util.function.BooleanSupplier condition) {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            drawn(100);
        }
        return condition.getAsBoolean();
    }

    /**
     * Runs the main looper for a while; every 100 ms the views scroll on as a drawn frame makes
     * them (computeScroll), so that smooth scrolls (the pager's, to a tapped tab) reach their end.
     */
    protected void drawn(long millis) {
        for (long t = 0; t < millis; t += 100) {
            settle(100);
            computeScroll(main.getWindow().getDecorView());
        }
    }

    private static void computeScroll(android.view.View v) {
        v.computeScroll();
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                computeScroll(((android.view.ViewGroup) v).getChildAt(i));
            }
        }
    }

    /** A returning user starts the app from the launcher and reaches the home screen. */
    @Before
    public void signInAndOpenMain() {
        storedUser();
        main = (MainActivity) launch();
        org.junit.Assert.assertTrue(until(() -> texts(main).contains("Live Now")));
    }

    /** The banner with title on the home page's banner rail, swiped to. */
    protected android.view.View banner(String title) {
        androidx.recyclerview.widget.RecyclerView pager = main.getWindow().getDecorView().findViewById(com.frndlytv.R.id.row_recycler_view);
        for (int i = 0; i < 3; i++) {
            for (int c = 0; c < pager.getChildCount(); c++) {
                if (title.contentEquals(pager.getChildAt(c).getContentDescription())) {
                    return pager.getChildAt(c);
                }
            }
            pager.scrollBy(pager.getWidth(), 0);
            drawn(300);
        }
        throw new AssertionError("no banner " + title);
    }

    /** The home page shown in the pager. */
    protected HomeFragment home() {
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().findFragmentByTag("homepager").getChildFragmentManager().getFragments()) {
            if (f instanceof HomeFragment && f.isResumed()) {
                return (HomeFragment) f;
            }
        }
        throw new AssertionError("no home page");
    }

    /** Pulls the home page down, as a swipe does: its swipe layout tells its refresh listener. */
    protected void pullToRefresh() throws Exception {
        androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipe = findFirst(home().getView(), androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class);
        java.lang.reflect.Field f = androidx.swiperefreshlayout.widget.SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) f.get(swipe)).onRefresh();
        drawn(300);
    }

    /** The first view of type c under v. */
    protected static <T> T findFirst(android.view.View v, Class<T> c) {
        if (c.isInstance(v)) {
            return c.cast(v);
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                T f = findFirst(((android.view.ViewGroup) v).getChildAt(i), c);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The stand-in's answer to a GET of pathAndQuery in the app's session. */
    protected String standIn(String pathAndQuery) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(backend.url() + pathAndQuery).openConnection();
        c.setRequestProperty("session-id", com.evberen.ottsdk.OttSdk.getInstance().getSessionStore().getSid());
        org.junit.Assert.assertEquals(200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }

    /** The user starts playing path on another device: the stand-in keeps it in Continue Watching. */
    protected void watchElsewhere(String path) throws Exception {
        standIn("catalog/player?id=" + path);
    }
}
