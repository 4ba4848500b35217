package com.evberen.ott.playback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evberen.ott.MainActivity;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * With the server's config as the app reads it at start: video ads on.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerConfigTest extends PlayerTestBase {

    @Before
    @Override
    public void signIn() {
        backend.configs.put("supportVideoAds", "true");
        backend.catalog.playlist = "hour.m3u8";
        super.signIn();
    }

    /** The player page's VMAP tag goes to IMA, which (as the stand-in) brings no ads: the content plays. */
    @Test
    public void adTagWithoutAdsPlaysTheContent() {
        backend.catalog.adTag = backend.url() + "ads/vmap.xml";
        MainActivity main = openMain();
        PlayerFragment p = play(main, "channels/news-24");
        assertTrue(member(p, "mediaSource") instanceof AdsMediaSource);
        assertNotNull(member(p, "adsLoader"));
        assertFalse(p.player.isPlayingAd());
        assertTrue(p.player.getPlayWhenReady());
        assertEquals(Player.STATE_READY, p.player.getPlaybackState());
    }
}
