/*
 * Lets the user drag items of the all-apps list to reorder them, highlighting the dragged item
 * with a background drawn by a FocusedItemDecorator and animating its scale and title. When a drag
 * starts, onSelectedChanged records the start position, pins the view, disables the tab view and
 * sizes the background. Once the drag has moved far enough, onChildDraw fades the background in,
 * and each onMove inside the allowed range swaps adapter items and cross-fades the background.
 * onViewReleased springs the view back and logs a statistic when the position changed. The idle
 * state of onSelectedChanged and clearView then undo the drag-start changes, so the shared
 * position and flag fields describe only the current drag.
 */
package com.android.launcher3.allapps;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.Launcher;
import com.android.launcher3.R;
import com.android.launcher3.allapps.categoryfolder.CategoryFolder;
import com.android.launcher3.keyboard.FocusedItemDecorator;
import com.android.statistics.DrawerStatisticsManager;
import com.garberex.appcompat.animation.dynamicanimation.COUIDynamicAnimation;
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation;
import com.oplus.basecommon.log.LogUtils;

public class OplusCategoryItemTouchHelperCallback extends OplusItemTouchHelper.Callback {
    private static final float FLOAT_TWO = 2.0F;
    private static final float START_ANIM_DISTANCE_DP = 20.0F;
    private static final String TAG = "OplusCategoryItemTouchHelperCallback";
    private AnimatorSet mContainerScaleSet;
    private COUISpringAnimation mContainerSpringScaleXAnim;
    private COUISpringAnimation mContainerSpringScaleYAnim;
    private Context mContext;
    /**
     * Adapter position the dragged item currently occupies; onMove compares it with
     * mOriginalPosition to decide whether a return to the start is still needed.
     */
    private int mCurrentPosition = -1;
    private float mLastY = 0.0F;
    private BaseAllAppsAdapter mAdapter;
    /**
     * Background padding passed to the decorator: half the folder start padding by default, but
     * replaced by the container's own padding at drag start when the tablet layout is enabled, and
     * that value is then kept.
     */
    private float mBgPadding = 0.0F;
    private int mCornerRadius = 0;
    private FocusedItemDecorator mFocusedItemDecorator;
    /**
     * Adapter position of the item when the drag began, used to undo the move and to decide
     * whether a statistic is recorded on release.
     */
    private int mOriginalPosition = -1;
    private AllAppsRecyclerView mRecyclerView;
    /**
     * True from drag start until the drag first exceeds mStartAnimDistance, so the background
     * fade-in runs at most once per drag.
     */
    private boolean mNeedBgShowAnim = false;
    private COUISpringAnimation mTitileAlphaAnim;
    /**
     * Threshold in pixels: 20dp converted with the display density (unit 1 is dip), so at density
     * 3.0 it is 60px.
     */
    private float mStartAnimDistance = 0.0F;

    public OplusCategoryItemTouchHelperCallback(Context context,
            AllAppsRecyclerView recyclerView, FocusedItemDecorator focusedItemDecorator) {
        this.mContext = context;
        this.mRecyclerView = recyclerView;
        // mAdapter stays null unless the list already holds a BaseAllAppsAdapter; onMove and
        // onSelectedChanged then do nothing, because they check for null first.
        if (recyclerView != null && recyclerView.getAdapter() instanceof BaseAllAppsAdapter) {
            this.mAdapter = (BaseAllAppsAdapter) this.mRecyclerView.getAdapter();
        }

        this.mFocusedItemDecorator = focusedItemDecorator;
        if (this.mContext != null) {
            this.mStartAnimDistance = TypedValue
                    .applyDimension(
                            1,
                            START_ANIM_DISTANCE_DP, this.mContext.getResources().getDisplayMetrics());
            this.mBgPadding = (float) CategoryIconDimenManager
                    .getCategoryFolderPaddingStart(this.mContext.getResources()) / FLOAT_TWO;
            this.mCornerRadius = CategoryIconDimenManager
                    .getCategoryBgRadius(this.mContext.getResources());
        }

    }

    /**
     * Stops every running container scale animation, both the tween set and the two springs, so
     * that a new scale animation does not compete with an old one on the same scaleX and scaleY
     * properties.
     */
    private void cancelContainerScaleAnim() {
        if (this.mContainerScaleSet != null) {
            AnimatorSet scaleSet = this.mContainerScaleSet;
            if (scaleSet.isRunning()) {
                this.mContainerScaleSet.cancel();
            }
        }

        if (this.mContainerSpringScaleXAnim != null
                && this.mContainerSpringScaleXAnim.running) {
            this.mContainerSpringScaleXAnim.c();
        }

        if (this.mContainerSpringScaleYAnim != null
                && this.mContainerSpringScaleYAnim.running) {
            this.mContainerSpringScaleYAnim.c();
        }

    }

    /**
     * If a category folder is still animating closed when a drag begins, ends that close at once
     * instead of letting it run under the drag.
     */
    private void cancelFolderClosingAnimIfNeed() {
        Launcher launcher = Launcher.getLauncher(this.mContext);
        if (launcher != null) {
            CategoryFolder categoryFolder = AbstractFloatingView.getAnyCategory(launcher);
            if (categoryFolder != null && categoryFolder
                    .isAnimateClosing()) {
                categoryFolder.setAnimateClosing(false);
                categoryFolder.closeComplete(true);
            }
        }

    }

    private void disableTabView(boolean disable) {
        Launcher launcher = Launcher.getLauncher(this.mContext);
        if (launcher != null) {
            BaseAllAppsContainerView appsView = launcher.getAppsView();
            if (appsView != null) {
                appsView.disableTabView(disable);
            }
        }

    }

    /**
     * Only a layout manager of type AppsGridLayoutManager receives the flag; callers invoke this
     * inside the mAdapter null check.
     */
    private void notifyDragState(boolean isInDragState) {
        RecyclerView.LayoutManager layoutManager = this.mAdapter.getLayoutManager();
        if (layoutManager instanceof AllAppsGridAdapter.AppsGridLayoutManager) {
            ((AllAppsGridAdapter.AppsGridLayoutManager) layoutManager).mIsInDragState = isInDragState;
        }

    }

    /**
     * Fades the decorator background alpha in (0 to 1) or out (1 to 0), always starting from the
     * opposite end rather than the current alpha.
     */
    private void startBgAnim(boolean show) {
        COUISpringAnimation animation = new COUISpringAnimation(this.mFocusedItemDecorator, FocusedItemDecorator.BG_ALPHA, show ? 1.0F : 0.0F);
        // Spring from an explicit start value
        animation.value = show ? 0.0F : 1.0F;
        animation.startValueSet = true;
        animation.k(0.00390625F);
        animation.A.a(0.0F);
        animation.A.d(0.2F);
        animation.v();
    }

    /**
     * Cross-fades the two backgrounds: BG_ALPHA at the new dragged position goes from 0 to 1 while
     * LAST_BG_ALPHA at the position just left goes from 1 to 0.
     */
    private void startBgMoveAnim() {
        COUISpringAnimation bgAnimation = new COUISpringAnimation(this.mFocusedItemDecorator, FocusedItemDecorator.BG_ALPHA, 1.0F);
        bgAnimation.value = 0.0F;
        bgAnimation.startValueSet = true;
        bgAnimation.k(0.00390625F);
        bgAnimation.A.a(0.0F);
        bgAnimation.A.d(0.2F);
        bgAnimation.v();
        COUISpringAnimation lastBgAnimation = new COUISpringAnimation(this.mFocusedItemDecorator, FocusedItemDecorator.LAST_BG_ALPHA, 0.0F);
        lastBgAnimation.value = 1.0F;
        lastBgAnimation.startValueSet = true;
        lastBgAnimation.k(0.00390625F);
        lastBgAnimation.A.a(0.0F);
        lastBgAnimation.A.d(0.2F);
        lastBgAnimation.v();
    }

    private void startSelectTitleAnim(View view, boolean selected) {
        if (view != null) {
            // A running title animation is stopped first, and the new one starts from the view's
            // current alpha, so reversing mid-fade continues from where the title is.
            if (this.mTitileAlphaAnim != null && this.mTitileAlphaAnim.running) {
                this.mTitileAlphaAnim.c();
            }

            // Selected hides the title (alpha to 0); deselected shows it again (alpha to 1).
            this.mTitileAlphaAnim = new COUISpringAnimation(view, COUIDynamicAnimation.z, selected ? 0.0F : 1.0F);
            this.mTitileAlphaAnim.value = view.getAlpha();
            this.mTitileAlphaAnim.startValueSet = true;
            this.mTitileAlphaAnim.k(0.00390625F);
            this.mTitileAlphaAnim.A.a(0.0F);
            this.mTitileAlphaAnim.A.d(selected ? 0.15F : 0.2F);
            this.mTitileAlphaAnim.v();
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "viewHolder " + viewHolder + " clear view");
        }
        if (this.mFocusedItemDecorator != null) {
            this.mFocusedItemDecorator.clear();
        }
        // Undoes the setIsRecyclable(false) applied when the drag started, so the holder can be
        // recycled again.
        viewHolder.setIsRecyclable(true);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Items of view type 32 or 512 cannot be dragged; all others may be dragged in all four
        // directions (15 combines the up, down, left and right flags) and are never swiped.
        return viewHolder.getItemViewType() != 32 && viewHolder.getItemViewType() != 512
                ? ItemTouchHelper.Callback.makeMovementFlags(15, 0) : 0;
    }

    @Override
    public void onChildDraw(Canvas canvas, RecyclerView recyclerView,
            RecyclerView.ViewHolder viewHolder, float dX,
            float dY, int actionState, boolean isCurrentlyActive) {
        // Straight-line drag distance; with dX 36 and dY 48 it is 60, which does not start the
        // fade against a 60px threshold because the test is strictly greater.
        double distance = Math.sqrt(dY * dY + dX * dX);
        if (distance > this.mStartAnimDistance && isCurrentlyActive && this.mNeedBgShowAnim) {
            this.mNeedBgShowAnim = false;
            this.startBgAnim(true);
        }

        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
            RecyclerView.ViewHolder target) {
        boolean moved = false;
        if (this.mRecyclerView != null && this.mAdapter != null && this.mFocusedItemDecorator != null) {
            // The range check below uses the binding adapter positions, while the decorator is
            // given target.getAdapterPosition().
            int fromPosition = viewHolder.getBindingAdapterPosition();
            int toPosition = target.getBindingAdapterPosition();
            boolean needRefillPredictionsApps = AllAppsUtils.isNeedRefillPredictionsApps(null, Launcher.getLauncher(this.mContext), this.mRecyclerView.getApps(), false);
            // The allowed range excludes the first slot (or the first two when predictions need
            // refilling) and the last item; with 10 items and no refill, targets 1 to 8 swap, and
            // 9 is ignored.
            if (toPosition > (needRefillPredictionsApps ? 1 : 0) && toPosition <= this.mAdapter.getItemCount() - 2) {
                int targetAdapterPosition = target.getAdapterPosition();
                this.mFocusedItemDecorator.updateDraggedPosition(targetAdapterPosition);
                this.mFocusedItemDecorator.updateLastPosition(fromPosition);
                this.startBgMoveAnim();
                // Decorations are invalidated before the swap so that the background is redrawn at
                // the updated positions.
                this.mRecyclerView.invalidateItemDecorations();
                this.mAdapter.swapPosition(fromPosition, toPosition);
                this.mCurrentPosition = toPosition;
                return true;
            }

            // Moving onto the first allowed slot returns the item to where the drag started
            if (toPosition == (needRefillPredictionsApps ? 1 : 0)
                    && this.mCurrentPosition != this.mOriginalPosition) {
                FocusedItemDecorator decorator = this.mFocusedItemDecorator;
                int originalPosition = this.mOriginalPosition;
                decorator.updateDraggedPosition(originalPosition);
                this.mFocusedItemDecorator.updateLastPosition(fromPosition);
                this.startBgMoveAnim();
                this.mRecyclerView.invalidateItemDecorations();
                this.mAdapter.swapPosition(fromPosition, this.mOriginalPosition);
                this.mCurrentPosition = originalPosition;
            }
        }

        return moved;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (LogUtils.isLoggableDebug()) {
            StringBuilder message = new StringBuilder();
            LogUtils.d(TAG, message.append("viewHolder ").append(viewHolder).append(" select state is changed to ").append(actionState).toString());
        }

        if (this.mRecyclerView != null && this.mAdapter != null && this.mFocusedItemDecorator != null) {
            // Action state 2 marks a drag start: positions are reset, and the view is kept from
            // recycling and brought to the front so it draws above its neighbours.
            if (actionState == 2 && viewHolder != null) {
                int adapterPosition = viewHolder.getAdapterPosition();
                this.mOriginalPosition = adapterPosition;
                this.mCurrentPosition = adapterPosition;
                this.mFocusedItemDecorator.updateDraggedPosition(adapterPosition);
                this.mNeedBgShowAnim = true;
                viewHolder.setIsRecyclable(false);
                viewHolder.itemView.bringToFront();
                this.disableTabView(true);
                this.cancelFolderClosingAnimIfNeed();
            }

            if (actionState != 0) {
                if (viewHolder != null) {
                    OplusCategoryIconContainer container = (OplusCategoryIconContainer) viewHolder.itemView.findViewById(R.id.category);
                    if (container != null) {
                        Rect rect = new Rect();
                        container.getGlobalVisibleRect(rect);
                        // The visible rect includes the current view scale, so dividing by scaleY
                        // gives the unscaled height; for example, 105px at scale 1.05 becomes
                        // 100px.
                        float bgHeight = (float) rect.height() / viewHolder.itemView.getScaleY();
                        this.mFocusedItemDecorator.setBgHeight(bgHeight);
                        if (TabletDrawerNewLayoutConfig.isEnabled()) {
                            this.mBgPadding = container.getCategoryPadding();
                        }

                        this.mFocusedItemDecorator.setBgPadding(this.mBgPadding);
                        this.mFocusedItemDecorator.setBgRadius(this.mCornerRadius);
                    }

                    TextView title = (TextView) viewHolder.itemView.findViewById(R.id.category_title);
                    this.startSelectTitleAnim(title, true);
                    this.startSelectContainerAnim(viewHolder.itemView, true);
                }

                this.mAdapter.setGraySuggestionItem(true);
                this.notifyDragState(true);
            } else {
                // The fade-out runs only if the fade-in already happened; a drag released before
                // passing the threshold leaves the background untouched.
                if (!this.mNeedBgShowAnim) {
                    this.startBgAnim(false);
                    this.mNeedBgShowAnim = false;
                }

                this.disableTabView(false);
                this.mAdapter.setGraySuggestionItem(false);
                // Clearing the last position ends the cross-fade target of startBgMoveAnim for the
                // finished drag.
                this.mFocusedItemDecorator.updateLastPosition(-1);
                this.notifyDragState(false);
            }
        }

    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onViewReleased(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.onViewReleased(recyclerView, viewHolder);
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "viewHolder " + viewHolder + " is released");
        }
        TextView title = (TextView) viewHolder.itemView.findViewById(R.id.category_title);
        this.startSelectTitleAnim(title, false);
        this.startSelectContainerAnim(viewHolder.itemView, false);
        // The statistic is recorded only when the item ends at an adapter position different from
        // its start.
        if (this.mOriginalPosition != viewHolder.getAdapterPosition()) {
            DrawerStatisticsManager.getInstance().recordCategoryFolderRangeChanged();
        }
        viewHolder.itemView.setElevation(2.0F);
    }

    private void startSelectContainerAnim(View view, boolean selected) {
        if (view != null) {
            this.cancelContainerScaleAnim();
            ObjectAnimator shrinkX;
            ObjectAnimator shrinkY;
            ObjectAnimator growX;
            ObjectAnimator growY;
            if (selected) {
                // Selection shrinks the view to 0.96 over 200ms, then after a 200ms delay grows it
                // from 0.96 to 1.05 over 355ms, so the whole effect lasts 555ms.
                shrinkX = ObjectAnimator.ofFloat(view, "scaleX", new float[]{view.getScaleX(), 0.96F});
                shrinkX.setDuration(200L);
                shrinkX.setInterpolator(new PathInterpolator(0.17F, 0.0F, 0.83F, 1.0F));
                shrinkY = ObjectAnimator.ofFloat(view, "scaleY", new float[]{view.getScaleY(), 0.96F});
                shrinkY.setDuration(200L);
                shrinkY.setInterpolator(new PathInterpolator(0.17F, 0.0F, 0.83F, 1.0F));
                growX = ObjectAnimator.ofFloat(view, "scaleX", new float[]{0.96F, 1.05F});
                growX.setDuration(355L).setStartDelay(200L);
                growX.setInterpolator(new PathInterpolator(0.4F, 0.0F, 0.2F, 1.0F));
                growY = ObjectAnimator.ofFloat(view, "scaleY", new float[]{0.96F, 1.05F});
                growY.setDuration(355L).setStartDelay(200L);
                growY.setInterpolator(new PathInterpolator(0.4F, 0.0F, 0.2F, 1.0F));
                this.mContainerScaleSet = new AnimatorSet();
                this.mContainerScaleSet.playTogether(shrinkX, shrinkY, growX, growY);
                this.mContainerScaleSet.start();
            } else {
                // Release uses springs that start from the current scale, so the view settles back
                // to 1.0 smoothly even if it is released in the middle of the selection animation.
                this.mContainerSpringScaleXAnim = new COUISpringAnimation(view, COUIDynamicAnimation.u, 1.0F);
                this.mContainerSpringScaleXAnim.value = view.getScaleX();
                this.mContainerSpringScaleXAnim.startValueSet = true;
                this.mContainerSpringScaleXAnim.k(0.002F);
                this.mContainerSpringScaleXAnim.A.a(0.0F);
                this.mContainerSpringScaleXAnim.A.d(0.3F);
                this.mContainerSpringScaleYAnim = new COUISpringAnimation(view, COUIDynamicAnimation.v, 1.0F);
                this.mContainerSpringScaleYAnim.value = view.getScaleY();
                this.mContainerSpringScaleYAnim.startValueSet = true;
                this.mContainerSpringScaleYAnim.k(0.002F);
                this.mContainerSpringScaleYAnim.A.a(0.0F);
                this.mContainerSpringScaleYAnim.A.d(0.3F);
                this.mContainerSpringScaleXAnim.v();
                this.mContainerSpringScaleYAnim.v();
            }
        }
    }
}
