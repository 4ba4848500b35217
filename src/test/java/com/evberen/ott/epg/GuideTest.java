package com.evberen.ott.epg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evberen.ott.fragments.HomeViewPagerFragment;
import com.evberen.ottsdk.model.EPGProgramsData;
import com.evberen.ottsdk.model.EPGUserChannels;
import com.frndlytv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The guide tab as a signed-in user opens it from the bottom bar, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest extends GuideTestBase {

    /** The new guide lists the stand-in's channels and today's programmes, the one on now in view; a drag moves it to later times. */
    @Test
    public void newGuideShowsChannelsAndScrollsByTime() {
        openGuide();
        HomeViewPagerFragment pager = (HomeViewPagerFragment) main.getSupportFragmentManager().findFragmentById(R.id.home_pager_frame);
        assertTrue(pager.getCurrentFragmentOrNull() instanceof TvGuideFragment);
        List<String> channels = new ArrayList<>();
        for (EPGUserChannels.ChannelData c : main.getUserChannels().getData()) {
            channels.add(c.getDisplay().getTitle());
        }
        assertEquals(Arrays.asList("News 24", "Family TV", "Western Classics", "Mystery Theatre"), channels);
        assertEquals(4, main.getProgramsData().getData().size());
        // the programme on now is in view, under the now line
        float x = xOf(now());
        assertTrue(x > main.getResources().getDimensionPixelSize(R.dimen.epg_channel_layout_width) && x < epg().getWidth());

        // the user drags the grid to later times: the shown window moves on by the dragged pixels
        long before = field(epg(), "visibleStartMillis");
        int scrolled = epg().getScrollX();
        drag(150);
        assertTrue(epg().getScrollX() > scrolled);
        assertTrue(field(epg(), "visibleStartMillis") > before);
    }

    /**
     * A tap on tomorrow's date tab loads that day and moves the grid to the same time tomorrow;
     * so it does after the app was left for the plans screen and the guide reloaded on return.
     */
    @Test
    public void dateTabShowsThatDayAlsoAfterAReload() {
        openGuide();
        tomorrowTabShowsTomorrow();

        // the plans screen (request 18) covers the app and returns OK, as the activity manager runs it
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(android.app.Activity.class, main, "performPause");
        org.robolectric.Shadows.shadowOf(main).callOnActivityResult(18, android.app.Activity.RESULT_OK, null);
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(android.app.Activity.class, main, "performResume",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, false),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "plans screen closed"));
        ((android.view.ViewGroup) main.findViewById(R.id.home_bottom_bar)).getChildAt(0).performClick();
        settle(500);
        ((android.view.ViewGroup) main.findViewById(R.id.home_bottom_bar)).getChildAt(1).performClick();
        assertTrue(until(() -> drawn() && !main.needsReload && epg() != null && epg().getVisibility() == android.view.View.VISIBLE));
        settle(1000);
        tomorrowTabShowsTomorrow();
    }

    private void tomorrowTabShowsTomorrow() {
        TvGuideFragment guide = (TvGuideFragment) find(main.getSupportFragmentManager(), TvGuideFragment.class);
        com.google.android.material.tabs.TabLayout tabs = guide.getView().findViewById(R.id.tabLayout);
        com.evberen.ottsdk.model.EPGTab tomorrow = main.getUserChannels().getTabs().get(1);
        tabs.getTabAt(1).view.performClick();
        long sameTimeTomorrow = now() + 24 * 3_600_000L;
        assertTrue(until(() -> {
            draw();
            return field(epg(), "visibleStartMillis") <= sameTimeTomorrow && sameTimeTomorrow <= field(epg(), "visibleEndMillis");
        }));
        assertEquals(1, tabs.getSelectedTabPosition());
        // that day's programmes are in the grid: one starts after tomorrow's first hour
        assertTrue(until(() -> row(0).stream().anyMatch(p -> epg().getProgramStartMillis(p) > tomorrow.getStartTime() + 3_600_000L)));
    }

    /** With useNewGuideAndroid off, the Guide tab opens the legacy grid from the older guide call; its cells open the sheet. */
    @Test
    public void legacyGuideWhenConfigSaysSo() {
        backend.configs.put("useNewGuideAndroid", "false");
        storedUser();
        main = (com.evberen.ott.MainActivity) launch();
        until(() -> texts(main).contains("Guide"));
        ((android.view.ViewGroup) main.findViewById(R.id.home_bottom_bar)).getChildAt(1).performClick();
        assertTrue(until(() -> drawn() && main.getEpg() != null && texts(main).contains("Today")));
        assertTrue(fragments(main).toString(), find(main.getSupportFragmentManager(), EpgFragment.class) != null);
        assertTrue(main.findViewById(R.id.epg) instanceof OldEPGView);
        assertEquals("News 24", main.getEpg().getData().get(0).getChannel().getDisplay().getTitle());
        assertEquals(4, main.getEpg().getData().size());
        draw();
        // its rows run in title order; a tap opens the programme's sheet as in the new guide
        long t = middleOfLive(0);
        String live = at(0, t).getDisplay().getTitle();
        openSheet(0, t);
        assertEquals(live, sheetTexts().get(0));
        assertTrue(sheetTexts().toString(), sheetTexts().contains("Watch live"));
    }

    /** A tap on the programme on now opens its sheet: its title, Watch live, Start over; Start over plays the channel from the programme's start. */
    @Test
    @org.robolectric.annotation.Config(instrumentedPackages = "com.evberen.ott.playback") // the player's sandbox: its analytics start the plugin's process-wide queue
    public void liveProgrammeSheetStartsOver() throws Exception {
        openGuide();
        long t = middleOfLive(0);
        EPGProgramsData.Program live = at(0, t);
        openSheet(0, t);
        List<String> seen = sheetTexts();
        assertEquals(live.getDisplay().getTitle(), seen.get(0));
        assertTrue(seen.toString(), seen.containsAll(Arrays.asList("Watch live", "Start over")));
        press("Start over");
        assertTrue(fragments(main).toString(), until(() -> fragments(main).toString().contains("PlayerFragment")));
        java.lang.reflect.Field playing = com.evberen.ott.MainActivity.class.getDeclaredField("playingItem");
        playing.setAccessible(true);
        assertEquals("channels/news-24", playing.get(main));
        java.lang.reflect.Field type = com.evberen.ott.MainActivity.class.getDeclaredField("buttonType");
        type.setAccessible(true);
        assertEquals(com.evberen.ott.enums.ButtonType.START_OVER, type.get(main));
    }

    /** A later episode of a show offers Browse Episodes (not Watch live), which opens the show's seasons. */
    @Test
    public void showEpisodeBrowsesEpisodes() {
        openGuide();
        EPGProgramsData.Program kitchen = next(0, "Country Kitchen", now() + 60_000);
        openSheet(0, epg().getProgramStartMillis(kitchen) + 60_000);
        assertEquals("Country Kitchen", sheetTexts().get(0));
        assertFalse(sheetTexts().contains("Watch live"));
        press("Browse Episodes");
        assertTrue(texts(main) + " " + fragments(main), until(() -> fragments(main).contains("DetailsFragment") && texts(main).contains("Season 1")));
    }

    /**
     * On a channel that only a plan lists (Mystery Theatre), the sheet offers Subscribe to a user
     * with no plan and Upgrade to one whose plan leaves it out, not Watch live, and its add-on to a plan that takes it; each opens its message.
     */
    @Test
    public void channelOutsideThePlanOffersSubscribeThenUpgrade() throws Exception {
        openGuide();
        long t = middleOfLive(3);
        openSheet(3, t);
        assertEquals(at(3, t).getDisplay().getTitle(), sheetTexts().get(0));
        assertFalse(sheetTexts().toString(), sheetTexts().contains("Watch live") || sheetTexts().contains("Upgrade"));
        press("Subscribe");
        assertTrue(texts(main).toString(), until(() -> texts(main).contains("Sign up and choose a plan on our website to start watching.")));
        ((androidx.fragment.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("subscriptionpopup")).dismiss();
        settle(500);

        buyPlan("101"); // Basic Monthly: its channels leave Mystery Theatre out
        openSheet(3, t);
        assertFalse(sheetTexts().toString(), sheetTexts().contains("Subscribe") || sheetTexts().contains("Add channel"));
        press("Upgrade");
        assertTrue(texts(main).toString(), until(() -> texts(main).contains("Upgrade your plan to watch this channel.")));
        ((androidx.fragment.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("subscriptionpopup")).dismiss();
        settle(500);

        buyPlan("201"); // Classic takes the channel as an add-on
        openSheet(3, t);
        press("Add channel");
        assertTrue(texts(main).toString(), until(() -> texts(main).contains("Add-ons are bought on our website")));
    }

    /** Record on a later programme records it (the stand-in holds its path); Stop recording cancels it, and its REC goes. */
    @Test
    public void recordAndCancelAnEpisode() {
        openGuide();
        EPGProgramsData.Program later = row(2).get(row(2).indexOf(at(2, now())) + 1);
        long t = epg().getProgramStartMillis(later) + 60_000;
        openSheet(2, t);
        press("● Record");
        assertTrue(sheetTexts().toString(), sheetTexts().contains("Record " + later.getDisplay().getTitle()));
        press("This programme");
        press("Record");
        assertEquals(java.util.Collections.singleton(later.getTarget().getPath()), backend.catalog.recordingsOf(EMAIL));
        sheet().dismiss();
        settle(1200);

        openSheet(2, t);
        assertFalse(epg().getUserProgramLabel(later, 3).isEmpty()); // REC on Western Classics
        press("Stop recording");
        press("This programme");
        press("Stop recording");
        assertTrue(backend.catalog.recordingsOf(EMAIL).isEmpty());
        assertTrue(until(() -> epg().getUserProgramLabel(later, 3).isEmpty()));
    }

    /** All episodes records the series; My Recordings lists its episodes; stopping the series from a card empties it. */
    @Test
    public void recordASeriesAndSeeItInMyRecordings() {
        openGuide();
        EPGProgramsData.Program kitchen = next(0, "Country Kitchen", now() + 60_000);
        long t = epg().getProgramStartMillis(kitchen) + 60_000;
        openSheet(0, t);
        press("● Record");
        press("All episodes");
        press("Record");
        assertEquals(sheetTexts().toString(), java.util.Collections.singleton("shows/country-kitchen"), backend.catalog.recordingsOf(EMAIL));
        sheet().dismiss();
        settle(1200);

        // the Recordings page was loaded beside the guide before; the next start shows the new recording
        main.finish();
        main = (com.evberen.ott.MainActivity) launch();
        until(() -> texts(main).contains("Recordings"));
        ((android.view.ViewGroup) main.findViewById(R.id.home_bottom_bar)).getChildAt(2).performClick();
        HomeViewPagerFragment pager = (HomeViewPagerFragment) main.getSupportFragmentManager().findFragmentById(R.id.home_pager_frame);
        assertTrue(until(() -> drawn() && pager.getCurrentFragmentOrNull() instanceof com.evberen.ott.fragments.HomeFragment
                && textsOf(pager.getCurrentFragmentOrNull().getView()).contains("Country Kitchen")));
        assertTrue(main.isRecordingsTab());
        assertTrue(textsOf(pager.getCurrentFragmentOrNull().getView()).toString(), textsOf(pager.getCurrentFragmentOrNull().getView()).containsAll(List.of("My Recordings", "Stop Recording")));

        // a card's own sheet stops the series; the page drops its cards at once
        java.util.ArrayList<android.view.View> cards = new java.util.ArrayList<>();
        pager.getCurrentFragmentOrNull().getView().findViewsWithText(cards, "Country Kitchen", android.view.View.FIND_VIEWS_WITH_TEXT);
        android.view.View card = cards.get(0);
        while (!card.hasOnClickListeners()) {
            card = (android.view.View) card.getParent();
        }
        card.performClick();
        until(() -> sheet() != null && sheet().getDialog() != null && sheetTexts().contains("Stop recording"));
        press("Stop recording");
        press("All episodes");
        press("Stop recording");
        assertTrue(backend.catalog.recordingsOf(EMAIL).isEmpty());
        assertTrue(until(() -> drawn() && !textsOf(pager.getCurrentFragmentOrNull().getView()).contains("Country Kitchen")));
    }

    /** The guide display setting (from the settings menu) saves the chosen sort order to the account. */
    @Test
    public void guideDisplaySetting() {
        storedUser();
        com.evberen.ott.utils.AppConfig.loadConfigs();
        android.content.Intent intent = new android.content.Intent(context, com.evberen.ott.activity.LoadScreenActivity.class);
        intent.putExtra(com.evberen.ott.utils.BundleKeys.screenType, com.evberen.ott.enums.ScreenType.GUIDE_DISPLAY);
        intent.putExtra(com.evberen.ott.utils.BundleKeys.navFrom, com.evberen.ott.utils.BundleKeys.SOURCE_MENU);
        intent.putExtra(com.evberen.ott.utils.BundleKeys.SOURCE_MENU, true);
        android.app.Activity screen = Robolectric.buildActivity(com.evberen.ott.activity.LoadScreenActivity.class, intent).setup().get();
        settle(1500);
        assertTrue(texts(screen).toString(), texts(screen).contains("Channel number "));
        androidx.recyclerview.widget.RecyclerView options = screen.findViewById(R.id.video_quality_recyclerview);
        options.getChildAt(1).performClick();
        settle(300);
        screen.findViewById(R.id.ok_button).performClick();
        settle(1500);
        assertEquals("channel_number", backend.users.find(EMAIL).attributes.get("tvGuideSortOrder").getAsString());
    }

    /** A tap on the last pixel of a programme's cell opens that programme, not the next one. */
    @Test
    public void tapNearAProgrammeEndPicksThatProgramme() {
        openGuide();
        EPGProgramsData.Program live = at(0, now());
        long end = epg().getProgramEndMillis(live);
        bringIntoView(end);
        long margin = field(epg(), "channelMargin");
        // a cell ends one margin before the next programme's x (layoutProgramRect)
        tap(xOf(end) - margin - 1, yOf(0));
        until(() -> sheet() != null);
        settle(500);
        assertEquals(live.getDisplay().getTitle(), sheetTexts().get(0));
    }

    /** A tap on the last pixel of a channel's row opens that channel's programme, not the next row's. */
    @Test
    public void tapNearARowBottomPicksThatRow() {
        openGuide();
        EPGProgramsData.Program live = at(0, now());
        int height = main.getResources().getDimensionPixelSize(R.dimen.epg_channel_layout_height);
        tap(xOf(now()), yOf(0) + height / 2f - 1);
        until(() -> sheet() != null);
        settle(500);
        assertEquals(live.getDisplay().getTitle(), sheetTexts().get(0));
    }
}
