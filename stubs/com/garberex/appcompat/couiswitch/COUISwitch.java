// Stand-in for the phone maker's UI widget library (not served): its switch, here the platform switch.
package com.garberex.appcompat.couiswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class COUISwitch extends Switch {
    public COUISwitch(Context context) {
        super(context);
    }

    public COUISwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUISwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Sets the checked state; the platform switch animates the change when it is shown. */
    public void d(boolean checked, boolean animate) {
        setChecked(checked);
    }
}
