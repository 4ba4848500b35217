/*
 * Checks that PreferenceStoreImpl reads values from the keys and blocks shown: the stored user's
 * languages take precedence over the set preferred language, and tenant code and product come from
 * the block that matches the id the store was built with.
 */
package com.evberen.ottsdk.preferences;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Each value is kept under the key its readers (and earlier installs) use. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreImplTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A store built with "11"; other stores built below read the data it writes.
     */
    private final PreferenceStoreImpl store = new PreferenceStoreImpl(context, "11");

    @Test
    public void storedUserLanguagesWinOverThePreferredLanguage() {
        store.setUserLanguage("tam");
        store.setUser("{\"languages\":\"hin\"}");
        assertEquals("hin", store.getUserLanguages());
        store.setUser("{\"userId\":5}");
        // Once the stored user has no languages, the result is "" and not the earlier "tam".
        assertEquals("", store.getUserLanguages());
    }

    @Test
    public void appInitialDataPicksTheDeviceBlock() {
        String blocks = "\"android\":{\"tenantCode\":\"phone\"},\"androidtv\":{\"tenantCode\":\"tv\"},"
                + "\"amazontv\":{\"tenantCode\":\"fire\"},\"default\":{\"tenantCode\":\"other\",\"product\":\"p2\"}";
        // Per-device blocks plus a top-level tenantCode that every device block overrides.
        store.setAppInitData("{" + blocks + ",\"tenantCode\":\"whole\"}");
        // Each pair is a constructor argument and the tenant code a store built with it must read;
        // "43" and "78" share the tv block, and "57" falls to default.
        String[][] expected = {{"11", "phone"}, {"43", "tv"}, {"78", "tv"}, {"40", "fire"}, {"57", "other"}};
        for (String[] e : expected) {
            assertEquals(e[0], e[1], new PreferenceStoreImpl(context, e[0]).getTenantCode());
        }
        // The no-argument store reads its product from the default block.
        assertEquals("p2", new PreferenceStoreImpl(context).getProduct());
        // Without its block a device reads the whole object.
        store.setAppInitData("{\"default\":{\"tenantCode\":\"other\"},\"tenantCode\":\"whole\"}");
        assertEquals("whole", store.getTenantCode());
    }
}
