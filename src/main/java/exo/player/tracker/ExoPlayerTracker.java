/*
 * Turns ExoPlayer playback events and seek bar touches into calls on an analytics StateMachine.
 * The constructor binds one player and one state machine. After that, onPlayerStateChanged maps
 * each playback state to state transitions. The playbackStarted and isBuffering flags decide
 * between PLAYING and RESUMED and close a buffering span with BUFFEREND. The seek bar listener
 * records the seek start and end positions from the player. reportError and onPlayerError route
 * error text into messages and, for some errors, a STOPPED transition. release drops the state
 * machine, so the null-checked paths stop reporting.
 */
package exo.player.tracker;

import android.util.Log;
import android.widget.SeekBar;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.Timeline;
import com.evberen.analytics.plugin.impl.StateMachine;

public class ExoPlayerTracker implements Player.EventListener {
    /**
     * Set by the first READY-while-playing state, or by setPlayer for a player past idle;
     * afterwards a playing READY is reported as RESUMED instead of PLAYING.
     */
    boolean playbackStarted = false;

    private StateMachine stateMachine = null;

    private SimpleExoPlayer player = null;

    /**
     * Set on STATE_BUFFERING and cleared on the next READY, so BUFFEREND is sent once per
     * buffering span.
     */
    boolean isBuffering = false;

    /**
     * Turned on by the first playing READY state; until then onPlayerStateChanged pushes no
     * position or length. release turns it off again.
     */
    private boolean positionTrackingEnabled = false;

    /**
     * True between the start and stop of a touch on the seek bar; onProgressChanged accepts user
     * changes only while it is set.
     */
    private boolean isSeeking = false;

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            System.out.println("onStopTrackingTouch");
            // Cleared first so that later user progress changes are ignored until a new drag
            // begins.
            ExoPlayerTracker.this.isSeeking = false;
            if (ExoPlayerTracker.this.stateMachine != null) {
                // The player's position when the touch is released becomes the seek end, and SEEK
                // is then raised.
                ExoPlayerTracker.this.stateMachine.setSeekEnd(Long.valueOf(ExoPlayerTracker.this.getCurrentPosition()));
                ExoPlayerTracker.this.stateMachine.transitionTo(StateMachine.PlayerState.SEEK);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            System.out.println("onStartTrackingTouch");
            ExoPlayerTracker.this.isSeeking = true;
            // While an ad is playing, no seek start is recorded. A missing player counts as not
            // playing an ad.
            if (ExoPlayerTracker.this.stateMachine != null
                    && (ExoPlayerTracker.this.player == null || !ExoPlayerTracker.this.player.isPlayingAd())) {
                ExoPlayerTracker.this.stateMachine.setPosition(Long.valueOf(ExoPlayerTracker.this.getCurrentPosition()));
                ExoPlayerTracker.this.stateMachine.setSeekStart(Long.valueOf(ExoPlayerTracker.this.getCurrentPosition()));
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            System.out.println("onProgressChanged" + progress);
            // User changes are only reported while the user is dragging the seek bar
            if ((!fromUser || ExoPlayerTracker.this.isSeeking) && ExoPlayerTracker.this.stateMachine != null
                    && (ExoPlayerTracker.this.player == null || !ExoPlayerTracker.this.player.isPlayingAd())) {
                ExoPlayerTracker.this.stateMachine.setPosition(Long.valueOf(ExoPlayerTracker.this.getCurrentPosition()));
                // A missing player or a duration of 0 or less is sent as -1; a duration of 90000
                // is sent unchanged.
                ExoPlayerTracker.this.stateMachine.setVideoLength(Long.valueOf((ExoPlayerTracker.this.player == null || ExoPlayerTracker.this.player.getDuration() <= 0) ? -1 : ExoPlayerTracker.this.player.getDuration()));
            }
        }
    };

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Player.EventListener.super.onIsPlayingChanged(isPlaying);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Player.EventListener.super.onPositionDiscontinuity(reason);
    }

    @Override
    public void onRepeatModeChanged(int i) {
    }

    @Override
    public void onSeekProcessed() {
        Player.EventListener.super.onSeekProcessed();
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        Player.EventListener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
    }

    @Override
    @Deprecated
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {
        Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        Player.EventListener.super.onTimelineChanged(timeline, reason);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    /**
     * If either argument is null, the constructor returns with both fields left null, and the
     * null-checked callbacks then do nothing. The player must be a SimpleExoPlayer or the cast
     * throws. The content id set here stays in place until setContentTitle replaces it.
     */
    public ExoPlayerTracker(StateMachine stateMachine, Object exoPlayer) {
        if (stateMachine == null) {
            return;
        }
        if (exoPlayer == null) {
            return;
        }
        this.player = (SimpleExoPlayer) exoPlayer;
        this.stateMachine = stateMachine;
        this.stateMachine.setContentId("2.5.0");
        this.stateMachine.setSourceId("ExoPlayer");
    }

    public void reportError(String str) {
        try {
            // Names are matched ignoring case. The two audio track errors are only reported. The
            // three fatal names move to STOPPED before reporting. Any other text is just reported.
            // Exceptions thrown here are logged, not thrown.
            if (str.equalsIgnoreCase("Audio Track Initialization Error") || str.equalsIgnoreCase("Audio Track Write Error")) {
                this.stateMachine.reportMessage(str);
            } else if (str.equalsIgnoreCase("Player Error") || str.equalsIgnoreCase("Render Initialization Error") || str.equalsIgnoreCase("Load Error")) {
                this.stateMachine.transitionTo(StateMachine.PlayerState.STOPPED);
                this.stateMachine.reportMessage(str);
            } else {
                this.stateMachine.reportMessage(str);
            }
        } catch (Exception e) {
            logError(e.toString());
        }
    }

    public void setContentTitle(String id) {
        // Null, empty or whitespace-only titles are ignored and the earlier content id is kept.
        if (this.stateMachine != null && id != null && id.trim().length() > 0) {
            this.stateMachine.setContentId(id);
        }
    }

    public void logError(String message) {
        Log.e("Exo player", message);
    }

    public void setPlayer(Object exoPlayer) {
        try {
            // LOAD is always raised first. If the new player has already left the idle state, it
            // is counted as having started playing.
            this.stateMachine.transitionTo(StateMachine.PlayerState.LOAD);
            this.player = (SimpleExoPlayer) exoPlayer;
            if (this.player.getPlaybackState() != Player.STATE_IDLE) {
                this.stateMachine.transitionTo(StateMachine.PlayerState.PLAYING);
                this.playbackStarted = true;
            }
            // Length is sent only once playback has started and no ad is playing. Here the raw
            // duration is passed without the -1 mapping used elsewhere.
            if (this.stateMachine != null && this.player != null && this.playbackStarted && !this.player.isPlayingAd()) {
                this.stateMachine.setVideoLength(Long.valueOf(this.player.getDuration()));
            }
        } catch (Exception e) {
            logError(e.toString());
        }
    }

    public SeekBar.OnSeekBarChangeListener getSeekBarListener() {
        return this.seekBarListener;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        try {
            Log.e("Play state", "play state" + playbackState);
            // Position and length are updated before any transition below, and only after tracking
            // was enabled by a first playing READY.
            if (this.stateMachine != null && this.positionTrackingEnabled && (this.player == null || !this.player.isPlayingAd())) {
                this.stateMachine.setPosition(Long.valueOf(getCurrentPosition()));
                this.stateMachine.setVideoLength(Long.valueOf((this.player == null || this.player.getDuration() <= 0) ? -1 : this.player.getDuration()));
            }
            switch (playbackState) {
                case Player.STATE_IDLE:
                    return;
                case Player.STATE_BUFFERING:
                    this.isBuffering = true;
                    this.stateMachine.transitionTo(StateMachine.PlayerState.BUFFERSTART);
                    return;
                case Player.STATE_READY:
                    // READY with playWhenReady counts as playing. READY without it falls through
                    // to the paused branch.
                    if (playWhenReady) {
                        // Example: BUFFERING then playing READY after start gives BUFFEREND and
                        // CONTINUE_PLAYING, then returns. During the initial buffering, the code
                        // goes on to PLAYING and a second CONTINUE_PLAYING.
                        if (this.isBuffering) {
                            this.isBuffering = false;
                            this.stateMachine.transitionTo(StateMachine.PlayerState.BUFFEREND);
                            this.stateMachine.transitionTo(StateMachine.PlayerState.CONTINUE_PLAYING);
                            if (this.playbackStarted) {
                                return;
                            }
                        }
                        if (!this.playbackStarted) {
                            this.stateMachine.transitionTo(StateMachine.PlayerState.PLAYING);
                            this.playbackStarted = true;
                        } else {
                            // A playing READY with no buffering after a start, for example after a
                            // pause, gives RESUMED and then CONTINUE_PLAYING.
                            this.stateMachine.transitionTo(StateMachine.PlayerState.RESUMED);
                        }
                        if (!this.positionTrackingEnabled) {
                            this.positionTrackingEnabled = true;
                        }
                        this.stateMachine.transitionTo(StateMachine.PlayerState.CONTINUE_PLAYING);
                        return;
                    }
                    Log.e("Play state", "play state pause" + playbackState);
                    // An open buffering span is closed with BUFFEREND before PAUSED is raised.
                    if (this.isBuffering) {
                        this.isBuffering = false;
                        this.stateMachine.transitionTo(StateMachine.PlayerState.BUFFEREND);
                    }
                    this.stateMachine.transitionTo(StateMachine.PlayerState.PAUSED);
                    return;
                case Player.STATE_ENDED:
                    this.stateMachine.transitionTo(StateMachine.PlayerState.STOPPED);
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            // Any exception skips the remaining transitions and is logged with a fixed message.
            logError("Player state exception");
        }
    }

    /**
     * Clears the state machine reference and stops position tracking. The player reference is
     * kept.
     */
    public void release() {
        this.stateMachine = null;
        this.positionTrackingEnabled = false;
        if (this.player != null) {
            this.stateMachine = null;
        }
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // A fatal playback error always stops playback, and the exception's string form is then
        // reported as the message.
        String str = error.toString();
        try {
            // The transition has its own try block, so the message is still reported even if the
            // transition throws.
            this.stateMachine.transitionTo(StateMachine.PlayerState.STOPPED);
        } catch (Exception e) {
            logError(e.toString());
        }
        reportError(str);
    }

    /**
     * Returns 0 when no player is bound.
     */
    public long getCurrentPosition() {
        if (this.player != null) {
            return this.player.getCurrentPosition();
        }
        return 0;
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int reason) {
        Player.EventListener.super.onPlaybackSuppressionReasonChanged(reason);
    }
}
