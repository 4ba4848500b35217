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

    @Before
    public void startBackend() throws Exception {
        androidRetrofit();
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

    /**
     * Retrofit answers on the main thread on Android: it picks its Android platform (main-thread
     * callback executor) when the VM is Dalvik. Under Robolectric the VM is HotSpot, so its platform
     * is chosen here, in this sandbox, before the SDK first builds a Retrofit.
     */
    private static void androidRetrofit() throws ClassNotFoundException {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, BackendTestBase.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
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

    /** A user callback that fills an Outcome. */
    protected static <T> com.evberen.ottsdk.network.callback.UserService.Callback2<T> to(Outcome<T> out) {
        return new com.evberen.ottsdk.network.callback.UserService.Callback2<T>() {
            @Override
            public void onSuccess(T data) {
                out.ok(data);
            }

            @Override
            public void onError(Error error) {
                out.fail(error);
            }
        };
    }

    /** A payment callback that fills an Outcome. */
    protected static <T> com.evberen.ottsdk.payment.PaymentService.PaymentCallback<T> pay(Outcome<T> out) {
        return new com.evberen.ottsdk.payment.PaymentService.PaymentCallback<T>() {
            @Override
            public void onSuccess(T data) {
                out.ok(data);
            }

            @Override
            public void onError(Error error) {
                out.fail(error);
            }
        };
    }

    /** A started SDK, as after the app's splash screen. */
    protected OttSdk started() {
        assertNotNull(init(TenantBuildType.FRNDLYTV_LIVE).value);
        return OttSdk.getInstance();
    }
}
