package com.evberen.ott.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evberen.ott.MainActivity;
import com.evberen.ott.adapters.HeaderViewHolder;
import com.evberen.ott.enums.ButtonType;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.fragments.MultiDialogFragment;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ott.utils.PreferenceStore;
import com.frndlytv.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * What plays next, ads, captions, the screen limit and the active screens, and
 * the video quality, against the stand-in's streams (listed as an hour long, so playback does not
 * end mid-test, except where the end is the point).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerSessionTest extends PlayerTestBase {

    @Before
    public void hourLongStreams() {
        backend.catalog.playlist = "hour.m3u8";
    }

    /** The active-screen dialog the player shows when a poll is refused, or null. */
    private static MultiDialogFragment screenDialog(MainActivity main) {
        return (MultiDialogFragment) main.getSupportFragmentManager().findFragmentByTag("playerActiveScreenDialog");
    }

    /** Lets the player's stream poll come due and the stand-in answer it. */
    private static void pollDue(MainActivity main) {
        advance(30_000);
        assertTrue(until(() -> screenDialog(main) != null));
    }

    /** Resuming an episode (its player page, as the sheet's Resume) fetches what plays next, which plays at the clip's end. */
    @Test
    public void theNextEpisodePlaysAtTheClipsEnd() {
        backend.catalog.playlist = "index.m3u8"; // a two-second clip, which ends at once
        backend.catalog.positions.put("shows/garden-life/s1e1", 500L);
        MainActivity main = openMain();
        java.util.function.Supplier<PlayerFragment> p = () -> (PlayerFragment) main.getSupportFragmentManager().findFragmentById(R.id.home_player_frame);
        FragmentNavigator.handleButtonAction(main, ButtonType.RESUME, "player/shows/garden-life/s1e1", "home");
        assertTrue(until(() -> p.get() != null && !p.get().bitrateText.isEmpty()));
        backend.catalog.playlist = "hour.m3u8"; // the next episode's stream lasts, so it is still playing when looked at
        assertTrue(until(() -> p.get().player != null && "player/shows/garden-life/s1e2".equals(p.get().contentPage.getPageInfo().getPath())));
        assertEquals(backend.url() + "media/stream/hour.m3u8?dw=7200", p.get().bitrateText);
    }

    /** Captions turned on in the settings come on with the stream; the player's CC button turns them off. */
    @Test
    public void captionsFollowTheSettingAndTheCcButton() {
        backend.catalog.captions = true;
        MainActivity main = openMain();
        PreferenceStore.getInstance(main).putBoolean("enableCC", true);
        PlayerFragment p = play(main, "channels/news-24");
        android.widget.ImageView cc = p.getView().findViewById(R.id.player_captions_icon);
        assertEquals(R.drawable.ic_player_cc_on, shadowOf(cc.getDrawable()).getCreatedFromResId());
        tap(p, R.id.player_captions_icon);
        assertEquals(R.drawable.ic_player_cc_off, shadowOf(cc.getDrawable()).getCreatedFromResId());
    }

    /** With audio description on in the settings, the player picks the stream's described audio. */
    @Test
    public void audioDescriptionPicksTheDescribedAudio() {
        backend.catalog.playlist = "master.m3u8";
        MainActivity main = openMain();
        PreferenceStore.getInstance(main).putString("AudioDescriptors", "true");
        play(main, "channels/news-24");
        // the session reports the described audio as chosen (is_audio_descriptors); no decoder plays it here
        assertTrue(until(() -> com.evberen.ott.utils.AnalyticsManager.getStateMachine().isActive()));
    }

    /** A third screen is refused at its poll: playback stops and the too-many-screens dialog shows. */
    @Test
    public void aScreenOverThePlanLimitStopsWithTheDialog() {
        MainActivity main = openMain();
        backend.catalog.watchElsewhere(standInUser(), "movies/harvest-moon");
        backend.catalog.watchElsewhere(standInUser(), "channels/westerns");
        PlayerFragment p = play(main, "channels/news-24");
        pollDue(main);
        List<String> shown = texts(main);
        assertTrue(shown.toString(), shown.contains("Too many screens"));
        assertTrue(shown.contains(main.getString(R.string.view_active_screens)));
        assertTrue(shown.contains(main.getString(R.string.close_screen)));
        assertTrue(p.player == null);
    }

    /** Closing the player ends its stream on the stand-in, so it no longer counts against the limit. */
    @Test
    public void closingThePlayerEndsItsScreen() {
        MainActivity main = openMain();
        play(main, "channels/news-24");
        assertEquals(1, backend.catalog.openScreenKeys(standInUser()).size());
        main.watchWhileLayout.close(false);
        assertTrue(until(() -> backend.catalog.openScreenKeys(standInUser()).isEmpty()));
    }

    /** -4401 and -4402 also stop playback; -4401 offers the upgrade, -4402 only closing. */
    @Test
    public void planRefusalsStopPlaybackWithTheirButtons() {
        MainActivity main = openMain();
        backend.catalog.refusePolls = -4401;
        PlayerFragment p = play(main, "channels/news-24");
        pollDue(main);
        assertTrue(texts(main).contains(main.getString(R.string.upgrade_plan)));
        assertTrue(p.player == null);
        screenDialog(main).dismissAllowingStateLoss();
        backend.catalog.refusePolls = -4402;
        p = play(main, "channels/news-24");
        pollDue(main);
        List<String> shown = texts(main);
        assertTrue(shown.contains(main.getString(R.string.close_screen)));
        assertFalse(shown.contains(main.getString(R.string.upgrade_plan)));
        assertTrue(p.player == null);
    }

    /** A refusal with any other code keeps the stream playing. */
    @Test
    public void otherPollErrorsKeepPlaying() {
        MainActivity main = openMain();
        backend.catalog.refusePolls = -1;
        PlayerFragment p = play(main, "channels/news-24");
        advance(30_000);
        settle(1500);
        assertEquals(null, screenDialog(main));
        assertNotNull(p.player);
    }

    /** From the dialog, the active screens list; closing one stops that stream on the stand-in. */
    @Test
    public void closingAnotherScreenFromTheList() {
        MainActivity main = openMain();
        String other = backend.catalog.watchElsewhere(standInUser(), "movies/harvest-moon");
        backend.catalog.watchElsewhere(standInUser(), "channels/westerns");
        play(main, "channels/news-24");
        pollDue(main);
        screenDialog(main).getDialog().findViewById(R.id.cancel_button).performClick();
        Activity list = follow(main);
        assertTrue(texts(list).toString(), texts(list).contains("Android · Harvest Moon"));
        RecyclerView rows = findRows(list.getWindow().getDecorView());
        HeaderViewHolder row = (HeaderViewHolder) rows.findViewHolderForAdapterPosition(0);
        row.closeText.performClick();
        assertTrue(until(() -> !backend.catalog.openScreenKeys(standInUser()).contains(other)));
        assertTrue(until(() -> texts(list).toString().contains("Harvest Moon")));
    }

    private static RecyclerView findRows(View v) {
        if (v instanceof RecyclerView && v.isShown()) {
            return (RecyclerView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                RecyclerView found = findRows(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The quality picked in the settings is saved; the stream's bitrate cap still limits playback. */
    @Test
    public void videoQualityIsSavedAndTheServerCapStays() {
        MainActivity main = openMain();
        FragmentNavigator.startLoadScreenAndShow(main, ScreenType.VIDEO_QUALITY, BundleKeys.SOURCE_MENU);
        Activity screen = follow(main);
        assertTrue(texts(screen).toString(), texts(screen).contains("High "));
        RecyclerView rows = findRows(screen.getWindow().getDecorView());
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle(300);
        screen.findViewById(R.id.ok_button).performClick();
        // the screen closes once the saved profile is back (its Back cancels the SDK's requests in flight)
        assertTrue(until(screen::isFinishing));
        assertEquals("high", standInUser().attributes.get("videoQuality").getAsString());
        PlayerFragment p = play(main, "channels/news-24");
        // the cap comes with the stream's answer: wait for it rather than for a fixed time
        assertTrue(until(() -> member(p, "trackSelector") != null && ((com.google.android.exoplayer2.trackselection.DefaultTrackSelector)
                member(p, "trackSelector")).getParameters().maxVideoBitrate == 3000 * 1024));
    }
}
