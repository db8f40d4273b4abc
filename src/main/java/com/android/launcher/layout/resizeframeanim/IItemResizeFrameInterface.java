/*
 * Contract for a resize-frame host: callers get its frame and item view, ask whether dragging
 * started, set its fling state and may close a popup from a touch event.
 */
package com.android.launcher.layout.resizeframeanim;

import android.view.MotionEvent;

import com.android.launcher.layout.IVariableSizeHostView;
import com.android.launcher.layout.ItemResizeFrame;

public interface IItemResizeFrameInterface {
    void changeDownPoint();

    boolean fastClosePopup(MotionEvent motionEvent);

    ItemResizeFrame getFrame();

    IVariableSizeHostView getItemView();

    boolean isStartDragging();

    void setFling(boolean fling);
}
