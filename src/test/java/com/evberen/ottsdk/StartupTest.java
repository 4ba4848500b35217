/*
 * Checks start-up through init for a build type: a supported build reaches 100 percent progress
 * with a session id, the backend's config and the location's time zone, while an unsupported build
 * or a stopped backend ends in an error.
 */
package com.evberen.ottsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.evberen.ottsdk.enums.TenantBuildType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** OttSdk start-up against the backend stand-in (init JSON, location, session, config). */
@RunWith(RobolectricTestRunner.class)
public class StartupTest extends BackendTestBase {

    @Test
    public void initReachesTheEndWithSessionAndConfig() {
        Outcome<String> out = init(TenantBuildType.FRNDLYTV_LIVE);
        assertNull(out.error);
        // A delta of 0 means progress must be exactly 100.
        assertEquals(100, out.progress, 0);
        assertNotNull(OttSdk.getInstance().getSessionStore().getSid());
        // The config value "6" is read back from the backend's config reply.
        assertEquals("6", OttSdk.getInstance().getInitService().getConfigs().getMaxOTPLength());
        // The time zone is read from the location reply stored in the session store.
        assertEquals("America/Chicago", OttSdk.getInstance().getSessionStore().getIpInfo().getTimezone());
    }

    @Test
    public void unsupportedBuildIsReported() {
        // The beta build is refused with the SDK's own not-supported message.
        assertEquals(context.getString(R.string.error_notsupported),
                init(TenantBuildType.FRNDLYTV_BETA).awaitError().getMessage());
    }

    @Test
    public void backendDownIsReported() {
        // Stopping the backend before init makes its requests fail; only a non-null message is
        // required.
        backend.stop();
        assertNotNull(init(TenantBuildType.FRNDLYTV_LIVE).awaitError().getMessage());
    }
}
