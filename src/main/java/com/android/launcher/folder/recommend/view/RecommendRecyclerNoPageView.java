/*
 * A RecyclerView for folder recommendations that scrolls freely and also jumps a page at a time on
 * request. Each constructor runs init, which installs a linear layout manager whose orientation
 * argument depends on screen orientation and whose RTL flag is fixed at that moment. Layout is
 * suppressed while the view is hidden and restored only when scrollEnable is set. snapToNextPage
 * and snapToPage run smooth scrolls that align the target item with the leading edge. onMeasure
 * passes the measured width to the adapter so item widths follow the view.
 */
package com.android.launcher.folder.recommend.view;

import android.animation.Animator;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.common.util.ScreenUtils;
import com.android.launcher.folder.download.FolderRecommendUtils;
import com.android.launcher.views.NestedScrollingChildView;
import com.android.launcher.views.VHLinearLayoutManager;
import com.android.launcher.views.VHLinearSmoothScroller;
import com.android.launcher3.Utilities;

public class RecommendRecyclerNoPageView extends RecyclerView implements NestedScrollingChildView,
        RecommendViewMethods{
    private static String TAG = "RecommendRecyclerNoPageView";
    public VHLinearLayoutManager mLayoutManager;
    private int mOrientation;
    private static final int STABLE_ANIMATION_DURATION = 360;
    private static final boolean DEBUG_SCROLL = false;
    /**
     * Whether layout is unsuppressed when the view becomes visible again; false leaves it
     * suppressed.
     */
    private boolean scrollEnable;
    protected boolean mStableAnimationDuration;
    private Animator mOpenedAnimator;
    private boolean mIsRTL;
    private int mCurrentPosition;

    private int mRecommendItem;


    private RecommendRecyclerNoPageView.OnSnapToDestPageListener mDestPageListener;

    public RecommendRecyclerNoPageView(Context context) {
        super(context);
        init(context);
    }


    public static void suppressScrollLayout(RecommendRecyclerNoPageView view) {
        view.suppressLayout(true);
    }

    public static void restoreScrollLayout(RecommendRecyclerNoPageView view) {
        // Unsuppresses only when scrolling is enabled, so a disabled list stays frozen after
        // becoming visible.
        view.suppressLayout(!view.scrollEnable);
    }


    private void init(Context context) {
        mOrientation = mContext.getResources().getConfiguration().orientation;
        boolean isLandscape = ScreenUtils.isLandscape(mOrientation);
        mIsRTL = Utilities.isRtl(context.getResources());
        // The orientation argument is 1 in landscape and 0 otherwise; isLayoutRTL stays pinned to
        // the direction read here for the life of the view.
        mLayoutManager = new VHLinearLayoutManager(mContext, isLandscape ? 1 : 0, false) {
            @Override
            public boolean isLayoutRTL() {
                return mIsRTL;
            }
        };
        this.mStableAnimationDuration = true;
        setLayoutManager(mLayoutManager);
    }

    public void addLastPageListener(RecommendRecyclerNoPageView.OnSnapToDestPageListener listener) {
        this.mDestPageListener = listener;
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public int getPosition(View child) {
        // Reads the layout position from the child's params, so the child must be attached to this
        // RecyclerView.
        return ((LayoutParams) child.getLayoutParams()).getViewLayoutPosition();
    }


    public boolean isScrolledToEnd() {
        return mLayoutManager.findLastCompletelyVisibleItemPosition() ==
                mLayoutManager.getItemCount() - 1;
    }

    public boolean isScrolledToStart() {
        return mLayoutManager.findFirstCompletelyVisibleItemPosition() == 0;
    }


    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        Adapter adapter = getAdapter();
        if (adapter instanceof RecommendEntryNoPageAdapter) {
            RecommendEntryNoPageAdapter recommendEntryNoPageAdapter = (RecommendEntryNoPageAdapter) adapter;
            int measuredWidth = getMeasuredWidth();
            // The adapter sizes its items from this width, so it is refreshed on every measure
            // pass.
            recommendEntryNoPageAdapter.updateItemListWidth(measuredWidth);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event == null) {
            return false;
        }
        // On this device class, MOVE is consumed without reaching RecyclerView, so finger drags do
        // not scroll. UP and CANCEL stop any non-touch nested scroll before normal handling.
        if (FolderRecommendUtils.isDomesticTablet()) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    //国内平板上发生意外情况就停止滑动
                    stopNestedScroll(ViewCompat.TYPE_NON_TOUCH);
                    break;
                case MotionEvent.ACTION_UP:
                    stopNestedScroll(ViewCompat.TYPE_NON_TOUCH);
                    break;
                default:
                    break;
            }
            return super.onTouchEvent(event);
        } else {
            // Elsewhere RecyclerView handles every event, the event is always reported as
            // consumed, and release or cancel stops the non-touch nested scroll.
            super.onTouchEvent(event);
            int rawAction = event.getActionMasked();
            if (rawAction == MotionEvent.ACTION_UP || rawAction == MotionEvent.ACTION_CANCEL) {
                stopNestedScroll(ViewCompat.TYPE_NON_TOUCH);
            }
            return true;
        }
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        // Posted so the suppress change runs after the current visibility dispatch; hidden views
        // are frozen, and visible ones are restored according to scrollEnable.
        if (visibility != VISIBLE) {
            post(() -> suppressScrollLayout(this));
        } else {
            post(() -> restoreScrollLayout(this));
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    @Override
    public void resetCurrentPage(int page) {

    }

    public void setCurrentPosition(int currentPos) {
        mCurrentPosition = currentPos;
    }

    public void setScrollEnable(boolean enable) {
        scrollEnable = enable;
        // Disabling only records the flag; suppression follows when the view is next hidden, and
        // the restore step then keeps it.
        if (enable) {
            suppressLayout(false);
        }
    }

    /**
     * Jumps one page forward from the first attached child and wraps to item 0 when the next page
     * would start past the end. With 4 items per page and 10 items, a first child at 4 targets 8;
     * at 8, the target 8 + 4 = 12 is not below 10, so it returns to 0.
     */
    public void snapToNextPage() {
        mRecommendItem = getAdapter().getItemCount();
        View child = getChildAt(0);
        int position0InFolder = getPosition(child);
        final VHLinearSmoothScroller smoothScroller = new VHLinearSmoothScroller(getContext()) {
            @Override
            public PointF computeScrollVectorForPosition(int targetPosition) {
                return mLayoutManager.computeScrollVectorForPosition(targetPosition);
            }

            @Override
            public int getHorizontalSnapPreference() {
                // Aligns the target with the leading edge: start in left-to-right, end in
                // right-to-left.
                return Utilities.isRtl(RecommendRecyclerNoPageView.this.getContext().getResources()) ? SNAP_TO_END : SNAP_TO_START;
            }
        };

        //跳页的起始页（第一页）
        int positionIndex = 0;
        if (position0InFolder + FolderRecommendUtils.getFooterItemCountOnePage() < mRecommendItem) {
            //最后一页显示的item可能不足一页
            positionIndex = position0InFolder + FolderRecommendUtils.getFooterItemCountOnePage();
        }

        // Fixed 360 ms scroll time, whatever the distance.
        smoothScroller.setScrollTime(STABLE_ANIMATION_DURATION);
        smoothScroller.setTargetPosition(positionIndex);
        mLayoutManager.startSmoothScroll(smoothScroller);
        invalidate();
    }

    /**
     * Scrolls to the given adapter position with the same timing and leading-edge alignment as
     * snapToNextPage.
     */
    public void snapToPage(boolean canSkip, int position) {
        VHLinearSmoothScroller smooth = new VHLinearSmoothScroller(getContext()) {
            @Override
            public int getHorizontalSnapPreference() {
                return Utilities.isRtl(RecommendRecyclerNoPageView.this.mContext.getResources()) ? SNAP_TO_END : SNAP_TO_START;
            }
        };
        smooth.setScrollTime(STABLE_ANIMATION_DURATION);
        smooth.setTargetPosition(position);
        mLayoutManager.startSmoothScroll(smooth);
    }

    @Override
    public void updatePageWidth() { }

    public interface OnSnapToDestPageListener {
        void onSnapToDestPage(int skipPage, int skipPosition);
    }

    public RecommendRecyclerNoPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecommendRecyclerNoPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }
}
