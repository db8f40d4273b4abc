/*
 * Fades a bar of ButtonDropTarget children in and out around each drag. onFinishInflate collects
 * the direct children that are drop targets. setup then registers the bar and each target with the
 * DragController, and drag start and end drive the fade. A target may call deferOnDragEnd to skip
 * the next automatic fade-out and hide the bar later with startExitAnim.
 */
package com.android.launcher3;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.android.launcher3.dragndrop.DragController;
import com.android.launcher3.dragndrop.DragOptions;

/** The bar at the top of the screen that holds the drop targets during a drag. */
public class DropTargetBar extends FrameLayout implements DragController.DragListener, Insettable {

    protected static final int DEFAULT_DRAG_FADE_DURATION = 175;
    private boolean mDeferOnDragEnd;

    protected ButtonDropTarget[] mDropTargets = new ButtonDropTarget[0];
    protected boolean mVisible = false;

    public DropTargetBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DropTargetBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        java.util.ArrayList<ButtonDropTarget> targets = new java.util.ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            // Only direct children are scanned, so a target nested inside another layout is
            // neither linked to the bar nor registered in setup.
            if (getChildAt(i) instanceof ButtonDropTarget) {
                ButtonDropTarget t = (ButtonDropTarget) getChildAt(i);
                t.setDropTargetBar(this);
                targets.add(t);
            }
        }
        mDropTargets = targets.toArray(new ButtonDropTarget[0]);
    }

    /** Registers the targets with the drag controller. */
    public void setup(DragController dragController) {
        // Must run after inflation, because before onFinishInflate mDropTargets is empty and no
        // target would be registered.
        dragController.addDragListener(this);
        for (ButtonDropTarget target : mDropTargets) {
            dragController.addDragListener(target);
            dragController.addDropTarget(target);
        }
    }

    /** Shows or hides the bar. */
    protected void animateToVisibility(boolean isVisible) {
        // mVisible records the goal, not the current alpha. Repeated calls with the same value do
        // nothing, and a reversal cancels the running fade and starts from the current alpha.
        if (mVisible != isVisible) {
            mVisible = isVisible;
            animate().cancel();
            animate().alpha(isVisible ? 1f : 0f).setDuration(DEFAULT_DRAG_FADE_DURATION)
                    .withStartAction(() -> setVisibility(View.VISIBLE))
                    .withEndAction(() -> {
                        // Re-reads mVisible when the fade ends, so the bar goes invisible only if
                        // it is still meant to be hidden.
                        if (!mVisible) setVisibility(View.INVISIBLE);
                    }).start();
        }
    }

    /** The exit animation of the bar at the end of a drag. */
    public void startExitAnim() {
        animateToVisibility(false);
    }

    @Override
    public void onDragStart(DropTarget.DragObject dragObject, DragOptions options) {
        animateToVisibility(true);
    }

    @Override
    public void onDragEnd() {
        if (mDeferOnDragEnd) {
            // The target that deferred the end hides the bar itself (startExitAnim).
            mDeferOnDragEnd = false;
        } else {
            animateToVisibility(false);
        }
    }

    /** The next drag end leaves the bar shown (a target still needs it, e.g. for a dialog). */
    public void deferOnDragEnd() {
        // One-shot: the next onDragEnd consumes the flag and resets it.
        mDeferOnDragEnd = true;
    }

    @Override
    public void setInsets(Rect insets) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        if (lp != null) {
            // Only the top inset is applied; without layout params yet, the call does nothing.
            lp.topMargin = insets.top;
            setLayoutParams(lp);
        }
    }

    public ButtonDropTarget[] getDropTargets() {
        return mDropTargets;
    }
}
