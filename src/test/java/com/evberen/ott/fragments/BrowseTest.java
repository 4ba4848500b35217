package com.evberen.ott.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;

import com.frndlytv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The main screen's tabs: home rails, the card action sheet, favourites, view all, filters, search. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class BrowseTest extends BrowseTestBase {

    /** The home rails; a pull to refresh brings what was watched elsewhere into Continue Watching. */
    @Test
    public void homeShowsRailsAndPullToRefreshReloadsThem() throws Exception {
        List<String> shown = texts(main);
        assertTrue(shown.toString(), shown.containsAll(List.of("Live Now", "News 24", "Movies", "Harvest Moon", "Shows", "Garden Life")));
        assertFalse(shown.contains("Continue Watching"));
        watchElsewhere("movies/river-town");
        pullToRefresh();
        assertTrue(texts(main).toString(), soon(() -> texts(main).containsAll(List.of("Continue Watching", "River Town", "Movies", "Garden Life"))));
    }

    /** A user with no plan finds Subscribe at the end of the home page; it opens the packages. */
    @Test
    public void homeSubscribeOpensThePackages() {
        androidx.recyclerview.widget.RecyclerView rows = findFirst(home().getView(), androidx.recyclerview.widget.RecyclerView.class);
        rows.scrollToPosition(rows.getAdapter().getItemCount() - 1);
        assertTrue(soon(() -> texts(main).contains("Choose a plan")));
        main.findViewById(R.id.background_image).performClick(); // a tap on the pane
        android.app.Activity packages = follow(main);
        assertTrue(texts(packages).toString(), until(() -> texts(packages).contains("USD Basic Monthly")));
    }

    /** A card's sheet adds it to My Library and removes it again. */
    @Test
    public void cardTapOpensSheetAndAddsThenRemovesFavourite() {
        click("Harvest Moon");
        View sheet = dialog("dialog_bottom_player_rendering");
        assertTrue(textsOf(sheet).containsAll(List.of("Harvest Moon", "Watch now")));
        sheet.findViewWithTag("show_add_to_favourites").performClick();
        drawn(800);
        click("My Library");
        assertTrue(texts(main).toString(), soon(() -> texts(main).containsAll(List.of("Favourites", "Harvest Moon"))));
        assertFalse(texts(main).contains("No content"));

        click("Home");
        click("Harvest Moon");
        dialog("dialog_bottom_player_rendering").findViewWithTag("show_remove_from_favourites").performClick();
        drawn(800);
        click("My Library");
        assertTrue(texts(main).toString(), soon(() -> texts(main).contains("No content")));
    }

    /** The cards of the Live Now rail (the row whose view-all target is "live") among rows. */
    private static List<?> liveCards(List<com.evberen.ott.widget.ListHeaderItem> rows) {
        for (com.evberen.ott.widget.ListHeaderItem r : rows) {
            if (r.getControls().getControls() != null && "live".equals(r.getControls().getControls().getViewAllTargetPath())) {
                return r.getItems();
            }
        }
        return List.of();
    }

    /** The title and subtitle of the first card shown on the Live Now rail. */
    private List<String> firstLiveCardShown() {
        android.view.View row = (android.view.View) find(home().getView(), "Live Now").getParent().getParent();
        android.view.View card = ((androidx.recyclerview.widget.RecyclerView) row.findViewById(R.id.row_recycler_view)).getChildAt(0);
        return List.of(((android.widget.TextView) card.findViewById(R.id.title)).getText().toString(),
                ((android.widget.TextView) card.findViewById(R.id.sub_title)).getText().toString());
    }

    /**
     * Once the programme on a Live Now card has ended, the live progress tick asks for the rail again and shows
     * what is on now; then it asks no more.
     */
    @Test
    public void liveNowRailRefreshesWhenItsProgrammeEnds() throws Exception {
        assertEquals("News 24", firstLiveCardShown().get(0));
        Object first = liveCards(home().rows).get(0);
        for (String f : new String[]{"startTime", "endTime"}) { // it ended two minutes ago (past liveNowDelayTimeInSecs)
            java.lang.reflect.Field t = com.evberen.ottsdk.model.Target.PageAttributes.class.getDeclaredField(f);
            t.setAccessible(true);
            t.set(((com.evberen.ottsdk.model.Card) first).getTarget().getPageAttributes(), String.valueOf(System.currentTimeMillis() - (f.equals("endTime") ? 120_000 : 3_600_000)));
        }
        java.lang.reflect.Field subtitle = com.evberen.ottsdk.model.Card.PosterDisplay.class.getDeclaredField("subtitle1");
        subtitle.setAccessible(true);
        subtitle.set(((com.evberen.ottsdk.model.Card) first).getDisplay(), "Early Edition · ended"); // what the card said then
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(40)); // the tick (liveProgressBarRefreshInSecs), then the random delay
        assertTrue(soon(() -> !liveCards(home().filteredRows).isEmpty() && liveCards(home().filteredRows).get(0) != first));
        com.evberen.ottsdk.model.Card refreshed = (com.evberen.ottsdk.model.Card) liveCards(home().filteredRows).get(0);
        List<String> onNow = List.of("News 24", refreshed.getDisplay().getSubtitle1());
        drawn(1000);
        assertEquals(onNow, firstLiveCardShown());
        // no further answer for the rail: it is not asked for again
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(40));
        drawn(1000);
        assertTrue(refreshed == liveCards(home().filteredRows).get(0));
        assertEquals(onNow, firstLiveCardShown());
    }

    /** The Settings page's sub tabs (Account, Help) go once the Home tab is picked again. */
    @Test
    public void homeTabHidesTheSubTabsOfSettings() {
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(1);
        HomeViewPagerFragment pager = (HomeViewPagerFragment) main.getSupportFragmentManager().findFragmentByTag("homepager");
        assertTrue(soon(() -> pager.langTabLayout.isShown() && pager.langTabLayout.getTabCount() == 2));
        click("Home");
        assertTrue(soon(() -> pager.getCurrentFragmentOrNull() instanceof HomeFragment));
        assertFalse(pager.langTabLayout.isShown());
    }

    /** A Continue Watching card's sheet removes it, after a confirmation. */
    @Test
    public void continueWatchingCardIsRemoved() throws Exception {
        watchElsewhere("movies/river-town");
        pullToRefresh();
        click("River Town");
        click(dialog("dialog_bottom_player_rendering"), "Remove from Continue Watching");
        click(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes");
        assertTrue(texts(main).toString(), soon(() -> !texts(main).contains("River Town") && !texts(main).contains("Continue Watching")));
        assertTrue(standIn("catalog/section?section=home&filter=continue_watching&startIndex=-1&count=10").contains("\"cards\":[]"));
    }

    /** The texts shown by the shown fragment of type c. */
    private List<String> textsIn(Class<?> c) {
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f) && f.isVisible()) {
                return textsOf(f.getView());
            }
        }
        return List.of();
    }

    /** A rail's More opens its full list, every title of the section. */
    @Test
    public void viewAllPagesThroughTheSection() {
        click("More");
        assertTrue(soon(() -> textsIn(ContentListFragment.class).containsAll(List.of("Big Sky Country", "Harvest Moon", "The Long Road",
                "River Town", "Northern Lights", "Garden Life", "Country Kitchen"))));
    }

    /** The texts of the Browse tab's page once its filter menu is shown. */
    private List<String> browseTab() {
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().findFragmentByTag("homepager").getChildFragmentManager().getFragments()) {
            if (f instanceof HomeFragment && f.isVisible() && textsOf(f.getView()).contains("Genre")) {
                return textsOf(f.getView());
            }
        }
        return List.of();
    }

    /** A list page's filter narrows its grid to the chosen genre; a genre with nothing leaves it empty. */
    @Test
    public void filterNarrowsTheGrid() {
        click("Browse");
        click("Genre");
        View filter = dialog("fragment_alert");
        click(filter, "Drama");
        filter.findViewById(R.id.saveButton).performClick();
        assertTrue(soon(() -> browseTab().contains("Big Sky Country") && !browseTab().contains("Harvest Moon")));

        click("Genre");
        filter = dialog("fragment_alert");
        click(filter, "Drama");
        click(filter, "Horror");
        filter.findViewById(R.id.saveButton).performClick();
        assertTrue(soon(() -> browseTab().contains(main.getString(R.string.no_content_available)) && !browseTab().contains("Big Sky Country")));
    }

    /** The Browse All banner opens its list page, which pages on (4 cards a page) through every title. */
    @Test
    public void bannerListPagePagesThroughEveryTitle() {
        backend.configs.put("pageRowCount", "4");
        banner("Browse All").performClick();
        assertTrue(fragments(main).toString(), soon(() -> textsIn(GridFragment.class).containsAll(List.of("Big Sky Country", "Harvest Moon", "The Long Road",
                "River Town", "Northern Lights", "Garden Life", "Country Kitchen"))));
        assertFalse(main.subtitleKey, "Search".equals(main.subtitleKey));
    }

    private void search(String query) {
        main.searchView.searchIcon.performClick();
        AutoCompleteTextView field = findFirst(main.searchView.searchContainer, AutoCompleteTextView.class);
        field.setText(query);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        drawn(300);
    }

    /** The toolbar's search shows the matching cards, or says nothing was found. */
    @Test
    public void searchShowsHitsOrNothingFound() {
        assertEquals(View.VISIBLE, main.searchView.getVisibility());
        search("harvest");
        assertTrue(soon(() -> textsIn(GridFragment.class).containsAll(List.of("Harvest Moon", "Autumn Harvest"))));
        assertFalse(textsIn(GridFragment.class).contains("Big Sky Country"));
        search("zebra");
        List<String> nothing = List.of(main.getString(R.string.sorry_no_results_matching) + "zebra'");
        assertTrue(soon(() -> textsIn(GridFragment.class).equals(nothing)));
    }
}
