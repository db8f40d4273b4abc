// Stand-in for the material components' collapsing toolbar (library not in the build): a plain frame layout.
package com.google.android.material.appbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CollapsingToolbarLayout extends FrameLayout {
    public CollapsingToolbarLayout(Context context, AttributeSet attrs) {
        // Nothing collapses here, unlike the real layout's scrolling title.
        super(context, attrs);
    }
}
