package com.evberen.ottsdk.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.google.gson.Gson;
import com.evberen.ottsdk.model.Country;
import com.evberen.ottsdk.utils.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Each value is kept under the key its readers (and earlier installs) use. */
@RunWith(RobolectricTestRunner.class)
public class PreferenceStoreImplTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final PreferenceStoreImpl store = new PreferenceStoreImpl(context, "11");
    private final SharedPreferences raw = context.getSharedPreferences(SharedPrefs.preferencesName, Context.MODE_PRIVATE);

    private void stored(String key, Object value) {
        assertEquals(key, value, raw.getAll().get(key));
    }

    @Test
    public void settersAndGettersRoundTripThroughTheirKeys() {
        store.setSid("sid-1");
        stored("session_id", "sid-1");
        assertEquals("sid-1", store.getSid());
        store.setDefaultLocale("por");
        stored("display_language", "por");
        assertEquals("por", store.getDefaultLocale());
        assertEquals("por", store.getLocale("eng"));
        store.setLanguage("eng,hin");
        stored("prefered_multi_language", "eng,hin");
        assertEquals("eng,hin", store.getLanguage());
        store.setUserLanguage("tam");
        stored("prefered_language", "tam");
        assertEquals("tam", store.getUserLanguages());
        store.setConfigRequestTime(1234L);
        stored("configuration_request_time", 1234L);
        assertEquals(1234L, (long) store.getConfigRequestTime());
        store.setUser("{\"userId\":5}");
        stored("user_info", "{\"userId\":5}");
        assertEquals(5, (int) store.getUser().getUserId());
        Country us = new Gson().fromJson("{\"code\":\"US\",\"isdCode\":\"+1\"}", Country.class);
        store.setCountriesList(Arrays.asList(us));
        assertTrue(((String) raw.getAll().get("country_list")).contains("\"US\""));
        assertEquals("US", store.getCountriesList().get(0).getCode());
    }

    @Test
    public void renamedMembersKeepTheKeysTheirCallersMean() {
        // The app's ISD code and country icon, and the SDK's pending time zone.
        store.setSessionToken("+1");
        stored("country_isd_code", "+1");
        assertEquals("+1", store.getSessionToken());
        store.setCountryCode("https://cdn.example/us.png");
        stored("country_icon", "https://cdn.example/us.png");
        assertEquals("https://cdn.example/us.png", store.getCountryCode());
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        store.setDeviceId("America/Chicago");
        stored("prefered_timezone", "America/Chicago");
        assertEquals("a1b2c3", store.getDeviceId());
        store.setAppVersion("{\"gender\":\"f\"}");
        stored("user_additional_details", "{\"gender\":\"f\"}");
        store.setSessionInfo("{\"session\":{}}");
        stored("session_info", "{\"session\":{}}");
        // Location JSON goes in through setInitialData.
        store.setInitialData("{\"ipInfo\":{\"timezone\":\"America/Denver\"}}");
        stored("location_info", "{\"ipInfo\":{\"timezone\":\"America/Denver\"}}");
        assertEquals("America/Denver", store.getIpInfo().getTimezone());
        store.setSystemFeatures("{\"enableNdvr\":true}");
        assertTrue(store.getUserPurchase().getEnableNdvr());
        store.setConfigData("{\"configs\":{\"maxOTPLength\":\"6\"}}");
        stored("configuration_info", "{\"configs\":{\"maxOTPLength\":\"6\"}}");
        assertEquals("6", store.getConfiguration().getConfigs().getMaxOTPLength());
    }

    @Test
    public void storedUserLanguagesWinOverThePreferredLanguage() {
        store.setUserLanguage("tam");
        store.setUser("{\"languages\":\"hin\"}");
        assertEquals("hin", store.getUserLanguages());
        store.setUser("{\"userId\":5}");
        assertEquals("", store.getUserLanguages());
    }

    @Test
    public void appInitialDataPicksTheDeviceBlock() {
        String blocks = "\"android\":{\"tenantCode\":\"phone\"},\"androidtv\":{\"tenantCode\":\"tv\"},"
                + "\"amazontv\":{\"tenantCode\":\"fire\"},\"default\":{\"tenantCode\":\"other\",\"product\":\"p2\"}";
        store.setAppInitData("{" + blocks + ",\"tenantCode\":\"whole\"}");
        String[][] expected = {{"11", "phone"}, {"43", "tv"}, {"78", "tv"}, {"40", "fire"}, {"57", "other"}};
        for (String[] e : expected) {
            assertEquals(e[0], e[1], new PreferenceStoreImpl(context, e[0]).getTenantCode());
        }
        assertEquals("p2", new PreferenceStoreImpl(context).getProduct());
        // Without its block a device reads the whole object.
        store.setAppInitData("{\"default\":{\"tenantCode\":\"other\"},\"tenantCode\":\"whole\"}");
        assertEquals("whole", store.getTenantCode());
    }
}
