/*
 * A form field whose whole text must be 4 to 6 digits: "12345" passes, while "123" and "12a4"
 * fail.
 */
package com.tortafen.api.login.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A captcha: the 4 to 6 digits the server sent by text message.
 */
public class CaptchaEditText extends FormatEditText {
    public CaptchaEditText(Context context, AttributeSet attrs) {
        super(context, attrs, "[0-9]{4,6}");
    }
}
