// Stand-in for the window manager shell's com.android.wm.shell.common.split.SplitLayout (system
// UI): the bounds of the split root it lays out.
package com.android.wm.shell.common.split;

import android.graphics.Rect;

public class SplitLayout {
    private final Rect mRootBounds = new Rect();

    public SplitLayout(Rect rootBounds) {
        mRootBounds.set(rootBounds);
    }

    public Rect getRootBounds() {
        return new Rect(mRootBounds);
    }
}
