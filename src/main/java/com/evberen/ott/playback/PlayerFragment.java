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
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ads.AdsLoader;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.evberen.ott.MainActivity;
import com.evberen.ott.events.DialogActionListener;
import com.evberen.ott.cast.CastManager;
import com.evberen.ott.controllers.GridController;
import com.evberen.ott.enums.ButtonType;
import com.evberen.ott.enums.ConcurrentStreamStatus;
import com.evberen.ott.enums.DialogType;
import com.evberen.ott.fragments.BottomRenderingDialogFragment;
import com.evberen.ott.fragments.MultiDialogFragment;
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
import exo.player.tracker.ExoPlayerTracker;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import android.content.Context;
import android.content.res.Configuration;
import androidx.annotation.Nullable;
import com.evberen.ott.audiofocus.AudioFocusManager;
import com.evberen.ott.constants.AnalyticsTracker;
import com.evberen.ott.utils.AppUtils;
import com.evberen.ott.utils.GoogleServicesUtils;
import com.evberen.ott.utils.Logger2;
import com.evberen.ott.utils.AnalyticsManager;
import java.net.CookieHandler;
import java.util.TimerTask;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.interfaces.AppSettings;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ottsdk.model.Card;
import com.google.android.exoplayer2.util.Util;
import com.evberen.ott.SplashScreenActivity;
import com.evberen.ott.utils.AppConfig;
import com.evberen.ottsdk.enums.Device;
import com.evberen.ottsdk.model.NextProgramsList;
import com.evberen.ottsdk.utils.SdkLogger;
import okhttp3.ResponseBody;
import org.json.JSONException;
import org.json.JSONObject;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import com.google.android.exoplayer2.ui.PlayerView;
import com.evberen.ott.audiofocus.AudioFocusCallback;
import com.evberen.ott.player.cast.CastPlaybackListener;
import com.evberen.ott.utils.CastHelper;
import com.evberen.ott.utils.DateUtils;
import com.evberen.ott.utils.PreferenceStore;
import com.evberen.ottsdk.network.callback.UserService;
import com.evberen.ottsdk.content.ContentService;
import android.app.Activity;
import androidx.annotation.NonNull;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.evberen.ott.OTTApplication;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.evberen.ott.playback.overlay.PlayerOverlay;
import java.util.concurrent.TimeUnit;
import com.evberen.ott.events.CardClickCallbacks;
import com.evberen.ottsdk.model.Content;
import com.evberen.ottsdk.model.PageData;
import android.view.Window;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.evberen.ott.enums.ListType;
import com.evberen.ott.events.DialogCallback;
import com.evberen.ott.playback.helper.PlayerHelper;
import com.evberen.ott.utils.NetworkUtils;
import com.evberen.ottsdk.model.payments.ActivePackagesResponse;
import com.evberen.ottsdk.payment.PaymentService;
import android.content.pm.ActivityInfo;
import com.evberen.ott.events.ContentLoadCallback;
import com.evberen.ottsdk.model.StreamStatus;
import com.google.ads.interactivemedia.v3.api.Ad;
import com.google.ads.interactivemedia.v3.api.AdPodInfo;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.SingleSampleMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.Timeline;
import com.evberen.analytics.plugin.impl.StateMachine;
import java.io.IOException;
import java.util.UUID;

/**
 * Hosts playback together with its ads, cast hand-off, on-screen controls and next-item
 * suggestions. It expects MainActivity as its host.
 * <p>
 * Hosts playback and receives seek, ad-index, host, collapse and card-click callbacks from the
 * player controls and cards, so each listener method here runs on events raised by those
 * components.
 */
public class PlayerFragment extends Fragment implements PlayerControls.SeekListener,
        CardClickCallbacks, PlayerControls.AdIndexListener, Player.EventListener, PlayerControlView.VisibilityListener,
        PlayerControls.HostListener, CollapseListener, DataSource.Factory, MediaSourceEventListener, PlaybackPreparer {

    public static final String TAG = PlayerFragment.class.getSimpleName();
    /**
     * One meter shared by every instance of the fragment. It is given to the player builder in
     * initializePlayer and to each data source factory whose caller asks for bandwidth metering,
     * so all of them feed and read the same bandwidth estimate.
     */
    private static final DefaultBandwidthMeter bandwidthMeter;
    /**
     * Installed as the process-wide CookieHandler in onCreate. The ACCEPT_ORIGINAL_SERVER policy
     * set in the static block stores a cookie only when its domain matches the server that sent
     * it.
     */
    private static final CookieManager cookieManager;
    /**
     * Static, so every instance sees the same value. pollLocalNow writes it into the polling URL
     * in place of the active segment and reschedules itself only while it is true; displayContent
     * resets it to false, and stopPlayer sets it false and then sends one last poll carrying
     * false.
     */
    public static Boolean debugFlag;
    /**
     * Null before the first initializePlayer and again after onPlaybackEnded, onPlayerError or
     * onDestroy release it; initializePlayer builds a new one whenever it finds null, so most
     * callers check it before use.
     */
    public SimpleExoPlayer player;
    FrameLayout playerContainer;
    /**
     * Poll key and interval for the concurrent-stream loop. schedulePoll dereferences it directly,
     * so callers check it first, as onPlayerStateChanged does. The poll error branches set it to
     * null, after which stopStreamPolling returns at once and pollStreamStatus sends nothing.
     */
    StreamResponse.SessionInfo sessionInfo;
    public ImageView replayButton;
    private DefaultTrackSelector trackSelector;
    /**
     * When non-empty, loadChromeCast and playCastFromStart send this list to the receiver as a
     * queue instead of the single stream URL held in bitrateText.
     */
    private ArrayList castQueue;
    public ImageView pauseButton;
    CastManager castManager;
    public ImageView rewindIcon;
    com.google.android.gms.cast.framework.CastStateListener castSession;
    public ImageView forwardIcon;
    public ImageView liveIcon;
    /**
     * Set once onPlayerError has torn the player down; onPositionDiscontinuity acts only after
     * that.
     */
    private boolean errorShown;
    BottomRenderingDialogFragment infoDialog;
    private TrackGroupArray lastTrackGroups;
    private ImageView closeIcon;
    boolean isCastActive;
    private AppSettings appSettings;
    private SeekBar volumeSeekBar;
    private int resumeWindow;
    private SeekBar seekBar;
    /**
     * Start position in milliseconds for the next initializePlayer. resumeAtPosition stores it
     * only for RESUME and START_OVER, and initializePlayer seeks to it when positive and then sets
     * it to C.TIME_UNSET, a negative value, so it applies to one start only.
     */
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
    public TextView startTimeText;
    private ImageView posterImage;
    private List<Stream.AdTimeSlots> adTimeSlots;
    /**
     * Cancelled and set to null by cancelHideTimer, the dislike handler, onPause, onStop,
     * resetSession and displayContent; every cancel checks it for null first.
     */
    private CountDownTimer countDownTimer;
    public TextView endTimeText;
    private ImageView castIcon;
    private AudioManager audioManager;
    private Timer timer;
    public TextView channelNameText;
    ImageView recordButton;
    /**
     * Holds the last playbackState passed to onPlayerStateChanged. onRetryClicked compares it with
     * 4, the value of Player.STATE_ENDED.
     */
    private int retryCount;
    public TextView programTitleText;
    private ImageView captionsIcon;
    private ImageView errorIcon;
    PageInfo pageInfo;
    /**
     * Marks a replay of the current item on a connected cast device. playCastFromStart loads from
     * position 0 when it is set and the content key is unchanged, then clears it.
     */
    private boolean castPending;
    private MediaSource mediaSource;
    /**
     * An AdsLoader that releaseAds releases while ads are enabled; releasing it also clears adUri
     * and empties the player view's overlay frame.
     */
    private AdsLoader adsMediaSource;
    public TextView messageText;
    ImaAdsLoader.Builder adsLoaderConfig;
    /**
     * IMA loader built by buildAdsMediaSource for the current ad URI. prepareAdMedia gives it the
     * player after the ads source is built, and releaseAds releases it and sets adPlaying to
     * false.
     */
    private ImaAdsLoader adsLoader;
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
    StreamResponse streamResponse;
    /**
     * Ad configuration of the current page, read again by displayContent and updateMetadata.
     * prepareAdMedia does nothing while it is null.
     */
    private AdUrlResponse adUrlResponse;
    public PlayerPreferences playerPreferences;
    private List<AdUrlType> adUrlTypes;
    /**
     * Analytics tracker bound to the player. startPlayback(SimpleExoPlayer, boolean) releases the
     * previous one and builds a new one on each call; onPlayerStateChanged and onPlayerError
     * forward state changes and errors to it.
     */
    ExoPlayerTracker errorListener;
    private ViewGroup adContainer;
    ImageView nextThumbnailView;
    private Uri contentUri;
    private FragmentActivity activity;
    /**
     * The Card or ContentPage being shown. Replay on a connected cast device, both cast fragments,
     * the server-500 retry in onPlayerError and fetchCurrentContent's error path all display or
     * send this item again.
     */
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
    /**
     * Cleared by resetState on every displayContent. While it is true, buildAdUrlVmap leaves out
     * midroll entries, the next-video button stays hidden, checkProgramEnd looks for the next
     * program, a server 500 reloads the item, and startPlayback records the live edge one second
     * after preparing.
     */
    public boolean castReady;
    TextView errorTextLine1;
    private GridController gridController;
    TextView errorTextLine2;
    public Button resumeButton;
    public Button actionButton;
    FragmentTransaction transaction;
    FragmentManager manager;
    private MediaRouteButton mediaRouteButton;
    Stream.AdInfo adInfo;
    ImageView channelLogo;
    private PlaybackHelper playbackHelper;
    com.google.android.gms.cast.framework.CastContext castContext;
    private PlayerView playerView;
    public ProgressBar progressBar;
    public View loadingView;
    DataSource.Factory mediaDataSourceFactory;
    ExpandedControlsFragment expandedControls;
    public ImageView channelImage;
    public ImageView pauseIcon;
    /**
     * Set while the upgrade dialog opened from the record sheet is up and cleared by its callback;
     * onResume keeps the player paused while it is true.
     */
    private boolean paused = false;
    /**
     * Set false when the player reaches READY and true on every other state change; the UPGRADE
     * action reads it together with player.isPlaying() to decide whether playback was running.
     */
    public boolean autoPlay = true;
    private boolean isCompleted = false;
    private boolean isStopped = false;
    public boolean isPlayingAd = false;
    /**
     * How the current item was opened. START_OVER makes displayContent start from 0, and lets
     * READY or the ad COMPLETED event run seekToStartTime once restartPending is set.
     */
    public ButtonType buttonType = ButtonType.NONE;
    boolean isMinimized = false;
    /**
     * Bound to the looper of the thread that constructs the fragment. resumeAtPosition posts
     * initializePlayer on it, and media source events are delivered on it.
     */
    final Handler mainHandler = new Handler();
    RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool();
    private boolean isCastActiveFlag = false;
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
    /**
     * Index reported by the controls through onAdIndexChanged and sent to the cast receiver; the
     * next-video and autoplay replay taps set it to -1.
     */
    int adIndex = 0;
    private boolean isEpisode = false;
    private boolean firstPlay = true;
    public boolean isRecorded = false;
    /**
     * Copied from AppUtils.videoAdsEnabled by displayContent. When false, prepareAdMedia builds no
     * ads source and releaseAds leaves adsMediaSource in place.
     */
    private boolean adsEnabled = true;
    public String castDeviceName = "";
    /**
     * Set when a poll error dialog sends the user to payments or to the active-screen list. The
     * next READY then sends an immediate POLL before rescheduling, and playCastFromStart polls
     * once instead of loading media.
     */
    private boolean isPollPending = false;
    /**
     * Cookie header built by buildDataSourceFactory from a signed stream URL. buildAnalyticsJson
     * sends it to the cast receiver when not blank, and stopPlayer clears it.
     */
    String cookieHeader = "";
    private int adGroupIndex = 0;
    private int bitrateIndex = 0;
    private String adTagUrl = "";
    private String contentTitle = "";
    public Boolean isFirstLoad = false;
    int pendingState = 0;
    /**
     * Start position requested by displayContent, forced to 0 for START_OVER. Replay on a
     * connected cast device passes it back to displayContent, and buildAnalyticsJson reports it as
     * seekPositionInMillis.
     */
    long pendingPosition = 0L;
    private String eventImage = "";
    /**
     * Carries hideOverlayTask for the brightness bar; starting or ending a drag on the bar posts
     * another fade 3000 ms later.
     */
    Handler uiHandler = new Handler();
    /**
     * Only the alpha changes, so the overlay stays laid out and keeps receiving clicks while
     * hidden.
     * <p>
     * Hides the overlay through alpha only, so it keeps its layout space.
     * <p>
     * Hides the overlay by alpha only. The view keeps its place in the layout and still receives
     * touches.
     */
    Runnable hideOverlayTask = new Runnable() {
        @Override
        public void run() {
            overlayLayout.setAlpha(0f);
        }
    };
    /**
     * Carries hideControlsTask, which fades the volume bar 3000 ms after a touch or a drag ends.
     */
    Handler controlsHandler = new Handler();
    private boolean controlsEnabled = true;
    public boolean autoHideControls = true;
    Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            fadeOutBottomOverlay();
        }
    };
    /**
     * Text of the page's second content row, or a duration marker rewritten by displayContent. It
     * fills the episode subtitle, the info sheet subtitle and the metadata sent with cast loads;
     * stopPlayer clears it.
     */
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
    /**
     * Runs pollRunnable, the concurrent-stream loop. Every post here is preceded by
     * removeCallbacks, so at most one poll is ever queued.
     */
    private Handler pollHandler = new Handler();
    /**
     * Runs localPollRunnable for pollLocalNow; a new run is queued only while debugFlag is true.
     */
    private Handler localPollHandler = new Handler();
    public long lastSeekTime = 0L;
    public boolean isManualControl = false;
    private boolean isRecordingAllowed = false;
    private boolean isRecordingDisabled = false;
    /**
     * Set when playback falls behind the live window. The idle dialog's button then restarts the
     * source through startPlayback instead of seeking to live on the old one.
     */
    private boolean isAdsLoaded = false;
    public boolean isErrorHidden = false;
    private String metaText = "";
    private String drmUrl = "";
    private String availableUntilText = "";
    String heading = "";
    boolean currentProgramEnded = false;
    boolean isNextVisible = false;
    private List<ContentPage> ratingList = new ArrayList<>();
    /**
     * Set once when the fragment is created. startPlayback reads it as the live-edge time, so any
     * newer time must be written here before that call.
     * <p>
     * Starts at the wall-clock time when the fragment is created. After that only EpochTimerTask
     * moves it, by 1000 ms per tick, and it is never read from the clock again.
     */
    public long currentEpochTime = System.currentTimeMillis();
    /**
     * Shared click handler for most player buttons. MainActivity's busy flag debounces it: an
     * accepted tap sets the flag and posts resetBusyTask 1000 ms later, and any tap that arrives
     * while it is set is ignored, so two taps within a second run only the first.
     */
    View.OnClickListener controlClickListener =
            new View.OnClickListener() {
                @Override public void onClick(View view) {

                    // The host must be MainActivity; the cast throws ClassCastException otherwise.
                    MainActivity mainActivity = (MainActivity) getActivity();
                    if (!mainActivity.isBusy()) {
                        mainActivity.setBusy(true);
                        mainActivity.clickHandler.postDelayed(mainActivity.resetBusyTask, 1000L);
                        // Cleared on every accepted tap; only the btn_next_startover path sets it
                        // again, so the next READY records the new position.
                        isManualControl = false;
                        switch (view.getId()) {
                            case R.id.replay_button: {

                                if (playbackController != null)
                                    playbackController.trackEvent(com.evberen.ott.constants.AnalyticsManager.playerPageEvent, com.evberen.ott.constants.AnalyticsManager.replayEvent);
                                if (castContext != null && isAdded()) {
                                    // The replay path depends on the cast state. When
                                    // castContext.getCastState() returns 4, the pending item is shown again
                                    // at pendingPosition. When it returns 2 and the host is not
                                    // ending a cast, playback resumes from the cast. Every other
                                    // case restarts locally.
                                    if (castContext.getCastState() == 4) {
                                        castPending = true;
                                        displayContent(pendingItem, pendingPosition, ButtonType.NONE);
                                    }
                                    else if (castContext.getCastState() == 2
                                            && !((MainActivity) getActivity()).isCastEnding) {
                                        ((MainActivity) getActivity()).resumeFromCast();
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
                                // Whichever replay path ran, the mini controls switch to the
                                // playing state at once.
                                pauseButton.setVisibility(View.VISIBLE);
                                pauseIcon.setVisibility(View.GONE);
                                replayButton.setVisibility(View.GONE);

                                break;
                            }
                            // Both back buttons, on the ad overlay and on the header, only stop
                            // playback; stopPlayer itself does not navigate.
                            case R.id.ad_player_back_button:
                            case R.id.player_back_button: {
                                stopPlayer();
                                break;
                            }
                            case R.id.next_video_layout:
                            case R.id.btnNextEpisode: {
                                playbackController.trackEvent(com.evberen.ott.constants.AnalyticsManager.playerPageEvent, com.evberen.ott.constants.AnalyticsManager.nextVideoEvent);
                                playNextSection();
                                break;
                            }
                            // Opens the info sheet with the title, subtitles, cast, description
                            // and background image that displayContent collected for the current
                            // item.
                            case R.id.player_info_icon: {

                                playbackController.hideControls();
                                Configs c = OttSdk.getInstance().getInitService().getConfigs();
                                // Without configs the bitrate line stays off, exactly as if the
                                // flag were "false".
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
                                        if(showBitRate.equalsIgnoreCase("true") && player != null && player.getVideoFormat()!=null){
                                            // Format.bitrate is -1 when unknown, so the line is
                                            // added only for a known positive rate; a rate of
                                            // 2500000 is passed as the text "2500000" into the
                                            // show_bitrate string.
                                            int streamBitrate = player.getVideoFormat().bitrate;
                                            if(streamBitrate > 0){
                                                serviceData.put("streamBitRateValue", String.format(getActivity().getResources().getString(R.string.show_bitrate),""+streamBitrate));
                                            }
                                        }

                                        infoDialog = FragmentNavigator.showBottomRenderingDialog(getActivity(), DialogType.DIALOG_PLAYER_BOTTOM_RENDERING,
                                                serviceData, null, new DialogActionListener() {
                                                    @Override
                                                    public void onButtonAction(Button button, Object value, ButtonType buttonType) {
                                                    }

                                                    @Override
                                                    public void onActionResult(boolean isCancelled, Object extraparams) {
                                                    }

                                                    @Override
                                                    public void onDismiss() {
                                                    }
                                                });
                                        break;
                                    }
                                    // Minimizes the watch layout and removes the content padding;
                                    // the player is not paused here.
                                    case R.id.close_button: {

                                        ((MainActivity) getActivity()).watchWhileLayout.setMinimized(true);
                                        ((MainActivity) getActivity()).updateContentPadding(0);
                                        break;
                                    }
                                    case R.id.player_record_icon: {
                                        // The tag comes from updateRecordingState. Only
                                        // REC_NOT_STARTED opens the record sheet; REC_PROGRESS,
                                        // REC_ALREADY and REC_NOT_SUPPORT do nothing on tap.
                                        String s = (String) recordButton.getTag();
                                        Log.e("recordStatus","+++++++++++++"+s);
                                        if(s.equalsIgnoreCase("REC_NOT_STARTED")) {
                                            playbackController.hideControls();
                                            showRecordDialog();
                                        }
                                        break;
                                    }
                                    case R.id.nextlayout_goliveButton:
                                    case R.id.playend_goliveButton:
                                        // Both end-screen buttons leave the player for the
                                        // stream-end page: back press first, then restore the mini
                                        // player, navigate to the target path and stop. The second
                                        // activity check covers onBackPressed having finished the
                                        // activity.
                                        if(contentPage2 != null && contentPage2.getPageEventInfo()!=null && pageEventInfoHolder != null && pageEventInfoHolder.getTargetPath()!=null) {
                                            getActivity().onBackPressed();
                                            if (getActivity() != null && !getActivity().isFinishing()) {
                                                ((MainActivity) getActivity()).restoreMiniPlayer();
                                                FragmentNavigator.navigateToPath(getActivity(), pageEventInfoHolder.getTargetPath());
                                                stopPlayer();
                                            }
                                        }
                                        break;
                                    case R.id.btn_next_startover:
                                        // Each accepted press seeks through seekToStartTime and
                                        // then flips MainActivity's button type between START_OVER
                                        // and WATCH_NOW, so successive presses alternate between
                                        // the two.
                                        if(player != null && (player ==null || player.getDuration() >=0L)) {
                                            isManualControl = true;
                                            seekToStartTime();
                                            if (buttonType != null && buttonType == ButtonType.START_OVER) {
                                                ((MainActivity) getActivity()).setButtonType(ButtonType.WATCH_NOW);
                                            } else {
                                                ((MainActivity) getActivity()).setButtonType(ButtonType.START_OVER);
                                            }
                                        }
                                        break;
                                    case R.id.btn_last_ch:
                                        // Opens the channel stored under "lastchannel" by
                                        // stopPlayer.
                                        playbackController.trackEvent(com.evberen.ott.constants.AnalyticsManager.playerPageEvent, com.evberen.ott.constants.AnalyticsManager.lastChannelEvent);
                                        playLastChannel();
                                        break;
                                    case R.id.play_button:
                                        // Resumes only a paused player. While castReady is set,
                                        // showSubscribeDialog runs the idle check at once, which
                                        // may pause again and show the Watch Live dialog.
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
                                        if(player != null && (player !=null && player.getPlayWhenReady())) {
                                            // Pausing a castReady stream takes it off the live
                                            // edge, which is the condition showSubscribeDialog's
                                            // idle check needs before it can fire.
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
    /**
     * Volume bar listener. progress is used directly as the STREAM_MUSIC volume index, and flags 0
     * keep the system volume panel from appearing; onCreateView seeds the bar from the current
     * index.
     */
    SeekBar.OnSeekBarChangeListener volumeChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            // While the user drags, the bar stays opaque and any pending fade is cancelled;
            // releasing schedules the fade 3000 ms later.
            showBottomOverlay();
            controlsHandler.removeCallbacks(hideControlsTask);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            controlsHandler.postDelayed(hideControlsTask, 3000L);
        }
    };
    private Runnable checkStreamTask = new Runnable() {
        @Override
        public void run() {
            pollLocalNow();
        }
    };
    /**
     * Used only by concurrentStreamTask: 1 before its START call, 2 afterwards. pollRunnable keeps
     * its own pollState.
     */
    private int concurrentStreamState = 1;
    // The first run starts the concurrent stream session, later runs poll it
    private Runnable concurrentStreamTask = new Runnable() {
        @Override
        public void run() {
            if (concurrentStreamState == 1) {
                pollStreamStatus(ConcurrentStreamStatus.START);
                concurrentStreamState = 2;
            } else {
                pollStreamStatus(ConcurrentStreamStatus.POLL);
            }
        }
    };
    private Handler progressHandler = new Handler();
    // Updates the progress and reschedules itself every second
    private Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            updatePlaybackPosition();
            if (progressHandler != null) {
                progressHandler.removeCallbacks(progressTask);
                progressHandler.postDelayed(progressTask, 1000L);
            }
        }
    };
    private long watchStartTime = 0L;
    private long pauseStartTime = 0L;
    private long totalWatchTime = 0L;
    /**
     * Receives the next-item section requested by sendAnalyticsEvent; it is built in the
     * constructor so it can reach this fragment's views.
     */
    ContentService.ContentCallback<Section.SectionData> analyticsListener;
    MultiDialogFragment subscribeDialog;
    private String description;
    private String backgroundImageUrl;

    static {
        Integer.valueOf(98);
        Integer.valueOf(1);
        bandwidthMeter = new DefaultBandwidthMeter();
        cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
        debugFlag = false;
    }

    public PlayerFragment() {
        new ContentService.ContentCallback<StreamResponse>() {
            @Override
            public void onError(com.evberen.ottsdk.model.Error error) {
            }

            @Override
            public void onSuccess(StreamResponse response) {
            }
        };
        // On success the first card arms hasNextAction and fills the next-video layout with its
        // image and subtitle. An empty or absent card list clears sectionData and hasNextAction,
        // so STATE_ENDED goes to resetView instead of the next item.
        analyticsListener = new ContentService.ContentCallback<Section.SectionData>() {

            @Override
            public void onSuccess(Section.SectionData data) {
                // Results that arrive after the activity is gone are dropped, because Glide.with
                // and the views need a live activity.
                if (getActivity() == null || getActivity().isFinishing()) return;

                if (data != null && data.getCards() != null && data.getCards().size() > 0) {
                    hasNextAction = true;
                    sectionData = data;
                    // The image path is resolved against the content base URL, and default_banner
                    // is shown when loading fails.
                    Glide.with(getActivity()).load(OttSdk.getInstance().getConfigManager().getContentUrl(sectionData.getCards().get(0).getDisplay().getImageUrl())).error(R.drawable.default_banner).into(thumbnailView);
                    nextTitleText.setText(sectionData.getCards().get(0).getDisplay().getSubtitle1());
                }
                else {
                    sectionData = null;
                    hasNextAction = false;
                }
                // The next button shows only outside castReady, labelled for an episode or a plain
                // video.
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
                if (getActivity() == null || getActivity().isFinishing()) return;

                // A failed load disarms the next item the same way an empty section does.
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
     * Clears per-item flags before a new item is shown; the cast end callback also runs it before
     * playing the next section.
     */
    private void resetState() {
        isLoadingNext = false;
        isEpisode = false;
        castReady = false;
        firstPlay = true;
        isEpisodeEnded = false;
        contentPath = "";
        nextContentPath = "";
        eventImage = "";
    }

    /**
     * Prepares the current mediaSource again and plays from its default position, which for a live
     * window is the live edge. mediaSource must already have been built by initializePlayer.
     */
    private void startPlayback() {
        restartPending = false;

        player.prepare(mediaSource);
        player.seekToDefaultPosition();
        player.setPlayWhenReady(true);
        // Lets the header move on to a queued next program if the current one has already ended.
        refreshMetadata(true);
        // Posted on the calling thread's looper. One second later a castReady stream records the
        // epoch clock as its live edge, which onResume and onStart later compare against.
        new Handler().postDelayed(()->
        {
            if (castReady && playbackController != null) {
                playbackController.atLiveEdge = true;
                playbackController.liveEdgeTime = currentEpochTime;
            }
        }, 1000L);
    }

    public PlayerControls playbackController;
    private ImageView adBackButton;
    public AnalyticsManager analyticsHelper;
    FragmentTransaction fragmentTransaction;
    FragmentManager fragmentManager;
    CastControlsFragment castFragment;

    private ExpandedControlsFragment castPlayer;
    FrameLayout castContainer;

    boolean playWhenReady;

    public ContentPage contentPage2;
    PageEventInfo pageEventInfo;

    AudioFocusManager presenter;
    public ImageView errorImage;
    public boolean isLive2 = false;
    public boolean isEpg = false;


    /**
     * End of the current program in epoch ms, set by bindContent. refreshMetadata moves on to the
     * next queued program once the clock passes it, and seekToStartTime gives it to the controls.
     */
    private long currentProgramEndTime = 0;

    String appPackageName = "";

    /**
     * Server bitrate cap in units of 1024 bit/s; 0 means no cap in initializePlayer.
     */
    int maxBitRateLevel = 0;

    public boolean isCastActive2 = false;
    /**
     * True until a start over has run; onResume and onStart show the go-live text while it stays
     * true.
     */
    private boolean firstResume = true;


    /**
     * Decides isLive2 from the stream's analytics info. Content type live with data type channel
     * is live and asks MainActivity to fetch the resume time; vod with epg that is not recorded is
     * live and EPG; any other pair, or absent info, is not live. A stream status with fast-forward
     * disabled then forces live whatever the type, so vod with data type channel and FFEnabled
     * false ends as live.
     */
    final void updateContentFlags(){
        this.isEpg = false;
        if (streamResponse != null && streamResponse.getAnalyticsInfo()!=null && streamResponse.getAnalyticsInfo().getContentType()!=null &&
                streamResponse.getAnalyticsInfo().getDataType() != null) {
            if (streamResponse.getAnalyticsInfo().getContentType().equalsIgnoreCase("live") &&
                    streamResponse.getAnalyticsInfo().getDataType().equalsIgnoreCase("channel")) {
                this.isLive2 = true;
                ((MainActivity) getActivity()).fetchResumeTime(true);
            }else if (streamResponse.getAnalyticsInfo().getContentType().equalsIgnoreCase("vod") &&
                    streamResponse.getAnalyticsInfo().getDataType().equalsIgnoreCase("epg") && !isRecorded) {
                this.isLive2 = true;
                this.isEpg = true;
            } else {
                this.isLive2 = false;
            }
        }else{
            this.isLive2 = false;
        }

        if (streamResponse != null && streamResponse.getStreamStatus()!=null && streamResponse.getStreamStatus().getFFEnabled()!=null &&
                !streamResponse.getStreamStatus().getFFEnabled()) {
            this.isLive2 = true;
        }
    }

    private void shareContent() {

        // Does nothing until updateShareButton has stored shareInfo for a page that allows
        // sharing.
        if (shareInfo != null){
            reportScreen(AnalyticsTracker.PLAYER_SHARE);
            String siteURL = "";
            if (OttSdk.getInstance() != null) {
                Configs configs = OttSdk.getInstance().getInitService().getConfigs();
                if (configs != null && configs.getSiteURL() != null) {
                    siteURL = configs.getSiteURL();
                }
            }
            // Site URL and page path are appended only when the configured site URL is longer than
            // one character, with a slash added when the site URL lacks one, so a site without a
            // trailing slash and path p/1 become site/p/1 after the description.
            CharSequence shareText = shareInfo.getDescription() + " " + (siteURL.length() > 1 ? siteURL + (siteURL.endsWith("/") ? "" : "/") + contentPage.getPageInfo().getPath() : "");
            AppUtils.shareText(getActivity(), null, shareText.toString());
        }
    }

    public long currentPosition = 0;
    /**
     * Program start in epoch ms, set through setStartTime from the page or bindContent.
     */
    private long adStartMs = 0;

    private void showOverlay() {
        overlayLayout.setAlpha(1);
    }

    /**
     * Shows the mini cast controls for pendingItem. The fragment is created once and reused; the
     * transaction is committed only while it is not already added, and the container becomes
     * visible in every case.
     */
    final void showCastFragment(){
        fragmentTransaction = fragmentManager.beginTransaction();
        if(getActivity()!=null & isAdded()){
            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);

            if(castFragment==null)
                castFragment = new CastControlsFragment();
            castFragment.setContent(pendingItem);
            castFragment.setCollapseListener(this);
            castFragment.setSessionManager(castManager);
            if(!castFragment.isAdded()){
                castFragment.setFinishListener(new CastPlaybackListener() {
                    @Override
                    public void onPlaybackReady() {
                    }
                });
                fragmentTransaction.replace(R.id.chromecast_fragment, castFragment);
                // commitAllowingStateLoss lets this run after the activity has saved its state
                // without throwing; such a commit can be lost if the activity is restored.
                fragmentTransaction.commitAllowingStateLoss();
            }
        }

        castContainer.setVisibility(View.VISIBLE);
    }


    /**
     * Runs the btn_next_startover press and any deferred start over. With goLiveStartOver on a
     * live page that has a start time, that epoch-ms time becomes the program start and the
     * controls go to it, or, with START_OVER and no player, resumeAtPosition restarts from it. On
     * a non-live page it restarts from 0. Without goLiveStartOver it restores the program window,
     * refreshes metadata and seeks to live.
     */
    private void seekToStartTime() {
        if (playbackController != null) {
            // start over from the program start time, otherwise seek to live
            if (playbackController.goLiveStartOver || (playbackController.goLiveStartOver && buttonType== ButtonType.START_OVER)) {
                if (contentPage!=null && contentPage.getPageInfo()!=null && contentPage.getPageInfo().getAttributes()!=null) {
                    if (contentPage.getPageInfo().getAttributes().getIsLive()!=null && contentPage.getPageInfo().getAttributes().getIsLive()
                            && contentPage.getPageInfo().getAttributes().getStartTime()!=null) {
                        // From here on, onResume and onStart show the go-live text only when the
                        // clock has moved past the recorded live edge.
                        firstResume = false;
                        String startTime = contentPage.getPageInfo().getAttributes().getStartTime();
                        String path = this.contentPage.getPageInfo().getPath();
                        OttSdk.getInstance().getInitService().getConfigs().getMaxdvrtime();
                        OttSdk.getInstance().getInitService().getConfigs().getMaxDvrDisplayText();
                        OttSdk.getInstance().getInitService().getConfigs().getStartOverTextMessage();
                        if (player != null && player.isCurrentWindowDynamic()) {
                            player.getDuration();
                        } else {
                            OttSdk.getInstance().getInitService().getConfigs().getMaxdvrtime();
                        }
                        try {
                            // A start time that is not a number lands in the NumberFormatException
                            // handler, which only calls goLive(false); any other exception is
                            // ignored.
                            long resumePosition = Long.parseLong(startTime);
                            if (buttonType== ButtonType.START_OVER && player == null) {
                                resumeAtPosition(Long.valueOf(resumePosition), path);
                            } else if (playbackController.goLiveStartOver) {
                                playbackController.setProgramStart(resumePosition);
                                playbackController.goLive(false);
                                playbackController.updateGoLiveButton();
                            }
                            if (player != null) {
                                currentPosition = player.getCurrentPosition();
                            }
                        } catch (NumberFormatException e) {
                            playbackController.goLive(false);
                        } catch (Exception ee) {
                        }
                        return;
                    } else {
                        if (playbackController.goLiveStartOver) {
                            playbackController.setProgramStart(0);
                            playbackController.goLive(false);

                        } else if(buttonType== ButtonType.START_OVER) {
                            resumeAtPosition(Long.valueOf(0), contentPage.getPageInfo().getPath());
                        }
                        return;
                    }
                }
            } else {
                // adStartMs and currentProgramEndTime hold the window last set by bindContent and
                // setStartTime.
                playbackController.programStartTime = adStartMs;
                playbackController.programEndTime = currentProgramEndTime;
                refreshMetadata(true);
                playbackController.seekToLive();
                playbackController.updateGoLiveButton();
            }
        }

    }

    /**
     * Follows CastContext.getCastState: NO_DEVICES_AVAILABLE (1) hides the button, CONNECTED (4)
     * shows the connected icon, NOT_CONNECTED (2) the idle icon and CONNECTING (3) the connecting
     * icon. The player controls call this whenever their visibility changes.
     */
    private void updateCastButton() {
        if(castContext != null && castContext.getCastState() == 1){
            mediaRouteButton.setVisibility(View.GONE);
        }else if(castContext != null && getActivity() != null && !getActivity().isFinishing()) {
            if (castContext.getCastState() == 4) {
                mediaRouteButton.setRemoteIndicatorDrawable(getActivity().getResources().getDrawable(R.drawable.quantum_ic_cast_connected_white_24));
            } else if (castContext.getCastState() == 2) {
                mediaRouteButton.setRemoteIndicatorDrawable(getActivity().getResources().getDrawable(R.drawable.us_chromcast_vd));
            } else {
                mediaRouteButton.setRemoteIndicatorDrawable(getActivity().getResources().getDrawable(R.drawable.mr_button_connecting_dark));
            }
            mediaRouteButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * shareInfo is stored only when the page allows sharing; the poster image is hidden in both
     * branches.
     */
    private void updateShareButton() {
        if(contentPage.getShareInfo().getIsSharingAllowed()){
            posterImage.setVisibility(View.GONE);
            shareInfo = contentPage.getShareInfo();
        }else if(posterImage != null) {
            posterImage.setVisibility(View.GONE);
        }
    }

    /**
     * Stops audio focus handling and clears the flag, so the next registerAudioFocus registers
     * again; with no presenter nothing is reset.
     */
    private void releaseControls(){
        if(presenter!=null) {
            presenter.stop();
            audioFocusRegistered = false;
            isLive = false;
        }
    }

    private void updatePlaybackPosition() {
        if(player != null){
            player.getCurrentWindowIndex();
            if (player.isCurrentWindowSeekable()) {
                Math.max(0L, player.getCurrentPosition());
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Cached here for AudioFocusManager and for the preference reads in onPlayerStateChanged.
        activity = getActivity();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playWhenReady = true;
        // The manager this fragment belongs to; showCastFragment and showChromeCast begin their
        // transactions on it.
        fragmentManager = getFragmentManager();

        new Handler();

        // The default handler is replaced only when something else is installed, so repeated
        // creation keeps one shared CookieManager.
        CookieHandler currentHandler = CookieHandler.getDefault();
        if (currentHandler != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // A failed AudioFocusManager is left null; registerAudioFocus creates one later.
            presenter = new AudioFocusManager(activity);
        } catch (Exception ex) {
        }

        if(getActivity() != null) {
            if(analyticsHelper == null) analyticsHelper = new AnalyticsManager(getActivity());
            castManager = ((MainActivity) getActivity()).castManager;
            // Cast is wired only when enabled in AppUtils and Play Services are present. Otherwise
            // castContext stays null and every cast check in the fragment falls through to local
            // playback. mediaRouteButton is already set because onCreateView runs before this
            // callback.
            if(AppUtils.chromecastEnabled && GoogleServicesUtils.isPlayServicesAvailable(getActivity())) {
                com.google.android.gms.cast.framework.CastButtonFactory.setUpMediaRouteButton(getActivity(), mediaRouteButton);
                castContext = com.google.android.gms.cast.framework.CastContext.getSharedInstance(getActivity());
                // The listener is kept in castSession so onDestroy, stopPlayer and loadChromeCast
                // can remove it again.
                castSession = createCastSessionListener();
                castContext.addCastStateListener(castSession);
                castContext.getCastOptions().getEnableReconnectionService();
            }

        }
        // Starts the one-second clock that advances currentEpochTime; onDestroy cancels it.
        startEpochTimer();
    }

    private TrackGroupArray trackGroups;
    private AppSettings chromeCastHelper;
    public boolean isFullscreen = false;
    public RecyclerView recyclerView;
    RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
    public LinearLayout adContainer2;


    public TextView errorText;
    ImageView castIconView;
    private ImageView muteIcon;
    private ImageView cardsNavButton;
    boolean castAvailable;

    private RelativeLayout firstChildController;
    private RelativeLayout headerController;

    RelativeLayout adLayout;
    TextView scrollMessageText;
    public TextView endButtonText;
    LinearLayout autoplayReplay ;

    Button goLiveButton, episodesButton, startOverButton;
    public LinearLayout controlsLayout2;
    TextView goLiveText, nextButtonText, episodeCountText, liTitle, episodeTitleText;
    ImageView thumbnailView, dislikeIcon;
    private boolean ccEnabled = false;
    String adEnabled = "false", contentId = "";
    public ImageView closeButton;
    public ImageView backButton;
    public ImageView fullscreenIcon;
    private ImageView shareIcon;
    ImageView recommendationsArrow;
    private ImageView recommendationsCloseArrow;
    public TextView availableUntilMarker,titleText,headerTitle;
    public TextView durationView;

    String assetTitle="",drmLicenseKey = "" ;

    public View miniControlsView;

    boolean isPlaying;
    private boolean controlsShown = false;
    private Timer pollTimer;


    private SeekBar brightnessSeekBar, brightnessSeekBar2;
    RelativeLayout volumeBar;
    private int savedVolume = 0;
    private TextView brightnessText;

    private int brightness;



    @Override
    @SuppressLint({"CommitTransaction", "ClickableViewAccessibility"})
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Builds every view and listener. The root stays INVISIBLE until displayContent makes it
        // visible.
        rootView = inflater.inflate(R.layout.exoplayer, container, false);

        setHasOptionsMenu(true);
        playerArgs = new Bundle();

        // runOnUiThread runs its task at once when already on the main thread, so playerView,
        // progressBar and errorImage exist before the lines below.
        setupPlayerView(rootView);

        controllerContainer = rootView.findViewById(R.id.parent_controller);
        errorText = rootView.findViewById(R.id.error_text_view);
        liveIcon = rootView.findViewById(R.id.water_mark);
        firstChildController = rootView.findViewById(R.id.firstchild_controller);
        headerController = rootView.findViewById(R.id.player_header_controller);

        castContainer = rootView.findViewById(R.id.chromecast_fragment);
        mediaRouteButton = rootView.findViewById(R.id.media_route_button);

        mediaRouteButton.setVisibility(View.GONE);

        // Touching the shared CastContext can throw without Play Services; the error is swallowed
        // and cast setup is left to onActivityCreated.
        try {
            com.google.android.gms.cast.framework.CastContext.getSharedInstance(getActivity());
        } catch (Exception e) {

        }

        castAvailable = false;


        goLiveText = rootView.findViewById(R.id.nextlayout_goliveButton);
        nextButtonText = rootView.findViewById(R.id.playend_goliveButton);
        goLiveText.setOnClickListener(controlClickListener);
        nextButtonText.setOnClickListener(controlClickListener);

        adLayout = rootView.findViewById(R.id.next_video_layout);
        thumbnailView = rootView.findViewById(R.id.next_video_image);
        nextTitleText = rootView.findViewById(R.id.next_video_title);
        TextView autoPlayDescription = rootView.findViewById(R.id.autoPlayDescription);
        castIconView = (ImageView) rootView.findViewById(R.id.playImage);
        autoplayReplay =  rootView.findViewById(R.id.autoplay_replay);
        TextView nextVideoTimer = rootView.findViewById(R.id.nextvideotimer);
        dislikeIcon = rootView.findViewById(R.id.nextvideo_close);
        adLayout.setOnClickListener(controlClickListener);
        adLayout.setVisibility(View.GONE);
        // Tapping the next-video image plays the first card of the loaded section; without one it
        // shows the end controls instead.
        castIconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOverlayVisible(false);
                cancelHideTimer();
                adIndex = -1;
                if(getActivity() != null && !getActivity().isFinishing()) {
                    List<Card> cardList = new ArrayList<>();
                    if(sectionData != null) {
                        cardList = sectionData.getCards();
                        if (cardList != null && sectionData.getCards().size() > 0) {
                            FragmentNavigator.navigateToPath(getActivity(), cardList.get(0).getTarget().getPath());

                            return;
                        }
                    }

                    // setControlsVisible(true) is the end state: action button shown, controls
                    // hidden.
                    setControlsVisible(true);
                }
            }
        });
        // Replay from the autoplay end card, with the same connected-cast branch as the other
        // replay buttons.
        autoplayReplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setOverlayVisible(false);
                cancelHideTimer();
                adIndex = -1;
                if (playbackController != null) {
                    playbackController.trackEvent(com.evberen.ott.constants.AnalyticsManager.playerPageEvent, com.evberen.ott.constants.AnalyticsManager.replayEvent);
                }
                // When getCastState() returns 4, replay goes through displayContent with the stored item and
                // position, and castPending is set first. Any other value resets the local
                // session.
                if (castContext != null && castContext.getCastState() == 4) {
                    castPending = true;
                    displayContent(pendingItem, pendingPosition, ButtonType.NONE);
                }else {
                    resetSession();
                }
            }
        });
        dislikeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing the next-video card disarms the next item and hides the card; on a
                // connected cast device the expanded cast controls are shown in the end state.
                if(countDownTimer != null){
                    countDownTimer.cancel();
                }
                hasNextAction = false;
                hideNextVideo();
                // Unlike the replay handler above, this checks castContext for null before reading
                // getCastState().
                if (castContext != null && castContext.getCastState() == 4) {
                    showChromeCast();
                    setControlsVisible(true);

                }
            }
        });

        posterImage = (ImageView) rootView.findViewById(R.id.temp);
        captionsIcon = rootView.findViewById(R.id.player_captions_icon);
        recordButton = rootView.findViewById(R.id.player_record_icon);
        castIcon = rootView.findViewById(R.id.player_info_icon);
        recordButton.setOnClickListener(controlClickListener);
        castIcon.setOnClickListener(controlClickListener);
        // Caption toggle. Nothing happens before a track selector exists. Turning on calls
        // enableCaptions, and ccEnabled and the icon change only when it reports success, so a
        // stream without text tracks stays off.
        captionsIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportScreen(AnalyticsTracker.PLAYER_CAPTIONS);
                if (trackSelector != null) {
                    if (ccEnabled) {
                        captionManager.disableCaptions();

                        ccEnabled = false;
                        if (playbackController != null) {
                            playbackController.trackEvent(com.evberen.ott.constants.AnalyticsManager.playerPageEvent, com.evberen.ott.constants.AnalyticsManager.subtitlesOffEvent);
                        }
                        captionsIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_player_cc_off));
                    } else if (captionManager.enableCaptions(trackSelector)) {
                        ccEnabled = true;
                        if (playbackController != null) {
                            playbackController.trackEvent(com.evberen.ott.constants.AnalyticsManager.playerPageEvent, com.evberen.ott.constants.AnalyticsManager.subtitlesOnEvent);
                        }
                        captionsIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_player_cc_on));
                    }
                }
            }
        });

        // Opens the video track dialog once tracks are mapped, passing maxBitRateLevel as the
        // current cap.
        muteIcon = rootView.findViewById(R.id.player_settings_icon);
        muteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog opens only when getCurrentMappedTrackInfo() is non-null. maxBitRateLevel stays at its initial
                // 0 unless changed elsewhere.
                if (trackSelector != null && trackSelector.getCurrentMappedTrackInfo() != null) {
                    captionManager.showTrackSelectionDialog(
                            getActivity(),
                            "Video",
                            trackSelector.getCurrentMappedTrackInfo(),
                            0, true, maxBitRateLevel);
                }
            }
        });

        // Shows or hides the related videos panel and its arrow together; updateSections makes
        // this button visible only when the section has cards.
        cardsNavButton = rootView.findViewById(R.id.player_recommendations_icon);
        cardsNavButton.setVisibility(View.GONE);
        cardsNavButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout adContainer = adContainer2;
                if(adContainer != null) {
                    if (adContainer.getVisibility() == View.VISIBLE) {
                        adContainer2.setVisibility(View.GONE);
                        recommendationsArrow.setVisibility(View.GONE);
                    }else {
                        adContainer2.setVisibility(View.VISIBLE);
                        recommendationsArrow.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        shareIcon = rootView.findViewById(R.id.player_share_icon);
        shareIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareContent();
            }
        });

        // Opens the OTP verification screen through FragmentNavigator.startLoadScreen.
        resumeButton = rootView.findViewById(R.id.verifyButton);
        resumeButton.setVisibility(View.GONE);
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance().trackEvent(AnalyticsTracker.PLAYER_OTP);
                FragmentNavigator.startLoadScreen(getActivity(), ScreenType.OTP_VERIFY, BundleKeys.otpVerifyKey, null, 9);
            }
        });

        muteIcon = rootView.findViewById(R.id.player_settings_icon);
        muteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (trackSelector != null && trackSelector.getCurrentMappedTrackInfo() != null) {
                    captionManager.showTrackSelectionDialog(
                            getActivity(),
                            "Video",
                            trackSelector.getCurrentMappedTrackInfo(),
                            0, true, maxBitRateLevel);
                }
            }
        });


        // loadingView and miniControlsView are the same container, so showing the loading view
        // also shows the mini play, pause, replay and close buttons.
        loadingView = miniControlsView = rootView.findViewById(R.id.mini_controls_container);
        pauseIcon =   miniControlsView.findViewById(R.id.play_button);

        pauseIcon.setOnClickListener(controlClickListener);

        pauseButton =  miniControlsView.findViewById(R.id.pause_button);
        pauseButton.setOnClickListener(controlClickListener);

        replayButton =  miniControlsView.findViewById(R.id.replay_button);
        replayButton.setOnClickListener(controlClickListener);

        closeButton =  miniControlsView.findViewById(R.id.close_button);
        closeButton.setOnClickListener(controlClickListener);


        backButton = rootView.findViewById(R.id.player_back_button);
        fullscreenIcon = rootView.findViewById(R.id.player_header_content_icon);
        headerTitle = rootView.findViewById(R.id.player_header_title);
        titleText = rootView.findViewById(R.id.player_header_subtitle);
        durationText = rootView.findViewById(R.id.player_header_subtitle2);
        availableUntilMarker = rootView.findViewById(R.id.availableuntil_marker);
        durationView = rootView.findViewById(R.id.player_marker_tag);

        backButton.setOnClickListener(controlClickListener);

        adBackButton = rootView.findViewById(R.id.ad_player_back_button);
        adBackButton.setOnClickListener(controlClickListener);

        // recommendationsArrow and recommendationsCloseArrow refer to the same view; the listener
        // attached to the latter closes the panel.
        recommendationsArrow = rootView.findViewById(R.id.player_recommendations_right_arrow);
        recommendationsArrow.setVisibility(View.GONE);

        recyclerView = rootView.findViewById(R.id.relatedvideosrecyclerview);
        recyclerView.setHasFixedSize(false);
        recyclerView.setRecycledViewPool(recycledViewPool);
        recyclerView.setNestedScrollingEnabled(true);
        // Vertical list sharing recycledViewPool, which applyGridAdapter clears whenever new data
        // arrives.
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                }
            });
        }

        recyclerView.setLayoutManager(layoutManager);
        gridController = new GridController(this);
        gridController.setFilterDuplicates(false);

        adContainer2 = rootView.findViewById(R.id.relatedvideos_layout);
        adContainer2.setVisibility(View.GONE);

        recommendationsCloseArrow = rootView.findViewById(R.id.player_recommendations_right_arrow);

        recommendationsCloseArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adContainer2.getVisibility() == View.VISIBLE) {
                    adContainer2.setVisibility(View.GONE);
                }
            }
        });

        TextView nextVideoText = rootView.findViewById(R.id.nextvideotext_id);
        actionButton = rootView.findViewById(R.id.player_replay);
        actionButton.setVisibility(View.GONE);
        // End-screen replay. CONNECTED (4) replays on the receiver at pendingPosition;
        // NOT_CONNECTED (2) shows MainActivity's cast dialog unless it was already shown; anything
        // else restarts the local session.
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playbackController != null) {
                    playbackController.trackEvent(com.evberen.ott.constants.AnalyticsManager.playerPageEvent, com.evberen.ott.constants.AnalyticsManager.replayEvent);
                }

                if(castContext != null && isAdded()) {
                    if (castContext.getCastState() == 4) {
                        castPending = true;
                        displayContent(pendingItem, pendingPosition, ButtonType.NONE);
                    } else if (castContext.getCastState() == 2 &&
                            !((MainActivity) getActivity()).castDialogShown) {
                        ((MainActivity) getActivity()).showCastDialog();
                    } else {
                        setOverlayVisible(false);
                        cancelHideTimer();
                        resetSession();
                    }
                }else {
                    setOverlayVisible(false);
                    cancelHideTimer();
                    resetSession();
                }
            }
        });
        // Controls bound to controllerContainer that report back through this fragment's listener
        // interfaces; hidden until playback starts.
        playbackController = new PlayerControls(getActivity(),controllerContainer, this);
        playbackController.setHostListener((PlayerControls.HostListener) this);
        playbackController.hideControls();
        playbackController.setVisibilityListener(new PlayerControls.VisibilityListener() {
            @Override
            public void onVisibilityChanged(int visibility) {
                updateCastButton();
            }
        });

        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);


        // Current music volume, used as the bar's starting position.
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        // The volume bar is also bottomOverlay, faded by hideControlsTask and shown by
        // showBottomOverlay.
        bottomOverlay = volumeBar = rootView.findViewById(R.id.volume_bar);

        overlayLayout = rootView.findViewById(R.id.brightness_bar);
        ImageView volumeIcon = rootView.findViewById(R.id.volume_icon);
        brightnessSeekBar = rootView.findViewById(R.id.brightness_seekBar);
        brightnessSeekBar2 = rootView.findViewById(R.id.volume_seekBar);
        brightnessText = rootView.findViewById(R.id.brightness_text);
        overlayLayout.setOnClickListener(controlClickListener);
        brightnessSeekBar2.setKeyProgressIncrement(1);
        brightnessSeekBar2.setProgress(savedVolume);

        brightnessSeekBar2.setOnSeekBarChangeListener(volumeChangeListener);
        brightnessSeekBar.setKeyProgressIncrement(1);
        // System brightness runs from 0 to 255, so the bar uses that range directly.
        brightnessSeekBar.setMax(255);
        contentResolver = getActivity().getContentResolver();
        getActivity().getWindow();
        // Get the current system brightness
        try {
            brightness = Settings.System.getInt(getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            // Log the case it couldn't be retrieved
            Log.e("Error", "Cannot access system brightness");
            e.printStackTrace();
        }
        // Set the progress of the seek bar based on the system's brightness
        brightnessSeekBar.setProgress(brightness);
        // Shown as a whole percent: a brightness of 128 gives (128 / 255) * 100 = 50.19, printed
        // as 50 %.
        brightnessText.setText((int) ((brightness / 255.0f) * 100) + " %");
        // Register OnSeekBarChangeListener to indicate when the user moves the Seek bar
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Brightness never goes below 20; a progress of 5 writes 20, shown as 7 %.
                if (progress <= 20) {
                    brightness = 20;
                } else {
                    brightness = progress;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // Settings.System writes need WRITE_SETTINGS, granted per app from M on.
                    // Without it the setting and label stay unchanged, and below M nothing is
                    // written.
                    if (Settings.System.canWrite(getActivity())) {
                        Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS,
                                brightness);
                        float curBrightnessValue = brightness;
                        float per = (curBrightnessValue / 255) * 100;
                        brightnessText.setText((int) (per) + " %");
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar arg0) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                    // Without the permission the player pauses and a dialog leads to this app's
                    // details screen in system settings; with it the overlay appears and fades
                    // after 3000 ms.
                    if (!Settings.System.canWrite(getActivity())) {
                        player.setPlayWhenReady(false);
                        overlayLayout.setAlpha(0f); // Hide overlay
                        FragmentNavigator.showDialogByType(getActivity(), DialogType.BRIGHTNESS_DIALOG, new HashMap(), new DialogCallback() {
                            @Override
                            public void onDialogAction(boolean cancel, int position) {
                                final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                                startActivity(intent);
                            }

                            @Override
                            public void onDialogAction(boolean cancel, int position, int value) {

                            }
                        });
                    } else {
                        showOverlay();
                        uiHandler.postDelayed(hideOverlayTask, 3000); // Hide after 3 seconds
                    }
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                uiHandler.postDelayed(hideOverlayTask, 3000); // Hide after 3 seconds
            }
        });

        // Consumes every touch on the volume bar: shows it and schedules a fade 3000 ms later.
        volumeBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                showBottomOverlay();
                controlsHandler.postDelayed(hideControlsTask, 3000); // Hide again after 3 seconds
                return true;
            }
        });

        liTitle =  rootView.findViewById(R.id.li_title);
        episodeTitleText =  rootView.findViewById(R.id.li_subtitle);
        startOverButton =   rootView.findViewById(R.id.btn_last_ch);
        goLiveButton =   rootView.findViewById(R.id.btn_next_startover);
        endButtonText =   rootView.findViewById(R.id.localnowText);
        controlsLayout2 =   rootView.findViewById(R.id.localnowLayout);
        episodesButton =   rootView.findViewById(R.id.btnNextEpisode);

        startOverButton.setOnClickListener(controlClickListener);
        goLiveButton.setOnClickListener(controlClickListener);
        episodesButton.setOnClickListener(controlClickListener);
        rootView.setVisibility(View.INVISIBLE);
        bottomBar = rootView.findViewById(R.id.scrolling_layout);
        episodeCountText = rootView.findViewById(R.id.scrolling_title);
        scrollMessageText = rootView.findViewById(R.id.scrolling_message);
        return rootView;
    }
    /**
     * Last ad URI wrapped around the content. prepareAdMedia compares a new URI against it to
     * choose between a full release and replacing only the loader.
     */
    private Uri adUri;
    private int savedWindowIndex;
    private int savedTrackIndex;
    public boolean isLandscapeMode = false;
    /**
     * Set when the fragment stops or pauses in the background and cleared when it starts or
     * resumes; the NOT_CONNECTED cast callback keeps the player paused while it is set.
     */
    private boolean isCastReady = false;
    boolean isMuted = false;
    String analyticsKey = "";
    String adTagUrl2 = "";
    /**
     * Sent with the analytics start as the last seek value.
     */
    String lastSeekValue = "-1";
    String adBreakId = "-1";
    String bitrateText = "";
    String dataTag = "";
    private boolean isBuffering = false;
    private boolean adPaused = false;
    /**
     * Upcoming program pages. fetchNextPrograms and loadCurrentProgram append to it,
     * refreshMetadata drops ended entries and takes the first one, and stopPlayer clears it.
     */
    private List<ContentPage> nextPrograms = new ArrayList<>();
    private Runnable localPollRunnable = new Runnable() {
        @Override
        public void run() {
            pollLocalNow();
        }
    };
    // The first run starts the concurrent stream session, every later run polls it.
    /**
     * The first run after pollState is set to 1 sends START and moves to state 2. Every later run
     * sends POLL. Nothing here reschedules the runnable.
     * <p>
     * The first run sends START and switches pollState to 2, and later runs send POLL. Error
     * handling sets pollState back to 1, so the next round begins with START again.
     */
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (pollState == 1) {
                pollStreamStatus(ConcurrentStreamStatus.START);
                pollState = 2;
            } else {
                pollStreamStatus(ConcurrentStreamStatus.POLL);
            }
        }
    };
    /**
     * Epoch-ms value from setSeekPosition: the end of the current program, or of the last program
     * fetched by fetchNextPrograms. checkProgramEnd and the fetch error path compare the clock
     * against it.
     */
    private long bufferStartMs = 0L;

    /**
     * Cancels the clock, ads, cast listener and program-end clock, releases the player, then stops
     * stream polling while the fragment is still attached, since stopStreamPolling returns early
     * without an activity.
     */
    @Override
    public void onDestroy() {
        epochTimer.cancel();
        this.releaseAds();
        if (castContext != null && castSession != null) {
            castContext.removeCastStateListener(castSession);
        }
        if (clockHandler != null) {
            clockHandler.removeCallbacks(clockRunnable);
        }
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
        this.releaseControls();
        if (playbackController != null) {
            playbackController.release();
        }
        stopStreamPolling();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * On SDK 23 and below this is where playback stops, matching onStop on newer versions; both
     * act only while MainActivity reports a player state above 0.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (this.isAdded()) {
            releaseControls();
            if (Util.SDK_INT <= 23 && ((MainActivity) this.getActivity()).getPlayerState() > 0) {
                this.adPaused = false;
                this.isBuffering = false;
                // Records a user pause in isBuffering, so onResume or onStart keeps the player
                // paused instead of starting it.
                if (this.player != null && this.player != null && !this.player.getPlayWhenReady()) {
                    this.isBuffering = true;
                }
                // isCastReady makes the cast NOT_CONNECTED callback keep the player paused while
                // the fragment is in the background.
                this.isCastReady = true;
                this.setPlayWhenReady(false);
                // Ends the analytics session and the program-end clock; onResume and onStart
                // create a new AnalyticsManager before calling startPlayback(player, true).
                this.releaseSessionUi();
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = null;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        registerAudioFocus();
        if (this.isAdded()) {
            // On newer SDKs this also runs when the player has been released, which the first time
            // ends in the app restart below unless no session id is stored.
            if ((Util.SDK_INT <= 23 || this.player == null) && ((MainActivity) this.getActivity()).getPlayerState() > 0) {
                this.adPaused = true;
                this.isCastReady = false;
                // A user pause recorded in onPause, or an open upgrade dialog, keeps playback
                // paused.
                if (this.isBuffering || this.paused) {
                    this.setPlayWhenReady(false);
                } else {
                    this.setPlayWhenReady(true);
                }
                // The go-live text appears on the first resume, or when the epoch clock has moved
                // past the last recorded live edge.
                if (playbackController != null && (firstResume || currentEpochTime > playbackController.liveEdgeTime)) {
                    playbackController.showGoLiveText();
                }
                if (null == analyticsHelper) {
                    analyticsHelper = new AnalyticsManager(getActivity());
                }
                startPlayback(player, true);
                onRetryClicked();
                // Without a player the app restarts from SplashScreenActivity in a new, cleared
                // task. isLandscapeMode is set first and only ever set to true, so this happens at
                // most once per fragment instance; with no session id the method returns before
                // the host's resume call.
                if (this.player == null && getActivity() != null && !isLandscapeMode) {
                    isLandscapeMode = true;
                    if (OttSdk.getInstance().getSessionStore().getSid() == null) return;
                    Intent intent = new Intent(getActivity(), SplashScreenActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // setFlags replaces the CLEAR_TOP flag set just above, so the intent carries
                    // only NEW_TASK and CLEAR_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
            // chromeCastHelper is the host activity, stored by onAttach(Activity).
            chromeCastHelper.resume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (this.isAdded()) {
            // SDK 24 and later counterpart of onResume. Unlike onResume it does not consult paused
            // and does not call the host's resume.
            if ((Util.SDK_INT > 23 && ((MainActivity) this.getActivity()).getPlayerState() > 0)) {
                this.adPaused = true;
                this.isCastReady = false;
                if (isBuffering) {
                    this.setPlayWhenReady(false);
                } else {
                    this.setPlayWhenReady(true);
                }
                if (playbackController != null && (firstResume || currentEpochTime > playbackController.liveEdgeTime)) {
                    playbackController.showGoLiveText();
                }
                if (null == analyticsHelper) {
                    analyticsHelper = new AnalyticsManager(getActivity());
                }
                startPlayback(player, true);
                onRetryClicked();
                if (this.player == null && getActivity() != null && !isLandscapeMode) {
                    isLandscapeMode = true;
                    if (OttSdk.getInstance().getSessionStore().getSid() == null) return;
                    Intent intent = new Intent(getActivity(), SplashScreenActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.isAdded()) {
            // SDK 24 and later counterpart of onPause, with the same state capture and teardown.
            if (Util.SDK_INT > 23 && ((MainActivity) this.getActivity()).getPlayerState() > 0) {
                adPaused = false;
                isBuffering = false;
                if (player != null && player != null && !player.getPlayWhenReady()) {
                    isBuffering = true;
                }
                this.isCastReady = true;
                setPlayWhenReady(false);
                releaseSessionUi();
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                countDownTimer = null;
            }
        }
    }

    /**
     * Cancels the polling Timer and clears the field, so later calls do nothing.
     */
    private void stopPolling() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }
    }

    /**
     * Runs every second from clockRunnable. While castReady is set, it asks for the next programs
     * once the clock is within 60 s of the end mark, compared in whole seconds. With an end mark
     * of 3,600,000 ms the threshold is 3,600 − 60 = 3,540 s, so fetching starts when the clock
     * reaches 3,540,000 ms and repeats each second while the end mark stays the same.
     */
    private void checkProgramEnd() {
        if (castReady) {
            Logger2.log("PlayerPosition ", "programEndTime : " + bufferStartMs);
            if (this.currentEpochTime / 1000 >= (this.bufferStartMs / 1000) - 60) {
                fetchNextPrograms();
            }
        }
    }


    /**
     * The ad URL comes from the VMAP or pre-roll entry first, then from the stream's ad info. If
     * neither gives one, the earlier ads are released and no ad source is built.
     */
    private void prepareAdMedia() {
        // Nothing to do while ads are off or the page carries no ad configuration.
        if (!this.adsEnabled || adUrlResponse == null) return;
        String vmapUrl = findVmapUrl();
        if (vmapUrl == null) {
            if (adInfo == null) {
                releaseAds();
                return;
            }
            vmapUrl = adInfo.getStreamAdUrl();
            if (vmapUrl == null) {
                releaseAds();
                return;
            }
        }
        Uri contentUri = Uri.parse(vmapUrl);
        // The earlier ads are fully released only when the ad URI changes. With the same URI only
        // the previous loader is released, since a new one is built below.
        if (!contentUri.equals(adUri)) {
            releaseAds();
            adUri = contentUri;
        } else if (adsLoader != null) {
            adsLoader.release();
            adsLoader = null;
        }
        try {
            // mediaSource must already hold the content source; it is replaced by an ads source
            // wrapping it, which the next prepare then uses.
            mediaSource = buildAdsMediaSource(mediaSource, Uri.parse(vmapUrl));
            if (adsLoader != null) {
                adsLoader.setPlayer(this.player);
            }
        } catch (Exception e) {
            Logger2.log(TAG, this.getActivity().getResources().getString(R.string.ima_not_loaded));
        }
    }

    /**
     * Builds the custom data sent with cast loads: cookies, poll key and interval, content type,
     * the program window for live items, recording flags, seek position, bitrate cap and the first
     * caption track. JSON and null-pointer errors are printed and the partly filled object is
     * still returned.
     */
    private JSONObject buildAnalyticsJson() {
        JSONObject json = new JSONObject();
        try {
            if (cookieHeader.trim().length() > 0) {
                json.put("cookies", cookieHeader);
            }

            json.put("autoPlay", adEnabled);
            if (sessionInfo != null) {
                json.put("pollKey", sessionInfo.getStreamPollKey());
                json.put("pollTime", sessionInfo.getPollIntervalInMillis());
            }

            if (streamResponse != null && streamResponse.getAnalyticsInfo() != null) {
                json.put("contentType", streamResponse.getAnalyticsInfo().getContentType());

                if (streamResponse.getAnalyticsInfo().getContentType() != null && streamResponse.getAnalyticsInfo().getContentType().equalsIgnoreCase("live")) {
                    if (contentPage != null && contentPage.getPageInfo() != null && contentPage.getPageInfo().getAttributes() != null) {
                        json.put("programStartTime", contentPage.getPageInfo().getAttributes().getStartTime());
                        json.put("programEndTime", contentPage.getPageInfo().getAttributes().getEndTime());
                    }
                    // Live items also carry the page path and whether this start is a start over.
                    json.put("currentPagePath", ((MainActivity) getActivity()).lastPagePath);
                    if (buttonType == ButtonType.START_OVER) {
                        json.put("liveStartOver", true);
                    } else {
                        json.put("liveStartOver", false);
                    }
                }
            }
            if (streamResponse != null && streamResponse.getStreamStatus() != null) {
                json.put("totalDuration", streamResponse.getStreamStatus().getTotalDurationInMillis());
            }
            json.put("isCCEnabled", ccEnabled);

            json.put("analytics_id", "YOUR_ANALYTICS_ID");
            json.put("session_id", OttSdk.getInstance().getSessionStore().getSessionId());

            json.put("isRecorded", isRecorded);
            json.put("isRecordingAllowed", isRecordingAllowed);
            json.put("isRecordingDisabled", isRecordingDisabled);
            json.put("seekPositionInMillis", pendingPosition);
            // The cap is sent in bit/s, so a level of 500 becomes 512000.
            json.put("maxBitRateValue", maxBitRateLevel * 1024);
            json.put("deviceId", Device.MOBILE.getValue());
            if (streamResponse != null && streamResponse.getStreams() != null && streamResponse.getStreams().get(0) != null) {
                json.put("streamType", streamResponse.getStreams().get(0).getStreamType());
                // Only the first caption track is sent; without one closeCaptions is an empty
                // string.
                Stream.CloseCaptions closeCaptions = streamResponse.getStreams().get(0).getCloseCaptions();
                if (closeCaptions != null && closeCaptions.getCcList() != null && closeCaptions.getCcList().size() > 0) {
                    JSONObject closedCaptions = new JSONObject();
                    try {
                        closedCaptions.put("trackType", closeCaptions.getCcList().get(0).getFileType());
                        closedCaptions.put("trackFilePath", OttSdk.getInstance().getConfigManager().getContentUrl((closeCaptions.getCcList().get(0).getFilePath())));
                        closedCaptions.put("trackLanguage", closeCaptions.getCcList().get(0).getLanguage());
                        json.put("closeCaptions", closedCaptions);
                    } catch (Exception ee) {

                    }
                } else {
                    json.put("closeCaptions", "");
                }

            } else {
                json.put("closeCaptions", "");
                json.put("streamType", "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NullPointerException nE) {
            nE.printStackTrace();
        }

        return json;
    }

    /**
     * Appends every returned program page to nextPrograms, without the end-time duplicate check
     * loadCurrentProgram uses, and moves the end mark to the last program's end time, which pushes
     * checkProgramEnd's one-minute window forward. On error, once the clock has passed the end
     * mark, the current program is reloaded with the end check.
     */
    final void fetchNextPrograms() {
        if (this.isAdded() && getActivity() != null) {
            OttSdk.getInstance().getConfigManager().loadNextPrograms(((MainActivity) getActivity()).lastPagePath, 4, new ContentService.ContentCallback<NextProgramsList>() {
                @Override
                public void onSuccess(NextProgramsList nextProgramsList) {
                    if (null != nextProgramsList && null != nextProgramsList.getData()) {
                        List<NextProgramsList.NextProgramContentPage> programs = nextProgramsList.getData();
                        final int programsSize = programs.size();

                        for (int index = 0; index < programsSize; index++) {
                            NextProgramsList.NextProgramContentPage program = programs.get(index);
                            if (null != program && null != program.getPageContent()) {
                                nextPrograms.add(program.getPageContent());
                                if (index == programsSize - 1) {
                                    if (program.getEndTime() != null) {
                                        setSeekPosition(program.getEndTime().longValue());
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onError(com.evberen.ottsdk.model.Error error) {
                    // Compared in whole seconds, like checkProgramEnd.
                    if (currentEpochTime / 1000 > bufferStartMs / 1000) {
                        loadCurrentProgram(true);
                    }
                }
            });
        }
    }

    /**
     * Reloads the page at lastPagePath and shows it from position 0; on failure the current item
     * is shown again from 0.
     */
    private void fetchCurrentContent() {
        OttSdk.getInstance().getConfigManager().loadContentPage(((MainActivity) getActivity()).lastPagePath,
                new ContentService.ContentCallback<ContentPage>() {
                    @Override
                    public void onSuccess(ContentPage program) {
                        displayContent(program, 0L, ButtonType.NONE);
                    }

                    @Override
                    public void onError(com.evberen.ottsdk.model.Error error) {
                        displayContent(pendingItem, 0L, ButtonType.NONE);
                    }
                });
    }


    /**
     * Builds a VMAP document with one midroll per ad time slot, each at the slot's offset in
     * seconds and with the ad URL resolved for the slot's duration; returns null without slots.
     * Two slots at offsets 300 and 900 give breaks midroll-0 at 00:05:00 and midroll-1 at
     * 00:15:00.
     */
    private String buildAdTimeSlotVmap() {
        if (adTimeSlots != null) {
            String adVmap = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                    "<vmap:VMAP xmlns:vmap=\"http://www.iab.net/videosuite/vmap\" version=\"1.0\">\n";
            for (int index = 0; index < adTimeSlots.size(); index++) {
                Logger2.log("AdTimeSlots ", "" + adTimeSlots.get(index).getOffset());
                adVmap = adVmap + buildMidrollAdBreak(resolveAdUrl(adTimeSlots.get(index).getDurationInSecs()), "" + adTimeSlots.get(index).getOffset(), index);
            }

            adVmap = adVmap + "</vmap:VMAP>";

            return adVmap;
        } else {
            return null;
        }
    }

    /**
     * Store listing address for this app's package, substituted for APP_STORE_URL in ad URLs.
     */
    private String getAppStoreUrl() {
        final String appPackageName = this.getActivity().getPackageName();
        return "https://play.google.com/store/apps/details?id=" + appPackageName;
    }


    /**
     * The first entry typed vmapurl decides at once: its URL, or null when blank, even if preroll
     * entries exist. Otherwise the last preurl or prerollurl entry wins when longer than one
     * character. Type names are compared without case.
     */
    private String findVmapUrl() {
        adUrlTypes = adUrlResponse.getAdUrlTypes();
        if (adUrlTypes != null && adUrlTypes.size() > 0) {
            String preRollUrl = "";
            for (int index = 0; index < adUrlTypes.size(); index++) {
                if (adUrlTypes.get(index).getUrlType().equalsIgnoreCase("vmapurl")) {
                    return ((adUrlTypes.get(index).getUrl() != null && adUrlTypes.get(index).getUrl().trim().length() > 0) ? adUrlTypes.get(index).getUrl() : null);
                } else {
                    if (adUrlTypes.get(index).getUrlType().equalsIgnoreCase("preurl") || adUrlTypes.get(index).getUrlType().equalsIgnoreCase("prerollurl")) {
                        preRollUrl = adUrlTypes.get(index).getUrl();
                    }
                }

            }
            if (preRollUrl.trim().length() > 1) {
                return preRollUrl;
            } else {
                return null;
            }
        }
        return null;

    }

    /**
     * Builds a VMAP document from the page's ad URL entries: preroll and postroll entries become
     * start and end breaks, and midroll entries, left out while castReady is set, become breaks at
     * the offset and at every interval after it.
     */
    private String buildAdUrlVmap() {
        adUrlTypes = adUrlResponse.getAdUrlTypes();
        if (adUrlTypes != null && adUrlTypes.size() > 0) {
            String adVmap = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                    "<vmap:VMAP xmlns:vmap=\"http://www.iab.net/videosuite/vmap\" version=\"1.0\">\n";
            for (int index = 0; index < adUrlTypes.size(); index++) {
                AdUrlType adUrlType = adUrlTypes.get(index);
                if (adUrlType.getUrlType().equalsIgnoreCase("preurl") || adUrlType.getUrlType().equalsIgnoreCase("prerollurl")) {
                    adVmap = adVmap + buildPrerollVmap(adUrlType.getUrl().trim());
                } else if (adUrlType.getUrlType().equalsIgnoreCase("posturl") || adUrlType.getUrlType().equalsIgnoreCase("postrollurl")) {
                    adVmap = adVmap + buildPostrollVmap(adUrlType.getUrl().trim());
                } else if (!castReady && (adUrlType.getUrlType().equalsIgnoreCase("midurl") || adUrlType.getUrlType().equalsIgnoreCase("midrollurl"))) {
                    String interval = adUrlType.getPosition().getInterval();
                    String offset = adUrlType.getPosition().getOffset();
                    String maxCount = adUrlType.getPosition().getMaxCount();
                    // Requires a player; the value is only logged.
                    long duration = player.getDuration();
                    SdkLogger.log(TAG, "player duration for Ad :: " + duration + " offset :: " + offset + " interval :: " + interval);
                    if (streamResponse != null && streamResponse.getAnalyticsInfo().getContentType().equalsIgnoreCase("live")) {
                        SdkLogger.log(TAG, "stream playing is Live with duration " + duration);
                    }
                    int midrollStartTime = 0;
                    if (offset != null) {
                        try {
                            // An offset, interval or count that does not parse falls back to 0,
                            // which turns that step off.
                            midrollStartTime = Integer.parseInt(offset);
                        } catch (NumberFormatException e) {
                            midrollStartTime = 0;
                        }
                    }
                    int midrollInterval = 0;
                    if (interval != null) {
                        try {
                            midrollInterval = Integer.parseInt(interval);
                        } catch (NumberFormatException e) {
                            midrollInterval = 0;
                        }
                    }
                    int midrollMaxCount = 0;
                    if (maxCount != null) {
                        try {
                            midrollMaxCount = Integer.parseInt(maxCount);
                        } catch (NumberFormatException e) {
                            midrollMaxCount = 0;
                        }
                    }
                    // A positive offset gives the first break at that offset, numbered 0.
                    if (midrollStartTime > 0) {
                        adVmap = adVmap + buildMidrollAdBreak(adUrlType.getUrl().trim(), offset, 0);
                    }
                    if (midrollInterval > 0) {
                        // Without a known content length, midrolls are spread over one hour
                        long totalDuration;
                        if (contentPage != null && contentPage.getStreamStatus() != null
                                && contentPage.getStreamStatus().getTotalDurationInMillis() != null
                                && contentPage.getStreamStatus().getTotalDurationInMillis() > 1000L) {
                            totalDuration = contentPage.getStreamStatus().getTotalDurationInMillis() / 1000L;
                        } else {
                            totalDuration = 3600L;
                        }
                        // Example: offset 600, interval 900, max count 3 and unknown length give
                        // 3600 / 900 = 4 slots, limited to 3. The first break sits at 600 and the
                        // loop runs for indexes 1 and 2, adding breaks at 1500 and 2400. With
                        // offset 0 the first break is left out and the loop still starts at index
                        // 1, so the breaks are 900 and 1800.
                        long midrollCount = totalDuration / midrollInterval;
                        SdkLogger.log(TAG, "Ads  midroll midrollNextStartTime :: " + midrollStartTime + " total duration :: " + totalDuration + " No of Midrolls :: " + midrollCount);
                        long midrollLimit;
                        if (midrollMaxCount > 0) {
                            midrollLimit = Math.min(midrollMaxCount, midrollCount);
                        } else {
                            midrollLimit = midrollCount;
                        }
                        // breakIndex starts at 1 because the offset break takes index 0.
                        for (int breakIndex = 1; breakIndex < midrollLimit; breakIndex++) {
                            midrollStartTime += midrollInterval;
                            SdkLogger.log(TAG, "Ads  midroll midrollNextStartTime :: " + midrollStartTime);
                            adVmap = adVmap + buildMidrollAdBreak(adUrlType.getUrl().trim(), "" + midrollStartTime, breakIndex);
                        }
                    }
                }
            }
            return adVmap + "</vmap:VMAP>";
        }
        return null;
    }

    /**
     * Sends one local status poll when both a data tag and a polling URL are present; the URL's
     * "{sessionId}/{active}" segment becomes the data tag and debugFlag. Each reply, success or
     * failure, queues the next poll after the configured interval only while debugFlag is still
     * true, so the final call after stopPlayer clears it ends the loop.
     */
    private void pollLocalNow() {
        if (dataTag != null && dataTag.trim().length() > 0
                && !AppConfig.localNowPollingUrl.trim().isEmpty()) {
            String pollUrl = AppConfig.localNowPollingUrl;
            pollUrl = pollUrl.replace("{sessionId}/{active}", dataTag + "/" + debugFlag);
            OttSdk.getInstance().getConfigManager().downloadBody(pollUrl, new ContentService.ContentCallback<ResponseBody>() {
                @Override
                public void onSuccess(ResponseBody jsonObject) {
                    Logger2.log("LocalNowPollingRequest : ", jsonObject + "");
                    localPollHandler.removeCallbacks(localPollRunnable);
                    if (debugFlag) {
                        localPollHandler.postDelayed(localPollRunnable, AppConfig.localNowPollingIntervalMs);
                    }
                }

                @Override
                public void onError(com.evberen.ottsdk.model.Error error) {
                    Logger2.log("LocalNowPollingRequest : ", error.getMessage());
                    localPollHandler.removeCallbacks(localPollRunnable);
                    if (debugFlag) {
                        localPollHandler.postDelayed(localPollRunnable, AppConfig.localNowPollingIntervalMs);
                    }
                }
            });
        }
    }

    /**
     * Publishes the poll key as MainActivity's page title, which stopStreamPolling later treats as
     * the mark of an open session, and queues one pollRunnable after the poll interval.
     * sessionInfo must be non-null.
     */
    private void schedulePoll() {
        if (this.getActivity() != null && this.getActivity() instanceof MainActivity) {
            ((MainActivity) this.getActivity()).setPageTitle(sessionInfo.getStreamPollKey());
        }
        pollHandler.removeCallbacks(pollRunnable);
        pollHandler.postDelayed(pollRunnable, sessionInfo.getPollIntervalInMillis().intValue());
    }

    private CaptionManager captionManager;
    private boolean isPlayerReady;
    RelativeLayout controlsLayout;
    private Timer epochTimer;
    public LinearLayout controlsContainer;
    public ContentPage currentContentPage;
    /**
     * Seek bar listener handed to the controls; startPlayback gives it the tracker, and
     * onPlaybackEnded drops it together with the player.
     */
    private PlayerListener playerListener;
    private boolean wasPlayingBeforeUpgrade = false;
    /**
     * Guards registerAudioFocus against a second registration; releaseControls clears it.
     */
    private boolean audioFocusRegistered = false;
    /**
     * Keeps the audio description preference from being applied more than once per item;
     * displayContent resets it.
     */
    private boolean audioDescEnabled = false;
    String defaultCastName = "";
    String castExtra = "";
    /**
     * Blocks repeated playNextSection calls until the next item is shown; resetState clears it.
     */
    public boolean isLoadingNext = false;
    Handler overlayHandler = new Handler();
    Runnable hideOverlayRunnable = new Runnable() {
        @Override
        public void run() {
            overlayLayout.setAlpha(0f);
        }
    };
    /**
     * Starts true; releaseAds sets it false when it releases an IMA loader. While true, both
     * session-release methods pass currentAdPosition to trackAdBreakStart before ending analytics.
     */
    public boolean adPlaying = true;
    public boolean isLive = false;
    public boolean hideSeekButtons = false;
    /**
     * preroll, midroll or postroll, from the pod index of the last started ad.
     */
    private String currentAdPosition = "";
    private Handler clockHandler = new Handler();
    private String recordDialogExtra;

    /**
     * Restarts MainActivity as the launcher entry in a new, cleared task; showMessage calls it
     * instead of showing an error while DialogExtraKeys.dialogFlag is set.
     */
    final void returnToLauncher() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getActivity().startActivity(intent);
    }

    /**
     * Moves the current item to the connected receiver. A non-empty castQueue is sent as a queue,
     * otherwise the single URL in bitrateText; without either an error is shown. The start is the
     * local position when positive, else 0, so a local position of 95,000 ms continues at 95,000
     * on the receiver. Afterwards the cast state listener is removed so later state changes do not
     * load again, and the host is told casting started.
     */
    private void loadChromeCast() {
        Logger2.error("loadChromeCast", "loadChromeCast");
        castDeviceName = castDeviceName.trim().length() > 0 ? castDeviceName : defaultCastName;
        try {
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                castExtra = ((MainActivity) getActivity()).castExtra;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ArrayList queue = castQueue;
        long startPosition = 0L;
        if (queue != null && queue.size() > 0) {
            SimpleExoPlayer simpleExoPlayer = player;
            long position = simpleExoPlayer != null && simpleExoPlayer.getCurrentPosition() > 0L ? player.getCurrentPosition() : startPosition;
            CastHelper.loadRemoteMediaQueue(castContext.getSessionManager().getCurrentCastSession(), castQueue, adTagUrl, position, contentTitle, adPositionKey, bitrateIndex, adIndex, assetTitle, pendingItem, castDeviceName, drmLicenseKey, dataTag, castExtra, buildAnalyticsJson());
            // Keeps the concurrent-stream session polling while the receiver plays.
            schedulePoll();
        } else {
            String url = bitrateText;
            if (url != null && url.length() > 0) {
                SimpleExoPlayer simpleExoPlayer = player;
                long position = simpleExoPlayer != null && simpleExoPlayer.getCurrentPosition() > 0L ? player.getCurrentPosition() : startPosition;
                CastHelper.loadRemoteMedia(castContext.getSessionManager().getCurrentCastSession(), bitrateText, adTagUrl, position, contentTitle, adPositionKey, adIndex, assetTitle, pendingItem, castDeviceName, drmLicenseKey, dataTag, castExtra, buildAnalyticsJson());
                schedulePoll();
            } else {
                showMessage(true, "Unable to play");
            }
        }
        castContext.removeCastStateListener(castSession);
        AppSettings helper = chromeCastHelper;
        if (helper != null) {
            helper.onCastStarted();
        }
    }

    private void playLastChannel() {
        // Path stored by stopPlayer for the last live stream; a blank or absent value does
        // nothing.
        String lastChannel = PreferenceStore.getInstance(getActivity()).getString("lastchannel");
        if (lastChannel != null && lastChannel.trim().length() > 0) {
            OttSdk.getInstance().getConfigManager().loadContentPageById(lastChannel, new ContentService.ContentCallback<ContentPage>() {
                @Override
                public void onSuccess(ContentPage page) {
                    ((MainActivity) getActivity()).setSelectedButton(ButtonType.NONE);
                    ((MainActivity) getActivity()).openContentPage(page);
                }

                @Override
                public void onError(com.evberen.ottsdk.model.Error error) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Registers the focus callback at most once until releaseControls stops it. The flag is set
     * before the callback is attached, so repeat calls return early.
     */
    private void registerAudioFocus() {
        if (audioFocusRegistered) {
            return;
        }
        if (presenter == null) {
            presenter = new AudioFocusManager(activity);
        }
        audioFocusRegistered = true;
        // Focus loss and release pause the player, focus regain plays only a paused player, and
        // setVolume only logs.
        presenter.start(new AudioFocusCallback() {
            @Override
            public void pause() {
                Logger2.log("registerAudioFocus", "CommandPause");
                SimpleExoPlayer simpleExoPlayer = player;
                if (simpleExoPlayer != null) {
                    simpleExoPlayer.setPlayWhenReady(false);
                }
            }

            @Override
            public void resume() {
                SimpleExoPlayer simpleExoPlayer = player;
                if (simpleExoPlayer != null && !simpleExoPlayer.getPlayWhenReady()) {
                    player.setPlayWhenReady(true);
                }
            }

            @Override
            public void setVolume(float volume) {
                Logger2.log("registerAudioFocus", "CommandVolume");
            }

            @Override
            public void setPlaybackEnabled(boolean release) {
                Logger2.log("registerAudioFocus", "CommandRelease");
                SimpleExoPlayer simpleExoPlayer = player;
                if (simpleExoPlayer != null) {
                    simpleExoPlayer.setPlayWhenReady(false);
                }
            }

            @Override
            public void startPlayback() {}
        });
    }

    /**
     * Releases the ads loaders. adsMediaSource is released only while ads are enabled, and then
     * the overlay views added by buildAdsMediaSource are removed; the IMA loader is released in
     * every case. adPaused is cleared first.
     */
    private void releaseAds() {
        adPaused = false;
        if (adsEnabled) {
            AdsLoader mediaSource = adsMediaSource;
            if (mediaSource != null) {
                mediaSource.release();
                adsMediaSource = null;
                adUri = null;
                PlayerView view = playerView;
                if (view != null && view.getOverlayFrameLayout() != null) {
                    playerView.getOverlayFrameLayout().removeAllViews();
                }
            }
        }
        ImaAdsLoader loader = adsLoader;
        if (loader != null) {
            adPlaying = false;
            loader.release();
            adsLoader = null;
        }
    }

    /**
     * Ends the analytics session for a stop: stops the program-end clock, reports stop and clears
     * buffering, releases the tracker and drops analyticsHelper, so startPlayback(player, …) does
     * nothing until a new AnalyticsManager exists.
     */
    private void releaseSessionUi() {
        if (adPlaying) {
            AnalyticsManager aVar = analyticsHelper;
            if (aVar != null) {
                aVar.trackAdBreakStart(currentAdPosition);
            }
        }
        Handler handler = clockHandler;
        if (handler != null) {
            handler.removeCallbacks(clockRunnable);
        }
        if (analyticsHelper != null) {
            analyticsHelper.stopPlayback();
            analyticsHelper.setBuffering(false);
        }
        ExoPlayerTracker tracker = errorListener;
        if (tracker != null) {
            tracker.release();
        }
        analyticsHelper = null;
    }

    /**
     * Variant that releases the analytics player instead of reporting a stop and leaves the
     * program-end clock running; resetView always uses it, and stopPlayer uses it when adEnabled
     * is "true".
     */
    private void releaseSessionUiQuiet() {
        if (adPlaying) {
            AnalyticsManager aVar = analyticsHelper;
            if (aVar != null) {
                aVar.trackAdBreakStart(currentAdPosition);
            }
        }
        if (analyticsHelper != null) {
            analyticsHelper.releasePlayer();
        }
        ExoPlayerTracker tracker = errorListener;
        if (tracker != null) {
            tracker.release();
        }
        analyticsHelper = null;
    }

    /**
     * Fully releases the player after playback ends or when the item is stopped. The selector,
     * caption manager and listener go with it, so the next initializePlayer rebuilds all of them.
     * Player state 0 in MainActivity makes setPlayWhenReady and the lifecycle callbacks leave the
     * player alone.
     */
    private void onPlaybackEnded() {
        if (player != null) {
            Logger2.log("playbackState", "STATE_ENDED : " + player.getCurrentPosition());
            playWhenReady = player.getPlayWhenReady();
            castAvailable = false;
            releaseAds();
            player.seekTo(0);
            player.clearVideoSurface();
            updatePlaybackPosition();
            player.release();
            player = null;
            trackSelector = null;
            captionManager = null;
            playerListener = null;
            if (getActivity() != null) {
                ((MainActivity) getActivity()).setPlayerState(0);
            }
        }
        stopStreamPolling();
        if (playbackController != null) {
            playbackController.resetControls();
        }
        isBuffering = false;
    }

    /**
     * Does nothing while controlsLayout is null.
     */
    private void setOverlayVisible(boolean visible) {
        if (controlsLayout != null) {
            controlsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Daemon timer, so it never keeps the process alive; the first tick runs at once and then
     * every 1000 ms at a fixed rate.
     */
    public void startEpochTimer() {
        EpochTimerTask epochTimerTask = new EpochTimerTask();
        epochTimer = new Timer(true);
        epochTimer.scheduleAtFixedRate(epochTimerTask, 0, 1000);
    }

    /**
     * Collapses the expanded cast view back to local. It returns unchanged unless the fragment is
     * attached and visible, the cast container is showing and isCastActive is false, and also
     * while the end-screen action button is visible.
     */
    public void onCollapse() {
        FragmentActivity activity = getActivity();
        Log.e("TAG","onDismissChromeCast  isAdded : "+isAdded() +" isVisible() : "+ isVisible() + " isPlayerinitiated : "+ isCastActive + " casltlayout visibility is "+ castContainer.getVisibility());
        if (activity == null) {
            Log.e("TAG","onDismissChromeCast activity is null");
        }
        if (activity == null || !isAdded() || castContainer.getVisibility() != View.VISIBLE || !isVisible() || isCastActive) {
            Log.e("TAG","onDismissChromeCast else: "+ isCastActive);
            return;
        }
        Button button = actionButton;
        if (button != null && button.getVisibility() == View.VISIBLE) {
            return;
        }
        stopStreamPolling();
        Log.e("TAG","onDismissChromeCast if: "+ isCastActive);
        hideOverlay();
        mediaRouteButton.setRemoteIndicatorDrawable(getResources().getDrawable(R.drawable.quantum_ic_cast_connected_white_24));
        playWhenReady = true;
    }

    /**
     * Pauses only a player that is set to play; a null player or one already paused is left as it
     * is.
     */
    public void pausePlayback() {
        SimpleExoPlayer simpleExoPlayer = player;
        if (!(simpleExoPlayer == null || (!simpleExoPlayer.getPlayWhenReady() ? 0 : 1) == 0)) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Opens the record sheet for a program whose isRecorded attribute is "false". Any other value,
     * or a page without info or attributes, shows a toast instead, and with no page nothing
     * happens.
     */
    public void showRecordDialog() {
        if (contentPage != null) {
            pageInfo = contentPage.getPageInfo();
            final Configs configs = OttSdk.getInstance().getInitService().getConfigs();
            if (pageInfo != null) {
                PageInfo.Attributes attributes = pageInfo.getAttributes();
                if (attributes != null) {
                    String isRecorded = attributes.getIsRecorded();
                    if (isRecorded != null && isRecorded.equalsIgnoreCase("false")) {
                        String title = contentTitle;
                        String path = pageInfo.getPath();
                        HashMap<String, Object> extra = new HashMap();
                        extra.put("dialog_template_code", attributes.getRecordingForm());
                        extra.put("dialog_key_target_path", path);
                        extra.put("dialog_key_message_title", title);
                        extra.put(DialogExtraKeys.RECORD_EXTRA, recordDialogExtra);
                        extra.put("navigation_fragment", "navigation_player_fragment");
                        infoDialog = FragmentNavigator.showBottomRenderingDialog(getActivity(), DialogType.DIALOG_PLAYER_BOTTOM_RENDERING, extra, null, new DialogActionListener() {
                            @Override
                            public void onButtonAction(Button button, Object obj, ButtonType buttonType) {
                                if (buttonType == ButtonType.RECORD) {
                                    Logger2.error("onButtonClicked", "For Record player action");
                                    PreferenceStore prefs = PreferenceStore.getInstance(getActivity());
                                    // The flag works as a one-shot: it is cleared before handling,
                                    // so one confirmation is processed once.
                                    if (prefs.getBoolean("pref_key_player_start_record")) {
                                        prefs.putBoolean("pref_key_player_start_record", false);
                                        ((MainActivity) getActivity()).refreshOnResume = true;
                                        ((MainActivity) getActivity()).shouldShowPopup = true;
                                        // A program that has already ended is marked recorded, its
                                        // position moved to the end, and the header reloaded
                                        // without the end check; one still running is marked as in
                                        // progress.
                                        if (DateUtils.isPast(Long.parseLong(pageInfo.getAttributes().getEndTime()))) {
                                            recordButton.setTag("REC_ALREADY");
                                            recordButton.setImageDrawable(getResources().getDrawable(R.drawable.recorded_btn));
                                            currentPosition = player != null ? player.getDuration() : 0;
                                            isLive = false;
                                            loadCurrentProgram(false);
                                            return;
                                        }
                                        recordButton.setTag("REC_PROGRESS");
                                        recordButton.setImageDrawable(getResources().getDrawable(R.drawable.rec_sche_btn));
                                        return;
                                    }
                                    return;
                                }
                                if (buttonType == ButtonType.SUBSCRIBE) {
                                    FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
                                    HashMap<String, Object> extra = new HashMap();
                                    extra.put("msg2", configs.getAndroidBuyMessage());
                                    DialogFragment multiDialogFragment = MultiDialogFragment.newMapDialog(DialogType.SUBSCRIBE_DIALOG,extra,null);
                                    supportFragmentManager.beginTransaction().commitAllowingStateLoss();
                                    multiDialogFragment.show(supportFragmentManager, "subscriptionpopup");
                                } else if (buttonType == ButtonType.UPGRADE) {
                                    // Remembers whether playback was running, so button 0 of the
                                    // upgrade dialog resumes it only in that case; paused keeps
                                    // onResume from starting the player until the dialog closes.
                                    if ((player == null || !player.isPlaying()) && !autoPlay) {
                                        wasPlayingBeforeUpgrade = false;
                                    } else {
                                        pausePlayback();
                                        wasPlayingBeforeUpgrade = true;
                                    }
                                    paused = true;
                                    FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
                                    HashMap<String, Object> extra = new HashMap();
                                    extra.put("msg2", configs.getAndroidUpgradeMessage());
                                    DialogFragment multiDialogFragment = MultiDialogFragment.newMapDialog(DialogType.SUBSCRIBE_DIALOG,extra,new DialogCallback() {
                                        @Override
                                        public void onDialogAction(boolean positive, int which) {
                                            if (which == 0 && wasPlayingBeforeUpgrade) {
                                                setPlayWhenReady(true);
                                                playbackController.updateGoLiveButton();
                                            }
                                            paused = false;
                                        }

                                        @Override
                                        public void onDialogAction(boolean positive, int which, int value) {
                                        }
                                    });
                                    supportFragmentManager.beginTransaction().commitAllowingStateLoss();
                                    multiDialogFragment.show(supportFragmentManager, "subscriptionpopup");
                                }
                            }

                            @Override
                            public void onActionResult(boolean success, Object data) {}

                            @Override
                            public void onDismiss() {}
                        });
                        return;
                    }
                }
            }
            Toast.makeText(getActivity(), "Something went wrong!!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Navigates to the first card of the section. isLoadingNext blocks repeated calls and stays
     * set after navigating until the next item is displayed; it is also reset when there is no
     * card to play.
     */
    public void playNextSection() {
        if (isLoadingNext) {
            return;
        }
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        isLoadingNext = true;
        List<Card> list = new ArrayList();
        if (sectionData != null && sectionData.getCards() != null && sectionData.getCards().size() > 0) {
            list = sectionData.getCards();
        }
        if (list != null && list.size() > 0) {
            ((MainActivity) getActivity()).setScreenName(com.evberen.ott.constants.AnalyticsManager.playerPageName);
            FragmentNavigator.navigateToPath(getActivity(), list.get(0).getTarget().getPath());
            return;
        }
        isLoadingNext = false;
        setControlsVisible(true);
    }

    /**
     * Ends the concurrent-stream session. It needs a session, an activity and the non-empty page
     * title set by schedulePoll; clearing the title before the request means repeated calls send a
     * single request. The poll key goes through deleteAccount, and either reply removes the queued
     * poll.
     */
    public void stopStreamPolling() {
        if (sessionInfo == null || getActivity() == null) {
            return;
        }
        if(((MainActivity) getActivity()).getPageTitle() == null || ((MainActivity) getActivity()).getPageTitle().trim().length() <= 0){
            return;
        }
        // 4 is the connected cast state; the receiver keeps the stream session then
        if(castContext != null && (castContext == null || castContext.getCastState() == 4)){
            return;
        }
        ((MainActivity) getActivity()).setPageTitle("");
        OttSdk.getInstance().getServiceManager().deleteAccount(sessionInfo.getStreamPollKey(), new UserService.Callback2<String>() {
            @Override
            public void onSuccess(String result) {
                pollHandler.removeCallbacks(pollRunnable);
            }

            @Override
            public void onError(com.evberen.ottsdk.model.Error error) {
                pollHandler.removeCallbacks(pollRunnable);
            }
        });
    }

    /**
     * Restarts the current item locally: fresh analytics, the next item re-armed when a section is
     * known, and either a new player when it was released or the existing source prepared again.
     */
    public void resetSession() {
        countDownTimer = null;
        analyticsHelper = new AnalyticsManager(getActivity());
        if (sectionData != null) {
            hasNextAction = true;
        }
        if (player == null) {
            initializePlayer(playerArgs);
        } else {
            startPlayback();
        }
        setControlsVisible(false);
    }

    /**
     * Disarms both end actions and shows the plain end state.
     */
    public void clearFlags() {
        hasStreamEndPage = false;
        hasNextAction = false;
        setControlsVisible(false);
    }

    public void showBottomOverlay() {
        bottomOverlay.setAlpha(1f);
    }

    /**
     * Shows the expanded cast controls for pendingItem. The fragment is created once and refreshed
     * on every call, and it repeats any error currently visible in the local controls.
     */
    public void showChromeCast() {
        Logger2.error("stateChangedOnCastConnected", "showChromeCast");
        fragmentTransaction = fragmentManager.beginTransaction();
        if (getActivity() != null & isAdded()) {
            fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
            if (castPlayer == null) {
                castPlayer = new ExpandedControlsFragment();
            }
            castPlayer.setContent(pendingItem, ccEnabled, castReady);
            castPlayer.setCollapseListener(this);
            castPlayer.setSeekButtonsHidden(hideSeekButtons);
            if (!castPlayer.isAdded()) {
                castPlayer.setPlaybackListener(new CastPlaybackListener() {
                    @Override
                    public void onPlaybackReady() {
                        // When the receiver reports back, an armed next item is played locally
                        // after a state reset and stopStreamPolling runs; otherwise the end
                        // controls show.
                        castDeviceName = "";
                        pendingState = -1;
                        Logger2.error("chromecast", "onPlayBackCompleted : " + hasNextAction);
                        if (hasNextAction) {
                            resetState();
                            if (getActivity() != null && isAdded()) {
                                ((MainActivity) getActivity()).expandMiniPlayer();
                            }
                            setVideoVisible(true);
                            stopStreamPolling();
                            playNextSection();
                        } else {
                            setControlsVisible(true);
                        }
                    }
                });
                fragmentTransaction.replace(R.id.chromecast_fragment, castPlayer);
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
        castContainer.setVisibility(View.VISIBLE);
        if (castPlayer != null) {
            castPlayer.refreshState();
            if (playbackController != null && playbackController.getErrorView() != null && playbackController.getErrorView().getVisibility() == View.VISIBLE) {
                castPlayer.showError(playbackController.getErrorView().getText().toString());
            }
        }
    }
    Bundle savedState;
    /**
     * The volume bar, faded by alpha only, so it keeps its place and keeps receiving touches.
     */
    RelativeLayout bottomOverlay;
    private FragmentActivity hostActivity;
    DataSource.Factory dataSourceFactory;
    boolean isStarted;
    private int selectedIndex;
    private boolean isOverlayShown=false;
    public boolean adPlaying2 = true;
    public LinearLayout loadingLayout;
    String channelName = "";
    /**
     * hasNextAction decides what STATE_ENDED does: true plays the next section, false resets the
     * view. A next_video stream-end event or a loaded next section arms it.
     */
    boolean hasStreamEndPage = false, hasNextAction = false;

    /**
     * Runs on the Timer thread and hands the increment to the main thread, so currentEpochTime
     * only changes there. Ticks are skipped while the fragment is detached, and because the first
     * tick runs at once the value runs up to one second ahead: created at W, after 2.5 s three
     * ticks have run and it reads W + 3000.
     */
    class EpochTimerTask extends TimerTask {
        @Override
        public void run() {
            if ( getActivity() != null ) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        com.evberen.ott.utils.Logger2.log("currentEpochTime : " + currentEpochTime, "  currentTimeMillis : " + System.currentTimeMillis());
                        currentEpochTime += 1000;
                    }
                });
            }
        }
    }

    /**
     * Runs on the next loop of the main thread. It brings back the ad overlay while an ad plays or
     * an overlay is flagged and, when a cast device is connected, the expanded cast layout.
     */
    public void showOverlayLayoutIfAny() {
        com.evberen.ottsdk.utils.Logger2.log("showOverLayLayoutIfAny","showOverLayLayoutIfAny");
        if (streamResponse == null)
            return;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if ( player!=null && (player.isPlayingAd() || isOverlayShown) ) {
                    try {
                        playerView.getOverlayFrameLayout().setVisibility(View.VISIBLE);
                    } catch (Exception exception) {
                        exception.getMessage();
                    }
                }
                // cast state 4: connected
                if ( castContext!=null && castContext.getCastState() == 4) {
                    try {
                        if (castPlayer != null) {
                            if (castPlayer.getParentLayout() != null)
                                castPlayer.getParentLayout().setVisibility(View.VISIBLE);
                        }
                        onCastConnected();
                        mediaRouteButton.setRemoteIndicatorDrawable(getResources().getDrawable(com.frndlytv.R.drawable.mr_button_connecting_dark));
                    } catch ( Exception e ) {

                    }
                }
            }
        },0 );
    }

    /**
     * End state with no next item: releases the player, releases analytics without a stop report,
     * and shows the end controls with loading and controls hidden.
     */
    public void resetView() {
        onPlaybackEnded();
        releaseSessionUiQuiet();
        setControlsVisible(true);
        playbackController.hideLoading();
        playbackController.hideControls();
        liveIcon.setVisibility(View.GONE);
    }

    /**
     * Calls onPause directly, so on SDK 23 and below the local player pauses and analytics end
     * before the cast controls show; on newer SDKs onPause's inner branch does not run.
     */
    public void onCastConnected() {
        com.evberen.ottsdk.utils.Logger2.log("stateChangedOnCastConnected","stateChangedOnCastConnected");
        onPause();
        showChromeCast();
    }

    /**
     * Stops the current item. On a connected cast device the session stays up: only the cast state
     * listener is removed, the next item is armed and the local video hidden. Otherwise the
     * controls, cast fragment, player and analytics are torn down and the view hidden. In both
     * cases metadata fields and the queued programs are cleared.
     */
    public void stopPlayer() {
        com.evberen.ottsdk.utils.Logger2.log("stopPlayer","stopPlayer");
        cookieHeader = "";
        adPositionKey = "";
        metaText = "";
        drmUrl = "";
        availableUntilText = "";
        adTitle = "";
        channelName = "";
        nextPrograms.clear();

        isAdsLoaded = false;

        stopPolling();
        // This last local poll carries false and does not reschedule.
        if ( debugFlag ) {
            debugFlag = false;
            pollLocalNow();
        }

        if ( player != null && player.isPlayingAd() ) {
            playerView.getOverlayFrameLayout().setVisibility(View.GONE);
        }
        if (castContext != null && castContext.getCastState() == 4) {
            castContext.removeCastStateListener(castSession);
            hasNextAction = true;
            if ( playerView!= null && playerView.getVideoSurfaceView() != null ) {
                playerView.getVideoSurfaceView().setVisibility(View.INVISIBLE);
                playerView.setVisibility( View.INVISIBLE );
            }
        } else {
            if ( playbackController != null ) {
                playbackController.release();
                playbackController.resetControls();
            }
            if ( castFragment != null ) {
                castFragment.detachFromSession();
            }
            onPlaybackEnded();
            if ( rootView != null ) {
                rootView.setVisibility(View.INVISIBLE);
            }

            // adEnabled becomes "true" when STATE_ENDED hands over to the next section, and then
            // the quieter release is used.
            if ( adEnabled.equalsIgnoreCase("true") ) {
                releaseSessionUiQuiet();
            } else {
                releaseSessionUi();
            }
            if ( playerView!= null && playerView.getVideoSurfaceView() != null ) {
                playerView.getVideoSurfaceView().setVisibility(View.INVISIBLE);
                playerView.setVisibility( View.INVISIBLE );

            }
            hasNextAction = false;
            hasStreamEndPage = false;
        }
        if ( clockHandler != null)
            clockHandler.removeCallbacks( clockRunnable );
        // Remembers a live stream's page path as "lastchannel"; without a stored page and stream
        // the last-channel button is hidden.
        if(contentPage2!=null && currentStream!=null) {
            if(currentStream.getAnalyticsInfo().getContentType()!=null && currentStream.getAnalyticsInfo().getContentType().equalsIgnoreCase("live")){
                PreferenceStore.getInstance(getActivity()).putString("lastchannel",contentPage2.getPageInfo().getPath());
            }
        }
        else {
            startOverButton.setVisibility(View.GONE);
        }
        // Outside a cast connection the concurrent-stream loop stops here; while connected it
        // keeps running for the receiver.
        if (castContext==null || castContext.getCastState() != 4 ) {
            if ( pollHandler != null )
                pollHandler.removeCallbacks( pollRunnable );
        }
    }

    /**
     * On the end screen the header toggles by itself: one tap shows it and schedules a hide, the
     * next hides it, and MainActivity player state 2 keeps it hidden. Otherwise the controls
     * toggle.
     */
    public void toggleControls() {
        if (actionButton.getVisibility() == View.VISIBLE) {
            if (((MainActivity) getActivity()).getPlayerState() != 2) {
                headerController.setVisibility(View.VISIBLE);
                firstChildController.setVisibility(View.GONE);
                if (playbackController != null && playbackController.controlsHidden) {
                    playbackController.controlsHidden = false;
                    playbackController.scheduleHide();
                } else {
                    playbackController.controlsHidden = true;
                    headerController.setVisibility(View.GONE);
                }
            } else {
                headerController.setVisibility(View.GONE);
            }
        } else {
            if ( playbackController != null )
                playbackController.toggleControls();
        }
    }

    /**
     * Acts only when the last state was ENDED (4) and a next item is armed: the action button
     * gives way to the next-item layout.
     */
    public void onRetryClicked() {
        if ( controlsLayout != null && retryCount == 4 && hasNextAction ) {
            if ( actionButton != null && actionButton.getVisibility() == View.VISIBLE ) {
                countDownTimer = null;
            }
            setControlsVisible(false);
            refreshControlsLayout();
        }
    }

    /**
     * Brings back the error text that onCastDisconnected swapped for the warning icon, and hides
     * the icon.
     */
    public void hideErrorView() {
        if (isErrorHidden) {
            isErrorHidden = false;
            if (errorText != null) {
                errorText.setVisibility(View.VISIBLE);
            }
        }
        if (errorImage != null) {
            errorImage.setVisibility(View.GONE);
        }
    }

    /**
     * Next-item controls: shown only outside castReady with a known section, kept hidden during
     * ads and in MainActivity player state 2.
     */
    @Override
    public void refreshControlsLayout() {
        if ( controlsLayout != null ) {
            controlsLayout.setVisibility(View.GONE);
            if ( !castReady && sectionData != null ) {
                if ( adPlaying2 && player != null && player.isPlayingAd() ) {
                    return;
                }
                if (getActivity()!=null && ((MainActivity)getActivity()).getPlayerState() == 2) {
                    controlsLayout.setVisibility(View.GONE);
                } else {
                    controlsLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    /**
     * Called by the controls; tells the host and closes the related videos panel.
     */
    @Override
    public void closeAdContainer() {
        if(chromeCastHelper!=null) {
            chromeCastHelper.onAdContainerClosed();
            if (adContainer2.getVisibility() == View.VISIBLE) {
                adContainer2.setVisibility(View.GONE);
            }
        }

    }
    /**
     * Asks the player to load again after an error it is holding.
     */
    @Override
    public void retryPlayback() {
        player.retry();
    }

    @Override
    public void hideControlsLayout() {
        if ( controlsLayout != null && controlsLayout.getVisibility() == View.VISIBLE ) {
            controlsLayout.setVisibility( View.GONE );
        }
    }

    /**
     * PlayerControls asks for the next-video prompt near the end of an item; the next-video
     * layout is shown only when a next item is armed.
     */
    @Override
    public void showNextVideo() {
        if (hasNextAction) {
            isNextVisible = true;
            adLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Also run by the dislike handler; isNextVisible follows the layout's state.
     */
    @Override
    public void hideNextVideo() {
        isNextVisible = false;
        adLayout.setVisibility(View.GONE);
    }

    @Override
    public void onAdIndexChanged(int adIndex) {
        this.adIndex = adIndex;
    }

    public void cancelHideTimer() {
        if ( countDownTimer != null ) {
            countDownTimer.cancel();
        }
    }

    /**
     * Builds the listener that reacts to cast state changes while the fragment is attached.
     * Connected with a stream URL and visible: pause locally, then on the next loop show the cast
     * controls, end local analytics and load the item on the receiver. Not connected and visible:
     * play again unless the user paused or the fragment is in the background. Connecting: pause
     * and adjust the mini player.
     */
    @NonNull
    public com.google.android.gms.cast.framework.CastStateListener createCastSessionListener() {
        return new com.google.android.gms.cast.framework.CastStateListener() {
            @Override
            public void onCastStateChanged(int state) {
                // The state argument is not used. The current state is read back from
                // castContext.getCastState() on every callback.
                if ( castContext!=null && isAdded() ) {
                    // cast states: 2 not connected, 3 connecting, 4 connected
                    if (castContext.getCastState() == 4) {
                        if ( bitrateText!=null && bitrateText.length()>0 && isVisible() ) {
                            setPlayWhenReady(false);
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    onCastConnected();
                                    releaseSessionUi();
                                    loadChromeCast();
                                    isCastActive = false;
                                    isFullscreen = true;
                                }
                            });

                        }
                    } else if (castContext.getCastState() == 2 && isVisible()) {
                        mediaRouteButton.setRemoteIndicatorDrawable(getResources().getDrawable(com.frndlytv.R.drawable.quantum_ic_cast_connected_white_24));
                        castAvailable = true;
                        // isBuffering records a user pause and isCastReady a background stop, both
                        // set by the lifecycle callbacks.
                        if (!isBuffering && !isCastReady) {
                            setPlayWhenReady(true);
                        } else {
                            setPlayWhenReady(false);
                        }
                    } else if (castContext.getCastState() == 3) {
                        setPlayWhenReady(false);
                        com.evberen.ottsdk.utils.Logger2.log("connecting state", "+++++++++++" + ((MainActivity) getActivity()).watchWhileLayout.currentState);
                        // In watch layout states 2 and 0 the mini player is left and cast loading
                        // shown, with true or false for the two states; in any other state the
                        // cast controls open at once.
                        if (((MainActivity) getActivity()).watchWhileLayout.currentState == 2) {
                            ((MainActivity) getActivity()).exitMiniPlayer();
                            ((MainActivity) getActivity()).showCastLoading(true);
                        } else if (((MainActivity) getActivity()).watchWhileLayout.currentState == 0) {
                            ((MainActivity) getActivity()).exitMiniPlayer();
                            ((MainActivity) getActivity()).showCastLoading(false);
                        } else {
                            onCastConnected();
                            showOverlayLayoutIfAny();
                        }
                        mediaRouteButton.setRemoteIndicatorDrawable(getResources().getDrawable(com.frndlytv.R.drawable.mr_button_connecting_dark));
                    }
                }
            }
        };
    }

    /**
     * Returns the item being shown, for the cast code.
     */
    public Object getCastSurface() {
        return pendingItem;
    }

    /**
     * Alpha only, so the bar keeps its layout and touches.
     */
    public void fadeOutBottomOverlay() {
        bottomOverlay.setAlpha(0);
    }

    public void hideOverlay() {
        if ( castContainer !=null && castContainer.getVisibility() == View.VISIBLE ) {
            castContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Local view after the receiver disconnects: controls and overlays hidden, the two loading
     * indicators swapped, and visible error text replaced by the warning icon, remembered in
     * isErrorHidden so hideErrorView can bring it back.
     */
    public void onCastDisconnected() {
        if ( playbackController != null ) {
            playbackController.hideControls();
            errorImage.setVisibility(View.GONE);
            if (player != null && player.isPlayingAd()) {
                playbackController.hideAdControls();
            }
        }
        overlayLayout.setAlpha(0);
        bottomOverlay.setAlpha(0);
        if ( playbackController.loadingBar.getVisibility() == View.VISIBLE ) {
            playbackController.loadingBar.setVisibility( View.GONE );
            progressBar.setVisibility( View.VISIBLE );
        } else if( progressBar.getVisibility() == View.VISIBLE ) {
            playbackController.loadingBar.setVisibility( View.VISIBLE );
            progressBar.setVisibility( View.GONE );
        }
        if ( errorText != null && errorText.getVisibility() == View.VISIBLE ) {
            isErrorHidden = true;
            errorText.setVisibility(View.GONE);
            errorImage.setVisibility(View.VISIBLE);
        }
    }

    public void hideCastOverlay() {
        if ( playbackController!=null ) playbackController.hideLoading();
        if ( castPlayer != null && castPlayer.getParentLayout()!=null && castPlayer.getParentLayout().getVisibility() == View.VISIBLE ) {
            castPlayer.getParentLayout().setVisibility(View.INVISIBLE);
        }
        if ( player!=null && player.isPlayingAd() ) {
            playerView.getOverlayFrameLayout().setVisibility(View.GONE);
        }
    }

    /**
     * Application data source factory with the shared bandwidth meter only when asked; the DRM
     * license callback uses it.
     */
    private HttpDataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        return ((OTTApplication) getActivity().getApplication()).createDataSource(
                useBandwidthMeter ? bandwidthMeter : null );
    }

    /**
     * Loads the page at lastPagePath. With checkEnd and an end time, the page is queued as a next
     * program unless a queued page has the same end time, and the end mark moves to it; otherwise
     * the page replaces the header metadata.
     */
    private void loadCurrentProgram(final boolean checkEnd) {
        if ( !isAdded() || getActivity() == null )
            return;
        OttSdk.getInstance().getConfigManager().loadContentPage(((MainActivity)getActivity()).lastPagePath, new ContentService.ContentCallback<ContentPage>() {
            @Override
            public void onSuccess(ContentPage contentPage) {
                backgroundImageUrl = "";
                if (contentPage != null && contentPage.getPageInfo() != null) {
                    PageInfo pageInfo = contentPage.getPageInfo();
                    PageInfo.Attributes atts = pageInfo.getAttributes();
                    if (atts == null)
                        return;
                    if (checkEnd && atts.getEndTime().trim().length() > 0) {
                        if ( nextPrograms == null || nextPrograms.size() == 0 ) {
                            nextPrograms.add(contentPage);
                            setSeekPosition(Long.parseLong(atts.getEndTime()));
                        } else {
                            int size = nextPrograms.size();
                            boolean dup = false;
                            for ( int i = 0; i < size; i++ ) {
                                PageInfo pi = nextPrograms.get(i).getPageInfo();
                                if ( pi!= null ) {
                                    PageInfo.Attributes at = pi.getAttributes();
                                    if ( at!= null ) {
                                        // Duplicates are detected by end time alone, compared as
                                        // strings. A page ending at the same instant as a queued
                                        // one is never queued twice, so setSeekPosition is not
                                        // triggered again for it.
                                        if ( at.getEndTime()!=null && at.getEndTime().equalsIgnoreCase(atts.getEndTime()) ) {
                                            dup = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            if ( !dup ) {
                                nextPrograms.add(contentPage);
                                setSeekPosition(Long.parseLong(atts.getEndTime()));
                            }
                        }
                    } else {
                        updateMetadata(contentPage);

                    }
                }
            }

            @Override
            public void onError(com.evberen.ottsdk.model.Error error) {
            }
        });
    }

    /**
     * true shows the end state: in the mini player (loading view shown, player state not 1) only
     * the replay button, otherwise the action button with controls and loading hidden. false hides
     * the action button. The stream-end button follows the argument only when the page has an end
     * page and player state is not 2.
     */
    final void setControlsVisible(boolean visible) {
        if ( visible ) {
            if ( loadingView.getVisibility() == View.VISIBLE && getActivity()!=null && isAdded() && ((MainActivity) getActivity() ).getPlayerState() != 1) {
                loadingView.setVisibility(View.VISIBLE);
                actionButton.setVisibility(View.GONE);
                pauseButton.setVisibility(View.GONE);
                pauseIcon.setVisibility(View.GONE);
                replayButton.setVisibility(View.VISIBLE);
            } else {
                playbackController.hideControls();
                loadingView.setVisibility(View.GONE);
                if ( actionButton !=null ) actionButton.setVisibility(visible? View.VISIBLE : View.GONE);
            }
        } else {
            if ( actionButton !=null ) actionButton.setVisibility(visible? View.VISIBLE : View.GONE);
        }
        if (hasStreamEndPage && nextButtonText!=null && ((MainActivity) getActivity() ).getPlayerState() != 2 ) {
            nextButtonText.setVisibility(visible? View.VISIBLE : View.GONE);
        } else {
            if ( nextButtonText !=null ) nextButtonText.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the play flag only to a live player while attached and while MainActivity's player
     * state is not 0. On a connected cast device the local player is always paused, since the
     * receiver plays. The cast container is hidden when neither the cast context nor the cast
     * manager is connected.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        if ( player!=null && isAdded() ) {
            if (((MainActivity) getActivity()).getPlayerState() != 0) {
                if (castContext != null && castContext.getCastState() == 4) {
                    player.setPlayWhenReady(false);
                } else
                    player.setPlayWhenReady(playWhenReady);
            }
        }
        if ( (castContext==null || castContext.getCastState() != 4) && (castManager==null || !castManager.isConnected()) ) {
            hideOverlay();
        }
    }
    /**
     * INVISIBLE rather than GONE keeps the player's layout space.
     */
    public void setVideoVisible( boolean visible ){
        if ( playerView!=null ) {
            playerView.setVisibility( visible ? View.VISIBLE : View.INVISIBLE );
            if ( playerView!= null && playerView.getVideoSurfaceView() != null ) {
                playerView.getVideoSurfaceView().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * The host activity must implement AppSettings; the cast fails otherwise.
     */
    @Override
    public void onAttach( Activity activity ) {
        super.onAttach( activity );
        chromeCastHelper = (AppSettings) activity;
    }
    private void showMessage(int errorString) {
        showToast(getString(errorString));
    }
    /**
     * Moves the header to the next program once the current one is over. With getNextProgram,
     * queued pages that already ended are dropped first. Then, if the idle check lets playback
     * continue and the clock is past the current end, the first queued page becomes current.
     * Example: queue ending at 1,800,000 and 3,600,000 ms, clock 2,700,000, current end 1,800,000:
     * the first entry is dropped as ended and the second becomes current.
     */
    public void refreshMetadata(boolean getNextProgram) {
        if ( getNextProgram && nextPrograms != null && nextPrograms.size() > 0 ) {
            int size = nextPrograms.size();
            if ( size > 0 ) {
                int i = 0;
                while (i < size) {
                    PageInfo pi = nextPrograms.get(i).getPageInfo();
                    if (pi != null) {
                        PageInfo.Attributes at = pi.getAttributes();
                        if (at != null) {
                            if (at.getEndTime() != null) {
                                if ( Long.parseLong(at.getEndTime()) < currentEpochTime ) {
                                    nextPrograms.remove(nextPrograms.get(i));
                                    size -= 1;
                                    // the next entry has moved into index i
                                    continue;
                                }
                            }
                        }
                    }
                    i++;
                }
            }
        }
        com.evberen.ott.utils.Logger2.log("getUpdateMetadata ","exopl 1");
        com.evberen.ott.utils.Logger2.log("getUpdateMetadata ","currentEpochTime : " + currentEpochTime);
        com.evberen.ott.utils.Logger2.log("getUpdateMetadata ","currentProgramEndTime : " + currentProgramEndTime);
        ContentPage cpTemp = null;
        // showSubscribeDialog may itself pause and open the idle dialog; when it returns true the
        // program stays unchanged.
        if ( getActivity() != null && !showSubscribeDialog(((MainActivity) getActivity()).getPlayerState() == 2)  ) {

            if ( currentEpochTime > currentProgramEndTime ) {
                if (nextPrograms != null && nextPrograms.size() > 0) {
                    cpTemp = nextPrograms.get(0);
                    com.evberen.ott.utils.Logger2.log("getUpdateMetadata ", "exopl 2 " + cpTemp);
                    nextPrograms.remove(0);
                }
            }
        }
        com.evberen.ott.utils.Logger2.log("getUpdateMetadata ","exopl 3");
        // When nothing advanced cpTemp is null, and updateMetadata ignores it.
        updateMetadata( cpTemp );
    }

    public TextView infoText;
    PlayerOverlay playerOverlay;
    private boolean isPaused = false;
    private boolean isFullScreen = false;
    boolean isCasting = false;
    String contentName = "";
    String streamId = "";
    int bufferCount = 0;
    Handler liveStatusHandler = new Handler();
    private boolean showControls = true;
    /**
     * Set when a start over must wait for the player or an ad; READY and the ad COMPLETED event
     * run seekToStartTime and clear it, and startPlayback also clears it.
     */
    public boolean restartPending = false;
    private boolean isLocked = false;
    boolean isRetrying = false;
    boolean isDrmContent = false;

    public void setControllerVisibility(boolean barVisibility) {
        if (playbackController != null) {
            playbackController.setSeekBarToBottom(barVisibility);
        }
    }


    /**
     * Idle check for live streams. When the viewer is off the live edge and the clock has reached
     * programEndTime plus idleDurationLiveSecs times the program duration, the player pauses and a
     * Watch Live dialog opens; true is returned only when a new dialog is shown. With a duration
     * of 3,600,000 and a setting of 1, it fires 3,600,000 ms after programEndTime. A dialog
     * already showing keeps the pause and returns false.
     */
    public boolean showSubscribeDialog(boolean needAddEvent) {

        // Pauses playback once the viewer has stayed behind the live edge for too long
        if (getActivity() != null && AppConfig.idleDurationLiveSecs > 0 && player != null && playbackController != null &&
                !playbackController.atLiveEdge
                && currentEpochTime >= playbackController.programEndTime + (long) (AppConfig.idleDurationLiveSecs * playbackController.getProgramDuration())
        ) {
            player.setPlayWhenReady(false);
            if (needAddEvent)
                ((MainActivity) getActivity()).onPlayerIdle();

            if (subscribeDialog != null && subscribeDialog.isDialogShowing()) {


                return false;
            }
            HashMap<String, Object> data = new HashMap<>();
            data.put("msg2", AppConfig.idleLiveExceededMessage);
            data.put("button1", AppConfig.idleLiveButtonText.trim().length() > 0 ? AppConfig.idleLiveButtonText : "Watch Live");

            subscribeDialog = FragmentNavigator.showDialogByType(getActivity(), DialogType.SUBSCRIBE_DIALOG, data, new DialogCallback() {
                @Override
                public void onDialogAction(boolean isSuccess, int position) {

                    isManualControl = true;

                    // After a behind-live-window error the source is prepared again; otherwise the
                    // controls return to the live edge on the existing source.
                    if (isAdsLoaded) {
                        startPlayback();
                    } else {
                        if (playbackController != null) {
                            refreshMetadata(true);
                            playbackController.seekToLive();
                            playbackController.updateGoLiveButton();
                        }
                        if (player != null) player.setPlayWhenReady(true);
                    }


                }

                @Override
                public void onDialogAction(boolean isSuccess, int position, int billingId) {

                }
            });
            return true;


        } else {
            // Outside the idle case a playing player is left playing.
            if (player != null && player.isPlaying())
                player.setPlayWhenReady(true);
            return false;
        }
    }


    @Override
    public void onPlaybackParametersChanged(PlaybackParameters mediaMetadata) {
        Logger2.debug("", "");
    }


    /**
     * Maps a caption file type to its MIME type: vtt and x-ssa are named, and anything else, such
     * as srt, is read as SubRip.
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

    /**
     * Requests the next-item section for the given path: program guide vod items use loadSection,
     * others loadSectionItem, and the result reaches analyticsListener. The SDK is initialized
     * first when absent.
     */
    public void sendAnalyticsEvent(String eventName) {

        if (OttSdk.getInstance() == null) OttSdk.init(this.getActivity(), Device.MOBILE);
        if (OttSdk.getInstance() != null && streamResponse != null) {
            if (streamResponse.getAnalyticsInfo() != null && streamResponse.getAnalyticsInfo().getContentType() != null && streamResponse.getAnalyticsInfo().getDataType() != null && streamResponse.getAnalyticsInfo().getContentType().equalsIgnoreCase("vod") && streamResponse.getAnalyticsInfo().getDataType().equalsIgnoreCase("epg")) {
                OttSdk.getInstance().getConfigManager().loadSection(eventName, 1, -1, analyticsListener);
            } else {
                OttSdk.getInstance().getConfigManager().loadSectionItem(eventName, 1, analyticsListener);
            }


        }
    }


    private void showToast(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * Media source events arrive here because initializePlayer registers this fragment on
     * mainHandler; these callbacks only log.
     */
    @Override
    public void onLoadStarted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        Logger2.debug("Ads ::", "onLoadStarted");
    }

    /**
     * Marks adPlaying2 whenever it is called.
     */
    public void onMediaPeriodCreated(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

        Logger2.debug("Ads ::", "onMediaPeriodCreated");
        adPlaying2 = true;
    }

    /**
     * Acts only after onPlayerError has run.
     */
    @Override
    public void onPositionDiscontinuity(int playbackState) {
        if (errorShown) updatePlaybackPosition();
    }


    /**
     * Central player-state handler. It records the state, takes audio focus when playing and
     * forwards to the tracker. ENDED plays the next section or resets the view. READY captures
     * live offsets and the position, runs a deferred start over, applies captions and audio
     * description, and keeps the stream polls going.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        retryCount = playbackState;
        if (playWhenReady) registerAudioFocus();
        if (errorListener != null)
            errorListener.onPlayerStateChanged(playWhenReady, playbackState);

        if (playbackState == Player.STATE_ENDED) {
            if (hasNextAction) {
                // Marks the hand-over: stopPlayer then uses the quiet analytics release, and the
                // next READY sets it back to "false".
                adEnabled = "true";
                playNextSection();
            } else {
                resetView();
            }
        }
        if (playbackState == Player.STATE_READY) {

            Logger2.debug("Stream Testing", "player started");

            autoPlay = false;
            Logger2.debug(TAG, "Max dvr time " + player.getDuration());
            // Clears the launcher-restart flag, so showMessage shows later errors as text.
            DialogExtraKeys.dialogFlag = false;
            adEnabled = "false";
            // Live offsets are captured on the first READY, while both markers are still 0, or
            // after a start over is requested; the live edge time is taken from the epoch clock
            // when at the edge.
            if (playbackController != null && playbackController.liveOffsetMarker == 0 && playbackController.liveSeekTarget == 0 || restartPending) {
                if (playbackController.atLiveEdge) playbackController.liveEdgeTime = currentEpochTime;

                playbackController.liveOffsetMarker = playbackController.getLiveOffset();
                playbackController.liveSeekTarget = playbackController.getLiveOffset();
            }
            // The saved position moves when unset, after a manual control, or when playback has
            // moved forward. Saved 30,000 with the player at 45,000 becomes 45,000; with the
            // player at 10,000 and no manual control it stays 30,000.
            if (currentPosition == 0 || isManualControl || (currentPosition > 0 && currentPosition < player.getCurrentPosition()))
            {
                currentPosition = player.getCurrentPosition();
                isManualControl = false;
            }

            // A start over requested before READY runs here only outside an ad; during an ad the
            // COMPLETED event runs it.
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
                // A stored "true" turns audio description on once per item.
                String audioDesc = store.getStoredString("AudioDescriptors");
                if (audioDesc.equalsIgnoreCase("true") && !audioDescEnabled) {
                    audioDescEnabled = true;
                    boolean isSet = captionManager.enableAudioDescription(trackSelector);
                    analyticsHelper.setBuffering(isSet);
                }
                // Captions follow both the enableCC preference and ccEnabled; when the subtitle
                // track cannot be enabled, the state and icon fall back to off.
                if (store.getFlag("enableCC") && ccEnabled) {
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

            // Each READY queues another poll. After a return from payments or the active-screen
            // list, isPollPending first sends one POLL at once.
            if (sessionInfo != null) {
                if (isPollPending) {
                    isPollPending = false;
                    pollStreamStatus(ConcurrentStreamStatus.POLL);
                }
                schedulePoll();
            }
            // With debugFlag set, each READY sends a local poll, and the first one also shows
            // controlsLayout2 and hides it after bufferCount ms; displayContent sets that to 0, so
            // the hide runs on the next loop.
            if (debugFlag) {
                pollLocalNow();

                if (!isFirstLoad) {
                    isFirstLoad = true;
                    if (((MainActivity) getActivity()).getScreenOrientation() == 2) {
                        controlsLayout2.setVisibility(View.INVISIBLE);
                    } else {
                        controlsLayout2.setVisibility(View.VISIBLE);
                    }
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            controlsLayout2.setVisibility(View.GONE);
                        }
                    }, bufferCount);
                }
            }
        } else {
            autoPlay = true;
        }

        releaseAdState();
    }


    /**
     * Shows or clears the error text. While DialogExtraKeys.dialogFlag is set, an error restarts
     * the app through returnToLauncher instead. In screen orientation 2 the text stays hidden and
     * only the warning icon shows.
     */
    void showMessage(boolean showMessage, String message) {
        if (showMessage && DialogExtraKeys.dialogFlag) {
            DialogExtraKeys.dialogFlag = false;
            returnToLauncher();
        } else {
            if (errorText != null) {
                errorText.setVisibility(showMessage ? View.VISIBLE : View.INVISIBLE);
                errorText.setText(message);
                isErrorHidden = showMessage;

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


    /**
     * Puts the license URL, the Widevine scheme UUID and an empty key-property list into
     * playerArgs for buildMediaSource. The UUID from AppUtils replaces the library constant, which
     * stays when parsing fails. isDrmContent makes setupPlayerView choose a surface view when it
     * builds the player view.
     */
    void configureDrm(String drmUrl) {

        isDrmContent = true;

        playerArgs.putString("drm_license_url", drmUrl);
        playerArgs.putString("drm_scheme_uuid", com.google.android.exoplayer2.C.WIDEVINE_UUID.toString());
        try {
            playerArgs.putString("drm_scheme_uuid", AppUtils.getDrmUuid("widevine").toString());
        } catch (ParserException e) {
            e.printStackTrace();
        }
        playerArgs.putStringArray("drm_key_request_properties", new String[0]);
        playerArgs.putString("drm_license_url", drmUrl);

    }


    /**
     * Walks the source exception's cause chain: a source error caused by BehindLiveWindowException
     * at any depth counts, and renderer or other error types never do.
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

    /**
     * A NullPointerException from a tracker that is not set up is ignored.
     */
    private void reportScreen(String screenName) {
        try {
            AnalyticsTracker.getInstance().trackEvent(screenName);
        } catch (NullPointerException ignored) {
        }
    }


    /**
     * Treats its argument as seconds: it is multiplied by 1000 and split into hours, minutes and
     * seconds, so 3725 gives 01:02:05. The multiplication is done in int, so values above
     * 2,147,483 wrap.
     */
    private String formatTime(int timeInMilliseconds) {
        return String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(timeInMilliseconds * 1000),
                TimeUnit.MILLISECONDS.toMinutes(timeInMilliseconds * 1000) -
                        TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timeInMilliseconds * 1000)),
                TimeUnit.MILLISECONDS.toSeconds(timeInMilliseconds * 1000) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInMilliseconds * 1000))
        );
    }

    /**
     * Replaces the player view inside R.id.player_view: a surface view for DRM content, a texture
     * view otherwise. The built-in controller is off because PlayerControls draws the controls,
     * and the screen stays on while the view is shown.
     */
    void setupPlayerView(@Nullable View view) {


        if (getActivity() != null && isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    playerContainer = (FrameLayout) view.findViewById(R.id.player_view);
                    if (playerContainer.getChildCount() > 0) {
                        playerContainer.removeAllViews();
                    }
                    // DRM content renders on a surface view, the rest on a texture view
                    if (isDrmContent) {
                        playerView = (PlayerView) LayoutInflater.from(getActivity()).inflate(R.layout.exo_surface, (ViewGroup) view, false);

                    } else {
                        playerView = (PlayerView) LayoutInflater.from(getActivity()).inflate(R.layout.exo_texture, (ViewGroup) view, false);

                    }
                    progressBar = (ProgressBar) playerView.findViewById(R.id.mini_player_loader);
                    errorImage = (ImageView) playerView.findViewById(R.id.error_warning_img);

                    playerView.requestFocus();
                    // Mode 0 is RESIZE_MODE_FIT: the video keeps its aspect ratio inside the view.
                    playerView.setResizeMode(0);
                    playerView.setUseController(false);

                    playerView.setKeepScreenOn(true);
                    playerContainer.addView(playerView);
                }
            });

        }
    }


    /**
     * Postroll VMAP break with the tag URL in place of yupp_postroll; a blank URL leaves that
     * token in the document.
     */
    private String buildPostrollVmap(String postroll) {

        String vMap = "<vmap:AdBreak timeOffset=\"end\" breakType=\"linear\" breakId=\"postroll\">\n" +
                "<vmap:AdSource id=\"postroll-ad-1\" allowMultipleAds=\"false\" followRedirects=\"true\">\n" +
                "<vmap:AdTagURI templateType=\"vast3\"><![CDATA[yupp_postroll]]></vmap:AdTagURI>\n" +
                "</vmap:AdSource>\n" +
                "</vmap:AdBreak>\n";
        if (postroll != null && postroll.trim().length() > 0)
            vMap = vMap.replace("yupp_postroll", postroll);
        return vMap;
    }


    /**
     * Preroll VMAP break with the tag URL in place of yupp_preroll; a blank URL leaves that token
     * in the document.
     */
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

    /**
     * Data source factory for the stream. The application comes from the activity or the
     * singleton, and null is returned when neither exists. With a signed URL, its query parameters
     * become cookies on every request: for a URL ending ?a=1&b=2 the header reads <prefix>a=1;
     * <prefix>b=2, with the prefix literal below. Without one a plain media factory is returned.
     */
    DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter, String cookieUrl) {
        OTTApplication application;
        if (getActivity() != null) application = (OTTApplication) getActivity().getApplication();
        else application = null;
        if (application == null) application = OTTApplication.getInstance();
        if (application == null) return null;
        if (cookieUrl != null && cookieUrl.trim().length() > 0) {
            // Turns the signed URL's query parameters into CloudFront cookies
            String mainLink = cookieUrl.substring(0, cookieUrl.indexOf("?") + 1);
            cookieHeader = cookieUrl.replace(mainLink, "CloudFront-").replace("&", "; CloudFront-");
            HttpDataSource.Factory source = application.createDataSource(useBandwidthMeter ? bandwidthMeter : null);
            source.getDefaultRequestProperties().set("Cookie", cookieHeader);
            return source;
        } else {
            return application.createMediaSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
        }

    }


    /**
     * Shows the scrolling info bar for the current channel from a JSON config keyed by channel
     * name. An entry with a message fills the bar, with a title when present; an absent key, a
     * parse error or scrolling turned off hides it. An entry without a message leaves the bar as
     * it was.
     */
    public void updateScrollInfo(boolean scrollEnabled) {
        String scrollText = OttSdk.getInstance().getInitService().getConfigs().getLiveChannelScrollInfo();
        if (scrollEnabled && channelName != null && channelName.trim().length() > 0 && scrollText != null && scrollText.trim().length() > 0) {
            try {
                JSONObject jObject = new JSONObject(scrollText);
                if (jObject.has(channelName)) {
                    JSONObject bottomLine = (JSONObject) jObject.get(channelName);
                    if (bottomLine != null && bottomLine.has("message")) {

                        if (bottomLine != null && bottomLine.has("title")) {
                            episodeCountText.setVisibility(View.VISIBLE);
                            episodeCountText.setText(bottomLine.getString("title"));
                        } else {
                            episodeCountText.setVisibility(View.GONE);
                        }
                        bottomBar.setVisibility(View.VISIBLE);
                        // The trailing spaces add a gap before the marquee repeats; setSelected
                        // starts the marquee.
                        scrollMessageText.setText(bottomLine.getString("message") + "                                                                                                                                    ");
                        scrollMessageText.setSelected(true);
                    }
                } else bottomBar.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
                bottomBar.setVisibility(View.GONE);
            }
        } else bottomBar.setVisibility(View.GONE);
    }

    public TextView liTitleUnusedPlaceholder;

    /*
     * Player screen. Handles playback errors, the concurrent stream polling loop,
     * the recording state and the subscription and active-screen dialogs.
     */
    public ContentPage playingContent;
    PlayerHelper playerHelper;
    private PlaybackManager playbackManager;
    LinearLayout detailsLayout;
    ImageView overlayImage;

    private int pollState = 1; //1 for START POLL, 2 for POLL CALL

    /**
     * Playback error handler. Falling behind the live window keeps the player and offers a Watch
     * Live dialog; a server 500 on a castReady stream reloads the item; every other error releases
     * the player and shows a message chosen by network state.
     */
    @SuppressLint("StringFormatInvalid")
    @Override
    public void onPlayerError(ExoPlaybackException e) {
        if (isBehindLiveWindow(e)) {

            isAdsLoaded = true;
            // Only one such dialog at a time; its button restarts the source at the live edge.
            if (subscribeDialog == null || (subscribeDialog != null && !subscribeDialog.isDialogShowing())) {
                HashMap<String, String> data = new HashMap<>();

                data.put("msg2", AppConfig.dvrExceededMessage);
                data.put("button1", AppConfig.dvrExceededButtonText.trim().length() > 0 ? AppConfig.dvrExceededButtonText : "Watch Live");

                subscribeDialog = FragmentNavigator.showDialogByType(getActivity(), DialogType.SUBSCRIBE_DIALOG, data, new DialogCallback() {
                    @Override
                    public void onDialogAction(boolean isConfirmed2, int reasonCode2) {
                        // watch live clicked
                        isManualControl = true;
                        startPlayback();
                    }

                    @Override
                    public void onDialogAction(boolean isConfirmed2, int reasonCode2, int episdeCode2) {

                    }
                });
            }
            return;
        }
        //
        // intercept some of the generic errors to show a more user-friendly message to the user
        //
        if (castReady && e.getCause() != null && e.getCause().getMessage() != null && e.getCause().getMessage() instanceof String
                && (e.getCause().getMessage().trim().contains("Response code: 500"))) {
            Toast.makeText(getActivity(), "Response code: 500", Toast.LENGTH_LONG).show();
            displayContent(pendingItem, 0L, ButtonType.WATCH_NOW);
            return;
        } else {
            if (errorListener != null)
                errorListener.reportError(e.getCause().getMessage());

            if (player != null && player.isPlayingAd()) {
                playerView.getOverlayFrameLayout().setVisibility(View.GONE);
            }

            String errorString = null;
            if (e.type == ExoPlaybackException.TYPE_RENDERER) {
                Exception cause = e.getRendererException();
                if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                    // Special case for decoder initialization failures.
                    MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                            (MediaCodecRenderer.DecoderInitializationException) cause;
                    if (decoderInitializationException.diagnosticInfo == null) {
                        if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                            errorString = getString(R.string.error_querying_decoders);
                        } else if (decoderInitializationException.secureDecoderRequired) {
                            errorString =
                                    getString(
                                            R.string.error_no_secure_decoder, decoderInitializationException.mimeType);
                        } else {
                            errorString = getString(R.string.error_no_decoder, decoderInitializationException.mimeType);
                        }
                    } else {
                        errorString =
                                getString(
                                        R.string.error_instantiating_decoder,
                                        decoderInitializationException.diagnosticInfo);
                    }
                }
            }

            // From here the player is torn down: controls reset, seek buttons off, player released
            // and set to null, so the next initializePlayer builds a new one.
            if (playbackController != null) {
                playbackController.release();
                playbackController.resetControls();
                playbackController.updateSeekButtons(false, false);
            }


            updatePlaybackPosition();

            releaseAdState();
            clearAdState();

            if (player != null) {
                player.release();
            }
            player = null;

            errorShown = true;

            if (e.getCause() != null && e.getCause().getMessage() != null) {
                if (getActivity() != null && (!getActivity().isFinishing())) {
                    // Causes mentioning http or NullPointerException get a generic line, others
                    // show the raw message; an offline device gets the no-internet text.
                    if (NetworkUtils.isConnected(getActivity())) {
                        if (e.getCause().getMessage().contains("http") || e.getCause().getMessage().contains("NullPointerException")) {
                            showMessage(true, getActivity().getResources().getString(R.string.unable_to_connect_stream));
                        } else {
                            showMessage(true, e.getCause().getMessage());
                        }
                    } else {
                        showMessage(true, getActivity().getResources().getString(R.string.unable_to_connect_to_internet));
                    }
                } else {
                    if (e.getCause().getMessage().contains("http") || e.getCause().getMessage().contains("NullPointerException")) {
                        showMessage(true, "There seems to be an issue and we are trying to resolve it quickly.Please try after some time.");
                    } else {
                        showMessage(true, e.getCause().getMessage());
                    }
                }
            }

            try {
                if (castContainer != null) {
                    hideOverlay();
                    castContainer.setVisibility(View.INVISIBLE);
                }
            } catch (Exception err) {

            }
        }
    }

    /**
     * Sends one concurrent-stream request unless a cast device is connected. START and POLL both
     * send the poll key through removeStream. Success queues the next poll after the interval, and
     * an interval of 0 stops the loop.
     */
    private void pollStreamStatus(ConcurrentStreamStatus status) {
        // cast state 4: connected to a cast device
        if (sessionInfo != null && (castContext == null || (castContext != null && castContext.getCastState() != 4))) {
            OttSdk.getInstance().getServiceManager().removeStream(sessionInfo.getStreamPollKey(), new UserService.Callback2<String>() {
                @Override
                public void onSuccess(String result) {
                    Logger2.debug("service/api/v1/stream/poll ", "onSuccess");
                    if (sessionInfo.getPollIntervalInMillis().intValue() > 0) {
                        pollHandler.removeCallbacks(pollRunnable);
                        pollHandler.postDelayed(pollRunnable, sessionInfo.getPollIntervalInMillis().intValue());
                    }
                }

                @Override
                public void onError(com.evberen.ottsdk.model.Error t) {
                    Logger2.debug("service/api/v1/stream/poll ", "onFailure");
                    SdkLogger.debug("poll error", "++++++" + t.toString());
                    // On a connected cast device a failed poll also stops casting.
                    if (castContext != null && castContext.getCastState() == 4) {
                        CastHelper.stopCasting(castContext.getSessionManager().getCurrentCastSession());
                        stopStreamPolling();
                    }
                    {
                        if (getActivity() != null && isAdded() && sessionInfo != null) {
                            // Resets the loop so the next round begins with START.
                            pollState = 1;
                            HashMap<String, String> aditionalDataHashMap = new HashMap<String, String>();
                            aditionalDataHashMap.put(DialogExtraKeys.dialogTitleKey, t.getMessage());
                            if (t.getDetails() != null)
                                aditionalDataHashMap.put(DialogExtraKeys.dialogMessageKey, t.getDetails().getDescription());
                            else
                                aditionalDataHashMap.put(DialogExtraKeys.dialogMessageKey, "");

                            // Each listed code stops the player, opens the active-screen dialog
                            // with its own buttons and action, and drops sessionInfo, which ends
                            // the loop. Any other code keeps polling at the interval.
                            switch (t.getCode()) {
                                case -4000:
                                    stopPlayer();
                                    aditionalDataHashMap.put(DialogExtraKeys.dialogButtonLabel2Key, getResources().getString(R.string.view_active_screens));
                                    aditionalDataHashMap.put(DialogExtraKeys.dialogButtonLabel1Key, getResources().getString(R.string.close_screen));
                                    showActiveScreenDialog(aditionalDataHashMap, BundleKeys.paymentUpgradePlan, sessionInfo.getStreamPollKey());
                                    sessionInfo = null;
                                    break;
                                case -4001:
                                    stopPlayer();
                                    aditionalDataHashMap.put(DialogExtraKeys.dialogButtonLabel2Key, getString(R.string.view_active_screens));
                                    showActiveScreenDialog(aditionalDataHashMap, "", sessionInfo.getStreamPollKey());
                                    sessionInfo = null;
                                    break;
                                case -4401:
                                    stopPlayer();
                                    aditionalDataHashMap.put(DialogExtraKeys.dialogButtonLabel3Key, getString(R.string.close_screen));
                                    aditionalDataHashMap.put(DialogExtraKeys.dialogButtonLabel1Key, getString(R.string.upgrade_plan));
                                    showActiveScreenDialog(aditionalDataHashMap, BundleKeys.paymentUpgradePlan, sessionInfo.getStreamPollKey());
                                    sessionInfo = null;
                                    break;
                                case -4402:
                                    stopPlayer();
                                    aditionalDataHashMap.put(DialogExtraKeys.dialogButtonLabel3Key, getString(R.string.close_screen));
                                    showActiveScreenDialog(aditionalDataHashMap, "", sessionInfo.getStreamPollKey());
                                    sessionInfo = null;
                                    break;
                                default:
                                    if (sessionInfo.getPollIntervalInMillis().intValue() > 0) {
                                        pollHandler.removeCallbacks(pollRunnable);
                                        pollHandler.postDelayed(pollRunnable, sessionInfo.getPollIntervalInMillis().intValue());
                                    }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Blocking popup at 90% of the screen width that cannot be cancelled; its button stops
     * playback and closes the watch layout 50 ms later. A blank title or description keeps the
     * layout's own text.
     */
    private void showCancelSubscriptionPopup(String title, String description) {
        int popup_width = getResources().getDisplayMetrics().widthPixels;
        int popup_height = getResources().getDisplayMetrics().heightPixels;
        popup_width = (int) (popup_width * 0.9);

        activeDialog = new Dialog(getActivity());
        activeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activeDialog.setContentView(R.layout.cancel_subscription_popup);
        activeDialog.getWindow().setLayout(popup_width, ViewGroup.LayoutParams.WRAP_CONTENT);
        activeDialog.setCancelable(false);
        activeDialog.setCanceledOnTouchOutside(false);

        TextView head_title = (TextView) activeDialog.findViewById(R.id.headerTitle);
        TextView desc = (TextView) activeDialog.findViewById(R.id.cancel_description);
        if (title.trim().length() > 0)
            head_title.setText(title);
        if (description.trim().length() > 0)
            desc.setText(description);

        Button ok = (Button) activeDialog.findViewById(R.id.no);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (activeDialog != null) {
                    activeDialog.dismiss();
                }
                stopPlayer();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ((MainActivity) getActivity()).watchWhileLayout.close(true);
                    }
                }, 50);
            }
        });
        activeDialog.show();
    }


    /**
     * Reason 0 checks the active packages: packages from the listed in-app gateways show a
     * cancel-subscription popup, others open payments, and an empty list opens payments. Reason 1
     * opens the active-screen list, reason 2 stops and closes the player. Routes into payments or
     * the list set isPollPending, except for an empty package list.
     */
    private void showActiveScreenDialog(HashMap<String, String> aditionalDataHashMap, final String action, final String streamPollKey) {
        // Any open info sheet is dismissed first.
        if (infoDialog != null) {
            infoDialog.dismiss();
        }
        FragmentNavigator.showDialogByType(getActivity(), DialogType.PLAYER_ACTIVE_SCREEN_DIALOG, aditionalDataHashMap, new DialogCallback() {
            @Override
            public void onDialogAction(boolean isConfirmed, int reasonCode) {
                Configs configs = OttSdk.getInstance().getInitService().getConfigs();
                final String rokuPaymentUpgradeMessage = configs.getRokuPaymentUpgradeMessage();
                final String amazonPaymentUpgradeMessage = configs.getAmazonPaymentUpgradeMessage();
                if (reasonCode == 0) {
                    OttSdk.getInstance().getContentService().loadActivePackages(new PaymentService.PaymentCallback<List<ActivePackagesResponse>>() {

                        @Override
                        public void onSuccess(List<ActivePackagesResponse> responses) {
                            int packageSize = responses.size();
                            if (packageSize > 0) {
                                for (int packIndex = 0; packIndex < packageSize; packIndex++) {
                                    if (responses.get(packIndex).getGateway().equalsIgnoreCase(BundleKeys.rokuInApp)) {
                                        if (action.equalsIgnoreCase(BundleKeys.paymentUpgradePlan))
                                            showCancelSubscriptionPopup(getString(R.string.gateway_blocked_upgrade_title), rokuPaymentUpgradeMessage.trim().length() > 0 ? rokuPaymentUpgradeMessage : getString(R.string.gateway_blocked_upgrade_subtitle_roku));
                                        else
                                            showCancelSubscriptionPopup(getString(R.string.gateway_blocked_title), getString(R.string.gateway_blocked_subtitle_roku));
                                    } else if (responses.get(packIndex).getGateway().equalsIgnoreCase(BundleKeys.amazonInApp)) {
                                        if (action.equalsIgnoreCase(BundleKeys.paymentUpgradePlan))
                                            showCancelSubscriptionPopup(getString(R.string.gateway_blocked_upgrade_title), amazonPaymentUpgradeMessage.trim().length() > 0 ? amazonPaymentUpgradeMessage : getString(R.string.gateway_blocked_upgrade_subtitle_amazon));
                                        else
                                            showCancelSubscriptionPopup(getString(R.string.gateway_blocked_title), getString(R.string.gateway_blocked_subtitle_amazon));
                                    } else {
                                        isPollPending = true;
                                        FragmentNavigator.startLoadScreenWithKey(getActivity(), ScreenType.PAYMENTS, BundleKeys.paymentsPath, 9, BundleKeys.paymentUpgradePlan);
                                    }
                                }

                            } else {
                                FragmentNavigator.startLoadScreenWithKey(getActivity(), ScreenType.PAYMENTS, BundleKeys.paymentsPath, 9, "");
                            }

                        }

                        @Override
                        public void onError(com.evberen.ottsdk.model.Error t) {
                            isPollPending = true;
                            FragmentNavigator.startLoadScreenWithKey(getActivity(), ScreenType.PAYMENTS, BundleKeys.paymentsPath, 9, "");
                        }
                    });

                } else if (reasonCode == 1) {
                    isPollPending = true;
                    FragmentNavigator.startListScreen(getActivity(), ListType.ACTIVE_SCREEN, null, BundleKeys.paymentsPath, 9, streamPollKey);

                } else if (reasonCode == 2) {
                    stopPlayer();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ((MainActivity) getActivity()).watchWhileLayout.close(true);
                        }
                    }, 50);
                }

            }

            @Override
            public void onDialogAction(boolean isConfirmed, int data1, int data2) {

            }
        });
    }

    public void onMediaPeriodReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

        Logger2.debug("Ads ::", "onMediaPeriodReleased");
    }

    @Override
    public void onLoadCanceled(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        Logger2.debug("Ads ::", "onLoadCanceled");
    }

    /**
     * End mark in epoch ms, read by checkProgramEnd and the fetch error path.
     */
    public void setSeekPosition(long seekPosition) {
        bufferStartMs = seekPosition;
    }

    /**
     * Holds the program start (epoch ms) that seekToStartTime gives the controls on going live.
     */
    public void setStartTime(long startTime) {
        adStartMs = startTime;
    }

    @Override
    public void onDownstreamFormatChanged(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
        Logger2.debug("Ads ::", "onDownstreamFormatChanged");
    }

    /**
     * Derives recording flags and the record button. Recording is allowed only for "true" and
     * disabled when the attribute is absent or "true". With a recorded value present and recording
     * not disabled, "true" shows REC_ALREADY once the end time has passed and REC_PROGRESS before,
     * and any other value shows REC_NOT_STARTED; otherwise the button is hidden.
     */
    private void updateRecordingState(PageInfo.Attributes attributes) {
        isRecordingAllowed = ((attributes.getIsRecordingAllowed() != null && !attributes.getIsRecordingAllowed().equalsIgnoreCase("")) && (attributes.getIsRecordingAllowed() != null &&
                !attributes.getIsRecordingAllowed().equalsIgnoreCase("")) && attributes.getIsRecordingAllowed().equalsIgnoreCase("true")) ? true : false;

        isRecordingDisabled = attributes.getIsRecordingDisabled() == null
                || (attributes.getIsRecordingDisabled() != null && attributes.getIsRecordingDisabled().equalsIgnoreCase("true"));

        if (attributes.getIsRecorded() != null && !attributes.getIsRecorded().equalsIgnoreCase("") && !isRecordingDisabled) {
            if (attributes.getIsRecorded().equalsIgnoreCase("true")) {
                recordButton.setVisibility(View.VISIBLE);
                isRecorded = true;

                // A finished recording also clears isLive2.
                if (isAdded() && DateUtils.isPast(Long.parseLong(attributes.getEndTime()))) {
                    recordButton.setTag("REC_ALREADY");
                    recordButton.setImageDrawable(getResources().getDrawable(R.drawable.recorded_btn));
                    isLive2 = false;
                } else {
                    recordButton.setTag("REC_PROGRESS");
                    recordButton.setImageDrawable(getResources().getDrawable(R.drawable.rec_sche_btn));
                }
            } else if (!isRecordingDisabled) {
                recordButton.setVisibility(View.VISIBLE);
                isRecorded = false;
                recordButton.setTag("REC_NOT_STARTED");
                if (getResources() != null && isAdded()) {
                    recordButton.setImageDrawable(getResources().getDrawable(R.drawable.record_not_started));
                }

            } else {
                recordButton.setTag("REC_NOT_SUPPORT");
                recordButton.setVisibility(View.GONE);
            }

        } else {
            recordButton.setVisibility(View.GONE);

        }
    }

    /**
     * Feeds the first pane of type section to the related videos grid, and shows the panel button
     * only when it has cards. A page without a section pane leaves the grid as it was.
     */
    public void updateSections(List<PageData> data) {
        if (contentPage != null) {

            int dataSize = data.size();
            Section matchedSection = null;
            for (int i = 0; i < dataSize; i++) {
                if (data.get(i).getPaneType().equalsIgnoreCase("section")) {
                    matchedSection = data.get(i).getSection();
                    break;
                }
            }
            if (matchedSection != null && matchedSection.getSectionData() != null) {
                List<Card> cardData = matchedSection.getSectionData().getCards();
                if (cardData != null && cardData.size() > 0) {
                    cardsNavButton.setVisibility(View.VISIBLE);
                } else
                    cardsNavButton.setVisibility(View.GONE);
                gridController.setFilterDuplicates(false);
                gridController.setData(cardData, BundleKeys.intTwoAlt, false);
                if (cardData != null && cardData.size() + 1 == gridController.getAdapter().getCopyOfModels().size()) {
                    gridController.setData(cardData, BundleKeys.intTwoAlt, false);
                }

                applyGridAdapter(gridController);
            }
        }
    }
    boolean streamEndPending = false;
    private boolean playbackStarted = false;
    private ImageView backImage;
    boolean endScreenShown = false;
    /**
     * Runs checkProgramEnd once a second for as long as it keeps rescheduling itself. The loop
     * stops only when its callbacks are removed from clockHandler or clockHandler becomes null.
     * <p>
     * Checks for the end of the program once per second. Removing callbacks before posting keeps
     * at most one copy queued, even if the runnable is also posted from elsewhere.
     * <p>
     * Re-posts itself every 1000 ms. removeCallbacks first keeps at most one pending copy, even if
     * run() was also posted from elsewhere.
     */
    private Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            checkProgramEnd();

            // Run this every second
            if (clockHandler != null) {
                clockHandler.removeCallbacks(clockRunnable);
                clockHandler.postDelayed(clockRunnable, 1000L);
            }
        }
    };

    /**
     * Clearing the pool and detaching the adapter first stop old view holders from being reused
     * with the new models.
     */
    public void applyGridAdapter(GridController controller) {
        recycledViewPool.clear();
        // Clear the adapter from the RecyclerView first
        recyclerView.setAdapter(null);

        if (recyclerView != null) {
            recyclerView.setAdapter(controller.getAdapter());
        }
    }

    /**
     * Opens a page by id. The path becomes MainActivity's lastPagePath, which the later program
     * and section fetches use. On success the page is displayed and bound; on failure a toast
     * shows and callback receives null, and callback is called only in that case.
     */
    public void loadContentPage(String pagePath, long pendingPosition, ContentLoadCallback callback, ButtonType buttonType) {
        if (buttonType == null) {
            this.buttonType = ButtonType.NONE;
        } else {
            this.buttonType = buttonType;
        }
        if (getActivity() instanceof MainActivity == true) {
            ((MainActivity) getActivity()).lastPagePath = pagePath;

        }
        if (getActivity() instanceof MainActivity == true) {
            ((MainActivity) getActivity()).onSettingsClick();
            ((MainActivity) getActivity()).hideSystemUi();
        }

        OttSdk.getInstance().getConfigManager().loadContentPageById(
                pagePath,
                new com.evberen.ottsdk.content.ContentService.ContentCallback<ContentPage>() {
                    @Override
                    public void onSuccess(ContentPage data) {
                        displayContent(data, pendingPosition, PlayerFragment.this.buttonType);
                        updateMetadata(data);
                    }

                    @Override
                    public void onError(com.evberen.ottsdk.model.Error error) {
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        if (callback != null) callback.onResult(null);
                    }
                }
        );
    }

    /**
     * Does nothing unless analyticsHelper exists and bitrateText is non-empty. In that case no
     * tracker is attached and the program-end clock is not started. When it does run,
     * streamResponse must already be set, because its analytics info is read without a null check.
     */
    public void startPlayback(SimpleExoPlayer exoPlayer, boolean autoPlay) {
        if (analyticsHelper != null
                && bitrateText != null
                && bitrateText.length() != 0
                && !bitrateText.equalsIgnoreCase("")) {

            if (errorListener != null) {
                errorListener.release();
            }

            try {
                if (getActivity() != null && getActivity() instanceof MainActivity) {
                    adTagUrl2 = ((MainActivity) getActivity()).subtitleKey;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Starts the analytics session with the stream URL, subtitle key, last seek value and
            // ad state.
            analyticsHelper.sendAnalyticsEvent(
                    bitrateText,
                    adTagUrl2,
                    analyticsKey,
                    lastSeekValue,
                    adBreakId,
                    adEnabled,
                    streamResponse.getAnalyticsInfo()
            );

            // A new tracker per call, after the old one was released above.
            errorListener = new ExoPlayerTracker(AnalyticsManager.getStateMachine(),
                    exoPlayer);
            errorListener.setContentTitle("2.11.7");
            analyticsHelper.flushEventsSafely();

            errorListener.setPlayer(exoPlayer);
            if (playerListener != null) {
                playerListener.setTracker(errorListener);
            }
            // The program-end clock starts here, one second later.
            if (clockHandler == null) {
                clockHandler = new Handler();
            }
            clockHandler.removeCallbacks(clockRunnable); // safety
            clockHandler.postDelayed(clockRunnable, 1000L); // start polling
        }
    }

    // Loads the current media on the cast receiver
    void playCastFromStart(Object pendingItem, long pendingPosition, String contentKey) {
        // Different content, or a stored chromecast_stopped flag, loads the item on the receiver
        // as a queue or a single URL, unless a poll is pending, in which case one POLL is sent
        // instead. The same content loads again only for castPending, from 0. The queue call
        // passes 1000 × pendingPosition while the single-URL call passes pendingPosition.
        SdkLogger.error("loadChromeCastFromStart", "loadChromeCastFromStart");
        try {
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                adTagUrl2 = ((MainActivity) getActivity()).subtitleKey;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        Logger2.debug("loadChromeCastFromStart ", "contentId :" + contentId);
        Logger2.debug("loadChromeCastFromStart", "contentKey :" + contentKey);
        isCastActive = false;

        if (contentId.equalsIgnoreCase(contentKey) == false || (PreferenceStore.getInstance(getActivity()).getBoolean("chromecast_stopped") == true)) {
            if (castQueue != null && castQueue.size() > 0) {
                if (!isPollPending) {
                    schedulePoll();
                    CastHelper.loadRemoteMediaQueue(castContext.getSessionManager().getCurrentCastSession(), castQueue, adTagUrl, 1000L * pendingPosition, contentTitle, adPositionKey, bitrateIndex, adIndex, assetTitle, this.pendingItem, contentId, drmLicenseKey, appPackageName, adTagUrl2, buildAnalyticsJson());
                } else {
                    isPollPending = false;
                    pollStreamStatus(ConcurrentStreamStatus.POLL);
                }
            } else {
                if (bitrateText != null && bitrateText.length() > 0) {
                    contentId = contentKey;

                    schedulePoll();
                    if (!isPollPending) {
                        CastHelper.loadRemoteMedia(castContext.getSessionManager().getCurrentCastSession(), bitrateText, adTagUrl, pendingPosition, contentTitle, adPositionKey, adIndex, assetTitle, pendingItem, contentKey, drmLicenseKey, appPackageName, adTagUrl2, buildAnalyticsJson());
                    } else {
                        isPollPending = false;
                        pollStreamStatus(ConcurrentStreamStatus.POLL);
                    }


                } else {
                    showMessage(true, "Unable to play");
                }
            }
        } else {
            if (castPending) {
                if (bitrateText != null && bitrateText.length() > 0) {
                    schedulePoll();
                    CastHelper.loadRemoteMedia(castContext.getSessionManager().getCurrentCastSession(), bitrateText, adTagUrl, 0L, contentTitle, adPositionKey, adIndex, assetTitle, pendingItem, contentKey, drmLicenseKey, appPackageName, adTagUrl2, buildAnalyticsJson());
                    castPending = false;
                } else {
                    showMessage(true, "Unable to play");
                }
            }
        }
    }

    /**
     * Binds a new page to the header, makes it contentPage, rebuilds the ad media and updates the
     * record button; null is ignored.
     */
    private void updateMetadata(ContentPage contentPage) {
        if (contentPage == null) {
            return;
        }
        Logger2.debug("getUpdateMetadata ", "exopl 4");
        bindContent(contentPage);
        this.contentPage = contentPage;
        adUrlResponse = this.contentPage.getAdUrlResponse();
        prepareAdMedia();
        if (contentPage.getPageInfo() != null) {
            pageInfo = contentPage.getPageInfo();
            PageInfo.Attributes attributes = contentPage.getPageInfo().getAttributes();

            if (attributes != null) {
                if (getActivity() != null && isAdded()) {
                    updateRecordingState(attributes);
                }
            }
        }
    }

    /**
     * Binds an item to the player header. A page also gives its program window: its start and end
     * attributes (epoch ms) become the program times of the controls, which the live seek limits,
     * go-live and the idle check measure against, and the end is the time after which
     * refreshMetadata moves on to the next queued program. A page without both times keeps the
     * window it had.
     */
    private void bindContent(Object item) {
        if (item instanceof Card) {
            if (((Card) item).getDisplay() != null) {
                headerTitle.setText(((Card) item).getDisplay().getTitle());
            }
            return;
        }
        if (!(item instanceof ContentPage)) {
            return;
        }
        ContentPage page = (ContentPage) item;
        if (page.getPageData() != null && page.getPageData().size() > 0 && page.getPageData().get(0).getContent() != null) {
            headerTitle.setText(page.getPageData().get(0).getContent().getTitle());
        }
        PageInfo.Attributes attributes = page.getPageInfo() != null ? page.getPageInfo().getAttributes() : null;
        if (attributes == null || attributes.getStartTime() == null || attributes.getStartTime().trim().isEmpty()
                || attributes.getEndTime() == null || attributes.getEndTime().trim().isEmpty()) {
            return;
        }
        setStartTime(Long.parseLong(attributes.getStartTime()));
        currentProgramEndTime = Long.parseLong(attributes.getEndTime());
        playbackController.setProgramTimings(adStartMs, currentProgramEndTime);
    }

    /**
     * Starts showing an item: resets state, stops the previous item, reads page events, titles and
     * markers, sets the live and episode buttons and the program window, then asks the SDK for the
     * stream, whose reply StreamResponseListener handles. A null item shows an error, and a
     * finishing activity ignores the call.
     */
    public void displayContent(Object pendingItem, long pendingPosition, ButtonType buttonType) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        resetState();
        this.buttonType = buttonType;

        // Landscape is forced only while the mini controls are hidden.
        if (loadingView.getVisibility() != View.VISIBLE) {
            getActivity().setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        adsEnabled = AppUtils.videoAdsEnabled;

        // The previous item is torn down before any field is replaced.
        stopPlayer();

        adPlaying2 = false;
        if (pendingItem == null) {
            showMessage(true, getActivity()
                    .getResources().getString(com.frndlytv.R.string.something_went_wrong));
            return;
        }

        // The btn_last_ch button shows only when a last channel is stored.
        String lastChannel = PreferenceStore.getInstance(getActivity()).getStoredString("lastchannel");
        startOverButton.setVisibility(View.VISIBLE);
        if (lastChannel == null || lastChannel.trim().length() < 1) {
            startOverButton.setVisibility(View.GONE);
        }
        backgroundImageUrl = "";
        dataTag = "";
        channelName = "";
        bufferCount = 0;
        debugFlag = false;
        isFirstLoad = false;
        bindContent(pendingItem);
        if (resumeButton != null) {
            resumeButton.setVisibility(View.GONE);
        }
        showMessage(false, "");
        this.pendingItem = pendingItem;
        if (playbackController != null)
            playbackController.updateLoadingVisibility();
        rootView.setVisibility(View.VISIBLE);
        if (controlsLayout != null) {
            controlsLayout.setVisibility(View.GONE);
        }
        if (nextButtonText != null) {
            nextButtonText.setVisibility(View.GONE);
        }
        if (endButtonText != null) {
            endButtonText.setVisibility(View.GONE);
        }
        if (controlsLayout2 != null) {
            titleText.setText("");
            controlsLayout2.setVisibility(View.GONE);
        }
        // Captions start from the enableCC preference for every item.
        ccEnabled = PreferenceStore.getInstance(getActivity()).isEnabled("enableCC");
        audioDescEnabled = false;
        endScreenShown = false;
        sectionData = null;
        streamResponse = null;
        controlsShown = true;
        analyticsKey = "";
        castAvailable = false;
        hasStreamEndPage = false;
        streamEndPending = false;
        pageEventInfo = null;
        isBuffering = false;
        isCastActive2 = false;
        countDownTimer = null;
        isCastActive = true;
        currentPosition = 0L;
        maxBitRateLevel = 0;
        if (playbackController != null)
            playbackController.updateSeekButtons(false, false);
        hasNextAction = false;
        // START_OVER always begins at 0 without live seeking; other types keep the requested
        // position with live seeking on.
        if (buttonType == ButtonType.START_OVER) {
            this.pendingPosition = 0L;
            if (playbackController != null) {
                playbackController.liveSeeking = false;
            }
        } else {
            this.pendingPosition = pendingPosition;
            if (playbackController != null) {
                playbackController.liveSeeking = true;
            }

        }
        if (pendingItem instanceof ContentPage) {
            contentPage = (ContentPage) pendingItem;
            adUrlResponse = contentPage.getAdUrlResponse();
            playerArgs = new Bundle();
            // Scans stream_end events: a page target gives the end-page button and its label, and
            // an api target of next_video arms the next item.
            if (contentPage != null && contentPage.getPageEventInfo() != null && contentPage.getPageEventInfo().size() > 0) {
                for (int x = 0; x < contentPage.getPageEventInfo().size(); x++) {
                    if (contentPage.getPageEventInfo().get(x).getEventCode().equalsIgnoreCase("stream_end") && contentPage.getPageEventInfo().get(x).getTargetType().equalsIgnoreCase("page")) {
                        pageEventInfo = contentPage.getPageEventInfo().get(x);
                        pageEventInfo.getTargetPath();
                        if (pageEventInfo.getTargetParams() != null) {
                            // Labels of one character or less keep the layout's text.
                            if (pageEventInfo.getTargetParams().getButtonText() != null && pageEventInfo.getTargetParams().getButtonText().length() > 1) {
                                endButtonText.setText(pageEventInfo.getTargetParams().getButtonText());
                                nextButtonText.setText(pageEventInfo.getTargetParams().getButtonText());
                            }
                        }
                        hasStreamEndPage = true;
                    } else if (contentPage.getPageEventInfo().get(x).getEventCode().equalsIgnoreCase("stream_end") && contentPage.getPageEventInfo().get(x).getTargetType().equalsIgnoreCase("api") &&
                            contentPage.getPageEventInfo().get(x).getTargetPath().equalsIgnoreCase("next_video")) {
                        hasNextAction = true;
                    }
                }
            }


            analyticsHelper = new AnalyticsManager(getActivity());
            List<PageData> pageData = contentPage.getPageData();
            Content content = null;
            if (pageData != null) {
                if (pageData.size() > 0) {
                    content = pageData.get(0).getContent();
                    if (content != null) {
                        // adTagUrl takes the content's background image URL, falling back to a
                        // row-1 image below; it is sent with cast loads.
                        adTagUrl = OttSdk.getInstance().getConfigManager().getContentUrl(content.getBackgroundImage());

                        contentTitle = content.getTitle();
                    }
                }

                if (content != null) {
                    List<Content.DataRow> dataRows = content.getDataRows();
                    if (dataRows != null) {
                        for (int j = 0; j < dataRows.size(); j++) {
                            Content.DataRow dataRow = dataRows.get(j);
                            List<Content.Elements> elements = dataRow.getElements();
                            if (elements != null) {
                                for (int i = 0; i < elements.size(); i++) {

                                    // Rows of data type content only: row 1 supplies the image
                                    // and, when the content has no title, the title; row 2 text
                                    // becomes adPositionKey; in other rows a cast subtype fills
                                    // adTitle and a duration marker is rewritten into
                                    // adPositionKey.
                                    if (dataRow.getRowDataType().equalsIgnoreCase("content") == true) {
                                        if (dataRow.getRowNumber() == 1) {
                                            if (dataRow.getElements().get(i).getElementType().equalsIgnoreCase("image") == true && (elements.get(i).getData() != null && elements.get(i).getData().length() > 1)) {
                                                try {
                                                    if (adTagUrl == null || adTagUrl.equalsIgnoreCase("")) {
                                                        adTagUrl = OttSdk.getInstance().getConfigManager().getContentUrl(elements.get(i).getData());
                                                    }
                                                } catch (Exception e) {
                                                }
                                            }
                                        }
                                        if (content.getTitle() == null || content.getTitle().trim().length() < 1) {
                                            if (dataRow.getRowNumber() == 1) {
                                                if (dataRow.getElements().get(i).getElementType().equalsIgnoreCase("text") == true) {
                                                    try {
                                                        if (contentTitle == null || contentTitle.equalsIgnoreCase("")) {
                                                            contentTitle = elements.get(i).getData();
                                                        }
                                                    } catch (Exception e) {

                                                    }
                                                }
                                            }
                                        }
                                        if (dataRow.getRowNumber() == 2) {
                                            if (dataRow.getElements().get(i).getElementType().equalsIgnoreCase("text") == true) {
                                                try {
                                                    adPositionKey = elements.get(i).getData();
                                                } catch (Exception e) {
                                                }
                                                String textValue = elements.get(i).getData();
                                                if (textValue.contains("|")) {
                                                    String[] splits = textValue.split("|");
                                                    if (splits != null && splits.length > 0) {
                                                        String lastPart = splits[splits.length - 1];
                                                    }
                                                }
                                            }
                                        } else {
                                            if (dataRow.getElements().get(i).getElementSubtype().equalsIgnoreCase("cast") == true) {
                                                try {
                                                    adTitle = elements.get(i).getData();
                                                } catch (Exception e) {

                                                }
                                            } else {
                                                if (dataRow.getElements().get(i).getElementType().equalsIgnoreCase("marker") == true) {
                                                    if (dataRow.getElements().get(i).getElementSubtype().equalsIgnoreCase("duration") == true) {
                                                        String duration = elements.get(i).getData();
                                                        if (duration != null) {
                                                            // Letters become separators and spaces are dropped:
                                                            // "1h 20m" becomes "1:20:" and "45m 30s" becomes
                                                            // "45:30".
                                                            if (duration.contains("h") == true) {
                                                                duration = duration.replace("h", ":");
                                                            }
                                                            if (duration.contains("m") == true) {
                                                                duration = duration.replace("m", ":");
                                                            }
                                                            if (duration.contains("s") == true) {
                                                                duration = duration.replace("s", "");
                                                            }
                                                            if (duration.contains(" ") == true) {
                                                                duration = duration.replace(" ", "");
                                                            }
                                                            try {
                                                                adPositionKey = duration;
                                                            } catch (Exception e) {

                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }


                                    }
                                }
                            }
                        }
                    }
                }
            }

            PageInfo pageInfo = contentPage.getPageInfo();
            SdkLogger.error("contentType", "++++++++++++" + pageInfo.getAttributes().getContentType());

            // Live pages show btn_next_startover and hide the next-episode button; other pages
            // hide btn_last_ch and show next-episode only for tvshowepisode.
            if (pageInfo != null && pageInfo.getAttributes() != null && pageInfo.getAttributes().getIsLive() != null && pageInfo.getAttributes().getIsLive() == true) {
                isLive = true;
                goLiveButton.setVisibility(View.VISIBLE);
                episodesButton.setVisibility(View.GONE);

            } else {
                if (pageInfo.getAttributes() != null && (pageInfo.getAttributes().getContentType().equalsIgnoreCase("tvshowepisode") == true)) {
                    isEpisode = true;
                }
                isLive = false;
                startOverButton.setVisibility(View.GONE);
                goLiveButton.setVisibility(View.VISIBLE);
                if (isEpisode) {
                    episodesButton.setVisibility(View.VISIBLE);
                } else {
                    episodesButton.setVisibility(View.GONE);
                }
            }
            if (pageInfo != null && pageInfo.getAttributes() != null) {

                // The end time becomes the end mark whether or not a refresh delay is set.
                String endTime = pageInfo.getAttributes().getEndTime();
                if (endTime != null && !endTime.equalsIgnoreCase("")) {
                    String refresh = pageInfo.getAttributes().getProgramRefreshDelayInMillis();
                    if (refresh != null && !refresh.trim().equalsIgnoreCase("")) {
                        setSeekPosition(Long.parseLong(endTime));
                    } else {
                        setSeekPosition(Long.parseLong(endTime));
                    }

                }

                if (pageInfo.getAttributes().getStartTime() != null && !pageInfo.getAttributes().getStartTime().equalsIgnoreCase("")) {
                    setStartTime(Long.parseLong(pageInfo.getAttributes().getStartTime()));
                }
                if (getActivity() != null && isAdded()) {
                    updateRecordingState(pageInfo.getAttributes());
                }
            }
            if (liTitle != null) {
                liTitle.setText(contentTitle);
            }
            if (episodeTitleText != null) {
                episodeTitleText.setText(adPositionKey);
            }
            StreamStatus streamStatus = contentPage.getStreamStatus();
            updateShareButton();
            setControlsVisible(false);
            setVideoVisible(true);

            // Carries the item, position and page details to the stream reply.
            StreamResponseListener responseListener = new StreamResponseListener(
                    this,
                    pendingItem,
                    pendingPosition,
                    pageInfo,
                    streamStatus,
                    pageData
            );

            // Sent with the stream request; true while a cast device is connected.
            boolean isCastCall = false;

            // cast state 4: connected
            if (castContext != null &&
                    castContext.getCastState() == 4) {
                isCastCall = true;
            }


            Logger2.debug("Stream Testing", "before Stream API");

            // When the init config's encryptStreamApi is "true" (any case), the stream is fetched
            // through loadStream with the network type label. Otherwise loadLiveStream is used.
            if (OttSdk.getInstance().getInitService().
                    getConfigs().getEncryptStreamApi() != null &&
                    OttSdk.getInstance().getInitService().
                            getConfigs().
                            getEncryptStreamApi().
                            equalsIgnoreCase("true")) {

                OttSdk.getInstance().getConfigManager().loadStream(
                        pageInfo.getPath(),
                        pageInfo.getCode(),
                        "",
                        NetworkUtils.getNetworkTypeLabel(getActivity()),
                        false, isCastCall, "", responseListener);
            } else {
                OttSdk.getInstance().getConfigManager().loadLiveStream(pageInfo.getPath(),
                        pageInfo.getCode(), "", "", false,
                        isCastCall, "", responseListener);
            }
        }
    }

    /**
     * Starts local playback on the next main loop. resumePosition is kept only for RESUME and
     * START_OVER. mode is the page path; when given, the next-item section for it is requested
     * again.
     */
    void resumeAtPosition(Long position, String mode) {
        if (buttonType != null && (buttonType == ButtonType.RESUME || buttonType == ButtonType.START_OVER)) {
            resumePosition = position;
        }

        castAvailable = true;
        setVideoVisible(true);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The stream URL held in bitrateText becomes playerurl for initializePlayer and
                // buildMediaSource.
                playerArgs.putString("playerurl", bitrateText);

                if (getActivity() != null) {
                    playWhenReady = true;
                    initializePlayer(playerArgs);
                    if (contentPage != null) {
                        updateSections(contentPage.getPageData());
                    }
                    setControlsVisible(false);
                    if (mode != null) {
                        sectionData = null;
                        sendAnalyticsEvent(mode);
                    }
                }

            }
        });
    }

    /**
     * Plays the stream named in the bundle: "playerurl", with the DRM keys configureDrm put there.
     * The player is built when there is none, with video tracks capped at the server's maximum
     * bitrate (maxBitRateLevel, in units of 1024 bit/s, as sent to analytics). The source gets the
     * page's ads when it has them, and the controls, captions and analytics follow the player.
     * Playback starts at resumePosition when one is set, else at the default position (the live
     * edge of a live stream); resumePosition is used only once.
     */
    void initializePlayer(Bundle bundle) {
        // The player and its helpers are built once and reused until released.
        if (player == null) {
            trackSelector = new DefaultTrackSelector(getActivity());
            captionManager = new CaptionManager(trackSelector);
            player = new SimpleExoPlayer.Builder(getActivity()).setTrackSelector(trackSelector)
                    .setBandwidthMeter(bandwidthMeter).build();
            player.addListener(this);
            playerListener = new PlayerListener();
        }
        // Cap in units of 1024 bit/s: level 500 caps video at 512000, level 0 lifts the cap.
        trackSelector.setParameters(trackSelector.buildUponParameters()
                .setMaxVideoBitrate(maxBitRateLevel > 0 ? maxBitRateLevel * 1024 : Integer.MAX_VALUE));
        playerView.setPlayer(player);
        playerView.setPlaybackPreparer(this);
        playbackController.setSeekListener(this);
        playbackController.setAdIndexListener(this);
        playbackController.setSeekBarListener(playerListener);
        playbackController.onPlaybackReady(player);

        // Built from the bundle's URL and DRM keys; source events arrive on mainHandler.
        mediaSource = buildMediaSource(bundle, Uri.parse(bundle.getString("playerurl")));
        mediaSource.addEventListener(mainHandler, this);
        // Ads wrap the content source before it is prepared.
        prepareAdMedia();
        startPlayback();
        // The seek follows prepare, so it applies to the new source.
        if (resumePosition > 0) {
            player.seekTo(resumePosition);
        }
        resumePosition = com.google.android.exoplayer2.C.TIME_UNSET;
        startPlayback(player, true);
    }

    ImaAdsLoader.Builder adsLoader2;
    private long lastTimestamp = 0L;

    /**
     * Builds a VMAP midroll ad break for the given ad tag url, break index and offset in seconds.
     */
    private String buildMidrollAdBreak(String midrollTagUrl, String adTimeOffset, int adIndex) {
        // yupp_midroll takes the tag URL, the ids take the index and yupp_mid_offset takes the
        // offset as HH:MM:SS. Index 2 with offset "600" gives breakId midroll-2 at 00:10:00. A
        // negative index keeps the default ids, and a non-numeric offset leaves the token in
        // place.
        String adBreak = "<vmap:AdBreak timeOffset=\"yupp_mid_offset\" breakType=\"linear\" breakId=\"midroll-1\">\n<vmap:AdSource id=\"midroll-ad-1\" allowMultipleAds=\"false\" followRedirects=\"true\">\n<vmap:AdTagURI templateType=\"vast3\"><![CDATA[yupp_midroll]]></vmap:AdTagURI>\n</vmap:AdSource>\n</vmap:AdBreak>\n";
        if (midrollTagUrl != null && midrollTagUrl.trim().length() > 0) {
            adBreak = "<vmap:AdBreak timeOffset=\"yupp_mid_offset\" breakType=\"linear\" breakId=\"midroll-1\">\n<vmap:AdSource id=\"midroll-ad-1\" allowMultipleAds=\"false\" followRedirects=\"true\">\n<vmap:AdTagURI templateType=\"vast3\"><![CDATA[yupp_midroll]]></vmap:AdTagURI>\n</vmap:AdSource>\n</vmap:AdBreak>\n"
                    .replace("yupp_midroll", midrollTagUrl);
        }
        if (adIndex > -1) {
            adBreak = adBreak.replace("midroll-ad-1", "midroll-ad-" + adIndex).replace("midroll-1", "midroll-" + adIndex);
        }
        if (adTimeOffset != null && adTimeOffset.trim().length() > 0) {
            try {
                adBreak = adBreak.replace("yupp_mid_offset", formatTime(Integer.parseInt(adTimeOffset)));
            } catch (NumberFormatException e) {
            }
        }
        return adBreak;
    }

    /**
     * Fills macros in the stream ad URL: CACHEBUSTER with the epoch clock, POD_MAX_DUR with the
     * slot duration, APP_NAME with a fixed name, APP_STORE_URL, DEVICE_ID from the stored
     * advertising id, and IP from the session store when it can be read. A blank URL is returned
     * unchanged.
     */
    private String resolveAdUrl(Integer adDuration) {
        if (adInfo != null) {
            this.adUrl = adInfo.getStreamAdUrl();
        }
        if (adUrl != null && adUrl.trim().length() > 0) {
            String url = this.adUrl;
            com.evberen.ottsdk.preferences.PreferenceStore sessionStore = OttSdk.getInstance().getSessionStore();
            if (url.contains("{{CACHEBUSTER}}")) {
                url = url.replace("{{CACHEBUSTER}}", "" + currentEpochTime);
            }
            if (url.contains("{{POD_MAX_DUR}}")) {
                url = url.replace("{{POD_MAX_DUR}}", "" + adDuration);
            }
            if (url.contains("{{APP_NAME}}")) {
                url = url.replace("{{APP_NAME}}", "DemoStream");
            }
            if (url.contains("{{APP_STORE_URL}}")) {
                url = url.replace("{{APP_STORE_URL}}", getAppStoreUrl());
            }
            if (url.contains("{{DEVICE_ID}}")) {
                url = url.replace("{{DEVICE_ID}}", PreferenceStore.getInstance(getActivity()).getStoredString("pref_key_advertising_id"));
            }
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

    /**
     * A card for the page already playing only closes the panel; any other item is tracked, the
     * loader shown and the item played through MainActivity.
     */
    @Override
    public void onItemClick(Object item, int index) {
        if (item instanceof Card) {
            Card card = (Card) item;
            if (card != null && card.getTarget().getPath().equalsIgnoreCase(((MainActivity) getActivity()).lastPagePath)) {
                if (adContainer2.getVisibility() == View.VISIBLE) {
                    adContainer2.setVisibility(View.GONE);
                }
                return;
            }
        }
        playbackController.trackEventWithData(com.evberen.ott.constants.AnalyticsManager.playerRecommendationsEvent, com.evberen.ott.constants.AnalyticsManager.recommendationsEvent, item);
        playbackController.loadingBar.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).setScreenName(com.evberen.ott.constants.AnalyticsManager.recommendationsEvent);
        ((MainActivity) getActivity()).setButtonType(ButtonType.NONE);
        ((MainActivity) getActivity()).playContent(item);
        if (adContainer2.getVisibility() == View.VISIBLE) {
            adContainer2.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the IMA loader and the ads source around the content. A VMAP or preroll URL from
     * findVmapUrl is used as an ad tag; otherwise a VMAP document is generated from the stream's
     * ad time slots. A new ad container is added to the player overlay on each call.
     */
    private MediaSource buildAdsMediaSource(MediaSource mediaSource, Uri uri) throws Exception {
        adPlaying2 = true;
        this.adsLoader2 = new ImaAdsLoader.Builder(getActivity());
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
                                    playbackController.hideControls();
                                }
                                // Player mode 1 keeps the overlay visible over the ad.
                                if (getActivity() != null && ((MainActivity) getActivity()).getPlayerMode() == 1) {
                                    playerView.getOverlayFrameLayout().setVisibility(View.VISIBLE);
                                } else if (player != null && player.isPlayingAd()) {
                                    playerView.getOverlayFrameLayout().setVisibility(View.GONE);
                                }
                                if (ad != null) {
                                    AdPodInfo adPodInfo = ad.getAdPodInfo();
                                    if (adPodInfo != null) {
                                        int podIndex = adPodInfo.getPodIndex();
                                        // IMA pod indexes: -1 is the postroll, 0 the preroll and
                                        // any other a midroll, so pod 2 reports midroll.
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
                            // RESUMED reports a new break only while adPaused is set, so after
                            // this pause it reports ADPLAYING instead.
                            adPaused = false;
                            if (analyticsHelper != null) {
                                analyticsHelper.setPlayerState(StateMachine.PlayerState.ADPAUSED);
                            }
                            break;
                        }
                    case RESUMED:
                        {
                            Log.d("DEBUG " + TAG, "Ad Resumed");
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
                            // adPlaying2 stays true for one second after the ad, so a READY in
                            // that second does not also run the start over handled below.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    adPlaying2 = false;
                                }
                            }, 1000L);
                            if (playbackController != null) {
                                playbackController.hideControls();
                            }
                            if (analyticsHelper != null) {
                                analyticsHelper.endAdBreak(currentAdPosition);
                            }
                            playerView.getOverlayFrameLayout().setVisibility(View.GONE);
                            // A start over requested during the ad is carried out once it ends
                            if (buttonType != null && buttonType == ButtonType.START_OVER && restartPending) {
                                restartPending = false;
                                seekToStartTime();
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
                                playbackController.toggleControls();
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
        // Settings handed to the loader. Every setter is empty, so the getters' values stay fixed:
        // ad breaks do not autoplay, redirects are 0 and debug mode is off.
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
        // The generated document uses the stream's ad time slots.
        if (adInfo != null) {
            adTimeSlots = adInfo.getAdTimeSlots();
        }
        String adTagUrl = findVmapUrl();
        if (adTagUrl != null && adTagUrl.trim().length() > 0) {
            Logger2.debug("DEBUG ::", "Setting AdTagURI");
            ImaAdsLoader.Builder builder = this.adsLoader2;
            builder.setImaSdkSettings(this.imaSettings);
            builder.setFocusSkipButtonWhenAvailable(true);
            builder.setAdEventListener(adEventListener);
            // The ad tag is loaded from uri, the argument prepareAdMedia passes in.
            adsLoader = builder.buildForAdTag(uri);
        } else {
            String vmapXml = buildAdTimeSlotVmap();
            Logger2.debug(TAG, "vmap xml  is: " + vmapXml);
            if (vmapXml != null && vmapXml.trim().length() > 0) {
                ImaAdsLoader.Builder builder = this.adsLoader2;
                builder.setImaSdkSettings(this.imaSettings);
                builder.setFocusSkipButtonWhenAvailable(true);
                builder.setAdEventListener(adEventListener);
                adsLoader = builder.buildForAdsResponse(vmapXml);
            }
        }
        // The overlay frame gathers these containers until releaseAds removes all its views.
        adContainer = new FrameLayout(getActivity());
        playerView.getOverlayFrameLayout().addView(adContainer);
        return new AdsMediaSource(mediaSource, new DataSpec(uri), uri, new DefaultMediaSourceFactory(dataSourceFactory), adsLoader, playerView);
    }

    /**
     * License callback. Key request properties come as name and value pairs; an odd last entry is
     * ignored, so ["A", "1", "B"] sets only A=1.
     */
    private com.google.android.exoplayer2.drm.HttpMediaDrmCallback buildDrmCallback(String licenseUrl, String[] keyRequestProperties) {
        int index = 0;
        HttpDataSource.Factory licenseDataSourceFactory = buildDataSourceFactory(false);
        com.google.android.exoplayer2.drm.HttpMediaDrmCallback drmCallback = new com.google.android.exoplayer2.drm.HttpMediaDrmCallback(licenseUrl, licenseDataSourceFactory);
        if (keyRequestProperties != null) {
            // Key request properties come as name/value pairs
            for (; index < keyRequestProperties.length - 1; index += 2) {
                drmCallback.setKeyRequestProperty(keyRequestProperties[index], keyRequestProperties[index + 1]);
            }
        }
        return drmCallback;
    }

    /**
     * Content source with DRM and captions. Each caption track is side-loaded as its own source
     * and merged with the content, so two tracks give an array of three sources. The captions icon
     * is shown whenever a source is built.
     */
    private MediaSource buildMediaSource(Bundle bundle, Uri uri) {
        com.google.android.exoplayer2.drm.HttpMediaDrmCallback drmCallback = buildDrmCallback(bundle.getString("drm_license_url"),
                bundle.getStringArray("drm_key_request_properties"));
        UUID drmSchemeUuid;
        // Without a scheme id the source plays with the non-DRM DrmSessionManager.DUMMY. A scheme
        // string that is not a valid UUID makes UUID.fromString throw IllegalArgumentException.
        if (bundle.containsKey("drm_scheme_uuid")) {
            drmSchemeUuid = UUID.fromString(bundle.getString("drm_scheme_uuid"));
        } else {
            drmSchemeUuid = null;
        }
        int index = 1;
        com.google.android.exoplayer2.drm.DrmSessionManager drmSessionManager;
        if (drmSchemeUuid == null) {
            drmSessionManager = com.google.android.exoplayer2.drm.DrmSessionManager.DUMMY;
        } else {
            DefaultDrmSessionManager.Builder builder = new DefaultDrmSessionManager.Builder();
            builder.setUuidAndExoMediaDrmProvider(drmSchemeUuid, com.google.android.exoplayer2.drm.FrameworkMediaDrm.DEFAULT_PROVIDER);
            builder.setMultiSession(true);
            drmSessionManager = builder.build(drmCallback);
        }
        // The type is inferred from the URI alone, with an empty extension override. Type 0 builds
        // DASH, 1 SmoothStreaming, 2 HLS and 3 the progressive factory. Any other type throws.
        int contentType = Util.inferContentType(uri, "");
        com.google.android.exoplayer2.source.BaseMediaSource mediaSource;
        if (contentType != 0) {
            if (contentType != 1) {
                if (contentType != 2) {
                    if (contentType != 3) {
                        throw new IllegalStateException(getString(com.frndlytv.R.string.unsupported_type) + contentType);
                    }
                    ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(dataSourceFactory);
                    factory.setDrmSessionManager(drmSessionManager);
                    mediaSource = factory.createMediaSource(uri);
                } else {
                    mediaSource = new HlsMediaSource.Factory(dataSourceFactory).setDrmSessionManager(drmSessionManager).createMediaSource(uri);
                }
            } else {
                mediaSource = new SsMediaSource.Factory(dataSourceFactory).setDrmSessionManager(drmSessionManager).createMediaSource(uri);
            }
        } else {
            mediaSource = new DashMediaSource.Factory(dataSourceFactory).setDrmSessionManager(drmSessionManager).createMediaSource(uri);
        }
        ImageView view = captionsIcon;
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
        if (Build.VERSION.SDK_INT >= 16) {
            StreamResponse response = streamResponse;
            if (response != null && response.getStreams() != null && streamResponse.getStreams().size() > 0
                    && streamResponse.getStreams().get(0).getCloseCaptions() != null
                    && streamResponse.getStreams().get(0).getCloseCaptions().getCcList() != null) {
                // The main source plus one side-loaded source per caption track
                MediaSource[] sources = new MediaSource[streamResponse.getStreams().get(0).getCloseCaptions().getCcList().size() + 1];
                sources[0] = mediaSource;
                if (streamResponse.getStreams().get(0).getCloseCaptions().getDefaultLang() != null) {
                    streamResponse.getStreams().get(0).getCloseCaptions().getDefaultLang();
                }
                int captionIndex = 0;
                while (captionIndex < streamResponse.getStreams().get(0).getCloseCaptions().getCcList().size()) {
                    Stream.CcList caption = streamResponse.getStreams().get(0).getCloseCaptions().getCcList().get(captionIndex);
                    Format format = Format.createTextSampleFormat(null, getSubtitleMimeType(caption.getFileType()), -1,
                            caption.getLanguage());
                    Uri captionUri = Uri.parse(OttSdk.getInstance().getConfigManager().getContentUrl(caption.getFilePath()));
                    // The duration passed is C.TIME_UNSET, so the caption file's length is not
                    // known in advance.
                    SingleSampleMediaSource captionSource = new SingleSampleMediaSource.Factory(dataSourceFactory).createMediaSource(captionUri, format, -9223372036854775807L);
                    captionIndex++;
                    // Index 0 holds the content, so captions fill indexes 1 to n.
                    sources[captionIndex] = captionSource;
                }
                captionsIcon.setVisibility(View.VISIBLE);
                for (; index < sources.length; index++) {}
                mediaSource = new MergingMediaSource(sources);
            }
        }
        return mediaSource;
    }

    @Override
    public void onLoadCompleted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        Logger2.debug("Ads ::", "onLoadCompleted");
    }

    @Override
    public void onLoadError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        Logger2.debug("Ads ::", "onLoadError");
    }

    public void onReadingStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
        Logger2.debug("Ads ::", "onReadingStarted");
    }

    @Override
    public void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
        Logger2.debug("Ads ::", "onUpstreamDiscarded");
    }

    private void releaseAdState() {}

    private void clearAdState() {}

    public MediaSource createMediaSource(Uri uri) {
        return null;
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int reason) {}

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {}

    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {}

    @Override
    public void onItemTap(Object metadata) {}

    @Override
    public void onItemViewClick(Object card, int position, View view, int cardType) {}

    @Override
    public void onItemImageClick(Object card, int position, ImageView imageView) {}

    @Override
    public void onLoadingChanged(boolean value) {}

    @Override
    public void onShuffleModeEnabledChanged(boolean value) {}

    @Override
    public void onVisibilityChange(int value) {}

    @Override
    public void onIsPlayingChanged(boolean value) {}

    @Override
    public void onPlaybackStateChanged(int value) {}

    @Override
    public void preparePlayback() {}

    public int[] getSupportedTypes() {
        return new int[0];
    }

    @Override
    public DataSource createDataSource() {
        return null;
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {}
}
