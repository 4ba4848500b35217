// Stand-in for firebase-iid's FirebaseInstanceIdService, which no served firebase-iid version still
// holds (the served 20.1.5 has FirebaseInstanceId only): the service the app's token listener extends.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs {@link #onTokenRefresh()} when started with the instance-id event, then stops itself.
 */
public class FirebaseInstanceIdService extends Service {

    static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_INSTANCE_ID_EVENT.equals(intent.getAction())) {
            onTokenRefresh();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Called when the instance-id token has changed. */
    public void onTokenRefresh() {
    }
}
