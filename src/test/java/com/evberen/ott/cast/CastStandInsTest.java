package com.evberen.ott.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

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
import com.connectsdk.service.capability.MediaControl;
import com.connectsdk.service.capability.MediaPlayer;
import com.connectsdk.service.capability.VolumeControl;
import com.connectsdk.service.capability.listeners.ResponseListener;
import com.connectsdk.service.command.ServiceCommandError;
import com.evberen.ott.cast.service.ZeroconfService;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * The cast stand-ins behave as devices: Connect SDK discovery reports only the compatible TVs it
 * is given, a TV connects, plays a stream for its length, pauses, seeks, sets its volume and ends;
 * a Google Cast receiver plays a queue item after item and reports a load error.
 */
@RunWith(RobolectricTestRunner.class)
public class CastStandInsTest {

    private static String playlist(String body) throws Exception {
        File file = File.createTempFile("cast", ".m3u8");
        file.deleteOnExit();
        Files.write(file.toPath(), body.getBytes(StandardCharsets.UTF_8));
        return file.toURI().toString();
    }

    private static String vod(int seconds) throws Exception {
        return playlist("#EXTM3U\n#EXT-X-TARGETDURATION:2\n#EXTINF:" + (seconds - 1) + ".5,\na.ts\n#EXTINF:0.5,\nb.ts\n#EXT-X-ENDLIST\n");
    }

    /** Runs the main looper until the condition holds (loads finish on a background thread). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!condition.getAsBoolean()) Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Keeps the answer of a device command, given to it as a listener of the asked type. */
    private static class Answer {
        Object value;
        boolean answered;

        @SuppressWarnings("unchecked")
        <L> L as(Class<L> type) {
            return (L) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
                if (method.getDeclaringClass() == Object.class) return method.getName().equals("equals") ? proxy == args[0] : 0;
                value = args[0];
                answered = true;
                return null;
            });
        }
    }

    /** The value a command answers with, or its ServiceCommandError. */
    private static Object ask(Consumer<Answer> command) throws InterruptedException {
        Answer answer = new Answer();
        command.accept(answer);
        await(() -> answer.answered);
        return answer.value;
    }

    @Test
    public void connectSdkTvPlaysWhatItIsSent() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        DiscoveryManager.init(app);
        DiscoveryManager discovery = DiscoveryManager.getInstance();
        discovery.registerDeviceService(RokuService.class, SSDPDiscoveryProvider.class);
        discovery.registerDeviceService(ZeroconfService.class, ZeroconfDiscoveryProvider.class);
        discovery.setCapabilityFilters(new CapabilityFilter("MediaPlayer.Play.Video"));
        final List<String> found = new ArrayList<>();
        discovery.addListener(new DiscoveryManagerListener() {
            public void onDeviceAdded(DiscoveryManager m, ConnectableDevice d) { found.add("+" + d.getFriendlyName()); }
            public void onDeviceUpdated(DiscoveryManager m, ConnectableDevice d) { }
            public void onDeviceRemoved(DiscoveryManager m, ConnectableDevice d) { found.add("-" + d.getFriendlyName()); }
            public void onDiscoveryFailed(DiscoveryManager m, ServiceCommandError e) { }
        });
        ConnectableDevice tv = new ConnectableDevice("Living Room", new RokuService());
        discovery.addDevice(tv);
        discovery.addDevice(new ConnectableDevice("Old TV", new DLNAService()));
        discovery.addDevice(new ConnectableDevice("Speaker", new ZeroconfService(), "MediaPlayer.Play.Audio"));
        discovery.start();
        ConnectableDevice zeroconf = new ConnectableDevice("Kitchen", new ZeroconfService());
        discovery.addDevice(zeroconf);
        discovery.removeDevice(zeroconf);
        idleFor(0);
        assertEquals("[+Living Room, +Kitchen, -Kitchen]", found.toString());
        assertEquals(1, discovery.getCompatibleDevices().size());
        assertEquals("Roku", tv.getConnectedServiceNames());
        assertNull(new ConnectableDevice("Speaker", new RokuService(), "MediaPlayer.Play.Video").getCapability(VolumeControl.class));

        final List<String> events = new ArrayList<>();
        tv.addListener(new ConnectableDeviceListener() {
            public void onDeviceReady(ConnectableDevice d) { events.add("ready"); }
            public void onDeviceDisconnected(ConnectableDevice d) { events.add("disconnected"); }
            public void onPairingRequired(ConnectableDevice d, DeviceService s, DeviceService.PairingType t) { events.add("pair " + t); }
            public void onCapabilityUpdated(ConnectableDevice d, List<String> a, List<String> r) { }
            public void onConnectionFailed(ConnectableDevice d, ServiceCommandError e) { events.add("failed " + e.getCode()); }
        });
        MediaControl control = tv.getCapability(MediaControl.class);
        assertEquals(503, ((ServiceCommandError) ask(a -> control.play(a.as(ResponseListener.class)))).getCode());
        tv.connect();
        idleFor(0);
        assertEquals("[ready]", events.toString());

        MediaInfo media = new MediaInfo.Builder(vod(4), "application/vnd.apple.mpegurl").setTitle("Movie").setIcon(null).build();
        Object launched = ask(a -> tv.getMediaPlayer().playMedia(media, false, a.as(MediaPlayer.LaunchListener.class)));
        assertNotNull(((MediaPlayer.MediaLaunchObject) launched).launchSession);
        assertEquals(MediaControl.PlayStateStatus.Playing, ask(a -> control.getPlayState(a.as(MediaControl.PlayStateListener.class))));
        assertEquals(4000L, ask(a -> control.getDuration(a.as(MediaControl.DurationListener.class))));
        assertEquals("Movie", ((MediaInfo) ask(a -> tv.getMediaPlayer().getMediaInfo(a.as(MediaPlayer.MediaInfoListener.class)))).getTitle());
        idleFor(1000);
        assertEquals(1000L, ask(a -> control.getPosition(a.as(MediaControl.PositionListener.class))));
        ask(a -> control.pause(a.as(ResponseListener.class)));
        idleFor(500);
        assertEquals(MediaControl.PlayStateStatus.Paused, ask(a -> control.getPlayState(a.as(MediaControl.PlayStateListener.class))));
        ask(a -> control.seek(3000, a.as(ResponseListener.class)));
        assertEquals(3000L, ask(a -> control.getPosition(a.as(MediaControl.PositionListener.class))));
        ask(a -> tv.getCapability(VolumeControl.class).setVolume(0.35f, a.as(ResponseListener.class)));
        assertEquals(0.35f, ask(a -> tv.getCapability(VolumeControl.class).getVolume(a.as(VolumeControl.VolumeListener.class))));
        ask(a -> control.play(a.as(ResponseListener.class)));
        idleFor(1000);
        assertEquals(MediaControl.PlayStateStatus.Finished, ask(a -> control.getPlayState(a.as(MediaControl.PlayStateListener.class))));

        ((MediaPlayer.MediaLaunchObject) ask(a -> tv.getMediaPlayer().playMedia(media, false, a.as(MediaPlayer.LaunchListener.class)))).launchSession.close(null);
        idleFor(0);
        assertEquals(MediaControl.PlayStateStatus.Idle, ask(a -> control.getPlayState(a.as(MediaControl.PlayStateListener.class))));
        MediaInfo missing = new MediaInfo.Builder(new File("/nonexistent/x.m3u8").toURI().toString(), "video/hls").build();
        assertEquals(500, ((ServiceCommandError) ask(a -> tv.getMediaPlayer().playMedia(missing, false, a.as(MediaPlayer.LaunchListener.class)))).getCode());

        tv.disconnect();
        idleFor(0);
        assertEquals("[ready, disconnected]", events.toString());
    }

    @Test
    public void connectSdkPairingKeyWhenPairingIsOn() throws Exception {
        DiscoveryManager.init(RuntimeEnvironment.getApplication());
        DiscoveryManager.getInstance().setPairingLevel(DiscoveryManager.PairingLevel.ON);
        RokuService service = new RokuService();
        service.setPairingKey("1234");
        ConnectableDevice tv = new ConnectableDevice("Den", service);
        final List<String> events = new ArrayList<>();
        tv.addListener(new ConnectableDeviceListener() {
            public void onDeviceReady(ConnectableDevice d) { events.add("ready"); }
            public void onDeviceDisconnected(ConnectableDevice d) { }
            public void onPairingRequired(ConnectableDevice d, DeviceService s, DeviceService.PairingType t) { events.add("pair " + t); }
            public void onCapabilityUpdated(ConnectableDevice d, List<String> a, List<String> r) { }
            public void onConnectionFailed(ConnectableDevice d, ServiceCommandError e) { events.add("failed " + e.getCode()); }
        });
        tv.connect();
        tv.sendPairingKey("0000");
        tv.connect();
        tv.sendPairingKey("1234");
        idleFor(0);
        assertEquals("[pair PIN_CODE, failed 401, pair PIN_CODE, ready]", events.toString());
    }

    @Test
    public void googleCastReceiverPlaysAQueueAndReportsErrors() throws Exception {
        CastDevice receiver = new CastDevice("Chromecast");
        RemoteMediaClient client = new RemoteMediaClient(receiver.getPlayer());
        final List<String> updates = new ArrayList<>();
        client.addListener(new RemoteMediaClient.Listener() {
            public void onStatusUpdated() { updates.add("status"); }
            public void onMetadataUpdated() { updates.add("metadata"); }
            public void onQueueStatusUpdated() { updates.add("queue"); }
            public void onPreloadStatusUpdated() { }
            public void onSendingRemoteMediaRequest() { }
            public void onAdBreakStatusUpdated() { }
        });
        com.google.android.gms.cast.MediaInfo first = new com.google.android.gms.cast.MediaInfo.Builder(vod(2)).build();
        com.google.android.gms.cast.MediaInfo second = new com.google.android.gms.cast.MediaInfo.Builder(
                playlist("#EXTM3U\n#EXTINF:2,\na.ts\n")).build();
        client.queueLoad(new MediaQueueItem[]{null, new MediaQueueItem.Builder(first).build(),
                new MediaQueueItem.Builder(second).build()}, 1, 0, 500, null);
        assertTrue(client.isBuffering());
        await(client::isPlaying);
        assertTrue(updates.contains("queue") && updates.contains("metadata"));
        assertEquals(2000, client.getMediaInfo().getStreamDuration());
        assertEquals(500, client.getApproximateStreamPosition());
        idleFor(1500);
        assertTrue(client.isLoadingNextItem() || client.isPlaying());
        assertEquals(second.getContentId(), client.getMediaInfo().getContentId());
        await(client::isPlaying);
        assertEquals(-1, client.getMediaInfo().getStreamDuration());
        client.togglePlayback();
        assertEquals(MediaStatus.PLAYER_STATE_PAUSED, client.getPlayerState());

        client.load(new com.google.android.gms.cast.MediaInfo.Builder("file:/nonexistent.m3u8").build(), true, 0);
        await(() -> client.getIdleReason() == MediaStatus.IDLE_REASON_ERROR);
        assertEquals(MediaStatus.PLAYER_STATE_IDLE, client.getMediaStatus().getPlayerState());
        client.stop();
        assertFalse(client.hasMediaSession());
        assertNull(client.getMediaStatus());
    }

    /** Options of the test (the app's provider comes into the build with the cast screens). */
    public static class TestOptions implements OptionsProvider {
        @Override
        public CastOptions getCastOptions(Context context) {
            return new CastOptions.Builder().setReceiverApplicationId("CC1AD845").build();
        }

        @Override
        public List<SessionProvider> getAdditionalSessionProviders(Context context) {
            return null;
        }
    }

    @Test
    public void googleCastSessionFollowsTheReceivers() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
                .putString("com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME", TestOptions.class.getName());
        CastContext cast = CastContext.getSharedInstance(app);
        final List<Integer> states = new ArrayList<>();
        cast.addCastStateListener(states::add);
        assertEquals(CastState.NO_DEVICES_AVAILABLE, cast.getCastState());
        CastDevice receiver = new CastDevice("Chromecast");
        cast.addReceiver(receiver);
        cast.getSessionManager().startSession(receiver);
        assertNull(cast.getSessionManager().getCurrentCastSession().getRemoteMediaClient());
        idleFor(0);
        assertTrue(cast.getSessionManager().getCurrentCastSession().isConnected());
        assertEquals("Chromecast", cast.getSessionManager().getCurrentCastSession().getCastDevice().getFriendlyName());
        cast.getSessionManager().endCurrentSession(true);
        cast.removeReceiver(receiver);
        assertEquals("[2, 3, 4, 2, 1]", states.toString());
    }
}
