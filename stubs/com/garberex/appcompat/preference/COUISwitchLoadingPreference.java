// Stand-in for the phone maker's UI widget library (not served): a switch preference whose
// switch can show a loading state while the change it started is applied.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

public class COUISwitchLoadingPreference extends COUISwitchPreference {
    private int mEndRedDotMode;

    public COUISwitchLoadingPreference(Context context) {
        super(context);
    }

    public COUISwitchLoadingPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUISwitchLoadingPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAssignment(CharSequence assignment) {
        setSummary(assignment);
    }

    public void setEndRedDotMode(int mode) {
        if (mEndRedDotMode != mode) {
            mEndRedDotMode = mode;
            notifyChanged();
        }
    }
}
