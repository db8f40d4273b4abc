// Stand-in for the phone maker's UI widget library (not served): a list row that knows its place
// in its group (the card corners follow it).
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ListSelectedItemLayout extends LinearLayout {
    private int mPositionInGroup;

    public ListSelectedItemLayout(Context context) {
        super(context);
    }

    public ListSelectedItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPositionInGroup(int position) {
        mPositionInGroup = position;
    }
}
