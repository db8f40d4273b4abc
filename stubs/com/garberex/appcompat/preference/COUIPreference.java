// Stand-in for the phone maker's UI widget library (not served): its preference, here the androidx
// preference.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class COUIPreference extends Preference {
    public COUIPreference(Context context) {
        super(context);
    }

    public COUIPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public COUIPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private boolean mBackgroundAnimationEnabled = true;

    /** Whether the item's background animates when pressed. */
    public void setBackgroundAnimationEnabled(boolean enabled) {
        mBackgroundAnimationEnabled = enabled;
    }

    public boolean isBackgroundAnimationEnabled() {
        return mBackgroundAnimationEnabled;
    }
}
