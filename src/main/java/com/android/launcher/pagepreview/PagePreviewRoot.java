/*
 * Hosts the page-preview list container and the button container and keeps the pair in step with
 * the launcher's state. After inflation it looks up both children by id and links them. Most
 * public methods then forward to one child behind a null check, so calls made before inflation do
 * nothing. The overrides of setVisibility and setAlpha keep the view shown while the launcher is
 * in PAGE_PREVIEW with at least one item selected in the batch drag manager. The insets and layout
 * methods rewrite its FrameLayout-style layout params (gravity, margins, height), partly from the
 * on-screen bottom edge of a workspace cell layout.
 */
package com.android.launcher.pagepreview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.os.Debug;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.IntLineAndSizeLog;
import androidx.compose.runtime.JoinAndIntPairAppender;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.common.config.AnimDebugLogger;
import com.android.common.config.FeatureOption;
import com.android.common.config.ScreenInfo;
import com.android.common.logcontroller.ProviderLogController;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.CallerTraceLogger;
import com.android.common.util.DebugLogUtils;
import com.android.common.util.ScreenUtils;
import com.android.common.util.StackTraceLogger;
import com.android.launcher.Launcher;
import com.android.launcher.batchdrag.BatchDragViewManager;
import com.android.launcher.bottomsearch.BottomSearchManager;
import com.android.launcher.togglebar.animation.ToggleBarAnimHelper;
import com.android.launcher3.BaseActivity;
import com.android.launcher3.DeviceProfile;
import com.android.launcher3.LauncherAnimUtils;
import com.android.launcher3.LauncherState;
import com.android.launcher3.OplusCellLayout;
import com.android.launcher3.OplusWorkspace;
import com.android.launcher3.R;
import com.android.launcher3.SystemWindowInsettable;
import com.android.launcher3.folder.Folder;
import com.android.launcher3.iconrender.impl.ISelectable;
import com.android.launcher3.util.DisplayController;
import com.android.launcher3.views.BaseDragLayer;
import com.oplus.basecommon.log.LogUtils;

public class PagePreviewRoot extends ConstraintLayout implements SystemWindowInsettable {
    private static final String TAG = "PagePreviewRoot";
    private PagePreviewButtonContainer mButtonContainer;
    private final Launcher mLauncher;
    private PagePreviewListContainer mPagePreviewListContainer;
    /**
     * Delay in milliseconds that updatePreviewListContainerItems waits before invalidating preview
     * items; only assigned here.
     */
    private int mPostDelayTime = 200;
    private Runnable mUpdateHeightRun = null;
    /**
     * Starts at -1 so the first onMeasure always counts as a change, because a measured height is
     * never negative.
     */
    private int mLastMeasuredHeight = -1;

    /**
     * Delegates with a default style attribute of 0.
     */
    public PagePreviewRoot(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    /**
     * Returns an animator that is not started; the caller must start it. It fades this view to
     * alpha 0 over 140 ms. While in PAGE_PREVIEW with a selection, the setAlpha override clamps
     * every frame below 1 to 1, so the fade shows nothing in that case.
     */
    public ObjectAnimator destroyUIAnimation(final Runnable runnable) {
        LogUtils.d(TAG, "destroyUIAnimation");
        ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(this, LauncherAnimUtils.VIEW_ALPHA, 0.0f);
        fadeOutAnimator.setDuration(140L);
        fadeOutAnimator.setInterpolator(ToggleBarAnimHelper.INTERPOLATOR_MAIN_UI);
        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
            public void onAnimationEnd(Animator animation) {
                // Assumes onFinishInflate has already assigned both containers. After the root
                // fades, the children are zeroed too, and the callback runs last.
                PagePreviewRoot.this.mButtonContainer.setAlpha(0.0f);
                if (PagePreviewRoot.this.mPagePreviewListContainer.getPreviewListView() != null) {
                    PagePreviewRoot.this.mPagePreviewListContainer.getPreviewListView().setAlpha(0.0f);
                }
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
        return fadeOutAnimator;
    }

    public PagePreviewButtonContainer getButtonContainer() {
        return this.mButtonContainer;
    }

    public PagePreviewListContainer getPagePreviewListContainer() {
        return this.mPagePreviewListContainer;
    }

    @Override // android.view.View
    public void onFinishInflate() {
        super.onFinishInflate();
        this.mPagePreviewListContainer = (PagePreviewListContainer) findViewById(R.id.page_preview_list_container);
        this.mButtonContainer = (PagePreviewButtonContainer) findViewById(R.id.btn_container);
        this.mPagePreviewListContainer.setBtnContainer(this.mButtonContainer);
    }

    @Override // android.view.View
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override // android.view.View
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measuredHeight = getMeasuredHeight();
        if (this.mLastMeasuredHeight != measuredHeight) {
            StringBuilder sb = new StringBuilder("[PagePreviewRootDebug] measureChange: ");
            JoinAndIntPairAppender.appendIntPair(this.mLastMeasuredHeight, measuredHeight, "->", " callers=", sb);
            StackTraceLogger.logStackTrace(sb, 5, TAG);
            this.mLastMeasuredHeight = measuredHeight;
        }
    }

    public void onPageEndTransition() {
        if (this.mPagePreviewListContainer != null) {
            this.mPagePreviewListContainer.onPageEndTransition();
        }
    }

    /**
     * Resets the buttons before telling the list that the disable transition has finished (true).
     * onStateDisabled passes false instead.
     */
    public void onStateDisableTransitionEnd() {
        setupDefaultButtonState();
        if (this.mPagePreviewListContainer != null) {
            this.mPagePreviewListContainer.onPagePreviewStateDisable(true);
        }
    }

    /**
     * Visibility is forced to VISIBLE only when the list container exists.
     */
    public void onStateDisabled() {
        if (this.mPagePreviewListContainer != null) {
            setVisibility(View.VISIBLE);
            this.mPagePreviewListContainer.onPagePreviewStateDisable(false);
        }
    }

    /**
     * Called when the preview state is entered. The list is unlocked and shown only when no folder
     * is open. The buttons are always shown and refreshed for launcher mode and wallpaper
     * brightness.
     */
    public void onStateEnabled() {
        setVisibility(View.VISIBLE);
        if (this.mPagePreviewListContainer != null && !Folder.isFolderOpened(this.mLauncher)) {
            this.mPagePreviewListContainer.setLock(false);
            this.mPagePreviewListContainer.setVisibility(View.VISIBLE);
            this.mPagePreviewListContainer.onPagePreviewStateEnable(false);
        }
        if (this.mButtonContainer != null) {
            this.mButtonContainer.setVisibility(View.VISIBLE);
            this.mButtonContainer.checkLauncherModeChanged();
            this.mButtonContainer.adaptWallpaperBrightState();
        }
        // With a folder open and items selected, alpha 1 is posted so it is applied after the
        // current message finishes. This sets the root and the buttons back to full opacity even
        // if other code changed them in the meantime.
        if (Folder.isFolderOpened(this.mLauncher) && this.mLauncher.getBatchDragViewManager() != null && this.mLauncher.getBatchDragViewManager().getSelectedViewCount() > 0) {
            post(() -> {
                setAlpha(1.0f);
                if (this.mButtonContainer != null) {
                    this.mButtonContainer.setVisibility(View.VISIBLE);
                    this.mButtonContainer.setAlpha(1.0f);
                }
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "[PagePreviewRootDebug] onStateEnabled: force show for folder opened with selected items");
                }
            });
        }
    }

    /**
     * Completes the enable path begun in onStateEnabled by passing true to the list container.
     */
    public void onStateTransitionEnd() {
        if (this.mPagePreviewListContainer != null) {
            this.mPagePreviewListContainer.onPagePreviewStateEnable(true);
        }
    }

    public void onWallpaperBrightnessChanged() {
        if (this.mPagePreviewListContainer != null) {
            this.mPagePreviewListContainer.onWallpaperBrightnessChanged();
        }
    }

    /**
     * Passes the given view through so the list container can redraw the current preview page.
     */
    public void refreshIconSelectState(View view) {
        if (this.mPagePreviewListContainer != null) {
            this.mPagePreviewListContainer.invalidateCurrentPreviewPage(view);
        }
    }

    /**
     * Like the other button forwarders below, this does nothing before inflation has found the
     * button container.
     */
    public void resetRemoveBtnText() {
        if (this.mButtonContainer != null) {
            this.mButtonContainer.resetRemoveBtnText();
        }
    }

    @Override // android.view.View
    public void setAlpha(float alpha) {
        if (alpha < 1.0f && this.mLauncher.isInState(LauncherState.PAGE_PREVIEW) && this.mLauncher.getBatchDragViewManager() != null && this.mLauncher.getBatchDragViewManager().getSelectedViewCount() > 0) {
            super.setAlpha(1.0f);
        } else {
            super.setAlpha(alpha);
        }
    }

    public void setAutoClassifyBtnEnable(boolean enable) {
        if (this.mButtonContainer != null) {
            this.mButtonContainer.setAutoClassifyBtnEnable(enable);
        }
    }

    public void setFolderFormBtnEnable(boolean enable) {
        if (this.mButtonContainer != null) {
            this.mButtonContainer.setFolderFormBtnEnable(enable);
        }
    }

    public void setRemoveBtnState(boolean enable) {
        if (this.mButtonContainer != null) {
            this.mButtonContainer.setRemoveBtnState(enable);
        }
    }

    @Override // android.view.View
    public void setVisibility(int visibility) {
        if (this.mLauncher != null) {
            boolean isInState = this.mLauncher.isInState(LauncherState.PAGE_PREVIEW);
            BatchDragViewManager batchDragViewManager = this.mLauncher.getBatchDragViewManager();
            boolean hasSelection = batchDragViewManager != null && batchDragViewManager.getSelectedViewCount() > 0;
            boolean isFolderOpened = Folder.isFolderOpened(this.mLauncher);
            boolean isVisible = visibility == View.VISIBLE;
            // Rule one: a request to hide (INVISIBLE or GONE) while in PAGE_PREVIEW with a
            // selection is turned into VISIBLE and logged with ten caller frames.
            if (!isVisible && isInState && hasSelection) {
                LogUtils.w(TAG, AnimDebugLogger.buildVisibilityLog("[PagePreviewRootDebug] setVisibility BLOCKED! Edit mode with selected items, keep VISIBLE. Attempted: ", ", folderOpened=", ", caller = ", visibility, isFolderOpened).append(Debug.getCallers(10)).toString());
                super.setVisibility(View.VISIBLE);
                return;
            }
            // Rule two: a VISIBLE request while a folder is open, outside PAGE_PREVIEW, with no
            // selection becomes a recursive call with GONE. That call fails rule one (not in
            // state) and rules two and three (not visible), so it ends at super with GONE.
            if (isFolderOpened && isVisible && !isInState && !hasSelection) {
                LogUtils.w(TAG, IntLineAndSizeLog.lineWithInt(visibility, "[PagePreviewRootDebug] setVisibility  return! ", "caller = ").append(Debug.getCallers(10)).toString());
                setVisibility(View.GONE);
                return;
            }
            // Rule three: showing in PAGE_PREVIEW with a folder open and items selected restores a
            // zero alpha, hides the list container and shows only the buttons. It then falls
            // through to super with VISIBLE.
            if (isVisible && isFolderOpened && isInState && hasSelection) {
                if (getAlpha() == 0.0f) {
                    // Alpha 1 is not below 1, so the setAlpha override passes it through
                    // unchanged.
                    setAlpha(1.0f);
                }
                if (this.mPagePreviewListContainer != null) {
                    this.mPagePreviewListContainer.setVisibility(View.GONE);
                }
                if (this.mButtonContainer != null) {
                    this.mButtonContainer.setVisibility(View.VISIBLE);
                }
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "[PagePreviewRootDebug] setVisibility force show for folder opened with selected items");
                }
            }
            if (LogUtils.isLoggableInfo()) {
                CallerTraceLogger.logCallers(IntLineAndSizeLog.lineWithInt(visibility, "[PagePreviewRootDebug] setVisibility: ", " TranslationY = ").append(getTranslationY()).append(" view = ").append(this).append(" caller = "), 10, TAG);
            }
        }
        // Reached by every request that neither early return handled.
        super.setVisibility(visibility);
    }

    @Override // com.android.launcher3.SystemWindowInsettable
    public void setWindowInsets(Rect rect) {
        LogUtils.d(TAG, "setWindowInsets: windowInsets=" + rect);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
        DeviceProfile deviceProfile = this.mLauncher.getDeviceProfile();
        layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
        if (deviceProfile.config().isVerticalBarLayout()) {
            if (deviceProfile.config().isSeascape()) {
                layoutParams.gravity = Gravity.LEFT;
                layoutParams.leftMargin = rect.left;
                layoutParams.topMargin = rect.top;
                layoutParams.rightMargin = 0;
            } else {
                layoutParams.gravity = Gravity.RIGHT;
                layoutParams.leftMargin = 0;
                layoutParams.topMargin = rect.top;
                layoutParams.rightMargin = rect.right;
            }
            layoutParams.bottomMargin = rect.bottom;
            setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);
        } else {
            // Vertical padding is rewritten only when one of the two values is nonzero.
            if (getPaddingTop() != 0 || getPaddingBottom() != 0) {
                setPadding(getPaddingLeft(), 0, getPaddingRight(), 0);
            }
            layoutParams.gravity = Gravity.BOTTOM;
            layoutParams.leftMargin = rect.left;
            layoutParams.topMargin = 0;
            layoutParams.rightMargin = rect.right;
            layoutParams.bottomMargin = rect.bottom;
        }
        setLayoutParams(layoutParams);
        // updateHeight edits the same params object afterwards. When a device profile exists, it
        // replaces the bottom margin set above and sets the height to WRAP_CONTENT.
        updateHeight();
    }

    public void setupCancelButtonState() {
        if (this.mButtonContainer != null) {
            this.mButtonContainer.setupCancelButtonState();
        }
    }

    public void setupDefaultButtonState() {
        if (this.mButtonContainer != null) {
            this.mButtonContainer.setupDefaultButtonState();
        }
    }

    public void setupViews() {
        if (this.mButtonContainer != null) {
            this.mButtonContainer.setupViews();
        }
    }

    /**
     * Sets the height to WRAP_CONTENT and the bottom margin to the hotseat's bottom margin. When
     * isExp is on and bottom search is shown or switched on, the search height is subtracted. For
     * example, a margin of 120 and a search height of 48 give 72. setLayoutParams is not called,
     * so the new values are used on a later layout pass.
     */
    public void updateHeight() {
        FrameLayout.LayoutParams layoutParams = (BaseDragLayer.LayoutParams) getLayoutParams();
        if (layoutParams != null) {
            DeviceProfile deviceProfile = this.mLauncher.getDeviceProfile();
            if (deviceProfile != null) {
                layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
                int marginBottom = deviceProfile.hotseat().getMarginBottom();
                if (FeatureOption.isExp && BottomSearchManager.isBottomSearchViewShownOrItsSwitchOn(this.mContext)) {
                    marginBottom -= BottomSearchManager.INSTANCE.getBottomSearchHeight(this.mContext);
                }
                layoutParams.bottomMargin = marginBottom;
            }
        }
    }

    /**
     * Sizes the view to fill the space between the bottom of the given cell layout and the
     * navigation bar. It returns with nothing changed if there are no params or no device profile,
     * if the workspace is mid-scroll (any nonzero progress), or if the cell rect has a zero
     * bottom.
     */
    public void updateLayoutParamsWithCellRect(OplusWorkspace oplusWorkspace, OplusCellLayout oplusCellLayout) {
        FrameLayout.LayoutParams layoutParams = (BaseDragLayer.LayoutParams) getLayoutParams();
        if (layoutParams == null) {
            return;
        }
        DeviceProfile deviceProfile = this.mLauncher.getDeviceProfile();
        if (deviceProfile == null) {
            return;
        }
        // Progress is measured at the workspace's horizontal centre (half its width plus scrollX)
        // for the current page, so any page movement aborts the update.
        float scrollProgress = oplusWorkspace.getScrollProgress((oplusWorkspace.getMeasuredWidth() / 2) + oplusWorkspace.getScrollX(), oplusCellLayout, oplusWorkspace.mCurrentPage);
        if (scrollProgress != 0.0f) {
            LogUtils.i(TAG, "updateLayoutParamsWithCellRect: scroll process=" + scrollProgress + " page is scrolling, return");
            return;
        }
        Rect rect = new Rect();
        float scaleX = oplusWorkspace.getScaleX();
        // The cell rect is always taken at a workspace scale of 0.89. When the current scale is
        // positive and different, the scale is set to 0.89, the rect is measured, and both axes
        // are then set back to the previous X scale.
        if (scaleX > 0.0f && scaleX != 0.89f) {
            oplusWorkspace.setScaleX(0.89f);
            oplusWorkspace.setScaleY(0.89f);
            oplusCellLayout.getGlobalVisibleRect(rect);
            oplusWorkspace.setScaleX(scaleX);
            oplusWorkspace.setScaleY(scaleX);
        } else {
            oplusCellLayout.getGlobalVisibleRect(rect);
        }
        if (rect.bottom == 0) {
            return;
        }
        int[] displayScreenSize = ScreenInfo.getDisplayScreenSize(this.mContext);
        int realNavBarHeight = deviceProfile.config().getRealNavBarHeight();
        // Height is the second entry of the display size, minus the nav bar height, minus the cell
        // bottom. For example, 2400 - 100 - 1900 gives a height of 400 and a bottom margin of 100.
        int targetHeight = (displayScreenSize[1] - realNavBarHeight) - rect.bottom;
        int targetBottomMargin = deviceProfile.config().getRealNavBarHeight();
        // Without a navigation bar, the toggle-bar item margin moves from the height to the bottom
        // margin. With a margin of 24, the example becomes a height of 376 and a bottom margin of
        // 124.
        if (!DisplayController.hasNavigationBar()) {
            targetHeight -= getResources().getDimensionPixelSize(R.dimen.toggle_bar_item_margin_bottom);
            targetBottomMargin += getResources().getDimensionPixelSize(R.dimen.toggle_bar_item_margin_bottom);
        }
        // On fold screens, the height is at least the list height plus the button height plus the
        // extra padding. An unmeasured list falls back to the two-panel item height. For example,
        // max(300 + 120 + 20, 376) gives 440.
        if (AppFeatureUtils.isFoldScreen() && this.mPagePreviewListContainer != null && this.mButtonContainer != null) {
            int measuredHeight = this.mPagePreviewListContainer.getMeasuredHeight();
            int buttonsHeight = this.mButtonContainer.getMeasuredHeight();
            if (measuredHeight <= 0) {
                measuredHeight = getResources().getDimensionPixelSize(R.dimen.page_preview_item_height_two_panel);
            }
            if (measuredHeight > 0 && buttonsHeight > 0) {
                int max = Math.max(measuredHeight + buttonsHeight + getResources().getDimensionPixelSize(R.dimen.page_preview_extra_padding), targetHeight);
                LogUtils.d(TAG, String.format("updateLayoutParamsWithCellRect fix height:%d==>%d pagePreviewHeight=%d", Integer.valueOf(targetHeight), Integer.valueOf(max), Integer.valueOf(measuredHeight)));
                targetHeight = max;
            }
        }
        // Params are applied only when the height or bottom margin differs. The tablet portrait
        // extra margin is added after this comparison.
        if (targetHeight != layoutParams.height || targetBottomMargin != layoutParams.bottomMargin) {
            if (this.mLauncher.getDeviceProfile().config().isTablet() && ScreenUtils.isPortraitForLargeDisplay(this.mContext)) {
                targetHeight += getResources().getDimensionPixelSize(R.dimen.toggle_bar_item_margin_bottom);
            }
            layoutParams.height = targetHeight;
            layoutParams.bottomMargin = targetBottomMargin;
            setLayoutParams(layoutParams);
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "[PagePreviewRootDebug] updateLayoutParamsWithCellRect: cell = " + rect + " lp = " + layoutParams + " view = " + this);
            }
        }
    }

    public void updatePagePreviewItems() {
        if (this.mPagePreviewListContainer != null) {
            this.mPagePreviewListContainer.updatePagePreviewItems();
        }
    }

    /**
     * The invalidation is posted on the list container's queue and runs after mPostDelayTime, 200
     * ms by default.
     */
    public void updatePreviewListContainerItems() {
        if (this.mPagePreviewListContainer != null) {
            this.mPagePreviewListContainer.postDelayed(() -> {
                this.mPagePreviewListContainer.invalidatePagePreviewItem();
            }, this.mPostDelayTime);
        }
    }

    public void updateRemoveBtnText() {
        if (this.mButtonContainer != null && this.mLauncher != null) {
            this.mButtonContainer.updateRemoveBtnText(this.mLauncher);
        }
    }

    public PagePreviewRoot(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.mLauncher = BaseActivity.fromContext(context);
        if (ProviderLogController.getDrawBackground()) {
            setBackgroundResource(R.drawable.debug_draw_background_green);
        }
    }

    /**
     * Same as the parameterless overload, but also hands the selectable item to the button
     * container.
     */
    public void updateRemoveBtnText(ISelectable<View> iSelectable) {
        if (this.mButtonContainer != null && this.mLauncher != null) {
            this.mButtonContainer.updateRemoveBtnText(this.mLauncher, iSelectable);
        }
    }

    public void notifyPagePreviewOnFolderClosing() {
        // TOGGLE_BAR counts as an edit state here as well as PAGE_PREVIEW.
        boolean isInEditState = this.mLauncher != null && (this.mLauncher.isInState(LauncherState.PAGE_PREVIEW) || this.mLauncher.isInState(LauncherState.TOGGLE_BAR));
        if (LogUtils.isLoggableInfo()) {
            DebugLogUtils.logBoolean("notifyPagePreviewOnFolderClosing: isInEditState=", TAG, isInEditState);
        }
        if (this.mPagePreviewListContainer != null) {
            // The list is unlocked on every folder close, while onFolderClosing is called only in
            // an edit state.
            this.mPagePreviewListContainer.setLock(false);
            if (isInEditState) {
                this.mPagePreviewListContainer.onFolderClosing();
            }
        }
    }

    /**
     * After forwarding the folder opening, a selection in PAGE_PREVIEW triggers
     * setVisibility(VISIBLE). If the folder already reports as open, rule three then hides the
     * list and shows only the buttons.
     */
    public void notifyPagePreviewOnFolderOpening() {
        if (this.mLauncher == null) {
            return;
        }
        if (this.mPagePreviewListContainer != null) {
            this.mPagePreviewListContainer.onFolderOpening();
        }
        if (this.mLauncher.isInState(LauncherState.PAGE_PREVIEW)) {
            BatchDragViewManager batchDragViewManager = this.mLauncher.getBatchDragViewManager();
            if (batchDragViewManager != null && batchDragViewManager.getSelectedViewCount() > 0) {
                setVisibility(View.VISIBLE);
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "notifyPagePreviewOnFolderOpening: force show PagePreviewRoot for folder opened with selected items");
                }
            }
        }
    }

    /**
     * Forwards the index of the drop target whose animation ended.
     */
    public void onDropAnimationComplete(int index) {
        if (this.mPagePreviewListContainer != null) {
            this.mPagePreviewListContainer.onDropAnimationComplete(index);
        }
    }

    public void cancelDragPreViewIfNeed() {
        if (this.mPagePreviewListContainer != null) {
            this.mPagePreviewListContainer.cancelDragPreViewIfNeed();
        }
    }

    /**
     * Invalidates preview items at once, unlike updatePreviewListContainerItems, which waits
     * mPostDelayTime.
     */
    public void notifyDragVisualizeDrop() {
        if (this.mPagePreviewListContainer != null) {
            this.mPagePreviewListContainer.invalidatePagePreviewItem();
        }
    }
}
