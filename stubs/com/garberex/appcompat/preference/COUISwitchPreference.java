// Stand-in for the phone maker's UI widget library (not served): its switch preference, here the androidx switch preference.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;
import androidx.preference.SwitchPreferenceCompat;

public class COUISwitchPreference extends SwitchPreferenceCompat {
    public COUISwitchPreference(Context context) {
        super(context);
    }

    public COUISwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUISwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean mHasRedDot;

    /** Shows a red dot next to the title (a new option the user has not seen yet). */
    public void setHasRedDot(boolean hasRedDot) {
        if (mHasRedDot != hasRedDot) {
            mHasRedDot = hasRedDot;
            notifyChanged();
        }
    }

    public boolean hasRedDot() {
        return mHasRedDot;
    }

    private int mBorderRectRadius;

    /** The corner radius the preference's icon is drawn with (0: square corners). */
    public void setBorderRectRadius(int radius) {
        if (mBorderRectRadius != radius) {
            mBorderRectRadius = radius;
            notifyChanged();
        }
    }
}
