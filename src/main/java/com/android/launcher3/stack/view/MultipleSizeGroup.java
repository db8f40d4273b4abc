/*
 * A base class for the opened groups: the folder and the stack are floating views that open out of
 * a group view. getState turns the inherited open flag and the subclass's closing flag into one of
 * three state values. Subclasses supply the close-animation query and the animation cancel. This
 * class also holds the launcher delegate and the blur fields that they share.
 */
package com.android.launcher3.stack.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.folder.LauncherDelegate;

/**
 * Common base of the opened groups of the workspace, the folder and the stack: a floating view
 * opened out of a group view, with its open state, what it needs from its activity, and the blur
 * of the content behind it.
 */
public abstract class MultipleSizeGroup extends AbstractFloatingView {

    /**
     * These values rise from closed through animating to open, and the open and closed values
     * equal those passed to a stack's state listener.
     */
    public static final int STATE_CLOSED = 0;
    public static final int STATE_ANIMATING = 1;
    public static final int STATE_OPEN = 2;

    public LauncherDelegate mLauncherDelegate;
    /** The view that blurs the content behind the group, while the group is shown. */
    public View mBlurEffectView;
    /** Radius of the blur applied behind the group while it opens or closes. */
    public float mBlurEffectRadius = 0f;

    public MultipleSizeGroup(Context context) {
        super(context);
    }

    public MultipleSizeGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultipleSizeGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** {@link #STATE_CLOSED}, {@link #STATE_ANIMATING} or {@link #STATE_OPEN}. */
    public int getState() {
        // An open group that is also playing its close animation counts as animating; a group that
        // is not open is closed, whatever its animations are doing.
        if (mIsOpen) {
            return isAnimateClosing() ? STATE_ANIMATING : STATE_OPEN;
        }
        return STATE_CLOSED;
    }

    /** True while the group plays its close animation. */
    public abstract boolean isAnimateClosing();

    /** Stops the group's open and close animations where they are. */
    public abstract void cancelRunningAnimations();

    /** True while an item from outside the group is dragged over it. */
    public boolean isExternalDragInProgress() {
        return false;
    }
}
