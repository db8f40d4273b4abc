/*
 * Accessibility delegate for item views; it exposes the remove action id and reports whether an
 * item is being moved through accessibility actions.
 */
package com.android.launcher3.accessibility;

import android.view.View;

import com.android.launcher3.R;

/**
 * The accessibility delegate of the launcher's item views; its action ids name what a drop
 * target does with an item.
 */
public class LauncherAccessibilityDelegate extends View.AccessibilityDelegate {

    /** The action of removing an item from the home screen. */
    public static final int REMOVE = R.id.action_remove;

    /**
     * Starts false until set elsewhere.
     */
    private boolean mInAccessibleDrag;

    /** Whether an item is being moved through accessibility actions rather than by touch. */
    public boolean isInAccessibleDrag() {
        return mInAccessibleDrag;
    }
}
