// Stand-in for play-services-cast-framework's CastStateListener (the framework cannot start without
// the Play services app): told on the main thread when CastContext.getCastState() changes.
package com.google.android.gms.cast.framework;

public interface CastStateListener {

    void onCastStateChanged(int newState);
}
