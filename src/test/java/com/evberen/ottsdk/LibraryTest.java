/*
 * Checks a signed-in user's library through the SDK and reads each change back from the pages the
 * app shows: favourites, continue watching, single-programme recordings and series recordings. The
 * users and content fields and the message and stream helpers come from SignedInTestBase, while
 * the private helpers fetch favourites, a page, channel 2's upcoming programme and its recordings,
 * using CatalogTest's cb, section and titles to read the answers.
 */
package com.evberen.ottsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evberen.ottsdk.model.Card;
import com.evberen.ottsdk.model.ContentPage;
import com.evberen.ottsdk.model.EPGProgramsData;
import com.evberen.ottsdk.model.Section;
import com.evberen.ottsdk.model.UserPrograms;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Favourites, continue watching and recordings of a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest extends SignedInTestBase {

    private List<Section.SectionData> favourites() {
        Outcome<List<Section.SectionData>> out = new Outcome<>();
        users.getSections(to(out));
        // The tests read the first returned section, which holds the favourite cards.
        return out.await();
    }

    private ContentPage page(String path) {
        Outcome<ContentPage> out = new Outcome<>();
        content.loadContentPageById(path, CatalogTest.cb(out));
        return out.await();
    }

    /** The first Family TV programme starting after now, from the guide's next six hours. */
    private EPGProgramsData.Program nextOnFamilyTv() {
        long now = System.currentTimeMillis();
        Outcome<EPGProgramsData> out = new Outcome<>();
        // Asks channel 2's guide from now to six hours ahead; 6 * 3_600_000L is 21,600,000 ms.
        content.loadEpgPrograms("2", "" + now, "" + (now + 6 * 3_600_000L), null, CatalogTest.cb(out));
        for (EPGProgramsData.Program p : out.await().getData().get(0).getPrograms()) {
            // The clock is read again for each programme, so one already running is skipped; the
            // first programme in the answer that starts later is returned, and the test fails if
            // none does.
            if (Long.parseLong(p.getDisplay().getMarkers().getStartTime().getValue()) > System.currentTimeMillis()) {
                return p;
            }
        }
        throw new AssertionError("no programme later today");
    }

    private List<UserPrograms.UserEpgProgram> recordedOnFamilyTv() {
        Outcome<UserPrograms> out = new Outcome<>();
        // Channel 2's recorded programmes are listed, with the remaining arguments null; the
        // helpers read the first data entry.
        content.loadUserPrograms("2", null, null, null, CatalogTest.cb(out));
        return out.await().getData().get(0).getPrograms();
    }

    @Test
    public void favouritesAddListAndRemove() {
        // DetailsFragment's favourite button: add (action 1) and remove (action 2).
        assertEquals("Big Sky Country added to favourites", message(cb -> users.getSubscription("movies/big-sky", cb)));
        message(cb -> users.getSubscription("shows/garden-life", cb));
        assertEquals(List.of("Big Sky Country", "Garden Life"), CatalogTest.titles(favourites().get(0).getCards()));
        // The details page reports the favourite through its page buttons.
        assertTrue(page("movies/big-sky").getPageButtons().getIsFavourite());

        assertEquals("Big Sky Country removed from favourites", message(cb -> users.sendPasswordReset("movies/big-sky", cb)));
        assertEquals(List.of("Garden Life"), CatalogTest.titles(favourites().get(0).getCards()));
        Outcome<String> again = new Outcome<>();
        users.sendPasswordReset("movies/big-sky", to(again));
        // Removing a title that is not a favourite is an error with its own message, not a silent
        // success.
        assertEquals("Big Sky Country is not in your favourites", again.awaitError().getMessage());
    }

    @Test
    public void watchedMovieJoinsContinueWatchingAndCanBeRemoved() {
        // After the player path is streamed, Harvest Moon must be the first card of the home
        // page's continue_watching row.
        stream("player/movies/harvest-moon");
        Card card = CatalogTest.section(page("home"), "continue_watching").getSectionData().getCards().get(0);
        assertEquals("Harvest Moon", card.getDisplay().getTitle());

        // HomeFragment.onCardClick: the card's content id and type.
        Outcome<String> removed = new Outcome<>();
        JSONObject body = new JSONObject();
        try {
            // contentId is sent as a number parsed from the card's string id, so a non-numeric id
            // would throw NumberFormatException; the JSONException catch is there because put
            // declares it.
            body.put("contentId", Integer.parseInt(card.getTarget().getPageAttributes().getId()));
            body.put("contentType", card.getTarget().getPageAttributes().getContentType());
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
        content.postJson(body, CatalogTest.cb(removed));
        assertEquals("Harvest Moon removed from Continue Watching", removed.await());
        Section row = CatalogTest.section(page("home"), "continue_watching");
        // After removal the row is empty and reports no more data.
        assertTrue(row.getSectionData().getCards().isEmpty());
        assertFalse(row.getSectionData().getHasMoreData());
    }

    @Test
    public void recordFromProgrammePageCancelFromMyRecordings() {
        EPGProgramsData.Program next = nextOnFamilyTv();
        ContentPage programme = page(next.getTarget().getPath());
        assertFalse(programme.getPageButtons().getRecord().getIsRecorded());
        // The record button's channel id is the id the record call takes.
        String recordId = programme.getPageButtons().getRecord().getChannelId();

        // RecordDialogCallback: updateRecording("3", channelId, "1"), the SDK's fetchTextResponse.
        Outcome<String> record = new Outcome<>();
        content.fetchTextResponse("3", recordId, "1", CatalogTest.cb(record));
        assertEquals("Recording " + next.getDisplay().getTitle(), record.await());
        // The new recording appears in three places: channel 2's recorded programmes, the
        // my_recordings row of the recordings page, and the programme page's record button.
        assertEquals(next.getId(), recordedOnFamilyTv().get(0).getId());
        Card recorded = CatalogTest.section(page("recordings"), "my_recordings").getSectionData().getCards().get(0);
        assertEquals(next.getDisplay().getTitle(), recorded.getDisplay().getTitle());
        assertTrue(page(next.getTarget().getPath()).getPageButtons().getRecord().getIsRecorded());

        // My Recordings: the poster's stoprecord marker goes back as is (AppUtils.updateRecordState).
        Card.PosterDisplay.Marker stop = recorded.getDisplay().getMarkers().get(3);
        // Index 3 must be the stoprecord marker; its value goes unchanged to loadRawString, and
        // afterwards channel 2 has no recordings.
        assertEquals("stoprecord", stop.getMarkerType());
        Outcome<String> cancel = new Outcome<>();
        content.loadRawString(stop.getValue(), CatalogTest.cb(cancel));
        assertEquals("Stopped recording " + next.getDisplay().getTitle(), cancel.await());
        assertTrue(recordedOnFamilyTv().isEmpty());
    }

    @Test
    public void seriesRecordingCoversEveryAiring() {
        // UnifyDetailsFragment.toggleRecord: the show's page path, 1 to record.
        assertEquals("Recording all of Garden Life", message(cb -> users.verifyEmail("shows/garden-life", 1, cb)));
        // After verifyEmail with 1 the recordings row must be non-empty, and every card in it must
        // carry the show's title.
        List<Card> cards = CatalogTest.section(page("recordings"), "my_recordings").getSectionData().getCards();
        assertFalse(cards.isEmpty());
        for (Card c : cards) {
            assertEquals("Garden Life", c.getDisplay().getTitle());
        }
        // The same call with 0 stops the series, which leaves channel 2 with no recorded
        // programmes.
        message(cb -> users.verifyEmail("shows/garden-life", 0, cb));
        assertTrue(recordedOnFamilyTv().isEmpty());
    }
}
