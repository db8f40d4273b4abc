// Stand-in for the phone maker's UI widget library (not served): a text input box holding one
// edit text whose length can be capped.
package com.garberex.appcompat.edittext;

import android.content.Context;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class COUIInputView extends LinearLayout {
    private final COUIEditText mEditText;

    public COUIInputView(Context context) {
        this(context, null);
    }

    public COUIInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEditText = new COUIEditText(context);
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public COUIEditText getEditText() {
        return mEditText;
    }

    /** At most maxCount characters can be typed. */
    public void setMaxCount(int maxCount) {
        mEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxCount)});
    }
}
