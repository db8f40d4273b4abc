/*
 * Tracks the state of the widget panel's bottom sheet and reports each change to the registered
 * BottomSheetBehavior callbacks; it moves no view itself. setState applies the hideable and
 * skip-collapsed flags when it is called, so changing a flag later does not alter a state already
 * stored.
 */
package com.android.launcher3.widget;

import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;

/**
 * The bottom sheet behaviour of the widget panel: whether the panel may hide, whether it skips
 * the collapsed state, and the state it is in (the bottom sheet STATE_* values).
 */
public class WidgetSheetBehavior<V extends View> {

    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_HIDDEN = 5;

    private final V mView;
    private boolean mHideable;
    private boolean mSkipCollapsed;
    /**
     * The sheet starts collapsed without telling any callback.
     */
    private int mState = STATE_COLLAPSED;
    private final ArrayList<BottomSheetBehavior.BottomSheetCallback> mCallbacks = new ArrayList<>();

    public WidgetSheetBehavior(V view) {
        mView = view;
    }

    /** The behaviour of the panel view. */
    public static <V extends View> WidgetSheetBehavior<V> from(V view) {
        return new WidgetSheetBehavior<>(view);
    }

    public void setHideable(boolean hideable) {
        mHideable = hideable;
    }

    public boolean isHideable() {
        return mHideable;
    }

    public void setSkipCollapsed(boolean skipCollapsed) {
        mSkipCollapsed = skipCollapsed;
    }

    public boolean getSkipCollapsed() {
        return mSkipCollapsed;
    }

    /**
     * Moves the sheet to the state. Hiding is ignored unless the sheet is hideable, and the
     * collapsed state becomes hidden (or stays expanded) when collapsing is skipped.
     */
    public void setState(int state) {
        if (state == STATE_HIDDEN && !mHideable) {
            return;
        }
        // When collapsing is skipped, a request to collapse becomes hidden if the sheet may hide
        // and expanded if it may not. A hidden request was already dropped above when the sheet
        // may not hide.
        if (state == STATE_COLLAPSED && mSkipCollapsed) {
            state = mHideable ? STATE_HIDDEN : STATE_EXPANDED;
        }
        // After that mapping, a state equal to the current one is not reported to any callback.
        if (state == mState) {
            return;
        }
        mState = state;
        // Callbacks run over a copy of the list, so a callback that adds another during the change
        // does not disturb the loop. Callbacks get the mapped state, and only onStateChanged is
        // called.
        for (BottomSheetBehavior.BottomSheetCallback callback : new ArrayList<>(mCallbacks)) {
            callback.onStateChanged(mView, state);
        }
    }

    /** The callback is told each change of the state. */
    public void addBottomSheetCallback(BottomSheetBehavior.BottomSheetCallback callback) {
        // A callback already in the list, compared by equals, is not added twice, so it hears each
        // change only once.
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public int getState() {
        return mState;
    }

    public V getView() {
        return mView;
    }
}
