/*
 * Adapts the drag guide helper's listener to the resize frame: each delta update, with its
 * direction flag, is passed unchanged to a static method of ItemResizeFrame.
 */
package com.android.launcher.layout;

import com.android.launcher3.util.ItemDragGuideHelper;

/** Feeds the drag guide's simulated moves to the frame as a resize in that direction. */
public class DragGuideCallback implements ItemDragGuideHelper.OnDeltaUpdateListener {
    private final ItemResizeFrame mFrame;

    public DragGuideCallback(ItemResizeFrame frame) {
        mFrame = frame;
    }

    @Override
    public void onUpdate(int value, boolean increase) {
        ItemResizeFrame.applyDragGuideDirectionOf(mFrame, value, increase);
    }
}
