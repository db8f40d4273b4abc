// Stand-in for the phone maker's UI widget library (not served): a preference that opens
// another screen, with an optional value text ("assignment") and a red dot at its end.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

public class COUIJumpPreference extends COUIPreference {
    /** 0 hides the red dot; other values show it. */
    private int mEndRedDotMode;
    /** Whether the red dot is on screen now (shown or dismissed by the page). */
    private boolean mEndRedDotShown;
    private CharSequence mAssignment;

    public COUIJumpPreference(Context context) {
        super(context);
    }

    public COUIJumpPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIJumpPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The value shown at the end of the row. */
    public void setAssignment(CharSequence assignment) {
        mAssignment = assignment;
        setSummary(assignment);
    }

    public CharSequence getAssignment() {
        return mAssignment;
    }

    public void showEndRedDot() {
        if (!mEndRedDotShown) {
            mEndRedDotShown = true;
            notifyChanged();
        }
    }

    public void dismissEndRedDot() {
        if (mEndRedDotShown) {
            mEndRedDotShown = false;
            notifyChanged();
        }
    }

    public void setEndRedDotMode(int mode) {
        if (mEndRedDotMode != mode) {
            mEndRedDotMode = mode;
            notifyChanged();
        }
    }
}
