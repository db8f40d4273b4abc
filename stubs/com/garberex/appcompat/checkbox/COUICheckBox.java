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

    /** Told when the check box changes state by a tap or by setState. */
    public interface OnStateChangeListener {
        void onStateChanged(COUICheckBox checkBox, int state);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        if (listener == null) {
            setOnCheckedChangeListener(null);
            return;
        }
        setOnCheckedChangeListener((button, checked) -> {
            if (checked) {
                mState = SELECT_ALL;
            } else if (mState == SELECT_ALL) {
                mState = 0;
            }
            listener.onStateChanged(this, mState);
        });
    }

    public void setState(int state) {
        mState = state;
        setChecked(state == SELECT_ALL);
    }

    public int getState() {
        return mState;
    }
}
