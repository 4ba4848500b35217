package com.evberen.ott.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evberen.ott.playback.PlayerFragment;
import com.frndlytv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * Details pages reached from the home rails, and what they play. In the player's sandbox (see
 * PlayerTestBase): playing starts the analytics plugin's process-wide queue.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp", instrumentedPackages = "com.evberen.ott.playback")
public class DetailsTest extends BrowseTestBase {

    /** A show card's sheet opens the show's page: its header (title, subtitle) and a season picker listing the picked season's episodes. */
    @Test
    public void showSheetBrowsesEpisodesBySeason() {
        click("Garden Life");
        click(dialog("dialog_bottom_player_rendering"), "Browse Episodes");
        assertTrue(texts(main).toString(), soon(() -> texts(main).containsAll(List.of("Season 1", "Spring Planting", "Autumn Harvest"))));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("detailsfragment") instanceof DetailsFragment);
        android.view.View toggle = main.findViewById(R.id.home_collapse);
        assertTrue(toggle.isShown());
        toggle.performClick();
        drawn(300);
        assertTrue(texts(main).toString(), textsOf(main.findViewById(R.id.home_header)).containsAll(List.of("Garden Life", "Lifestyle")));
        main.findViewById(R.id.seasonsSpinner).performClick();
        drawn(300);
        List<android.view.View> windows = ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(main.getWindowManager())).getViews();
        android.view.View picker = windows.get(windows.size() - 1);
        assertEquals(List.of("Season 1", "Season 2"), textsOf(picker));
        android.widget.ListView list = findFirst(picker, android.widget.ListView.class);
        android.view.View season2 = find(list, "Season 2");
        list.performItemClick(season2, list.indexOfChild(season2), list.getItemIdAtPosition(list.indexOfChild(season2)));
        assertTrue(texts(main).toString(), soon(() -> texts(main).containsAll(List.of("Season 2", "New Beds", "First Frost")) && !texts(main).contains("Spring Planting")));
    }

    /** A series' episode offers its ways to watch: on demand and its airings on the guide, until when each is on; an upcoming airing opens its programme sheet. */
    @Test
    public void seriesEpisodeOffersViewingOptions() {
        click("Growing Seasons");
        click(dialog("dialog_bottom_player_rendering"), "Browse Episodes");
        assertTrue(fragments(main).toString(), soon(() -> fragments(main).contains("ShowDetailsFragment")));
        click("Spring Planting");
        android.view.View options = dialog("dialog_viewing_options_bottom_rendering");
        assertTrue(soon(() -> textsOf(options).containsAll(List.of("On demand", "Family TV"))));
        assertTrue(textsOf(options).toString(), textsOf(options).stream().anyMatch(t -> t.matches("Until [A-Z][a-z]{2} \\d{1,2}, \\d\\d:\\d\\d")));
        androidx.recyclerview.widget.RecyclerView list = options.findViewById(R.id.view_options_recyclerview);
        list.getChildAt(list.getChildCount() - 1).performClick();
        assertTrue(soon(() -> textsOf(dialog("dialog_bottom_player_rendering")).contains("● Record")));
    }

    /** Leaving a series page takes the episode details shown inside it along. */
    @Test
    public void leavingASeriesPageLeavesNoEpisodeDetailsBehind() {
        click("Growing Seasons");
        click(dialog("dialog_bottom_player_rendering"), "Browse Episodes");
        assertTrue(soon(() -> texts(main).contains("Spring Planting")));
        main.onBackPressed();
        settle(500);
        assertTrue(main.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof UnifyDetailsFragment));
    }

    /** Picking On demand among an episode's viewing options plays the episode. */
    @Test
    public void viewingOptionOnDemandPlaysTheEpisode() {
        click("Growing Seasons");
        click(dialog("dialog_bottom_player_rendering"), "Browse Episodes");
        click("Spring Planting");
        click(dialog("dialog_viewing_options_bottom_rendering"), "On demand");
        assertTrue(soon(() -> playing("player/shows/garden-life/s1e1")));
    }

    /** A series page's Ways to watch opens the drawer of its viewing options. */
    @Test
    public void seriesPageWaysToWatchOpensViewingOptions() {
        click("Growing Seasons");
        click(dialog("dialog_bottom_player_rendering"), "Browse Episodes");
        click("Ways to watch");
        android.view.View options = dialog("dialog_viewing_options_bottom_rendering");
        assertTrue(soon(() -> textsOf(options).containsAll(List.of("Garden Life", "On demand", "Family TV"))));
    }

    /** A rental title's details page offers Rent, which opens the order of its rental (for a verified mobile). */
    @Test
    public void rentalIsBoughtFromItsDetailsPage() {
        backend.users.find(EMAIL).mobile = "15550001111";
        backend.users.find(EMAIL).mobileVerified = true;
        Outcome<com.evberen.ottsdk.model.User> again = new Outcome<>();
        com.evberen.ottsdk.OttSdk.getInstance().getServiceManager().login(EMAIL, PASSWORD, to(again));
        again.await();
        banner("Northern Lights").performClick();
        click("Rent");
        android.app.Activity order = follow(main);
        assertTrue(texts(order).toString(), until(() -> texts(order).containsAll(List.of("Northern Lights", "USD 3.99"))));
    }

    /** The details page's favourite button adds the movie to the user's favourites on the stand-in, and removes it. */
    @Test
    public void detailsFavouriteButtonAddsAndRemoves() throws Exception {
        banner("Big Sky Country").performClick();
        assertTrue(soon(() -> main.favouriteButton.isShown() && "show_add_to_favourites".equals(main.favouriteButton.getTag())));
        main.favouriteButton.performClick();
        assertTrue(soon(() -> "show_remove_from_favourites".equals(main.favouriteButton.getTag())));
        assertTrue(standIn("user/favourites").contains("\"path\":\"movies/big-sky\""));
        main.favouriteButton.performClick();
        assertTrue(soon(() -> "show_add_to_favourites".equals(main.favouriteButton.getTag())));
        assertTrue(standIn("user/favourites").contains("\"cards\":[]"));
    }

    /** A Continue Watching card's sheet resumes the movie in the player. */
    @Test
    public void continueWatchingCardResumes() throws Exception {
        watchElsewhere("movies/river-town");
        pullToRefresh();
        click("River Town");
        click(dialog("dialog_bottom_player_rendering"), "Resume");
        assertTrue(soon(() -> playing("player/movies/river-town")));
    }

    /** The banner rail is drawn; its banner opens the movie's details page (its description), whose Watch now plays it. */
    @Test
    public void bannerOpensDetailsWhoseWatchNowPlaysTheMovie() {
        android.view.View page = banner("Big Sky Country");
        assertTrue(page.isShown() && page.getHeight() > 0);
        page.performClick();
        assertTrue(soon(() -> texts(main).containsAll(List.of("Big Sky Country", "A rancher's daughter comes home to save the family land.", "Watch now", "More Movies"))));
        assertTrue(fragments(main).toString(), fragments(main).contains("DetailsFragment"));
        click("Watch now");
        assertTrue(soon(() -> playing("player/movies/big-sky")));
    }

    private PlayerFragment player() {
        return (PlayerFragment) main.getSupportFragmentManager().findFragmentById(R.id.home_player_frame);
    }

    /** Whether the player has the page of path. */
    private boolean playing(String path) {
        return player() != null && player().contentPage != null && path.equals(player().contentPage.getPageInfo().getPath());
    }

    /** A movie card's Watch now asks the player for the movie; the player shares its link. */
    @Test
    public void watchNowPlaysTheMovieAndShareSendsItsLink() {
        click("Harvest Moon");
        click(dialog("dialog_bottom_player_rendering"), "Watch now");
        assertTrue(soon(() -> playing("player/movies/harvest-moon")));
        player().getView().findViewById(R.id.player_share_icon).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Harvest Moon " + backend.url() + "player/movies/harvest-moon", share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
