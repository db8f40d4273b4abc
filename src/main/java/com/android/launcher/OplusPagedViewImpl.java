/*
 * Extends the launcher's PagedView with a touch-slop check that starts page drags, an over-scroll
 * damping formula, and overridable hooks whose defaults give plain paging. Every constructor
 * chains to the three-argument one, which reads the device's touch slop and creates both edge
 * glows. The determineScrollingStart overloads all funnel into the three-argument form. The
 * dragging flag it can set is also written by setIsBeingDragged and
 * updateIsBeingDraggedOnTouchDown, so a subclass can override either to track drags.
 */
package com.android.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EdgeEffect;

import com.android.launcher3.PagedView;
import com.android.launcher3.pageindicators.PageIndicator;

/**
 * The launcher's paged view: adds to {@link PagedView} the hooks its pages (workspace, all apps
 * categories, color filter, dock) override for over scroll, scroll start and flinging.
 */
public abstract class OplusPagedViewImpl<T extends View & PageIndicator> extends PagedView<T> {

    /**
     * Set from the device's scaled touch slop in the constructor. The field is public and mutable,
     * and determineScrollingStart reads it on every move.
     */
    public float mTouchSlop;
    /** The glows at the ends of an over scroll. */
    protected final EdgeEffect mEdgeGlowLeft;
    protected final EdgeEffect mEdgeGlowRight;

    public OplusPagedViewImpl(Context context) {
        this(context, null);
    }

    public OplusPagedViewImpl(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OplusPagedViewImpl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The scaled slop accounts for screen density, so the drag threshold is the same physical
        // distance on every device.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mEdgeGlowLeft = new EdgeEffect(context);
        mEdgeGlowRight = new EdgeEffect(context);
    }

    /** The farthest the pages scroll. */
    protected int computeMaxScroll() {
        return getMaxScroll();
    }

    public float getDownMotionX() {
        return mDownMotionX;
    }

    public float getDownMotionY() {
        return mDownMotionY;
    }

    protected void determineScrollingStart(MotionEvent ev) {
        // A scale of 1 means the unscaled touch slop.
        determineScrollingStart(ev, 1.0f);
    }

    protected void determineScrollingStart(MotionEvent ev, float touchSlopScale) {
        determineScrollingStart(ev, touchSlopScale, false);
    }

    /** Starts the scroll when the move passed the slop, unless interception is disallowed. */
    protected void determineScrollingStart(MotionEvent ev, float touchSlopScale,
            boolean disallowIntercept) {
        // When interception is disallowed the method returns at once, leaving the dragging flag as
        // it was.
        if (disallowIntercept) {
            return;
        }
        float deltaX = Math.abs(ev.getX() - mDownMotionX);
        float deltaY = Math.abs(ev.getY() - mDownMotionY);
        // For example, a slop of 24 at scale 1.5 rounds to a threshold of 36. A move of dx 40 and
        // dy 10 passes canScroll (40 > 10) and exceeds 36, so dragging starts. The flag is only
        // ever set true here, never cleared.
        if (canScroll(deltaY, deltaX) && deltaX > Math.round(touchSlopScale * mTouchSlop)) {
            setIsBeingDragged(true);
        }
    }

    /** Whether a move of these vertical and horizontal distances scrolls the pages. */
    protected boolean canScroll(float absVScroll, float absHScroll) {
        // The comparison is strict, so an exact diagonal move does not scroll.
        return absHScroll > absVScroll;
    }

    /** Marks whether a drag of the pages runs. */
    public void setIsBeingDragged(boolean isBeingDragged) {
        mIsBeingDragged = isBeingDragged;
    }

    /** On a touch down, a running scroll keeps the drag going. */
    protected void updateIsBeingDraggedOnTouchDown(MotionEvent ev) {
        // A scroll that has finished gives false; a page still settling gives true, so a touch
        // catches the moving page and the drag continues.
        mIsBeingDragged = !isScrollFinished();
    }

    /** How far the pages go past their ends for an over scroll of {@code amount}. */
    protected int getOverScrollAmount(float amount, int max) {
        // Math.max(1, max) keeps a zero max from dividing by zero, and the fraction is clamped to
        // the range -1 to 1.
        float overScrollFraction = Math.max(-1f, Math.min(1f, amount / Math.max(1, max)));
        // For example, with max 1000: amount 300 gives 150, amount -300 gives -150, and amount
        // 2500 clamps to 500. A max of 0 always gives 0.
        return Math.round(overScrollFraction * max * 0.5f);
    }

    /** Whether this view draws an over scroll itself; the base does not. */
    protected boolean applyOverScroll() {
        return false;
    }

    /** The distance the pages may go past their ends. */
    public int getOverDistance() {
        // This is a quarter of the measured width, so it is 0 before the first measure.
        return getMeasuredWidth() / 4;
    }

    /** Whether a fling is allowed in free scroll mode. */
    public boolean allowFlingWhenFreeScroll() {
        return true;
    }

    /** Whether the pages take the touch from their children. */
    public boolean isInterceptPageViewTouchEvent(MotionEvent ev) {
        return true;
    }

    /** Whether releasing the touch flings to the next page. */
    public boolean needFlingWhenTouchUp(boolean isFling, boolean isSignificantMove) {
        // Either a fast fling or a significant move is enough to move to the next page.
        return isFling || isSignificantMove;
    }

    /** A scroll to a position given in floats; a view that links its scroll to another's overrides it. */
    public void scrollTo(float x, float y) {
        // The casts truncate toward zero, so (12.9, -3.7) scrolls to (12, -3).
        scrollTo((int) x, (int) y);
    }

    /** Called when recents scrolls this view (the dock) along with it. */
    public void onRecentsScrollTo(int x, int y) {
        // By default the recents scroll is applied directly as this view's own scroll.
        scrollTo(x, y);
    }

    /** Called when the user starts scrolling the pages. */
    public void onScrollInteractionBegin() {
    }

    /** Called when the launcher enters or leaves multi-window mode. */
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
    }
}
