/*
 * Manages casting to Roku, DLNA, webOS and Zeroconf-discovered TVs through Connect SDK as a single
 * shared instance. Discovery runs from construction, and device arrivals, departures and selection
 * changes are passed on to registered DevicesListener objects. connectDevice starts a connection;
 * onDeviceReady marks it usable, and castMedia or launchMedia then starts playback and a
 * once-a-second poll of duration, position and play state. Poll results drive the mini
 * controllers, or a PlaybackListener when one is set, and the connected flag, launch session and
 * poll timer are shared by all these paths. Connecting here ends any Chromecast session and hides
 * its menu item, and disconnecting shows the item again.
 */
package com.evberen.ott.cast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.Toast;

import com.connectsdk.core.MediaInfo;
import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.device.ConnectableDeviceListener;
import com.connectsdk.discovery.CapabilityFilter;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.discovery.provider.SSDPDiscoveryProvider;
import com.connectsdk.discovery.provider.ZeroconfDiscoveryProvider;
import com.connectsdk.service.DLNAService;
import com.connectsdk.service.DeviceService;
import com.connectsdk.service.RokuService;
import com.connectsdk.service.WebOSTVService;
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.sessions.LaunchSession;
import com.frndlytv.R;
import com.evberen.ott.cast.controller.ControllerListener;
import com.evberen.ott.cast.controller.MiniController;
import com.evberen.ott.cast.exceptions.NoConnectionException;
import com.evberen.ott.cast.service.ZeroconfService;
import com.evberen.ott.utils.CastHelper;
import com.evberen.ott.utils.Logger2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Listens to both the selected device and the discovery manager, and is the default handler for
 * mini controller play/pause and open-player events.
 */
public class CastManager implements ConnectableDeviceListener, DiscoveryManagerListener, MiniController.OnMiniControllerChangedListener {

    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static CastManager instance;

    /**
     * The context passed to the first getInstance call; it is used for dialogs, toasts, string
     * resources and starting the player activity.
     */
    private Context context;
    private DiscoveryManager discoveryManager;
    private AlertDialog pairingDialog;
    private AlertDialog pinCodeDialog;
    /**
     * Numeric input shown inside pinCodeDialog; its trimmed text is sent as the pairing key.
     */
    private EditText pairingCodeInput;
    private InputMethodManager inputMethodManager;

    private List<ConnectableDeviceListener> deviceListeners;
    private List<DevicesListener> devicesListeners;
    /**
     * Static and wrapped as a synchronized set in getInstance; adding the same controller again is
     * ignored by the set.
     */
    private static Set<ControllerListener> miniControllers;

    /**
     * connected becomes true only in onDeviceReady, not in connectDevice. sessionActive is set
     * once a launch succeeds with media control and is cleared when a running poll timer is
     * stopped.
     */
    private Boolean connected = false, sessionActive = false;
    /**
     * Set to fromBeginning by castMedia.
     */
    public boolean suppressProgress = false;
    /**
     * Set by launchMedia so that the first Playing state from the poll refreshes every mini
     * controller with the media details.
     */
    public boolean launchPending = false;
    public MediaControl mediaControl;
    public MediaInfo mediaInfo;
    /**
     * 1000 ms between poll ticks.
     */
    public static final int POLL_INTERVAL_MS = (int) TimeUnit.SECONDS.toMillis(1);
    private Timer pollTimer;
    private LaunchSession launchSession;
    public ConnectableDevice connectedDevice;
    boolean playing = true;
    public boolean paused = false;
    /**
     * Makes only the first poll tick after a launch ask for the duration.
     */
    boolean needsDuration;
    /**
     * Stays -1 until a duration request succeeds.
     */
    long duration = -1;
    /**
     * Title and icon of the last launch, used when the device cannot report its media info.
     */
    String title="";
    String icon="";
    /**
     * When non-null, it takes the poll's position and play state, and play state updates then skip
     * the mini controllers.
     */
    PlaybackListener playbackListener;

    /**
     * Private so that instances come only from getInstance. The dialogs are built once here and
     * shown later from onPairingRequired.
     */
    private CastManager(Context context) {
        deviceListeners = new ArrayList<>();
        this.context = context;
        devicesListeners = new ArrayList<>();

        pairingCodeInput = new EditText(context);
        pairingCodeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        // The confirm dialog for FIRST_SCREEN pairing; onDeviceReady dismisses it once the TV
        // accepts.
        pairingDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.pairing_tv)
                .setMessage(R.string.confirm_tv)
                .setPositiveButton(android.R.string.ok, null)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();

        pinCodeDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.enter_pairing_code)
                .setView(pairingCodeInput)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a selected device there is nothing to pair with, so OK does
                        // nothing and the keyboard stays up.
                        if (CastManager.this.connectedDevice != null) {
                            String value = pairingCodeInput.getText().toString().trim();
                            CastManager.this.connectedDevice.sendPairingKey(value);
                            inputMethodManager.hideSoftInputFromWindow(pairingCodeInput.getWindowToken(), 0);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        inputMethodManager.hideSoftInputFromWindow(pairingCodeInput.getWindowToken(), 0);
                    }
                })
                .create();

        // Roku, DLNA and webOS are found over SSDP and ZeroconfService over Zeroconf; devices
        // offering none of these services are not discovered.
        discoveryManager = DiscoveryManager.getInstance();
        discoveryManager.registerDeviceService(RokuService.class, SSDPDiscoveryProvider.class);
        discoveryManager.registerDeviceService(DLNAService.class, SSDPDiscoveryProvider.class);
        discoveryManager.registerDeviceService(WebOSTVService.class, SSDPDiscoveryProvider.class);
        discoveryManager.registerDeviceService(ZeroconfService.class, ZeroconfDiscoveryProvider.class);

        // Pairing is off, so services connect without asking to pair, though onPairingRequired
        // still handles any prompt a device raises.
        DiscoveryManager.getInstance().setPairingLevel(DiscoveryManager.PairingLevel.OFF);

        // Only devices that can play video count as compatible, which limits getCompatibleDevices
        // and hasCompatibleDevices.
        discoveryManager.setCapabilityFilters(
                new CapabilityFilter("MediaPlayer.Play.Video"));

        // Start looking for compatible devices
        discoveryManager.start();
        // The listener is added after start, so devices found before this line are seen only
        // through getCompatibleDevices.
        discoveryManager.addListener(this);
    }

    /**
     * Only the first caller's context is kept; later contexts are ignored. The static controller
     * set is created along with the instance.
     */
    public static CastManager getInstance(Context context) {
        if (instance == null) {
            instance = new CastManager(context);
            miniControllers = Collections.synchronizedSet(new HashSet<>());
        }
        return instance;
    }

    /**
     * Drops devices that have no services from the map the discovery manager returns before
     * handing it back.
     */
    public Map<String, ConnectableDevice> getCompatibleDevices() {
        Map<String, ConnectableDevice> devices = discoveryManager.getCompatibleDevices();
        for (String key : devices.keySet())  {
            ConnectableDevice device = devices.get(key);
            if(device.getServices().size()<=0)
            devices.remove(key);
        }
        return devices;
    }

    /**
     * Requires a selected device: both getters dereference connectedDevice without a null check.
     */
    public MediaControl getMediaControl() {
        return connectedDevice.getCapability(MediaControl.class);
    }

    public MediaPlayer getMediaPlayer() {
        return connectedDevice.getCapability(MediaPlayer.class);
    }

    /**
     * Returns null when no device is selected, or the device's VolumeControl capability otherwise.
     */
    public VolumeControl getVolumeControl() {
        if (connectedDevice == null) return null;
        return connectedDevice.getCapability(VolumeControl.class);
    }

    /**
     * Reports false while Chromecast is connected, which also makes onDeviceRemoved send
     * onDevicesGone during a Chromecast session.
     */
    public boolean hasCompatibleDevices() {
        if(ChromecastManager.getInstance().isConnected())
            return false;
        if (discoveryManager.getCompatibleDevices().size() > 0) return true;
        else return false;
    }

    public void setSuppressProgress(boolean suppress) {
        this.suppressProgress = suppress;
    }

    /**
     * Forces the dw query value to 60 before choosing a MIME type. For example, "...&dw=7200"
     * becomes "...&dw=60", and a URL ending in "?t=1" becomes "?t=1&dw=60". The title and
     * description come from CastHelper applied to the item, and the icon URL is passed through
     * unchanged.
     */
    public MediaInfo buildMediaInfo(Object item, String mediaUrl, final String icon) {
        String mime = null;

        if (mediaUrl != null) {
            if (mediaUrl.contains("dw=7200")) {
                mediaUrl = mediaUrl.replace("dw=7200", "dw=60");
            } else {
                mediaUrl = mediaUrl.concat("&dw=60");
            }
        }
        // The type depends on the currently selected device, so MediaInfo built before connecting
        // gets the default video/hls.
        mime = getMimeType(mediaUrl);
        Log.e("mime type ",mime);
        MediaInfo mediaInfo1 = new MediaInfo.Builder(mediaUrl, mime)
                .setTitle(CastHelper.getAppName(item))
                .setDescription(CastHelper.getStudioName(item))
                .setIcon(icon)
                .build();
        return mediaInfo1;
    }

    public ConnectableDevice getConnectedDevice() {
        return connectedDevice;
    }

    /**
     * Throws when there is no selected device, or when it has no MediaPlayer; updateMiniController
     * calls this before asking for media info.
     */
    private void ensureConnected() throws NoConnectionException {
        if (connectedDevice == null) {
            throw new NoConnectionException();
        }

        if (connectedDevice.getMediaPlayer() == null) {
            throw new NoConnectionException();
        }
    }

    /**
     * Maps a file extension to a stream subtype: "mp4" gives "mp4", and "m3u8" or any other value,
     * including an empty one, gives "hls".
     */
    private String toStreamType(String file) {
        if ("m3u8".contentEquals(file))
            return "hls";
        else if ("mp4".contentEquals(file))
            return "mp4";
        else
            return "hls";
    }

    public void removeDiscoveryListener(DiscoveryManagerListener listener) {
        discoveryManager.removeListener(listener);
    }

    /**
     * Does nothing unless connected with an open launch session. It stops playback, hides the
     * controllers, cancels polling, closes the session and clears it, so a second call is a no-op.
     */
    public void stopCasting() {
        if (connected && launchSession != null) {
            if (getMediaControl() != null)
                getMediaControl().stop(null);
            setMiniControllersVisible(false);
            stopPolling();
            launchSession.close(null);
            launchSession = null;
        }
    }

    /**
     * A webOS service on the device always gets the Apple HLS type, whatever the URL. Otherwise
     * the URL extension decides, so "a.mp4" gives "video/mp4" and "a.m3u8" gives "video/hls". With
     * no device selected the result is "video/hls".
     */
    private String getMimeType(String url) {

        String mimeType = "";
        if (getConnectedDevice() != null) {
            for (DeviceService service: getConnectedDevice().getServices()) {
                if (service instanceof WebOSTVService) {
                    mimeType = "application/vnd.apple.mpegurl";
                    return mimeType;
                }
            }
            String ext = MimeTypeMap.getFileExtensionFromUrl(url);
            mimeType = "video/" + toStreamType(ext);
        } else {
            mimeType = "video/hls";
        }
        return  mimeType;
    }

    /**
     * Locks the synchronized set while iterating so other threads cannot change it mid-loop.
     */
    public void setMiniControllersVisible(boolean visible) {
        if (miniControllers != null) {
            synchronized (miniControllers) {
                for (ControllerListener controller : miniControllers) {
                    controller.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    /**
     * Wraps launchMedia and adds a resume seek. The seek runs only when fromBeginning is false,
     * position is above 0 and mediaControl is set. launchMedia assigns mediaControl before calling
     * this listener, so a fresh launch can seek; for example, fromBeginning false with position
     * 90000 seeks to 90000 after launch.
     */
    public void castMedia(MediaInfo mediaInfo, boolean fromBeginning, long position, MediaPlayer.LaunchListener listener) {
        this.mediaInfo = mediaInfo;
        this.suppressProgress = fromBeginning;
        paused = false;
        launchMedia(mediaInfo, new MediaPlayer.LaunchListener() {
            @Override
            public void onSuccess(MediaPlayer.MediaLaunchObject object) {
                if (!fromBeginning && position > 0 && mediaControl != null)
                    seekTo(position);
                if (listener != null)
                    listener.onSuccess(object);
            }

            @Override
            public void onError(ServiceCommandError error) {
                if (listener != null)
                    listener.onError(error);
            }
        });
    }

    /**
     * Fails at once with error 503 if no device is ready. Otherwise it caches the title and icon,
     * shows the connecting state, stops any previous poll and plays the media without looping.
     */
    public void launchMedia(MediaInfo mediaInfo, MediaPlayer.LaunchListener listener) {
        if (!connected) {
            if (listener != null)
                listener.onError(ServiceCommandError.getError(503));
            return;
        }

        playing=true;

        String title, iconUrl = null;
        title = mediaInfo.getTitle();
        // Only the first image is used for the icon.
        if (mediaInfo.getImages() != null)
            iconUrl = mediaInfo.getImages().get(0).getUrl();
        this.title = title;
        this.icon = iconUrl;
        // Checks the field just assigned; with no image the default icon path resource is used.
        if (icon == null)
            this.icon = context.getResources().getString(R.string.default_icon_path);

        // Both flags are set before playback starts so the first poll tick fetches the duration
        // and the first Playing state refreshes the controllers.
        launchPending = true;
        needsDuration = true;

        showConnecting();
        // Cancels the previous media's timer, which also clears sessionActive until this launch
        // succeeds.
        stopPolling();

        // When no device is selected, the launch is skipped and the listener gets no callback.
        if (connectedDevice != null) {

            Log.e("mediaInfo","title   "+mediaInfo.getTitle()+"IMAGE    "+iconUrl);

        connectedDevice.getCapability(MediaPlayer.class).playMedia(mediaInfo, false, new MediaPlayer.LaunchListener() {
            @Override
            public void onSuccess(MediaPlayer.MediaLaunchObject object) {
                // The session is kept so that stopCasting can close it.
                launchSession = object.launchSession;
                mediaControl = getMediaControl();

                if (mediaControl != null && getConnectedDevice() != null) {
                    sessionActive = true;

                    // Polling needs position, seek and duration support. Other devices get a
                    // single state-1 controller update with the cached title and icon, and no
                    // further state changes.
                    if (hasPositionControls()) {
                        startPolling();
                    } else {
                        updateMiniControllers(1);
                    }
                }
                if (listener != null)
                    listener.onSuccess(object);
            }

            @Override
            public void onError(ServiceCommandError error) {
                if (listener != null)
                    listener.onError(error);
            }
        });

    }
    }

    /**
     * Requires mediaControl to be set by a successful launch. The outcome is only logged.
     */
    public void seekTo(long position) {
        mediaControl.seek(position, new ResponseListener<Object>() {
            @Override
            public void onError(ServiceCommandError error) {
                Log.e("Connect SDK", "Unable to seek: " + error.getCode());
            }

            @Override
            public void onSuccess(Object object) {
                Log.e("LG", "Success on Seeking");
            }
        });
    }

    /**
     * Replaces any running timer so that only one poll runs. Ticks run on the Timer's background
     * thread, the first one immediately and then every POLL_INTERVAL_MS.
     */
    private void startPolling() {
        if (pollTimer != null) {
            pollTimer.cancel();
            pollTimer = null;
        }

        pollTimer = new Timer();
        pollTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                if (needsDuration) {
                    // Cleared right after the first request, so a failed duration request is not
                    // retried and duration stays -1.
                    mediaControl.getDuration(durationListener);
                    needsDuration = false;
                }

                mediaControl.getPosition(positionListener);
                mediaControl.getPlayState(playStateListener);
            }
        }, 0, POLL_INTERVAL_MS);
    }

    /**
     * Forwards each polled position to the PlaybackListener, if one is set.
     */
    private MediaControl.PositionListener positionListener = new MediaControl.PositionListener() {

        @Override
        public void onSuccess(Long position) {
            if (playbackListener != null)
                playbackListener.onPosition(position);
            if (duration == position && !suppressProgress) {
                if (playing) {

                }
            }
        }

        @Override
        public void onError(ServiceCommandError error) {
        }
    };

    /**
     * Lets a single screen, such as a player, take the polled position and play state instead of
     * the mini controllers.
     */
    public interface PlaybackListener {
        void onPosition(Long position);
        void onPlayState(MediaControl.PlayStateStatus status);
    }

    public void clearPlaybackListener() {
        this.playbackListener = null;
    }

    public void setPlaybackListener(PlaybackListener listener) {
        this.playbackListener = listener;
    }

    /**
     * Without a running timer it returns early, so sessionActive is left as it is.
     */
    private void stopPolling() {
        if (pollTimer == null)
            return;

        pollTimer.cancel();
        pollTimer = null;

        sessionActive = false;
    }

    /**
     * Stores the reported duration; errors leave the earlier value, which is -1 after
     * construction.
     */
    private MediaControl.DurationListener durationListener = new MediaControl.DurationListener() {

        @Override
        public void onSuccess(Long duration) {
            CastManager.this.duration = duration;
        }

        @Override
        public void onError(ServiceCommandError error) {

        }
    };
    /**
     * Maps each polled play state onto every mini controller. Playing clears paused, and on the
     * first Playing after a launch it clears launchPending and refreshes all controllers once.
     * Paused sets paused, and Buffering shows state 4; other states change nothing.
     */
    public MediaControl.PlayStateListener playStateListener = new MediaControl.PlayStateListener() {

        @Override
        public void onSuccess(MediaControl.PlayStateStatus playState) {
            // Returning here also leaves paused unchanged, so onPlayPauseClicked relies on its own
            // toggling while a PlaybackListener is set.
            if (playbackListener != null) {
                        playbackListener.onPlayState(playState);
                        return;
            }
            for (ControllerListener mController : miniControllers) {
                switch (playState) {
                    case Playing:
                        paused = false;
                        playing=false;
                        // state 2: playing
                        if (launchPending) {
                            launchPending = false;
                            refreshMiniControllers();
                            mController.setState(2, 0);
                        } else {
                            mController.setState(2, 0);
                        }
                        break;
                    case Paused:
                        paused = true;
                        // state 3: paused
                        mController.setState(3, 0);
                        break;
                    case Buffering:
                        // state 4: buffering
                        mController.setState(4, 0);

                        break;
                    default:
                        break;
                }
            }
        }

        @Override
        public void onError(ServiceCommandError error) {
            // A failed play state request puts every controller into state 1 with the cached title
            // and icon.
            updateMiniControllers(1);
        }
    };

    /**
     * True only when a device is selected and reports the "VolumeControl.Get" capability.
     */
    public boolean hasVolumeControl() {

        if (connectedDevice == null) return false;

        if (connectedDevice.hasCapability("VolumeControl.Get")) {
            return true;
        }

        return false;
    }

    /**
     * All three of position, seek and duration must be present. connectedDevice is dereferenced
     * without a null check, so a device must be selected.
     */
    public boolean hasPositionControls() {
        if (!connectedDevice.hasCapability("MediaControl.Position")) return false;
        if (!connectedDevice.hasCapability("MediaControl.Seek")) return false;
        if (!connectedDevice.hasCapability("MediaControl.Duration")) return false;

        return true;
    }

    /**
     * True only when a device is selected and reports the "VolumeControl.Subscribe" capability.
     */
    public boolean canSubscribeVolume() {

        if (connectedDevice == null) return false;

        if (connectedDevice.hasCapability("VolumeControl.Subscribe")) {
            return true;
        }

        return false;
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Selecting the device that is already selected does nothing. A different earlier device is
     * detached and disconnected first, then listeners hear of the new selection before it
     * connects. connected stays false until onDeviceReady.
     */
    public void connectDevice(ConnectableDevice device) {
        Log.e("castingDevice","castingDevice"+device);
        Log.e("castingDevice","castingDevice"+device.getConnectedServiceNames());
        Map<String,String> params = new HashMap<>();
        params.put("Service",device.getConnectedServiceNames());
        if (device == connectedDevice)
            return;

        if (connectedDevice != null) {
            // The listener is removed before disconnect, so this manager gets no disconnect
            // callback for the old device and clears the connected state itself.
            connectedDevice.removeListener(this);
            connectedDevice.disconnect();
            connected = false;
            ChromecastManager.getInstance().setMenuItemVisible(true);
        }

        connectedDevice = device;

        notifySelectionChanged();

        if (device != null) {
            connectedDevice.addListener(this);
            connectedDevice.connect();
        }
    }

    private void notifySelectionChanged() {
        for (DevicesListener listener : devicesListeners) {
            listener.onSelectionChanged();
        }
    }

    /**
     * Calls onDeviceDisconnected directly, even when no device is selected, so playback is
     * stopped, polling ends and listeners are told before the selection is cleared.
     */
    public void disconnectDevice() {
        if (connectedDevice != null) {
            ChromecastManager.getInstance().setMenuItemVisible(true);
            connected = false;
            connectedDevice.disconnect();
            connectedDevice.removeListener(this);
        }
        onDeviceDisconnected(connectedDevice);
        connectedDevice = null;
    }

    public void addDiscoveryListener(DiscoveryManagerListener listener){
        discoveryManager.addListener(listener);
    }

    public void addDeviceListener(ConnectableDeviceListener listener) {
        deviceListeners.add(listener);
    }

    public void addDevicesListener(DevicesListener listener) {
        devicesListeners.add(listener);
    }

    // UI update methods
    public void registerMiniController(ControllerListener controller, MiniController.OnMiniControllerChangedListener listener) {
        if (controller == null)
            return;

        boolean added = miniControllers.add(controller);

        controller.setOnMiniControllerChangedListener(listener != null ? listener : this);

        if (isConnected() && isSessionActive()) {
            controller.setVisibility(View.VISIBLE);

            // Devices without position controls get a one-off state-1 update for every controller,
            // and the method returns before logging.
            if (!hasPositionControls()) {
                updateMiniControllers(1);
                return;
            }

            // Every controller shows the connecting state while the media info for this one is
            // requested.
            showConnecting();

            try {
                updateMiniController(controller);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!added) {
            Log.e("TAG", "Attempting to adding " + controller + " but it was already registered, skipping this step");
        } else {
            Log.e("TAG", "Successfully added the new MiniController " + controller);
        }
    }

    public void registerMiniController(ControllerListener controller) {
        registerMiniController(controller, null);
    }

    /**
     * Asks the device for its current media info. On success the controller shows that title and
     * first image; on error it falls back to the title and icon cached by launchMedia. The
     * subtitle naming the device is set in both cases when a device is still selected.
     */
    private void updateMiniController(final ControllerListener controller) throws NoConnectionException {
        ensureConnected();

        if (getMediaPlayer() != null) {

            getMediaPlayer().getMediaInfo(new MediaPlayer.MediaInfoListener() {

                @Override
                public void onSuccess(MediaInfo mediaInfo) {
                    if (connectedDevice != null)
                    controller.setSubTitle(context.getResources().getString(R.string.casting_to_device, connectedDevice.getFriendlyName()));
                    controller.setTitle(mediaInfo.getTitle());
                    // Guards against a missing or empty image list before taking the first image.
                    if (mediaInfo.getImages() != null && !mediaInfo.getImages().isEmpty())
                        controller.setIcon(mediaInfo.getImages().get(0).getUrl());
                }

                @Override
                public void onError(ServiceCommandError error) {
                    if (connectedDevice != null)
                    controller.setSubTitle(context.getResources().getString(R.string.casting_to_device, connectedDevice.getFriendlyName()));
                    controller.setTitle(title);
                    if (icon != null)
                        controller.setIcon(icon);
                }
            });
        }
    }

    private boolean isSessionActive() {
        return sessionActive;
    }

    /**
     * Errors for one controller are swallowed so the others are still updated.
     */
    private void refreshMiniControllers() {
        if (miniControllers != null) {
            synchronized (miniControllers) {
                for (ControllerListener controller : miniControllers) {
                    try {
                        updateMiniController(controller);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Shows each controller with the given state and the cached title and icon. Each controller is
     * in its own try, so an exception, for example from a missing device when building the
     * subtitle, skips only the rest of that controller's update.
     */
    private void updateMiniControllers(int deviceState) {
        if (miniControllers != null) {
            for (ControllerListener controller : miniControllers) {
                try {
                    controller.setVisibility(View.VISIBLE);
                    controller.setState(deviceState, 0);

                    controller.setSubTitle(context.getResources().getString(R.string.casting_to_device, connectedDevice.getFriendlyName()));
                    controller.setTitle(title);
                    if (icon != null)
                        controller.setIcon(icon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Puts every controller into state 4 with a waiting subtitle and the cached title and icon,
     * before launch results or media info arrive.
     */
    private void showConnecting() {
        if (miniControllers != null) {
            for (ControllerListener controller : miniControllers) {
                try {
                    controller.setVisibility(View.VISIBLE);
                    // state 4: buffering
                    controller.setState(4, 0);
                    controller.setSubTitle("Connecting..Please Wait");
                    if (icon != null)
                        controller.setIcon(icon);
                    controller.setTitle(title);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Forwards capability changes to every registered device listener.
     */
    @Override
    public void onCapabilityUpdated(ConnectableDevice device, List<String> added, List<String> removed) {
        for (ConnectableDeviceListener listener : deviceListeners) {
            listener.onCapabilityUpdated(device, added, removed);
        }
    }

    /**
     * Shows a generic error toast, then forwards the failure to every device listener.
     */
    @Override
    public void onConnectionFailed(ConnectableDevice device, ServiceCommandError error) {
        Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show();

        for (ConnectableDeviceListener listener : deviceListeners) {
            listener.onConnectionFailed(device, error);
        }
    }

    /**
     * Also called directly by disconnectDevice. It stops any media through the last mediaControl,
     * shows the Chromecast menu item again and cancels polling before notifying listeners.
     */
    @Override
    public void onDeviceDisconnected(ConnectableDevice device) {
        connected = false;
        ChromecastManager.getInstance().setMenuItemVisible(true);
        if(mediaControl!=null) {
            mediaControl.stop(null);
        }
        stopPolling();
        for (ConnectableDeviceListener listener : deviceListeners) {
            listener.onDeviceDisconnected(device);
        }
    }

    /**
     * Only now is the connection marked usable. Any running Chromecast session is ended, so only
     * one casting route stays active.
     */
    @Override
    public void onDeviceReady(ConnectableDevice device) {
        if (pairingDialog.isShowing()) {
            pairingDialog.dismiss();
        }

        connected = true;
        ChromecastManager.getInstance().setMenuItemVisible(false);
        if(ChromecastManager.getInstance().isConnected())
        ChromecastManager.getInstance().endSession();
        for (ConnectableDeviceListener listener : deviceListeners) {
            listener.onDeviceReady(device);
        }

    }

    /**
     * FIRST_SCREEN shows the confirm dialog and PIN_CODE shows the code entry; MIXED and NONE show
     * nothing. Errors while showing a dialog are logged, so listeners are still told.
     */
    @Override
    public void onPairingRequired(ConnectableDevice device, DeviceService service, DeviceService.PairingType pairingType) {
        try {
            switch (pairingType) {
                case FIRST_SCREEN:
                    pairingDialog.show();
                    break;
                case PIN_CODE:
                    pinCodeDialog.show();
                    break;
                case MIXED:
                    break;
                case NONE:
                default:
                    break;
            }
        } catch (Exception e) {
            Log.e("Cast Manager ", "error showing dialog");
            e.printStackTrace();
        }
        for (ConnectableDeviceListener listener : deviceListeners) {
            listener.onPairingRequired(device, service, pairingType);
        }
    }

    // DiscoveryManagerListener

    @Override
    public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) {
        // Listeners are told only while hasCompatibleDevices is true, so nothing is sent during a
        // Chromecast session.
        if (hasCompatibleDevices()) {
            for (DevicesListener listener : devicesListeners) {
                listener.onDevicesAvailable();
            }
        }
    }

    @Override
    public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) {
        // no implementation
    }

    @Override
    public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) {
        // Fires whenever no compatible device remains, or whenever a Chromecast session is active.
        if (!hasCompatibleDevices()) {
            for (DevicesListener listener : devicesListeners) {
                listener.onDevicesGone();
            }
        }
    }

    @Override
    public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {

    }

    /**
     * Only logs the failure.
     */
    @Override
    public void onFailed(int errorCode, int extra) {
        Logger2.log("Castmanager", "onFailed");
    }

    /**
     * Toggles between play and pause using the paused flag, which the poll also updates.
     * getMediaControl needs a selected device.
     */
    @Override
    public void onPlayPauseClicked(View v) {
        if(paused) {
            paused=false;
            v.setBackground(context.getResources().getDrawable(R.drawable.ic_action_play));
            v.setBackgroundResource(R.drawable.ic_action_play);
            getMediaControl().play(null);
        } else {
            paused = true;
            v.setBackgroundResource(R.drawable.ic_action_play);
            getMediaControl().pause(null);
        }
    }

    /**
     * Without a connection the controllers are hidden instead of opening the player.
     */
    @Override
    public void onOpenPlayer(Context context) {

        if (!isConnected()) {
            setMiniControllersVisible(false);
            return;
        }
        Intent intent = new Intent(context, CastPlayerActivity.class);
        context.startActivity(intent);
    }

    /**
     * Receives discovery changes and selection changes made by connectDevice.
     */
    public interface DevicesListener {
        void onDevicesAvailable();

        void onDevicesGone();

        void onSelectionChanged();
    }

}
