// Stand-in for the Connect SDK's ConnectableDevice (connect-sdk-android, served by no registry): a TV
// a run or test puts on the network (DiscoveryManager); only the members the app calls.
package com.connectsdk.device;

import android.os.Handler;
import android.os.Looper;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.LaunchSession;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import castdevice.ReceiverPlayer;

/**
 * The device is its own MediaPlayer, MediaControl and VolumeControl, each there when it has a
 * capability of that name ("MediaControl.Seek" ...); without a list it has them all. Commands need a
 * connection (else error 503); answers and events come on the main thread. Playback is the
 * device's player: a launch answers once the stream was read (error 500 when it could not be).
 */
public class ConnectableDevice implements MediaPlayer, MediaControl, VolumeControl {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final List<String> ALL = Arrays.asList("MediaPlayer.Play.Video", "MediaPlayer.MediaInfo.Get",
            "MediaControl.Play", "MediaControl.Pause", "MediaControl.Stop", Seek, Position, Duration,
            "MediaControl.PlayState", "VolumeControl.Get", "VolumeControl.Set", "VolumeControl.Subscribe");
    private static int count;

    private final String id = "device-" + (++count);
    private final String friendlyName;
    private final DeviceService service;
    private final List<String> capabilities;
    private final List<ConnectableDeviceListener> listeners = new CopyOnWriteArrayList<>();
    private final ReceiverPlayer player = new ReceiverPlayer();
    private boolean connected;
    private boolean awaitingKey;
    private MediaInfo media;

    public ConnectableDevice(String friendlyName, DeviceService service, String... capabilities) {
        this.friendlyName = friendlyName;
        this.service = service;
        // With no capabilities given, the device has every name in ALL; in the Connect SDK a
        // device's capabilities come from its services instead.
        this.capabilities = capabilities.length == 0 ? ALL : Arrays.asList(capabilities);
    }

    public String getId() {
        return id;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    public Collection<DeviceService> getServices() {
        // A device here holds exactly one service, the one given to its constructor, while a
        // Connect SDK device can gather several services.
        return Collections.singletonList(service);
    }

    public String getConnectedServiceNames() {
        return service.getServiceName();
    }

    public boolean hasCapability(String capability) {
        return capabilities.contains(capability);
    }

    /** This device as the capability, or null when it has no capability of that name. */
    public <T> T getCapability(Class<T> type) {
        for (String capability : capabilities) {
            // The match goes by the name before the dot, and the answer is the device itself,
            // whereas the Connect SDK returns the capability object of one of the device's
            // services.
            if (capability.startsWith(type.getSimpleName() + ".") && type.isInstance(this)) return type.cast(this);
        }
        return null;
    }

    public MediaPlayer getMediaPlayer() {
        return getCapability(MediaPlayer.class);
    }

    public void addListener(ConnectableDeviceListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ConnectableDeviceListener listener) {
        listeners.remove(listener);
    }

    public void connect() {
        if (connected || awaitingKey) return;
        if (service.getPairingKey() != null
                && DiscoveryManager.getInstance().getPairingLevel() == DiscoveryManager.PairingLevel.ON) {
            awaitingKey = true;
            MAIN.post(() -> {
                for (ConnectableDeviceListener l : listeners) l.onPairingRequired(this, service, DeviceService.PairingType.PIN_CODE);
            });
        } else {
            ready();
        }
    }

    public void sendPairingKey(String key) {
        if (!awaitingKey) return;
        awaitingKey = false;
        if (service.getPairingKey().equals(key)) {
            ready();
        } else {
            MAIN.post(() -> {
                for (ConnectableDeviceListener l : listeners) l.onConnectionFailed(this, ServiceCommandError.getError(401));
            });
        }
    }

    private void ready() {
        connected = true;
        MAIN.post(() -> {
            for (ConnectableDeviceListener l : listeners) l.onDeviceReady(this);
        });
    }

    public void disconnect() {
        awaitingKey = false;
        if (!connected) return;
        connected = false;
        MAIN.post(() -> {
            for (ConnectableDeviceListener l : listeners) l.onDeviceDisconnected(this);
        });
    }

    private <T> boolean refused(ResponseListener<T> listener) {
        if (connected) return false;
        fail(listener, 503);
        return true;
    }

    private static <T> void reply(final ResponseListener<T> listener, final T value) {
        if (listener != null) MAIN.post(() -> listener.onSuccess(value));
    }

    private static <T> void fail(final ResponseListener<T> listener, int code) {
        if (listener != null) MAIN.post(() -> listener.onError(ServiceCommandError.getError(code)));
    }

    @Override
    public void playMedia(final MediaInfo mediaInfo, boolean shouldLoop, final LaunchListener listener) {
        if (refused(listener)) return;
        media = mediaInfo;
        player.load(mediaInfo.getUrl(), 0, true, () -> {
            if (player.getIdleReason() == ReceiverPlayer.IdleReason.ERROR) fail(listener, 500);
            else reply(listener, new MediaLaunchObject(new LaunchSession(this)));
        });
    }

    @Override
    public void getMediaInfo(MediaInfoListener listener) {
        if (refused(listener)) return;
        if (media == null || player.getUrl() == null) fail(listener, 404);
        else reply(listener, media);
    }

    @Override
    public void play(ResponseListener<Object> listener) {
        if (refused(listener)) return;
        player.play();
        reply(listener, null);
    }

    @Override
    public void pause(ResponseListener<Object> listener) {
        if (refused(listener)) return;
        player.pause();
        reply(listener, null);
    }

    @Override
    public void stop(ResponseListener<Object> listener) {
        if (refused(listener)) return;
        player.stop();
        reply(listener, null);
    }

    @Override
    public void seek(long position, ResponseListener<Object> listener) {
        if (refused(listener)) return;
        player.seek(position);
        reply(listener, null);
    }

    /** Error 404 while the device knows no duration (nothing loaded, or live). */
    @Override
    public void getDuration(DurationListener listener) {
        if (refused(listener)) return;
        long duration = player.getDuration();
        if (duration < 0) fail(listener, 404);
        else reply(listener, duration);
    }

    @Override
    public void getPosition(PositionListener listener) {
        if (refused(listener)) return;
        reply(listener, player.getPosition());
    }

    @Override
    public void getPlayState(PlayStateListener listener) {
        if (refused(listener)) return;
        PlayStateStatus status;
        switch (player.getState()) {
            case PLAYING:
                status = PlayStateStatus.Playing;
                break;
            case PAUSED:
                status = PlayStateStatus.Paused;
                break;
            case BUFFERING:
                status = PlayStateStatus.Buffering;
                break;
            default:
                status = player.getIdleReason() == ReceiverPlayer.IdleReason.FINISHED ? PlayStateStatus.Finished : PlayStateStatus.Idle;
        }
        reply(listener, status);
    }

    @Override
    public void getVolume(VolumeListener listener) {
        if (refused(listener)) return;
        reply(listener, player.getVolume());
    }

    @Override
    public void setVolume(float volume, ResponseListener<Object> listener) {
        if (refused(listener)) return;
        player.setVolume(volume);
        reply(listener, null);
    }

    @Override
    public String toString() {
        return friendlyName + " (" + getConnectedServiceNames() + ")";
    }
}
