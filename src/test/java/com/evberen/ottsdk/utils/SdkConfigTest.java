/*
 * Checks SdkConfig.transform and decrypt against a reference AES/CBC/PKCS5 encryption built with
 * the JDK Cipher. The build type set through setBuildType picks the IV resource, and the
 * "ottsdk.encryption.key" system property replaces DEFAULT_KEY. reset clears both after each test,
 * so settings do not carry over to other tests.
 */
package com.evberen.ottsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.evberen.ottsdk.R;
import com.evberen.ottsdk.enums.TenantBuildType;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Request/response encryption: AES/CBC with the build's IV resource and the key setting. */
@RunWith(RobolectricTestRunner.class)
public class SdkConfigTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The non-ASCII letter makes the test depend on encoding the text as UTF-8 on both sides.
     */
    private static final String PLAIN = "{\"login_id\":\"ana@example.com\",\"name\":\"Ana Müller\"}";

    @After
    public void reset() {
        // The key property and the build type are global, so they are cleared after each test.
        System.clearProperty("ottsdk.encryption.key");
        SdkConfig.setBuildType(null, null);
    }

    /** What the server computes for the same text: AES/CBC/PKCS5 Base64 with this key and IV. */
    private static String serverCipher(String key, String iv) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Key and IV are taken as UTF-8 bytes; the 16-character key used below gives AES-128.
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return Base64.getEncoder().encodeToString(c.doFinal(PLAIN.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void ivFollowsTheBuildAndKeyFollowsTheSetting() throws Exception {
        SdkConfig.setBuildType(TenantBuildType.FRNDLYTV_LIVE, "11");
        // The live build uses the live IV resource with DEFAULT_KEY.
        assertEquals(serverCipher(SdkConfig.DEFAULT_KEY, context.getString(R.string.initialization_vector_live)),
                SdkConfig.transform(PLAIN, true, context));
        SdkConfig.setBuildType(TenantBuildType.FRNDLYTV_BETA, "11");
        assertEquals(serverCipher(SdkConfig.DEFAULT_KEY, context.getString(R.string.initialization_vector_test)),
                SdkConfig.transform(PLAIN, true, context));
        // Setting the property changes the key while the beta IV stays in use.
        System.setProperty("ottsdk.encryption.key", "0123456789abcdef");
        assertEquals(serverCipher("0123456789abcdef", context.getString(R.string.initialization_vector_test)),
                SdkConfig.transform(PLAIN, true, context));
    }

    @Test
    public void decryptReversesEncryptOnlyUnderTheSameSettings() {
        SdkConfig.setBuildType(TenantBuildType.FRNDLYTV_LIVE, "11");
        String cipher = SdkConfig.transform(PLAIN, true, context);
        assertEquals(PLAIN, SdkConfig.decrypt(cipher, context));
        SdkConfig.setBuildType(TenantBuildType.FRNDLYTV_BETA, "11");
        // Decrypting under the other build's IV gives text that differs from the original.
        assertNotEquals(PLAIN, SdkConfig.decrypt(cipher, context));
        // Text that is not valid cipher text for these settings decrypts to null.
        assertNull(SdkConfig.decrypt("bm90IGNpcGhlcg==", context));
    }
}
