package com.evberen.ott.playback;

import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.command.ServiceCommandError;

/**
 * Receives the result of castMedia. On success it stops local progress updates and shows, then
 * hides, the cast fragment. Launch errors are ignored.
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
            listener.playerFragment.castFragment.show();
            listener.playerFragment.castFragment.hide();
        }
    }

    @Override
    public void onError(ServiceCommandError error) {
    }
}
