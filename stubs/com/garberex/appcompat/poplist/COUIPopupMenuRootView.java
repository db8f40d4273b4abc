// Stand-in for the phone maker's UI widget library (not served): the root frame of a popup list window,
// holding the main menu frame and, while open, the sub menu frame.
package com.garberex.appcompat.poplist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class COUIPopupMenuRootView extends FrameLayout {
    public COUIPopupMenuRootView(Context context) {
        super(context);
    }

    public COUIPopupMenuRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
