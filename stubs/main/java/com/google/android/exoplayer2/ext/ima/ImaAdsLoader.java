// Stand-in for ExoPlayer's IMA extension (com.google.android.exoplayer:extension-ima, served at no
// version) and so for the ad server behind it. It keeps what it is built with (the ad tag or the
// VMAP response, the IMA settings and the ad event listener) but requests no ads: started by an
// AdsMediaSource, it reports an ad playback state without ad groups, so the content plays at once
// and no ad events are sent.
package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.net.Uri;

import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.ui.AdViewProvider;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

public final class ImaAdsLoader implements AdsLoader {

    /** Collects the settings of an ImaAdsLoader; each build call makes a loader for one ad request. */
    public static final class Builder {

        private final Context context;
        private ImaSdkSettings imaSdkSettings;
        private AdEvent.AdEventListener adEventListener;
        private boolean focusSkipButtonWhenAvailable = true;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setImaSdkSettings(ImaSdkSettings imaSdkSettings) {
            this.imaSdkSettings = imaSdkSettings;
            return this;
        }

        public Builder setAdEventListener(AdEvent.AdEventListener adEventListener) {
            this.adEventListener = adEventListener;
            return this;
        }

        public Builder setFocusSkipButtonWhenAvailable(boolean focusSkipButtonWhenAvailable) {
            this.focusSkipButtonWhenAvailable = focusSkipButtonWhenAvailable;
            return this;
        }

        /** A loader for the ads of a VAST or VMAP ad tag. */
        public ImaAdsLoader buildForAdTag(Uri adTagUri) {
            return new ImaAdsLoader(this, adTagUri, null);
        }

        /** A loader for the ads of a VAST or VMAP response given as text. */
        public ImaAdsLoader buildForAdsResponse(String adsResponse) {
            return new ImaAdsLoader(this, null, adsResponse);
        }
    }

    private final Builder settings;
    private final Uri adTagUri;
    private final String adsResponse;
    private Player player;

    private ImaAdsLoader(Builder settings, Uri adTagUri, String adsResponse) {
        this.settings = settings;
        this.adTagUri = adTagUri;
        this.adsResponse = adsResponse;
    }

    @Override
    public void setPlayer(Player player) {
        this.player = player;
    }

    @Override
    public void release() {
        player = null;
    }

    @Override
    public void setSupportedContentTypes(int... contentTypes) {
    }

    /** No ad server: the ad playback state has no ad groups, so the source plays the content only. */
    @Override
    public void start(AdsMediaSource adsMediaSource, DataSpec adTagDataSpec, Object adsId,
                      AdViewProvider adViewProvider, EventListener eventListener) {
        eventListener.onAdPlaybackState(new AdPlaybackState(adsId));
    }

    @Override
    public void stop(AdsMediaSource adsMediaSource, EventListener eventListener) {
    }

    @Override
    public void handlePrepareComplete(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup) {
    }

    @Override
    public void handlePrepareError(AdsMediaSource adsMediaSource, int adGroupIndex, int adIndexInAdGroup, IOException exception) {
    }
}
