/*
 * Horizontal FrameLayout around a single RecyclerView that lets the user drag or fling past the
 * list's ends with resistance. It then springs back and fires a jump through the refresh
 * listener's handler when the offset passed itemMargin. Nested-scroll callbacks from the
 * RecyclerView go through consumeScroll, which splits each delta into this layout's offset change
 * and the amount consumed. contentOffset holds the offset and is applied with scrollTo. Flings and
 * spring-backs run on springScroller or scroller and are stepped in computeScroll, which picks the
 * step by scrollState. Touch-down stops running animations, while touch-up, nested-scroll stop,
 * detach and focus loss settle or reset the state.
 */
package com.oplus.uxicon.ui.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;
import android.widget.Scroller;

import androidx.recyclerview.widget.RecyclerView;

import com.garberex.appcompat.calendar.COUIPickerMathUtils;
import com.garberex.appcompat.scroll.COUIIOverScroller;
import com.garberex.appcompat.scroll.SpringOverScroller;
import com.oplus.uxicon.ui.R;

import jump.JumpHandler;
import listener.JumpRefreshListener;
import refresh.OnRefreshListener;

/**
 * 横向拖拽容器：内容必须是 RecyclerView，拖拽越过阈值后回弹并触发刷新回调
 */
public class DragToJumpLayout extends FrameLayout {

    /**
     * computeScroll, updateFlingScroll and the touch handlers branch on these; IDLE and DRAGGING
     * mean no animation is running.
     */
    private static final int SCROLL_STATE_IDLE = 1;
    private static final int SCROLL_STATE_DRAGGING = 2;
    private static final int SCROLL_STATE_SETTLING = 3;
    private static final int SCROLL_STATE_SPRING_FLING = 4;
    private static final int SCROLL_STATE_SPRING_BACK = 5;

    /**
     * 1 for left-to-right and -1 for right-to-left, taken once in init from the layout direction
     * at that time.
     */
    public int layoutDirection = 1;

    /**
     * Threshold in pixels that the offset must reach for isPastThreshold, read from a dimension
     * resource.
     */
    public int itemMargin = 0;

    /**
     * Set by a spring fling so the overscroll it produces does not jump; cleared once the offset
     * is back at zero or on the opposite side, when a scroller spring-back ends, or on reset.
     */
    public boolean isLockRefresh = false;

    public RecyclerView recyclerView = null;

    /**
     * Bound that onNestedPreFling clamps velocities to.
     */
    public int maxFlingVelocity = ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity();

    public COUIIOverScroller springScroller = null;
    public Scroller scroller = null;
    /**
     * Last springScroller x during a spring fling; the fling starts at 0, so each frame's delta is
     * the current x minus this.
     */
    public int lastFlingX = 0;
    /**
     * Velocity of the current settle fling; its sign is used to ask whether the list can still
     * scroll that way.
     */
    public int pendingFlingVelocity = 0;
    /**
     * contentOffset when a fling or spring-back began; its sign picks the branch in the settle
     * step.
     */
    public int savedOffset = 0;
    /**
     * Part of the fling position already passed to the list instead of the offset; subtracted from
     * the scroller position and reset to 0 when idle.
     */
    public int residualScroll = 0;

    public int scrollState = SCROLL_STATE_IDLE;

    /**
     * Divisor in getResistance; with 3, a drag at zero offset moves the layout by a third of the
     * finger distance.
     */
    public float dragResistance = 3f;

    /**
     * Horizontal offset applied with scrollTo; a negative value is the start-side overscroll for
     * isOverScrollDirection and a positive value the other side.
     */
    public int contentOffset = 0;
    public OnRefreshListener refreshListener = null;

    /**
     * Running total of nested pre-scroll consumed while the list is idle, so consumed[0] reports
     * the sum; reset on a new nested scroll, a second pointer-down or a change of direction.
     */
    public int pendingNestedDelta = 0;

    public DragToJumpLayout(Context context) {
        this(context, null);
    }

    public DragToJumpLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragToJumpLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Ease curve for the 250 ms scroller that springBack uses.
        final Interpolator interpolator = new PathInterpolator(0.4f, 0f, 0.2f, 1f);
        scroller = new Scroller(getContext(), interpolator);
        init();
    }

    public final void init() {
        itemMargin = getResources().getDimensionPixelSize(R.dimen.home_item_margin) ;
        int direction;
        final boolean isRtl = COUIPickerMathUtils.isLayoutRtl(this);
        if (isRtl) {
            direction = -1;
        } else {
            direction = 1;
        }
        layoutDirection = direction;
        // springScroller drives flings and spring physics, while scroller only runs the timed
        // spring-back.
        SpringOverScroller overScroller = new SpringOverScroller(getContext());
        springScroller = overScroller;
        overScroller.d(1.6f * 2);
    }

    public final boolean isRecyclerView(View view) {
        return view instanceof RecyclerView;
    }

    // 返回 {本布局偏移变化量, 已消耗的滚动距离}
    public final int[] consumeScroll(int totalDelta) {
        int[] consumed = new int[]{0, 0};
        if (totalDelta == 0) {
            return consumed;
        }
        if (totalDelta > 0) {
            if (isOverScrollDirection(-totalDelta)) {
                consumeScrollDelta(totalDelta, consumed, -1, contentOffset);
            }
            int remainingDelta = totalDelta - consumed[1];
            if (recyclerView != null && !recyclerView.canScrollHorizontally(totalDelta)) {
                consumeScrollDelta(remainingDelta, consumed, 1, contentOffset + consumed[0]);
            }
        } else {
            if (isOverScrollDirection(-totalDelta)) {
                consumeScrollDelta(totalDelta, consumed, 1, contentOffset);
            }
            if (recyclerView != null && recyclerView.canScrollHorizontally(totalDelta)) {
                return consumed;
            }
            totalDelta -= consumed[1];
            if (totalDelta < 0) {
                consumeScrollDelta(totalDelta, consumed, -1, contentOffset + consumed[0]);
            }
        }
        return consumed;
    }

    /**
     * If the delta pushes further in dimDir, the offset grows by delta times resistance and the
     * whole delta counts as consumed. Otherwise the delta pulls the offset back. If cancelling the
     * whole offset costs no more than the delta, the offset is removed exactly and that cost is
     * consumed. If it costs more, the offset moves by delta times resistance, capped at its size.
     * Example with resistance 1/3 and offset 30: a delta of -120 clears the offset and consumes
     * about -90, while -60 moves it by about -20.
     */
    public final void consumeScrollDelta(int totalDelta, int[] consumed, int dimDir, int previousOffset) {
        float resistance = getResistance(consumed[0] + previousOffset);
        if (dimDir * totalDelta > 0) {
            consumed[0] = (int) (totalDelta * resistance + consumed[0]);
            consumed[1] += totalDelta;
        } else {
            int rawOffset = passThroughDelta(previousOffset);
            int consumeDelta = (int) (rawOffset / resistance);
            if (Math.abs(consumeDelta) <= Math.abs(totalDelta)) {
                consumed[0] -= rawOffset;
                consumed[1] -= consumeDelta;
            } else {
                int changedOffset = (int) (totalDelta * resistance);
                if (Math.abs(changedOffset) > Math.abs(rawOffset)) {
                    changedOffset = rawOffset;
                }
                consumed[0] += changedOffset;
                consumed[1] += totalDelta;
            }
        }
    }

    /**
     * Takes 1 minus the absolute int quotient of offset by height, divides it by dragResistance
     * and floors the result at 0.001. At offset 0 with dragResistance 3 this gives 1/3. A height
     * of 0 throws ArithmeticException, so the view must be laid out.
     */
    public final float getResistance(int previousOffset) {
        float result = 1f - Math.abs(previousOffset / getHeight());
        if (result == 0) {
            result = 0.001f;
        }
        float resistance = dragResistance;
        result = Math.max(result / resistance, 0.001f);
        return result;
    }

    public final int passThroughDelta(int delta) {
        return delta;
    }

    /**
     * Unbounded fling starting from the current offset; updateFlingScroll in the SETTLING state
     * splits its motion between this offset and the list.
     */
    public final void startFling(int velocityX) {
        scroller.forceFinished(true);
        scrollState = SCROLL_STATE_SETTLING;
        pendingFlingVelocity = velocityX;
        savedOffset = contentOffset;
        springScroller.fling(savedOffset, 0, velocityX, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        postInvalidateOnAnimation();
    }

    /**
     * Fling that starts from 0 and is used as per-frame deltas; it locks refresh so the overscroll
     * it causes does not jump.
     */
    public final void startSpringFling(int velocityX) {
        scroller.forceFinished(true);
        isLockRefresh = true;
        scrollState = SCROLL_STATE_SPRING_FLING;
        lastFlingX = 0;
        springScroller.fling(0,0,velocityX,0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
        postInvalidateOnAnimation();
    }

    /**
     * Animates contentOffset toward distance, and does nothing at offset 0. When the offset lies
     * opposite layoutDirection, or the view is disabled, springScroller's spring is used;
     * otherwise scroller runs a 250 ms eased scroll, which computeScroll steps.
     */
    public final void springBack(int distance) {
        if (contentOffset == 0) {
            return;
        }
        scrollState = SCROLL_STATE_SPRING_BACK;
        savedOffset = contentOffset;
        if (shouldSpringBack()) {
            springScroller.springBack(contentOffset, 0, distance, distance, 0, 0);
        } else {
            scroller.startScroll(contentOffset, 0, distance - contentOffset, 0, 250);
        }
        postInvalidateOnAnimation();
    }

    public final boolean shouldSpringBack() {
        return isOverScrolled() && !isOffsetInLayoutDirection();
    }

    public final boolean isOffsetInLayoutDirection() {
        return isEnabled() && (contentOffset * layoutDirection > 0);
    }

    public final void springBackAndRefresh(boolean isTouchUp) {
        Log.d("DragToJumpLayout", "springBackAndRefreshIfNeed mIsLockRefresh:" + isLockRefresh);
        // Jumps only when the offset passed the threshold and no spring fling locked refresh; the
        // spring back to 0 happens in every case.
        if (isPastThreshold(contentOffset) && !isLockRefresh) {
            if (refreshListener != null) {
                // The listener is cast to JumpRefreshListener; any other OnRefreshListener type
                // throws ClassCastException here.
                JumpHandler.onJump((JumpHandler) ((JumpRefreshListener) refreshListener).handler);
                if (isTouchUp) {
                    performHapticFeedback(14);
                }
            }
        }
        springBack(0);
    }

    public final boolean isOverScrolled() {
        return isOverScrollDirection(1) || isOverScrollDirection(-1);
    }

    /**
     * In RTL the offset must reach -itemMargin, otherwise +itemMargin; with itemMargin 48, an LTR
     * offset of 50 passes and 40 does not. A disabled view never passes.
     */
    public final boolean isPastThreshold(int offset) {
        if (!isEnabled()) {
            return false;
        }
        boolean isRtl = COUIPickerMathUtils.isLayoutRtl(this);
        if(isRtl) {
            return offset <= -itemMargin;
        }
        return offset >= itemMargin;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean result = super.dispatchTouchEvent(event);
        // Runs after the children have handled the event, and only when the event was consumed.
        if (isEnabled() && result) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                {
                    // A new touch stops any fling or spring-back at the current offset, so the
                    // drag continues from there.
                    if (scrollState == SCROLL_STATE_SETTLING ||
                            scrollState == SCROLL_STATE_SPRING_FLING ||
                            scrollState == SCROLL_STATE_SPRING_BACK) {
                        Log.d("DragToJumpLayout", "Stop scroller on action down");
                        scrollState = SCROLL_STATE_IDLE;
                        springScroller.abortAnimation();
                        scroller.abortAnimation();
                    }
                    break;
                }
                case MotionEvent.ACTION_UP:
                {
                    // Touch-up settles only when no animation has taken over.
                    if (scrollState == SCROLL_STATE_IDLE) {
                        springBackAndRefresh(true);
                    }
                    break;
                }
                case MotionEvent.ACTION_POINTER_1_DOWN:
                {
                    pendingNestedDelta = 0;
                    break;
                }
                default:
                {
                    Log.d("DragToJumpLayout", "dispatch event --- " + event.getActionMasked());
                    break;
                }
            }
        }
        return result;
    }

    /**
     * A negative direction checks for a negative offset; any other value, 0 included, checks for a
     * positive offset.
     */
    public final boolean isOverScrollDirection(int direction) {
        if (direction < 0) {
            return isOverScrolledStart();
        } else {
            return contentOffset > 0;
        }
    }

    /**
     * 渲染动画
     */
    @Override
    public void computeScroll() {
        // No animation runs while idle or dragging; clearing the lock once the offset is back at
        // zero or on the opposite side lets the next pull jump again.
        if(SCROLL_STATE_DRAGGING == scrollState ||
                SCROLL_STATE_IDLE == scrollState) {
            residualScroll = 0;
            if (contentOffset * layoutDirection <= 0) {
                isLockRefresh = false;
            }
            return;
        }

        // A spring-back on the layoutDirection side is driven by scroller, matching springBack's
        // choice; when it ends the state returns to idle.
        if(SCROLL_STATE_SPRING_BACK == scrollState && isOffsetInLayoutDirection()) {
            if (scroller.computeScrollOffset()) {
                contentOffset = scroller.getCurrX();
                scrollTo(contentOffset, 0);
                postInvalidateOnAnimation();
            } else {
                isLockRefresh = false;
                scrollState = SCROLL_STATE_IDLE;
            }
            return;
        }

        // Every other state follows springScroller. When it finishes with the offset still
        // non-zero outside a spring-back, the layout settles through springBackAndRefresh;
        // otherwise it goes idle.
        if (springScroller.computeScrollOffset()) {
            updateFlingScroll();
        } else if (scrollState != SCROLL_STATE_SPRING_BACK && contentOffset != 0) {
            springBackAndRefresh(true);
        } else {
            residualScroll = 0;
            scrollState = SCROLL_STATE_IDLE;
            if (contentOffset * layoutDirection <= 0) {
                isLockRefresh = false;
            }
        }
    }

    public final void updateFlingScroll() {
        int delta;
        switch (scrollState) {
            case SCROLL_STATE_IDLE:
                break;
            case SCROLL_STATE_DRAGGING:
                break;
            case SCROLL_STATE_SETTLING:
            {
                int val;
                // While the list can still scroll in the fling direction, an offset that started
                // negative stays at or below zero and one that started positive stays at or above
                // zero. Otherwise the offset follows the scroller minus what the list already
                // took.
                if (savedOffset < 0 && recyclerView != null
                        && recyclerView.canScrollHorizontally(pendingFlingVelocity)) {
                    if (springScroller.getCOUICurrX() < 0) {
                        val = springScroller.getCOUICurrX();
                    } else {
                        val = 0;
                    }
                } else if (savedOffset > 0 && recyclerView != null
                        && recyclerView.canScrollHorizontally(pendingFlingVelocity)) {
                    if (springScroller.getCOUICurrX() > 0) {
                        val = springScroller.getCOUICurrX();
                    } else {
                        val = 0;
                    }
                } else {
                    val = springScroller.getCOUICurrX() - residualScroll;
                }
                contentOffset = val;
                scrollTo(contentOffset, 0);
                // Overscrolling in the fling direction stops the fling and settles it.
                if (isOverScrollDirection(pendingFlingVelocity)) {
                    springScroller.abortAnimation();
                    springBackAndRefresh(true);
                } else {
                    // When the offset lags the scroller position, the remainder goes to
                    // recyclerView.scrollBy and residualScroll records the part handed over.
                    if (recyclerView != null && contentOffset != springScroller.getCOUICurrX()) {
                        recyclerView.scrollBy(0, springScroller.getCOUICurrX() - residualScroll);
                        residualScroll = springScroller.getCOUICurrX() - contentOffset;
                    } else {
                        postInvalidateOnAnimation();
                    }
                }
                break;
            }
            case SCROLL_STATE_SPRING_FLING:
            {
                // Example: lastFlingX 100 with the scroller at 130 gives a delta of 30; the list
                // takes it if it can scroll that way, otherwise the offset moves by 30.
                delta = springScroller.getCOUICurrX() - lastFlingX;
                lastFlingX = springScroller.getCOUICurrX();
                if (recyclerView == null || !recyclerView.canScrollHorizontally(delta)) {
                    scrollTo(contentOffset += delta, 0);
                    // Passing the offset itself as the direction makes this true for any non-zero
                    // offset, so the first frame that moves the layout ends the fling and settles.
                    if (isOverScrollDirection(contentOffset)) {
                        springScroller.abortAnimation();
                        springBackAndRefresh(true);
                    } else {
                        postInvalidateOnAnimation();
                    }
                } else {
                    recyclerView.scrollBy(delta, 0);
                    postInvalidateOnAnimation();
                }
            }
                break;
            case SCROLL_STATE_SPRING_BACK:
            {
                // A springScroller spring-back copies its position straight into the offset.
                contentOffset = springScroller.getCOUICurrX();
                scrollTo(contentOffset, 0);
                postInvalidateOnAnimation();
                break;
            }
            default:
                break;
        }
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        boolean val = false;
        // Only horizontal nested scrolls from the wrapped list are accepted, and accepting one
        // clears the pre-scroll accumulator.
        if (target == recyclerView && (nestedScrollAxes & SCROLL_AXIS_HORIZONTAL) != 0) {
            val = true;
        }
        if (val) {
            pendingNestedDelta = 0;
        }
        return val;
    }

    @Override
    public int getNestedScrollAxes() {
        return SCROLL_AXIS_HORIZONTAL;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy,int[] consumed) {
        if (target == recyclerView && dx != 0) {
            // While the list is idle and the direction matches earlier deltas, the accumulated
            // amount is removed before consumeScroll and the running total is reported. Once the
            // list scrolls or the direction flips, only this call's consumption is reported.
            if (recyclerView != null && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE
                    && dx * pendingNestedDelta >= 0) {
                dx -= pendingNestedDelta;
            } else {
                pendingNestedDelta = 0;
            }
            int[] intArr = consumeScroll(dx);
            contentOffset += intArr[0];
            if (recyclerView != null && recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                pendingNestedDelta += intArr[1];
                consumed[0] += pendingNestedDelta;
            } else {
                consumed[0] = intArr[1];
            }
            // Any offset change marks the state as dragging, so computeScroll leaves the offset
            // alone.
            if (intArr[0] != 0) {
                scrollState = SCROLL_STATE_DRAGGING;
                scrollTo(contentOffset, 0);
            }
        }
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (target == recyclerView && dyUnconsumed != 0) {
            // Leftover that the list did not use goes through consumeScroll like a pre-scroll, but
            // without the accumulator.
            int[] calculateScroll = consumeScroll(dyUnconsumed);
            int calculateLastContentOffset = contentOffset + calculateScroll[0];
            contentOffset = calculateLastContentOffset;
            if (calculateScroll[0] != 0) {
                scrollState = SCROLL_STATE_DRAGGING;
                scrollTo(contentOffset, 0);
            }
        }
    }

    @Override
    public boolean onNestedPreFling(View view, float velocityX, float velocityY) {
        if (view != recyclerView) {
            return false;
        }
        // Clamped to plus or minus maxFlingVelocity; with a maximum of 8000, a velocityX of 12000
        // becomes 8000. Returning true claims the fling from the list.
        int velocity = (int) Math.max(-maxFlingVelocity, Math.min(velocityX, maxFlingVelocity));
        Log.d("DragToJumpLayout", "Nested pre-fling, v " + velocity + ", scroll " + contentOffset);
        if (velocity == 0) {
            return false;
        }
        // An overscrolled layout settles instead of flinging. Otherwise a fling the list can
        // follow becomes a spring fling fed to the list, and any other fling settles from the
        // offset.
        if (isOverScrollDirection(-1) || isOverScrollDirection(1)) {
            springBackAndRefresh(true);
        } else {
            if (recyclerView != null && recyclerView.canScrollHorizontally(velocity)) {
                startSpringFling(velocity);
            } else {
                startFling(velocity);
            }
        }
        return true;
    }

    @Override
    public void onStopNestedScroll(View target) {
        // Ending a drag goes idle and settles any overscroll; running animations are left to
        // computeScroll.
        if (scrollState == SCROLL_STATE_DRAGGING) {
            scrollState = SCROLL_STATE_IDLE;
        }
        if (scrollState == SCROLL_STATE_IDLE && (isOverScrollDirection(1)
                || isOverScrollDirection(-1))) {
            springBackAndRefresh(true);
        }
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return false;
    }

    @Override
    public void onDetachedFromWindow() {
        // Stops animations before detaching; the offset itself is kept.
        resetScrollState();
        super.onDetachedFromWindow();
    }

    public final void resetScrollState() {
        springScroller.abortAnimation();
        scroller.abortAnimation();
        isLockRefresh = false;
        scrollState = SCROLL_STATE_IDLE;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        // Losing focus stops animations and snaps any overscroll back to zero without a jump.
        if (!hasWindowFocus) {
            resetScrollState();
            if (isOverScrolled()) {
                resetOffset();
            }
        }
        super.onWindowFocusChanged(hasWindowFocus);
    }

    public final void resetOffset() {
        contentOffset = 0;
        scrollTo(0, 0);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The first child must be a RecyclerView; having no child also throws, since null is not
        // an instance.
        if (!isRecyclerView(getChildAt(0))) {
            throw new IllegalArgumentException("Content view must be RecyclerView");
        }
        recyclerView = (RecyclerView) getChildAt(0);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public final boolean isOverScrolledStart() {
        return contentOffset < 0;
    }
}
