package com.obteria.sdk.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DesTool {
    // The sign is the MD5 (lower-case hex) of the data followed by the key the SDK keeps in its
    // preferences.
    public static String getSign(Context context, String data, SharedPreferences sharedPreferences) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((data + sharedPreferences.getString("app_key", "")).getBytes(StandardCharsets.UTF_8));
            StringBuilder sign = new StringBuilder();
            for (byte b : md5) {
                sign.append(String.format("%02x", b));
            }
            return sign.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }
}
