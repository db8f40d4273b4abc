/*
 * Converts text to Base64 of its UTF-8 bytes and back. NO_WRAP keeps the result on one line, so
 * "hi" gives "aGk=".
 */
package com.tortafen.api.utility;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

/**
 * Base64 of a string's UTF-8 bytes, and back.
 */
public class Encoder {

    public static String getBase64Encode(String text) throws UnsupportedEncodingException {
        return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
    }

    public static String getBase64Decode(String text) throws UnsupportedEncodingException {
        return new String(Base64.decode(text, Base64.NO_WRAP), "UTF-8");
    }
}
