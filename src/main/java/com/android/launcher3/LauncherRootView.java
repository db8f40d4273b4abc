package com.android.launcher3;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.WindowInsets;

import com.android.launcher3.views.ActivityContext;

import java.util.Collections;
import java.util.List;

/**
 * Root view of the launcher window: applies the window insets to its children and keeps the back
 * gesture exclusion of the whole window.
 */
public class LauncherRootView extends InsettableFrameLayout {

    /** The whole window, excluded from the system back gesture when asked. */
    protected static final List<Rect> SYSTEM_GESTURE_EXCLUSION_RECT =
            Collections.singletonList(new Rect());
    protected static final List<Rect> GESTURE_EXCLUSION_RECT = SYSTEM_GESTURE_EXCLUSION_RECT;

    protected final Rect mTempRect = new Rect();
    protected final ActivityContext mActivity;
    protected boolean mDisallowBackGesture;
    protected boolean mPendingDisallowBackGesture;
    protected boolean mForceHideBackArrow;

    public LauncherRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = ActivityContext.lookupContextNoThrow(context);
    }

    /** Applies the system window insets to the launcher. */
    protected void handleSystemWindowInsets(Rect insets) {
        // Update device profile before notifying the children.
        setInsets(insets);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        mTempRect.set(insets.getSystemWindowInsetLeft(), insets.getSystemWindowInsetTop(),
                insets.getSystemWindowInsetRight(), insets.getSystemWindowInsetBottom());
        handleSystemWindowInsets(mTempRect);
        return insets;
    }

    /** Sends the current insets to the children again. */
    public void dispatchInsets() {
        InsettableFrameLayout.dispatchInsets(this, mInsets);
    }

    public void setDisallowBackGesture(boolean disallowBackGesture) {
        mPendingDisallowBackGesture = disallowBackGesture;
        mDisallowBackGesture = disallowBackGesture;
        setSystemGestureExclusionRects((mForceHideBackArrow || mDisallowBackGesture)
                ? SYSTEM_GESTURE_EXCLUSION_RECT : Collections.emptyList());
    }

    public void setForceHideBackArrow(boolean forceHideBackArrow) {
        mForceHideBackArrow = forceHideBackArrow;
        setDisallowBackGesture(mDisallowBackGesture);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        SYSTEM_GESTURE_EXCLUSION_RECT.get(0).set(l, t, r, b);
        // The caller's request is replayed, not a state a subclass forced for a while.
        setDisallowBackGesture(mPendingDisallowBackGesture);
    }
}
