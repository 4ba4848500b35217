package com.evberen.ott.playback;

import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.command.ServiceCommandError;

/**
 * Receives the result of castMedia. On success it stops local progress updates, attaches the cast
 * controls to the session and sets up their playback. Launch errors are ignored.
 */
class CastLaunchListener implements MediaPlayer.LaunchListener {

    final StreamResponseListener listener;

    CastLaunchListener(StreamResponseListener listener){
        this.listener = listener;
    }

    @Override
    public void onSuccess(MediaPlayer.MediaLaunchObject mediaLaunchObject) {

        listener.playerFragment.castManager.setSuppressProgress(true);

        if (listener.playerFragment.castFragment != null) {
            listener.playerFragment.castFragment.attachToSession();
            listener.playerFragment.castFragment.setupPlayback();
        }
    }

    @Override
    public void onError(ServiceCommandError error) {
    }
}
