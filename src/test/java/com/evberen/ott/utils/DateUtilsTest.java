/*
 * Checks the date helper behind the guide and details screens: it formats an epoch-millisecond
 * string with a pattern, answers an empty string for unusable input, and tells whether a
 * millisecond time has passed.
 */
package com.evberen.ott.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Epoch-millisecond strings formatted for the guide and details screens. */
@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    @Test
    public void formatsEpochMillis() {
        // The expected text depends on the default zone, so UTC is pinned here and the saved zone
        // is put back in finally, even if the assertion fails.
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // 2021-03-04 05:06 UTC
            assertEquals("04/03/2021 05:06", DateUtils.format("1614834360000", "dd/MM/yyyy HH:mm"));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void blankOrBadInputGivesEmpty() {
        assertEquals("", DateUtils.format(null, "HH:mm"));
        assertEquals("", DateUtils.format("  ", "HH:mm"));
        // The literal four-letter text null gives an empty string, just as a real null does.
        assertEquals("", DateUtils.format("null", "HH:mm"));
        assertEquals("", DateUtils.format("soon", "HH:mm"));
    }

    @Test
    public void past() {
        // One-minute margins on either side keep the result clear of the instant the check runs.
        assertTrue(DateUtils.isPast(System.currentTimeMillis() - 60_000L));
        assertFalse(DateUtils.isPast(System.currentTimeMillis() + 60_000L));
    }
}
