// Stand-in for the phone maker's UI widget library (not served): its page dots, here a plain row.
package com.garberex.appcompat.indicator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class COUIPageIndicator extends LinearLayout {
    public COUIPageIndicator(Context context) {
        super(context);
    }

    public COUIPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIPageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
