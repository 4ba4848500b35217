// Stand-in for play-services-cast-framework's CastContext (the real one cannot start without the
// Play services app: "No acceptable module com.google.android.gms.cast.framework.dynamite"). Only
// the members the app calls, plus hooks that give it receivers.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.android.gms.cast.CastDevice;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One per application. The options come from the manifest's OptionsProvider, as in the framework.
 * The receivers on the network are the ones a run names in the system property
 * {@code cast.receivers} (comma-separated names) and the ones a test adds with
 * {@link #addReceiver}. Cast state: 1 no receivers, 2 not connected, 3 connecting, 4 connected;
 * state listeners hear of changes on the main thread (all calls are made on it).
 */
public class CastContext {

    static final String OPTIONS_PROVIDER = "com.google.android.gms.cast.framework.OPTIONS_PROVIDER_CLASS_NAME";

    private static CastContext instance;

    private final Context app;
    private final CastOptions options;
    private final SessionManager sessionManager = new SessionManager(this);
    private final List<CastDevice> receivers = new CopyOnWriteArrayList<>();
    private final List<CastStateListener> stateListeners = new CopyOnWriteArrayList<>();
    private int reportedState;

    private CastContext(Context app) {
        this.app = app;
        options = readOptions(app);
        for (String name : System.getProperty("cast.receivers", "").split(",")) {
            if (!name.trim().isEmpty()) receivers.add(new CastDevice(name.trim()));
        }
        reportedState = getCastState();
    }

    public static synchronized CastContext getSharedInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.app != app) instance = new CastContext(app);
        return instance;
    }

    private static CastOptions readOptions(Context app) {
        try {
            Bundle meta = app.getPackageManager()
                    .getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData;
            String name = meta == null ? null : meta.getString(OPTIONS_PROVIDER);
            if (name == null) throw new IllegalStateException("The manifest names no " + OPTIONS_PROVIDER);
            OptionsProvider provider = (OptionsProvider) Class.forName(name).getDeclaredConstructor().newInstance();
            return provider.getCastOptions(app);
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public CastOptions getCastOptions() {
        return options;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public int getCastState() {
        CastSession session = sessionManager.getCurrentCastSession();
        if (session != null) return session.isConnected() ? CastState.CONNECTED : CastState.CONNECTING;
        return receivers.isEmpty() ? CastState.NO_DEVICES_AVAILABLE : CastState.NOT_CONNECTED;
    }

    public void addCastStateListener(CastStateListener listener) {
        stateListeners.add(listener);
    }

    public void removeCastStateListener(CastStateListener listener) {
        stateListeners.remove(listener);
    }

    public List<CastDevice> getReceivers() {
        return receivers;
    }

    /** Stand-in hook: a receiver appears on the network. */
    public void addReceiver(CastDevice receiver) {
        receivers.add(receiver);
        stateChanged();
    }

    /** Stand-in hook: a receiver leaves the network, ending a session with it. */
    public void removeReceiver(CastDevice receiver) {
        receivers.remove(receiver);
        CastSession session = sessionManager.getCurrentCastSession();
        if (session != null && session.getCastDevice() == receiver) sessionManager.endCurrentSession(false);
        stateChanged();
    }

    void stateChanged() {
        int state = getCastState();
        if (state == reportedState) return;
        reportedState = state;
        for (CastStateListener listener : stateListeners) listener.onCastStateChanged(state);
    }
}
