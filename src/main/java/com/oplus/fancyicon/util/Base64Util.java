package com.oplus.fancyicon.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Base64 encode or decode utility.
 *
 */
public class Base64Util {

    private static final String UTF_8_ENCODING = "UTF-8";

    /**
     * Base64 encode
     *
     * @param plain data to encode
     * @return encoded data
     */
    public static String encode(String plain) {
        // Null and empty input both encode to an empty string.
        if ((plain == null) || TextUtils.isEmpty(plain)) {
            return "";
        }

        byte[] requestBytes = getUTF8Bytes(plain);
        if (requestBytes == null) {
            return "";
        }

        // Base64.DEFAULT adds line breaks in long output, so the result may contain newlines.
        byte[] encodeBytes = Base64.encode(requestBytes, Base64.DEFAULT);
        if (encodeBytes != null) {
            return getUTF8String(encodeBytes);
        }

        return "";
    }

    /**
     * Base64 decode
     *
     * @param encoded data
     * @return decoded data
     */
    public static String decode(String encoded) {
        // Null and empty input decode to an empty string; malformed Base64 makes Base64.decode
        // throw IllegalArgumentException, which is not caught here.
        if ((encoded == null) || TextUtils.isEmpty(encoded)) {
            return "";
        }

        byte[] requestBytes = getUTF8Bytes(encoded);
        if (requestBytes == null) {
            return "";
        }
        byte[] decodeBytes = Base64.decode(requestBytes, Base64.DEFAULT);
        if (decodeBytes != null) {
            // Decoded bytes are read as UTF-8; bytes that are not valid UTF-8 become replacement
            // characters.
            return getUTF8String(decodeBytes);
        }

        return "";
    }

    /**
     * Get UTF8 bytes
     *
     * @param string string to encode
     * @return bytes array
     */
    private static byte[] getUTF8Bytes(String string) {
        if (string == null) {
            return new byte[0];
        }

        byte[] byteArray;

        try {
            byteArray = string.getBytes(UTF_8_ENCODING);
        } catch (UnsupportedEncodingException exception) {
            // the encoding is always supported
            try {
                // Fallback: writeUTF writes a 2-byte length prefix before modified UTF-8, so the
                // first two bytes are dropped below. For "ab" the stream holds 4 bytes and the
                // result 2.
                ByteArrayOutputStream byteArrayOutputStream =
                        new ByteArrayOutputStream();
                DataOutputStream dataOutputStream =
                        new DataOutputStream(byteArrayOutputStream);
                dataOutputStream.writeUTF(string);
                byte[] utfBytes = byteArrayOutputStream.toByteArray();
                byteArrayOutputStream.close();
                dataOutputStream.close();
                byteArray = new byte[utfBytes.length - 2];
                System.arraycopy(utfBytes, 2, byteArray, 0, byteArray.length);
            } catch (IOException ex) {
                byteArray = new byte[0];
            }
        }

        return byteArray;
    }

    /**
     * get UTF8 string by bytes array
     *
     * @param utf8Bytes bytes array to convert
     * @return string by bytes
     */
    private static String getUTF8String(byte[] utf8Bytes) {
        if (utf8Bytes == null) {
            return "";
        }

        return getUTF8String(utf8Bytes, 0, utf8Bytes.length);
    }

    /**
     * get UTF8 string by bytes array
     *
     * @param utf8Bytes    bytes array to convert
     * @param strOffset    start offset
     * @param strByteCount byte count
     * @return string by bytes
     */
    private static String getUTF8String(byte[] utf8Bytes, int strOffset, int strByteCount) {
        if (utf8Bytes == null) {
            return "";
        }

        try {
            return new String(utf8Bytes, strOffset, strByteCount, UTF_8_ENCODING);
        } catch (UnsupportedEncodingException e) {
            // the encoding is always supported
            return "";
        }
    }
}
