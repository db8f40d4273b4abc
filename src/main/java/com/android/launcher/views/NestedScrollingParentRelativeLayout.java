/*
 * Container that gives a nested-scrolling child an elastic overscroll. When the child is a
 * NestedScrollingChildView already at an edge and the drag keeps pushing, the container scrolls
 * itself by a third of the drag and consumes all of it. Landscape uses the vertical axis and
 * portrait the horizontal one. When the nested scroll stops, a spring-back animator returns the
 * scroll offset to zero and then runs an optional end listener. New nested scrolls are refused
 * while that animator runs, and isStableInterface reports whether the container is at rest.
 */
package com.android.launcher.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.view.NestedScrollingParent2;

import com.android.common.config.AnimationConstant;
import com.android.common.logcontroller.ProviderLogController;
import com.android.common.util.ScreenUtils;
import com.android.launcher3.Utilities;

public class NestedScrollingParentRelativeLayout extends RelativeLayout implements NestedScrollingParent2 {

    private static final String TAG = "NestedScrollingParentRelativeLayout";

    /**
     * Read once at construction; it swaps which child edge counts as start and end on both axes.
     */
    private final boolean mIsRtl;
    /**
     * The container moves one unit for every three units of drag, so a 30 px drag past the edge
     * shifts it 10 px.
     */
    private static final int CONTAINER_SCROLL_FADE_FACTOR = 3;

    /**
     * When false, edge drags are neither applied nor consumed, so the child receives them
     * unchanged.
     */
    private boolean mSupportOverScroll = true;

    private static final int BACK_ANIM_MAX_DURATION = 300;
    private ValueAnimator mSpringBackAnimator;
    /**
     * Run after each spring-back finishes, including one that was cancelled, because
     * onAnimationEnd also fires after a cancel.
     */
    private Runnable mSpringBackEndListener;

    public NestedScrollingParentRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NestedScrollingParentRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public NestedScrollingParentRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mIsRtl = Utilities.isRtl(context.getResources());

        if (ProviderLogController.getDrawBackground()) {
            // TODO 此接口可能会影响 setBackgroundResource 之类的接口，请谨慎使用
            setBackgroundColor(0x8033B5E5);
        }
    }

    private NestedScrollingChildView getNestedScrollingChildView(View child) {
        NestedScrollingChildView nestedScrollingChildView;
        if (child instanceof NestedScrollingChildView) {
            nestedScrollingChildView = (NestedScrollingChildView) child;
        } else {
            nestedScrollingChildView = null;
        }
        return nestedScrollingChildView;
    }

    private boolean isLandScape() {
        return ScreenUtils.isLandscape(getContext());
    }

    private boolean isSpringBackAnimationIsRunning() {
        return mSpringBackAnimator != null && mSpringBackAnimator.isRunning();
    }

    /**
     * With isHorizontalOverScroll true the y offset is animated, otherwise the x offset; the
     * caller passes isLandScape here. A zero offset on that axis means nothing to undo, so no
     * animator is created.
     */
    private void startSpringBackAnimation(boolean isHorizontalOverScroll, int odlX, int oldY) {
        if (isHorizontalOverScroll && oldY == 0) {
            return;
        }
        if (!isHorizontalOverScroll && odlX == 0) {
            return;
        }
        if (mSpringBackAnimator != null && mSpringBackAnimator.isRunning()) {
            mSpringBackAnimator.cancel();
        }
        int oldS = isHorizontalOverScroll ? oldY : odlX;

        // Duration equals the offset magnitude in pixels clamped to 150..300 ms, for example -40
        // gives 150, 220 gives 220 and 500 gives 300.
        int duration = Math.min(Math.max(Math.abs(oldS), 150), BACK_ANIM_MAX_DURATION);

        mSpringBackAnimator = ValueAnimator.ofInt(oldS, 0);
        mSpringBackAnimator.setDuration(duration);
        mSpringBackAnimator.setInterpolator(AnimationConstant.PATH_INTERPOLATOR_1);

        mSpringBackAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int val = (Integer) animation.getAnimatedValue();
                if (isHorizontalOverScroll) {
                    // Only the active axis is animated and the other is pinned to 0; the end
                    // listener then forces both offsets to exactly 0.
                    scrollTo(0, val);
                } else {
                    scrollTo(val, 0);
                }
            }
        });

        mSpringBackAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                scrollTo(0, 0);
                if (mSpringBackEndListener != null) {
                    mSpringBackEndListener.run();
                }
            }
        });
        mSpringBackAnimator.start();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    /*********************NestedScrolling 相关接口*********************/
    public boolean isStableInterface() {
        // The container is stable only when no spring-back runs and its offset on the active axis
        // is zero.
        if (isSpringBackAnimationIsRunning()) {
            return false;
        }
        if (isLandScape()) {
            return getScrollY() == 0;
        } else {
            return getScrollX() == 0;
        }
    }

    @Override
    public boolean onStartNestedScroll(@NonNull View child, @NonNull View target, int axes,
                                       int type) {
        // Refusing a new nested scroll during spring-back keeps a fresh drag from stacking on an
        // offset that is still animating.
        if (isLandScape()) {
            return !isSpringBackAnimationIsRunning() && (axes & SCROLL_AXIS_VERTICAL) != 0;
        }
        return !isSpringBackAnimationIsRunning() && (axes & SCROLL_AXIS_HORIZONTAL) != 0;
    }

    @Override
    public void onNestedScrollAccepted(@NonNull View child, @NonNull View target, int axes,
                                       int type) {
        // no-op
    }

    @Override
    public int getNestedScrollAxes() {
        return SCROLL_AXIS_NONE;
    }

    /**
     * In RTL the child's end counts as the visual start, so the check is swapped.
     */
    private boolean mIsScrolledToStart(NestedScrollingChildView scrollingView) {
        if (mIsRtl) {
            return scrollingView.isScrolledToEnd();
        } else {
            return scrollingView.isScrolledToStart();
        }
    }

    private boolean mIsScrolledToEnd(NestedScrollingChildView scrollingView) {
        if (mIsRtl) {
            return scrollingView.isScrolledToStart();
        } else {
            return scrollingView.isScrolledToEnd();
        }
    }

    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, int[] consumed,
                                  int type) {
        // Children that do not implement NestedScrollingChildView are ignored, and the container
        // never overscrolls for them.
        NestedScrollingChildView nestedScrollingChildView = getNestedScrollingChildView(target);
        if (nestedScrollingChildView == null) {
            return;
        }

        boolean isLandScape = isLandScape();
        int unScroll = 0;
        if (isLandScape) {
            unScroll = dy;
        } else {
            unScroll = dx;
        }

        // A negative delta must meet the child's start edge and a positive delta its end edge; a
        // zero delta matches neither, so nothing is consumed.
        boolean isScrolledToStart = unScroll < 0
                && mIsScrolledToStart(nestedScrollingChildView);
        boolean isScrolledToEnd = unScroll > 0
                && mIsScrolledToEnd(nestedScrollingChildView);

        if (isScrolledToStart || isScrolledToEnd) {
            if (mSupportOverScroll) {
                if (isLandScape) {
                    // Integer division truncates toward zero, so drags of 1 or 2 px move the
                    // container by nothing while still being fully consumed.
                    scrollBy(0, dy / CONTAINER_SCROLL_FADE_FACTOR);
                    consumed[1] = dy;
                } else {
                    scrollBy(dx / CONTAINER_SCROLL_FADE_FACTOR, 0);
                    consumed[0] = dx;
                }
            }
        }
    }

    @Override
    public void onNestedScroll(@NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed,
                               int dyUnconsumed, int type) {
        // no-op
    }

    @Override
    public void onStopNestedScroll(@NonNull View target, int type) {
        // Spring-back starts whenever a nested scroll stops, using the axis chosen by the current
        // orientation.
        startSpringBackAnimation(isLandScape(), getScrollX(), getScrollY());
    }

    @Override
    public boolean onNestedPreFling(@NonNull View target, float velocityX, float velocityY) {
        // no-op
        return false;
    }

    @Override
    public boolean onNestedFling(@NonNull View target, float velocityX, float velocityY,
                                 boolean consumed) {
        // no-op
        return false;
    }

    /*********************NestedScrolling 相关接口*********************/

    public void setSpringBackEndListener(Runnable springBackEndListener) {
        // Replaces any earlier listener; pass null to stop the callback.
        mSpringBackEndListener = springBackEndListener;
    }

    /**
     * Disabling this does not undo an offset that already exists; the next stop still springs it
     * back.
     */
    public void setSupportOverScroll(boolean supportOverScroll) {
        mSupportOverScroll = supportOverScroll;
    }
}
