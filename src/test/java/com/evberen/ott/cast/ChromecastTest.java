/*
 * Drives the Google Cast framework the way the app's player does, using receivers registered on
 * the shared CastContext, and checks what reaches each receiver's player. Each test starts from
 * the signed-in host activity and cast singletons that the base class builds before it. One test
 * covers the whole path: the cast button's chooser dialog, then CastHelper.loadRemoteMedia, then
 * the expanded controls. The other two check that removing a receiver ends its session, and that a
 * Cast session replaces a connected Connect SDK TV once ChromecastManager has been initialised.
 */
package com.evberen.ott.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.mediarouter.app.MediaRouteButton;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.RokuService;
import com.evberen.ott.player.cast.ExpandedControlsFragment;
import com.evberen.ott.utils.CastHelper;
import com.frndlytv.R;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import castdevice.ReceiverPlayer;

/** Casting to a Chromecast through the Google Cast framework. */
@RunWith(RobolectricTestRunner.class)
public class ChromecastTest extends CastTestBase {

    @Test
    public void chosenReceiverPlaysTheStreamAndTheControlsDriveIt() throws Exception {
        CastDevice receiver = new CastDevice("Kitchen TV");
        CastContext castContext = CastContext.getSharedInstance(host);
        // The receiver must be registered before the button is clicked, so that the chooser has a
        // route to list.
        castContext.addReceiver(receiver);
        // The player's cast button, set up as PlayerFragment does, lists the receivers; choosing one connects.
        MediaRouteButton button = new MediaRouteButton(host);
        host.addContentView(button, new ViewGroup.LayoutParams(100, 100));
        CastButtonFactory.setUpMediaRouteButton(host, button);
        // The click opens the mediarouter chooser dialog fragment; settle then lets the fragment
        // transaction and the dialog creation run before the lookup below.
        button.performClick();
        settle(200);
        // The tag is the one the mediarouter library gives its chooser, so a missing dialog shows
        // up here as a null fragment and a failing cast.
        Fragment chooser = host.getSupportFragmentManager().findFragmentByTag("android.support.v7.mediarouter:MediaRouteChooserDialogFragment");
        ListView list = ((AlertDialog) ((DialogFragment) chooser).getDialog()).getListView();
        // Robolectric builds list rows only on request; without populateItems, getChildAt(0) would
        // return null.
        shadowOf(list).populateItems();
        assertEquals("Kitchen TV", ((TextView) list.getChildAt(0)).getText().toString());
        // Choosing the first and only row starts a session, and settle runs the connection
        // callbacks before the current session is read.
        shadowOf(list).performItemClick(0);
        settle(200);
        CastSession session = castContext.getSessionManager().getCurrentCastSession();
        assertEquals(4, castContext.getCastState());
        // Connected, the player shows the expanded controls (PlayerFragment.showChromeCast).
        ExpandedControlsFragment controls = new ExpandedControlsFragment();
        // commitNow attaches the fragment synchronously, so its view exists for the click and
        // title lookups at the end of the test.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, controls).commitNow();

        // What PlayerFragment.loadChromeCast hands over: URL, poster, position, title.
        CastHelper.loadRemoteMedia(session, streamUrl, "http://posters.example/big-sky.jpg", 500L, "Big Sky Country", "",
                0, "", null, "", "", "", "", new JSONObject());
        // awaitLoaded idles the main looper until the receiver leaves BUFFERING or 5 seconds pass,
        // so the PLAYING check below does not race the load.
        awaitLoaded(receiver.getPlayer());
        assertEquals(streamUrl, receiver.getPlayer().getUrl());
        assertEquals(ReceiverPlayer.State.PLAYING, receiver.getPlayer().getState());
        RemoteMediaClient client = session.getRemoteMediaClient();
        // The title is read from the media metadata that loadRemoteMedia built from its arguments,
        // not from the receiver's player.
        assertEquals("Big Sky Country", client.getMediaInfo().getMetadata().getString(MediaMetadata.KEY_TITLE));

        // The receiver is playing at this point, so this click pauses it; idle runs the work the
        // click posts before the state is read.
        controls.getView().findViewById(R.id.play_yupp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ReceiverPlayer.State.PAUSED, receiver.getPlayer().getState());
        // The title view shows the formatted casting string with the device name, not the title
        // that was loaded.
        assertEquals(host.getString(R.string.cast_casting_to_device, "Kitchen TV"),
                ((TextView) controls.getView().findViewById(R.id.player_title)).getText().toString());
    }

    @Test
    public void lostReceiverEndsTheSession() {
        CastDevice receiver = new CastDevice("Den TV");
        CastContext castContext = CastContext.getSharedInstance(host);
        castContext.addReceiver(receiver);
        // The session is started directly, without the chooser, because only its end is under test
        // here.
        castContext.getSessionManager().startSession(receiver);
        settle(100);
        assertNotNull(castContext.getSessionManager().getCurrentCastSession());
        // No settle follows the removal, so the session has to be gone by the time removeReceiver
        // returns.
        castContext.removeReceiver(receiver);
        assertNull(castContext.getSessionManager().getCurrentCastSession());
        assertEquals(1, castContext.getCastState());
    }

    @Test
    public void chromecastSessionTakesOverFromTheTv() {
        ConnectableDevice tv = new ConnectableDevice("Living Room", new RokuService());
        // The TV reaches CastManager only through DiscoveryManager, and settle lets the discovery
        // callbacks run before connectDevice uses it.
        DiscoveryManager.getInstance().addDevice(tv);
        settle(100);
        castManager.connectDevice(tv);
        settle(100);
        assertTrue(castManager.isConnected());
        // As MainActivity does where Play services are present.
        ChromecastManager.getInstance().init(host);
        CastDevice receiver = new CastDevice("Kitchen TV");
        CastContext castContext = CastContext.getSharedInstance(host);
        castContext.addReceiver(receiver);
        castContext.getSessionManager().startSession(receiver);
        settle(100);
        // Both checks are needed: the session must clear the connected flag and also drop the
        // device reference.
        assertFalse(castManager.isConnected());
        assertNull(castManager.getConnectedDevice());
    }
}
