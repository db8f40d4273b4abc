/*
 * Floating menu over one task card. populateAndShowForTask adds it to the drag layer, lets
 * subclasses fill it through addMenuOptions, places it at the card's window position and makes it
 * visible. A touch down outside its screen bounds closes it, and scroll or rotation changes place
 * it again. mIsOpen is set by animateOpen and cleared by closeComplete, which also detaches the
 * view, so open state and attachment stay in step.
 */
package com.android.quickstep.views;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.BaseActivity;
import com.android.launcher3.BaseDraggingActivity;

/**
 * The menu of actions shown over a task's card. It is opened for one task container, placed
 * around its task view and closed when touched outside.
 */
public class TaskMenuView extends AbstractFloatingView
        implements android.view.ViewTreeObserver.OnScrollChangedListener {

    protected static final Rect sTempRect = new Rect();

    protected final BaseDraggingActivity mActivity;
    protected TaskView mTaskView;
    protected TaskView.TaskIdAttributeContainer mTaskContainer;
    protected AnimatorSet mOpenCloseAnimator = new AnimatorSet();

    public TaskMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mActivity = BaseActivity.fromContext(context);
    }

    @Override
    protected boolean isOfType(int type) {
        // Bit test, so a query for several floating-view types at once matches when the task-menu
        // bit is among them.
        return (type & TYPE_TASK_MENU) != 0;
    }

    @Override
    protected void handleClose(boolean animate) {
        // Both branches end in closeComplete; the animated one first sets alpha 0.
        if (animate) {
            animateOpenOrClosed(true);
        } else {
            closeComplete();
        }
    }

    @Override
    public boolean onControllerInterceptTouchEvent(MotionEvent ev) {
        // Consuming the outside down keeps the card below from getting it as a click; downs inside
        // and all other actions pass on.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && !isEventOverMenu(ev)) {
            close(true);
            return true;
        }
        return false;
    }

    @Override
    public boolean onControllerTouchEvent(MotionEvent ev) {
        return false;
    }

    private boolean isEventOverMenu(MotionEvent ev) {
        int[] loc = new int[2];
        getLocationOnScreen(loc);
        // Raw screen coordinates are checked against the view's screen location and unscaled size,
        // with right and bottom edges excluded: a 300×400 menu at (100, 200) takes raw x 399 but
        // not 400.
        return ev.getRawX() >= loc[0] && ev.getRawX() < loc[0] + getWidth()
                && ev.getRawY() >= loc[1] && ev.getRawY() < loc[1] + getHeight();
    }

    /** Shows the menu for [taskContainer]; false when there is nothing to show. */
    public boolean populateAndShowForTask(TaskView.TaskIdAttributeContainer taskContainer) {
        // An attached menu is already showing, so a second request is refused instead of adding
        // the view twice, which ViewGroup.addView would reject.
        if (isAttachedToWindow()) {
            return false;
        }
        mTaskContainer = taskContainer;
        mTaskView = taskContainer.getTaskView();
        ((ViewGroup) mActivity.getDragLayer()).addView(this);
        // On failure the view stays in the drag layer but is neither placed nor opened.
        if (!populateAndLayoutMenu()) {
            return false;
        }
        orientAroundTaskView(taskContainer);
        animateOpen();
        return true;
    }

    protected boolean populateAndLayoutMenu() {
        if (mTaskContainer == null) {
            return false;
        }
        addMenuOptions(mTaskContainer);
        return true;
    }

    protected void addMenuOptions(TaskView.TaskIdAttributeContainer taskContainer) {
    }

    /** Places the menu over the task view's top-left corner. */
    protected void orientAroundTaskView(TaskView.TaskIdAttributeContainer taskContainer) {
        int[] loc = new int[2];
        // Window coordinates, since the menu is positioned inside the drag layer; no overscroll
        // shift is applied.
        taskContainer.getTaskView().getLocationInWindow(loc);
        setPosition(loc[0], loc[1], 0);
    }

    protected void setPosition(float originalX, float originalY, int overscrollShift) {
        setX(originalX + overscrollShift);
        setY(originalY);
    }

    protected void animateOpen() {
        animateOpenOrClosed(false);
        // Set after the alpha change; closeComplete clears it.
        mIsOpen = true;
    }

    protected void animateOpenOrClosed(boolean closing) {
        // Jumping a running animation to its end first keeps its last frame from overwriting the
        // alpha set just below.
        if (mOpenCloseAnimator.isRunning()) {
            mOpenCloseAnimator.end();
        }
        setAlpha(closing ? 0f : 1f);
        if (closing) {
            closeComplete();
        }
    }

    /** Removes the menu from its parent once it is closed. */
    protected void closeComplete() {
        mIsOpen = false;
        // A menu with no ViewGroup parent is left alone, so closing twice does nothing more.
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    public void onRotationChanged() {
        if (mOpenCloseAnimator.isRunning()) {
            mOpenCloseAnimator.end();
        }
        // Only an open menu is moved; the container stays set after closing, so mIsOpen is what
        // stops it.
        if (mIsOpen && mTaskContainer != null) {
            orientAroundTaskView(mTaskContainer);
        }
    }

    public void onScrollChanged() {
        if (mTaskContainer != null) {
            orientAroundTaskView(mTaskContainer);
        }
    }

    /** Where the open animation grows from, as a share of the menu's size. */
    public float getPivotFactor() {
        return 0f;
    }
}
