// Stand-in for the phone maker's UI widget library (not served): a frame that sizes its content by a percentage of its width, here a plain frame.
package com.garberex.appcompat.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class COUIPercentWidthFrameLayout extends FrameLayout {
    public COUIPercentWidthFrameLayout(Context context) {
        super(context);
    }

    public COUIPercentWidthFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIPercentWidthFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean mPercentIndentEnabled = true;

    /** Whether the content is indented by a share of the width. */
    public void setPercentIndentEnabled(boolean enabled) {
        mPercentIndentEnabled = enabled;
    }

    public boolean isPercentIndentEnabled() {
        return mPercentIndentEnabled;
    }
}
