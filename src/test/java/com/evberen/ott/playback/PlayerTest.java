package com.evberen.ott.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evberen.ott.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Playing from the main screen against the stand-in's HLS clip. Media is not decoded
 * under Robolectric: the tests assert the stream was fetched and the player prepared with its URL.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends PlayerTestBase {

    @Test
    public void liveChannelPlaysItsStreamAndTheLiveClockMoves() {
        MainActivity main = openMain();
        PlayerFragment p = play(main, "channels/news-24");
        assertEquals(backend.url() + "media/stream/index.m3u8?dw=7200", p.bitrateText);
        long clock = p.currentEpochTime;
        settle(2500);
        assertTrue(p.currentEpochTime > clock);
    }

    /** A live stream whose startTime setting names its start plays from there, backupStreamDelaySecs (10) before it, all in seconds. */
    @Test
    public void liveStartTimeSettingStartsTheStreamInSeconds() {
        backend.catalog.liveStartTime = 1_700_000_000_000L;
        PlayerFragment p = play(openMain(), "channels/news-24");
        assertEquals(backend.url() + "media/stream/index.m3u8?dw=7200&start=1700000000&startTime=1699999990", p.bitrateText);
    }

    /** The film plays on (with the stand-in's idle limit off, as the app reads idleDurationLive: see PlayerIdleTest). */
    @Test
    public void movieOpensItsStream() {
        backend.catalog.playlist = "hour.m3u8";
        MainActivity main = openMain();
        PlayerFragment p = play(main, "movies/big-sky");
        assertNotNull(p.player);
        assertEquals(backend.url() + "media/stream/hour.m3u8?dw=7200", p.bitrateText);
        assertTrue(p.player.getPlayWhenReady());
        assertFalse(texts(main).contains("Are you still watching?"));
    }

    /** A channel that a plan lists (Mystery Theatre) is refused at the stream without that plan, and plays once a paid plan holds it. */
    @Test
    public void planOnlyChannelPlaysOnlyWithItsPlan() throws Exception {
        MainActivity main = openMain();
        PlayerFragment p = play(main, "channel/mystery-theatre");
        assertTrue(playerTexts(p).toString(), playerTexts(p).contains("Subscribe to watch Mystery Theatre"));
        buyPlan("301"); // Premium Monthly
        assertEquals(backend.url() + "media/stream/index.m3u8?dw=7200", play(main, "channel/mystery-theatre").bitrateText);
    }

    /** With auto-rotate on, playback watches the rotation sensor; closing the player stops that too. */
    @Test
    public void closingThePanelStopsThePlayer() {
        android.provider.Settings.System.putInt(context.getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 1);
        MainActivity main = openMain();
        org.robolectric.shadows.ShadowSensorManager sensors = org.robolectric.Shadows.shadowOf((android.hardware.SensorManager) main.getSystemService(android.content.Context.SENSOR_SERVICE));
        sensors.addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER));
        PlayerFragment p = play(main, "channels/news-24");
        assertFalse(sensors.getListeners().isEmpty());
        main.watchWhileLayout.close(false);
        settle(1000);
        assertNull(main.getSupportFragmentManager().findFragmentById(com.frndlytv.R.id.home_player_frame));
        assertTrue(p.player == null || !p.player.getPlayWhenReady());
        assertTrue(sensors.getListeners().isEmpty());
    }
}
