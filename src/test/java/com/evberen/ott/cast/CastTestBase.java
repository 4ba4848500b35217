package com.evberen.ott.cast;

import static org.junit.Assert.assertNotNull;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.connectsdk.device.ConnectableDevice;
import com.evberen.ott.AppTestBase;
import com.evberen.ott.utils.CastHelper;
import com.evberen.ott.utils.PreferenceStore;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.Error;
import com.evberen.ottsdk.model.User;
import com.evberen.ottsdk.network.callback.UserService.Callback2;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import backend.Users;
import castdevice.ReceiverPlayer;

/**
 * A signed-in user with a fetched stream, and the cast parts MainActivity starts (CastManager,
 * CastHelper) on a host activity. MainActivity itself cannot be brought up signed in on this branch
 * yet (its home page fails in PosterModelFactory), so the cast path is entered where the player
 * hands the stream to it.
 */
public abstract class CastTestBase extends AppTestBase {

    protected FragmentActivity host;
    protected CastManager castManager;
    /** The stream URL the stand-in hands out for a title. */
    protected String streamUrl;

    /** The app's singletons that keep a context, reset so none outlives its test's application. */
    @After
    public void resetSingletons() throws Exception {
        for (Object[] f : new Object[][]{{CastManager.class, "instance"}, {CastHelper.class, "instance"},
                {CastHelper.class, "appContext"}, {PreferenceStore.class, "instance"}}) {
            Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    @Before
    public void signedInHost() throws Exception {
        resetSingletons();
        Method create = Users.class.getDeclaredMethod("create", String.class, String.class, String.class);
        create.setAccessible(true);
        create.invoke(backend.users, "caster@example.com", null, "secret1");
        started();
        Outcome<User> user = new Outcome<>();
        OttSdk.getInstance().getServiceManager().login("caster@example.com", "secret1", new Callback2<User>() {
            @Override
            public void onSuccess(User u) {
                user.ok(u);
            }

            @Override
            public void onError(Error e) {
                user.fail(e);
            }
        });
        assertNotNull(user.await());
        streamUrl = backend.url() + "media/stream/index.m3u8?dw=7200";
        host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        castManager = CastManager.getInstance(host);
        CastHelper.getInstance(host);
    }

    /** Runs what the main looper has (without moving its clock) until the device has read the stream. */
    protected static void awaitLoaded(ReceiverPlayer player) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (player.getState() == ReceiverPlayer.State.BUFFERING && System.currentTimeMillis() < end) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    protected static ReceiverPlayer player(ConnectableDevice device) throws Exception {
        Field f = ConnectableDevice.class.getDeclaredField("player");
        f.setAccessible(true);
        return (ReceiverPlayer) f.get(device);
    }
}
