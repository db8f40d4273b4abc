// Stand-in for the phone maker's UI widget library (not served): the panel body, a drag handle
// above the content.
package com.garberex.appcompat.panel;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class COUIPanelContentLayout extends LinearLayout {
    private final ImageView mDragView;

    public COUIPanelContentLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mDragView = new ImageView(context);
        addView(mDragView);
    }

    public ImageView getDragView() {
        return mDragView;
    }
}
