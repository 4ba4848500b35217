package com.evberen.ott.playback;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.evberen.ott.MainActivity;
import com.frndlytv.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The idle limit on live viewing, with the server's idleDurationLive as the app reads it at
 * start. The app takes it as a factor of the programme's length: the limit is reached that many
 * programme lengths after the end of the programme the viewer is behind on (showSubscribeDialog).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerIdleTest extends PlayerTestBase {

    @Before
    @Override
    public void signIn() {
        backend.configs.put("idleDurationLive", "1");
        backend.catalog.playlist = "hour.m3u8";
        super.signIn();
    }

    /** Paused on a live channel past the limit (on the player's own clock): "Are you still watching?"; its button goes live and plays. */
    @Test
    public void pausedPastTheLimitAsksAndGoesLive() {
        MainActivity main = openMain();
        PlayerFragment p = play(main, "channels/news-24");
        tap(p, R.id.play_yupp);
        assertFalse(p.player.getPlayWhenReady());
        PlayerControls controls = p.playbackController;
        p.currentEpochTime = controls.programEndTime + controls.getProgramDuration();
        assertTrue(until(() -> texts(main).contains("Are you still watching?")));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.yes).performClick();
        advance(100);
        assertFalse(dialog.isShowing());
        assertTrue(controls.atLiveEdge);
        assertTrue(p.player.getPlayWhenReady());
    }
}
