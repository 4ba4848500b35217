// Stand-in for the Connect SDK's LaunchSession (connect-sdk-android, served by no registry): the
// media player a launch opened on a TV.
package com.connectsdk.service.sessions;

import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.listeners.ResponseListener;

public class LaunchSession {

    private final MediaControl control;

    public LaunchSession(MediaControl control) {
        this.control = control;
    }

    /** Closes the player on the TV: its playback stops. */
    public void close(ResponseListener<Object> listener) {
        control.stop(listener);
    }
}
