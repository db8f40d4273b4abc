/*
 * An edit field that gives its parent FormatEditText a pattern for e-mail addresses.
 */
package com.tortafen.api.login.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An e-mail address.
 */
public class EmailEditText extends FormatEditText {
    public EmailEditText(Context context, AttributeSet attrs) {
        super(context, attrs, "[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }
}
