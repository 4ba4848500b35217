package com.evberen.ott.audiofocus;

import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;

import java.util.Arrays;

/**
 * The audio output as the HDMI plug broadcast describes it: whether the HDMI sink is connected,
 * the encodings it supports and its channel count.
 */
public final class AudioCapabilities {

    private static final int[] DEFAULT_ENCODINGS = new int[]{AudioFormat.ENCODING_PCM_16BIT};
    private static final int DEFAULT_MAX_CHANNEL_COUNT = 2;

    private final boolean sinkConnected;
    private final int[] supportedEncodings;
    private final int maxChannelCount;

    private AudioCapabilities(boolean sinkConnected, int[] supportedEncodings, int maxChannelCount) {
        this.sinkConnected = sinkConnected;
        this.supportedEncodings = supportedEncodings;
        this.maxChannelCount = maxChannelCount;
    }

    /**
     * Reads an {@link AudioManager#ACTION_HDMI_AUDIO_PLUG} broadcast. A null intent (no broadcast
     * received, or a platform without one) stands for the device's own output: connected, stereo
     * PCM. An unplugged broadcast gives a disconnected sink.
     */
    public static AudioCapabilities fromIntent(Intent intent) {
        if (intent == null) {
            return new AudioCapabilities(true, DEFAULT_ENCODINGS, DEFAULT_MAX_CHANNEL_COUNT);
        }
        boolean plugged = intent.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 0) == 1;
        int[] encodings = intent.getIntArrayExtra(AudioManager.EXTRA_ENCODINGS);
        if (encodings == null) {
            encodings = DEFAULT_ENCODINGS;
        }
        encodings = encodings.clone();
        Arrays.sort(encodings);
        int channels = intent.getIntExtra(AudioManager.EXTRA_MAX_CHANNEL_COUNT, DEFAULT_MAX_CHANNEL_COUNT);
        return new AudioCapabilities(plugged, encodings, channels);
    }

    public boolean isSinkConnected() {
        return sinkConnected;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AudioCapabilities)) {
            return false;
        }
        AudioCapabilities that = (AudioCapabilities) other;
        return sinkConnected == that.sinkConnected && maxChannelCount == that.maxChannelCount
                && Arrays.equals(supportedEncodings, that.supportedEncodings);
    }

    @Override
    public int hashCode() {
        return 31 * (31 * Boolean.valueOf(sinkConnected).hashCode() + maxChannelCount) + Arrays.hashCode(supportedEncodings);
    }

    @Override
    public String toString() {
        return "AudioCapabilities[sinkConnected=" + sinkConnected + ", maxChannelCount=" + maxChannelCount
                + ", supportedEncodings=" + Arrays.toString(supportedEncodings) + "]";
    }
}
