/*
 * A form field whose whole text must be 1 to 4 ASCII letters or digits, so "AB12" passes and
 * "AB-1" fails.
 */
package com.tortafen.api.login.utils;

import android.content.Context;
import android.util.AttributeSet;

/**
 * One part of a car licence plate: 1 to 4 letters or digits.
 */
public class CarLicenseEditText extends FormatEditText {
    public CarLicenseEditText(Context context, AttributeSet attrs) {
        super(context, attrs, "[A-Za-z0-9]{1,4}");
    }
}
