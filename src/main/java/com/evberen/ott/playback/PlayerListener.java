package com.evberen.ott.playback;

import android.widget.SeekBar;

import exo.player.tracker.ExoPlayerTracker;

/**
 * Hands the player controls' seek bar events on to the analytics tracker of the current player.
 * One listener is given to the controls per player; each new tracker is handed to it with
 * setTracker, so seeks are reported by the tracker attached to the player that is playing.
 * Without a tracker the events go nowhere.
 */
public class PlayerListener implements SeekBar.OnSeekBarChangeListener {

    private ExoPlayerTracker tracker;

    public void setTracker(ExoPlayerTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (tracker != null) {
            tracker.getSeekBarListener().onProgressChanged(seekBar, progress, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (tracker != null) {
            tracker.getSeekBarListener().onStartTrackingTouch(seekBar);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (tracker != null) {
            tracker.getSeekBarListener().onStopTrackingTouch(seekBar);
        }
    }
}
