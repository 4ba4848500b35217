package com.evberen.ott.playback;

import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.mediarouter.app.MediaRouteButton;
import com.frndlytv.R;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.m0;
import com.google.android.exoplayer2.n0;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ads.f_2;
import com.google.android.exoplayer2.source.d0;
import com.google.android.exoplayer2.source.e0;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.ui.g;
import com.google.android.exoplayer2.upstream.j;
import com.evberen.ott.MainActivity;
import com.evberen.ott.constants.AppConstants;
import com.evberen.ott.d.AppSettings;
import com.evberen.ott.d.CardClickCallbacks;
import com.evberen.ott.d.DialogActionListener;
import com.evberen.ott.d.DialogCallback;
import com.evberen.ott.enums.ButtonType;
import com.evberen.ott.enums.ConcurrentStreamStatus;
import com.evberen.ott.enums.DialogType;
import com.evberen.ott.fragments.BottomRenderingDialogFragment;
import com.evberen.ott.fragments.MultiDialogFragment;
import com.evberen.ott.audiofocus.AudioFocusCallback;
import com.evberen.ott.audiofocus.AudioFocusManager;
import com.evberen.ott.player.cast.CastPlaybackListener;
import com.evberen.ott.player.cast.CollapseListener;
import com.evberen.ott.player.cast.ExpandedControlsFragment;
import com.evberen.ott.utils.AnalyticsManager;
import com.evberen.ott.utils.AppLogger;
import com.evberen.ott.utils.CastHelper;
import com.evberen.ott.utils.DateUtils;
import com.evberen.ott.utils.DialogExtraKeys;
import com.evberen.ott.utils.FragmentNavigator;
import com.evberen.ott.utils.PreferenceStore;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.Card;
import com.evberen.ottsdk.model.ContentPage;
import com.evberen.ottsdk.model.PageInfo;
import com.evberen.ottsdk.model.Section;
import com.evberen.ottsdk.model.ads.AdUrlType;
import com.evberen.ottsdk.model.stream.StreamResponse;
import com.evberen.ottsdk.model.user.Configs;
import com.evberen.ottsdk.network.callback.UserService;
import com.evberen.ottsdk.content.ContentService;
import com.evberen.ottsdk.utils.Logger2;
import exo.player.tracker.ExoPlayerTracker;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Hosts local ExoPlayer playback with ads, captions, audio focus, analytics, concurrent stream
 * polling and the hand-off to a cast receiver.
 */
public class PlayerFragment extends Fragment
        implements PlayerControls.SeekListener, CardClickCallbacks,
        PlayerControls.AdIndexListener,
        n0.b, g.d_2, PlayerControls.HostListener,
        CollapseListener, e0, j.a, d0, m0 {

    public SimpleExoPlayer player;
    FrameLayout castContainer;
    StreamResponse.SessionInfo sessionInfo;
    private DefaultTrackSelector trackSelector;
    private ArrayList castQueue;
    private CaptionManager captionManager;
    com.google.android.gms.cast.framework.e_2 castSession;
    private boolean controlsShown;
    BottomRenderingDialogFragment infoDialog;
    private TrackGroupArray trackGroups;
    boolean castConnected;
    private AppSettings chromeCastHelper;
    private boolean isPlayerReady;
    boolean castAvailable;
    private int resumeWindow;
    RelativeLayout controlsLayout;
    RelativeLayout adLayout;
    public PlayerControls playbackController;
    private CountDownTimer countDownTimer;
    private Timer epochTimer;
    ImageView recordButton;
    private int pendingState;
    PageInfo pageInfo;
    ContentPage contentPage;
    private f_2 adsMediaSource;
    private com.google.android.exoplayer2.c1.a.c adsLoader;
    private ImageView cardsNavButton;
    public TextView titleText;
    public LinearLayout controlsContainer;
    StreamResponse streamResponse;
    public AnalyticsManager analyticsHelper;
    private List<AdUrlType> adUrlTypes;
    ExoPlayerTracker errorListener;
    private Uri adUri;
    private FragmentActivity activity;
    AudioFocusManager presenter;
    Object pendingItem;
    public ContentPage currentContentPage;
    public StreamResponse currentStream;
    public boolean castReady;
    public Button actionButton;
    FragmentTransaction fragmentTransaction;
    FragmentManager fragmentManager;
    private MediaRouteButton mediaRouteButton;
    private PlayerListener playerListener;
    com.google.android.gms.cast.framework.b castContext;
    private SimpleExoPlayerView playerView;
    private ExpandedControlsFragment castPlayer;
    public ProgressBar progressBar;
    public View loadingView;
    private boolean wasPlayingBeforeUpgrade = false;
    private boolean paused = false;
    public boolean autoPlay = true;
    private boolean audioFocusRegistered = false;
    private boolean isCastActive = false;
    public boolean isFullscreen = false;
    public ButtonType buttonType = ButtonType.NONE;
    boolean isMuted = false;
    private boolean ccEnabled = false;
    private boolean audioDescEnabled = false;
    String defaultCastName = "";
    String castExtra = "";
    String streamUrl = "";
    String dataTag = "";
    String bitrateText = "";
    Section.SectionData sectionData = null;
    String contentType = "";
    int maxBitRateLevel = 0;
    public boolean isLoadingNext = false;
    public String castDeviceName = "";
    String assetTitle = "";
    String drmLicenseKey = "";
    private int adIndex = 0;
    private int bitrateIndex = 0;
    private String adTagUrl = "";
    private String contentTitle = "";
    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment.
     */
    Handler overlayHandler = new Handler();
    Runnable hideOverlayRunnable = new Runnable() {
        @Override
        public void run() {
            // Alpha 0 hides the overlay but keeps its layout and touch area.
            overlayLayout.setAlpha(0f);
        }
    };
    private boolean adsEnabled = true;
    public boolean adPlaying = true;
    private String adPositionKey = "";
    public boolean isLive = false;
    public boolean hideSeekButtons = false;
    private boolean isRecordingAllowed = false;
    private boolean isRecordingDisabled = false;
    private String currentAdPosition = "";
    private Handler pollHandler = new Handler();
    public long currentPosition = 0;
    private boolean isBuffering = false;
    private boolean adPaused = false;
    boolean hasStreamEndPage = false;
    boolean hasNextAction = false;
    // The first run starts the concurrent stream session, every later run polls it.
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (pollState == 1) {
                updateConcurrentStream(ConcurrentStreamStatus.START);
                pollState = 2;
            } else {
                updateConcurrentStream(ConcurrentStreamStatus.POLL);
            }
        }
    };
    private Handler clockHandler = new Handler();
    /**
     * Checks for the end of the program once per second. Removing callbacks before posting keeps
     * at most one copy queued, even if the runnable is also posted from elsewhere.
     */
    private Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            checkProgramEnd();
            if (clockHandler != null) {
                clockHandler.removeCallbacks(clockRunnable);
                clockHandler.postDelayed(clockRunnable, 1000);
            }
        }
    };
    private String recordDialogExtra;

    /**
     * Relaunches MainActivity as the launcher entry, clearing the task so the current back stack
     * is dropped.
     */
    final void openHome() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getActivity().startActivity(intent);
    }

    /**
     * Hands playback to the cast receiver. A non-empty queue takes priority over the single stream
     * URL. A blank device name falls back to defaultCastName.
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
            // Resumes on the receiver from the local position. A local player at 90000 ms starts
            // casting at 90000; a null player or one at 0 starts at 0.
            long position = simpleExoPlayer != null && simpleExoPlayer.getCurrentPosition() > 0L ? player.getCurrentPosition() : startPosition;
            CastHelper.loadQueue(castContext.d().a(), castQueue, adTagUrl, position, contentTitle, adPositionKey, bitrateIndex, adIndex, assetTitle, pendingItem, castDeviceName, drmLicenseKey, dataTag, castExtra, getCastCustomData());
            onCastMediaLoaded();
        } else {
            String url = streamUrl;
            if (url != null && url.length() > 0) {
                SimpleExoPlayer simpleExoPlayer = player;
                long position = simpleExoPlayer != null && simpleExoPlayer.getCurrentPosition() > 0L ? player.getCurrentPosition() : startPosition;
                CastHelper.loadMedia(castContext.d().a(), streamUrl, adTagUrl, position, contentTitle, adPositionKey, adIndex, assetTitle, pendingItem, castDeviceName, drmLicenseKey, dataTag, castExtra, getCastCustomData());
                onCastMediaLoaded();
            } else {
                // No queue and an empty URL load nothing on the receiver, but the session below is
                // still passed on.
                showPlayerError(true, "Unable to play");
            }
        }
        // Runs on every path, including after the error above.
        castContext.b(castSession);
        AppSettings helper = chromeCastHelper;
        if (helper != null) {
            helper.onCastStarted();
        }
    }

    /**
     * Reopens the channel stored under "lastchannel". A null or blank value does nothing. Errors
     * are shown only while the activity is alive.
     */
    private void playLastChannel() {
        String lastChannel = PreferenceStore.getInstance(getActivity()).getString("lastchannel");
        if (lastChannel != null && lastChannel.trim().length() > 0) {
            OttSdk.getInstance().getContentService().getPageByPath(lastChannel, new ContentService.Callback<ContentPage>() {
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
     * Registers the focus callback at most once. The flag is set before the callback is attached,
     * so repeat calls return early.
     */
    private void registerAudioFocus() {
        if (audioFocusRegistered) {
            return;
        }
        if (presenter == null) {
            presenter = new AudioFocusManager(activity);
        }
        audioFocusRegistered = true;
        presenter.setCallback(new AudioFocusCallback() {
            @Override
            public void onCommandPause() {
                AppLogger.log("registerAudioFocus", "CommandPause");
                SimpleExoPlayer simpleExoPlayer = player;
                if (simpleExoPlayer != null) {
                    simpleExoPlayer.setPlayWhenReady(false);
                }
            }

            @Override
            public void onCommandPlay() {
                SimpleExoPlayer simpleExoPlayer = player;
                if (simpleExoPlayer != null && simpleExoPlayer.getPlayWhenReady()) {
                    player.setPlayWhenReady(true);
                }
            }

            @Override
            public void onCommandVolume(float volume) {
                AppLogger.log("registerAudioFocus", "CommandVolume");
            }

            @Override
            public void onCommandRelease(boolean release) {
                AppLogger.log("registerAudioFocus", "CommandRelease");
                SimpleExoPlayer simpleExoPlayer = player;
                if (simpleExoPlayer != null) {
                    simpleExoPlayer.setPlayWhenReady(false);
                }
            }

            @Override
            public void onCommandStop() {}
        });
    }

    /**
     * The ads media source is released only while ads are enabled. The loader is released whenever
     * one exists, and adPlaying is cleared only in that case.
     */
    private void releaseAds() {
        adPaused = false;
        if (adsEnabled) {
            f_2 mediaSource = adsMediaSource;
            if (mediaSource != null) {
                mediaSource.release();
                adsMediaSource = null;
                adUri = null;
                PlayerView view = playerView;
                if (view != null && view.getOverlayFrameLayout() != null) {
                    // Ad UI is drawn in the overlay frame, so its views are dropped along with the
                    // source.
                    playerView.getOverlayFrameLayout().removeAllViews();
                }
            }
        }
        com.google.android.exoplayer2.c1.a.c loader = adsLoader;
        if (loader != null) {
            adPlaying = false;
            loader.release();
            adsLoader = null;
        }
    }

    /**
     * Full teardown of the analytics session. It also stops the once-a-second program-end check.
     * Both this and the quiet variant null analyticsHelper, so a new AnalyticsManager must be
     * created before the next session.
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
     * Like releaseSessionUi, but it calls releasePlayer instead of stopPlayback and leaves the
     * program-end clock posted.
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
     * Tears down the local player at the end of a stream. The ads are released and the position is
     * recorded before release, while the player is still non-null. Polling is stopped and progress
     * is reset even when the player was already released.
     */
    private void onPlaybackEnded() {
        if (player != null) {
            AppLogger.log("playbackState", "STATE_ENDED : " + player.getCurrentPosition());
            // Keeps the play-when-ready flag the stream ended with.
            castConnected = player.getPlayWhenReady();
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
            playbackController.resetProgress();
        }
        isBuffering = false;
    }

    private void setOverlayVisible(boolean z) {
        if (controlsLayout != null) {
            controlsLayout.setVisibility(z ? View.VISIBLE : View.GONE);
        }
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    /**
     * A daemon timer ticks every 1000 ms, with the first tick immediate. The increment is posted
     * to the UI thread, so currentEpochTime is only written there; after 5 seconds it has advanced
     * by about 6000. Each call creates another Timer.
     */
    public void startEpochTimer() {
        EpochTimerTask epochTimerTask = new EpochTimerTask();
        epochTimer = new Timer(true);
        epochTimer.scheduleAtFixedRate(epochTimerTask, 0, 1000);
    }

    /**
     * Marks the cast as connected only when the activity is attached, the fragment is added and
     * visible, the cast container is visible and cast is not yet active. It also waits while the
     * action button is shown. Polling stops before the overlay is hidden.
     */
    public void dismissChromeCast() {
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
        castConnected = true;
    }

    /**
     * Only acts when a player exists and is set to play when ready.
     */
    public void pausePlayback() {
        SimpleExoPlayer simpleExoPlayer = player;
        // Passes only when the player is non-null and play-when-ready is true.
        if (!(simpleExoPlayer == null || (!simpleExoPlayer.getPlayWhenReady() ? 0 : 1) == 0)) {
            player.setPlayWhenReady(false);
        }
    }

    /**
     * Offers recording only when the program's isRecorded attribute is "false" in any case.
     * Missing page info, attributes or any other value shows the toast. A null contentPage does
     * nothing.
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
                            public void onButtonClicked(Button button, Object obj, ButtonType buttonType) {
                                if (buttonType == ButtonType.RECORD) {
                                    Logger2.error("onButtonClicked", "For Record player action");
                                    PreferenceStore prefs = PreferenceStore.getInstance(getActivity());
                                    // The record action runs once per preference flag. The flag is
                                    // cleared before handling, so repeated clicks do nothing until
                                    // it is set again.
                                    if (prefs.getBoolean("pref_key_player_start_record")) {
                                        prefs.putBoolean("pref_key_player_start_record", false);
                                        ((MainActivity) getActivity()).refreshOnResume = true;
                                        ((MainActivity) getActivity()).shouldShowPopup = true;
                                        // The end time is parsed as a long, and a non-numeric
                                        // value throws NumberFormatException. A past end marks the
                                        // program recorded, moves the position to the player's
                                        // duration and leaves live mode.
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
                                    // Counts as playing if the player is playing or autoPlay is
                                    // set. Playback resumes after the dialog only for action index
                                    // 0, while paused is cleared for any action.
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
                                        public void onDialogAction(boolean z, int i) {
                                            if (i == 0 && wasPlayingBeforeUpgrade) {
                                                setPlayWhenReady(true);
                                                playbackController.updateGoLiveButton();
                                            }
                                            paused = false;
                                        }

                                        @Override
                                        public void onDialogActionWithValue(boolean z, int i, int i2) {
                                        }
                                    });
                                    supportFragmentManager.beginTransaction().commitAllowingStateLoss();
                                    multiDialogFragment.show(supportFragmentManager, "subscriptionpopup");
                                }
                            }

                            @Override
                            public void onDialogResult(boolean z, Object obj) {}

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

    class EpochTimerTask extends TimerTask {
        @Override
        public void run() {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppLogger.log("currentEpochTime : " + currentEpochTime, "  currentTimeMillis : " + System.currentTimeMillis());
                        currentEpochTime += 1000;
                    }
                });
            }
        }
    }

    /**
     * Navigates to the first card of the section. isLoadingNext blocks repeated calls and stays
     * set after navigating; it is reset only when there is no card to play.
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
            ((MainActivity) getActivity()).setScreenName(AppConstants.playerPageName);
            FragmentNavigator.navigateToPath(getActivity(), list.get(0).getTarget().getPath());
            return;
        }
        isLoadingNext = false;
        setControlsVisible(true);
    }

    /**
     * Ends the concurrent stream session on the server. The page title acts as the marker that a
     * session is open, so it is cleared before the stop call and a second call returns early.
     * Nothing is stopped while a cast session is connected, and poll callbacks are removed on both
     * success and error.
     */
    public void stopStreamPolling() {
        if (sessionInfo == null || getActivity() == null) {
            return;
        }
        if(((MainActivity) getActivity()).getPageTitle() == null || ((MainActivity) getActivity()).getPageTitle().trim().length() <= 0){
            return;
        }
        // 4 is the connected cast state; the receiver keeps the stream session then
        if(castContext != null && (castContext == null || castContext.b() == 4)){
            return;
        }
        ((MainActivity) getActivity()).setPageTitle("");
        OttSdk.getInstance().getServiceManager().stopStreamPoll(sessionInfo.getStreamPollKey(), new UserService.Callback2<String>() {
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
     * Starts a fresh playback session with new analytics, since the release methods null the
     * previous one. A next action is only armed when section data exists.
     */
    public void resetSession() {
        countDownTimer = null;
        analyticsHelper = new AnalyticsManager(getActivity());
        if (sectionData != null) {
            hasNextAction = true;
        }
        startPlayback();
        setControlsVisible(false);
    }

    /**
     * Clears both end-of-stream flags so a finished stream does not trigger the next section.
     */
    public void clearFlags() {
        hasStreamEndPage = false;
        hasNextAction = false;
        setControlsVisible(false);
    }

    public void showBottomOverlay() {
        adLayout.setAlpha(1f);
    }

    /**
     * Shows the expanded cast controls. One ExpandedControlsFragment is reused; its listener and
     * the replace transaction are applied only while it is not added, so repeat calls only refresh
     * content. The container is made visible even when the fragment could not be attached.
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
                        castDeviceName = "";
                        pendingState = -1;
                        Logger2.error("chromecast", "onPlayBackCompleted : " + hasNextAction);
                        if (hasNextAction) {
                            resetPlayer();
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
            castPlayer.refreshControls();
            // Mirrors a visible player error message onto the cast controls.
            if (playbackController != null && playbackController.getMessageView() != null && playbackController.getMessageView().getVisibility() == View.VISIBLE) {
                castPlayer.showError(playbackController.getMessageView().getText().toString());
            }
        }
    }
}
