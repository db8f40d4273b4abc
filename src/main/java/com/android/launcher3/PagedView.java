/*
 * Lays its children out side by side one page width apart and scrolls between them with an
 * OverScroller, keeping the current page, a pending next page and a per-page scroll table in step.
 * Layout rebuilds the scroll table; snapToPage starts the scroller toward a page's scroll and
 * computeScroll moves the view each frame until the scroller ends, when the pending page becomes
 * current and the end-of-transition hook and one-shot callback run. Touch handling takes over a
 * horizontal move past the touch slop, drags by the finger's delta and, on release, picks a page
 * from the fling velocity or half a page of distance. getPanelCount groups pages so validation,
 * scrolling and the indicator move by whole groups.
 */
package com.android.launcher3;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import com.android.launcher3.pageindicators.PageIndicator;
import com.android.launcher3.touch.PagedOrientationHandler;
import com.android.launcher3.util.IntSet;
import com.android.launcher3.util.OverScroller;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * A ViewGroup that scrolls horizontally between full-size pages. The pages are the children, laid
 * out side by side; one page (or one pair of pages on two-panel screens) shows at a time.
 */
public abstract class PagedView<T extends View & PageIndicator> extends ViewGroup {

    public static final int INVALID_PAGE = -1;
    public static final int PAGE_SNAP_ANIMATION_DURATION = 750;
    public static final int INVALID_POINTER = -1;
    protected static final int INVALID_RESTORE_PAGE = -1001;
    /** Page scrolls over every child that is not GONE. */
    public static final ComputePageScrollsLogic SIMPLE_SCROLL_LOGIC =
            view -> view.getVisibility() != GONE;

    /**
     * Scaled by the screen density in the constructor into mMinFlingVelocity.
     */
    private static final int MIN_FLING_VELOCITY = 250;

    protected final Context mContext;
    public boolean mIsRtl;
    /**
     * mCurrentPage is the settled page; mNextPage is the target of a running snap, or INVALID_PAGE
     * when there is none, and getNextPage falls back to mCurrentPage; mCurrentScrollOverPage
     * tracks the page nearest the live scroll.
     */
    public int mCurrentPage;
    public int mNextPage = INVALID_PAGE;
    public int mCurrentScrollOverPage;
    public T mPageIndicator;
    protected int mPageIndicatorViewId;
    public int mPageSpacing = 0;
    public int mPageSnapAnimationDuration = PAGE_SNAP_ANIMATION_DURATION;
    /**
     * One scroll per child, rebuilt at each layout by updatePageScrolls; null before the first
     * layout.
     */
    public int[] mPageScrolls;
    public OverScroller mScroller;
    protected VelocityTracker mVelocityTracker;
    public PagedOrientationHandler mOrientationHandler = PagedOrientationHandler.PORTRAIT;

    public boolean mIsBeingDragged;
    protected int mActivePointerId = INVALID_POINTER;
    protected float mDownMotionX;
    protected float mDownMotionY;
    /**
     * mLastMotion is the x of the last applied move, mLastMotionRemainder the fractional pixel
     * that scrollBy could not apply, and mTotalMotion the sum of absolute deltas seen.
     */
    protected float mLastMotion;
    protected float mLastMotionRemainder;
    protected float mTotalMotion;
    protected int mTouchSlop;
    protected int mMaximumVelocity;
    protected int mFlingThresholdVelocity;
    /** Whether the last touch let go of the pages with a fling. */
    protected boolean mLastTouchWasFling;
    protected int mMinFlingVelocity;
    protected boolean mAllowOverScroll = true;
    /** With free scroll a drag leaves the pages where it ends (a fling carries them on). */
    protected boolean mFreeScroll;
    /** Set from the start of a page transition to its end. */
    protected boolean mIsPageInTransition;
    protected int mMinScroll;
    protected int mMaxScroll;

    /**
     * Callbacks waiting for the scroll table; updatePageScrolls runs them and empties the list.
     */
    private final ArrayList<Runnable> mOnPageScrollsInitializedCallbacks = new ArrayList<>();
    /**
     * A single pending callback for the end of the current page transition; setting another one
     * replaces it.
     */
    private Runnable mOnPageTransitionEndCallback;
    protected final Rect mInsets = new Rect();

    public PagedView(Context context) {
        this(context, null);
    }

    public PagedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        mScroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledPagingTouchSlop();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        float density = getResources().getDisplayMetrics().density;
        // The fling threshold is 500 dp per second turned into pixels: at density 3 a release must
        // exceed 1500 pixels per second to count as a fling.
        mFlingThresholdVelocity = (int) (500 * density);
        mMinFlingVelocity = (int) (MIN_FLING_VELOCITY * density);
        // Read once here; mIsRtl then decides the layout order, the page scrolls and which swipe
        // direction means the next page.
        mIsRtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
        setHapticFeedbackEnabled(false);
    }

    // ---------------------------------------------------------------- pages

    public T getPageIndicator() {
        return mPageIndicator;
    }

    public void initParentViews(View parent) {
        // The indicator is looked up in the given parent only when an id was set (a negative id
        // means none), and it gets the marker count at once.
        if (mPageIndicatorViewId > -1) {
            mPageIndicator = parent.findViewById(mPageIndicatorViewId);
            if (mPageIndicator != null) {
                mPageIndicator.setMarkersCount(getPageIndicatorMarkersCount());
            }
        }
    }

    public int getPageIndicatorMarkersCount() {
        // One marker per panel group by integer division: 7 pages on two panels give 3 markers.
        return getChildCount() / getPanelCount();
    }

    protected void updatePageIndicator() {
        if (mPageIndicator != null) {
            mPageIndicator.setMarkersCount(getPageIndicatorMarkersCount());
            // The active marker follows the target page, so it moves when a snap starts rather
            // than when it ends: page 5 on two panels marks group 2.
            mPageIndicator.setActiveMarker(getNextPage() / getPanelCount());
        }
    }

    public void updatePageIndicatorCount() {
        updatePageIndicator();
    }

    public View getPageAt(int index) {
        return getChildAt(index);
    }

    public View getPageAt(Integer index) {
        // A null index gives a null page instead of failing on unboxing.
        return index == null ? null : getChildAt(index);
    }

    /** Stops a running scroll where it is and drops the pending target page. */
    public void abortScrollerAnimation() {
        abortScrollerAnimation(true);
    }

    /** Stops a running scroll where it is; the pending target page is dropped when asked. */
    public void abortScrollerAnimation(boolean resetNextPage) {
        // The scroll stays where it is; the next computeScrollHelper sees the scroller done and,
        // if mNextPage is still set, settles on it, so keeping the target completes the switch
        // while dropping it leaves mCurrentPage unchanged.
        mScroller.abortAnimation();
        if (resetNextPage) {
            mNextPage = INVALID_PAGE;
        }
    }

    public int getPageCount() {
        return getChildCount();
    }

    public int indexOfChild(View child) {
        return super.indexOfChild(child);
    }

    /** How many pages show at once (2 on two-panel screens). */
    public int getPanelCount() {
        return 1;
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public int getNextPage() {
        return (mNextPage != INVALID_PAGE) ? mNextPage : mCurrentPage;
    }

    public int getDestinationPage() {
        return getNextPage();
    }

    public int getPageSpacing() {
        return mPageSpacing;
    }

    public void setPageSpacing(int pageSpacing) {
        mPageSpacing = pageSpacing;
        requestLayout();
    }

    /** The page indices that show at the moment (the current page and its panel pair). */
    public IntSet getVisiblePageIndices() {
        IntSet pages = new IntSet();
        int current = getNextPage();
        int panelCount = getPanelCount();
        // Rounds the target page down to the start of its group: page 5 on two panels gives pages
        // {4, 5}, and with one panel only the page itself; the count bound leaves an odd last page
        // alone in its group.
        int first = current - current % panelCount;
        for (int i = first; i < first + panelCount && i < getPageCount(); i++) {
            pages.add(i);
        }
        return pages;
    }

    /** Runs the action on each page that shows at the moment. */
    public void forEachVisiblePage(Consumer<View> callback) {
        // Pages are visited in index order, and null pages are skipped.
        for (int i = 0; i < getPageCount(); i++) {
            if (getVisiblePageIndices().contains(i)) {
                View page = getPageAt(i);
                if (page != null) callback.accept(page);
            }
        }
    }

    // ---------------------------------------------------------------- scrolling

    public OverScroller getScroller() {
        return mScroller;
    }

    public int[] getPageScrolls() {
        return mPageScrolls;
    }

    public boolean pageScrollsInitialized() {
        // Counts as ready only when the table has one entry per current child, so adding or
        // removing a page makes it stale until the next layout.
        return mPageScrolls != null && mPageScrolls.length == getChildCount();
    }

    /** Runs the callback once the page scrolls are known (at once if they already are). */
    public void runOnPageScrollsInitialized(Runnable callback) {
        // Queued callbacks run in registration order, all together at the next updatePageScrolls.
        if (pageScrollsInitialized()) {
            callback.run();
        } else {
            mOnPageScrollsInitializedCallbacks.add(callback);
        }
    }

    /** The largest scroll of the pages (the last page's, or the first's in RTL). */
    /** Whether the pages may be dragged past their ends. */
    public void setEnableOverscroll(boolean enable) {
        mAllowOverScroll = enable;
    }

    /** Cancels a long press that started on the current page (the touch turned into a scroll). */
    public void cancelCurrentPageLongPress() {
        View page = getPageAt(getCurrentPage());
        if (page != null) {
            page.cancelLongPress();
        }
    }

    public int getMaxScroll() {
        return mMaxScroll;
    }

    /** The smallest scroll of the pages. */
    public int getMinScroll() {
        return mMinScroll;
    }

    public int getScrollForPage(int index) {
        // An index out of range or a stale table gives 0 instead of throwing, which is also the
        // first page's scroll in LTR.
        if (!pageScrollsInitialized() || index >= mPageScrolls.length || index < 0) {
            return 0;
        }
        return mPageScrolls[index];
    }

    protected int getPageWidth() {
        // The measured width split per panel plus the spacing: 1080 pixels, two panels and 20
        // spacing give 560.
        return getMeasuredWidth() / getPanelCount() + mPageSpacing;
    }

    protected void updatePageScrolls() {
        final int count = getChildCount();
        int[] scrolls = new int[count];
        final int pageWidth = getPageWidth();
        for (int i = 0; i < count; i++) {
            // Every page of a group gets its group's scroll, so both panels of a pair share one
            // value. LTR with two panels and width 560 gives pages 0 and 1 the scroll 0 and pages
            // 2 and 3 the scroll 1120; in RTL with four pages, page 0 gets (4 - 0 - 2) * 560 =
            // 1120 and page 2 gets 0.
            int page = i - i % getPanelCount();
            scrolls[i] = (mIsRtl ? count - page - getPanelCount() : page) * pageWidth;
        }
        mPageScrolls = scrolls;
        if (count > 0) {
            // Scrolls rise with the index in LTR and fall in RTL, so the two ends bound the range;
            // no pages give 0 for both.
            mMinScroll = Math.min(scrolls[0], scrolls[count - 1]);
            mMaxScroll = Math.max(scrolls[0], scrolls[count - 1]);
        } else {
            mMinScroll = mMaxScroll = 0;
        }
        if (!mOnPageScrollsInitializedCallbacks.isEmpty()) {
            // Copied and cleared before running, so the list is not changed while it is iterated
            // and each queued callback runs once.
            ArrayList<Runnable> callbacks = new ArrayList<>(mOnPageScrollsInitializedCallbacks);
            mOnPageScrollsInitializedCallbacks.clear();
            for (Runnable r : callbacks) r.run();
        }
    }

    /** Which children take a page in {@link #getPageScrolls(int[], boolean, ComputePageScrollsLogic)}. */
    public interface ComputePageScrollsLogic {
        boolean shouldIncludeView(View view);
    }

    /**
     * Fills {@code outPageScrolls} (one entry per child) with the scroll of each child's page when
     * only the children that {@code scrollLogic} includes take a page; an excluded child gets the
     * scroll of the page the next included child takes. Lays the children out first with
     * {@code layoutChildren}. Returns whether any entry changed.
     */
    public boolean getPageScrolls(int[] outPageScrolls, boolean layoutChildren,
            ComputePageScrollsLogic scrollLogic) {
        if (layoutChildren) {
            // requestLayout only schedules a layout; the values below are computed at once from
            // the current page width.
            requestLayout();
        }
        final int count = Math.min(getChildCount(), outPageScrolls.length);
        final int pageWidth = getPageWidth();
        boolean changed = false;
        int page = 0;
        for (int i = 0; i < count; i++) {
            // An excluded child gets the scroll of the next page: children A, B (GONE), C with
            // SIMPLE_SCROLL_LOGIC and width 560 give 0, 560, 560. RTL gives the same values
            // negated, and a shorter array fills only its own length.
            int scroll = (mIsRtl ? -page : page) * pageWidth;
            if (outPageScrolls[i] != scroll) {
                outPageScrolls[i] = scroll;
                changed = true;
            }
            if (scrollLogic.shouldIncludeView(getChildAt(i))) {
                page++;
            }
        }
        return changed;
    }

    /** Turns free scroll on or off; turning it off snaps to the page nearest the center. */
    public void setEnableFreeScroll(boolean freeScroll) {
        boolean wasFreeScroll = mFreeScroll;
        mFreeScroll = freeScroll;
        // Snaps only when free scroll is turned off, no drag is running and there is at least one
        // page; turning it on leaves the pages where they are.
        if (wasFreeScroll && !freeScroll && !mIsBeingDragged && getChildCount() > 0) {
            snapToPage(getPageNearestToCenterOfScreen());
        }
    }

    /** The center of the view along the scroll axis when scrolled to {@code primaryScroll}. */
    protected int getScreenCenter(int primaryScroll) {
        return primaryScroll + getMeasuredWidth() / 2;
    }

    /** How far the center of the child at {@code childIndex} lies from {@code screenCenter}. */
    protected int getDisplacementFromScreenCenter(int childIndex, int screenCenter) {
        View child = getChildAt(childIndex);
        if (child == null) {
            return 0;
        }
        // Uses the child's laid-out left edge, so it only holds after layout; a missing child
        // counts as centered.
        return child.getLeft() + child.getMeasuredWidth() / 2 - screenCenter;
    }

    /**
     * How far the page {@code v} at {@code page} is scrolled out when the view's center is at
     * {@code screenCenter}: 0 when it is centered, towards -1 or 1 as the neighbouring page comes
     * in on one side or the other.
     */
    public float getScrollProgress(int screenCenter, View v, int page) {
        int halfScreenSize = getMeasuredWidth() / 2;
        // Example: width 1080 and page 2 at scroll 2160 with neighbours 1080 apart; a screen
        // center of 3240 gives delta 540, picks page 3 (page 1 in RTL), and returns 540 / 1080 =
        // 0.5.
        int delta = screenCenter - (getScrollForPage(page) + halfScreenSize);
        int adjacentPage = (delta < 0) != mIsRtl ? page - 1 : page + 1;
        int totalDistance;
        if (adjacentPage < 0 || adjacentPage > getChildCount() - 1) {
            // With no neighbour on that side, the page's own width plus the spacing is the
            // distance, so the edge pages still reach -1 or 1.
            totalDistance = v.getMeasuredWidth() + mPageSpacing;
        } else {
            totalDistance = Math.abs(getScrollForPage(adjacentPage) - getScrollForPage(page));
        }
        // Pages of one panel group share a scroll, so the distance can be 0; the progress is then
        // 0 rather than a division by zero.
        if (totalDistance == 0) {
            return 0f;
        }
        return Math.max(-1f, Math.min(1f, delta / (float) totalDistance));
    }

    public int getPageNearestToCenterOfScreen() {
        return getPageNearestToCenterOfScreen(getScrollX());
    }

    /** The page whose center lies closest to the view's center at {@code primaryScroll}. */
    public int getPageNearestToCenterOfScreen(int primaryScroll) {
        int screenCenter = getScreenCenter(primaryScroll);
        int nearest = 0;
        int minDistance = Integer.MAX_VALUE;
        for (int i = 0; i < getChildCount(); i++) {
            int distance = Math.abs(getDisplacementFromScreenCenter(i, screenCenter));
            // Strict less-than keeps the lowest index on ties, and an empty view gives page 0.
            if (distance < minDistance) {
                minDistance = distance;
                nearest = i;
            }
        }
        return nearest;
    }

    /** Snaps to the page nearest the center of the view. */
    public void snapToDestination() {
        // snapToPage validates the page, so on two panels the nearest page is rounded down to its
        // group.
        snapToPage(getPageNearestToCenterOfScreen(), mPageSnapAnimationDuration);
    }

    /** How far the current scroll lies past the first or last page (negative before the first). */
    protected int getOverScrollAmount() {
        int scrollX = getScrollX();
        // With scrolls from 0 to 3240, a scroll of -90 gives -90 and 3300 gives 60; inside the
        // range the result is 0.
        if (scrollX < mMinScroll) {
            return scrollX - mMinScroll;
        }
        return scrollX > mMaxScroll ? scrollX - mMaxScroll : 0;
    }

    public boolean isPageInTransition() {
        // True during a finger drag or while the scroller runs, including the settle after a
        // free-scroll release.
        return mIsBeingDragged || !mScroller.isFinished();
    }

    /** Scrolls the view itself, without the paging logic subclasses add to scrollTo. */
    public void superScrollTo(int x, int y) {
        super.scrollTo(x, y);
    }

    /** A scroll to ({@code x}, {@code y}) that goes {@code amount} pixels past an end. */
    public void overScroll(int amount, int x, int y) {
        // Only the amount decides where the view ends up; x and y do not.
        dampedOverScroll(amount);
    }

    /** Moves past the end that {@code amount} points to by a third of it. */
    protected void dampedOverScroll(int amount) {
        if (amount == 0) {
            return;
        }
        // Shows a third of the overscroll past the end it points to: -90 puts the scroll at
        // mMinScroll - 30 and 60 at mMaxScroll + 20; the y scroll is kept.
        int end = amount < 0 ? mMinScroll : mMaxScroll;
        superScrollTo(end + amount / 3, getScrollY());
    }

    /** The pages shown together with the given page (its panel group). */
    public IntSet getPageIndices(int pageIndex) {
        IntSet pages = new IntSet();
        int panelCount = getPanelCount();
        // Rounds any page down to its group start: 3 on two panels gives {2, 3}; the i >= 0 check
        // drops indices below zero that a negative pageIndex can produce.
        int first = pageIndex - pageIndex % panelCount;
        for (int i = first; i < first + panelCount && i < getPageCount(); i++) {
            if (i >= 0) pages.add(i);
        }
        return pages;
    }

    /** The insets last set on the view (system bars). */
    public Rect getInsets() {
        return mInsets;
    }

    /** Height of a normal page: the measured height less the padding and the insets. */
    public int getNormalChildHeight() {
        return getMeasuredHeight() - getPaddingTop() - getPaddingBottom() - mInsets.top - mInsets.bottom;
    }

    /** Width of a normal page: the measured width less the padding and the insets. */
    public int getNormalChildWidth() {
        return getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - mInsets.left - mInsets.right;
    }

    /** Whether a finger is moving the pages at the moment (a drag of the pages runs). */
    public boolean isInMoveEvent() {
        return mIsBeingDragged && mActivePointerId != INVALID_POINTER;
    }

    public boolean isScrollFinished() {
        return mScroller.isFinished();
    }

    public void forceFinishScroller() {
        // Stops the scroller without moving further, jumps straight to a pending page
        // (setCurrentPage scrolls there at once), then ends the transition, so the end callback
        // runs even with no page pending.
        mScroller.forceFinished(true);
        if (mNextPage != INVALID_PAGE) {
            setCurrentPage(mNextPage);
        }
        pageEndTransition();
    }

    /** Makes the page the current one without scrolling to it (the scroll follows later). */
    public void setCurrentPageDirectly(int page) {
        // The scroll is left alone; the next layout, which scrolls to mCurrentPage when idle,
        // moves the view there.
        mCurrentPage = validateNewPage(page);
        mNextPage = INVALID_PAGE;
        updatePageIndicator();
    }

    public void setCurrentPage(int currentPage) {
        setCurrentPage(currentPage, INVALID_PAGE);
    }

    /** Jumps to the page without animation. */
    public void setCurrentPage(int currentPage, int overridePrevPage) {
        // A running snap is cut short and its target dropped, so the requested page wins.
        if (!mScroller.isFinished()) {
            mScroller.forceFinished(true);
            mNextPage = INVALID_PAGE;
        }
        // With no pages nothing changes, not even the previous page or the listener.
        if (getChildCount() == 0) {
            return;
        }
        // overridePrevPage lets the listener see another previous page than the current one.
        int prevPage = overridePrevPage != INVALID_PAGE ? overridePrevPage : mCurrentPage;
        mCurrentPage = validateNewPage(currentPage);
        mCurrentScrollOverPage = mCurrentPage;
        // Before the first layout the table scroll is 0.
        scrollTo(getScrollForPage(mCurrentPage), 0);
        notifyPageSwitchListener(prevPage);
        invalidate();
    }

    public void snapToPageImmediately(int whichPage) {
        setCurrentPage(whichPage);
    }

    protected int validateNewPage(int newPage) {
        // Clamps to [0, count - 1] and, on multi-panel screens, rounds down to the group start: 7
        // on six pages with two panels clamps to 5 and rounds to 4; -3 gives 0, and with no pages
        // the clamp still gives 0.
        newPage = Math.max(0, Math.min(newPage, getPageCount() - 1));
        if (getPanelCount() > 1) {
            newPage -= newPage % getPanelCount();
        }
        return newPage;
    }

    public boolean snapToPage(int whichPage) {
        return snapToPage(whichPage, mPageSnapAnimationDuration);
    }

    public boolean snapToPage(int whichPage, int duration) {
        return snapToPage(whichPage, duration, false, null);
    }

    public boolean snapToPage(int whichPage, int duration, boolean immediate,
            Interpolator interpolator) {
        whichPage = validateNewPage(whichPage);
        int newLoc = getScrollForPage(whichPage);
        // The delta is taken from the live scroll, so a snap started mid-drag covers only the
        // distance left.
        final int delta = newLoc - getScrollX();
        return snapToPage(whichPage, delta, duration, immediate);
    }

    protected boolean snapToPage(int whichPage, int delta, int duration, boolean immediate) {
        mNextPage = validateNewPage(whichPage);
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        // No distance, an immediate request or a non-positive duration jump at once: the page
        // becomes current and the listener and end hook run without a begin hook; the return says
        // whether the view moved.
        if (delta == 0 || immediate || duration <= 0) {
            scrollTo(getScrollX() + delta, 0);
            int prev = mCurrentPage;
            mCurrentPage = mNextPage;
            mNextPage = INVALID_PAGE;
            notifyPageSwitchListener(prev);
            pageEndTransition();
            return delta != 0;
        }
        // Otherwise the transition begins and the scroller takes over; computeScrollHelper moves
        // the view each frame and settles mNextPage when it finishes, while the indicator already
        // shows the target.
        pageBeginTransition();
        mScroller.startScroll(getScrollX(), 0, delta, 0, duration);
        updatePageIndicator();
        invalidate();
        return true;
    }

    public boolean scrollLeft() {
        // Moves back by a whole group whatever the layout direction: on two panels from page 4 to
        // 2; at page 0 nothing happens.
        if (getNextPage() > 0) {
            snapToPage(getNextPage() - getPanelCount());
            return true;
        }
        return false;
    }

    public boolean scrollRight() {
        // Stops once the target group is the last: six pages on two panels allow 2 to 4 but not 4
        // onward.
        if (getNextPage() < getChildCount() - getPanelCount()) {
            snapToPage(getNextPage() + getPanelCount());
            return true;
        }
        return false;
    }

    @Override
    public void computeScroll() {
        computeScrollHelper();
    }

    protected boolean computeScrollHelper() {
        // While the scroller runs the view follows its x, and the redraw makes computeScroll run
        // again on the next frame.
        if (mScroller.computeScrollOffset()) {
            if (getScrollX() != mScroller.getCurrX()) {
                scrollTo(mScroller.getCurrX(), 0);
            }
            invalidate();
            return true;
        } else if (mNextPage != INVALID_PAGE) {
            int prevPage = mCurrentPage;
            mCurrentPage = validateNewPage(mNextPage);
            mCurrentScrollOverPage = mCurrentPage;
            mNextPage = INVALID_PAGE;
            notifyPageSwitchListener(prevPage);
            if (!mIsBeingDragged) {
                pageEndTransition();
            }
            return true;
        }
        return false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mPageIndicator != null) {
            // The indicator gets the raw scroll and the whole scroll range; with one page the
            // range is 0.
            mPageIndicator.setScroll(l, mMaxScroll - mMinScroll);
        }
        int scrollOverPage = getPageNearestToScroll(l);
        // The scroll-over page changes once another page's scroll is nearer than the current
        // one's, past the halfway point, and the hook fires only on a change.
        if (scrollOverPage != INVALID_PAGE && scrollOverPage != mCurrentScrollOverPage) {
            mCurrentScrollOverPage = scrollOverPage;
            onScrollOverPageChanged();
        }
    }

    /** The page whose scroll position is closest to {@code scrollX}, or INVALID_PAGE. */
    private int getPageNearestToScroll(int scrollX) {
        if (mPageScrolls == null || mPageScrolls.length == 0) {
            return INVALID_PAGE;
        }
        int nearest = 0;
        for (int i = 1; i < mPageScrolls.length; i++) {
            // Strict comparison keeps the lowest index on ties, which for pages of one group with
            // equal scrolls means the group's first page.
            if (Math.abs(mPageScrolls[i] - scrollX) < Math.abs(mPageScrolls[nearest] - scrollX)) {
                nearest = i;
            }
        }
        return nearest;
    }

    /** The page under the scroll position changed (mCurrentScrollOverPage). */
    public void onScrollOverPageChanged() {
    }

    protected void notifyPageSwitchListener(int prevPage) {
        updatePageIndicator();
    }

    protected void pageBeginTransition() {
        mIsPageInTransition = true;
        onPageBeginTransition();
    }

    /** A page transition (a drag or a snap of the pages) began. */
    public void onPageBeginTransition() {
    }

    /** The user started to drag the pages. */
    public void onScrollInteractionBegin() {
    }

    /**
     * Starts dragging the pages once the pointer moved sideways past the touch slop scaled by
     * {@code touchSlopScale}; with {@code disallowIntercept} the parents stop intercepting then.
     */
    protected void determineScrollingStart(MotionEvent ev, float touchSlopScale,
            boolean disallowIntercept) {
        int index = ev.findPointerIndex(mActivePointerId);
        // Nothing happens when a drag is already running or the active pointer is missing from
        // this event.
        if (index < 0 || mIsBeingDragged) {
            return;
        }
        float x = ev.getX(index);
        // A scale of 1 uses the plain slop; 0.5 with a slop of 24 pixels starts the drag past 12
        // pixels.
        if (Math.abs(x - mDownMotionX) > Math.round(touchSlopScale * mTouchSlop)) {
            mIsBeingDragged = true;
            mLastMotion = x;
            if (disallowIntercept && getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            onScrollInteractionBegin();
            pageBeginTransition();
        }
    }

    /** The page transition ended: runs the one-shot end callback. */
    protected void pageEndTransition() {
        mIsPageInTransition = false;
        onPageEndTransition();
        // The callback is taken and cleared before it runs, so it fires once and a callback set
        // from inside it is not wiped by this call.
        Runnable callback = mOnPageTransitionEndCallback;
        mOnPageTransitionEndCallback = null;
        if (callback != null) {
            callback.run();
        }
    }

    protected void onPageEndTransition() {
    }

    /** Runs the callback when the current page transition ends (at once if none is running). */
    public void setOnPageTransitionEndCallback(Runnable callback) {
        // Null clears any pending callback; a new callback replaces an older one, which then never
        // runs.
        if (callback == null || !isPageInTransition()) {
            mOnPageTransitionEndCallback = null;
            if (callback != null) callback.run();
        } else {
            mOnPageTransitionEndCallback = callback;
        }
    }

    // ---------------------------------------------------------------- layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        // The spec sizes are taken as they are, whatever their mode.
        setMeasuredDimension(widthSize, heightSize);
        // Each non-GONE child gets an exact width of the padded width split per panel: 1080 with
        // no padding on two panels gives 540 each, placed 560 apart when the spacing is 20;
        // negative sizes clamp to 0.
        int childWidth = (widthSize - getPaddingLeft() - getPaddingRight()) / getPanelCount();
        int childHeight = heightSize - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) continue;
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, childWidth), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, childHeight), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int count = getChildCount();
        final int pageWidth = getPageWidth();
        int childLeft = getPaddingLeft();
        final int childTop = getPaddingTop();
        for (int i = 0; i < count; i++) {
            // In RTL the last child is placed first, so child indices run right to left; a GONE
            // child still takes its slot, since childLeft advances for it.
            int index = mIsRtl ? count - 1 - i : i;
            View child = getChildAt(index);
            if (child.getVisibility() != GONE) {
                child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(),
                        childTop + child.getMeasuredHeight());
            }
            childLeft += pageWidth;
        }
        // The table is rebuilt before the jump so getScrollForPage reads the new values; only when
        // idle, with no scroll and no pending page, is the view put back on the current page, so a
        // relayout does not disturb a running snap.
        updatePageScrolls();
        if (mScroller.isFinished() && mNextPage == INVALID_PAGE && count > 0) {
            mCurrentPage = validateNewPage(mCurrentPage);
            scrollTo(getScrollForPage(mCurrentPage), 0);
        }
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        updatePageIndicator();
        invalidate();
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        // The current page is clamped again so it never points past the last page; the scroll
        // waits for the next layout.
        mCurrentPage = validateNewPage(mCurrentPage);
        updatePageIndicator();
        invalidate();
    }

    public void setInsets(Rect insets) {
        mInsets.set(insets);
    }

    // ---------------------------------------------------------------- touch

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        acquireVelocityTrackerAndAddMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownMotionX = mLastMotion = ev.getX();
                mDownMotionY = ev.getY();
                mLastMotionRemainder = 0;
                mTotalMotion = 0;
                mActivePointerId = ev.getPointerId(0);
                // A touch that lands while the scroller still runs counts as a drag at once, so it
                // catches the moving pages instead of reaching a child; returning true sends the
                // rest of the gesture to onTouchEvent.
                mIsBeingDragged = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                if (mActivePointerId != INVALID_POINTER) {
                    int index = ev.findPointerIndex(mActivePointerId);
                    // A drag starts once the pointer has moved more than the slop sideways from
                    // where it went down.
                    if (index >= 0 && Math.abs(ev.getX(index) - mDownMotionX) > mTouchSlop) {
                        mIsBeingDragged = true;
                        mLastMotion = ev.getX(index);
                        pageBeginTransition();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                resetTouchState();
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no pages the touch is refused.
        if (getChildCount() <= 0) return false;
        acquireVelocityTrackerAndAddMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    // Catching moving pages stops them where they are; mNextPage stays set, so the
                    // next computeScroll settles on it.
                    mScroller.abortAnimation();
                }
                mDownMotionX = mLastMotion = ev.getX();
                mLastMotionRemainder = 0;
                mTotalMotion = 0;
                mActivePointerId = ev.getPointerId(0);
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = ev.findPointerIndex(mActivePointerId);
                if (index < 0) break;
                float x = ev.getX(index);
                if (!mIsBeingDragged && Math.abs(x - mDownMotionX) > mTouchSlop) {
                    mIsBeingDragged = true;
                    pageBeginTransition();
                }
                if (mIsBeingDragged) {
                    // The fractional part of each move carries forward: a move of 2.6 pixels
                    // scrolls 2 and keeps 0.6, so a next move of 0.5 totals 1.1 and scrolls 1.
                    // Moves under a pixel leave mLastMotion in place until they add up.
                    float delta = mLastMotion + mLastMotionRemainder - x;
                    mTotalMotion += Math.abs(delta);
                    if (Math.abs(delta) >= 1f) {
                        scrollBy((int) delta, 0);
                        mLastMotion = x;
                        mLastMotionRemainder = delta - (int) delta;
                    }
                }
                break;
            }
            case MotionEvent.ACTION_UP:
                if (mIsBeingDragged) {
                    int velocity = 0;
                    if (mVelocityTracker != null) {
                        // Pixels per second capped at the maximum; negative means the finger moved
                        // left.
                        mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                        velocity = (int) mVelocityTracker.getXVelocity(mActivePointerId);
                    }
                    int page = getNextPage();
                    boolean fling = Math.abs(velocity) > mFlingThresholdVelocity;
                    mLastTouchWasFling = fling;
                    if (mFreeScroll) {
                        // The pages stay where the drag left them, or a fling carries them on;
                        // past either end the scroller brings them back to that end.
                        mScroller.fling(getScrollX(), fling ? -velocity : 0, mMinScroll,
                                mMaxScroll, 0);
                        // The target is the page nearest the center at the scroller's final x, so
                        // getNextPage and the indicator point where the pages will rest.
                        mNextPage = validateNewPage(
                                getPageNearestToCenterOfScreen(mScroller.getFinalX()));
                        invalidate();
                        resetTouchState();
                        break;
                    }
                    float moved = ev.getX() - mDownMotionX;
                    // A fling, or a drag past half a page, moves one group on: direction comes
                    // from the velocity for a fling and from the distance otherwise, reversed in
                    // RTL. For example, LTR from page 2 with page width 560 and a slow 300-pixel
                    // drag left: 300 is over 280, so one panel moves to page 3.
                    if (fling || Math.abs(moved) > getPageWidth() / 2f) {
                        boolean toNext = (fling ? velocity < 0 : moved < 0) != mIsRtl;
                        page += toNext ? getPanelCount() : -getPanelCount();
                    }
                    // Without that the pages snap back to where they started, and snapToPage
                    // clamps a step past either end.
                    snapToPage(page);
                }
                resetTouchState();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    // A cancelled drag snaps back to the target page.
                    snapToPage(getNextPage());
                }
                resetTouchState();
                break;
        }
        return true;
    }

    protected void acquireVelocityTrackerAndAddMovement(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    protected void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.clear();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /** Snaps to the page after a fling of the given velocity (the usual snap duration). */
    protected boolean snapToPageWithVelocity(int whichPage, int velocity) {
        return snapToPage(whichPage);
    }

    /** Hooks for subclasses: a scroll by the user ends (with the release velocity when known). */
    protected void onScrollInteractionEnd() {
    }

    protected void onScrollInteractionEnd(float velocity) {
        onScrollInteractionEnd();
    }

    public void resetTouchState() {
        // The tracker is recycled so the next gesture gets a fresh one from
        // acquireVelocityTrackerAndAddMovement.
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
        mIsBeingDragged = false;
        mActivePointerId = INVALID_POINTER;
    }

    public boolean isHandlingTouch() {
        return mIsBeingDragged;
    }

    public boolean isLayoutRtl() {
        return mIsRtl;
    }

    /** What the last computation of the page scrolls found, for the next layout to compare. */
    public static class PageScrollsResult {
        public boolean pageScrollChanged;
        public boolean orientationChange;
        public com.android.launcher3.touch.PagedOrientationHandler pagedOrientationHandler;

        public PageScrollsResult() {
        }

        public PageScrollsResult(boolean pageScrollChanged, boolean orientationChange,
                com.android.launcher3.touch.PagedOrientationHandler handler) {
            // Both constructors leave the object refillable through update, so one instance can be
            // reused across layouts.
            update(pageScrollChanged, orientationChange, handler);
        }

        public void update(boolean pageScrollChanged, boolean orientationChange,
                com.android.launcher3.touch.PagedOrientationHandler handler) {
            this.pageScrollChanged = pageScrollChanged;
            this.orientationChange = orientationChange;
            this.pagedOrientationHandler = handler;
        }

        @Override
        public String toString() {
            return "PageScrollsResult{changed=" + pageScrollChanged + ", orientationChange="
                    + orientationChange + "}";
        }
    }
}
