/*
 * Pages through the recommendation pages, keeps page indices wrapped to the page count, and
 * cross-fades the two pages on screen during a scroll. A scroll listener, added on attach and
 * removed on detach, sets each page's alpha from how far the first visible page's right edge sits
 * into the page width. snapToPage reports real page changes to one OnSnapToDestPageListener, and
 * snapToNextPage wraps from the last page to the first. showWithAnimation plays the first page's
 * staggered entrance from RecommendItemsLayout and runs a callback at its end.
 */
package com.android.launcher.folder.recommend.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.android.common.config.AnimationConstant;
import com.android.common.debug.LogUtils;
import com.android.launcher.views.VHPageScrollRecyclerView;

public class RecommendRecyclerView extends VHPageScrollRecyclerView
        implements RecommendViewMethods {
    private static final String TAG = "RecommendRecyclerView";
    private static final float FLOAT_1 = 1f;

    private Animator mOpenedAnimator;
    private OnSnapToDestPageListener mDestPageListener;

    public RecommendRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mStableAnimationDuration = true;
    }

    public RecommendRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mStableAnimationDuration = true;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Width can still be 0 before the first layout; updatePageWidth re-reads it from a posted
        // call after the pending layout.
        mPageWidth = getWidth();
        addOnScrollListener(mOnScrollListener);
        setNestedScrollingEnabled(true);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeOnScrollListener(mOnScrollListener);
    }

    @Override
    public void onVisibilityChanged(@NonNull View changedView, int visibility) {
        if (visibility != VISIBLE) {
            // Layout is frozen once the view has been hidden, from a posted call so that the
            // current pass completes first; becoming visible or setScrollEnable(true) lifts it.
            post(this::suppressLayoutAfterVisible);
        } else {
            post(() -> suppressLayout(false));
        }
        super.onVisibilityChanged(changedView, visibility);
    }

    private void suppressLayoutAfterVisible() {
        suppressLayout(true);
    }

    @Override
    public void snapToNextPage() {
        int pageCount = getPageCount();
        // Returning here also avoids the modulo by zero below.
        if (pageCount == 0) {
            LogUtils.d(TAG, "snap to next page, page count is 0");
            return;
        }
        boolean isLandScape = isLandScape();
        // Nudges one pixel along the paging axis, y in landscape and x otherwise, before snapping.
        scrollBy(isLandScape ? 0 : 1, isLandScape ? 1 : 0);
        // With 5 pages and current page 4, (4 + 1) % 5 wraps to page 0.
        snapToPage(isLandScape, (getCurrentPage() + 1) % pageCount);
    }

    private void updatePageWidthFromWidth() {
        mPageWidth = getWidth();
    }

    @Override
    public void updatePageWidth() {
        post(this::updatePageWidthFromWidth);
    }

    @Override
    public void resetCurrentPage(int page) {
        setCurrentPage(page);
    }

    public void addLastPageListener(OnSnapToDestPageListener destPageListener) {
        // Holds a single listener; a later call replaces the earlier one.
        mDestPageListener = destPageListener;
    }

    @Override
    public void snapToPage(boolean isScrollX, int pageIndex) {
        // Taken before super moves the page; both indices are wrapped, and the listener is skipped
        // when the target is already current.
        int lastCurIndex = getCurrentPage();
        super.snapToPage(isScrollX, pageIndex);
        if (lastCurIndex == pageIndex) {
            return;
        }
        if (mDestPageListener != null) {
            mDestPageListener.onSnapToDestPage(lastCurIndex, getCurrentPage());
        }
    }

    public int getActualCurrentPage() {
        // The raw index from the base class, not wrapped by the page count.
        return super.getCurrentPage();
    }

    @Override
    public int getCurrentPage() {
        int pageCount = getPageCount();
        // Raw page 7 with 5 pages reports 2; with no pages it reports 0 instead of dividing by
        // zero.
        return pageCount == 0 ? 0 : super.getCurrentPage() % pageCount;
    }

    @Override
    public int getPageCount() {
        // Each adapter item is a page; before an adapter is set the maximum of 5 is assumed.
        return getAdapter() != null ? getAdapter().getItemCount()
                : RecommendEntryAdapter.ITEMS_PAGE_NUM;
    }

    public boolean isLastPage() {
        // With no pages, current 0 never equals -1, so this is false.
        return getCurrentPage() == (getPageCount() - 1);
    }

    public void setScrollEnable(boolean canScrollHorizontal) {
        // Only enabling has an effect: it lifts the layout suppression set when the view was
        // hidden; false leaves the state as it is.
        if (canScrollHorizontal) {
            suppressLayout(false);
        }
    }

    /**
     * 打开文件夹的动画实现
     */
    public Animator showWithAnimation(Runnable animEnd) {
        // Cancelling also fires the old animator's onAnimationEnd, so the previous caller's
        // callback still runs.
        if (AnimationConstant.isAnimatorRunning(mOpenedAnimator)) {
            mOpenedAnimator.cancel();
        }
        final int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();

        LogUtils.d(TAG, "showWithAnimation, firstVisibleItem = " + firstVisibleItem
                + ", child count = " + this.getChildCount());
        if (firstVisibleItem >= 0) {
            // Child 0 is the first attached page; its alpha is reset because the scroll cross-fade
            // may have left it partly transparent.
            View child = this.getChildAt(0);
            if (child instanceof RecommendItemsLayout) {
                child.setAlpha(1f);
                mOpenedAnimator = ((RecommendItemsLayout) child).buildShowAnimatorAfterOpened();
                // With no item views nothing starts and animEnd is not run.
                if (mOpenedAnimator == null) {
                    return mOpenedAnimator;
                }
                mOpenedAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Runs after the entrance finishes or is cancelled.
                        if (animEnd != null) {
                            animEnd.run();
                        }
                    }
                });
                mOpenedAnimator.start();
            }
        }
        // If no page view is attached, the field is returned as it already was, which may be null.
        return mOpenedAnimator;
    }

    private final RecyclerView.OnScrollListener mOnScrollListener = new OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            final int firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
            final int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            View firstVisibleView = RecommendRecyclerView.this.getChildAt(0);
            // Offsetting by the first visible position turns the adapter position into an index
            // among the attached children.
            View lastVisibleView = RecommendRecyclerView.this.mLayoutManager
                    .getChildAt(lastVisibleItem - firstVisibleItem);
            // Fading applies only while two distinct pages are on screen.
            if (firstVisibleView == null
                    || firstVisibleView == lastVisibleView || lastVisibleView == null) {
                return;
            }
            final float globalLastVisiblePercent =
                    firstVisibleView.getRight() % mPageWidth * FLOAT_1 / mPageWidth;
            final float progress = Math.max(0F, Math.min(FLOAT_1, globalLastVisiblePercent));
            // In left-to-right layout the first page takes alpha 0.6 and the next 0.4 at that
            // point; right-to-left swaps the two values.
            if (mIsRTL) {
                firstVisibleView.setAlpha(FLOAT_1 - progress);
                lastVisibleView.setAlpha(progress);
            } else {
                firstVisibleView.setAlpha(progress);
                lastVisibleView.setAlpha(FLOAT_1 - progress);
            }
        }
    };

    public interface OnSnapToDestPageListener {
        void onSnapToDestPage(int fromPage, int toPage);
    }
}
