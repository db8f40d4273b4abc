/*
 * A password field whose text must be 6 to 12 ASCII letters or digits: "abc123" passes, while
 * "abc12" and "abc 123" fail.
 */
package com.tortafen.api.login.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A password: 6 to 12 letters or digits.
 */
public class PasswordEditText extends FormatEditText {
    public PasswordEditText(Context context) {
        this(context, null);
    }

    public PasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs, "[A-Za-z0-9]{6,12}");
    }
}
