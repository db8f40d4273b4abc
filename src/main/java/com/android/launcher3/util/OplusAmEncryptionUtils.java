/*
 * Turns a package name into a lowercase hex SHA-256 digest of its UTF-8 bytes; null or empty input
 * and a missing SHA-256 provider both give an empty string.
 */
package com.android.launcher3.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashes package names before they go into statistics, so that the reports carry no plain
 * package name.
 */
public class OplusAmEncryptionUtils {

    /** The SHA-256 of the package name, in hex; "" for an empty name. */
    public static String getPackageNameHash(String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return "";
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(packageName.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : hash) {
                // %02x on a byte prints its unsigned value as two digits, so the 32-byte digest
                // always yields 64 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
