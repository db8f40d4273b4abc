// Stand-in for the phone maker's UI widget library (not served): the row layout of a list item
// that can be shown selected, here a plain linear layout.
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class COUICustomListSelectedLinearLayout extends LinearLayout {
    public COUICustomListSelectedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The colour of the card behind the row (the list's selected-card styling). */
    public void refreshCardBg(int color) {
        setBackgroundColor(color);
    }
}
