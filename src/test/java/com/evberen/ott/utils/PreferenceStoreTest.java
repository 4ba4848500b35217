package com.evberen.ott.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's settings store: defaults, the flag getters, and the saved sign-in id. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreTest {

    @Test
    public void storesAndDefaults() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceStore store = PreferenceStore.getInstance(context);
        assertSame(store, PreferenceStore.getInstance(context));

        assertNull(store.getString("lastchannel"));
        assertEquals("", store.getStoredString("lastchannel"));
        store.putString("lastchannel", "channel/heartland-tv");
        assertEquals("channel/heartland-tv", store.getString("lastchannel"));

        assertFalse(store.getBoolean("enableCC"));
        store.putBoolean("enableCC", true);
        assertTrue(store.getFlag("enableCC") && store.isEnabled("enableCC") && store.getStoredBoolean("enableCC"));

        assertEquals(0L, store.getLong("epgDayStartTime7"));
        store.putLong("epgDayStartTime7", 1614834360000L);
        assertEquals(1614834360000L, store.getLong("epgDayStartTime7"));

        store.saveEmail("+15551234567");
        assertEquals("+15551234567", store.getMobileNumber());
        assertEquals("+15551234567", store.getSavedCode());
        assertEquals("+15551234567", store.getString("email"));
        assertEquals("+15551234567", context.getSharedPreferences(PreferenceStore.PREFS_NAME, Context.MODE_PRIVATE)
                .getString("email", null));
    }
}
