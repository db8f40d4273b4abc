/*
 * Needs 1 to 20 characters with a non-space first one. "." does not match line breaks, so a name
 * with more than one line fails.
 */
package com.tortafen.api.login.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A user name: up to 20 characters, not starting with a space.
 */
public class UserNameEditText extends FormatEditText {
    public UserNameEditText(Context context, AttributeSet attrs) {
        super(context, attrs, "\\S.{0,19}");
    }
}
