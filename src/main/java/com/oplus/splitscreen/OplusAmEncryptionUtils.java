/*
 * Maps a package name to a salted SHA-256 hex string and caches the result. The salt is the hex
 * hash of the Android release property, appended to the name before the second hash, so equal
 * names give equal results under the same release value. Up to 200 results are kept in an LRU
 * cache.
 */
package com.oplus.splitscreen;

import android.os.SystemProperties;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class OplusAmEncryptionUtils {
    private static final char[] HEX_ARRAY = "0123456789abcdef".toCharArray();
    private static final int sMaxSize = 200;
    private static final String TAG = "OplusAmEncryptionUtils";
    private static LruCache<String, String> sPackageNameEncryptionMap = new LruCache<>(200);

    private static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[(bytes.length * 2)];
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 255 turns the signed byte into 0..255, so both nibble indexes stay in
            // 0..15: byte -1 gives 255 and "ff", and byte 10 gives "0a".
            int v = bytes[i] & 255;
            char[] cArr = HEX_ARRAY;
            hexChars[i * 2] = cArr[v >>> 4];
            hexChars[(i * 2) + 1] = cArr[v & 15];
        }
        return new String(hexChars);
    }

    public static String getPackageNameHash(String packageName) {
        byte[] keyCode;
        byte[] encryptValue;
        if (packageName == null || "".equals(packageName)) {
            return packageName;
        }
        String key = SystemProperties.get("ro.build.version.release", "null");
        String value = sPackageNameEncryptionMap.get(packageName);
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        String hashString = "";
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // digest() resets md after each use, so one instance serves both hashes; a successful
            // result is 64 lowercase hex characters.
            if (!(md == null || (keyCode = md.digest(key.getBytes(StandardCharsets.UTF_8))) == null || keyCode.length <= 0 || (encryptValue = md.digest((packageName + bytesToHex(keyCode)).getBytes(StandardCharsets.UTF_8))) == null || encryptValue.length <= 0)) {
                hashString = bytesToHex(encryptValue);
                sPackageNameEncryptionMap.put(packageName, hashString);
            }
        } catch (Exception e) {
            Log.e(TAG, "CatchException getHashPackageName():" + e.toString());
        }
        // After an exception the empty string comes back and nothing is cached, so the next call
        // tries again.
        return hashString;
    }
}
