/*
 * Tracks the device's audio capabilities by listening for HDMI audio plug broadcasts and reporting
 * changes to one listener. register() reads the current capabilities from the sticky broadcast
 * returned at registration and caches them. The inner receiver compares each later broadcast
 * against that cached value and calls the listener only when it differs. Below API 21 there is no
 * receiver, so register() builds capabilities from a null intent and no change is ever reported.
 */
package com.evberen.ott.audiofocus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

/**
 * Monitors the audio capabilities.
 */
public final class AudioCapabilitiesMonitor {

    /**
     * Listener notified when audio capabilities change.
     */
    public interface Listener {

        /**
         * Called when the audio capabilities change.
         *
         * @param audioCapabilities The current audio capabilities for the device.
         */
        void onAudioCapabilitiesChanged(AudioCapabilities audioCapabilities);

    }

    private final Context context;

    private final Listener listener;

    private final BroadcastReceiver receiver;

    private boolean registered;

    private AudioCapabilities capabilities;

    public AudioCapabilitiesMonitor(Context context, Listener listener) {
        this.context = Assertions.checkNotNull(context);
        this.listener = Assertions.checkNotNull(listener);
        // The receiver exists only from API 21; a null receiver is what makes register() and
        // unregister() skip every receiver call.
        receiver = Util.SDK_INT >= 21 ? new PlugReceiver() : null;
    }

    public void unregister() {
        if (!registered) {
            return;
        }

        registered = false;
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    public AudioCapabilities register() {
        if (registered) {
            return capabilities;
        }

        // registered is set before any receiver call. An exception from the preliminary
        // unregister, such as the one thrown when the receiver was never registered, is caught and
        // printed so registration still goes ahead.
        registered = true;
        try {
            if (receiver != null) {
                context.unregisterReceiver(receiver);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        Intent stickyIntent = receiver == null ? null
                : context.registerReceiver(receiver, new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG));
        capabilities = AudioCapabilities.fromIntent(stickyIntent);
        return capabilities;
    }

    private final class PlugReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The sticky broadcast delivered right after registration is skipped because
            // register() already derived capabilities from it.
            if (!isInitialStickyBroadcast()) {
                AudioCapabilities newCapabilities = AudioCapabilities.fromIntent(intent);
                if (!newCapabilities.equals(capabilities)) {
                    capabilities = newCapabilities;
                    listener.onAudioCapabilitiesChanged(newCapabilities);
                }
            }
        }

    }

}
