// Stand-in for the phone maker's UI widget library (not served): a preference that picks one
// entry from a menu, here the androidx list preference showing the pick ("assignment").
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

public class COUIMenuPreference extends ListPreference {
    public COUIMenuPreference(Context context) {
        super(context);
    }

    public COUIMenuPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIMenuPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The picked value shown at the end of the row. */
    public void setAssignment(CharSequence assignment) {
        setSummary(assignment);
    }
}
