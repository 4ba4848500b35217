package com.evberen.ott.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.AudioManager;
import android.view.View;

import com.evberen.ott.MainActivity;
import com.evberen.ott.enums.ButtonType;
import com.evberen.ott.utils.PreferenceStore;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.NextProgramsList;
import com.frndlytv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The controls of a playing stream, the resume position and the audio focus, against
 * the stand-in's streams.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerControlsTest extends PlayerTestBase {

    @org.junit.Before
    public void hourLongStreams() {
        backend.catalog.playlist = "hour.m3u8";
    }

    /** The last-channel button (labelled so, apart from Start Over) goes back to the channel watched before. */
    @Test
    public void lastChannelGoesBackToTheChannelWatchedBefore() {
        MainActivity main = openMain();
        play(main, "channels/news-24");
        PlayerFragment p = play(main, "channels/family-tv");
        assertEquals("channels/news-24", PreferenceStore.getInstance(main).getStoredString("lastchannel"));
        PlayerFragment again = play(main, "channels/westerns");
        assertEquals(main.getString(R.string.last_channel), ((android.widget.TextView) again.getView().findViewById(R.id.btn_last_ch)).getText().toString());
        tap(again, R.id.btn_last_ch);
        assertTrue(until(() -> "channels/family-tv".equals(main.lastPagePath) && again.contentPage2 != null
                && "channels/family-tv".equals(again.contentPage2.getPageInfo().getPath())));
        assertEquals(p, again);
    }

    /** When the programme ends (on the player's own clock), the player shows the next programme on the channel. */
    @Test
    public void theNextProgrammeShowsWhenTheProgrammeEnds() {
        MainActivity main = openMain();
        PlayerFragment p = play(main, "channels/news-24");
        Outcome<NextProgramsList> next = new Outcome<>();
        OttSdk.getInstance().getConfigManager().loadNextPrograms("channels/news-24", 1,
                new com.evberen.ottsdk.content.ContentService.ContentCallback<NextProgramsList>() {
                    @Override
                    public void onSuccess(NextProgramsList data) {
                        next.ok(data);
                    }

                    @Override
                    public void onError(com.evberen.ottsdk.model.Error error) {
                        next.fail(error);
                    }
                });
        NextProgramsList.NextProgramContentPage following = next.await().getData().get(0);
        String title = following.getPageContent().getPageData().get(0).getContent().getTitle();
        assertFalse(title.equals(p.headerTitle.getText().toString()));
        p.currentEpochTime = Long.parseLong(following.getPageContent().getPageInfo().getAttributes().getStartTime()) + 1000;
        assertTrue(until(() -> title.equals(p.headerTitle.getText().toString())));
    }

    /** Start over goes back to the programme's start and offers to go live; going live offers start over again. */
    @Test
    public void startOverThenGoLive() {
        MainActivity main = openMain();
        PlayerFragment p = play(main, "channels/news-24");
        android.widget.TextView button = p.getView().findViewById(R.id.btn_next_startover);
        assertEquals(main.getString(R.string.startover), button.getText().toString());
        tap(p, R.id.btn_next_startover);
        assertTrue(button.getText().toString(), button.getText().toString().contains(main.getString(R.string.golive)));
        tap(p, R.id.btn_next_startover);
        assertEquals(main.getString(R.string.startover), button.getText().toString());
    }

    /** Resume plays from where the user stopped, as the stand-in stored it. */
    @Test
    public void resumePlaysFromTheStoredPosition() {
        backend.catalog.positions.put("movies/big-sky", 600_000L);
        MainActivity main = openMain();
        PlayerFragment p = play(main, "movies/big-sky", ButtonType.RESUME);
        assertNotNull(p.player);
        assertTrue(String.valueOf(p.player.getCurrentPosition()), p.player.getCurrentPosition() >= 600_000);
    }

    /** Only resume keeps the stored position (ten minutes in); watch now and start over play from the start. */
    @Test
    public void watchNowAndStartOverPlayFromTheStart() {
        backend.catalog.positions.put("movies/big-sky", 600_000L);
        MainActivity main = openMain();
        PlayerFragment p = play(main, "movies/big-sky", ButtonType.WATCH_NOW);
        assertTrue(p.player.getCurrentPosition() < 60_000);
        p = play(main, "movies/big-sky", ButtonType.START_OVER);
        assertTrue(p.player.getCurrentPosition() < 60_000);
    }

    /** The volume bar sets the music volume; a short focus loss pauses playback until the focus returns; losing the audio focus to another app pauses playback; back makes the player the mini player, which expands again. */
    @Test
    public void audioFocusLossPausesAndCloseMinimizes() {
        MainActivity main = openMain();
        PlayerFragment p = play(main, "channels/news-24");
        assertTrue(p.player.getPlayWhenReady());
        AudioManager audio = (AudioManager) main.getSystemService(android.content.Context.AUDIO_SERVICE);
        android.widget.SeekBar volume = p.getView().findViewById(R.id.volume_seekBar);
        volume.setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        AudioManager.OnAudioFocusChangeListener focus = Shadows.shadowOf(audio).getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(p.player.getPlayWhenReady());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(p.player.getPlayWhenReady());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        advance(100);
        assertFalse(p.player.getPlayWhenReady());
        main.onBackPressed();
        advance(500);
        assertTrue(main.watchWhileLayout.isMinimized());
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, main.getRequestedOrientation());
        main.expandMiniPlayer();
        advance(500);
        assertTrue(main.watchWhileLayout.isMaximized());
    }

    /** With the system-settings grant, the brightness bar sets the screen brightness and shows it in percent. */
    @Test
    public void brightnessBarSetsTheScreenBrightness() throws Exception {
        MainActivity main = openMain();
        PlayerFragment p = play(main, "channels/news-24");
        android.widget.SeekBar bar = p.getView().findViewById(R.id.brightness_seekBar);
        bar.setProgress(128);
        assertEquals(128, android.provider.Settings.System.getInt(main.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS));
        assertEquals("50 %", ((android.widget.TextView) p.getView().findViewById(R.id.brightness_text)).getText().toString());
    }
}
