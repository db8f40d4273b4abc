/*
 * Small text helpers: emptiness and digit checks, an MD5 hex digest, a parcel size bound, and
 * conversion of data-type values to and from config text.
 */
package com.oplus.dmp.sdk.common.utils;

import android.util.Base64;

import com.oplus.dmp.sdk.common.exception.ParseException;
import com.oplus.dmp.sdk.index.config.DataType;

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
            // Character.isDigit accepts any Unicode digit, so full-width digits pass, while "-1"
            // and "1.5" fail.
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
        // Hashes the text's UTF-8 bytes and returns 32 hex characters.
        return DigestUtils.md5Hex(str);
    }

    /**
     * The most bytes the text takes in a parcel: its UTF-16 chars with the terminator, and the
     * length before them.
     */
    public static int getMaximumByteSize(String str) {
        // For "abc": (3 + 1) * 2 + 4 = 12 bytes.
        return (str.length() + 1) * Character.BYTES + Integer.BYTES;
    }

    /**
     * A value of the type as config text: bytes in Base64, the others as they print; null stays
     * null.
     */
    public static String encode(DataType type, Object value) {
        if (value == null) {
            return null;
        }
        if (type == DataType.DATA_TYPE_BYTES) {
            // NO_WRAP keeps the text on one line, so {1, 2, 3} becomes AQID; the value must be a
            // byte array.
            return Base64.encodeToString((byte[]) value, Base64.NO_WRAP);
        }
        return String.valueOf(value);
    }

    /**
     * The value of the type that encode wrote; null text, or no type, gives null.
     *
     * @throws ParseException when the text is no value of the type
     */
    public static Object decode(DataType type, String value) {
        if (value == null || type == null) {
            return null;
        }
        try {
            switch (type) {
                case DATA_TYPE_BOOL:
                    // parseBoolean never throws: only "true", in any case, gives true, and "yes"
                    // gives false.
                    return Boolean.parseBoolean(value);
                case DATA_TYPE_BYTE:
                    // Out-of-range text such as "200" throws NumberFormatException, which the
                    // catch below turns into a ParseException.
                    return Byte.parseByte(value);
                case DATA_TYPE_SHORT:
                    return Short.parseShort(value);
                case DATA_TYPE_INT:
                    return Integer.parseInt(value);
                case DATA_TYPE_LONG:
                    return Long.parseLong(value);
                case DATA_TYPE_FLOAT:
                    return Float.parseFloat(value);
                case DATA_TYPE_DOUBLE:
                    return Double.parseDouble(value);
                case DATA_TYPE_BYTES:
                    return Base64.decode(value, Base64.NO_WRAP);
                default:
                    // Strings, and any type not listed above, come back as the text itself.
                    return value;
            }
        } catch (IllegalArgumentException e) {
            // The catch takes java.lang's IllegalArgumentException, which is the parent of
            // NumberFormatException and what Base64.decode throws on bad input.
            throw new ParseException("not a " + type.getName() + ": " + value);
        }
    }
}
