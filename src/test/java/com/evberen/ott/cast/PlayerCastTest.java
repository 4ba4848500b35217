/*
 * Runs the whole MainActivity with its PlayerFragment, through the base class's openMain and play,
 * and hands playback between the phone and either a Cast receiver or a Connect SDK TV.
 * installPlayServices makes GoogleApiAvailability answer SUCCESS, which the Cast receiver tests
 * and the replay-button picker test depend on; the last test skips it. The checks follow the cast
 * bar, the mini controller and the seek bar as sessions start, end or are lost, and check whether
 * the phone's player takes the title back. Most waits use runFor, which idles the main looper in
 * real time without moving its clock.
 */
package com.evberen.ott.cast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.evberen.ott.MainActivity;
import com.evberen.ott.playback.PlayerFragment;
import com.frndlytv.R;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastState;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import android.app.Dialog;
import android.content.Intent;


import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.RokuService;
import com.evberen.ott.cast.controller.MiniController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import castdevice.ReceiverPlayer;

/** Casting from the player: its cast buttons, the device lists, the hand-over and the way back. */
@RunWith(RobolectricTestRunner.class)
public class PlayerCastTest extends CastTestBase {

    @Test
    public void playerCastButtonHandsThePlayingTitleToTheReceiverAndTheCastBarBringsItBack() throws Exception {
        installPlayServices();
        // Confirms the installed packages pass the library's own version and signature checks
        // before anything relies on Play services.
        assertEquals(ConnectionResult.SUCCESS, GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context));
        CastDevice receiver = new CastDevice("Kitchen TV");
        CastContext castContext = CastContext.getSharedInstance(context);
        castContext.addReceiver(receiver);
        // an hour-long film, so it plays on from where the receiver left it
        backend.catalog.playlist = "hour.m3u8";
        // The expected URL follows the catalog's new playlist: .../media/stream/index.m3u8?dw=7200
        // becomes .../media/stream/hour.m3u8?dw=7200.
        streamUrl = streamUrl.replace("index.m3u8", "hour.m3u8");
        MainActivity main = openMain();
        PlayerFragment p = play(main, "movies/big-sky");
        // The player's controls show its cast button (Play services present, a receiver around).
        main.showPlayerControls();
        // isShown also requires every ancestor to be visible, so this fails if the controls have
        // not been shown.
        assertTrue(p.getView().findViewById(R.id.media_route_button).isShown());
        p.getView().findViewById(R.id.media_route_button).performClick();
        runFor(200);
        Fragment chooser = main.getSupportFragmentManager().findFragmentByTag("android.support.v7.mediarouter:MediaRouteChooserDialogFragment");
        ListView list = ((AlertDialog) ((DialogFragment) chooser).getDialog()).getListView();
        shadowOf(list).populateItems();
        assertEquals("Kitchen TV", ((TextView) list.getChildAt(0)).getText().toString());
        // Choosing the receiver connects a session, and the player then hands its title over;
        // runFor gives that hand-over real time before the receiver is awaited.
        shadowOf(list).performItemClick(0);
        runFor(300);
        awaitLoaded(receiver.getPlayer());
        // The stream, title and poster the player had.
        assertEquals(streamUrl, receiver.getPlayer().getUrl());
        assertEquals(ReceiverPlayer.State.PLAYING, receiver.getPlayer().getState());
        MediaInfo media = castContext.getSessionManager().getCurrentCastSession().getRemoteMediaClient().getMediaInfo();
        assertEquals("Big Sky Country", media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        // The poster is built from the backend URL, and the stream reaches the receiver with
        // dw=7200 unchanged, unlike the dw=60 a Connect SDK TV receives.
        assertEquals(backend.url() + "media/posters/big-sky.jpg", media.getMetadata().getImages().get(0).getUrl().toString());
        // The cast bar appears and the screen's texts name the receiver once the session carries
        // the title.
        assertTrue(main.findViewById(R.id.home_cast_bar).isShown());
        assertTrue(texts(main).contains("Kitchen TV"));

        // Moved on the receiver with the cast controls' seek bar, then the cast bar's stop: the
        // session ends and the phone plays on from there.
        SeekBar seekBar = main.findViewById(R.id.seekbar);
        // Progress is set before the touch events, so onStopTrackingTouch reads 600_000; the
        // receiver's position then matches it exactly.
        seekBar.setProgress(600_000);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertEquals(600_000, receiver.getPlayer().getPosition());
        // The state checks follow the click with no wait, so stopping must end the receiver and
        // the session before the click returns.
        main.findViewById(R.id.home_cast_stop).performClick();
        assertEquals(ReceiverPlayer.State.IDLE, receiver.getPlayer().getState());
        assertEquals(CastState.NOT_CONNECTED, castContext.getCastState());
        // until polls until the phone has a player at or past 600_000, so the phone resumes where
        // the receiver was moved to rather than from the start.
        assertTrue(until(() -> p.player != null && p.player.getCurrentPosition() >= 600_000));
    }

    @Test
    public void receiverLostWhileCastingTakesTheCastBarAway() throws Exception {
        installPlayServices();
        CastDevice receiver = new CastDevice("Den TV");
        CastContext castContext = CastContext.getSharedInstance(context);
        castContext.addReceiver(receiver);
        MainActivity main = openMain();
        play(main, "movies/big-sky");
        // The session is started directly rather than through the cast button, because this test
        // is about its loss.
        castContext.getSessionManager().startSession(receiver);
        runFor(300);
        awaitLoaded(receiver.getPlayer());
        assertTrue(main.findViewById(R.id.home_cast_bar).isShown());

        // Removing the only receiver ends the session; after 100 ms of looper time the cast bar
        // must already be hidden.
        castContext.removeReceiver(receiver);
        runFor(100);
        assertFalse(main.findViewById(R.id.home_cast_bar).isShown());
        assertEquals(CastState.NO_DEVICES_AVAILABLE, castContext.getCastState());
    }

    @Test
    public void tvPickedFromThePlayerPlaysTheTitleAndTheMiniControllerDrivesIt() throws Exception {
        installPlayServices();
        // A Cast receiver is present but no session is started, which is the case in which the
        // replay button opens the TV list.
        CastContext.getSharedInstance(context).addReceiver(new CastDevice("Kitchen TV"));
        ConnectableDevice tv = new ConnectableDevice("Living Room", new RokuService());
        DiscoveryManager.getInstance().addDevice(tv);
        MainActivity main = openMain();
        PlayerFragment p = play(main, "movies/big-sky");
        // With a Cast receiver around but no session, the player's replay button opens the TV list.
        p.getView().findViewById(R.id.player_replay).performClick();
        settle(300);
        // This is the same overlay_fragment picker that ConnectCastTest opens directly.
        Dialog picker = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("overlay_fragment")).getDialog();
        ListView list = picker.findViewById(R.id.deviceListView);
        shadowOf(list).populateItems();
        // Row 0 is the only Connect SDK TV discovered.
        shadowOf(list).performItemClick(0);
        settle(300);
        assertTrue(main.castManager.isConnected());

        // The next stream the player fetches goes to the TV.
        ReceiverPlayer player = player(tv);
        // playOn repeats the watch action and waits for the TV's URL and load, so the fetched
        // stream goes to the TV, not the phone.
        playOn(main, "movies/big-sky", player);
        assertEquals(streamUrl.replace("dw=7200", "dw=60"), player.getUrl());
        assertEquals(ReceiverPlayer.State.PLAYING, player.getState());
        // With the player closed, the main screen's mini controller follows the TV and drives it.
        main.watchWhileLayout.close(false);
        runFor(1500);
        MiniController mini = main.findViewById(R.id.home_mini_controller);
        assertTrue(mini.isShown());
        // The child at index 2 is the one this test uses as play/pause: the click pauses the TV
        // and its background turns to ic_action_play.
        mini.getChildAt(2).performClick();
        runFor(300);
        assertEquals(ReceiverPlayer.State.PAUSED, player.getState());
        assertEquals(R.drawable.ic_action_play, shadowOf(mini.getChildAt(2).getBackground()).getCreatedFromResId());
        // A tap on the bar opens the TV's remote controls.
        mini.performClick();
        // getNextStartedActivity returns and removes the recorded start, so the intent can be read
        // only once.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(CastPlayerActivity.class.getName(), open.getComponent().getClassName());
        // Back on the main screen, the bar names the TV and shows it paused.
        mainScreen.pause().resume();
        runFor(1500);
        assertTrue(texts(main).contains(main.getString(R.string.casting_to_device, "Living Room")));
        assertEquals(R.drawable.ic_action_play, shadowOf(mini.getChildAt(2).getBackground()).getCreatedFromResId());
    }

    @Test
    public void tvDroppingTheConnectionEndsTheCastAndTheNextTitlePlaysHere() throws Exception {
        ConnectableDevice tv = new ConnectableDevice("Den TV", new RokuService());
        DiscoveryManager.getInstance().addDevice(tv);
        MainActivity main = openMain();
        // Play services are not installed here, and the TV is connected directly through the
        // activity's castManager.
        main.castManager.connectDevice(tv);
        runFor(200);
        ReceiverPlayer player = player(tv);
        playOn(main, "movies/big-sky", player);
        MiniController mini = main.findViewById(R.id.home_mini_controller);
        assertTrue(mini.isShown());

        // The disconnect comes from the device side, not through CastManager, so the app must
        // notice it through the device.
        tv.disconnect();
        runFor(300);
        assertFalse(main.castManager.isConnected());
        // The bar no longer opens the remote: it goes away.
        mini.performClick();
        // A null here means the bar's click started no activity after the TV was lost.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(mini.isShown());
        // The next title plays on the phone.
        PlayerFragment p = play(main, "movies/harvest-moon");
        assertNotNull(p.player);
    }
}
