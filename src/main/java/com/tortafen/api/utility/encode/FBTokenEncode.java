/*
 * Derives a date-bound token for an id and appends part of it to the id. getOPID calls getEncode,
 * which reads the current local date from getTime and builds a string from the id, year, two-digit
 * month, two-digit day and a fixed suffix in formatFBToaken. It then hashes that string with
 * encodeToMD5 and Base64-encodes the hex text, so the same id yields a different token on each
 * calendar day.
 */
package com.tortafen.api.utility.encode;

import android.text.format.Time;
import android.util.Base64;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class FBTokenEncode {

    static String encodeString = "OgidnivnieapKN";

    public static String testId = "201310281642";

    public static String getOPID(String id) {


        // Keeps the first 7 Base64 characters, so for id "123" the result is "123" plus 7
        // characters.
        String encodeFB = (FBTokenEncode.getEncode(id)).substring(0, 7);
        id += encodeFB;
        return id;
    }

    public static String getEncode(String fbID) {

        Time today = FBTokenEncode.getTime();

        // Time.month counts from 0, so 1 is added to get 1 to 12.
        String merge = FBTokenEncode.formatFBToaken(fbID, today.year, today.month + 1, today.monthDay);

        String md5 = FBTokenEncode.encodeToMD5(merge);

        // Encodes the bytes of the hex digest text, not the raw 16 digest bytes.
        String base = Base64.encodeToString(md5.getBytes(), Base64.DEFAULT);

        return base;
    }

    public static String encodeToMD5(String string) {
        MessageDigest mdEnc = null;
        try {
            mdEnc = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        mdEnc.update(string.getBytes(), 0, string.length());
        String md5 = new BigInteger(1, mdEnc.digest()).toString(16);

        return md5;
    }

    public static Time getTime() {
        Time now = new Time();
        now.setToNow();

        return now;
    }

    public static String formatFBToaken(String fbID, int year, int month, int day) {

        // The "00" pattern pads single digits, so month 3 and day 5 become "03" and "05".
        NumberFormat df = new DecimalFormat("00");

        String mMonth = df.format(month);
        String mDate = df.format(day);

        String fbString = String.format("%s%d%s%s%s", fbID, year, mMonth, mDate, encodeString);

        return fbString;
    }

}
