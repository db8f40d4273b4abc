// Stand-in for the phone maker's UI widget library (not served): the list view used inside popup lists.
package com.garberex.appcompat.poplist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class COUITouchListView extends ListView {
    public COUITouchListView(Context context) {
        super(context);
    }

    public COUITouchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUITouchListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public COUITouchListView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
