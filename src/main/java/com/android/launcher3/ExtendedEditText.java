package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/** The edit text that reports the back key to a listener and hides the keyboard on request. */
public class ExtendedEditText extends EditText {

    public ExtendedEditText(Context context) {
        super(context);
    }

    public ExtendedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
