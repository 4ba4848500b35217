package com.evberen.ott.playback;

import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.m0;
import com.google.android.exoplayer2.n0;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.c0;
import com.google.android.exoplayer2.source.d0;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.e0;
import com.google.android.exoplayer2.source.h0;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.p0;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.ui.g;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.j;
import com.google.android.exoplayer2.util.i0;
import com.google.android.exoplayer2.x0;
import com.evberen.analytics.plugin.impl.StateMachine;
import com.evberen.ott.MainActivity;
import com.evberen.ott.callbacks.CardClickCallbacks;
import com.evberen.ott.constants.AnalyticsConstants;
import com.evberen.ott.enums.ButtonType;
import com.evberen.ott.audiofocus.AudioFocusManager;
import com.evberen.ott.player.cast.CollapseListener;
import com.evberen.ott.player.cast.ExpandedControlsFragment;
import com.evberen.ott.utils.AnalyticsManager;
import com.evberen.ott.utils.Logger2;
import com.evberen.ott.utils.PreferenceStore;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.managers.session.SessionStore;
import com.evberen.ottsdk.model.Card;
import com.evberen.ottsdk.model.ContentPage;
import com.evberen.ottsdk.model.stream.Stream;
import com.evberen.ottsdk.model.stream.StreamResponse;

import java.io.IOException;
import java.util.List;
import java.util.TimerTask;
import java.util.UUID;

/**
 * Hosts the video player together with its ad breaks, side-loaded captions and the recommendation
 * cards shown over playback. Most of the library callbacks implemented here only log or do
 * nothing.
 */
public class PlayerFragment extends Fragment implements PlayerControls.SeekListener, CardClickCallbacks, PlayerControls.AdIndexListener,
        n0.b, g.d_2, PlayerControls.HostListener, CollapseListener,
        e0, j.a, d0, m0 {

    public static final String TAG = PlayerFragment.class.getSimpleName();
    public SimpleExoPlayer player;
    public PlayerControls playbackController;
    private List<Stream.AdTimeSlots> adTimeSlots;
    private ImageView captionsIcon;
    com.google.android.exoplayer2.c1.a.c.c_2 adsLoader2;
    private com.google.android.exoplayer2.c1.a.c adsLoader;
    AdEvent.AdEventListener adEventListener;
    private ImageView cardsNavButton;
    ImaSdkSettings imaSettings;
    private ImageView adBackButton;
    public TextView titleText;
    StreamResponse streamResponse;
    public AnalyticsManager analyticsHelper;
    ImageView thumbnailView;
    private ViewGroup adContainer;
    private FragmentActivity activity;
    AudioFocusManager presenter;
    Object pendingItem;
    public ContentPage contentPage2;
    public LinearLayout adContainer2;
    public StreamResponse currentStream;
    TextView episodeCountText;
    Stream.AdInfo adInfo;
    com.google.android.gms.cast.framework.b castContext;
    private SimpleExoPlayerView playerView;
    private ExpandedControlsFragment castPlayer;
    j.a dataSourceFactory;
    private boolean adPlaying = false;
    private boolean paused = false;
    public boolean autoPlay = true;
    private boolean isLive = false;
    public boolean isFullscreen = false;
    public ButtonType buttonType = ButtonType.NONE;
    boolean isMuted = false;
    private boolean ccEnabled = false;
    String adTagUrl2 = "";
    String adEnabled = "false";
    String adBreakId = "-1";
    String bitrateText = "";
    String appPackageName = "";
    private boolean isEpisode = false;

    /**
     * Created with no Looper argument, so it posts to the looper of the thread that builds the
     * fragment.
     */
    Handler uiHandler = new Handler();
    Runnable hideOverlayTask = new Runnable() {
        @Override
        public void run() {
            // Alpha 0 hides the overlay but leaves it laid out, and it still receives touches.
            overlayLayout.setAlpha(0.0F);
        }
    };

    /**
     * Starts true, so code that checks the flag before the first ad event treats playback as being
     * in an ad.
     */
    public boolean adPlaying2 = true;
    public boolean restartPending = false;
    public boolean isEpg = false;
    private String adUrl = "";
    private String currentAdPosition = "";
    private boolean adPaused = false;
    /**
     * Starts at the wall-clock time when the fragment is created. After that only EpochClockTask
     * moves it, by 1000 ms per tick, and it is never read from the clock again.
     */
    public long currentEpochTime = System.currentTimeMillis();
    private long lastTimestamp = 0L;

    /**
     * Builds a VMAP midroll ad break for the given ad tag url, break index and offset in seconds.
     */
    private String buildMidrollAdBreak(String midrollTagUrl, String adTimeOffset, int adIndex) {
        // The template is the same in both branches. With a null or blank tag URL, the placeholder
        // yupp_midroll stays in the returned XML.
        String adBreak = "<vmap:AdBreak timeOffset=\"yupp_mid_offset\" breakType=\"linear\" breakId=\"midroll-1\">\n<vmap:AdSource id=\"midroll-ad-1\" allowMultipleAds=\"false\" followRedirects=\"true\">\n<vmap:AdTagURI templateType=\"vast3\"><![CDATA[yupp_midroll]]></vmap:AdTagURI>\n</vmap:AdSource>\n</vmap:AdBreak>\n";
        if (midrollTagUrl != null && midrollTagUrl.trim().length() > 0) {
            adBreak = "<vmap:AdBreak timeOffset=\"yupp_mid_offset\" breakType=\"linear\" breakId=\"midroll-1\">\n<vmap:AdSource id=\"midroll-ad-1\" allowMultipleAds=\"false\" followRedirects=\"true\">\n<vmap:AdTagURI templateType=\"vast3\"><![CDATA[yupp_midroll]]></vmap:AdTagURI>\n</vmap:AdSource>\n</vmap:AdBreak>\n"
                    .replace("yupp_midroll", midrollTagUrl);
        }
        // Example: adIndex 2 gives source id "midroll-ad-2" and break id "midroll-2". Any index of
        // -1 or lower keeps the "-1" ids.
        if (adIndex > -1) {
            adBreak = adBreak.replace("midroll-ad-1", "midroll-ad-" + adIndex).replace("midroll-1", "midroll-" + adIndex);
        }
        if (adTimeOffset != null && adTimeOffset.trim().length() > 0) {
            try {
                // The offset is whole seconds. If it does not parse as an int, the exception is
                // swallowed and yupp_mid_offset stays in the XML.
                adBreak = adBreak.replace("yupp_mid_offset", formatTime(Integer.parseInt(adTimeOffset)));
            } catch (NumberFormatException e) {
            }
        }
        return adBreak;
    }

    /**
     * The URL from adInfo, when present, overwrites adUrl on every call. Only macros actually
     * present are replaced. A null or blank URL is returned unchanged, so the result can be null.
     */
    private String resolveAdUrl(Integer adDuration) {
        if (adInfo != null) {
            this.adUrl = adInfo.getStreamAdUrl();
        }
        if (adUrl != null && adUrl.trim().length() > 0) {
            String url = this.adUrl;
            SessionStore sessionStore = OttSdk.getInstance().getSessionStore();
            if (url.contains("{{CACHEBUSTER}}")) {
                // Uses the ticking epoch value, not the current clock. Two calls within the same
                // tick therefore produce the same cache buster.
                url = url.replace("{{CACHEBUSTER}}", "" + currentEpochTime);
            }
            if (url.contains("{{POD_MAX_DUR}}")) {
                // Java string concatenation writes a null adDuration as the text "null".
                url = url.replace("{{POD_MAX_DUR}}", "" + adDuration);
            }
            if (url.contains("{{APP_NAME}}")) {
                url = url.replace("{{APP_NAME}}", "DemoStream");
            }
            if (url.contains("{{APP_STORE_URL}}")) {
                url = url.replace("{{APP_STORE_URL}}", getAppStoreUrl());
            }
            if (url.contains("{{DEVICE_ID}}")) {
                // Filled from the advertising id stored in preferences.
                url = url.replace("{{DEVICE_ID}}", PreferenceStore.getInstance(getActivity()).getStoredString("pref_key_advertising_id"));
            }
            // If the IP lookup throws, for example because there is no IP info yet, the exception
            // is dropped and {{IP}} stays in the URL.
            try {
                if (url.contains("{{IP}}")) {
                    url = url.replace("{{IP}}", "" + sessionStore.getIpInfo().getTrueIP());
                }
            } catch (Exception e) {
            }
            return url;
        }
        return this.adUrl;
    }

    @Override
    public void onCardClicked(Object item, int index) {
        if (item instanceof Card) {
            Card card = (Card) item;
            // A card that points at the page already open, compared ignoring case, only closes the
            // recommendations panel. It is not replayed and not tracked.
            if (card != null && card.getTarget().getPath().equalsIgnoreCase(((MainActivity) getActivity()).lastPagePath)) {
                if (adContainer2.getVisibility() == View.VISIBLE) {
                    adContainer2.setVisibility(View.GONE);
                }
                return;
            }
        }
        // The recommendation click is tracked before the activity switches content.
        playbackController.trackEventWithData(AnalyticsConstants.playerRecommendationsEvent, AnalyticsConstants.recommendationsEvent, item);
        playbackController.loadingBar.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).setScreenName(AnalyticsConstants.recommendationsEvent);
        ((MainActivity) getActivity()).setButtonType(ButtonType.NONE);
        ((MainActivity) getActivity()).playContent(item);
        if (adContainer2.getVisibility() == View.VISIBLE) {
            adContainer2.setVisibility(View.GONE);
        }
    }

    /**
     * Wraps the content source so ads play around it. The ad tag URL takes precedence. The VMAP
     * XML is used only when the tag URL is null or blank.
     */
    private c0 buildAdsMediaSource(c0 mediaSource, Uri uri) throws Exception {
        adPlaying2 = true;
        this.adsLoader2 = new com.google.android.exoplayer2.c1.a.c.c_2(getActivity());
        adEventListener = new AdEvent.AdEventListener() {
            @Override
            public void onAdEvent(AdEvent event) {
                AdEvent.AdEventType type = event.getType();
                Ad ad = event.getAd();
                switch (type) {
                    case LOADED:
                        {
                            Log.d("DEBUG " + TAG, "Ad Loaded index:");
                            break;
                        }
                    case STARTED:
                        {
                            Log.d("DEBUG " + TAG, "Ad Started");
                            if (analyticsHelper != null) {
                                adPlaying2 = true;
                                if (playbackController != null) {
                                    playbackController.controlsEnabled = false;
                                    playbackController.hideController();
                                }
                                // In player mode 1 the overlay stays visible during ads. Otherwise
                                // it is hidden only while the player reports that an ad is
                                // playing.
                                if (getActivity() != null && ((MainActivity) getActivity()).getPlayerMode() == 1) {
                                    playerView.getOverlayFrameLayout().setVisibility(View.VISIBLE);
                                } else if (player != null && player.isPlayingAd()) {
                                    playerView.getOverlayFrameLayout().setVisibility(View.GONE);
                                }
                                if (ad != null) {
                                    AdPodInfo adPodInfo = ad.getAdPodInfo();
                                    if (adPodInfo != null) {
                                        int podIndex = adPodInfo.getPodIndex();
                                        // Follows IMA's pod numbering: -1 is the postroll, 0 the
                                        // preroll, and any other index a midroll. The label is
                                        // kept so later pause, skip and end events report the same
                                        // break.
                                        currentAdPosition = podIndex == -1 ? "postroll" : podIndex == 0 ? "preroll" : "midroll";
                                        Logger2.debug("AdEvent ::", "STARTED : " + currentAdPosition);
                                        analyticsHelper.playAdBreak(currentAdPosition);
                                    }
                                }
                            }
                            break;
                        }
                    case PAUSED:
                        {
                            Log.d("DEBUG " + TAG, "Ad Paused");
                            adPaused = false;
                            if (analyticsHelper != null) {
                                analyticsHelper.setPlayerState(StateMachine.PlayerState.ADPAUSED);
                            }
                            break;
                        }
                    case RESUMED:
                        {
                            Log.d("DEBUG " + TAG, "Ad Resumed");
                            // When adPaused is set, a resume is reported as a new start of the
                            // break rather than a state change.
                            if (analyticsHelper != null && adPaused) {
                                analyticsHelper.playAdBreak(currentAdPosition);
                                break;
                            }
                            if (analyticsHelper != null) {
                                analyticsHelper.setPlayerState(StateMachine.PlayerState.ADPLAYING);
                            }
                            break;
                        }
                    case COMPLETED:
                        {
                            Log.d("DEBUG " + TAG, "Ad Ended");
                            // The flag is cleared one second after the ad ends. Anything that
                            // checks adPlaying2 right after COMPLETED still sees true.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    adPlaying2 = false;
                                }
                            }, 1000L);
                            if (playbackController != null) {
                                playbackController.hideController();
                            }
                            if (analyticsHelper != null) {
                                analyticsHelper.endAdBreak(currentAdPosition);
                            }
                            playerView.getOverlayFrameLayout().setVisibility(View.GONE);
                            // A start over requested during the ad is carried out once it ends
                            if (buttonType != null && buttonType == ButtonType.START_OVER && restartPending) {
                                restartPending = false;
                                restartPlayback();
                            }
                            break;
                        }
                    case SKIPPED:
                        {
                            Log.d("DEBUG " + TAG, "Ad Skipped");
                            if (analyticsHelper != null) {
                                analyticsHelper.skipAdBreak(currentAdPosition);
                            }
                            break;
                        }
                    case TAPPED:
                        {
                            if (playbackController != null) {
                                playbackController.toggleController();
                            }
                            break;
                        }
                    case ALL_ADS_COMPLETED:
                        {
                            Log.d("DEBUG " + TAG, "All Ads completed");
                            break;
                        }
                    case AD_BREAK_FETCH_ERROR:
                        {
                            // On a fetch error the flag is cleared at once, unlike on COMPLETED,
                            // and the break is closed in analytics so it is not left open.
                            Log.d("DEBUG " + TAG, "Ad Error");
                            adPlaying2 = false;
                            if (analyticsHelper != null) {
                                analyticsHelper.endAdBreak(currentAdPosition);
                            }
                            playerView.getOverlayFrameLayout().setVisibility(View.GONE);
                            break;
                        }
                    default:
                        break;
                }
            }
        };
        // Every setter is a no-op, so these getter values are fixed. Ad breaks are not
        // auto-played, redirects report 0, and language and player fields report null.
        this.imaSettings = new ImaSdkSettings() {
            @Override
            public boolean doesRestrictToCustomPlayer() {
                return false;
            }

            @Override
            public boolean getAutoPlayAdBreaks() {
                return false;
            }

            @Override
            public String getLanguage() {
                return null;
            }

            @Override
            public int getMaxRedirects() {
                return 0;
            }

            @Override
            public String getPlayerType() {
                return null;
            }

            @Override
            public String getPlayerVersion() {
                return null;
            }

            @Override
            public String getPpid() {
                return null;
            }

            @Override
            public boolean isDebugMode() {
                return false;
            }

            @Override
            public void setAutoPlayAdBreaks(boolean autoPlayAdBreaks) {}

            @Override
            public void setDebugMode(boolean debugMode) {}

            @Override
            public void setLanguage(String language) {}

            @Override
            public void setMaxRedirects(int maxRedirects) {}

            @Override
            public void setPlayerType(String playerType) {}

            @Override
            public void setPlayerVersion(String playerVersion) {}

            @Override
            public void setPpid(String ppid) {}

            @Override
            public void setRestrictToCustomPlayer(boolean restrictToCustomPlayer) {}
        };
        if (adInfo != null) {
            adTimeSlots = adInfo.getAdTimeSlots();
        }
        String adTagUrl = getAdTagUrl();
        if (adTagUrl != null && adTagUrl.trim().length() > 0) {
            Logger2.debug("DEBUG ::", "Setting AdTagURI");
            com.google.android.exoplayer2.c1.a.c.c_2 builder = this.adsLoader2;
            builder.a(this.imaSettings);
            builder.a(true);
            builder.a(adEventListener);
            adsLoader = builder.a(uri);
        } else {
            String vmapXml = buildVmapXml();
            Logger2.debug(TAG, "vmap xml  is: " + vmapXml);
            if (vmapXml != null && vmapXml.trim().length() > 0) {
                com.google.android.exoplayer2.c1.a.c.c_2 builder = this.adsLoader2;
                builder.a(this.imaSettings);
                builder.a(true);
                builder.a(adEventListener);
                adsLoader = builder.a(vmapXml);
            }
        }
        // A new container is added to the overlay on every call.
        adContainer = new FrameLayout(getActivity());
        playerView.getOverlayFrameLayout().addView(adContainer);
        return new AdsMediaSource(mediaSource, dataSourceFactory, adsLoader, playerView);
    }

    /**
     * Builds the license request callback. The HTTP factory is created with false.
     */
    private com.google.android.exoplayer2.drm.v buildDrmCallback(String licenseUrl, String[] keyRequestProperties) {
        int index = 0;
        HttpDataSource.b licenseDataSourceFactory = buildHttpDataSourceFactory(false);
        com.google.android.exoplayer2.drm.v drmCallback = new com.google.android.exoplayer2.drm.v(licenseUrl, licenseDataSourceFactory);
        if (keyRequestProperties != null) {
            // Key request properties come as name/value pairs
            for (; index < keyRequestProperties.length - 1; index += 2) {
                drmCallback.a(keyRequestProperties[index], keyRequestProperties[index + 1]);
            }
        }
        return drmCallback;
    }

    private c0 buildMediaSource(Bundle bundle, Uri uri) {
        // The license callback is built even when no DRM scheme is given. In that case it goes
        // unused.
        com.google.android.exoplayer2.drm.v drmCallback = buildDrmCallback(bundle.getString("drm_license_url"),
                bundle.getStringArray("drm_key_request_properties"));
        UUID drmSchemeUuid;
        // Without a scheme id the source plays with the non-DRM session manager o.a. A scheme
        // string that is not a valid UUID makes UUID.fromString throw IllegalArgumentException.
        if (bundle.containsKey("drm_scheme_uuid")) {
            drmSchemeUuid = UUID.fromString(bundle.getString("drm_scheme_uuid"));
        } else {
            drmSchemeUuid = null;
        }
        int index = 1;
        com.google.android.exoplayer2.drm.o drmSessionManager;
        if (drmSchemeUuid == null) {
            drmSessionManager = com.google.android.exoplayer2.drm.o.a;
        } else {
            DefaultDrmSessionManager.b builder = new DefaultDrmSessionManager.b();
            builder.a(drmSchemeUuid, com.google.android.exoplayer2.drm.u.d);
            builder.a(true);
            drmSessionManager = builder.a(drmCallback);
        }
        // The type is inferred from the URI alone, with an empty extension override. Type 0 builds
        // DASH, 1 SmoothStreaming, 2 HLS and 3 the h0 factory. Any other type throws.
        int contentType = i0.a(uri, "");
        com.google.android.exoplayer2.source.o mediaSource;
        if (contentType != 0) {
            if (contentType != 1) {
                if (contentType != 2) {
                    if (contentType != 3) {
                        // The message ends with the numeric type that was rejected.
                        throw new IllegalStateException(getString(com.frndlytv.R.string.unsupported_type) + contentType);
                    }
                    h0.a factory = new h0.a(dataSourceFactory);
                    factory.a(drmSessionManager);
                    mediaSource = factory.a(uri);
                } else {
                    mediaSource = new HlsMediaSource.Factory(dataSourceFactory).a(drmSessionManager).a(uri);
                }
            } else {
                mediaSource = new SsMediaSource.Factory(dataSourceFactory).a(drmSessionManager).a(uri);
            }
        } else {
            mediaSource = new DashMediaSource.Factory(dataSourceFactory).a(drmSessionManager).a(uri);
        }
        // Shown whenever a source is built, even when no caption list follows.
        ImageView view = captionsIcon;
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        // Below API 16, captions are never merged into the source.
        if (Build.VERSION.SDK_INT >= 16) {
            StreamResponse response = streamResponse;
            if (response != null && response.getStreams() != null && streamResponse.getStreams().size() > 0
                    && streamResponse.getStreams().get(0).getCloseCaptions() != null
                    && streamResponse.getStreams().get(0).getCloseCaptions().getCcList() != null) {
                // The main source plus one side-loaded source per caption track
                c0[] sources = new c0[streamResponse.getStreams().get(0).getCloseCaptions().getCcList().size() + 1];
                sources[0] = mediaSource;
                if (streamResponse.getStreams().get(0).getCloseCaptions().getDefaultLang() != null) {
                    streamResponse.getStreams().get(0).getCloseCaptions().getDefaultLang();
                }
                int captionIndex = 0;
                while (captionIndex < streamResponse.getStreams().get(0).getCloseCaptions().getCcList().size()) {
                    Stream.CcList caption = streamResponse.getStreams().get(0).getCloseCaptions().getCcList().get(captionIndex);
                    // The MIME type comes from the track's file type and the language from the
                    // track itself.
                    Format format = Format.a(null, getSubtitleMimeType(caption.getFileType()), null, -1, -1,
                            caption.getLanguage(), null, Long.MAX_VALUE);
                    // Caption paths may be relative. The URL manager resolves them before parsing.
                    Uri captionUri = Uri.parse(OttSdk.getInstance().getUrlManager().getAbsoluteUrl(caption.getFilePath()));
                    // This duration is ExoPlayer's C.TIME_UNSET value, so the caption length is
                    // left unknown.
                    p0 captionSource = new p0.b(dataSourceFactory).a(captionUri, format, -9223372036854775807L);
                    // The index is advanced before the store, so captions fill slots 1 to n and
                    // slot 0 keeps the main source.
                    captionIndex++;
                    sources[captionIndex] = captionSource;
                }
                captionsIcon.setVisibility(View.VISIBLE);
                for (; index < sources.length; index++) {}
                // The merged source plays the video and every caption track as one source. This
                // replaces the unmerged source that was returned before.
                mediaSource = new MergingMediaSource(sources);
            }
        }
        return mediaSource;
    }

    @Override
    public void a(int windowIndex, @Nullable c0.a mediaPeriodId, d0.b loadEventInfo, d0.c mediaLoadData) {
        Logger2.debug("Ads ::", "onLoadCompleted");
    }

    @Override
    public void a(int windowIndex, @Nullable c0.a mediaPeriodId, d0.b loadEventInfo, d0.c mediaLoadData, IOException error, boolean wasCanceled) {
        Logger2.debug("Ads ::", "onLoadError");
    }

    @Override
    public void a(int windowIndex, c0.a mediaPeriodId) {
        Logger2.debug("Ads ::", "onReadingStarted");
    }

    @Override
    public void a(int windowIndex, c0.a mediaPeriodId, d0.c mediaLoadData) {
        Logger2.debug("Ads ::", "onUpstreamDiscarded");
    }

    private void releaseAdState() {}

    private void clearAdState() {}

    @Override
    public c0 a(Uri uri) {
        return null;
    }

    @Override
    public void a(int reason) {}

    @Override
    public void a(x0 timeline, int reason) {}

    @Override
    public void a(x0 timeline, @Nullable Object manifest, int reason) {}

    @Override
    public void onMetadata(Object metadata) {}

    @Override
    public void onCardBound(Object card, int position, View view, int cardType) {}

    @Override
    public void onCardImageBound(Object card, int position, ImageView imageView) {}

    @Override
    public void a(boolean value) {}

    @Override
    public void b(boolean value) {}

    @Override
    public void c(int value) {}

    @Override
    public void c(boolean value) {}

    @Override
    public void e(int value) {}

    @Override
    public void i() {}

    @Override
    public int[] j() {
        return new int[0];
    }

    @Override
    public j k() {
        return null;
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {}

    /**
     * Advances the epoch clock by one second on every tick.
     */
    class EpochClockTask extends TimerTask {
        @Override
        public void run() {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger2.debug("currentEpochTime : " + currentEpochTime,
                                "  currentTimeMillis : " + System.currentTimeMillis());
                        currentEpochTime += 1000L;
                    }
                });
            }
        }
    }
}
