/*
 * Keeps one shared handle on the Google Cast framework's session manager and reacts to Cast
 * sessions starting and ending. init stores the given context and registers a session listener on
 * the shared CastContext. On session start the listener disconnects whatever device CastManager
 * holds; on session end it hides the main screen's bottom bar; on starting, start and end it
 * refreshes the options menu when the stored context is an Activity. isConnected and endSession
 * query and close the current session through the same CastContext.
 */
package com.evberen.ott.cast;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.MenuItem;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.evberen.ott.MainActivity;
import com.evberen.ott.utils.GoogleServicesUtils;

public class ChromecastManager{
    /**
     * The context passed to init, used as the fallback when activity is null.
     */
    private Context mainContext;
    /**
     * Starts as the same context as mainContext; used for menu refresh, the session lookup and
     * endSession.
     */
    private Context activity;
    private MenuItem mediaRouteMenuItem;
    /**
     * Set false when a session ends with MainActivity as mainContext, or when a resume fails.
     */
    private boolean sessionActive = false;
    /**
     * Created eagerly at class load, and getInstance always returns this one.
     */
    private static ChromecastManager instance = new ChromecastManager();

    public ChromecastManager() {

    }

    public static ChromecastManager getInstance() {
        return instance;
    }

    /**
     * The main screen hands itself over (MainActivity.onCreate): session changes then reach the
     * Connect SDK side and the main screen's cast bar.
     */
    public void init(Context context) {
        mainContext = context;
        activity = context;
        // Removing before adding keeps repeated init calls from registering the listener twice, so
        // each session event is handled once.
        CastContext.getSharedInstance(context).getSessionManager().removeSessionManagerListener(mSessionManagerListener);
        CastContext.getSharedInstance(context).getSessionManager().addSessionManagerListener(mSessionManagerListener);
    }

    /**
     * True only when activity is set, Play Services are available, and the chained lookup returns
     * a non-null CastSession that is connected. activity must be an Activity here, or the cast fails.
     */
    public boolean isConnected(){
        if (activity != null && GoogleServicesUtils.isPlayServicesAvailable((Activity) activity)) {
            CastSession castSession =
                    CastContext.getSharedInstance(activity).getSessionManager().getCurrentCastSession();
            if (castSession != null && castSession.isConnected()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing while mediaRouteMenuItem is null.
     */
    public void setMenuItemVisible(boolean isVisible){
        if (mediaRouteMenuItem != null){
            mediaRouteMenuItem.setVisible(isVisible);
        }
    }

    private SessionManagerListener<CastSession> mSessionManagerListener =
            new SessionManagerListener<CastSession>() {

                @Override
                public void onSessionStarted(CastSession session, String sessionId) {
                    Log.e("chromecastmanager", "onApplicationConnected");
                    if (activity == null)
                        activity = mainContext;
                    if (activity != null ) {
                        CastManager castManager = CastManager.getInstance(activity);
                        // A new Cast session disconnects whatever device CastManager currently
                        // holds.
                        castManager.disconnectDevice();

                        if (activity instanceof Activity)
                            ((Activity) activity).invalidateOptionsMenu();
                    }
                }

                @Override
                public void onSessionEnded(CastSession session, int error) {
                    Log.e("chromecastmanager", "onDisconnected");
                    if (activity == null)
                        activity = mainContext;
                    // The bottom layout is hidden and sessionActive cleared only when mainContext
                    // is a MainActivity.
                    if (mainContext != null && mainContext instanceof MainActivity) {
                        ((MainActivity) mainContext).setBottomLayoutVisible(false);
                        sessionActive = false;
                    }
                    if (activity != null ){
                        if (activity instanceof Activity)
                            ((Activity) activity).invalidateOptionsMenu();
                    }
                }

                @Override
                public void onSessionResumed(CastSession session, boolean wasSuspended) {

                }

                @Override
                public void onSessionResuming(CastSession session, String sessionId) {

                }

                @Override
                public void onSessionStartFailed(CastSession session, int error) {

                }

                @Override
                public void onSessionEnding(CastSession session) {

                }

                @Override
                public void onSessionSuspended(CastSession session, int i) {

                }

                @Override
                public void onSessionStarting(CastSession session) {
                    if (activity != null ){
                        if (activity instanceof Activity)
                            ((Activity)activity).invalidateOptionsMenu();
                    }
                }

                @Override
                public void onSessionResumeFailed(CastSession session, int error) {
                    sessionActive = false;
                }
            };

    /**
     * Passing true to endCurrentSession also stops casting on the receiver, not just this sender's
     * session.
     */
    public void endSession(){
        CastContext.getSharedInstance(activity).getSessionManager().endCurrentSession(true);
    }
}
