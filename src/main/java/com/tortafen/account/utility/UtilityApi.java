/*
 * Small static helpers for normalizing strings, limiting EditText length and ending the app's own
 * process.
 */
package com.tortafen.account.utility;

import android.text.InputFilter;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;

public class UtilityApi {

    public static final String NULL = "null";

    static void forceCloseTask(){
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * Schedules the kill on a Timer thread 1000 ms later and returns at once, so the caller keeps
     * running for about a second.
     */
    public static void forceCloseTaskAfterDelay(){
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                forceCloseTask();
            }
        }, 1000);
    }

    public static String adjustNull(String str){
        return !checkStringNotEmpty(str) ? "" : str;
    }

    /**
     * Removes every non-digit. If no digits remain, the original string comes back instead of an
     * empty one, so "a1-2" gives "12" but "abc" gives "abc".
     */
    public static String getFilterNumericString(String str){
        String num = str.replaceAll("[^0-9]","");
        return (num.isEmpty()) ? str : num;
    }

    /**
     * The literal text "null" counts as empty, so adjustNull turns null, "" and "null" all into
     * "".
     */
    public static boolean checkStringNotEmpty(String str){
        return str != null && str.length() > 0 && !str.equals(NULL);
    }

    public static void setMaxLength(EditText editText, int maxLength){
        // Replaces any filters already set on the field with this single length filter.
        editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
    }

}
