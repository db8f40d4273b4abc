// Stand-in for the material library's bottom sheet behaviour: keeps the sheet's state and flags
// and tells the callbacks when the state changes (no drag handling or sliding).
package com.google.android.material.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.util.ArrayList;

public class BottomSheetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_HIDDEN = 5;
    public static final int STATE_HALF_EXPANDED = 6;

    public abstract static class BottomSheetCallback {
        public abstract void onStateChanged(View bottomSheet, int newState);

        public void onSlide(View bottomSheet, float slideOffset) {
        }
    }

    private final ArrayList<BottomSheetCallback> mCallbacks = new ArrayList<>();
    private View mView;
    private int mState = STATE_COLLAPSED;
    private boolean mHideable;
    private boolean mSkipCollapsed;
    private boolean mDraggable = true;

    public BottomSheetBehavior() {
    }

    public BottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> BottomSheetBehavior<V> from(V view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof CoordinatorLayout.LayoutParams)) {
            throw new IllegalArgumentException("The view is not a child of CoordinatorLayout");
        }
        CoordinatorLayout.Behavior<?> behavior = ((CoordinatorLayout.LayoutParams) params).getBehavior();
        if (!(behavior instanceof BottomSheetBehavior)) {
            throw new IllegalArgumentException("The view is not associated with BottomSheetBehavior");
        }
        BottomSheetBehavior<V> sheet = (BottomSheetBehavior<V>) behavior;
        // The view is only kept when got through here, so callbacks otherwise get null; the real
        // behaviour takes it from layout.
        sheet.mView = view;
        return sheet;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        // Dragging and settling are accepted here, though the real behaviour throws for them, and
        // the state changes at once with no settling step or onSlide calls.
        if (state == mState || (state == STATE_HIDDEN && !mHideable)) {
            return;
        }
        mState = state;
        if (mView != null) {
            mView.setVisibility(state == STATE_HIDDEN ? View.INVISIBLE : View.VISIBLE);
        }
        for (BottomSheetCallback callback : new ArrayList<>(mCallbacks)) {
            callback.onStateChanged(mView, state);
        }
    }

    public boolean isHideable() {
        return mHideable;
    }

    public void setHideable(boolean hideable) {
        mHideable = hideable;
    }

    public boolean getSkipCollapsed() {
        return mSkipCollapsed;
    }

    public boolean isSkipCollapsed() {
        return mSkipCollapsed;
    }

    public void setSkipCollapsed(boolean skipCollapsed) {
        mSkipCollapsed = skipCollapsed;
    }

    public boolean isDraggable() {
        return mDraggable;
    }

    public void setDraggable(boolean draggable) {
        mDraggable = draggable;
    }

    public void addBottomSheetCallback(BottomSheetCallback callback) {
        if (!mCallbacks.contains(callback)) {
            mCallbacks.add(callback);
        }
    }

    public void removeBottomSheetCallback(BottomSheetCallback callback) {
        mCallbacks.remove(callback);
    }
}
