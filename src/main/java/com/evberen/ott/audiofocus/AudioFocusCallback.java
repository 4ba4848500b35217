package com.evberen.ott.audiofocus;

/**
 * Callback interface as communicaton with {@link AudioFocusManager} and the
 * video player
 */
public interface AudioFocusCallback {

    /**
     * Start playback. This method will be called when the {@link AudioFocusManager}
     * has approved the playback
     */
    void startPlayback();

    /**
     * Pause playback. This method will be called when the audio output has been
     * disconnected or the audio focus has been lost transiently
     */
    void pause();

    /**
     * Resume playback. This method will be called when the {@link AudioFocusManager}
     * has re-approved the playback, e.g. when the audio focus has been regained.
     */
    void resume();

    /**
     * Set the player volume. For example while another app may duck the audio,
     * {@link AudioFocusManager} will lower the volume by calling this method
     *
     * @param volume the calculated volume
     */
    void setVolume(float volume);

    /**
     * Set playback state. Called with {@code true} when the audio focus has been
     * lost and with {@code false} when the audio capabilities have changed.
     *
     * @param enabled the state passed by the {@link AudioFocusManager}
     */
    void setPlaybackEnabled(boolean enabled);

}
