package com.oplus.dmp.sdk.common.utils;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * String helpers of the SDK.
 */
public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * True when the text is not empty and holds only digits.
     */
    public static boolean isNumeric(CharSequence str) {
        if (isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The md5 of the text as lower-case hex.
     */
    public static String getDigest(String str) {
        return DigestUtils.md5Hex(str);
    }
}
