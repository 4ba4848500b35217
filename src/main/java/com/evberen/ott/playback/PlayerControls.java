/*
 * Drives a custom overlay of playback controls for an ExoPlayer Player owned by a PlayerFragment
 * host. The constructor binds views from the given layout, and setPlayer registers one
 * ControllerListener that receives player events, seek bar drags and button clicks. updateProgress
 * reposts itself on the layout every second to refresh the time labels, the seek bar and the
 * forward button. On-demand content maps the 0–1000 seek bar onto the player duration, with
 * host.currentPosition as the furthest allowed seek point. Live content maps it onto a program
 * window set by setProgramTimings, tracks the shown moment in liveEdgeTime and confines seeks
 * between liveOffsetMarker and liveSeekTarget. Forward and rewind taps add 10-second steps to
 * seekTarget, applied as one seek after 500 ms without a tap; onPlaybackReady enables
 * auto-rotation and attaches the player, and release turns rotation off again.
 */
package com.evberen.ott.playback;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.frndlytv.R;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.util.Util;
import com.evberen.ott.MainActivity;
import com.evberen.ott.constants.AnalyticsManager;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.utils.Logger2;
import com.evberen.ott.utils.OrientationUtils;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.user.Configs;

import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Keeps the controls' state in plain fields shared by the listener callbacks, the tick runnable
 * and the methods the host calls; its methods touch views, so calls belong on the UI thread.
 */
public class PlayerControls {

    /**
     * Seek bar maximum; positions convert as position * 1000 / duration, so for a one-hour program
     * each progress step covers 3.6 seconds.
     */
    private static final int PROGRESS_BAR_MAX = 1000;

    /**
     * Null until setPlayer or onPlaybackReady attaches one; setPlayer moves controlListener from
     * the previous player to the new one.
     */
    private Player player;
    /**
     * Own buffering spinner; updateLoadingVisibility shows either this or host.progressBar,
     * picking by the activity's player state.
     */
    public ProgressBar loadingBar;
    private RelativeLayout adPlayerView;
    private RelativeLayout firstChildLayout;
    private TextView currentTimeView = null;
    private TextView totalTimeView = null;
    private TextView goLiveLabel;
    private TextView errorTextView;
    /**
     * controlsLayout is the root passed to the constructor; besides holding the views it queues
     * the progress tick and the hide timers through postDelayed.
     */
    private RelativeLayout controlsLayout, headerLayout;
    /**
     * Inflated without a parent in the constructor; moveSeekBarToBottom later attaches it to the
     * landscape container.
     */
    private SeekBar seekBar = null;
    /**
     * One button carries both actions; goLiveStartOver tells the click handler in bindGoLive which
     * one the next tap runs.
     */
    Button goLiveButton;
    Button playPauseButton = null;
    Button adPlayPauseButton = null;
    private Activity activity;
    /**
     * Buffer shared by formatTime, which clears it before each call; otherwise the Formatter would
     * keep appending to earlier text.
     */
    private StringBuilder timeBuilder = null;
    private Formatter timeFormatter = null;
    private VisibilityListener visibilityListener;
    private ImageView forwardButton;
    private ImageView rewindButton;
    /**
     * When true, show and hideControls also switch the next button against the two loading
     * indicators.
     */
    private boolean showNextWhenIdle = false;
    /**
     * Last progress seen by onProgressChanged, whether set by the user or by code;
     * onStopTrackingTouch falls back to it.
     */
    public int progressValue = 0;

    private LinearLayout portraitContainer;
    private LinearLayout landscapeContainer;

    /**
     * While true and the player is playing in READY, updateLiveEdge pins liveEdgeTime to the wall
     * clock on each tick; pausing, rewinding or dragging back clears it.
     */
    public boolean atLiveEdge = true;
    /**
     * Wall-clock time, in ms, of the moment currently playing in a live program; getLiveOffset
     * turns it into a program-relative offset by subtracting programStartTime.
     */
    public long liveEdgeTime = 0;

    /**
     * Program-relative position, in ms, of the thumb when a drag begins; onStopTrackingTouch
     * measures the seek distance from it.
     */
    public long touchStartPosition = 0;
    /**
     * Lowest program-relative offset a live seek may reach; drags and rewind taps below it are
     * clamped or refused and show the rewind-disabled toast.
     */
    public long liveOffsetMarker = 0;
    /**
     * Highest program-relative offset a live seek may reach; the forward button stays visible
     * while this is above the current offset, and updateProgress raises it as playback goes on.
     */
    public long liveSeekTarget = 0;
    /**
     * Recomputed in onPlayerStateChanged and cleared by resetControls; it selects the
     * program-window scale in the progress conversions below.
     */
    private boolean isLive = false;

    /**
     * True while a drag is in progress; updateProgress then leaves the thumb and the on-demand
     * current-time label alone, so the tick does not pull the thumb from under the finger.
     */
    private boolean userSeeking;

    private OrientationUtils orientationUtils;

    /**
     * Only acts while playWhenReady is true, so it always pauses and never resumes.
     */
    public void pause() {
        if (player != null && player.getPlayWhenReady()) {
            player.setPlayWhenReady(!player.getPlayWhenReady());
            updatePlayPauseButton();
        }
    }

    /**
     * Guards that make the hide methods return early when already hidden and that the toggle
     * methods read; isControlsVisible checks the header view instead.
     */
    public boolean controlsHidden, adControlsHidden;
    /**
     * Cleared by the host when an ad starts.
     */
    public boolean controlsEnabled = true;
    /**
     * Set by the host when a live stream is opened with the Watch Now button.
     */
    public boolean watchNow = false;
    /**
     * One instance serves as player listener, seek bar listener and click listener for the
     * play/pause, previous, next and ad play/pause buttons.
     */
    private ControllerListener controlListener = null;
    View prevButton = null;
    View nextButton = null;
    /**
     * Reposted by updateProgress itself, which makes the once-a-second tick loop; release removes
     * it.
     */
    private final Runnable updateProgressRunnable = new Runnable() {

        @Override
        public void run() {
            updateProgress();
        }
    };
    /**
     * Posted by scheduleHide and removed whenever the timer restarts or the controls hide.
     */
    private final Runnable hideControlsRunnable = new Runnable() {

        @Override
        public void run() {
            hideControls();
        }
    };
    /**
     * Auto-hide delay in ms for both normal and ad controls; show(timeout) replaces it,
     * showAdControls sets it back to 5000, and a value of zero or less turns auto-hide off.
     */
    private int hideDelay = 5000;
    private final Runnable hideAdControlsRunnable = new Runnable() {

        @Override
        public void run() {
            hideAdControls();
        }
    };
    /**
     * Host fragment whose fields (currentPosition, isLive2, isEpg, isEpisodeEnded, progressBar,
     * controlsLayout2) are read and written throughout; most paths need it non-null.
     */
    private PlayerFragment host;
    /**
     * Set by setProgramStart; goLive seeks to position 0 when it is zero or less, and
     * getRelativePosition measures liveEdgeTime from it.
     */
    private long startOffsetTime = 0;

    private HostListener hostListener;

    /**
     * Last state passed to onPlayerStateChanged; updateLiveEdge, show, hideControls and
     * showAdControls read this cached value, while updateProgress asks the player afresh.
     */
    private int playbackState = Player.STATE_IDLE;
    /**
     * Set while a drag is tracked; when true at the end of the drag, onStopTrackingTouch makes no
     * seek and shows a seek-disabled toast instead.
     */
    private boolean suppressSeek = false;
    /**
     * Next-video prompt rules: type "P" compares the played percentage with nextVideoPercentage,
     * and any other type compares the seconds left with nextVideoSeconds; the constructor replaces
     * these defaults from the SDK configs.
     */
    private String nextVideoDisplayType = "S";
    private int nextVideoPercentage = 99, nextVideoSeconds = 30;

    /**
     * Throttle for showSeekDisabledToast; cleared 2 seconds after a toast appears.
     */
    boolean toastShown = false;

    /**
     * progressTime is the last progress mapped through progressToTime; programStartTime and
     * programEndTime are the live program's wall-clock bounds in ms, set by setProgramTimings and
     * zeroed by resetControls.
     */
    public long progressTime, programStartTime = 0, programEndTime = 0;
    /**
     * When true and the player is READY on a live stream, updateProgress moves liveSeekTarget up
     * to the current wall-clock offset on each tick.
     */
    public boolean liveSeeking = false;
    /**
     * True means the next goLiveButton tap starts the program over; false means it jumps to the
     * live position.
     */
    public boolean goLiveStartOver = true;

    /**
     * Binds views, listeners and config values from the given layout; the context must be an
     * Activity.
     */
    public PlayerControls(Context context, RelativeLayout layout, PlayerFragment playerFragment) {
        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HostListener hostListener1 = hostListener;
            }
        };
        // The cast throws ClassCastException for a non-Activity context; later code also casts it
        // to MainActivity for the player state and the toast view.
        this.activity = (Activity) context;
        this.controlsLayout = layout;
        this.host = playerFragment;
        new Timeline.Window();
        timeBuilder = new StringBuilder();
        timeFormatter = new Formatter(timeBuilder, Locale.getDefault());
        controlListener = new ControllerListener();
        firstChildLayout = layout.findViewById(R.id.firstchild_controller);
        headerLayout = layout.findViewById(R.id.player_header_controller);

        totalTimeView = layout.findViewById(R.id.total);
        goLiveLabel = layout.findViewById(R.id.goliveText);
        currentTimeView = layout.findViewById(R.id.current);
        loadingBar = layout.findViewById(R.id.player_loading);
        portraitContainer = layout.findViewById(R.id.portcontainer);
        landscapeContainer = layout.findViewById(R.id.landcontainer);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so it shows nowhere until moveSeekBarToBottom adds it to a
        // container.
        seekBar = (SeekBar) inflater.inflate(R.layout.seekbar, null);
        seekBar.setOnSeekBarChangeListener(controlListener);
        bindTotalTime();
        bindGoLive();
        // Every progress conversion in this class assumes this maximum.
        seekBar.setMax(PROGRESS_BAR_MAX);

        playPauseButton = layout.findViewById(R.id.play_yupp);
        playPauseButton.setOnClickListener(controlListener);
        prevButton = layout.findViewById(R.id.prev);
        // Previous and next start hidden; updateNavigationButtons decides their state later.
        prevButton.setVisibility(View.INVISIBLE);
        prevButton.setOnClickListener(controlListener);
        nextButton = layout.findViewById(R.id.next_yupp);
        nextButton.setOnClickListener(controlListener);
        nextButton.setVisibility(View.INVISIBLE);
        adPlayerView = layout.findViewById(R.id.ad_player_view);
        adPlayPauseButton = layout.findViewById(R.id.ad_play_pause);
        adPlayPauseButton.setOnClickListener(controlListener);


        TextView mTitleTextView = layout.findViewById(R.id.player_title);
        TextView mSubTitle = layout.findViewById(R.id.player_sub_title);
        errorTextView = layout.findViewById(R.id.error_text_view);

        orientationUtils = new OrientationUtils(activity);

        LinearLayout layoutBottom = layout.findViewById(R.id.layout_bottom);
        LinearLayout layoutTitle = layout.findViewById(R.id.layout_title);
        RelativeLayout layoutPlayController = layout.findViewById(R.id.layout_playcontroller);

        // Each config value overrides its default only when present: a null type, or a negative
        // percentage or seconds, keeps "S", 99 or 30. A config with percentage -1 and seconds 20
        // leaves 99 and takes 20.
        Configs configs = OttSdk.getInstance().getInitService().getConfigs();
        this.nextVideoDisplayType = (configs != null && configs.getNextVideoDisplayType() != null) ? configs.getNextVideoDisplayType() : nextVideoDisplayType;
        this.nextVideoPercentage = (configs != null && configs.getNextVideoDisplayPercentage() >= 0) ? configs.getNextVideoDisplayPercentage() : nextVideoPercentage;
        this.nextVideoSeconds = (configs != null && configs.getNextVideoDisplaySeconds() >= 0) ? configs.getNextVideoDisplaySeconds() : nextVideoSeconds;

        // The seek step buttons are looked up in controlsLayout and wired here, after the other
        // views are bound.
        setupRewindButton();
        setupForwardButton();
    }

    /**
     * Each tap cancels the pending seekRunnable and posts it again 500 ms later, so a burst of
     * taps becomes a single seek. The first tap of a burst takes seekTarget from the player
     * position and later taps add to it; three quick taps at 60,000 ms give one seek to 90,000 ms.
     */
    private void setupForwardButton() {
        forwardButton = controlsLayout.findViewById(R.id.forwardImage);
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                handler.removeCallbacks(seekRunnable);

                if (!seekPending) {
                    seekPending = true;
                    if (player != null) {
                        seekTarget = player.getCurrentPosition();
                        seekTarget = seekTarget + 10000;
                    }
                } else {
                    seekTarget = seekTarget + 10000;
                }
                // Live: the button hides when less than a full 10-second step remains below
                // liveSeekTarget, judged on the offset before this tap moves liveEdgeTime.
                // On-demand: host.currentPosition is the furthest allowed point, so seekTarget is
                // clamped to it and the button hides.
                if (isLive && liveSeekTarget < (getLiveOffset() + 10000)) {
                    forwardButton.setVisibility(View.INVISIBLE);
                } else if (!isLive) {
                    if (seekTarget > host.currentPosition) {
                        seekTarget = host.currentPosition;
                        forwardButton.setVisibility(View.INVISIBLE);
                    }
                }

                if (player != null) {
                    // The target also never passes the end of the player timeline.
                    if (seekTarget >= player.getDuration()) {
                        seekTarget = player.getDuration();
                    }
                }
                handler.postDelayed(seekRunnable, 500);

                // Live: liveEdgeTime moves ahead by the same 10 seconds unless that would pass the
                // wall clock, in which case it snaps to the wall clock and the stream counts as at
                // the edge again. With wall clock W and liveEdgeTime W-25,000, taps give W-15,000,
                // then W-5,000, then W with the forward-disabled toast.
                if (isLive) {
                    updateGoLiveText();

                    if (liveEdgeTime <= getWallClock() - 10000) {
                        liveEdgeTime += 10000;
                    } else {
                        liveEdgeTime = getWallClock();
                    }

                    if (liveEdgeTime >= getWallClock()) {
                        showSeekDisabledToast(true);
                        atLiveEdge = true;
                    }
                }
            }
        });
    }


    /**
     * Live times are measured against the host's currentEpochTime; the system clock is used only
     * when there is no host.
     */
    private long getWallClock() {

        if (host != null) {
            return host.currentEpochTime;
        }
        return System.currentTimeMillis();
    }


    /**
     * Runs once per tick from updateProgress for live streams and returns the new liveEdgeTime. In
     * READY, playing at the edge pins it to the wall clock, paused drops the edge flag, and
     * playing behind the edge advances it by 1000 ms to match the one-second tick. Other states
     * leave it unchanged. The READY case needs a player, which updateProgress checks before
     * calling.
     */
    private long updateLiveEdge() {
        int state = playbackState;
        switch (state) {
            case Player.STATE_IDLE:
            case Player.STATE_BUFFERING:
                break;
            case Player.STATE_READY:
                if (atLiveEdge && player.isPlaying()) {
                    liveEdgeTime = getWallClock();
                } else if (!player.isPlaying()) {
                    atLiveEdge = false;
                    // The counter runs from 0 up to 15; the go-live text refreshes when it is at
                    // 15 and the count restarts, so one refresh happens per 16 paused ticks.
                    if (idleCounter >= 15) {
                        idleCounter = 0;
                        updateGoLiveText();
                    } else {
                        idleCounter++;
                    }
                } else {
                    liveEdgeTime = liveEdgeTime + 1000;
                }
                break;
            case Player.STATE_ENDED:
                break;
        }
        return liveEdgeTime;
    }

    /**
     * Paused-tick counter used by updateLiveEdge.
     */
    int idleCounter = 0;

    /**
     * Mirrors the forward button with 10-second steps back, batched the same way through
     * seekRunnable. A first tap steps back only when the player position is at least 10,000 ms
     * and, for live, the offset is at least 10,000 ms and at least 10,000 ms above
     * liveOffsetMarker; otherwise it shows the rewind-disabled toast and ends the burst. A live
     * offset of 25,000 with the marker at 20,000 leaves 5,000 ms, so the tap is refused.
     */
    private void setupRewindButton() {
        rewindButton = controlsLayout.findViewById(R.id.rewindImage);
        rewindButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                handler.removeCallbacks(seekRunnable);

                if (!seekPending) {
                    seekPending = true;
                    if (player != null) {
                        seekTarget = player.getCurrentPosition();
                        if (seekTarget >= 10000 && (!isLive || (getLiveOffset() >= 10000 && (getLiveOffset() - liveOffsetMarker) >= 10000))) {
                            seekTarget = seekTarget - 10000;
                            handler.postDelayed(seekRunnable, 500);
                        } else {
                            showSeekDisabledToast(false);
                            seekPending = false;
                        }
                    }
                } else {
                    // Later taps in a burst step only while room remains; each earlier tap has
                    // already lowered liveEdgeTime, so getLiveOffset here reflects the accumulated
                    // steps.
                    if (!isLive || (getLiveOffset() >= 10000 && (getLiveOffset() - liveOffsetMarker) >= 10000)) {
                        seekTarget = seekTarget - 10000;
                    }
                    handler.postDelayed(seekRunnable, 500);
                }

                // For live, liveEdgeTime moves back 10 seconds in step with seekTarget, and any
                // tap, even a refused one, leaves the live edge.
                if (isLive) {
                    updateGoLiveText();

                    if (liveEdgeTime >= 10000) {
                        long updatedLiveOffset = getLiveOffset();
                        if ((updatedLiveOffset - liveOffsetMarker) >= 10000) {
                            liveEdgeTime = liveEdgeTime - 10000;
                        } else {
                            showSeekDisabledToast(false);
                        }
                    } else {
                        liveEdgeTime = 0;
                    }
                    atLiveEdge = false;
                }
            }
        });
    }

    /**
     * Brings the play/pause icon and the previous/next buttons in line with the player.
     */
    private void refreshControls() {
        updatePlayPauseButton();
        updateNavigationButtons();
    }

    /**
     * Receives player events, seek bar drags and button clicks, so all these paths share the outer
     * class's fields.
     */
    private final class ControllerListener implements Player.EventListener, SeekBar.OnSeekBarChangeListener, View.OnClickListener {

        @Override
        public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
            updateNavigationButtons();
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int state) {
            Logger2.debug("Controller", "player state" + player.isCurrentWindowDynamic());

            if (player != null) {
                isLive = player.isCurrentWindowDynamic() ? player.isCurrentWindowDynamic() : host.castReady;
            }

            playbackState = state;
            updatePlayPauseButton();
            updateProgress();
            updatePlaybackState(state);
            if (playbackState == Player.STATE_READY) {
                if (host.isEpisodeEnded) {
                    updateSeekButtons(false, false);
                } else if (goLiveButton != null && (isLive || host.isLive2))
                    updateSeekButtons(true, false);
                else
                    updateSeekButtons(true, true);
            }
        }

        @Override
        public void onClick(View view) {

            if (nextButton == view) {
                adIndex++;
                pause();
                updatePlayPauseButton();
                adIndexListener.onAdIndexChanged(adIndex);
            } else if (prevButton == view) {
                adIndex--;
                updatePlayPauseButton();
                adIndexListener.onAdIndexChanged(adIndex);
            } else if (playPauseButton == view) {
                // Resuming a live stream calls host.showSubscribeDialog(false) and refreshes the
                // go-live label, dropping any exception from that; pausing a live stream clears
                // atLiveEdge, so updateLiveEdge stops following the wall clock.
                player.setPlayWhenReady(!player.getPlayWhenReady());
                if (player != null && player.getPlayWhenReady()) {
                    try {
                        if (isLive) {
                            host.showSubscribeDialog(false);
                            if (!host.isEpisodeEnded)
                                updateGoLiveText();
                        }
                    } catch (Exception e) {

                    }
                } else {
                    if (isLive) {
                        atLiveEdge = false;
                    }
                }
            } else if (adPlayPauseButton == view) {
                player.setPlayWhenReady(!player.getPlayWhenReady());
                updateAdPlayPause();
            }
            // Every click refreshes the navigation buttons and restarts the auto-hide timer.
            updateNavigationButtons();
            scheduleHide();
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                long startTime = 0;

                if (host.isLive2 && player != null) {
                    long duration = (isLive ? progressToTime(progressForPosition(liveSeekTarget)) : host.currentPosition);
                    if (isLive) {
                        startTime = progressToTime(progressForPosition(liveOffsetMarker));
                    }

                    if (duration >= progressToTime(seekBar.getProgress()) && startTime <= progressToTime(seekBar.getProgress())) {
                        long position = progressToPosition(progress);
                        updateSeekbar(position);
                        currentTimeView.setText(formatTime(position));
                    } else {
                        if (isLive) {
                            long selectedTime = progressToTime(seekBar.getProgress());
                            long time = (duration <= selectedTime) ? liveSeekTarget : liveOffsetMarker;
                            PlayerControls.this.seekBar.setProgress(progressForPosition(time));
                        } else {
                            PlayerControls.this.seekBar.setProgress(progressForPosition(host.currentPosition));
                        }
                        suppressSeek = true;
                    }
                } else {
                    host.currentPosition = (player != null) ? player.getDuration() : startTime;
                    updateSeekbar(progressToPosition(progress));
                    currentTimeView.setText(formatTime(progressToPosition(progress)));
                }
            }
            // Runs for every change, programmatic ones included, and forwards it to both
            // listeners.
            progressTime = progressToTime(progress);
            progressValue = progress;
            if (progressListener != null) {
                progressListener.onProgressChanged(seekBar, progress, fromUser);
            }
            if (externalProgressListener != null) {
                externalProgressListener.onProgressChanged(seekBar, progress, fromUser);
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            controlsLayout.removeCallbacks(hideControlsRunnable);
            userSeeking = true;
            touchStartPosition = progressToPosition(seekBar.getProgress());

            if ((player != null && isLive) ? (getLiveOffset() > progressToPosition(seekBar.getProgress())) : player.getCurrentPosition() > progressToTime(seekBar.getProgress())) {
                if (host != null && host.isLive2) {
                    forwardButton.setVisibility(View.INVISIBLE);
                    suppressSeek = !host.isLive2;
                }
            } else {
                suppressSeek = host.isLive2;
            }

            if (!suppressSeek) {
                if (progressListener != null) {
                    progressListener.onStartTrackingTouch(seekBar);
                }
                if (externalProgressListener != null) {
                    externalProgressListener.onStartTrackingTouch(seekBar);
                }
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            try {
                userSeeking = false;
                if (player == null || seekBar == null
                        || (player != null && player.getPlayWhenReady() && !player.isPlaying())) {
                    return;
                }
                Logger2.debug("onStopTrackingTouch : ", "getPlayWhenReady " + player.getPlayWhenReady() + " : isPlaying " + player.isPlaying());

                // A thumb that ended where it started falls back to the last progress recorded by
                // onProgressChanged.
                int touchEndPosition = seekBar.getProgress();
                if (touchStartPosition == progressToPosition(seekBar.getProgress())) {
                    touchEndPosition = progressValue;
                }

                // Decides again whether the drop point is allowed: inside the live window, or
                // behind the current point on demand, is allowed for live2. Otherwise live2
                // suppresses the seek unless there is room ahead. For live, that means the upper
                // bound lies above the offset or the drop point; on demand, host.currentPosition
                // is over 5 s past the drop point or at least 10 s past the player.
                if ((!suppressSeek && isLive)
                        ? (liveSeekTarget > progressToPosition(touchEndPosition) && liveOffsetMarker <= progressToPosition(touchEndPosition))
                        : player.getCurrentPosition() > progressToTime(touchEndPosition)) {
                    if (host != null && host.isLive2) {
                        forwardButton.setVisibility(View.INVISIBLE);
                        suppressSeek = !host.isLive2;
                    }
                } else {
                    suppressSeek = host.isLive2;
                    if (isLive
                            ? (liveSeekTarget > getLiveOffset() || liveSeekTarget > progressToPosition(touchEndPosition))
                            : ((host.currentPosition - 5000) > progressToTime(touchEndPosition) || (host.currentPosition - 10000) >= player.getCurrentPosition())) {
                        if (!host.isEpisodeEnded)
                            forwardButton.setVisibility(View.VISIBLE);
                        suppressSeek = false;
                    }
                }

                // Live: the player position moves by the same program-relative distance the thumb
                // moved, and liveEdgeTime moves with it. Inside the window the step is
                // touchStartPosition minus the drop position, clamped at program start; below the
                // marker it stops at the marker, and above the upper bound at the bound, each with
                // a toast. A drag from 1,200,000 to 900,000 steps back 300,000 ms.
                if (!suppressSeek) {
                    if (isLive) {
                        seekTarget = player.getCurrentPosition();

                        if ((liveSeekTarget >= progressToPosition(touchEndPosition) && liveOffsetMarker <= progressToPosition(touchEndPosition))) {
                            if (getLiveOffset() >= touchStartPosition - progressToPosition(touchEndPosition)) {
                                seekTarget -= touchStartPosition - progressToPosition(touchEndPosition);
                                liveEdgeTime -= touchStartPosition - progressToPosition(touchEndPosition);
                            } else {
                                seekTarget -= getLiveOffset();
                                liveEdgeTime = programStartTime;
                            }
                        } else if (liveOffsetMarker > progressToPosition(touchEndPosition)) {
                            showSeekDisabledToast(false);
                            seekTarget -= getLiveOffset() - liveOffsetMarker;
                            liveEdgeTime -= getLiveOffset() - liveOffsetMarker;
                        } else if (liveSeekTarget < progressToPosition(touchEndPosition)) {
                            showSeekDisabledToast(true);
                            seekTarget += liveSeekTarget - getLiveOffset();
                            liveEdgeTime += liveSeekTarget - getLiveOffset();
                        }

                        // Within 2.5 seconds of the wall clock still counts as being at the live
                        // edge.
                        if (liveEdgeTime < getWallClock() - 2500) {
                            atLiveEdge = false;
                        } else {
                            atLiveEdge = true;
                        }
                        player.seekTo(seekTarget);
                    } else {
                        // On-demand seeks to the drop time, but no further than
                        // host.currentPosition.
                        player.seekTo(host.currentPosition > progressToTime(touchEndPosition) ? progressToTime(touchEndPosition) : host.currentPosition);
                    }
                    // Listeners hear of the drag end only when a seek was made.
                    if (progressListener != null) {
                        progressListener.onStopTrackingTouch(seekBar);
                    }
                    if (externalProgressListener != null) {
                        externalProgressListener.onStopTrackingTouch(seekBar);
                    }
                    if (!host.isEpisodeEnded)
                        updateGoLiveText();
                } else {
                    // When the seek is suppressed, the toast points the way the seek was refused;
                    // on-demand always shows the forward-disabled icon.
                    if (isLive) {
                        if (liveOffsetMarker > progressToPosition(touchEndPosition)) {
                            showSeekDisabledToast(false);
                        } else if (liveSeekTarget < progressToPosition(touchEndPosition)) {
                            showSeekDisabledToast(true);
                        }
                    } else {
                        showSeekDisabledToast(true);
                    }
                }
            } catch (Exception e) {

            }

            scheduleHide();
        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            updateNavigationButtons();
            updateProgress();
        }

        /**
         * The remaining player callbacks do nothing here.
         */
        @Override
        public void onPlayerError(ExoPlaybackException error) {
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        }

        @Override
        public void onSeekProcessed() {
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
        }
    }


    /**
     * Chooses by controlsHidden rather than by view visibility.
     */
    public void toggleControls() {
        if (controlsHidden) {
            showWithTimeout();
        } else {
            hideControls();
        }
    }


    /**
     * Returns while the header is hidden; show makes the header visible before calling
     * refreshControls, so the icon catches up when the controls reappear.
     */
    public void updatePlayPauseButton() {
        if (!isControlsVisible()) {
            return;
        }
        boolean playing = player != null && player.getPlayWhenReady();

        String contentDescription = controlsLayout.getResources().getString(
                playing ? R.string.exo_controls_pause_description : R.string.exo_controls_play_description);
        playPauseButton.setContentDescription(contentDescription);
        playPauseButton.setBackgroundResource(
                playing ? R.drawable.ic_player_pause : R.drawable.ic_player_play);
    }


    /**
     * Same icon logic for the ad button, without the visibility check.
     */
    public void updateAdPlayPause() {
        boolean playing = player != null && player.getPlayWhenReady();

        String contentDescription = controlsLayout.getResources().getString(
                playing ? R.string.exo_controls_pause_description : R.string.exo_controls_play_description);
        adPlayPauseButton.setContentDescription(contentDescription);
        adPlayPauseButton.setBackgroundResource(
                playing ? R.drawable.ic_player_pause : R.drawable.ic_player_play);
    }


    /**
     * Runs after each goLiveButton tap and flips the label and goLiveStartOver. For live, when the
     * player is before its end, the flag is set and liveEdgeTime is over 2.5 s behind the wall
     * clock, it shows the go-live label and clears the flag; otherwise it shows start-over and
     * sets the flag. After a start-over tap, goLive(false) has put liveEdgeTime at program start,
     * so the first branch applies. After a go-live tap the flag is already false, so the second
     * applies; each branch records its analytics event.
     */
    public void updateGoLiveButton() {

        if (player != null && isLive) {  //for Live StartOver Button
            setGoLiveVisible(true);

            if (player.getCurrentPosition() < player.getDuration() && goLiveStartOver && liveEdgeTime < (getWallClock() - 2500)) {
                setGoLiveVisible(true);
                String pulsingDot = PlayerFragment.debugFlag ? "<font color=#ffffffff>\u25CF </font> <font color=#949497>" + controlsLayout.getResources().getString(R.string.golive) + "</font>" :
                        "<font color=#f93822>\u25CF </font> <font color=#ffffff>" + controlsLayout.getResources().getString(R.string.golive) + "</font>";

                atLiveEdge = false;
                goLiveButton.setText(Html.fromHtml(pulsingDot));

                trackEvent(AnalyticsManager.playerPageEvent, AnalyticsManager.startOverEvent);

                goLiveStartOver = false;

            } else {
                atLiveEdge = true;
                goLiveButton.setText(controlsLayout.getResources().getString(R.string.startover));

                trackEvent(AnalyticsManager.playerPageEvent, AnalyticsManager.goLiveEvent);

                goLiveStartOver = true;
            }
        } else {  // for recording Live Button
            setGoLiveVisible(true);

            if (player != null && player.getCurrentPosition() < player.getDuration() && goLiveStartOver) {
                String pulsingDot = PlayerFragment.debugFlag ? "<font color=#ffffffff>\u25CF </font> <font color=#949497>" + controlsLayout.getResources().getString(R.string.golive) + "</font>" :
                        "<font color=#f93822>\u25CF </font> <font color=#ffffff>" + controlsLayout.getResources().getString(R.string.golive) + "</font>";

                goLiveButton.setText(Html.fromHtml(pulsingDot));

                goLiveStartOver = false;

            }
        }
    }

    /**
     * Reflects the current position without looking at the flag. With liveEdgeTime 2,000 ms behind
     * the wall clock the label reads start-over; 3,000 ms behind, it reads go-live.
     */
    private void updateGoLiveText() {


        if (player != null && isLive) {

            setGoLiveVisible(true);
            if (player.getCurrentPosition() < player.getDuration() && liveEdgeTime < (getWallClock() - 2500)) {
                setGoLiveVisible(true);
                String pulsingDot = PlayerFragment.debugFlag ? "<font color=#ffffffff>\u25CF </font> <font color=#949497>" + controlsLayout.getResources().getString(R.string.golive) + "</font>" :
                        "<font color=#f93822>\u25CF </font> <font color=#ffffff>" + controlsLayout.getResources().getString(R.string.golive) + "</font>";

                goLiveButton.setText(Html.fromHtml(pulsingDot));

                goLiveStartOver = false;
            } else {
                goLiveButton.setText(controlsLayout.getResources().getString(R.string.startover));

                goLiveStartOver = true;
            }
        } else {
            setGoLiveVisible(true);
        }
    }

    /**
     * Forces the go-live label for a live stream whatever the position.
     */
    public void showGoLiveText() {


        if (player != null && isLive) {

            setGoLiveVisible(true);
            String pulsingDot = PlayerFragment.debugFlag ? "<font color=#ffffffff>\u25CF </font> <font color=#949497>" + controlsLayout.getResources().getString(R.string.golive) + "</font>" :
                    "<font color=#f93822>\u25CF </font> <font color=#ffffff>" + controlsLayout.getResources().getString(R.string.golive) + "</font>";

            goLiveButton.setText(Html.fromHtml(pulsingDot));

            goLiveStartOver = false;
        } else {
            setGoLiveVisible(true);
        }
    }

    /**
     * The once-a-second tick. Live uses the program length as duration and liveEdgeTime minus
     * programStartTime as position, after updateLiveEdge has advanced it; on-demand uses the
     * player's duration and position, with the position floored at 0.
     */
    private void updateProgress() {
        long duration;
        long position;
        if (isLive) {
            duration = getProgramDuration();
            position = (player != null) ? (updateLiveEdge() - programStartTime) : 0;
        } else {
            duration = player == null ? 0 : player.getDuration();
            position = player != null && player.getCurrentPosition() >= 0 ? player.getCurrentPosition() : 0;
        }

        // Next-video prompt, for seekable non-ad content only. With a 1,800,000 ms duration and a
        // 1,775,000 ms position, 25 seconds remain, under the 30-second default, so it shows; in
        // "P" mode the same numbers give 98.6 percent, under 99, so it hides.
        if (player != null && !player.isPlayingAd() && player.isCurrentWindowSeekable()) {
            long currentPlayTime = (duration - position) / 1000;
            if (nextVideoDisplayType.equalsIgnoreCase("P")
                    ? ((position / (double) duration) * 100) >= nextVideoPercentage
                    : currentPlayTime < nextVideoSeconds) {
                if (seekListener != null) {
                    seekListener.showNextVideo();
                }
            } else {
                if (seekListener != null) {
                    seekListener.hideNextVideo();
                }
            }
        }

        // When the program runs out, the host reloads metadata for the next one; otherwise the
        // subscribe dialog check is posted 250 ms later, passing whether the activity's player
        // state is 2.
        if (isLive) {
            currentTimeView.setText(formatTime(position));
            this.totalTimeView.setText(formatTime(duration));

            Logger2.debug("getUpdateMetadata ", "playeC 1 : position = " + position + " duration = " + duration);
            if (position >= duration && host != null) {
                Logger2.debug("getUpdateMetadata ", "playeC 2 : position = " + position + " duration = " + duration);
                host.refreshMetadata(false);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        host.showSubscribeDialog(((MainActivity) activity).getPlayerState() == 2);
                    }
                }, 250);
            }
        } else {
            // The current-time label is left alone during a drag, since onProgressChanged writes
            // it then.
            totalTimeView.setText(formatTime(duration));
            if (!userSeeking) {
                currentTimeView.setText(formatTime(position));
            }
        }
        if (!userSeeking) {
            updateSeekbar(position);
            Logger2.debug("SeekThumb", "updateProgress : " + (player != null ? player.getCurrentPosition() : 0));
        }
        long bufferedPosition = player == null ? 0 : player.getBufferedPosition();

        // Removing first keeps a single pending tick even when listeners call updateProgress
        // between ticks. No tick is queued in IDLE or ENDED; the next state change restarts the
        // loop through onPlayerStateChanged.
        controlsLayout.removeCallbacks(updateProgressRunnable);
        int playbackState = player == null ? Player.STATE_IDLE : player.getPlaybackState();
        if (playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED) {
            if (player.getPlayWhenReady() && playbackState == Player.STATE_READY) {
                long delayMs = 1000 - (position % 1000);
                if (delayMs < 200) {
                    delayMs += 1000;
                }
            }
            controlsLayout.postDelayed(updateProgressRunnable, 1000);
            Logger2.debug("PlayerPosition", "getCurrentTime() : " + getWallClock());

            // Keeps forward visibility and host.currentPosition, the furthest allowed seek point,
            // up to date; the first matching case wins. An EPG item with room ahead shows forward.
            // A non-EPG live stream with the upper bound above the offset shows forward and either
            // lifts the bound to the wall-clock offset or lowers host.currentPosition by 1000 ms.
            // The other cases lift host.currentPosition to the player, lift liveSeekTarget to the
            // offset or wall clock, or, for plain on-demand, open the whole duration.
            if (host.isEpg && host.currentPosition > player.getCurrentPosition() && host.isEpisodeEnded == false) {
                forwardButton.setVisibility(View.VISIBLE);
            } else if (!host.isEpg && isLive && liveSeekTarget > getLiveOffset()) {
                if (host.isEpisodeEnded == false)
                    forwardButton.setVisibility(View.VISIBLE);

                if (isLive && this.playbackState == Player.STATE_READY && liveSeeking) {
                    liveSeekTarget = getWallClock() - programStartTime;
                    Logger2.debug("PlayerPosition", "liveSeekbarMaxPosition : " + liveSeekTarget);
                    host.currentPosition = player.getCurrentPosition();
                } else {
                    host.currentPosition -= 1000;
                }
            } else if (host.isEpg && host.currentPosition < player.getCurrentPosition()) {
                host.currentPosition = player.getCurrentPosition();
            } else if (isLive && liveSeekTarget < getLiveOffset() && player.isPlaying()) {
                liveSeekTarget = getLiveOffset();
                Logger2.debug("GoLive", "seekToLive 2: " + liveEdgeTime);
                host.currentPosition = player.getCurrentPosition();
            } else if (isLive && this.playbackState == Player.STATE_READY && liveSeeking) {
                liveSeekTarget = getWallClock() - programStartTime;
                Logger2.debug("PlayerPosition", "liveSeekbarMaxPosition : " + liveSeekTarget);
                host.currentPosition = player.getCurrentPosition();
            } else if (host.isLive2 && host.currentPosition < player.getCurrentPosition()) {
                host.currentPosition = player.getCurrentPosition();
            } else if (!host.isEpg && !isLive && !host.isLive2) {
                host.currentPosition = player.getDuration();
            }
        }
    }


    /**
     * Rounds to the nearest second and leaves out the hours field under an hour. 3,725,600 ms
     * becomes 3,726 s, shown as 1:02:06; 59,499 ms shows 00:59; C.TIME_UNSET shows 00:00.
     */
    public String formatTime(long timeMs) {
        if (timeMs == C.TIME_UNSET) {
            timeMs = 0;
        }
        long totalSeconds = (timeMs + 500) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;
        timeBuilder.setLength(0);
        return hours > 0
                ? timeFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : timeFormatter.format("%02d:%02d", minutes, seconds).toString();

    }


    /**
     * Live scales by the program length and on-demand by the player duration; an unknown or zero
     * length gives 0. A 900,000 ms position in a 3,600,000 ms program gives 250. Positions past
     * the end give values over 1000, and negative positions are floored at 0.
     */
    private int progressForPosition(long position) {
        if (position < 0) {
            position = 0;
        }
        long duration = isLive ? (player != null ? getProgramDuration() : C.TIME_UNSET) :
                (player == null ? C.TIME_UNSET : player.getDuration());

        return ((duration == C.TIME_UNSET) || (duration == 0)) ? 0
                : (int) ((position * PROGRESS_BAR_MAX) / duration);
    }


    /**
     * Inverse of progressForPosition on the same scale: progress 250 in a 3,600,000 ms program
     * gives 900,000 ms, and an unknown length gives 0.
     */
    private long progressToPosition(int progress) {

        long duration = isLive ? (player != null ? getProgramDuration() : C.TIME_UNSET) :
                (player == null ? C.TIME_UNSET : player.getDuration());

        long livePositionValue = (duration * progress) / PROGRESS_BAR_MAX;
        Logger2.debug("livePositionValue", "((duration * progress) / PROGRESS_BAR_MAX) : " + livePositionValue);
        return (duration == C.TIME_UNSET) ? 0 : livePositionValue;
    }


    /**
     * Always scales by the player duration, even for live, so for live its result lies on the
     * player timeline rather than the program window. With a 7,200,000 ms player duration,
     * progress 500 gives 3,600,000.
     */
    private long progressToTime(int progress) {
        long duration = player == null ? C.TIME_UNSET : player.getDuration();
        return (duration == C.TIME_UNSET) ? 0
                : (duration * progress) / PROGRESS_BAR_MAX;
    }


    /**
     * Rebuilds the seek bar drawable for the current live window and moves the thumb.
     *
     * @param timeMs position to show on the seek bar
     */
    private void updateSeekbar(long timeMs) {
        Logger2.debug("updateSeekbar", "" + timeMs);
        // Live passes the window from liveOffsetMarker to liveSeekTarget as start and end to the
        // drawable; on-demand passes 0 up to the shown position. A new drawable is built on every
        // call, each tick included.
        int startLiveTime = isLive ? progressForPosition(liveOffsetMarker) : 0;
        int endLiveTime = isLive ? progressForPosition(liveSeekTarget) :
                progressForPosition(timeMs);

        int bufferedColor = activity.getResources().getColor(R.color.seekbar_bg_color);
        int timeColor = activity.getResources().getColor(R.color.rm_theme_color);

        // Create seekbar draw able
        progressDrawable = new SeekBarProgressDrawable(startLiveTime,
                endLiveTime, PROGRESS_BAR_MAX, bufferedColor, timeColor, bufferedColor, seekBar);
        seekBar.setProgressDrawable(progressDrawable);
        seekBar.setProgress(progressForPosition(timeMs));
    }

    /**
     * Position in ms for the pending forward or rewind burst.
     */
    long seekTarget;
    /**
     * Created along with the object, so its runnables run on the looper of the thread that built
     * it.
     */
    Handler handler = new Handler();
    /**
     * True from the first tap of a burst until seekRunnable fires.
     */
    boolean seekPending = false;
    // Applies the accumulated forward/rewind target once the taps have settled
    Runnable seekRunnable = new Runnable() {
        @Override
        public void run() {
            restorePlayPosition(true);
            seekPending = false;
        }
    };

    /**
     * Latest drawable from updateSeekbar; resetControls resets it.
     */
    SeekBarProgressDrawable progressDrawable;

    /**
     * Seeks to seekTarget through seekToPosition, which records the analytics event first.
     */
    private void restorePlayPosition(boolean isRightSeekbarOnUpperTrack) {
        if (player != null) {
            if (isRightSeekbarOnUpperTrack) {
                seekToPosition(seekTarget);
            } else {
                seekToPosition(seekTarget);
            }
            Logger2.debug("SeekThumb", "setSeekTOPlay : " + player.getCurrentPosition());
        }
    }


    /**
     * progressListener comes from setSeekBarListener; both listeners receive every progress change
     * and, when a seek is not suppressed, the drag start and end.
     */
    private SeekBar.OnSeekBarChangeListener progressListener;
    private SeekBar.OnSeekBarChangeListener externalProgressListener;
    /**
     * Ad navigation position; updateNavigationButtons enables previous above 0, and next while
     * adIndex is below adCount - 1.
     */
    private int adIndex;
    private int adCount;

    /**
     * Listener for changes to the ad index.
     */
    public interface AdIndexListener {
        /**
         * Called when ad index changed.
         *
         * @param adIndex ad index.
         */
        void onAdIndexChanged(int adIndex);
    }

    private AdIndexListener adIndexListener;

    /**
     * Listener told when the next-video prompt should be shown or hidden.
     */
    public interface SeekListener {

        void showNextVideo();

        void hideNextVideo();
    }

    private SeekListener seekListener;


    /**
     * Callbacks on the host, stored by setHostListener.
     */
    public interface HostListener {
        void refreshControlsLayout();
        void closeAdContainer();
        void retryPlayback();
        void hideControlsLayout();
    }


    void setAdIndexListener(@Nullable AdIndexListener adIndexListener) {
        this.adIndexListener = adIndexListener;
    }

    /**
     * A null listener is ignored, so the current one cannot be cleared this way.
     */
    public void setSeekBarListener(final SeekBar.OnSeekBarChangeListener listener) {
        if (listener == null)
            return;
        this.progressListener = listener;
    }

    void setSeekListener(@Nullable SeekListener seekListener) {
        this.seekListener = seekListener;
    }

    public void setHostListener(@Nullable HostListener hostListener) {
        this.hostListener = hostListener;
    }

    /**
     * Setting the same player again does nothing; otherwise the single controlListener moves to
     * the new player and the controls refresh.
     */
    public void setPlayer(@Nullable Player player) {
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            this.player.removeListener(controlListener);
        }
        this.player = player;
        if (player != null) {
            player.addListener(controlListener);
        }
        refreshControls();
    }

    /**
     * Maps a playback state onto the loaders and buttons. Buffering delegates to
     * updateLoadingVisibility, READY hides the loaders and shows the ad or content play/pause
     * button depending on isPlayingAd, and the other listed states only hide the loaders.
     */
    private void updatePlaybackState(int state) {
        switch (state) {
            case Player.STATE_IDLE:
                loadingBar.setVisibility(View.GONE);
                host.progressBar.setVisibility(View.GONE);
                break;
            case Player.STATE_BUFFERING:
                updateLoadingVisibility();
                break;
            case Player.STATE_READY:
                loadingBar.setVisibility(View.GONE);
                host.progressBar.setVisibility(View.GONE);
                if (player != null && player.isPlayingAd()) {
                    adPlayPauseButton.setVisibility(View.VISIBLE);
                } else {
                    playPauseButton.setVisibility(View.VISIBLE);
                }
                prevButton.setVisibility(View.INVISIBLE);
                break;
            case Player.STATE_ENDED:
                loadingBar.setVisibility(View.GONE);
                host.progressBar.setVisibility(View.GONE);
                break;
            case 5:
                loadingBar.setVisibility(View.GONE);
                host.progressBar.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }


    /**
     * Picks host.progressBar when the activity's player state is 2 and this class's loadingBar
     * otherwise, and hides the play/pause and next buttons while loading.
     */
    public void updateLoadingVisibility() {

        int mUtCount = ((MainActivity) activity).getPlayerState();
        if (mUtCount == 2) {
            loadingBar.setVisibility(View.GONE);
            host.progressBar.setVisibility(View.VISIBLE);
        } else {
            loadingBar.setVisibility(View.VISIBLE);
            host.progressBar.setVisibility(View.GONE);
        }
        adPlayPauseButton.setVisibility(View.INVISIBLE);
        playPauseButton.setVisibility(View.INVISIBLE);
        nextButton.setVisibility(View.INVISIBLE);

    }


    public void setVisibilityListener(VisibilityListener listener) {
        this.visibilityListener = listener;
    }


    public void toggleAdControls() {
        if (adControlsHidden) {
            showAdControls();
        } else {
            hideAdControls();
        }
    }

    /**
     * Header visibility is the test, so updatePlayPauseButton follows what the user sees rather
     * than controlsHidden.
     */
    public boolean isControlsVisible() {
        return headerLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns when already hidden. The host's controlsLayout2 margin switches to margin_default_5,
     * applied through setLayoutParams 450 ms later. Listeners get the root layout's visibility,
     * not the header's, and a pending hide timer is cancelled.
     */
    public void hideControls() {
        if (controlsHidden) {
            return;
        }
        Logger2.debug("PlayerControls : ", "hide");
        headerLayout.setVisibility(View.GONE);
        Animation anim = AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);
        if (host != null) {
            if (host.controlsLayout2 != null && host.controlsLayout2.getVisibility() == View.VISIBLE) {
                RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) host.controlsLayout2.getLayoutParams();
                layoutParams2.setMargins(0, 0, 0, (int) activity.getResources().getDimension(R.dimen.margin_default_5));
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        host.controlsLayout2.setLayoutParams(layoutParams2);
                    }
                }, 450);
            }
        }
        headerLayout.startAnimation(anim);
        if (playbackState == Player.STATE_BUFFERING) {
            updateLoadingVisibility();
        }
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(controlsLayout.getVisibility());
        }

        if (showNextWhenIdle && (loadingBar.getVisibility() == View.VISIBLE
                || host.progressBar.getVisibility() == View.VISIBLE)) {
            nextButton.setVisibility(View.INVISIBLE);
        }
        controlsLayout.removeCallbacks(hideControlsRunnable);
        controlsHidden = true;
    }


    /**
     * Hides the ad view, and the normal layouts if they show, with a fade; returns early when
     * already hidden.
     */
    public void hideAdControls() {
        Logger2.debug("hideAdControls : ", "isHided1 : " + adControlsHidden);
        if (adControlsHidden) {
            return;
        }
        Logger2.debug("hideAdControls : ", "isHided2 : " + adControlsHidden);
        if (firstChildLayout != null && firstChildLayout.getVisibility() == View.VISIBLE) {
            firstChildLayout.setVisibility(View.GONE);
        }
        if (headerLayout != null && headerLayout.getVisibility() == View.VISIBLE) {
            headerLayout.setVisibility(View.GONE);
        }

        adPlayerView.setVisibility(View.GONE);
        Animation anim = AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);
        adPlayerView.startAnimation(anim);

        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(controlsLayout.getVisibility());
        }

        controlsLayout.removeCallbacks(hideAdControlsRunnable);
        adControlsHidden = true;
    }


    /**
     * Reuses the delay from the last show or showAdControls.
     */
    public void showWithTimeout() {
        show(hideDelay);
    }

    /**
     * Does nothing during an ad. After the episode ends, the seek bar is disabled and dimmed until
     * resetControls restores it. controlsLayout2 moves to skip_intro_bottom_margin at once, the
     * reverse of hideControls.
     */
    public void show(int timeout) {
        if (player != null && player.isPlayingAd()) {
            return;
        }

        Logger2.debug("PlayerControls : ", "show");

        if (host.isEpisodeEnded) {
            seekBar.setEnabled(false);
            seekBar.setAlpha(0.5f);
        }

        adPlayerView.setVisibility(View.GONE);
        firstChildLayout.setVisibility(View.VISIBLE);
        headerLayout.setVisibility(View.VISIBLE);
        if (showNextWhenIdle && (loadingBar.getVisibility() != View.VISIBLE
                || host.progressBar.getVisibility() != View.VISIBLE)) {
            nextButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.INVISIBLE);
        }

        if (host != null && host.controlsLayout2 != null && host.controlsLayout2.getVisibility() == View.VISIBLE) {
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) host.controlsLayout2.getLayoutParams();
            layoutParams2.setMargins(0, 0, 0, (int) activity.getResources().getDimension(R.dimen.skip_intro_bottom_margin));
            host.controlsLayout2.setLayoutParams(layoutParams2);
        }

        Animation anim = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
        headerLayout.startAnimation(anim);

        if (playbackState == Player.STATE_BUFFERING) {
            updateLoadingVisibility();
        }

        if (playbackState == Player.STATE_READY) {
            playPauseButton.setVisibility(View.VISIBLE);
        }

        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(controlsLayout.getVisibility());
        }
        // refreshControls runs after the header is made visible, since updatePlayPauseButton skips
        // while it is hidden.
        refreshControls();
        hideDelay = timeout;
        scheduleHide();
        controlsHidden = false;
    }

    /**
     * Removing first keeps at most one pending hide; a delay of zero or less leaves the controls
     * up.
     */
    public void scheduleHide() {
        controlsLayout.removeCallbacks(hideControlsRunnable);
        if (hideDelay > 0) {
            controlsLayout.postDelayed(hideControlsRunnable, hideDelay);
        }
    }


    /**
     * Shares hideDelay with the normal controls.
     */
    public void scheduleAdHide() {
        controlsLayout.removeCallbacks(hideAdControlsRunnable);
        if (hideDelay > 0) {
            controlsLayout.postDelayed(hideAdControlsRunnable, hideDelay);
        }
    }

    public void hideLoading() {
        if (loadingBar != null || host.progressBar != null) {
            loadingBar.setVisibility(View.GONE);
            host.progressBar.setVisibility(View.GONE);
        }
    }


    /**
     * Hides without animation, listener call or timer removal; a hide still pending later finds
     * controlsHidden set and returns.
     */
    public void hideWithoutAnimation() {
        if (controlsHidden) {
            return;
        }
        adPlayerView.setVisibility(View.GONE);
        headerLayout.setVisibility(View.GONE);
        Logger2.debug("hidewithoutAnimation : ", "isHided : " + controlsHidden);
        controlsHidden = true;
    }


    /**
     * Stops the progress ticks and the rotation sensor before resetting, so no tick runs against
     * the cleared state; the next onPlaybackReady turns the sensor on again.
     */
    public void release() {
        if (controlsLayout != null) {
            if (updateProgressRunnable != null) {
                controlsLayout.removeCallbacks(updateProgressRunnable);
            }
        }
        orientationUtils.disableAutoRotation();
        resetControls();
    }


    /**
     * Zeroes the bar, labels and live window and sets the start-over label to match
     * goLiveStartOver; the player, the listeners and host.currentPosition are left as they are.
     */
    public void resetControls() {
        if (seekBar != null) {
            seekBar.setProgress(0);
            seekBar.setSecondaryProgress(0);
            seekBar.setEnabled(true);
            seekBar.setAlpha(1f);
            currentTimeView.setText("00:00");
            totalTimeView.setText("00:00");
        }
        if (progressDrawable != null) {
            progressDrawable.reset();
        }
        playbackState = Player.STATE_IDLE;
        goLiveStartOver = true;
        isLive = false;
        atLiveEdge = false;
        liveEdgeTime = 0;
        programStartTime = 0;
        programEndTime = 0;
        liveOffsetMarker = 0;
        liveSeekTarget = 0;
        goLiveButton.setText(controlsLayout.getResources().getString(R.string.startover));
    }


    /**
     * Shows the ad overlay with a fade, hides the normal layouts and starts a 5-second hide timer;
     * the reset hideDelay also applies to the next showWithTimeout.
     */
    public void showAdControls() {
        Animation anim = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
        adPlayerView.setVisibility(View.VISIBLE);
        adPlayerView.startAnimation(anim);

        if (firstChildLayout != null && firstChildLayout.getVisibility() == View.VISIBLE) {
            firstChildLayout.setVisibility(View.GONE);
        }
        if (headerLayout != null && headerLayout.getVisibility() == View.VISIBLE) {
            headerLayout.setVisibility(View.GONE);
        }

        if (playbackState == Player.STATE_BUFFERING) {
            updateLoadingVisibility();
        }

        if (playbackState == Player.STATE_READY) {
            adPlayPauseButton.setVisibility(View.VISIBLE);
        }

        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(controlsLayout.getVisibility());
        }
        updateAdPlayPause();
        hideDelay = 5000;
        scheduleAdHide();
        Logger2.debug("show : ", "isHided : " + adControlsHidden);
        adControlsHidden = false;
    }


    /*
     * Updates the previous and next buttons.
     */
    public void updateNavigationButtons() {
        boolean previousEnabled = adIndex > 0;
        boolean nextEnabled = (adCount - 1) > adIndex;
        setButtonEnabled(previousEnabled, prevButton);
        setButtonEnabled(nextEnabled, nextButton);


        if (adIndex == 0 && adCount == 0) {
            nextButton.setVisibility(nextEnabled ? View.VISIBLE : View.INVISIBLE);
            prevButton.setVisibility(previousEnabled ? View.VISIBLE : View.INVISIBLE);
        }
    }


    /**
     * From API 11 a disabled button stays visible at 30 percent opacity; below that it is hidden.
     */
    private void setButtonEnabled(boolean enabled, View view) {
        view.setEnabled(enabled);
        if (Util.SDK_INT >= 11) {
            view.setAlpha(enabled ? 1f : 0.3f);
            view.setVisibility(View.VISIBLE);
        } else {
            view.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Listener to be notified about changes of the visibility of the UI controls.
     */
    public interface VisibilityListener {

        void onVisibilityChanged(int visibility);
    }

    /**
     * A view may have only one parent, so the bar is detached before being added to the landscape
     * container, which is shown while the portrait one is hidden; updateProgress then redraws it.
     */
    private void moveSeekBarToBottom(boolean isLandscape) {

        seekBar.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        if (seekBar.getParent() != null)
            ((ViewGroup) seekBar.getParent()).removeView(seekBar);

        seekBar.setPadding(6, 0, 6, 0);
        seekBar.setProgress(1);
        seekBar.invalidate();

        landscapeContainer.setVisibility(View.VISIBLE);
        portraitContainer.setVisibility(View.INVISIBLE);
        landscapeContainer.addView(seekBar);

        updateProgress();
    }


    public void setSeekBarToBottom(boolean isLandscape) {
        moveSeekBarToBottom(isLandscape);
    }


    public void bindTotalTime() {
        totalTimeView = controlsLayout.findViewById(R.id.total);
    }

    /**
     * A start-over tap calls goLive(false); a go-live tap jumps to the player's default position.
     * updateGoLiveButton then flips the label and flag for the next tap.
     */
    public void bindGoLive() {
        goLiveButton = controlsLayout.findViewById(R.id.btn_next_startover);
        goLiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player != null) {
                    player.getCurrentPosition();
                    if (goLiveStartOver) {
                        trackEvent(AnalyticsManager.playerPageEvent, AnalyticsManager.startOverEvent);
                        goLive(false);

                    } else {
                        trackEvent(AnalyticsManager.playerPageEvent, AnalyticsManager.goLiveEvent);
                        player.seekToDefaultPosition();
                    }
                }
                updateGoLiveButton();

            }
        });
    }

    /**
     * Distance in ms from startOffsetTime to the shown moment.
     */
    public long getRelativePosition() {

        return liveEdgeTime - startOffsetTime;
    }


    /**
     * Creates the host's analytics helper on first use. It runs before the seek, so the recorded
     * play position is where the seek starts, floored at 0.
     */
    private void recordSeek(long timeToSeek) {

        if (host.analyticsHelper == null) {
            host.analyticsHelper = new com.evberen.ott.utils.AnalyticsManager(activity);
        }
        host.analyticsHelper.setPlayPosition(player.getCurrentPosition() > 0 ? player.getCurrentPosition() : 0);
        host.analyticsHelper.setBufferedPosition(timeToSeek);
        host.analyticsHelper.onSeek();

    }

    /**
     * Enables auto-rotation, which release turns off, and places the seek bar before attaching the
     * player, so the placement's updateProgress still sees the previous player, if any. The
     * orientation falls back to landscape when the lookup fails.
     */
    public void onPlaybackReady(ExoPlayer videoPlayer) {
        int orientation;
        orientationUtils.enableAutoRotation();
        try {
            if (activity != null && activity instanceof Activity)
                orientation = activity.getResources().getConfiguration().orientation;
            else
                orientation = Configuration.ORIENTATION_LANDSCAPE;
        } catch (NullPointerException n) {
            orientation = Configuration.ORIENTATION_LANDSCAPE;
        }

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape
            moveSeekBarToBottom(true);
        } else {
            // In portrait
            moveSeekBarToBottom(false);
        }

        if (videoPlayer != null) {
            setPlayer((Player) videoPlayer);
            refreshControls();
        }

    }


    /**
     * Zero until setProgramTimings runs, and then the progress conversions return 0.
     */
    public long getProgramDuration() {
        return (programEndTime - programStartTime);
    }


    /**
     * Needs an attached player. With a start offset, it seeks to the player duration minus a
     * distance: the relative position after a backward tap, otherwise the live offset, or for
     * non-live the wall-clock time since startOffsetTime. With a 7,200,000 ms duration and a
     * 1,800,000 ms offset, that is 5,400,000; without a start offset it seeks to 0.
     */
    public void goLive(boolean backwardSeekTapped) {
        atLiveEdge = false;
        if (startOffsetTime > 0) {
            long seekPosition = isLive && backwardSeekTapped ? getRelativePosition() : (isLive ? getLiveOffset() :
                    (getWallClock() - startOffsetTime));
            seekToPosition(player.getDuration() - seekPosition);
        } else {
            seekToPosition(0);
        }
        // A backward tap with a start offset collapses the window to the current relative point.
        // Otherwise liveEdgeTime returns to program start and the marker is cleared; liveSeeking
        // turns on only if no marker was set, letting updateProgress grow liveSeekTarget with the
        // wall clock.
        if (backwardSeekTapped && startOffsetTime > 0) {
            liveSeekTarget = getLiveOffset() - getRelativePosition();
            liveOffsetMarker = getLiveOffset() - getRelativePosition();
            liveEdgeTime = startOffsetTime;
        } else {
            liveEdgeTime = programStartTime;
            if (liveOffsetMarker > 0) {
                liveSeekTarget = 0;
                liveSeeking = false;
            } else {
                liveSeeking = true;
            }
            liveOffsetMarker = 0;
        }
    }

    public void setProgramStart(long programStart) {
        startOffsetTime = programStart;
    }

    /**
     * With the program starting at S and liveEdgeTime at S + 1,200,000, the offset is 1,200,000
     * ms.
     */
    public long getLiveOffset() {
        return liveEdgeTime - programStartTime;
    }


    /**
     * Only the label depends on the flag; the total time and the button stay visible either way.
     */
    public void setLiveTextVisible(boolean isVisible) {
        com.evberen.ottsdk.utils.Logger2.error("PlayerControlView", "showLiveText " + isVisible);
        if (isVisible) {
            goLiveLabel.setVisibility(View.VISIBLE);
            totalTimeView.setVisibility(View.VISIBLE);
            goLiveButton.setVisibility(View.VISIBLE);
        } else {
            totalTimeView.setVisibility(View.VISIBLE);
            goLiveLabel.setVisibility(View.GONE);
            goLiveButton.setVisibility(View.VISIBLE);
        }
    }

    public void setGoLiveVisible(boolean isVisible) {
        com.evberen.ottsdk.utils.Logger2.error("PlayerControlView", "goLiveButtonVisibility " + isLive);
        if (isVisible && isLive) {
            totalTimeView.setVisibility(View.VISIBLE);
            goLiveButton.setVisibility(View.VISIBLE);
        } else {
            totalTimeView.setVisibility(View.VISIBLE);
            goLiveButton.setVisibility(View.VISIBLE);
        }
    }

    public TextView getErrorView() {
        return errorTextView;
    }

    /**
     * Records the seek for analytics before handing it to the player; does nothing without a
     * player.
     */
    public void seekToPosition(long timeToSeek) {
        if (player != null) {
            recordSeek(timeToSeek);
            player.seekTo(timeToSeek);
        }
    }

    /**
     * Marks the edge, pins liveEdgeTime to the wall clock and jumps to the player's default
     * position, then rebuilds the window with the upper bound at the new offset. The marker also
     * moves up to that offset when the program has ended by the wall clock or the old upper bound
     * lagged the wall-clock offset by 5 s or more. With that offset at 1,800,000, a bound of
     * 1,790,000 moves the marker and 1,798,000 keeps it.
     */
    public void seekToLive() {
        if (player != null) {
            atLiveEdge = true;
            liveEdgeTime = getWallClock();
            recordSeek(player.getDuration());
            Logger2.debug("GoLive", "seekToLive : " + liveEdgeTime);

            boolean seekedToLivePosition = false;
            if (getWallClock() > programEndTime || liveSeekTarget <= (getWallClock() - programStartTime) - 5000)
                seekedToLivePosition = false;
            else
                seekedToLivePosition = true;

            player.seekToDefaultPosition();
            touchStartPosition = getLiveOffset();

            if (!seekedToLivePosition)
                liveOffsetMarker = getLiveOffset();

            liveSeekTarget = getLiveOffset();
            liveSeeking = true;

            player.setPlayWhenReady(true);
        }
    }

    /**
     * Starts a new live window with both bounds cleared; liveEdgeTime follows the wall clock when
     * unset or at the edge, and otherwise goes to the program start.
     */
    public void setProgramTimings(long programstart, long programend) {

        programStartTime = programstart;
        programEndTime = programend;
        DateTimeFormatter dtf = DateTimeFormat.forPattern("hh:mm a");
        dtf.print(programstart);
        dtf.print(programend);
        liveSeekTarget = 0;
        liveOffsetMarker = 0;
        if (liveEdgeTime == 0 || atLiveEdge) {
            liveEdgeTime = getWallClock();
        } else {
            liveEdgeTime = programstart;
        }
        Logger2.debug("GoLive", "setProgramTimings : " + liveEdgeTime);

    }


    /*
     * Decides whether the rewind/forward buttons should be shown.
     */
    public void updateSeekButtons(boolean prev, boolean next) {
        if (rewindButton != null)
            rewindButton.setVisibility(prev ? View.VISIBLE : View.INVISIBLE);

        if (forwardButton != null) {
            if (player != null && !host.isEpisodeEnded &&
                    (isLive ? liveSeekTarget > getLiveOffset() : host.currentPosition > player.getCurrentPosition()))
                forwardButton.setVisibility(View.VISIBLE);
            else
                forwardButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A NullPointerException from the analytics call is dropped, so tracking never interrupts the
     * controls.
     */
    public void trackEvent(String eventCategory, String value) {
        try {
            HashMap<String, String> attrs = new HashMap<>();
            attrs.put(AnalyticsManager.valueKey, value);
            AnalyticsManager.getInstance().trackScreenEventWithAttributes(ScreenType.PLAYER, null, null, null, eventCategory, AnalyticsManager.playerPageName, attrs);
        } catch (NullPointerException ignored) {

        }
    }

    /**
     * Same as trackEvent, with a movie detail passed through.
     */
    public void trackEventWithData(String eventCategory, String value, Object movieDetail) {
        try {
            HashMap<String, String> attrs = new HashMap<>();
            attrs.put(AnalyticsManager.valueKey, value);
            AnalyticsManager.getInstance().trackScreenEventWithAttributes(ScreenType.PLAYER, null, movieDetail, null, eventCategory, AnalyticsManager.playerPageName, attrs);
        } catch (NullPointerException ignored) {

        }
    }

    /**
     * Shows at most one toast per 2 seconds, using the fast-forward-disabled icon for ahead seeks
     * and the rewind-disabled icon otherwise, on the view MainActivity builds.
     */
    private void showSeekDisabledToast(boolean isAheadSeek) {
        if (toastShown == false) {
            toastShown = true;
            View toastView = ((MainActivity) activity).createImageToastView();
            ImageView disabledImage = toastView.findViewById(R.id.disabled_image);
            if (isAheadSeek) {
                disabledImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_ff_disabled));
            } else {
                disabledImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_rewind_disabled));
            }
            Toast imageToast = new Toast(activity);
            imageToast.setDuration(Toast.LENGTH_SHORT);
            imageToast.setView(toastView);
            imageToast.show();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    toastShown = false;
                }
            }, 2000);
        }
    }
}
