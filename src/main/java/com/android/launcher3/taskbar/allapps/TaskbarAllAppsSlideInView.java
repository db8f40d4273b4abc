/*
 * Panel of the taskbar all-apps window. It finds its apps list and background among its inflated
 * children, adds itself to the context's drag layer when shown, and hides and detaches itself when
 * closed. show and the close path toggle mIsOpen, so a repeated show does nothing and every close
 * is followed by a fresh attach on the next show. An optional listener runs at the start of every
 * close.
 */
package com.android.launcher3.taskbar.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.android.launcher3.views.AbstractSlideInView;

/**
 * The panel of the taskbar's all-apps window: it holds the apps list (and a background behind it),
 * attaches itself to the window's drag layer when shown and takes itself off when closed.
 */
public class TaskbarAllAppsSlideInView extends AbstractSlideInView<TaskbarAllAppsContext> {
    /**
     * Milliseconds that handleClose(boolean) passes on to handleClose(boolean, long); this class's
     * version of the latter ignores it and closes at once.
     */
    private static final long DEFAULT_CLOSE_DURATION = 300;
    /**
     * ARGB black with alpha 0x66 out of 0xFF.
     */
    private static final int SCRIM_COLOR = 0x66000000;

    protected TaskbarAllAppsContainerView mAppsView;
    /** The view drawn behind the apps list (the panel's other child). */
    protected View mBlurBg;
    private Runnable mOnCloseBeginListener;

    public TaskbarAllAppsSlideInView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskbarAllAppsSlideInView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every container child overwrites mAppsView, so the last one wins; only the first child
        // that is not a container becomes mBlurBg.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TaskbarAllAppsContainerView) {
                mAppsView = (TaskbarAllAppsContainerView) child;
            } else if (mBlurBg == null) {
                mBlurBg = child;
            }
        }
    }

    public TaskbarAllAppsContainerView getAppsView() {
        return mAppsView;
    }

    /** The list the panel shows now, when it is the launcher's all apps list. */
    public com.android.launcher3.allapps.OplusAllAppsRecyclerView getRecyclerView() {
        // Returns null when there is no apps view or when its active list is of another recycler
        // type.
        if (mAppsView != null && mAppsView.getActiveRecyclerView()
                instanceof com.android.launcher3.allapps.OplusAllAppsRecyclerView) {
            return (com.android.launcher3.allapps.OplusAllAppsRecyclerView)
                    mAppsView.getActiveRecyclerView();
        }
        return null;
    }

    /** Whether the touch is over the apps list (a touch elsewhere is outside the panel). */
    protected boolean isEventOverContent(android.view.MotionEvent ev) {
        // The bounds are the apps view's position inside this panel, so the event must be in panel
        // coordinates. Left and top edges count as inside, right and bottom do not: with left 0
        // and right 100, x 100 is outside.
        return mAppsView != null
                && ev.getX() >= mAppsView.getLeft() && ev.getX() < mAppsView.getRight()
                && ev.getY() >= mAppsView.getTop() && ev.getY() < mAppsView.getBottom();
    }

    public View getBlurBg() {
        return mBlurBg;
    }

    /** Opens the panel in the all-apps window. */
    public void show(boolean animate, boolean isTaskbar) {
        // Returning early keeps a second show from adding the panel again; animate and isTaskbar
        // are not used here.
        if (mIsOpen) {
            return;
        }
        attachToContainer();
        setVisibility(VISIBLE);
        mIsOpen = true;
    }

    @Override
    protected void handleClose(boolean animate) {
        // Runs before the panel is marked closed or detached.
        if (mOnCloseBeginListener != null) {
            mOnCloseBeginListener.run();
        }
        handleClose(animate, DEFAULT_CLOSE_DURATION);
    }

    /** Runs when the panel starts to close. */
    public void setOnCloseBeginListener(Runnable onCloseBeginListener) {
        mOnCloseBeginListener = onCloseBeginListener;
    }

    /** Closes the panel; subclasses animate it over the given duration. */
    protected void handleClose(boolean animate, long duration) {
        // Both arguments are ignored here: the panel closes at once, with no animation.
        mIsOpen = false;
        onCloseComplete();
    }

    /** Puts the panel into the window's drag layer when it is not there yet. */
    protected void attachToContainer() {
        // ViewGroup.addView throws when the child already has a parent, so the panel is added only
        // while it is detached.
        if (getParent() == null) {
            mActivityContext.getDragLayer().addView(this);
        }
    }

    protected void onCloseComplete() {
        // Because the panel is detached here, the next show goes through attachToContainer and is
        // added again.
        setVisibility(GONE);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    /** Colour of the scrim behind the open panel. */
    protected int getScrimColor(Context context) {
        return SCRIM_COLOR;
    }

    @Override
    protected boolean isOfType(int type) {
        return (type & TYPE_TASKBAR_ALL_APPS) != 0;
    }
}
