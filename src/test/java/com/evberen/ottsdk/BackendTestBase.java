package com.evberen.ottsdk;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.provider.Settings;

import com.evberen.ottsdk.enums.Device;
import com.evberen.ottsdk.enums.TenantBuildType;
import com.evberen.ottsdk.model.Error;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import backend.BackendStandIn;

/** Starts the backend stand-in, points the SDK at it and gives each test a fresh SDK. */
public abstract class BackendTestBase {

    protected BackendStandIn backend;
    protected Context context;

    /** What an asynchronous SDK call delivered. */
    public static class Outcome<T> {
        public T value;
        public Error error;
        public boolean done;
        public double progress;

        public void ok(T v) {
            value = v;
            done = true;
        }

        public void fail(Error e) {
            error = e;
            done = true;
        }

        /** Runs the main looper until the call has answered; returns the value. */
        public T await() {
            long end = System.currentTimeMillis() + 15000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            if (!done) {
                throw new AssertionError("no answer");
            }
            return value;
        }

        public Error awaitError() {
            await();
            assertNotNull("expected an error, got " + value, error);
            return error;
        }
    }

    /**
     * On a device Retrofit answers on the main thread: it picks its Android platform when
     * java.vm.name is "Dalvik". Robolectric runs on a JVM, where Retrofit would answer on OkHttp's
     * threads, so its platform is set to the Android one, as the device has it.
     */
    static void answerOnMainThread() throws Exception {
        Field platform = Class.forName("retrofit2.Platform").getDeclaredField("PLATFORM");
        Class<?> android = Class.forName("retrofit2.Platform$Android");
        Field f = sun.misc.Unsafe.class.getDeclaredField("theUnsafe");
        f.setAccessible(true);
        sun.misc.Unsafe unsafe = (sun.misc.Unsafe) f.get(null);
        Object base = unsafe.staticFieldBase(platform);
        long offset = unsafe.staticFieldOffset(platform);
        if (!android.isInstance(unsafe.getObject(base, offset))) {
            java.lang.reflect.Constructor<?> c = android.getDeclaredConstructor();
            c.setAccessible(true);
            unsafe.putObject(base, offset, c.newInstance());
        }
    }

    @Before
    public void startBackend() throws Exception {
        answerOnMainThread();
        backend = new BackendStandIn().start();
        System.setProperty("ottsdk.init.host", backend.url());
        context = RuntimeEnvironment.getApplication();
        // A device has an ANDROID_ID, the SDK's box id; Robolectric's has none until set.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        for (Class<?> c : new Class<?>[]{OttSdk.class, com.evberen.ottsdk.parser.ResponseParser.class,
                com.evberen.ottsdk.network.ApiClientProvider.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && !f.getType().isPrimitive() && f.getType() != String.class) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    @After
    public void stopBackend() {
        System.clearProperty("ottsdk.init.host");
        backend.stop();
    }

    /** OttSdk.initWithCallback as the app calls it; returns the final message or error. */
    protected Outcome<String> init(TenantBuildType type) {
        Outcome<String> out = new Outcome<>();
        OttSdk.initWithCallback(context, Device.MOBILE, type, new OttSdk.ProgressCallback<String>() {
            @Override
            public void onProgress(double progress) {
                out.progress = progress;
            }

            @Override
            public void onSuccess(String message) {
                out.ok(message);
            }

            @Override
            public void onError(Error e) {
                out.fail(e);
            }
        });
        out.await();
        return out;
    }

    /** A started SDK, as after the app's splash screen. */
    protected OttSdk started() {
        assertNotNull(init(TenantBuildType.FRNDLYTV_LIVE).value);
        return OttSdk.getInstance();
    }
}
