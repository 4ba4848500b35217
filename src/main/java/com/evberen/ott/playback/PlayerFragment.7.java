package com.evberen.ott.playback;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import com.frndlytv.R;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.l0;
import com.google.android.exoplayer2.m0;
import com.google.android.exoplayer2.n0;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.c0;
import com.google.android.exoplayer2.source.d0;
import com.google.android.exoplayer2.source.e0;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.ui.g;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.j;
import com.google.android.exoplayer2.upstream.n;
import com.evberen.ott.MainActivity;
import com.evberen.ott.OTTApplication;
import com.evberen.ott.callbacks.CardClickCallbacks;
import com.evberen.ott.callbacks.DialogCallback;
import com.evberen.ott.constants.AnalyticsTracker;
import com.evberen.ott.enums.ButtonType;
import com.evberen.ott.enums.ConcurrentStreamStatus;
import com.evberen.ott.enums.DialogType;
import com.evberen.ott.fragments.MultiDialogFragment;
import com.evberen.ott.playback.overlay.PlayerOverlay;
import com.evberen.ott.player.cast.CastManager;
import com.evberen.ott.player.cast.CollapseListener;
import com.evberen.ott.utils.AnalyticsManager;
import com.evberen.ott.utils.AppConfig;
import com.evberen.ott.utils.AppState;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ott.utils.Logger2;
import com.evberen.ott.utils.PreferenceStore;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.enums.Device;
import com.evberen.ottsdk.model.ContentPage;
import com.evberen.ottsdk.model.Section;
import com.evberen.ottsdk.model.stream.StreamResponse;
import com.evberen.ottsdk.content.ContentService;
import com.evberen.ottsdk.utils.SdkLogger;
import exo.player.tracker.ExoPlayerTracker;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hosts ExoPlayer playback for one content item and receives the player, ad media source, cast and
 * card callbacks itself. Most fields are written both from these callbacks and from the UI, so the
 * player callbacks below assume the views are already inflated.
 */
public class PlayerFragment extends Fragment implements
        PlayerControls.SeekListener,
        CardClickCallbacks,
        PlayerControls.AdIndexListener,
        n0.b,
        g.d_2,
        PlayerControls.HostListener,
        CollapseListener,
        e0,
        j.a,
        d0,
        m0 {

    public static final String TAG = PlayerFragment.class.getSimpleName();
    private static final n bandwidthMeter;

    public static Boolean debugFlag;
    public SimpleExoPlayer player;
    StreamResponse.SessionInfo sessionInfo;
    private DefaultTrackSelector trackSelector;
    private CaptionManager captionManager;
    private boolean errorShown;
    private ImageView liveIcon;
    private long resumePosition;
    Bundle playerArgs;
    public PlayerControls playbackController;
    private ImageView captionsIcon;
    private Timer epochTimer;
    private ImageView cardsNavButton;
    private int retryCount;
    public TextView errorText;
    private ImageView backIcon;
    private ImageView adBackButton;
    public TextView infoText;
    LinearLayout bottomBar;
    public LinearLayout controlsLayout2;
    StreamResponse streamResponse;
    public AnalyticsManager analyticsHelper;
    ExoPlayerTracker errorListener;
    private ViewGroup adContainer;
    private FragmentActivity activity;
    PlayerOverlay playerOverlay;
    Object pendingItem;
    public ContentPage contentPage;
    FrameLayout playerContainer;
    public boolean castReady;
    TextView scrollMessageText;
    TextView episodeCountText;
    public Button actionButton;
    private PlaybackHelper playbackHelper;
    com.google.android.gms.cast.framework.b castContext;
    private SimpleExoPlayerView playerView;
    private CastManager castManager;
    public ProgressBar progressBar;
    public ImageView errorImage;
    private boolean isPaused = false;
    private boolean isStopped = false;
    public boolean autoPlay = true;
    private boolean isFullScreen = false;
    public boolean isLive = false;
    public ButtonType buttonType = ButtonType.NONE;
    boolean isCasting = false;
    private boolean ccEnabled = false;
    private boolean audioDescEnabled = false;
    String adEnabled = "false";
    String contentId = "-1";
    String contentType = "";
    String contentName = "";
    String streamId = "";
    private boolean firstPlay = true;
    public Boolean isFirstLoad = false;
    int bufferCount = 0;
    private String cookieHeader = "";
    Handler controlsHandler = new Handler();
    Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            // Only the alpha changes, so the overlay stays laid out and keeps its size while
            // hidden.
            overlayLayout.setAlpha(0.0F);
        }
    };
    Handler liveStatusHandler = new Handler();
    private boolean showControls = true;
    public boolean adPlaying2 = true;
    private String contentPath = "";
    public boolean restartPending = false;
    private boolean isLocked = false;
    private boolean isPollPending = false;
    public long currentPosition = 0L;
    public boolean isManualControl = false;
    String channelName = "";
    boolean isRetrying = false;
    boolean hasNextAction = false;
    boolean isDrmContent = false;
    boolean isErrorHidden = false;
    public long currentEpochTime = System.currentTimeMillis();
    ContentService.ContentCallback<Section.SectionData> analyticsListener;
    private boolean isAdsLoaded;
    MultiDialogFragment subscribeDialog;

    public void setControllerVisibility(boolean barVisibility) {
        if (playbackController != null) {
            playbackController.setSeekBarToBottom(barVisibility);
        }
    }

    // Advances the local epoch clock by one second on every tick
    class EpochTimerTask extends TimerTask {
        @Override
        public void run() {
            // The tick is posted to the UI thread so currentEpochTime is only written there. Ticks
            // that fire while the fragment has no activity are dropped, so the clock then falls
            // behind wall time.
            if(getActivity()!=null) getActivity().runOnUiThread(new Runnable() {
                public void run() {

                    Logger2.debug("currentEpochTime : " + currentEpochTime, "  currentTimeMillis : " + System.currentTimeMillis());

                    currentEpochTime = currentEpochTime + 1000;
                }
            });
        }
    }


    /**
     * Returns true only when a new idle dialog was shown. It returns false when the viewer is not
     * idle or when the dialog is already on screen.
     */
    public boolean showSubscribeDialog(boolean needAddEvent) {

        // Pauses playback once the viewer has stayed behind the live edge for too long
        if (getActivity() != null && AppConfig.idleDurationLiveSecs > 0 && player != null && playbackController != null &&
                !playbackController.atLiveEdge
                && currentEpochTime >= playbackController.programEndTime + (long) (AppConfig.idleDurationLiveSecs * playbackController.getProgramDuration())
        ) {
            // Playback is paused even when the dialog is already showing, so repeated checks keep
            // the player stopped.
            player.setPlayWhenReady(false);
            if (needAddEvent)
                ((MainActivity) getActivity()).onPlayerIdle();

            if (subscribeDialog != null && subscribeDialog.isDialogShowing()) {


                return false;
            }
            HashMap<String, Object> data = new HashMap<>();
            data.put("msg2", AppConfig.idleLiveExceededMessage);
            // A blank configured label falls back to "Watch Live". The configured value must not
            // be null, since it is trimmed first.
            data.put("button1", AppConfig.idleLiveButtonText.trim().length() > 0 ? AppConfig.idleLiveButtonText : "Watch Live");

            subscribeDialog = FragmentNavigator.showDialogByType(getActivity(), DialogType.SUBSCRIBE_DIALOG, data, new DialogCallback() {
                @Override
                public void onDialogResult(boolean isSuccess, int position) {

                    // Lets the next ready state overwrite currentPosition even if the new position
                    // is earlier.
                    isManualControl = true;

                    // With ads loaded, playback is rebuilt from scratch. Otherwise the current
                    // player is moved to the live edge and resumed.
                    if (isAdsLoaded) {
                        startPlayback();
                    } else {
                        if (playbackController != null) {
                            updateMetadata(true);
                            playbackController.seekToLive();
                            playbackController.updateGoLiveButton();
                        }
                        if (player != null) player.setPlayWhenReady(true);
                    }


                }

                @Override
                public void onDialogResult(boolean isSuccess, int position, int billingId) {

                }
            });
            return true;


        } else {
            if (player != null && player.isPlaying())
                player.setPlayWhenReady(true);
            return false;
        }
    }


    @Override
    public void a(l0 mediaMetadata) {
        Logger2.debug("", "");
    }


    /**
     * Any value other than "vtt" or "x-ssa" is treated as SubRip.
     */
    private String getSubtitleMimeType(String language) {
        switch (language) {
            case "vtt":
                return "text/vtt";
            case "x-ssa":
                return "text/x-ssa";
            default:
                return "application/x-subrip";
        }
    }

    public void sendAnalyticsEvent(String eventName) {

        // Initialises the SDK on demand so the event is not lost when the fragment is used before
        // the SDK is set up.
        if (OttSdk.getInstance() == null) OttSdk.init(this.getActivity(), Device.MOBILE);
        if (OttSdk.getInstance() != null && streamResponse != null) {
            // Only content that is both "vod" and "epg" goes through the EPG fetch. A missing type
            // or data type falls to the plain section fetch.
            if (streamResponse.getAnalyticsInfo() != null && streamResponse.getAnalyticsInfo().getContentType() != null && streamResponse.getAnalyticsInfo().getDataType() != null && streamResponse.getAnalyticsInfo().getContentType().equalsIgnoreCase("vod") && streamResponse.getAnalyticsInfo().getDataType().equalsIgnoreCase("epg")) {
                OttSdk.getInstance().getConfigManager().fetchEpgSectionData(eventName, 1, -1, analyticsListener);
            } else {
                OttSdk.getInstance().getConfigManager().fetchSectionData(eventName, 1, analyticsListener);
            }


        }
    }


    private void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void c(int windowIndex, @Nullable c0.a mediaPeriodId, d0.b loadEventInfo, d0.c mediaLoadData) {
        Logger2.debug("Ads ::", "onLoadStarted");
    }

    @Override
    public void c(int windowIndex, c0.a mediaPeriodId) {

        Logger2.debug("Ads ::", "onMediaPeriodCreated");
        // Set on every new media period, so the start-over seek further down waits until it is
        // cleared again.
        adPlaying2 = true;
    }

    @Override
    public void b(int playbackState) {
        if (errorShown) updatePlaybackPosition();
    }


    @Override
    public void b(boolean playWhenReady, int playbackState) {

        retryCount = playbackState;
        if (playWhenReady) registerAudioFocus();
        if (errorListener != null)
            errorListener.onPlayerStateChanged(playWhenReady, playbackState);

        // 4: playback ended
        if (playbackState == 4) {
            if (hasNextAction) {
                adEnabled = "true";
                playNextSection();
            } else {
                resetView();
            }
        }
        // 3: player ready
        if (playbackState == 3) {

            Logger2.debug("Stream Testing", "player started");

            autoPlay = false;
            Logger2.debug(TAG, "Max dvr time " + player.getDuration());
            AppState.dialogFlag = false;
            adEnabled = "false";
            // Because && binds tighter than ||, this reads as (controller present and both markers
            // zero) or restartPending. A pending restart therefore always re-bases the live
            // markers.
            if (playbackController != null && playbackController.liveOffsetMarker == 0 && playbackController.liveSeekTarget == 0 || restartPending) {
                if (playbackController.atLiveEdge) playbackController.liveEdgeTime = currentEpochTime;

                playbackController.liveOffsetMarker = playbackController.getLiveOffset();
                playbackController.liveSeekTarget = playbackController.getLiveOffset();
            }
            // currentPosition only moves forward, except when it is still 0 or after a manual
            // seek.
            if (currentPosition == 0 || isManualControl || (currentPosition > 0 && currentPosition < player.getCurrentPosition()))
            {
                currentPosition = player.getCurrentPosition();
                isManualControl = false;
            }

            // The start-over seek runs once, and only after the ad period has finished.
            if (!adPlaying2 && buttonType != null && buttonType == ButtonType.START_OVER && restartPending) {
                restartPending = false;
                seekToStartTime();
            }

            if (firstPlay) {
                firstPlay = false;

                SdkLogger.error("isInitPlay", "++++++" + castReady);
                playbackController.setLiveTextVisible(false);
            }

            liveIcon.setVisibility(View.GONE);
            liveIcon.setAlpha(0.5f);

            if (activity != null) {
                PreferenceStore store = PreferenceStore.getInstance(activity);
                String audioDesc = store.getStoredString("AudioDescriptors");
                // Audio description is applied at most once per fragment, because audioDescEnabled
                // is never reset here.
                if (audioDesc.equalsIgnoreCase("true") && !audioDescEnabled) {
                    audioDescEnabled = true;
                    boolean isSet = captionManager.enableAudioDescription(trackSelector);
                    analyticsHelper.setBuffering(isSet);
                }
                if (store.getFlag("enableCC") && ccEnabled) {
                    // If no subtitle track can be selected, the stored preference stays on, but
                    // the session falls back to the off state and the off icon.
                    if (captionManager.enableSubtitles(trackSelector)) {
                        captionsIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_player_cc_on));
                    } else {
                        ccEnabled = false;
                        captionManager.disableSubtitles();
                        captionsIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_player_cc_off));
                    }
                } else if (!ccEnabled) {
                    captionManager.disableSubtitles();
                    ccEnabled = false;
                    captionsIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_player_cc_off));
                }
            }

            if (sessionInfo != null) {
                // A pending poll is sent exactly once, before the regular poll schedule starts.
                if (isPollPending) {
                    isPollPending = false;
                    pollStreamStatus(ConcurrentStreamStatus.POLL);
                }
                schedulePoll();
            }
            if (debugFlag) {
                pollLocalNow();

                if (!isFirstLoad) {
                    isFirstLoad = true;
                    // Orientation value 2 is Configuration.ORIENTATION_LANDSCAPE. In landscape the
                    // controls are laid out but not drawn.
                    if (((MainActivity) getActivity()).getScreenOrientation() == 2) {
                        controlsLayout2.setVisibility(View.INVISIBLE);
                    } else {
                        controlsLayout2.setVisibility(View.VISIBLE);
                    }
                    // The controls are removed after bufferCount milliseconds. With the initial
                    // value of 0 this happens on the next loop pass.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            controlsLayout2.setVisibility(View.GONE);
                        }
                    }, bufferCount);
                }
            }
        } else {
            // Every state other than ready, including ended, sets autoPlay back to true.
            autoPlay = true;
        }

        // Runs on every state change, not only on ready.
        releaseAdState();
    }


    private void showMessage(boolean showMessage, String message) {
        // While dialogFlag is set, an error leaves the screen instead of showing text. The flag is
        // cleared, so this happens only once.
        if (showMessage && AppState.dialogFlag) {
            AppState.dialogFlag = false;
            returnToLauncher();
        } else {
            if (errorText != null) {
                errorText.setVisibility(showMessage ? View.VISIBLE : View.INVISIBLE);
                errorText.setText(message);
                isErrorHidden = showMessage;

                // In landscape only the warning image is shown. The text is set but kept
                // invisible.
                if (getActivity() != null && isAdded() && ((MainActivity) getActivity()).getScreenOrientation() == 2) {
                    errorText.setVisibility(View.INVISIBLE);
                    if (showMessage)
                        errorImage.setVisibility(View.VISIBLE);
                }
            }
            if (playbackController != null && showMessage)
                playbackController.hideLoading();
            if (liveIcon != null) liveIcon.setVisibility(View.GONE);
        }

    }


    private void configureDrm(String drmUrl) {

        // This must be set before setupPlayerView runs, because that method picks the surface view
        // from this flag.
        isDrmContent = true;

        playerArgs.putString("drm_license_url", drmUrl);
        playerArgs.putString("drm_scheme_uuid", com.google.android.exoplayer2.v.d.toString());
        try {
            // Overrides the default scheme set just above. The default stays only if the lookup
            // throws.
            playerArgs.putString("drm_scheme_uuid", AppUtils.getDrmUuid("widevine").toString());
        } catch (ParserException e) {
            e.printStackTrace();
        }
        playerArgs.putStringArray("drm_key_request_properties", new String[0]);
        playerArgs.putString("drm_license_url", drmUrl);

    }


    /**
     * Only source errors are checked. The whole cause chain is walked, because the live-window
     * exception can be wrapped.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    private void reportScreen(String screenName) {
        try {
            AnalyticsTracker.getInstance().trackEvent(screenName);
        } catch (NullPointerException ignored) {
        }
    }


    private String formatTime(int timeInMilliseconds) {
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(timeInMilliseconds * 1000),
                TimeUnit.MILLISECONDS.toMinutes(timeInMilliseconds * 1000) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeInMilliseconds * 1000)),
                TimeUnit.MILLISECONDS.toSeconds(timeInMilliseconds * 1000) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInMilliseconds * 1000))
        );
    }

    private void setupPlayerView(@Nullable View view) {


        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // The view is dereferenced on the UI thread, so callers must pass the inflated
                    // root even though the parameter is marked nullable.
                    playerContainer = (FrameLayout) view.findViewById(R.id.player_view);
                    // Clearing the container first keeps at most one player view in it when
                    // playback is rebuilt.
                    if (playerContainer.getChildCount() > 0) {
                        playerContainer.removeAllViews();
                    }
                    // DRM content renders on a surface view, the rest on a texture view
                    if (isDrmContent) {
                        playerView = (SimpleExoPlayerView) LayoutInflater.from(getActivity()).inflate(R.layout.exo_surface, (ViewGroup) view, false);

                    } else {
                        playerView = (SimpleExoPlayerView) LayoutInflater.from(getActivity()).inflate(R.layout.exo_texture, (ViewGroup) view, false);

                    }
                    progressBar = (ProgressBar) playerView.findViewById(R.id.mini_player_loader);
                    errorImage = (ImageView) playerView.findViewById(R.id.error_warning_img);

                    playerView.requestFocus();
                    playerView.setResizeMode(0);
                    playerView.setUseController(false);

                    playerView.setKeepScreenOn(true);
                    playerContainer.addView(playerView);
                }
            });

        }
    }


    private String buildPostrollVmap(String postroll) {

        String vMap = "<vmap:AdBreak timeOffset=\"end\" breakType=\"linear\" breakId=\"postroll\">\n" +
                "<vmap:AdSource id=\"postroll-ad-1\" allowMultipleAds=\"false\" followRedirects=\"true\">\n" +
                "<vmap:AdTagURI templateType=\"vast3\"><![CDATA[yupp_postroll]]></vmap:AdTagURI>\n" +
                "</vmap:AdSource>\n" +
                "</vmap:AdBreak>\n";
        // The tag URL is substituted only when it is non-blank. Otherwise the placeholder text
        // stays in the break.
        if (postroll != null && postroll.trim().length() > 0)
            vMap = vMap.replace("yupp_postroll", postroll);
        return vMap;
    }


    private String buildPrerollVmap(String preroll) {
        String vMap = "<vmap:AdBreak timeOffset=\"start\" breakType=\"linear\" breakId=\"preroll\">\n" +
                "<vmap:AdSource id=\"preroll-ad-1\" allowMultipleAds=\"false\" followRedirects=\"true\">\n" +
                "<vmap:AdTagURI templateType=\"vast3\"><![CDATA[yupp_preroll]]></vmap:AdTagURI>\n" +
                "</vmap:AdSource>\n" +
                "</vmap:AdBreak>\n";
        if (preroll != null && preroll.trim().length() > 0)
            vMap = vMap.replace("yupp_preroll", preroll);
        return vMap;
    }

    private j.a buildDataSourceFactory(boolean useBandwidthMeter, String cookieUrl) {
        OTTApplication application;
        if (getActivity() != null) application = (OTTApplication) getActivity().getApplication();
        else application = null;
        if (application == null) application = OTTApplication.getInstance();
        // Returns null when no application instance can be found, so callers must check the
        // result.
        if (application == null) return null;
        if (cookieUrl != null && cookieUrl.trim().length() > 0) {
            // Turns the signed URL's query parameters into CloudFront cookies
            String mainLink = cookieUrl.substring(0, cookieUrl.indexOf("?") + 1);
            cookieHeader = cookieUrl.replace(mainLink, "CloudFront-").replace("&", "; CloudFront-");
            HttpDataSource.b source = application.createDataSource(useBandwidthMeter ? bandwidthMeter : null);
            // The cookie is attached as a default request property, so every request from this
            // source carries it.
            source.l().a("Cookie", cookieHeader);
            return source;
        } else {
            return application.createMediaSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
        }

    }


    public void updateScrollInfo(boolean scrollEnabled) {
        // The configuration is a JSON object keyed by channel name, for example
        // {"News":{"title":"Ep 3","message":"..."}}.
        String scrollText = OttSdk.getInstance().getInitService().getAppConfiguration().getLiveChannelScrollInfo();
        if (scrollEnabled && channelName != null && channelName.trim().length() > 0 && scrollText != null && scrollText.trim().length() > 0) {
            try {
                JSONObject jObject = (JSONObject) new JSONObject(scrollText);
                if (jObject.has(channelName)) {
                    JSONObject bottomLine = (JSONObject) jObject.get(channelName);
                    // An entry without "message" leaves the bottom bar as it was.
                    if (bottomLine != null && bottomLine.has("message")) {

                        if (bottomLine != null && bottomLine.has("title")) {
                            episodeCountText.setVisibility(View.VISIBLE);
                            episodeCountText.setText(bottomLine.getString("title"));
                        } else {
                            episodeCountText.setVisibility(View.GONE);
                        }
                        bottomBar.setVisibility(View.VISIBLE);
                        // The trailing spaces make the marquee scroll the whole message off screen
                        // before it repeats.
                        scrollMessageText.setText(bottomLine.getString("message") + "                                                                                                                                    ");
                        // A TextView marquee only scrolls while the view is selected.
                        scrollMessageText.setSelected(true);
                    }
                } else bottomBar.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
                bottomBar.setVisibility(View.GONE);
            }
        } else bottomBar.setVisibility(View.GONE);
    }


}
