// Stand-in for the phone maker's UI widget library (not served): its check box, here the platform
// check box, with the library's states (0 unchecked, 1 partly checked, 2 checked).
package com.garberex.appcompat.checkbox;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

public class COUICheckBox extends CheckBox {
    private static final int SELECT_ALL = 2;

    private int mState;

    public COUICheckBox(Context context) {
        super(context);
    }

    public COUICheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUICheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setState(int state) {
        mState = state;
        setChecked(state == SELECT_ALL);
    }

    public int getState() {
        return mState;
    }
}
