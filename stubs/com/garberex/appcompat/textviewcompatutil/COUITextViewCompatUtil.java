// Stand-in for the phone maker's UI widget library (not served): text view style fixes.
package com.garberex.appcompat.textviewcompatutil;

import android.widget.TextView;

public class COUITextViewCompatUtil {
    /** Drops the extra font padding so the text sits as the library's styles lay it out. */
    public static void applyCompatStyle(TextView textView) {
        textView.setIncludeFontPadding(false);
    }
}
