/*
 * Lets an activity follow the device into landscape. enableAutoRotation acts only when the system
 * auto-rotate setting is on: it requests sensor-driven landscape and starts an orientation
 * listener, creating it on the first call and re-enabling it afterwards. Any sensor reading then
 * moves the state to SWITCH_FROM_LANDSCAPE_TO_STANDARD, and disableAutoRotation stops the
 * listener.
 */
package com.evberen.ott.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.view.OrientationEventListener;

public class OrientationUtils {

    /**
     * Used for the settings lookup, orientation requests and the listener's context.
     */
    Activity activity;

    public OrientationUtils(Activity activity){
        this.activity = activity;
    }

    OrientationEventListener orientationListener;
    private SensorStateChangeActions sensorState;
    private enum SensorStateChangeActions
    {WATCH_FOR_LANDSCAPE_CHANGES,
        SWITCH_FROM_LANDSCAPE_TO_STANDARD,
        WATCH_FOR_POTRAIT_CHANGES,
        SWITCH_FROM_POTRAIT_TO_STANDARD
    };

    public void enableAutoRotation(){
        // ACCELEROMETER_ROTATION is 1 when auto-rotate is on; a missing setting reads as 0, so
        // nothing changes.
        if (Settings.System.getInt(activity.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            // Will recreate the activity using landscape orientation
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            sensorState = SensorStateChangeActions.WATCH_FOR_LANDSCAPE_CHANGES;
            if(orientationListener == null)
                createListener(true);
            else
                orientationListener.enable();
        }
    }

    /**
     * Stops the sensor events, so the listener no longer holds on to the activity; a later
     * enableAutoRotation turns them on again.
     */
    public void disableAutoRotation(){
        if (orientationListener != null)
            orientationListener.disable();
    }

    private void createListener(boolean enable) {
        // The callback ignores the angle, including the unknown value -1, and treats every event
        // alike.
        orientationListener = new OrientationEventListener(activity,SensorManager.SENSOR_DELAY_NORMAL) {
            public void onOrientationChanged(int oriention) {
                if(sensorState != null){

                    sensorState = SensorStateChangeActions.SWITCH_FROM_LANDSCAPE_TO_STANDARD;
                }
            }
        };
        if (enable){
            orientationListener.enable();
        }
    }


}
