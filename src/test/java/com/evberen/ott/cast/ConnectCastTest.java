/*
 * Drives Connect SDK TVs, built on RokuService here, through CastManager and the app's own device
 * picker and cast controls, checking what each TV's ReceiverPlayer receives. Devices arrive
 * through DiscoveryManager.addDevice and leave through removeDevice, and a settle after each lets
 * CastManager's listeners hear of them. The picker is the CastDevicesDialog fragment tagged
 * overlay_fragment. The launch listener given to castMedia wires CastControlsFragment to the
 * session once the TV has taken the stream. The tests cover connecting, playing, seeking, pausing
 * and disconnecting, casting with no TV, and a TV disappearing.
 */
package com.evberen.ott.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.RokuService;
import com.connectsdk.service.command.ServiceCommandError;
import com.connectsdk.service.capability.MediaPlayer;
import com.evberen.ott.player.cast.CastControlsFragment;
import com.frndlytv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import castdevice.ReceiverPlayer;

/** Casting to a Roku / DLNA / webOS TV through the Connect SDK. */
@RunWith(RobolectricTestRunner.class)
public class ConnectCastTest extends CastTestBase {

    /**
     * Shows the dialog, then settles so the fragment is committed and its Dialog exists; callers
     * look up the list and buttons inside that Dialog.
     */
    private Dialog openPicker() {
        CastDevicesDialog.showDeviceDialog(host.getSupportFragmentManager());
        settle(200);
        return ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("overlay_fragment")).getDialog();
    }

    @Test
    public void pickedTvPlaysTheStreamAndDisconnectStopsIt() throws Exception {
        ConnectableDevice tv = new ConnectableDevice("Living Room", new RokuService());
        // The TV must be discovered before the picker opens, or the list would be empty when its
        // rows are populated.
        DiscoveryManager.getInstance().addDevice(tv);
        settle(200);

        Dialog picker = openPicker();
        ListView list = picker.findViewById(R.id.deviceListView);
        shadowOf(list).populateItems();
        // Each row is a layout whose text1 view holds the device name, unlike the framework
        // chooser's rows, which are plain TextViews.
        assertEquals("Living Room", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        shadowOf(list).performItemClick(0);
        settle(200);
        // Clicking the row connects with no further call, and the settle above lets the connection
        // complete.
        assertTrue(castManager.isConnected());

        // What StreamResponseListener, PlayerFragment.showCastFragment and CastLaunchListener do with a
        // fetched stream while a TV is connected.
        final CastControlsFragment controls = new CastControlsFragment();
        // The fragment is given castManager and no content before commitNow attaches it and builds
        // its view.
        controls.setSessionManager(castManager);
        controls.setContent(null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, controls).commitNow();
        // The onSuccess body repeats the launch listener's order: suppress progress updates, then
        // attach the controls to the session, then set up playback.
        castManager.castMedia(castManager.buildMediaInfo(null, streamUrl, null), true, 0L, new MediaPlayer.LaunchListener() {
            @Override
            public void onSuccess(MediaPlayer.MediaLaunchObject object) {
                castManager.setSuppressProgress(true);
                controls.attachToSession();
                controls.setupPlayback();
            }

            @Override
            public void onError(ServiceCommandError error) {
            }
        });
        // The device keeps its player in a private field; the base class reads that field by
        // reflection.
        ReceiverPlayer player = player(tv);
        awaitLoaded(player);
        // The TV receives the fetched URL with its dw parameter rewritten: ...index.m3u8?dw=7200
        // arrives as ...index.m3u8?dw=60.
        assertEquals(streamUrl.replace("dw=7200", "dw=60"), player.getUrl());
        assertEquals(ReceiverPlayer.State.PLAYING, player.getState());

        // The TV's position reports, once a second, leave a drag of the bar alone: the TV goes where the thumb is let go.
        android.widget.SeekBar bar = controls.getView().findViewById(R.id.seekbar);
        // The thumb is held for 1.5 s of real looper time, which lets the once-a-second position
        // reports arrive; if they overwrote the bar, the TV would not end at 50.
        shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
        bar.setProgress(50);
        runFor(1500);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(50, player.getPosition());

        // The TV is playing at this point, so the click pauses it, and idle runs the posted
        // command before the state is read.
        controls.getView().findViewById(R.id.play_yupp).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(ReceiverPlayer.State.PAUSED, player.getState());

        // The controls' cast button opens the picker, which for a connected TV offers to disconnect.
        controls.getView().findViewById(R.id.media_route_button).performClick();
        settle(200);
        Dialog connected = ((DialogFragment) host.getSupportFragmentManager().findFragmentByTag("overlay_fragment")).getDialog();
        // button2 is the disconnect choice the picker offers for a connected TV; the checks then
        // cover the manager and the TV's player, which goes back to IDLE.
        connected.findViewById(R.id.button2).performClick();
        settle(200);
        assertFalse(castManager.isConnected());
        assertNull(castManager.getConnectedDevice());
        assertEquals(ReceiverPlayer.State.IDLE, player.getState());
    }

    @Test
    public void castingWithNoTvAnswersNoConnection() {
        // A one-element array lets the anonymous listener hand back its error. No wait follows
        // castMedia, so if onError is not called before castMedia returns, answer[0] is still null
        // and the test fails.
        final ServiceCommandError[] answer = new ServiceCommandError[1];
        castManager.castMedia(castManager.buildMediaInfo(null, streamUrl, null), true, 0L, new MediaPlayer.LaunchListener() {
            @Override
            public void onSuccess(MediaPlayer.MediaLaunchObject object) {
            }

            @Override
            public void onError(ServiceCommandError error) {
                answer[0] = error;
            }
        });
        assertEquals(503, answer[0].getCode());
    }

    @Test
    public void lostTvIsReportedGone() {
        ConnectableDevice tv = new ConnectableDevice("Bedroom", new RokuService());
        DiscoveryManager.getInstance().addDevice(tv);
        final boolean[] gone = new boolean[1];
        // The listener is registered before the first settle, so it hears both the arrival and the
        // later removal.
        castManager.addDevicesListener(new CastManager.DevicesListener() {
            @Override
            public void onDevicesAvailable() {
            }

            @Override
            public void onDevicesGone() {
                gone[0] = true;
            }

            @Override
            public void onSelectionChanged() {
            }
        });
        settle(200);
        // Checking that devices are present first shows the later false result comes from the
        // removal, not from the TV never being seen.
        assertTrue(castManager.hasCompatibleDevices());
        DiscoveryManager.getInstance().removeDevice(tv);
        settle(200);
        assertTrue(gone[0]);
        assertFalse(castManager.hasCompatibleDevices());
    }
}
