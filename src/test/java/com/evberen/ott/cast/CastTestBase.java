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

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.evberen.ott.MainActivity;
import com.evberen.ott.playback.PlayerFragment;
import com.google.android.gms.common.GoogleApiAvailability;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import backend.Users;
import castdevice.ReceiverPlayer;

/**
 * A signed-in user with a fetched stream, and the cast parts MainActivity starts (CastManager,
 * CastHelper) on a host activity; or MainActivity itself with the player (openMain, play). Runs in
 * the player tests' sandbox (see PlayerTestBase).
 */
@org.robolectric.annotation.Config(instrumentedPackages = "com.evberen.ott.playback")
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

    /**
     * Google Play services and the Play Store installed as on a phone: at the version the app's
     * play-services-basement asks for, signed with the certificate that library checks for (read
     * from the library itself), so GoogleApiAvailability answers SUCCESS through its own checks.
     */
    protected void installPlayServices() throws Exception {
        Field cert = Class.forName("com.google.android.gms.common.zzn").getDeclaredField("zzc");
        cert.setAccessible(true);
        Method bytes = Class.forName("com.google.android.gms.common.zzl").getDeclaredMethod("zzf");
        bytes.setAccessible(true);
        Signature google = new Signature((byte[]) bytes.invoke(cert.get(null)));
        for (String name : new String[]{"com.google.android.gms", "com.android.vending"}) {
            PackageInfo p = new PackageInfo();
            p.packageName = name;
            p.versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            p.signatures = new Signature[]{google};
            p.applicationInfo = new ApplicationInfo();
            p.applicationInfo.packageName = name;
            p.applicationInfo.enabled = true;
            org.robolectric.Shadows.shadowOf(context.getPackageManager()).installPackage(p);
        }
    }

    /** The main screen openMain started, to pause and resume it. */
    protected org.robolectric.android.controller.ActivityController<MainActivity> mainScreen;

    /** MainActivity as SplashScreenActivity starts it for a signed-in user. */
    protected MainActivity openMain() {
        com.evberen.ott.utils.AppConfig.loadConfigs();
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("splashscreen", true);
        mainScreen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle(1500);
        return mainScreen.get();
    }

    /** Plays a path as a sheet's watch button does; the player that opens, once it has its stream. */
    protected PlayerFragment play(MainActivity main, String path) {
        com.evberen.ott.utils.FragmentNavigator.handleButtonAction(main, com.evberen.ott.enums.ButtonType.WATCH_NOW, path, "home");
        PlayerFragment p = (PlayerFragment) main.getSupportFragmentManager().findFragmentById(com.frndlytv.R.id.home_player_frame);
        until(() -> p.player != null);
        return p;
    }

    /** Starts playing a path as a sheet's watch button does, and waits until the TV is sent a stream. */
    protected static void playOn(MainActivity main, String path, ReceiverPlayer tv) throws InterruptedException {
        com.evberen.ott.utils.FragmentNavigator.handleButtonAction(main, com.evberen.ott.enums.ButtonType.WATCH_NOW, path, "home");
        until(() -> tv.getUrl() != null);
        awaitLoaded(tv);
    }

    /** Runs what the main looper has for a while of real time, without moving its clock. */
    protected static void runFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
