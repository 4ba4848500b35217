package com.evberen.ott;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Firebase starts the way OTTApplication.onCreate starts it, from the settings resources
 * (values/google_services.xml) and the component service in the manifest: FirebaseApp, then
 * Crashlytics.
 */
@RunWith(RobolectricTestRunner.class)
public class FirebaseStartTest {

    @Test
    public void crashlyticsStartsFromTheSettingsResources() {
        Context app = RuntimeEnvironment.getApplication();
        FirebaseApp firebase = FirebaseApp.initializeApp(app);
        assertNotNull(firebase);
        assertEquals(app.getString(com.frndlytv.R.string.google_app_id), firebase.getOptions().getApplicationId());

        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        FirebaseCrashlytics.getInstance().setUserId("42");
        FirebaseCrashlytics.getInstance().setUserId("");
    }
}
