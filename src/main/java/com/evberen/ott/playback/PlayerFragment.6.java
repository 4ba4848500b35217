package com.evberen.ott.playback;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.m0;
import com.google.android.exoplayer2.n0;
import com.google.android.exoplayer2.source.d0;
import com.google.android.exoplayer2.source.e0;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.ui.g;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.j;
import com.google.android.exoplayer2.upstream.n;
import com.evberen.ott.MainActivity;
import com.evberen.ott.OTTApplication;
import com.evberen.ott.callbacks.AppSettings;
import com.evberen.ott.callbacks.CardClickCallbacks;
import com.evberen.ott.audiofocus.AudioFocusManager;
import com.evberen.ott.cast.CastManager;
import com.evberen.ott.enums.ButtonType;
import com.evberen.ott.enums.ConcurrentStreamStatus;
import com.evberen.ott.player.cast.CastControlsFragment;
import com.evberen.ott.player.cast.CollapseListener;
import com.evberen.ott.player.cast.ExpandedControlsFragment;
import com.evberen.ott.utils.PreferenceStore;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.content.ContentService;
import com.evberen.ottsdk.model.ContentPage;
import com.evberen.ottsdk.model.PageInfo;
import com.evberen.ottsdk.model.Section;
import com.evberen.ottsdk.model.ads.AdUrlType;
import com.evberen.ottsdk.model.stream.StreamResponse;
import exo.player.tracker.ExoPlayerTracker;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerFragment extends Fragment implements PlayerControls.SeekListener, CardClickCallbacks, PlayerControls.AdIndexListener,
        n0.b, g.d_2, PlayerControls.HostListener, CollapseListener,
        e0, j.a,
        d0, m0
{
    private static final n transferListener;
    public static Boolean debugFlag;
    View rootView;
    public SimpleExoPlayer player;
    RelativeLayout controlsLayout;
    long resumePosition;
    Bundle savedState;
    public PlayerControls playbackController;
    public ImageView replayButton;
    public ImageView pauseButton;
    public ImageView pauseIcon;
    public ImageView errorImage;
    public View loadingView;
    public TextView errorText;
    StreamResponse streamResponse;
    public Button actionButton;
    Button startOverButton;
    public TextView titleText;
    TextView nextButtonText;
    private RelativeLayout controllerContainer;
    private RelativeLayout firstChildController;
    private RelativeLayout headerController;
    ImageView thumbnailView;
    private ImageView liveIcon;
    ExoPlayerTracker errorListener;
    AudioFocusManager presenter;
    Object pendingItem;
    RelativeLayout bottomOverlay;
    RelativeLayout overlayLayout;
    FrameLayout castContainer;
    private FragmentActivity hostActivity;
    FragmentManager fragmentManager;
    private PlaybackHelper playbackHelper;
    private SimpleExoPlayerView playerView;
    j.a dataSourceFactory;
    private AppSettings chromeCastHelper;
    private List<AdUrlType> adUrlTypes;
    private MediaRouteButton mediaRouteButton;
    com.google.android.gms.cast.framework.b castContext;
    com.google.android.gms.cast.framework.e_2 castSession;
    CastManager castManager;
    private ExpandedControlsFragment castPlayer;
    CastControlsFragment castFragment;
    boolean castAvailable;
    boolean isStarted;
    private int selectedIndex;
    public ContentPage contentPage2;
    public LinearLayout adContainer2;
    public StreamResponse currentStream;
    public boolean castReady;
    private boolean adPlaying = false;
    private boolean paused = false;
    public boolean autoPlay = true;
    private boolean isLive = false;
    private boolean isCastActive = false;
    public boolean isFullscreen = false;
    public ButtonType buttonType = ButtonType.NONE;
    boolean isMuted = false;
    RecyclerView.RecycledViewPool recycledViewPool = new RecyclerView.RecycledViewPool();
    String adEnabled = "false";
    String bitrateText="";

    String appPackageName = "";
    Section.SectionData sectionData = null;
    String contentType = "";
    private boolean isOverlayShown=false;
    private String cookieHeader="";
    Runnable hideOverlayTask = new Runnable() {
        @Override
        public void run() {
            // Only the alpha changes, so the overlay stays in the layout and still receives
            // touches.
            overlayLayout.setAlpha(0.0f);
        }
    };

    private boolean adsEnabled = true;
    public boolean adPlaying2 = true;
    public LinearLayout loadingLayout;
    public ProgressBar progressBar;
    private String adPositionKey = "";
    private int resumeWindow;
    private String adTitle = "";
    private boolean isRecordingDisabled = false;

    private Handler pollHandler = new Handler();
    private boolean isBuffering = false;
    private boolean isCastReady = false;
    private String metaText = "";
    private String drmUrl = "";
    private String availableUntilText = "";
    String channelName = "";
    boolean hasStreamEndPage = false, hasNextAction = false;

    boolean isErrorHidden = false;
    private List<ContentPage> nextPrograms = new ArrayList<>();
    private Timer epochTimer;
    public long currentEpochTime = System.currentTimeMillis();
    private String backgroundImageUrl;

    /**
     * The first run after pollState is set to 1 sends START and moves to state 2. Every later run
     * sends POLL. Nothing here reschedules the runnable.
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

    private Handler clockHandler = new Handler();
    /**
     * Re-posts itself every 1000 ms. removeCallbacks first keeps at most one pending copy, even if
     * run() was also posted from elsewhere.
     */
    private Runnable clockRunnable = new Runnable() {
        @Override
        public void run() {
            checkProgramEnd();
            if ( clockHandler != null ) {
                clockHandler.removeCallbacks( clockRunnable );
                clockHandler.postDelayed( clockRunnable, 1000 );
            }
        }
    };
    private long currentProgramEndTime = 0;

    /**
     * Advances the fragment's own clock by 1000 ms per run, counting runs instead of reading the
     * system time. Example: 60 runs after start, currentEpochTime is the start value plus 60000.
     * Runs that fire while no activity is attached add nothing.
     */
    class EpochTimerTask extends TimerTask {
        @Override
        public void run() {
            if ( getActivity() != null ) {
                // The increment is posted to the UI thread, so currentEpochTime is only written
                // there, the same thread that reads it in refreshMetadata.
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

    public void showOverlayLayoutIfAny() {
        com.evberen.ottsdk.utils.Logger2.log("showOverLayLayoutIfAny","showOverLayLayoutIfAny");
        if (streamResponse == null)
            return;
        // A zero delay still defers the work to a later message on the looper of the calling
        // thread. By then player and castContext may have changed.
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
                if ( castContext!=null && castContext.b() == 4) {
                    // Failures while switching to the cast view are swallowed, so a missing
                    // mediaRouteButton or resource skips only the rest of this block.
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

    public void resetView() {
        onPlaybackEnded();
        releaseSessionUiQuiet();
        setControlsVisible(true);
        playbackController.hideLoading();
        playbackController.hideControls();
        liveIcon.setVisibility(View.GONE);
    }

    public void onCastConnected() {
        com.evberen.ottsdk.utils.Logger2.log("stateChangedOnCastConnected","stateChangedOnCastConnected");
        // Runs this fragment's own pause handling directly, without any lifecycle change, before
        // the cast UI is shown.
        onPause();
        showChromeCast();
    }

    public void stopPlayer() {
        com.evberen.ottsdk.utils.Logger2.log("stopPlayer","stopPlayer");
        // Per-stream strings and the program queue are emptied, so the next stream starts with no
        // leftover metadata.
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
        if ( debugFlag ) {
            debugFlag = false;
            pollLocalNow();
        }

        if ( player != null && player.isPlayingAd() ) {
            playerView.getOverlayFrameLayout().setVisibility(View.GONE);
        }
        // While Cast is connected, the local controls and views are not torn down. Only the local
        // video surface is hidden, and hasNextAction is set instead of cleared.
        if (castContext != null && castContext.b() == 4) {
            castContext.b(castSession);
            hasNextAction = true;
            if ( playerView!= null && playerView.getVideoSurfaceView() != null ) {
                playerView.getVideoSurfaceView().setVisibility(View.INVISIBLE);
                playerView.setVisibility( View.INVISIBLE );
            }
        } else {
            if ( playbackController != null ) {
                playbackController.reset();
                playbackController.resetProgress();
            }
            if ( castFragment != null ) {
                castFragment.detachFromSession();
            }
            onPlaybackEnded();
            if ( rootView != null ) {
                rootView.setVisibility(View.INVISIBLE);
            }

            // adEnabled is a string flag, matched against "true" ignoring case, and it selects the
            // quiet release.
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
        // Stops the once-a-second program end check on every stop path, cast or local.
        if ( clockHandler != null)
            clockHandler.removeCallbacks( clockRunnable );
        if(contentPage2!=null && currentStream!=null) {
            // The page path is remembered as "lastchannel" only for streams whose analytics
            // content type is "live", ignoring case.
            if(currentStream.getAnalyticsInfo().getContentType()!=null && currentStream.getAnalyticsInfo().getContentType().equalsIgnoreCase("live")){
                PreferenceStore.getInstance(getActivity()).putString("lastchannel",contentPage2.getPageInfo().getPath());
            }
        }
        else {
            startOverButton.setVisibility(View.GONE);
        }
        // Pending poll runs are dropped only when Cast is not in state 4, so a connected Cast
        // session keeps them.
        if (castContext==null || castContext.b() != 4 ) {
            if ( pollHandler != null )
                pollHandler.removeCallbacks( pollRunnable );
        }
    }

    public void toggleControls() {
        // With the action button showing and player state not 2, the header alternates on each
        // call, using controlsHidden as the toggle.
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

    public void onRetryClicked() {
        // Acts only on the fourth retry, and only when a next action is pending.
        if ( controlsLayout != null && retryCount == 4 && hasNextAction ) {
            if ( actionButton != null && actionButton.getVisibility() == View.VISIBLE ) {
                countDownTimer = null;
            }
            setControlsVisible(false);
            refreshControlsLayout();
        }
    }

    public void hideErrorView() {
        // Restores the error text only if onCastDisconnected hid it. The flag is cleared so the
        // restore happens once.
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

    @Override
    public void refreshControlsLayout() {
        // Always hidden first. It comes back only when not castReady, sectionData is set, no ad is
        // playing under adPlaying2, and the player state is not 2.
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
    @Override
    public void closeAdContainer() {
        if(chromeCastHelper!=null) {
            chromeCastHelper.onAdContainerClosed();
            if (adContainer2.getVisibility() == View.VISIBLE) {
                adContainer2.setVisibility(View.GONE);
            }
        }

    }

    private boolean isAdsLoaded;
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

    private CountDownTimer countDownTimer;
    private int retryCount;

    public void cancelHideTimer() {
        if ( countDownTimer != null ) {
            countDownTimer.cancel();
        }
    }

    @NonNull
    public com.google.android.gms.cast.framework.e_2 createCastSessionListener() {
        return new com.google.android.gms.cast.framework.e_2() {
            @Override
            public void a(int state) {
                // The state argument is not used. The current state is read back from
                // castContext.b() on every callback.
                if ( castContext!=null && isAdded() ) {
                    // cast states: 2 not connected, 3 connecting, 4 connected
                    if (castContext.b() == 4) {
                        // Hands off to Cast only when bitrateText is non-empty and the fragment is
                        // visible. Local playback is paused at once, and the handoff runs in a
                        // later message, after this callback returns.
                        if ( bitrateText!=null && bitrateText.length()>0 && isVisible() ) {
                            setPlayWhenReady(false);
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    onCastConnected();
                                    releaseSessionUi();
                                    playOnCast();
                                    isCastActive = false;
                                    isFullscreen = true;
                                }
                            });

                        }
                    } else if (castContext.b() == 2 && isVisible()) {
                        mediaRouteButton.setRemoteIndicatorDrawable(getResources().getDrawable(com.frndlytv.R.drawable.quantum_ic_cast_connected_white_24));
                        castAvailable = true;
                        // Local playback resumes after a disconnect only when not buffering and
                        // isCastReady is false. Otherwise it stays paused.
                        if (!isBuffering && !isCastReady) {
                            setPlayWhenReady(true);
                        } else {
                            setPlayWhenReady(false);
                        }
                    } else if (castContext.b() == 3) {
                        setPlayWhenReady(false);
                        com.evberen.ottsdk.utils.Logger2.log("connecting state", "+++++++++++" + ((MainActivity) getActivity()).watchWhileLayout.currentState);
                        // Player states 2 and 0 both leave the mini player and differ only in the
                        // flag given to showCastLoading. Any other state is treated as already
                        // connected.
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

    public Object getCastSurface() {
        return pendingItem;
    }

    public void fadeOutBottomOverlay() {
        bottomOverlay.setAlpha(0);
    }

    public void hideOverlay() {
        if ( castContainer !=null && castContainer.getVisibility() == View.VISIBLE ) {
            castContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps which loading indicator is shown: the controller's bar moves to progressBar and back.
     * A visible error text is hidden and flagged so hideErrorView can restore it.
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
        if ( playbackController!=null ) playbackController.hideProgress();
        if ( castPlayer != null && castPlayer.getParentLayout()!=null && castPlayer.getParentLayout().getVisibility() == View.VISIBLE ) {
            castPlayer.getParentLayout().setVisibility(View.INVISIBLE);
        }
        if ( player!=null && player.isPlayingAd() ) {
            playerView.getOverlayFrameLayout().setVisibility(View.GONE);
        }
    }

    private HttpDataSource.b buildDataSourceFactory(boolean useBandwidthMeter) {
        // The transfer listener is supplied only when useBandwidthMeter is true. Otherwise the
        // data source gets null.
        return ((OTTApplication) getActivity().getApplication()).createDataSource(
                useBandwidthMeter ? transferListener : null );
    }

    private void loadCurrentProgram(final boolean checkEnd) {
        if ( !isAdded() || getActivity() == null )
            return;
        OttSdk.getInstance().getConfigManager().loadContentPage(((MainActivity)getActivity()).lastPagePath, new ContentService.ContentCallback<ContentPage>() {
            @Override
            public void onSuccess(ContentPage contentPage) {
                // Cleared before any check, so even a page without attributes leaves no earlier
                // background URL behind.
                backgroundImageUrl = "";
                if (contentPage != null && contentPage.getPageInfo() != null) {
                    PageInfo pageInfo = contentPage.getPageInfo();
                    PageInfo.Attributes atts = pageInfo.getAttributes();
                    if (atts == null)
                        return;
                    // With checkEnd set, the page is queued instead of displayed. The end time
                    // must be a numeric string, since Long.parseLong throws on anything else.
                    if (checkEnd && atts.getEndTime().trim().length() > 0) {
                        if ( nextPrograms == null || nextPrograms.size() == 0 ) {
                            nextPrograms.add(contentPage);
                            onProgramEndTime(Long.parseLong(atts.getEndTime()));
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
                                        // one is never queued twice, so onProgramEndTime is not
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
                                onProgramEndTime(Long.parseLong(atts.getEndTime()));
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

    final void setControlsVisible(boolean visible) {
        if ( visible ) {
            // Passing false only changes actionButton. The loading view, pause and replay buttons
            // keep their state.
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
            nextButtonText.setVisibility(View.GONE);
        } else {
            if ( nextButtonText !=null ) nextButtonText.setVisibility(View.GONE);
        }
    }

    /**
     * Nothing changes while the player state is 0. While Cast is in state 4, the local player is
     * forced to pause whatever the argument.
     */
    public void setPlayWhenReady(boolean playWhenReady) {
        if ( player!=null && isAdded() ) {
            if (((MainActivity) getActivity()).getPlayerState() != 0) {
                if (castContext != null && castContext.b() == 4) {
                    player.setPlayWhenReady(false);
                } else
                    player.setPlayWhenReady(playWhenReady);
            }
        }
        // The cast container is hidden only when neither castContext nor castManager reports a
        // connection.
        if ( (castContext==null || castContext.b() != 4) && (castManager==null || !castManager.isConnected()) ) {
            hideOverlay();
        }
    }
    public void setVideoVisible( boolean visible ){
        if ( playerView!=null ) {
            // INVISIBLE rather than GONE keeps the player's layout space while hidden.
            playerView.setVisibility( visible ? View.VISIBLE : View.INVISIBLE );
            if ( playerView!= null && playerView.getVideoSurfaceView() != null ) {
                playerView.getVideoSurfaceView().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    @Override
    public void onAttach( Activity activity ) {
        super.onAttach( activity );
        // The host activity must implement AppSettings, or this cast throws ClassCastException
        // during attach.
        chromeCastHelper = (AppSettings) activity;
    }
    private void showMessage(int errorString) {
        showToast(getString(errorString));
    }
    public void refreshMetadata(boolean getNextProgram) {
        if ( getNextProgram && nextPrograms != null && nextPrograms.size() > 0 ) {
            int size = nextPrograms.size();
            if ( size > 0 ) {
                int i = 0;
                // Drops queued programs whose end time, in epoch milliseconds, is before
                // currentEpochTime. i only advances when nothing was removed. Example: end times
                // [100, 200, 900] with currentEpochTime 500 leave only [900].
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
        // When showSubscribeDialog returns true, the queue is left untouched and updateMetadata
        // below receives null.
        if ( getActivity() != null && !showSubscribeDialog(((MainActivity) getActivity()).getPlayerState() == 2)  ) {

            // Advances only after the current program's end has passed, and takes the oldest
            // queued page. Entries are appended in the order loadCurrentProgram receives them.
            if ( currentEpochTime > currentProgramEndTime ) {
                if (nextPrograms != null && nextPrograms.size() > 0) {
                    cpTemp = nextPrograms.get(0);
                    com.evberen.ott.utils.Logger2.log("getUpdateMetadata ", "exopl 2 " + cpTemp);
                    nextPrograms.remove(0);
                }
            }
        }
        com.evberen.ott.utils.Logger2.log("getUpdateMetadata ","exopl 3");
        // Called on every path, with null whenever no queued program was taken.
        updateMetadata( cpTemp );
    }

}
