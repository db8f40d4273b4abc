/*
 * A deep-shortcut popup row that also stores the view whose long press opened the popup. All
 * constructors end in the three-argument DeepShortcutView constructor. setLongPressView only
 * stores the reference, and nothing here clears it.
 */
package com.android.launcher3.shortcuts;

import android.content.Context;
import android.util.AttributeSet;

/** The popup entry that shows a card the user can drag to the workspace. */
public class DeepShortcutCardDragView extends DeepShortcutView {

    public DeepShortcutCardDragView(Context context) {
        this(context, null, 0);
    }

    public DeepShortcutCardDragView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeepShortcutCardDragView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private android.view.View mLongPressView;

    /** The view whose long press opened the popup (the drag of a card starts from it). */
    public void setLongPressView(android.view.View longPressView) {
        mLongPressView = longPressView;
    }

    public android.view.View getLongPressView() {
        return mLongPressView;
    }
}
