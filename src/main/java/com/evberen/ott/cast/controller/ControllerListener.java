package com.evberen.ott.cast.controller;

/**
 * A mini controller that CastManager keeps in step with the TV it casts to: what plays, on which
 * device, and the playback state.
 */
public interface ControllerListener {

    void setVisibility(int visibility);

    /**
     * state 1 when the device reports no position or state, 2 playing, 3 paused, 4 buffering; extra
     * is passed as 0.
     */
    void setState(int state, int extra);

    void setTitle(String title);

    void setSubTitle(String subTitle);

    /** An image URL, or the app's default icon path. */
    void setIcon(String url);

    void setOnMiniControllerChangedListener(MiniController.OnMiniControllerChangedListener listener);
}
