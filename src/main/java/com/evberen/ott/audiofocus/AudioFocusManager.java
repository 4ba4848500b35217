package com.evberen.ott.audiofocus;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;
import android.widget.Toast;

import com.evberen.ottsdk.utils.Logger2;

/**
 * Audio Focus Manager
 * <p>
 * This class is responsible to observe system events w.r.t. Audio Focus and
 * communicate with the player (e. g. start, stop, etc.).
 */
public class AudioFocusManager implements AudioCapabilitiesMonitor.Listener, AudioManager.OnAudioFocusChangeListener {

    private final String tag = AudioFocusManager.class.getSimpleName();
    private final Context context;

    private AudioManager audioManager;
    private AudioFocusCallback callback;
    private AudioCapabilitiesMonitor monitor;
    private AudioCapabilities capabilities;
    private boolean ducked = false;
    private boolean started = false;
    private boolean sinkAvailable = true;
    private boolean hasFocus = false;
    private boolean showToasts = false;
    private boolean focusRequested = false;

    /**
     * Create the {@link AudioFocusManager}
     *
     * @param context The context to use
     */
    public AudioFocusManager(final Context context) {
        this.context = context;
    }

    /**
     * A disconnected sink pauses output and keeps the previous capabilities. Unchanged
     * capabilities resume playback. Changed ones are stored, playback is disabled, and then start
     * is attempted.
     */
    private void applyCapabilities(final AudioCapabilities newCapabilities) {
        if (!newCapabilities.isSinkConnected()) {
            Log.i(tag, "SINK (HDMI) DISCONNECTED");
            sinkAvailable = false;
            pauseOutput();
            return;
        }
        sinkAvailable = true;

        if (newCapabilities.equals(capabilities)) {
            resumePlayback();
        } else {
            capabilities = newCapabilities;
            logAndToast("Audio Capabilities changed! " + capabilities);
            // This and startPlayback() reach the callback only under their own started guards.
            // Once started, a change sends setPlaybackEnabled(false) but no new startPlayback().
            dispatchPlaybackState(false);
            startPlayback();
        }
    }

    private void duckVolume() {
        if (started && !ducked) {
            if (callback != null) {
                // ducked is set only when a callback received the new volume, so restoreVolume()
                // undoes only a duck that happened.
                callback.setVolume(0.5f);
                ducked = true;
            }
        }
    }

    private void pauseOutput() {
        if (started) {
            if (callback != null) {
                callback.pause();
            }
        }
    }

    private void resumePlayback() {
        if (started && hasFocus && sinkAvailable) {
            if (callback != null) {
                callback.resume();
            }
        }
    }

    private void restoreVolume() {
        if (started && ducked) {
            if (callback != null) {
                callback.setVolume(1.0f);
                ducked = false;
            }
        }
    }

    /**
     * Start the {@link AudioFocusManager}.This method will request audio focus and
     * register a callback listener for audio focus changes and audio capability
     * changes.
     *
     * @param callback the {@link AudioFocusCallback} to communicate with
     * @return true if start was executed successfully
     */
    public boolean start(AudioFocusCallback callback) {
        if (callback == null) {
            throw new RuntimeException("Callback parameter must be set!");
        }
        this.callback = callback;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Focus is requested permanently (AUDIOFOCUS_GAIN) on the music stream.
        int focusResult = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        if (focusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            focusRequested = true;
            logAndToast("Audio Focus request granted");
            hasFocus = true;
            monitor = new AudioCapabilitiesMonitor(context, this);
            // register() returns the current capabilities. Applying them here starts playback at
            // once if focus is held and a sink is connected.
            applyCapabilities(monitor.register());
            return true;
        } else {
            // On denial no monitor is created and focusRequested stays false, so stop() does
            // nothing.
            audioManager.abandonAudioFocus(this);
            logAndToast("Audio Focus request denied!");
            return false;
        }
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                logAndToast("AUDIOFOCUS_GAIN");
                hasFocus = true;
                // The order is start if not yet started, then undo any duck, then resume. On an
                // already started player, resume() follows the volume restore.
                startPlayback();
                restoreVolume();
                resumePlayback();
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                logAndToast("AUDIOFOCUS_LOSS");
                hasFocus = false;
                // started is raised only for this call so dispatchPlaybackState(true) reaches the
                // callback even if playback had not begun.
                boolean wasStarted = started;
                started = true;
                dispatchPlaybackState(true);
                started = wasStarted;
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                logAndToast("AUDIOFOCUS_LOSS_TRANSIENT");
                hasFocus = false;
                pauseOutput();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                logAndToast("AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                // Playback continues at reduced volume. Clearing hasFocus blocks resume and start
                // until AUDIOFOCUS_GAIN.
                hasFocus = false;
                duckVolume();
                break;
        }
    }

    private void startPlayback() {
        if (!started && hasFocus && sinkAvailable) {
            if (callback != null) {
                started = true;
                callback.startPlayback();
            }
        }
    }

    /**
     * Stop the {@link AudioFocusManager}. This method will stop listening for audio
     * focus changes and audio capability changes
     */
    public void stop() {
        // Without a granted focus request there is nothing to release, and a second stop() returns
        // here.
        if (!focusRequested) {
            return;
        }
        focusRequested = false;

        monitor.unregister();
        monitor = null;
        // Clearing the callback makes later focus or capability events no-ops. started and
        // capabilities are reset so a later start() begins playback afresh; ducked keeps its value.
        callback = null;
        started = false;
        capabilities = null;
        audioManager.abandonAudioFocus(this);
        audioManager = null;
    }

    @Override
    public void onAudioCapabilitiesChanged(final AudioCapabilities newCapabilities) {
        Log.i(tag, "onAudioCapabilitiesChanged callback");
        applyCapabilities(newCapabilities);
    }

    private void dispatchPlaybackState(boolean enabled) {
        if (started) {
            if (callback != null) {
                callback.setPlaybackEnabled(enabled);
            }
        }
    }

    private void logAndToast(final String message) {
        Logger2.info(tag, message);
        if (showToasts) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

}
