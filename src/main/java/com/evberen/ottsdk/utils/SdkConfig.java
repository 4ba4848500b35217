package com.evberen.ottsdk.utils;

import android.content.Context;
import android.util.Base64;

import com.evberen.ottsdk.R;
import com.evberen.ottsdk.enums.TenantBuildType;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Holds the build type set at start-up and does the request/response encryption: AES/CBC/
 * PKCS5Padding, Base64 text. The IV is the string resource initialization_vector_live for live
 * builds and initialization_vector_test for every other build; the key is the system property
 * ottsdk.encryption.key, or DEFAULT_KEY when it is not set.
 */
public class SdkConfig {

    static final String DEFAULT_KEY = "ottsdk-request-encryption-key-32";

    private static TenantBuildType buildType;

    /** Picks the IV for later calls; the device value is not used by the encryption. */
    public static void setBuildType(TenantBuildType type, String deviceValue) {
        buildType = type;
    }

    /** Decrypts Base64 cipher text; returns null when it cannot be decrypted. */
    public static String decrypt(String data, Context context) {
        return transform(data, false, context);
    }

    /**
     * Encrypts text to Base64 cipher text when encrypt is true, otherwise decrypts Base64 cipher
     * text. Returns null when the transformation fails.
     */
    public static String transform(String text, boolean encrypt, Context context) {
        boolean live = buildType != null && buildType.name().endsWith("_LIVE");
        String iv = context.getString(live ? R.string.initialization_vector_live : R.string.initialization_vector_test);
        String key = System.getProperty("ottsdk.encryption.key", DEFAULT_KEY);
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                    new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
            if (encrypt)
                return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
            return new String(cipher.doFinal(Base64.decode(text, Base64.DEFAULT)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Logger.error("SdkConfig", "transform failed : " + e);
            return null;
        }
    }
}
