// Stand-in for the phone maker's UI widget library (not served): its tool bar, here the androidx tool bar, keeping the title centring and the smallest title text size it is asked for.
package com.garberex.appcompat.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import androidx.appcompat.widget.Toolbar;

public class COUIToolbar extends Toolbar {
    public COUIToolbar(Context context) {
        super(context);
    }

    public COUIToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Never read here, so the title keeps the androidx Toolbar's placement; the library centres
     * it.
     */
    private boolean mIsTitleCenterStyle;

    public void setIsTitleCenterStyle(boolean isTitleCenterStyle) {
        mIsTitleCenterStyle = isTitleCenterStyle;
    }

    private float mMinTitleTextSize;

    /** The smallest size, in pixels, the title text may shrink to. */
    public void setMinTitleTextSize(float minTitleTextSize) {
        mMinTitleTextSize = minTitleTextSize;
    }
}
