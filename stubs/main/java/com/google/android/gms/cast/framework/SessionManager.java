// Stand-in for play-services-cast-framework's SessionManager (the framework cannot start without the
// Play services app): the one Cast session of the app; only the members called, plus startSession.
package com.google.android.gms.cast.framework;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A session starts when a receiver is chosen in the cast dialog (CastButtonFactory), or when a test
 * calls {@link #startSession}: connecting at once, connected one main-loop turn later. Listeners
 * and CastContext's state listeners hear of it on the main thread.
 */
public class SessionManager {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final CastContext castContext;
    private final Map<CastDevice, RemoteMediaClient> clients = new HashMap<>();
    private final List<SessionManagerListener<CastSession>> listeners = new CopyOnWriteArrayList<>();
    private CastSession current;
    private int started;

    SessionManager(CastContext castContext) {
        this.castContext = castContext;
    }

    public CastSession getCurrentCastSession() {
        return current;
    }

    public void addSessionManagerListener(SessionManagerListener<CastSession> listener) {
        listeners.add(listener);
    }

    public void removeSessionManagerListener(SessionManagerListener<CastSession> listener) {
        listeners.remove(listener);
    }

    /** Stand-in hook: connects to the receiver (ending a session with another one first). */
    public void startSession(CastDevice device) {
        if (current != null) {
            if (current.getCastDevice() == device) return;
            endCurrentSession(false);
        }
        RemoteMediaClient client = clients.get(device);
        if (client == null) {
            client = new RemoteMediaClient(device.getPlayer());
            clients.put(device, client);
        }
        final CastSession session = new CastSession(device, client);
        current = session;
        for (SessionManagerListener<CastSession> listener : listeners) listener.onSessionStarting(session);
        castContext.stateChanged();
        MAIN.post(() -> {
            if (current != session) return;
            session.connected = true;
            String id = "session-" + (++started);
            for (SessionManagerListener<CastSession> listener : listeners) listener.onSessionStarted(session, id);
            castContext.stateChanged();
        });
    }

    /** Leaves the receiver; with stopCasting its playback stops too, else it plays on. */
    public void endCurrentSession(boolean stopCasting) {
        CastSession session = current;
        if (session == null) return;
        for (SessionManagerListener<CastSession> listener : listeners) listener.onSessionEnding(session);
        if (stopCasting && session.isConnected()) session.client().stop();
        session.connected = false;
        current = null;
        for (SessionManagerListener<CastSession> listener : listeners) listener.onSessionEnded(session, 0);
        castContext.stateChanged();
    }
}
