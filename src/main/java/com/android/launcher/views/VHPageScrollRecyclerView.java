/*
 * A RecyclerView that pages one item at a time. Items run horizontally in portrait and vertically
 * in landscape, and the list snaps to a page boundary when a touch ends. Touch events feed a
 * VelocityTracker; on up or cancel, the velocity along the active axis picks a destination page,
 * and snapToPage smooth-scrolls there with a duration set on the layout manager. A scroll listener
 * reports idle and dragging states and tells idle listeners whether pages exist before and after
 * the visible ones. It also forwards the selected page, state changes and the fractional offset to
 * an optional PageAdapter. mPageWidth is cached in onLayout and drives all snapping math, so a
 * release before any layout has set it does not snap.
 */
package com.android.launcher.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.common.util.ScreenUtils;
import com.android.launcher3.Utilities;
import com.oplus.basecommon.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class VHPageScrollRecyclerView extends RecyclerView implements NestedScrollingChildView {

    /**
     * Called on each settle to idle. hasPrevious is true when the first visible item is past
     * position 0; hasNext is true when the last visible item comes before the final page.
     */
    public interface OnScrollIdleStateListener {
        void onScrollIdle(boolean hasPrevious, boolean hasNext);
    }

    public interface OnScrollDraggingStateListener {
        void onScrollDragging();
    }

    /**
     * Receives page events from the scroll listener: onPageSelected with mCurrentPage on idle,
     * every scroll state change, and the position, fraction and pixels the first visible page has
     * scrolled out.
     */
    public interface PageAdapter{

        public void onPageSelected(int position);

        public void onPageScrollStateChanged(int state);

        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
    }

    private static final boolean DEBUG_SCROLL = false;
    private static final String TAG = "VHPageScrollRecyclerView";

    /**
     * Used by snapToPage when mStableAnimationDuration is set. Otherwise the duration is the
     * distance times ANIMATION_OFFSET_FACTOR, with a floor of 120.
     */
    private static final int STABLE_ANIMATION_DURATION = 360;
    private static final float ANIMATION_OFFSET_FACTOR = 0.3f;

    /**
     * Velocity in pixels per second, because the tracker is computed over ONE_SECOND. Above this,
     * a release snaps in the fling direction instead of to the nearest page.
     */
    private static final int SNAP_VELOCITY = 200;
    private static final int ONE_SECOND = 1000;

    private List<OnScrollIdleStateListener> mScrollIdleListener = new ArrayList<>();
    private OnScrollDraggingStateListener mScrollDraggingListener;

    private int mOrientation;
    private VelocityTracker mVelocityTracker;

    protected VHLinearLayoutManager mLayoutManager;
    /**
     * Size of one page along the scroll axis; 0 means it is not measured yet.
     */
    protected int mPageWidth;

    protected boolean mIsRTL;
    protected boolean mStableAnimationDuration;

    /**
     * Logical page index last set by snapToPage or setCurrentPage. The idle callback skips
     * onPageSelected while it is -1.
     */
    private int mCurrentPage;

    private PageAdapter mPageAdapter;

    public VHPageScrollRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VHPageScrollRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The starting orientation is kept so onLayout can detect a rotation. Landscape uses a
        // vertical list and portrait a horizontal one.
        mOrientation = context.getResources().getConfiguration().orientation;
        int orientation = ScreenUtils.isLandscape(mOrientation) ? RecyclerView.VERTICAL : RecyclerView.HORIZONTAL;
        mLayoutManager = new VHLinearLayoutManager(getContext(), orientation, false);
        mIsRTL = Utilities.isRtl(context.getResources());
        setLayoutManager(mLayoutManager);
        setHasFixedSize(true);
        // Removed again in onDetachedFromWindow.
        addOnScrollListener(mOnScrollListener);
    }

    /**
     * Returns {hasPrevious, hasNext}. With 5 pages and items 2..3 visible it gives {true, true};
     * with only item 0 visible, {false, true}. NO_POSITION (-1) gives false for both.
     */
    private boolean[] checkItemVisibleInfo() {
        int leftVisibleItemPostion = mLayoutManager.findFirstVisibleItemPosition();
        int rightVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
        return new boolean[]{leftVisibleItemPostion > 0, (rightVisibleItemPosition >= 0) && (rightVisibleItemPosition < (getPageCount() - 1))};
    }

    private RecyclerView.OnScrollListener mOnScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Idle listeners run before onPageSelected, and onPageScrollStateChanged runs last for
            // every state.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                dispatchScrollIdle(VHPageScrollRecyclerView.this);
                if (mPageAdapter != null && mCurrentPage != -1){
                    mPageAdapter.onPageSelected(mCurrentPage);
                }
            } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                if (null != mScrollDraggingListener) {
                    mScrollDraggingListener.onScrollDragging();
                }
            }
            if (mPageAdapter != null){
                mPageAdapter.onPageScrollStateChanged(newState);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            updatePageScroll(VHPageScrollRecyclerView.this);
        }
    };

    public static void dispatchScrollIdle(VHPageScrollRecyclerView pageScrollRecyclerView){
        pageScrollRecyclerView.dispatchScrollIdleState();
    }

    /**
     * Visibility is recomputed for each listener, so with no listeners nothing is queried. Locked
     * on this, like add and remove.
     */
    private synchronized void dispatchScrollIdleState() {
        for (OnScrollIdleStateListener listener : mScrollIdleListener) {
            boolean[] visibleInfos = checkItemVisibleInfo();
            listener.onScrollIdle(visibleInfos[0], visibleInfos[1]);
        }
    }

    private int computeScrollOffset(boolean onVertical) {
        if (onVertical) {
            return computeVerticalScrollOffset();
        } else {
            return computeHorizontalScrollOffset();
        }
    }

    public static void updatePageScroll(VHPageScrollRecyclerView pageScrollRecyclerView){
        pageScrollRecyclerView.handleScroll();
    }

    /**
     * Size of the first attached child along the orientation. With no children it falls back to
     * the layout manager's width, even when vertical.
     */
    private int getScrollPageDistance() {
        if (mLayoutManager.getChildCount() > 0) {
            View view = mLayoutManager.getChildAt(0);
            return mLayoutManager.getOrientation() == HORIZONTAL ? view.getWidth() : view.getHeight();
        }
        LogUtils.i(TAG, "getScrollPageDistance no child, this = " + this);
        return mLayoutManager.getWidth();
    }

    /**
     * Skipped when there is no adapter, no visible item, no view for it, or a zero-size page.
     */
    private void handleScroll(){
        if (mPageAdapter == null) {
            return;
        }

        final int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
        if (firstVisibleItemPosition == RecyclerView.NO_POSITION) {
            return;
        }

        final View view = mLayoutManager.findViewByPosition(firstVisibleItemPosition);
        if (view == null) {
            return;
        }

        final boolean vertical = mLayoutManager.getOrientation() == VERTICAL;
        final int width = vertical ? view.getHeight() : view.getWidth();
        if (width == 0) {
            return;
        }

        // The negated leading edge (left, or top when vertical) is how far the first visible page
        // has scrolled out of view. For a 1080 px page whose left is -270, the offset is
        // 270 / 1080 = 0.25.
        final int paddingLeft = vertical ? -view.getTop() : -view.getLeft();
        final float offset = paddingLeft / (float) width;
        // Offsets outside 0..1 are dropped, for example when the page's leading edge lies inside
        // the view.
        if (offset >= 0 && offset <= 1) {
            mPageAdapter.onPageScrolled(firstVisibleItemPosition, offset, paddingLeft);
        }
    }

    @Override
    public boolean isScrolledToStart() {
        return mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0;
    }

    @Override
    public boolean isScrolledToEnd() {
        // With an empty adapter, both sides are -1, so this reports true; isScrolledToStart
        // reports false in that case.
        return mLayoutManager.findLastCompletelyVisibleItemPosition() == mLayoutManager.getItemCount() - 1;
    }

    public void hide() {
        // Jumps to position 0 without animation; mCurrentPage is left unchanged.
        scrollToPosition(0);
    }

    /**
     * Created lazily on the first event, then released on up or cancel.
     */
    private void obtainVelocityTracker(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Landscape reads Y because the list scrolls vertically there.
     */
    private float getVelocity(boolean landscape, VelocityTracker velocityTracker) {
        if (velocityTracker == null){
            LogUtils.i(TAG, "getVelocity, tracker is null!");
            return 0;
        }
        float velocity;
        if (landscape) {
            velocity = velocityTracker.getYVelocity();
        } else {
            velocity = velocityTracker.getXVelocity();
        }
        return velocity;
    }

    /**
     * Example with a 1000 px page and an offset of 1300: a velocity above 200 gives 1300/1000 = 1;
     * one below -200 gives 2300/1000 = 2; otherwise (1300+500)/1000 = 1.8 truncates to 1, while an
     * offset of 1600 would give 2.
     */
    private void snapToDestination(boolean landscape, int velocity) {
        if (mPageWidth == 0) {
            LogUtils.i(TAG, "snapToDestination, page width is 0!");
            return;
        }
        int scrollOffset = computeScrollOffset(landscape);
        int destination;
        if (velocity > SNAP_VELOCITY) {
            destination = scrollOffset / mPageWidth;
        } else if (velocity < -SNAP_VELOCITY) {
            destination = (scrollOffset + mPageWidth) / mPageWidth;
        } else {
            destination = (int) ((scrollOffset + (float) mPageWidth / 2) / mPageWidth);
        }
        // snapToPage takes a logical index and mirrors it back for RTL. The index is mirrored here
        // first, so the target offset is destination * mPageWidth in both directions.
        snapToPage(landscape, mIsRTL ? (getPageCount() - 1 - destination) : destination);
    }

    /**
     * Null and duplicate listeners are ignored.
     */
    public synchronized void addScrolledItemVisibleChangeListener(OnScrollIdleStateListener l) {
        if (l != null && !mScrollIdleListener.contains(l)) {
            mScrollIdleListener.add(l);
        }
    }

    public int getCurrentPage() {
        return mCurrentPage;
    }

    public int getPageCount() {
        RecyclerView.Adapter adapter = getAdapter();
        return adapter != null ? adapter.getItemCount() : 0;
    }

    public boolean isLandScape() {
        return ScreenUtils.isLandscape(getContext());
    }

    @Override
    public void onDetachedFromWindow() {
        removeOnScrollListener(mOnScrollListener);
        super.onDetachedFromWindow();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // On rotation, the axis is switched and the width is cleared so the next step re-measures
        // it.
        if (changed) {
            int orientation = getResources().getConfiguration().orientation;
            if (mOrientation != orientation) {
                mOrientation = orientation;
                boolean landscape = ScreenUtils.isLandscape(orientation);
                mLayoutManager.setOrientation(landscape ? RecyclerView.VERTICAL : RecyclerView.HORIZONTAL);
                mPageWidth = 0;
            }
        }

        // The page width is cached at the first layout where it is still 0, and again after an
        // orientation change. Other changes in page size are not picked up here.
        if (mPageWidth == 0) {
            mPageWidth = getScrollPageDistance();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // super runs first so RecyclerView still drags and flings. The method returns true for
        // every non-null event.
        super.onTouchEvent(e);
        obtainVelocityTracker(e);
        if (e == null) {
            return false;
        }
        int action = e.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                VelocityTracker velocityTracker = mVelocityTracker;
                // ONE_SECOND makes the velocity pixels per second, matching SNAP_VELOCITY.
                velocityTracker.computeCurrentVelocity(ONE_SECOND);
                boolean landscape = isLandScape();
                float velocity = getVelocity(landscape, velocityTracker);
                snapToDestination(landscape, (int) velocity);
                releaseVelocityTracker();
                break;
        }

        return true;
    }

    public synchronized void removeScrolledItemVisibleChangeListener(OnScrollIdleStateListener l) {
        if (l != null && mScrollIdleListener.contains(l)) {
            mScrollIdleListener.remove(l);
        }
    }

    public void setCurrentPage(int page) {
        mCurrentPage = page;
    }

    public void setPageAdapter(PageAdapter pageAdapter) {
        mPageAdapter = pageAdapter;
    }

    public void setScrollDraggingListener(OnScrollDraggingStateListener l) {
        this.mScrollDraggingListener = l;
    }

    /**
     * Scrolls 1 px toward the target, then snaps. In RTL the next page is the lower index.
     */
    public void snapToNextPage() {
        boolean vertical = isLandScape();
        boolean horizontal = !vertical;
        if (mIsRTL) {
            scrollBy(vertical ? 0 : -1, vertical ? -1 : 0);
            snapToPage(vertical, mCurrentPage - 1);
        } else {
            scrollBy(horizontal ? 1 : 0, horizontal ? 0 : 1);
            snapToPage(vertical, mCurrentPage + 1);
        }
    }

    public void snapToPage(boolean landscape, int page) {
        // The request is clamped. With 4 pages, 7 becomes 3 and -2 becomes 0. An empty adapter
        // clamps to 0.
        page = Math.max(0, Math.min(page, getPageCount() - 1));
        int currentOffset = computeScrollOffset(landscape);
        int destination;
        if (mIsRTL) {
            // RTL mirrors the offset. With 4 pages of 1000 px, page 1 sits at 2000.
            destination = (getPageCount() - 1 - page) * mPageWidth;
        } else {
            destination = page * mPageWidth;
        }

        if (destination != currentOffset) {
            int duration;
            // mCurrentPage changes only when a scroll is started; the else branch leaves it as it
            // was.
            mCurrentPage = page;
            if (mStableAnimationDuration) {
                duration = STABLE_ANIMATION_DURATION;
            } else {
                // Example: 1000 px away gives 300; 200 px away gives 60, which is raised to 120.
                duration = Math.max((int) (Math.abs(destination - currentOffset) * ANIMATION_OFFSET_FACTOR), 120);
            }
            RecyclerView.LayoutManager layoutManager = getLayoutManager();
            if (layoutManager != null) {
                VHLinearLayoutManager linearLayoutManager = (VHLinearLayoutManager) layoutManager;
                linearLayoutManager.setScrollTime(duration);
            }
            smoothScrollToPosition(page);
            invalidate();
        } else {
            // Already on target, so any running scroll is stopped instead of started.
            if (mVelocityTracker != null) {
                mVelocityTracker.computeCurrentVelocity(ONE_SECOND);
            }
            stopScroll();
            invalidate();
        }
    }

    /**
     * Mirror of snapToNextPage. In RTL the previous page is the higher index.
     */
    public void snapToPrePage() {
        boolean vertical = isLandScape();
        boolean horizontal = !vertical;
        if (mIsRTL) {
            scrollBy(horizontal ? 1 : 0, horizontal ? 0 : 1);
            snapToPage(vertical, mCurrentPage + 1);
        } else {
            scrollBy(vertical ? 0 : -1, vertical ? -1 : 0);
            snapToPage(vertical, mCurrentPage - 1);
        }
    }
}
