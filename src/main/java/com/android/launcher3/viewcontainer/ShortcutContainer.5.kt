package com.android.launcher3.viewcontainer

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Debug
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.ItemTouchHelper
import com.android.launcher.hightemperatureprotection.HighTemperatureProtectionManager
import com.android.launcher.layout.IGainFocusOrHoverPainter
import com.android.launcher.layout.IResizeFramePainter
import com.android.launcher.layout.IVariableSizeHostView
import com.android.launcher.layout.resizeframeanim.ResizeFrameStrokeManager
import com.android.launcher.settings.FingerClearBadgeSettingsUtils
import com.android.launcher.togglebar.WordlessDesktopNotifiable
import com.android.launcher3.BubbleTextView
import com.android.launcher3.ICreateFolderBaseView
import com.android.launcher3.LauncherState
import com.android.launcher3.OplusBubbleTextView
import com.android.launcher3.ShortcutAndWidgetContainer
import com.android.launcher3.card.IAreaWidget
import com.android.launcher3.celllayout.CellLayoutLayoutParams
import com.android.launcher3.dot.hasClearableDotInfo
import com.android.launcher3.dragndrop.DragController
import com.android.launcher3.dragndrop.DraggableView
import com.android.launcher3.iconrender.impl.ISelectRender
import com.android.launcher3.iconrender.impl.ISelectable
import com.android.launcher3.iconrender.impl.SelectStateIconRenderer
import com.android.launcher3.icons.BitmapRenderer
import com.android.launcher3.icons.DotRenderer
import com.android.launcher3.icons.FastBitmapDrawable
import com.android.launcher3.model.data.ShortcutContainerInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.popup.OplusPopupContainerWithArrow
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.util.TouchController
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.oplus.basecommon.log.LogUtils
import com.oplus.icons.OplusFastBitmapDrawable

class ShortcutContainer : FrameLayout, IAreaWidget, DraggableView, IResizeFramePainter,
    IVariableSizeHostView,
    TouchController, OplusPopupContainerWithArrow.OnClosePopupContainerListener, DragController.DragListener,
    ISelectRender, ISelectable<View>, WordlessDesktopNotifiable,
    StateManager.StateListener<LauncherState>, ICreateFolderBaseView, StateRestorer, IGainFocusOrHoverPainter {

    internal var mInfo: ShortcutContainerInfo? = null
    private var mGridTouchHelper: ItemTouchHelper? = null
    private var mStrokeManager: ResizeFrameStrokeManager? = null
    private var mDelayRunnable: Runnable? = null
    private var mSelectStateIconRenderer: SelectStateIconRenderer? = null
    internal var mDotPrams = DotRenderer.DrawParams()
    private var mTransitionImg: ImageView = ImageView(context)
    private var mCopyICon: Drawable? = null
    private var mDotAlphaSpringAnim: COUISpringAnimation? = null
    private var mDotScaleSpringAnim: COUISpringAnimation? = null
    private var mChangeAnimation: COUISpringAnimation? = null

    private var mState = ContainerState.NORMAL


    enum class ContainerState {
        NORMAL,
        ACTIVE,
        EDITING,
        REPLACE,
        DRAGGING,
    }



    /**
     * The height is left unchanged when there is no launcher or device profile.
     */
    private fun updateTextHeight() {
        val dp = launcher?.deviceProfile ?: return
        val height = dp.areaIcon().getAreaIconSizeConfig().getTextHeight(context, cellWidth, cellHeight, dp, null)
        mContainerName.layoutParams?.height = height
    }


    fun animateDotScale(vararg dotScales: Float) {
        // The last value is the target scale and the first is the start; with a single value both
        // are the same, and an empty call throws on the index.
        val toScale = dotScales[dotScales.size - 1]
        startDotScaleSpring(toScale, 0.2f, 0f, dotScales[0])
    }

    /**
     * 手指清理 Badge 透明度消失动效。
     */
    fun animateFingerClearBadgeFadeOut() {
        startDotAlphaSpring(0f, 0.2f, 0f)
    }

    /**
     * Skips when already at rest; animates alpha only while visible and scale only while visible.
     */
    fun animateFingerClearBadgeScaleAndAlphaOut() {
        // Scale and alpha are checked on their own; the one already at zero has its running spring
        // stopped, so no old animation pushes it back up.
        val needScale = mDotPrams.scale > 0f
        val needAlpha = mDotPrams.alpha > 0f
        if (!needScale && !needAlpha) {
            return
        }
        val spring = FingerClearBadgeSettingsUtils.getFingerClearBadgeDotSpringShortcutContainer(context)
        val response = spring.first
        val dampingRatio = spring.second
        if (needAlpha) {
            startDotAlphaSpring(0f, response, dampingRatio)
        } else {
            mDotAlphaSpringAnim?.c()
        }
        if (needScale) {
            startDotScaleSpring(0f, response, dampingRatio)
        } else {
            mDotScaleSpringAnim?.c()
        }
    }

    /**
     * 手指清理时仅 alpha → 0。
     */
    fun animateFingerClearBadgeAlphaOutOnly() {
        if (mDotPrams.alpha <= 0f) {
            return
        }
        // Only alpha should move here, so any running scale spring is stopped first.
        mDotScaleSpringAnim?.c()
        val spring = FingerClearBadgeSettingsUtils.getFingerClearBadgeDotSpringShortcutContainer(context)
        startDotAlphaSpring(0f, spring.first, spring.second)
    }

    fun animateFingerClearBadgeScaleOut() {
        if (mDotPrams.scale <= 0f) {
            return
        }
        val spring = FingerClearBadgeSettingsUtils.getFingerClearBadgeDotSpringShortcutContainer(context)
        startDotScaleSpring(0f, spring.first, spring.second)
    }

    /**
     * Drives the finger-clear badge animation of every child icon that has a clearable dot:
     * mode 1 scales, mode 2 fades, any other mode does both.
     */
    fun animateFingerClearChildItemBadgesForAnimMode(mode: Int) {
        val spring = FingerClearBadgeSettingsUtils.getFingerClearBadgeDotSpringWorkspace(context)
        val response = spring.first
        val dampingRatio = spring.second
        val count = mRecyclerView.childCount
        // Children with no shortcutIcon view, or with no clearable dot, are skipped; mode picks
        // the kind of animation for the rest.
        for (index in 0 until count) {
            val view = mRecyclerView.getChildAt(index).findViewById<OplusBubbleTextView?>(
                com.android.launcher3
                    .R.id.shortcutIcon
            ) ?: continue
            if (!view.mDotInfo.hasClearableDotInfo()) continue
            val externalApi = view.mOPlusBtvExtV2
            when (mode) {
                1 -> externalApi.animateDotScaleForFingerClearBadge(response, dampingRatio)
                2 -> externalApi.animateDotAlphaForFingerClearBadge(response, dampingRatio)
                else -> externalApi.animateDotScaleAndAlphaForFingerClearBadge(response, dampingRatio)
            }
        }
    }

    /**
     * state 状态切换的动画效果
     *
     * @param animate 切换是否使用动画
     */
    fun animateState(
            state: ContainerState,
            animate: Boolean,
            showContent: Boolean,
            endRunnable: Runnable?,
    ) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                "ShortcutContainer",
                "animateState state= $state animate= $animate calls= ${Debug.getCallers(10)}"
            )
        }
        // A repeated request for the current state does no work but still runs endRunnable, so
        // callers waiting on it are never left hanging.
        if (mState == state) {
            endRunnable?.run()
            return
        }
        // mState is set before the branches below, so the check on the REPLACE state a few lines
        // down sees the new state, not the old one; with state REPLACE the dot hide and badge
        // reset are skipped.
        mState = state
        if (state == ContainerState.EDITING) {
            val createdActivity = com.android.launcher3.Launcher.ACTIVITY_TRACKER.getCreatedActivity()
            val dragView =
                    createdActivity?.getDragLayer()?.findViewById<View>(com.android.launcher3.R.id.desktop_drag_view)
            // With no drag view in the drag layer, the adapter refresh is stored in mDelayRunnable
            // instead of running now.
            if (dragView == null) {
                // 拖拽视图不存在时，延后刷新适配器
                mDelayRunnable = Runnable { notifyAdapterChange(!animate) }
            } else {
                notifyAdapterChange(!animate)
            }
        } else {
            notifyAdapterChange(!animate)
        }
        startRemoveDotAnim(animate)
        if (state == ContainerState.NORMAL || state == ContainerState.REPLACE) {
            if (mState != ContainerState.REPLACE) {
                forceHideDot(isInToggleBarState(), true)
                postSetBadgeVisibility(true, true)
            }
            (mRecyclerView.adapter as? GridAdapter)?.updateData(null)
            (mRecyclerView.adapter as? GridAdapter)?.resetClickAddOrRemovePosition()
            updateRankAndSaveToDb()
            updateShapeArea()
        }
        // The change animation runs only for an animated switch of a container with extended grids
        // and no shortcut, and only when the new state is ACTIVE or REPLACE; every other case runs
        // endRunnable at once.
        if (animate && mInfo?.hasExtendedGrids() == true && mInfo?.hasShortCut() == false &&
                        (instate(ContainerState.ACTIVE) || instate(ContainerState.REPLACE))
        ) {
            val useFallBackIcon = fallBackBubbleTextView
            // Without a fallback icon the method returns here, so endRunnable is not run on this
            // path.
            if (useFallBackIcon == null) {
                return
            }
            mCopyICon?.let { initTransitionImg(it) }
            if (state == ContainerState.REPLACE) {
                mChangeAnimation?.let {
                    // When an earlier change animation is no longer running on entering REPLACE,
                    // the transition image starts hidden at alpha 0.
                    if (!it.f()) {
                        mTransitionImg.alpha = 0f
                    }
                }
            }
            createChangeAnim(showContent, endRunnable, true).v()
        } else {
            endRunnable?.run()
        }
    }

    fun applyHighTempProtectedState() {
        LogUtils.d("ShortcutContainer", "applyHighTempProtectedState")
        // The frost shows only while high-temperature protection is on and the target package is
        // not in the white list; with no target component an empty package name is checked.
        val shouldShowFrost =
                if (HighTemperatureProtectionManager.getInstance(context).isHighTempProtectedEnable) {
                    !HighTemperatureProtectionManager.getInstance(context)
                            .isAppInWhiteList(mInfo?.targetComponent?.packageName ?: "")
                } else {
                    false
                }
        mRecyclerView.getBackDrawable()?.let {
            HighTemperatureProtectionManager.getInstance(context)
                    .updateTempProtectedDrawableState(shouldShowFrost, it, mInfo)
        }
        mapOverView(TempProtectedItemPredicate())
    }

    override fun applyItemInfoToIconParams() {
        val info = mInfo
        if (info != null) {
            val width = mRecyclerView.width
            val height = mRecyclerView.height
            LogUtils.d(
                "ShortcutContainer",
                "applyItemInfoToIconParams: RyWH = [$width, $height], " +
                    "info.span = [${info.spanX}, ${info.spanY}]"
            )

            (itemView.layoutParams as? CellLayoutLayoutParams) ?: return

            // 构建尺寸变化前的预览图，用于过渡动效
            if (
                mRecyclerView.width > 0 &&
                mRecyclerView.height > 0 &&
                (
                    (itemView.layoutParams as CellLayoutLayoutParams).hasExtendedGrids().not() ||
                        getExtendedGridsBackground(info.spanX, info.spanY) != null
                    )
            ) {
                val transition =
                    FastBitmapDrawable(
                        BitmapRenderer.createHardwareBitmap(
                            mRecyclerView.width,
                            mRecyclerView.height,
                        ) { canvas -> mRecyclerView.draw(canvas) }
                    )
                initTransitionImg(transition)
            }

            (itemView.layoutParams as? CellLayoutLayoutParams)?.setSpanXY(info.spanX, info.spanY)
            // The touch helper is detached before initViews rebuilds the views for the new span,
            // so it is not left on the old list.
            mGridTouchHelper?.attachToRecyclerView(null)
            initViews(context, info, false, true)

            (itemView.parent as? ShortcutAndWidgetContainer)?.measureChild(itemView)
            updatePivot(mRecyclerView)
            requestLayout()
        }
        LogUtils.i(
            "Cluster_Icon",
            "ShortcutContainer",
            "step 1-2: span anim prepare and spanXY & MeasureWidth has update already"
        )
    }

    override fun canResize(): Boolean {
        // Resizing is blocked only while the container is being dragged.
        return !instate(ContainerState.DRAGGING)
    }

    override fun canShowResizeFrame(): Boolean {
        LogUtils.d(
            "ShortcutContainer",
            "canShowResizeFrame: mState = " + mState + ", mStrokeManager = " + mStrokeManager
        )
        // No resize frame is shown while editing or replacing, or while a stroke manager is
        // already set.
        return !instate(ContainerState.EDITING) && !instate(ContainerState.REPLACE) && mStrokeManager == null
    }

    override fun applySelectedState(fadeIn: Boolean, animatorDelay: Int, animate: Boolean) {
        mSelectStateIconRenderer?.applySelectedState(fadeIn, animatorDelay, animate)
    }

    override fun checkAndRestoreState(view: View): Boolean {
        // An item with an invalid id is taken off the workspace and may be replaced by a bubble
        // text view; true tells the caller that the state was restored.
        if (isInvalidateId()) {
            launcher?.workspace?.removeWorkspaceItem(this)
            replaceToBubbleTextViewIfNeeded(view)
            return true
        }
        return false
    }

    override fun cancelTextAlphaAnimator() {}

    override fun clearPressedBackground() {
        isPressed = false
    }

    fun copyBubbleTextViewIcon(bubbleTextView: BubbleTextView?) {
        // Nothing is copied when the text view or its icon is null, and in that case the last
        // copied icon is kept.
        val itemIcon = bubbleTextView?.icon?.let { bubbleTextView } ?: return
        mCopyICon =
            if (itemIcon.icon is OplusFastBitmapDrawable) {
                (itemIcon.icon as? OplusFastBitmapDrawable)?.bitmap?.copy(Bitmap.Config.ARGB_8888, false)?.let {
                    OplusFastBitmapDrawable(
                        it
                    )
                }
            } else {
                itemIcon.icon?.mutate()
            }
    }

    fun copyCache2TextView(workspaceItemInfo: WorkspaceItemInfo?) {
        // The three icon caches of this container are merged into the given item, and existing
        // keys there are overwritten; nothing happens when mInfo is null.
        mInfo?.let {
            workspaceItemInfo?.mMorphIconCache?.putAll(it.mMorphIconCache)
            workspaceItemInfo?.mClusterIconIconCache?.putAll(it.mClusterIconIconCache)
            workspaceItemInfo?.mFancyMorphIconCache?.putAll(it.mFancyMorphIconCache)
        }
    }

}
