package com.evberen.ott.fragments;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** Details pages reached from the home rails. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class DetailsTest extends BrowseTestBase {

    @Test
    public void showSheetBrowsesEpisodesBySeason() {
        click("Garden Life");
        click(dialog("dialog_bottom_player_rendering"), "Browse Episodes");
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("detailsfragment") instanceof DetailsFragment);
        assertTrue(texts(main).containsAll(List.of("Season 1", "Season 2", "Spring Planting", "First Frost")));
    }
}
