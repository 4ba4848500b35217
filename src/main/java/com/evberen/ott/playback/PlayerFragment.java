package com.evberen.ott.playback;

import android.app.Dialog;
import android.content.ContentResolver;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.Glide;
import com.frndlytv.R;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.m0;
import com.google.android.exoplayer2.n0;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ads.f_2;
import com.google.android.exoplayer2.source.c0;
import com.google.android.exoplayer2.source.d0;
import com.google.android.exoplayer2.source.e0;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.ui.g;
import com.google.android.exoplayer2.upstream.j;
import com.google.android.exoplayer2.upstream.n;
import com.evberen.ott.MainActivity;
import com.evberen.ott.callbacks.AppSettings;
import com.evberen.ott.callbacks.CardClickCallbacks;
import com.evberen.ott.callbacks.DialogActionListener;
import com.evberen.ott.cast.CastManager;
import com.evberen.ott.constants.AnalyticsManager;
import com.evberen.ott.controllers.GridController;
import com.evberen.ott.enums.ButtonType;
import com.evberen.ott.enums.ConcurrentStreamStatus;
import com.evberen.ott.enums.DialogType;
import com.evberen.ott.fragments.BottomRenderingDialogFragment;
import com.evberen.ott.fragments.MultiDialogFragment;
import com.evberen.ott.playback.presenter.PlayerPresenter;
import com.evberen.ott.player.cast.CastControlsFragment;
import com.evberen.ott.player.cast.CollapseListener;
import com.evberen.ott.player.cast.ExpandedControlsFragment;
import com.evberen.ott.utils.DialogExtraKeys;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ott.utils.PlayerPreferences;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.ContentPage;
import com.evberen.ottsdk.model.PageEventInfo;
import com.evberen.ottsdk.model.PageInfo;
import com.evberen.ottsdk.model.Section;
import com.evberen.ottsdk.model.ShareInfo;
import com.evberen.ottsdk.model.ads.AdUrlResponse;
import com.evberen.ottsdk.model.ads.AdUrlType;
import com.evberen.ottsdk.model.stream.Stream;
import com.evberen.ottsdk.model.stream.StreamResponse;
import com.evberen.ottsdk.model.user.Configs;
import com.evberen.ottsdk.network.api.callback.ResponseCallback;
import exo.player.tracker.ExoPlayerTracker;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

/**
 * Hosts playback together with its ads, cast hand-off, on-screen controls and next-item
 * suggestions. It expects MainActivity as its host.
 */
public class PlayerFragment extends Fragment implements PlaybackController.SeekListener,
        CardClickCallbacks, PlaybackController.AdIndexListener, n0.b, g.d_2,
        PlaybackController.HostListener, CollapseListener, e0, j.a, d0, m0 {

    public static final String TAG = PlayerFragment.class.getSimpleName();
    private static final n bandwidthMeter;
    private static final CookieManager cookieManager;
    public static Boolean debugFlag;
    public SimpleExoPlayer player;
    FrameLayout playerContainer;
    StreamResponse.SessionInfo sessionInfo;
    public ImageView replayButton;
    private DefaultTrackSelector trackSelector;
    private ArrayList castQueue;
    public ImageView pauseButton;
    private PlayerUiHelper playerHelper;
    CastManager castManager;
    public ImageView rewindIcon;
    com.google.android.gms.cast.framework.e_2 castSession;
    public ImageView forwardIcon;
    public ImageView liveIcon;
    private boolean errorShown;
    BottomRenderingDialogFragment infoDialog;
    public TextView titleText;
    private TrackGroupArray lastTrackGroups;
    private ImageView closeIcon;
    boolean isCastActive;
    private ImageView fullscreenIcon;
    private AppSettings appSettings;
    private RelativeLayout controlsLayout;
    private boolean castConnected;
    private RelativeLayout adLayout;
    boolean isLive;
    private SeekBar volumeSeekBar;
    private int resumeWindow;
    private SeekBar seekBar;
    long resumePosition;
    RelativeLayout overlayContainer;
    private int maxVolume;
    Bundle playerArgs;
    RelativeLayout controllerContainer;
    private ContentResolver contentResolver;
    private RelativeLayout rootLayout;
    RelativeLayout overlayLayout;
    View rootView;
    Dialog activeDialog;
    public PlaybackController playbackController;
    public TextView startTimeText;
    private ImageView posterImage;
    private List<Stream.AdTimeSlots> adTimeSlots;
    private CountDownTimer countDownTimer;
    public TextView endTimeText;
    private ImageView castIcon;
    private AudioManager audioManager;
    private Timer timer;
    public TextView channelNameText;
    ImageView recordButton;
    private int retryCount;
    public TextView programTitleText;
    private ImageView captionsIcon;
    private ImageView errorIcon;
    private TextView errorText;
    private int bufferCount;
    PageInfo pageInfo;
    private boolean castPending;
    private c0 mediaSource;
    ContentPage contentPage2;
    private f_2 adsMediaSource;
    public TextView messageText;
    com.google.android.exoplayer2.c1.a.c.c_2 adsLoaderConfig;
    private com.google.android.exoplayer2.c1.a.c adsLoader;
    private ShareInfo shareInfo;
    AdEvent.AdEventListener adEventListener;
    private ImageView backIcon;
    ImaSdkSettings imaSettings;
    private ImageView minimizeIcon;
    LinearLayout nextSessionLayout;
    public TextView durationText;
    LinearLayout nextLayout;
    public LinearLayout bottomBar;
    TextView nextTitleText;
    TextView nextButtonText;
    StreamResponse streamResponse;
    private AdUrlResponse adUrlResponse;
    TextView episodeTitleText;
    public PlayerPreferences playerPreferences;
    private List<AdUrlType> adUrlTypes;
    ImageView thumbnailView;
    ExoPlayerTracker errorListener;
    private ViewGroup adContainer;
    ImageView nextThumbnailView;
    private Uri contentUri;
    ImageView errorImage;
    private FragmentActivity activity;
    PlayerPresenter presenter;
    Object pendingItem;
    public ContentPage contentPage;
    FrameLayout substituteView;
    public LinearLayout suggestionsLayout;
    public RecyclerView suggestionsRecyclerView;
    public StreamResponse currentStream;
    TextView errorTitleText;
    public LinearLayoutManager layoutManager;
    PageEventInfo pageEventInfoHolder;
    TextView errorMsgText;
    public boolean castReady;
    TextView errorTextLine1;
    private GridController gridController;
    TextView errorTextLine2;
    public Button resumeButton;
    Button startOverButton;
    public Button actionButton;
    Button goLiveButton;
    FragmentTransaction transaction;
    Button episodesButton;
    FragmentManager manager;
    private MediaRouteButton mediaRouteButton;
    Stream.AdInfo adInfo;
    ImageView channelLogo;
    private PlaybackHelper playbackHelper;
    com.google.android.gms.cast.framework.b castContext;
    private SimpleExoPlayerView playerView;
    private CastControlsFragment castFragment;
    public ProgressBar progressBar;
    public View loadingView;
    j.a mediaDataSourceFactory;
    ExpandedControlsFragment expandedControls;
    public ImageView channelImage;
    public ImageView pauseIcon;
    private boolean adPlaying = false;
    private boolean paused = false;
    public boolean autoPlay = true;
    private boolean isCompleted = false;
    private boolean isStopped = false;
    public boolean isPlayingAd = false;
    public ButtonType buttonType = ButtonType.NONE;
    boolean isMinimized = false;
    /**
     * Handlers built without a Looper bind to the constructing thread's looper, so this fragment
     * must be created on a thread that has one, normally the main thread.
     */
    final Handler mainHandler = new Handler();
    RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
    private boolean isCastActiveFlag = false;
    private boolean isFullscreen = false;
    String eventId = "";
    String contentType = "";
    String watchlistFlag = "false";
    String channelId = "-1";
    String programId = "-1";
    String contentPath = "";
    String nextContentPath = "";
    String playbackUrl = "";
    Section.SectionData sectionData = null;
    String sectionCode = "";
    int adIndex = 0;
    private boolean isEpisode = false;
    private boolean firstPlay = true;
    public boolean isRecorded = false;
    private boolean adsEnabled = true;
    public String castDeviceName = "";
    private boolean isPollPending = false;
    String drmLicenseKey = "";
    String cookieHeader = "";
    private int adGroupIndex = 0;
    private int bitrateIndex = 0;
    private String adTagUrl = "";
    private String contentTitle = "";
    public Boolean isFirstLoad = false;
    int pendingState = 0;
    long pendingPosition = 0L;
    private String eventImage = "";
    Handler uiHandler = new Handler();
    Runnable hideOverlayTask = new Runnable() {
        @Override
        public void run() {
            // Alpha 0 hides the overlay while leaving its visibility, and so its place in the
            // layout, unchanged.
            overlayLayout.setAlpha(0f);
        }
    };
    Handler controlsHandler = new Handler();
    private boolean controlsEnabled = true;
    public boolean autoHideControls = true;
    Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            fadeOutBottomOverlay();
        }
    };
    private String adPositionKey = "";
    private String adTitle = "";
    public boolean isStreamEnded = false;
    public boolean isLiveStream = false;
    public boolean isErrorState = false;
    public boolean isEpisodeEnded = false;
    private boolean hasAds = false;
    private boolean adsRequested = false;
    private boolean adStarted = false;
    private boolean adCompleted = false;
    private String adUrl = "";
    private String adTagUrl1 = "";
    private Handler pollHandler = new Handler();
    private Handler localPollHandler = new Handler();
    public long lastSeekTime = 0L;
    public boolean isManualControl = false;
    private boolean isRecordingAllowed = false;
    private boolean isRecordingDisabled = false;
    private boolean isAdsLoaded = false;
    public boolean isErrorHidden = false;
    private String metaText = "";
    private String drmUrl = "";
    private String availableUntilText = "";
    String heading = "";
    boolean hasStreamEndPage = false;
    boolean hasNextAction = false;
    boolean currentProgramEnded = false;
    boolean isNextVisible = false;
    private List<ContentPage> ratingList = new ArrayList<>();
    /**
     * Set once when the fragment is created. startPlayback reads it as the live-edge time, so any
     * newer time must be written here before that call.
     */
    public long currentEpochTime = System.currentTimeMillis();
    View.OnClickListener controlClickListener =
            new View.OnClickListener() {
                @Override public void onClick(View view) {

                    // Every accepted click casts the host to MainActivity, so this fragment only
                    // works inside that activity; any other host fails here with a
                    // ClassCastException.
                    MainActivity mainActivity = (MainActivity) getHostActivity();
                    if (!mainActivity.isBusy()) {
                        mainActivity.setBusy(true);
                        // Acts as a one-second click guard: the busy flag blocks further clicks
                        // until resetBusyTask runs 1000 ms later, so a second tap inside that
                        // window is dropped, not queued.
                        mainActivity.clickHandler.postDelayed(mainActivity.resetBusyTask, 1000L);
                        // Each accepted click clears isManualControl; only the start-over branch
                        // sets it back to true after the reset.
                        isManualControl = false;
                        switch (view.getId()) {
                            case R.id.replay_button: {

                                if (playbackController != null)
                                    playbackController.trackEvent(AnalyticsManager.playerPageEvent, AnalyticsManager.replayEvent);
                                if (castContext != null && isAdded()) {
                                    // The replay path depends on the cast state. When
                                    // castContext.b() returns 4, the pending item is shown again
                                    // at pendingPosition. When it returns 2 and the host is not
                                    // ending a cast, playback resumes from the cast. Every other
                                    // case restarts locally.
                                    if (castContext.b() == 4) {
                                        castPending = true;
                                        displayContent(pendingItem, pendingPosition, ButtonType.NONE);
                                    }
                                    else if (castContext.b() == 2
                                            && !((MainActivity) getHostActivity()).isCastEnding) {
                                        ((MainActivity) getHostActivity()).resumeFromCast();
                                    }
                                    else {
                                        setOverlayVisible(false);
                                        cancelHideTimer();
                                        resetSession();
                                    }
                                } else {
                                    setOverlayVisible(false);
                                    cancelHideTimer();
                                    resetSession();
                                }
                                // Whichever branch ran above, the controls are switched to the
                                // playing state: pause shown, play and replay hidden.
                                pauseButton.setVisibility(View.VISIBLE);
                                pauseIcon.setVisibility(View.GONE);
                                replayButton.setVisibility(View.GONE);

                                break;
                            }
                            case R.id.ad_player_back_button:
                            case R.id.player_back_button: {
                                closePlayer();
                                break;
                            }
                            case R.id.next_video_layout:
                            case R.id.btnNextEpisode: {
                                playbackController.trackEvent(AnalyticsManager.playerPageEvent, AnalyticsManager.nextEpisodeEvent);
                                playNextSection();
                                break;
                            }
                            case R.id.player_info_icon: {

                                // Controls are hidden before the info sheet opens so they do not
                                // sit on top of it.
                                playbackController.hideControls();
                                Configs c = OttSdk.getInstance().getInitService().getConfigs();
                                // When no configs are loaded, the bitrate flag counts as "false".
                                // The value is compared to "true" without regard to case.
                                String showBitRate = c != null ? c.getShowStreamBitRate() : "false";
                                        HashMap serviceData = new HashMap<>();
                                        serviceData.put(DialogExtraKeys.dialogTitleKey, contentTitle);
                                        serviceData.put(DialogExtraKeys.dialogSubtitleKey, adPositionKey);
                                        serviceData.put(DialogExtraKeys.dialogSubtitle1Key,metaText);
                                        serviceData.put(DialogExtraKeys.dialogExpiryTagKey, drmUrl);
                                        serviceData.put(DialogExtraKeys.dialogAvailableUntilTagKey,availableUntilText);
                                        serviceData.put(DialogExtraKeys.dialogCastCrewKey, adTitle);
                                        serviceData.put(DialogExtraKeys.dialogMessageKey, description);
                                        serviceData.put(DialogExtraKeys.dialogImageUrlPathKey,backgroundImageUrl);
                                        serviceData.put("navigation_player_info", "true");
                                        // The bitrate line is added only when the config flag is
                                        // on, a player exists and a video format is known.
                                        if(showBitRate.equalsIgnoreCase("true") && player != null && player.getVideoFormat()!=null){
                                            int streamBitrate = player.getVideoFormat().e;
                                            // Only a positive value is shown, so a zero or
                                            // negative reading leaves the bitrate line out.
                                            if(streamBitrate > 0){
                                                serviceData.put("streamBitRateValue", String.format(getHostActivity().getResources().getString(R.string.show_bitrate),""+streamBitrate));
                                            }
                                        }

                                        infoDialog = FragmentNavigator.showBottomRenderingDialog(getHostActivity(), DialogType.DIALOG_PLAYER_BOTTOM_RENDERING,
                                                serviceData, null, new DialogActionListener() {
                                                    @Override
                                                    public void onButtonClicked(Button button, Object value, ButtonType buttonType) {
                                                    }

                                                    @Override
                                                    public void onResult(boolean isCancelled, Object extraparams) {
                                                    }

                                                    @Override
                                                    public void onDismiss() {
                                                    }
                                                });
                                        break;
                                    }
                                    case R.id.close_button: {

                                        ((MainActivity) getHostActivity()).watchWhileLayout.setMinimized(true);
                                        ((MainActivity) getHostActivity()).updateContentPadding(0);
                                        break;
                                    }
                                    case R.id.player_record_icon: {
                                        String s = (String) recordButton.getTag();
                                        Log.e("recordStatus","+++++++++++++"+s);
                                        // The record dialog opens only when the button's tag is
                                        // "REC_NOT_STARTED", compared without regard to case. Any
                                        // other status leaves the click with no effect.
                                        if(s.equalsIgnoreCase("REC_NOT_STARTED")) {
                                            playbackController.hideControls();
                                            showRecordDialog();
                                        }
                                        break;
                                    }
                                    case R.id.nextlayout_goliveButton:
                                    case R.id.playend_goliveButton:
                                        // Go-live needs both an event info on contentPage2 and a
                                        // target path on pageEventInfoHolder; without either, the
                                        // click does nothing.
                                        if(contentPage2 != null && contentPage2.getPageEventInfo()!=null && pageEventInfoHolder != null && pageEventInfoHolder.getTargetPath()!=null) {
                                            // The back press comes first and the activity is
                                            // checked again afterwards, because it may be
                                            // finishing by then. The mini player is restored and
                                            // navigation happens before the local player is
                                            // stopped.
                                            getHostActivity().onBackPressed();
                                            if (getHostActivity() != null && !getHostActivity().isFinishing()) {
                                                ((MainActivity) getHostActivity()).restoreMiniPlayer();
                                                FragmentNavigator.navigateToPath(getHostActivity(), pageEventInfoHolder.getTargetPath());
                                                stopPlayer();
                                            }
                                        }
                                        break;
                                    case R.id.btn_next_startover:
                                        // Start-over runs only when a player exists and its
                                        // duration is zero or more.
                                        if(player != null && (player ==null || player.getDuration() >=0L)) {
                                            isManualControl = true;
                                            seekToStartTime();
                                            // Toggles the host's button type: START_OVER becomes
                                            // WATCH_NOW, and any other value, including NONE,
                                            // becomes START_OVER.
                                            if (buttonType != null && buttonType == ButtonType.START_OVER) {
                                                ((MainActivity) getHostActivity()).setButtonType(ButtonType.WATCH_NOW);
                                            } else {
                                                ((MainActivity) getHostActivity()).setButtonType(ButtonType.START_OVER);
                                            }
                                        }
                                        break;
                                    case R.id.btn_last_ch:
                                        playbackController.trackEvent(AnalyticsManager.playerPageEvent, AnalyticsManager.lastChannelEvent);
                                        playLastChannel();
                                        break;
                                    case R.id.play_button:
                                        // Play acts only while the player is paused, so a repeated
                                        // tap while playing changes nothing. While castReady,
                                        // resuming also opens the subscribe dialog.
                                        if(player != null && (player !=null && player.getPlayWhenReady()==false)) {
                                            player.setPlayWhenReady(true);

                                            pauseButton.setVisibility(View.VISIBLE);
                                            pauseIcon.setVisibility(View.GONE);
                                            replayButton.setVisibility(View.GONE);
                                            if (castReady) {
                                                showSubscribeDialog(true);
                                            }
                                        }
                                        break;
                                    case R.id.pause_button:
                                        // Pause acts only while the player is set to play. While
                                        // castReady, pausing also clears the controller's
                                        // atLiveEdge flag.
                                        if(player != null && (player !=null && player.getPlayWhenReady())) {
                                            player.setPlayWhenReady(false);
                                            pauseButton.setVisibility(View.GONE);
                                            pauseIcon.setVisibility(View.VISIBLE);
                                            replayButton.setVisibility(View.GONE);
                                            if (castReady && playbackController != null) {
                                                playbackController.atLiveEdge = false;
                                            }

                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                    }
            };
    private int retryCounter = 0;
    SeekBar.OnSeekBarChangeListener volumeChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            // The seek bar's progress is used directly as the music-stream volume index, so the
            // bar's range must match that stream's maximum. Flag 0 sets the volume without showing
            // the system volume UI.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // While the volume bar is dragged, the controls stay visible and any pending auto-hide
            // is cancelled.
            showControls();
            controlsHandler.removeCallbacks(hideControlsTask);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            // Releasing the volume bar re-arms the auto-hide, so the controls fade 3000 ms later.
            controlsHandler.postDelayed(hideControlsTask, 3000L);
        }
    };
    private Runnable checkStreamTask = new Runnable() {
        @Override
        public void run() {
            checkStream();
        }
    };
    /**
     * Starts at 1 so that the first run of concurrentStreamTask sends START.
     */
    private int concurrentStreamState = 1;
    // The first run starts the concurrent stream session, later runs poll it
    private Runnable concurrentStreamTask = new Runnable() {
        @Override
        public void run() {
            // State 1 sends START once and moves to 2, so every later run sends POLL. The task
            // does not repost itself, so each poll happens only when something posts it again.
            if (concurrentStreamState == 1) {
                sendConcurrentStreamStatus(ConcurrentStreamStatus.START);
                concurrentStreamState = 2;
            } else {
                sendConcurrentStreamStatus(ConcurrentStreamStatus.POLL);
            }
        }
    };
    private Handler progressHandler = new Handler();
    // Updates the progress and reschedules itself every second
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            if (progressHandler != null) {
                // Removing before reposting keeps at most one pending copy of this task, so
                // starting the loop twice still gives one update per second, not two.
                progressHandler.removeCallbacks(progressTask);
                progressHandler.postDelayed(progressTask, 1000L);
            }
        }
    };
    private long watchStartTime = 0L;
    private long pauseStartTime = 0L;
    private long totalWatchTime = 0L;
    ResponseCallback<Section.SectionData> analyticsListener;
    private boolean restartPending;
    MultiDialogFragment subscribeDialog;
    private String description;
    private String backgroundImageUrl;

    static {
        Integer.valueOf(98);
        Integer.valueOf(1);
        // The bandwidth meter and cookie manager are static, so every instance of this fragment
        // shares them.
        bandwidthMeter = new n();
        cookieManager = new CookieManager();
        // Cookies are accepted only from the server that set them.
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        debugFlag = false;
    }

    public PlayerFragment() {
        new ResponseCallback<StreamResponse>() {
            @Override
            public void onError(com.evberen.ottsdk.model.Error error) {
            }

            @Override
            public void onSuccess(StreamResponse response) {
            }
        };
        analyticsListener = new ResponseCallback<Section.SectionData>() {

            @Override
            public void onSuccess(Section.SectionData data) {
                // Results that arrive after the activity is gone or finishing are dropped before
                // any view is touched.
                if (getHostActivity() == null || getHostActivity().isFinishing()) return;

                // Only a non-empty card list sets up the next item. The first card supplies the
                // thumbnail and title, and an empty or missing list clears the next-item state.
                if (data != null && data.getCards() != null && data.getCards().size() > 0) {
                    hasNextAction = true;
                    sectionData = data;
                    Glide.with(getHostActivity()).load(OttSdk.getInstance().getConfigManager().getImageUrl(sectionData.getCards().get(0).getDisplay().getImageUrl())).a(R.drawable.default_banner).into(thumbnailView);
                    nextTitleText.setText(sectionData.getCards().get(0).getDisplay().getSubtitle1());
                }
                else {
                    sectionData = null;
                    hasNextAction = false;
                }
                // The next button shows only when there is next-item data and castReady is false.
                // Its label depends on isEpisode: "Next Episode" or "Next Video".
                if (sectionData != null && !castReady) {
                    episodesButton.setVisibility(View.VISIBLE);
                    if (isEpisode)
                        episodesButton.setText("Next Episode");
                    else
                        episodesButton.setText("Next Video");
                } else {
                    episodesButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(com.evberen.ottsdk.model.Error error) {
                if (getHostActivity() == null || getHostActivity().isFinishing()) return;

                // On error the next-item data is cleared, the same as for an empty result.
                sectionData = null;
                hasNextAction = false;
            }
        };
        restartPending = false;
        subscribeDialog = null;
        description = "";
        backgroundImageUrl = "";
    }

    /**
     * Clears the per-content flags and paths so the next item starts as a first play. The player
     * itself is left untouched.
     */
    private void resetState() {
        isEpisode = false;
        castReady = false;
        firstPlay = true;
        isEpisodeEnded = false;
        contentPath = "";
        nextContentPath = "";
        eventImage = "";
    }

    private void startPlayback() {
        restartPending = false;

        // Order matters: the source is prepared, then moved to its default position, then play is
        // requested, so playback starts from the default position instead of any earlier one.
        player.prepare(mediaSource);
        player.seekToDefaultPosition();
        player.setPlayWhenReady(true);
        updateMetadata(true);
        // One second after starting, and only when castReady, the controller is marked as at the
        // live edge with liveEdgeTime taken from currentEpochTime. This Handler runs on the looper
        // of the thread that calls startPlayback.
        new Handler().postDelayed(()->
        {
            if (castReady && playbackController != null) {
                playbackController.atLiveEdge = true;
                playbackController.liveEdgeTime = currentEpochTime;
            }
        }, 1000L);
    }
}
