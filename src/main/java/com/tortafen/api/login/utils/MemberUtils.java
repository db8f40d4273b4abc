/*
 * A form helper that colours a whole message red, for use as an error text.
 */
package com.tortafen.api.login.utils;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

/**
 * Helpers of the member forms.
 */
public class MemberUtils {

    /** The message in red, for a field's error popup. */
    public static CharSequence getErrorMessageWithFontColor(String msg) {
        SpannableString text = new SpannableString(msg);
        // The span runs from 0 to the length, so every character is red. The exclusive flags leave
        // text inserted at either edge uncoloured.
        text.setSpan(new ForegroundColorSpan(Color.RED), 0, msg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return text;
    }
}
