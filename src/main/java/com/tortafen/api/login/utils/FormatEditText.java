/*
 * Base class of the typed form fields. A subclass passes a regex, which is compiled once, and
 * isFormat matches it against the whole current text.
 */
package com.tortafen.api.login.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * A member form field that knows when it is empty and when its text has the field's format.
 */
public class FormatEditText extends EditText {
    private final Pattern mFormat;

    public FormatEditText(Context context, AttributeSet attrs, String format) {
        super(context, attrs);
        mFormat = Pattern.compile(format);
    }

    public boolean isEmpty() {
        // isEmpty trims the text but isFormat does not, so " 1234" is not empty yet fails the
        // captcha format.
        return getText().toString().trim().length() == 0;
    }

    public boolean isFormat() {
        return mFormat.matcher(getText().toString()).matches();
    }
}
