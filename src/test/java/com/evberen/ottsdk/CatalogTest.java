/*
 * Browses pages, sections, search and the programme guide through the SDK's content service with
 * no user signed in. startSdk takes the content service from a freshly started SDK before each
 * test. The page, section and titles helpers turn answers into lookups and plain title lists so
 * assertions compare strings, and cb adapts an Outcome to the content callback; LibraryTest reuses
 * cb, section and titles.
 */
package com.evberen.ottsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evberen.ottsdk.content.ContentService;
import com.evberen.ottsdk.model.Card;
import com.evberen.ottsdk.model.ContentPage;
import com.evberen.ottsdk.model.EPGProgramsData;
import com.evberen.ottsdk.model.EPGTab;
import com.evberen.ottsdk.model.EPGUserChannels;
import com.evberen.ottsdk.model.PageData;
import com.evberen.ottsdk.model.SearchSortingData;
import com.evberen.ottsdk.model.Section;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Browsing the catalog and the guide, as a signed-out user. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest extends BackendTestBase {

    /**
     * Set in startSdk from the started SDK's getConfigManager; every helper and test reads it.
     */
    protected ContentService content;

    /** A content callback that fills an Outcome. */
    static <T> ContentService.ContentCallback<T> cb(Outcome<T> out) {
        // Both branches mark the Outcome done, so await returns after either answer.
        return new ContentService.ContentCallback<T>() {
            @Override
            public void onSuccess(T data) {
                out.ok(data);
            }

            @Override
            public void onError(com.evberen.ottsdk.model.Error error) {
                out.fail(error);
            }
        };
    }

    static List<String> titles(List<Card> cards) {
        List<String> out = new ArrayList<>();
        for (Card c : cards) {
            // Titles keep the cards' order, so the list comparisons also check ordering.
            out.add(c.getDisplay().getTitle());
        }
        return out;
    }

    protected ContentPage page(String path) {
        Outcome<ContentPage> out = new Outcome<>();
        content.loadContentPageById(path, cb(out));
        // Returns only the value, so an error answer yields null here; tests expecting an error
        // call the service directly, as unknownPagePathIsReported does.
        return out.await();
    }

    /** The section pane with this code, or null. */
    static Section section(ContentPage page, String code) {
        // Pane entries without a section are skipped, and the first section whose code matches
        // wins; code must not be null.
        for (PageData pd : page.getPageData()) {
            if (pd.getSection() != null && code.equals(pd.getSection().getSectionInfo().getCode())) {
                return pd.getSection();
            }
        }
        return null;
    }

    @Before
    public void startSdk() {
        content = started().getConfigManager();
    }

    @Test
    public void homePageThenLazySectionInPages() {
        ContentPage home = page("home");
        assertEquals("content", home.getPageInfo().getPageType());
        assertEquals("Big Sky Country", home.getBanners().get(0).getTitle());
        assertEquals(4, section(home, "live_now").getSectionData().getCards().size());
        // The first movies row already holds all five titles, in this order.
        assertEquals(List.of("Big Sky Country", "Harvest Moon", "The Long Road", "River Town", "Northern Lights"),
                titles(section(home, "movies").getSectionData().getCards()));
        // Rows past the first three come empty and are fetched as HomeFragment does.
        Section shows = section(home, "shows");
        assertTrue(shows.getSectionData().getCards().isEmpty());
        assertTrue(shows.getSectionData().getHasMoreData());

        Outcome<List<Section.SectionData>> next = new Outcome<>();
        // With the numbers 2 and 3, the answer holds the fourth and fifth movies, River Town and
        // Northern Lights, and reports no more data.
        content.loadFilteredSections("home", "movies", 2, 3, null, null, cb(next));
        Section.SectionData rest = next.await().get(0);
        assertEquals(List.of("River Town", "Northern Lights"), titles(rest.getCards()));
        assertFalse(rest.getHasMoreData());
    }

    @Test
    public void showDetailsListSeasonsAndEpisodes() {
        ContentPage show = page("shows/garden-life");
        assertEquals("details", show.getPageInfo().getPageType());
        assertEquals("Garden Life", show.getPageData().get(0).getContent().getTitle());
        // The show page turns tabs on and names its season-2 section Season 2.
        assertTrue(show.getTabsInfo().getShowTabs());
        assertEquals("Season 2", section(show, "season-2").getSectionInfo().getName());

        Outcome<List<Section.SectionData>> episodes = new Outcome<>();
        // Lists the episodes of that season section; the three titles must come back in this
        // order.
        content.loadSectionList("shows/garden-life", "season-2", -1, 24, 0, null, null, cb(episodes));
        assertEquals(List.of("New Beds", "Bees", "First Frost"), titles(episodes.await().get(0).getCards()));
    }

    @Test
    public void unknownPagePathIsReported() {
        Outcome<ContentPage> out = new Outcome<>();
        content.loadContentPageById("movies/no-such-film", cb(out));
        // An unknown path answers through onError with code 404, not with an empty page.
        assertEquals(404, (int) out.awaitError().getCode());
    }

    @Test
    public void searchGivesResultsPagesAndSuggestions() {
        Outcome<List<Card>> cards = new Outcome<>();
        // The query garden returns only the Garden Life card.
        content.loadCards("garden", cb(cards));
        assertEquals(List.of("Garden Life"), titles(cards.await()));

        // SearchFragment pages movies two at a time, sending the last result back as the cursor.
        Outcome<SearchSortingData> first = new Outcome<>();
        content.loadSearchSorting("r", 2, null, null, "movie", cb(first));
        assertEquals(List.of("Big Sky Country", "Harvest Moon"), titles(first.await().getSearchResults().getData()));
        Outcome<SearchSortingData> second = new Outcome<>();
        // The second request sends back the first answer's last doc and search order; the two
        // pages do not overlap, and together they give four titles in alphabetical order.
        content.loadSearchSorting("r", 2, first.value.getLastDoc(), first.value.getLastSearchOrder(), "movie", cb(second));
        assertEquals(List.of("Northern Lights", "River Town"), titles(second.await().getSearchResults().getData()));

        Outcome<List<String>> suggestions = new Outcome<>();
        // Suggestions for kitchen are a single plain string.
        content.loadStringList("kitchen", false, cb(suggestions));
        assertEquals(List.of("Country Kitchen"), suggestions.await());
    }

    @Test
    public void guideHasTodaysChannelsWithALiveProgramme() {
        Outcome<EPGUserChannels> channels = new Outcome<>();
        content.loadUserChannels(0, null, null, cb(channels));
        // The first tab is Today; its start and end times bound the programme request below.
        EPGTab today = channels.await().getTabs().get(0);
        assertEquals("Today", today.getTitle());
        assertEquals("News 24", channels.value.getData().get(0).getDisplay().getTitle());

        // TvGuideFragment.loadPrograms: the channel ids joined by commas, today's start and end.
        Outcome<EPGProgramsData> programs = new Outcome<>();
        // The times are sent as decimal strings, made by joining them to an empty string.
        content.loadEpgPrograms("1,2,3", "" + today.getStartTime(), "" + today.getEndTime(), null, cb(programs));
        List<EPGProgramsData.ProgramData> data = programs.await().getData();
        // One data entry comes back for each of the three requested channel ids.
        assertEquals(3, data.size());
        long now = System.currentTimeMillis();
        boolean live = false;
        // For the second channel, every programme must overlap today's window (starting before its
        // end and ending after its start), and at least one must be on now; for example, one
        // running from ten minutes ago until twenty minutes ahead counts as live.
        for (EPGProgramsData.Program p : data.get(1).getPrograms()) {
            long start = Long.parseLong(p.getDisplay().getMarkers().getStartTime().getValue());
            long end = Long.parseLong(p.getDisplay().getMarkers().getEndTime().getValue());
            assertTrue(start < today.getEndTime() && end > today.getStartTime());
            // The start is inclusive and the end exclusive, so a programme that ends exactly now
            // is not live.
            live |= start <= now && now < end;
        }
        assertTrue(live);
    }
}
