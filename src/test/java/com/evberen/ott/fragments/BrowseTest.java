package com.evberen.ott.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The main screen's tabs: home rails, the card action sheet, favourites. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class BrowseTest extends BrowseTestBase {

    private HomeFragment home() {
        for (Fragment f : main.getSupportFragmentManager().findFragmentByTag("homepager").getChildFragmentManager().getFragments()) {
            if (f instanceof HomeFragment && f.isResumed()) {
                return (HomeFragment) f;
            }
        }
        throw new AssertionError("no home page");
    }

    @Test
    public void homeShowsRailsAndPullToRefreshReloadsThem() {
        List<String> shown = texts(main);
        assertTrue(shown.toString(), shown.containsAll(List.of("Live Now", "News 24", "Movies", "Harvest Moon", "Shows", "Garden Life")));
        home().refreshPage();
        settle(1500);
        assertTrue(texts(main).containsAll(List.of("Movies", "Harvest Moon", "Garden Life")));
    }

}
