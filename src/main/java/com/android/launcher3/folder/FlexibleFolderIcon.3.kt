package com.android.launcher3.folder

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.PathInterpolator
import com.android.common.config.AnimationConstant
import com.android.common.config.ConfigLogUtils
import com.android.common.util.AppFeatureUtils
import com.android.common.util.WidgetUtils
import com.android.common.util.LogFormatter2
import com.android.launcher.AppLimitedStartUpManager
import com.android.launcher.SpringForceFactory
import com.android.launcher.layout.IGainFocusOrHoverPainter
import com.android.launcher.togglebar.WordlessDesktopNotifiable
import com.android.launcher3.IHorizontalIcon
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.dot.DotInfo
import com.android.launcher3.dot.INotifyDotAlphaUpdater
import com.android.launcher3.dot.INotifyDotInfoProvider
import com.android.launcher3.dragndrop.DragController
import com.android.launcher3.folder.big.BigFolderTouchController
import com.android.launcher3.folder.big.FolderManager
import com.android.launcher3.folder.big.SizeSpacingConfig
import com.android.launcher3.folder.big.stacked.BFPreviewItemDrawingParams
import com.android.launcher3.icons.DotRenderer
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.stack.view.IDropToCreatableView
import com.android.launcher3.stack.view.IMultipleSizeGroupView
import com.android.launcher3.statemanager.StateManager
import com.garberex.appcompat.animation.dynamicanimation.COUIFloatPropertyCompat
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.oplus.basecommon.log.LogUtils
import java.util.ArrayList
import kotlin.math.ceil
import kotlin.math.max

open class FlexibleFolderIcon @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) :
    FolderIcon(context, attrs),
    IHorizontalIcon,
    StateManager.StateListener<LauncherState>,
    FolderIconHolder.IFolderListener,
    IMultipleSizeGroupView,
    DragController.DragListener,
    AppLimitedStartUpManager.AppLimitedStateCallback,
    OplusFolder.InflateCallback,
    INotifyDotAlphaUpdater,
    INotifyDotInfoProvider,
    WordlessDesktopNotifiable,
    IGainFocusOrHoverPainter {

    private var mLauncher: Launcher? = null
    private var indicatorShowing = false
    private var isDraggingOrAnim = false
    private var touchController: BigFolderTouchController? = null
    private var mIsLimitAppChanged = false
    private val mFingerClearPreviewDotSpringAnims = ArrayList<COUISpringAnimation>()
    private var mFingerClearBadgeAlphaAnim: ValueAnimator? = null

    // Hides the page indicator and brings the folder name back once scrolling has ended
    private val scrollEndActionRunnable = Runnable {
        // Cleared before any early return, so the indicator state stays correct for 1x1 folders
        // too.
        indicatorShowing = false
        val nameView: View? = this.folderName
        val indicatorView: View? = this.indicator
        // Folders without a 2x2 grid switch instantly with no animation.
        if (!mInfo.hasGrid2x2()) {
            if (indicatorView != null) {
                indicatorView.alpha = 0f
            }
            // While dragging or animating, the name stays hidden so it does not cover the drag
            // feedback.
            if (!isDraggingOrAnim && nameView != null) {
                nameView.alpha = 1f
            }
            LogUtils.i(TAG, "scrollEndActionRunnable: !mInfo.isBigFolderIcon")
            return@Runnable
        }
        // If a new scroll has begun, the indicator stays visible and the name stays hidden.
        if (!mIsScrolling) {
            val animator = indicatorView?.animate()
            if (animator != null) {
                animator.setDuration(300L)
                animator.setStartDelay(0L)
                animator.setInterpolator(SCROLL_INDICATOR_SHOW_PATH)
                animator.alpha(0f)
                animator.start()
            }
            // With the name switched off, only the indicator fades, and the name is never brought
            // back.
            if (FolderManager.folderNameSwitchOff()) {
                return@Runnable
            }
            if (!isDraggingOrAnim) {
                playFolderNameAnimation(true, SCROLL_INDICATOR_SHOW_PATH, SCROLL_SHOW_CONTENT_DURATION, 67L)
            }
        }
    }

    /**
     * Each set writes straight into the drawing params and redraws the whole icon. The spring
     * therefore never needs its own view.
     */
    private fun previewDotAlphaProperty(param: PreviewItemDrawingParams) =
        object : COUIFloatPropertyCompat<FlexibleFolderIcon>("previewDotAlpha") {
            override fun getValue(icon: FlexibleFolderIcon): Float = param.mSingeDotAlpha

            override fun setValue(icon: FlexibleFolderIcon, value: Float) {
                param.mSingeDotAlpha = value
                icon.invalidate()
            }
        }

    private fun previewDotScaleProperty(param: PreviewItemDrawingParams) =
        object : COUIFloatPropertyCompat<FlexibleFolderIcon>("previewDotScale") {
            override fun getValue(icon: FlexibleFolderIcon): Float = param.mSingeDotScale

            override fun setValue(icon: FlexibleFolderIcon, value: Float) {
                param.mSingeDotScale = value
                icon.invalidate()
            }
        }

    /**
     * For a stacked preview, only the first stacked item supplies the dot. If there is no stacked
     * item, or no item at all, the dot stored on the params is returned.
     */
    private fun resolvePreviewParamDotInfo(
        param: PreviewItemDrawingParams,
        launcher: com.android.launcher.Launcher
    ): DotInfo? {
        if (param is BFPreviewItemDrawingParams) {
            // A stacked preview takes its dot from the first stacked item
            if (param.currentStackedParams.isNotEmpty()) {
                return OplusFolderUtil.getBFParamsDotInfos(launcher, folderInfo, param.currentStackedParams[0])
            }
        } else {
            val item = param.item
            if (item != null) {
                return launcher.getDotInfoForItem(item)
            }
        }
        return param.dotInfo
    }

    /**
     * A stacked preview clears the filter on every stacked drawable, not only on the first.
     */
    private fun clearPreviewColorFilter(param: PreviewItemDrawingParams) {
        if (param is BFPreviewItemDrawingParams) {
            param.currentStackedParams.forEach { params ->
                params.drawable?.setColorFilter(null)
            }
        } else {
            param.drawable?.setColorFilter(null)
        }
    }

    /**
     * Mirrors scrollEndActionRunnable: it shows the indicator with a delay and hides the name
     * without one. The end action reverses both.
     */
    private fun scrollStartAnimation() {
        if (!mInfo.hasGrid2x2()) {
            LogUtils.i(TAG, "scrollStartAnimation: !mInfo.isBigFolderIcon")
            return
        }
        indicatorShowing = true
        val animator = indicator?.animate()
        if (animator != null) {
            animator.setDuration(SCROLL_SHOW_CONTENT_DURATION)
            animator.setStartDelay(67L)
            animator.setInterpolator(SCROLL_INDICATOR_SHOW_PATH)
            animator.alpha(1f)
            animator.start()
        }
        if (FolderManager.folderNameSwitchOff()) {
            return
        }
        playFolderNameAnimation(false, SCROLL_INDICATOR_SHOW_PATH, 300L, 0L)
    }

    /**
     * Snaps the preview to the page a drop will land on. Worked example with 4 icons per page and
     * 6 existing items: 7 after the drop, the remainder is 2, so desPage = ceil(7 / 4) - 1 = 1.
     * With 5 existing items the remainder is 1, so the last page from getIconPageNum() is used
     * instead.
     */
    private fun snapDesPageForDrag() {
        if (!mInfo.hasGrid2x2()) {
            LogUtils.d(TAG, "snapDesPageForDrag\uff1a 1x1folderIcon don't need to snapDesPageForDrag!")
            return
        }
        // A float, so that the division by pageCapacity below keeps its fraction for ceil.
        var existsSize = mInfo.contents.size.toFloat()
        val maxPreviewIconWithoutStacked = mInfo.maxPreviewIconWithoutStacked
        // In the highlight grid, once the folder is within DEL_ICON_NUM of the stacked maximum,
        // those slots count as occupied. This can push the drop onto a later page.
        if (mInfo.isCurrentDisplayHighLightGrid()) {
            val maxPreviewIconWithStacked = mInfo.maxPreviewIconWithStacked
            val delIconNum = SizeSpacingConfig.DEL_ICON_NUM
            if (existsSize >= maxPreviewIconWithStacked - delIconNum) {
                existsSize += delIconNum.toFloat()
            }
        }
        val sizeAfterDrop = 1 + existsSize
        val pageCapacity = maxPreviewIconWithoutStacked.toFloat()
        // The drop fits on the first page, so neither the page nor the indicator changes.
        if (sizeAfterDrop <= pageCapacity) {
            return
        }
        val pageIndicator = indicator
        // The dropped item opens a new page, so the indicator needs one more dot
        if (pageIndicator != null && mInfo.contents.size % maxPreviewIconWithoutStacked == 0 &&
            pageIndicator.dotsCount < getIconPageNum() + 1
        ) {
            pageIndicator.dotsCount = pageIndicator.dotsCount + 1
        }
        var desPage = previewItemManager.mPreviewPage
        val size = previewVerifier.getCurrentPreviewAndStackedItems(desPage, info.contents).size
        // Page 0 of the highlight grid also shows DEL_ICON_NUM extra slots, so they count toward
        // whether the page is full.
        val displayedSize = if (mInfo.isCurrentDisplayHighLightGrid() && desPage == 0) {
            size + SizeSpacingConfig.DEL_ICON_NUM
        } else {
            size
        }
        // Stays on the current page unless it is full or the preview is already scrolling.
        if (displayedSize >= mInfo.maxPreviewChildWithStacked || mIsScrolling) {
            val remainder = existsSize.toInt() % maxPreviewIconWithoutStacked
            desPage = (if (remainder != 1 && remainder != 0) {
                ceil(sizeAfterDrop / pageCapacity).toInt()
            } else {
                getIconPageNum()
            }) - 1
        }
        LogUtils.d(TAG, "snapDesPageForDrag: desPage = $desPage existsSize= $existsSize")
        // Uses max with the current page, so a drop never snaps the preview backward.
        touchController?.snapToPage(max(previewItemManager.mPreviewPage, desPage), true)
    }

    /**
     * Only one fade runs at a time. A new call cancels the running fade and starts from the dot's
     * current alpha.
     */
    private fun startFingerClearAggregateDotAlphaFade(dotParams: DotRenderer.DrawParams) {
        // A dot that is already invisible gets no animator, and the field keeps its previous
        // value.
        if (dotParams.alpha <= 0f) {
            return
        }
        mFingerClearBadgeAlphaAnim?.cancel()
        val animator = ValueAnimator.ofFloat(dotParams.alpha, 0f)
        animator.setDuration(400L)
        animator.interpolator = AnimationConstant.PATH_INTERPOLATOR_1
        animator.addUpdateListener {
            dotParams.alpha = it.animatedValue as Float
            invalidate()
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {}

            // The field is cleared only here, so it is non-null exactly while a fade is active.
            override fun onAnimationEnd(animation: Animator) {
                mFingerClearBadgeAlphaAnim = null
            }

            override fun onAnimationRepeat(animation: Animator) {}

            override fun onAnimationStart(animation: Animator) {}
        })
        animator.start()
        mFingerClearBadgeAlphaAnim = animator
    }

    /**
     * Each spring stays in mFingerClearPreviewDotSpringAnims until the lambda passed to a removes
     * it again.
     */
    private fun startPreviewDotAlphaSpring(param: PreviewItemDrawingParams, response: Float, bounce: Float) {
        val startAlpha = param.mSingeDotAlpha
        // A dot that is already invisible is not animated, so no spring is added to the list.
        if (startAlpha <= 0f) {
            return
        }
        val animation = COUISpringAnimation(this, previewDotAlphaProperty(param))
        animation.A = SpringForceFactory.create(0f, bounce, response)
        animation.m(startAlpha)
        animation.a { _, _, _, _ ->
            mFingerClearPreviewDotSpringAnims.remove(animation)
        }
        mFingerClearPreviewDotSpringAnims.add(animation)
        animation.v()
    }

    private fun startPreviewDotScaleSpring(param: PreviewItemDrawingParams, response: Float, bounce: Float) {
        val startScale = param.mSingeDotScale
        // A zero scale means nothing is drawn, so no spring is started.
        if (startScale <= 0f) {
            return
        }
        val animation = COUISpringAnimation(this, previewDotScaleProperty(param))
        animation.A = SpringForceFactory.create(0f, bounce, response)
        animation.m(startScale)
        animation.a { _, _, _, _ ->
            mFingerClearPreviewDotSpringAnims.remove(animation)
        }
        mFingerClearPreviewDotSpringAnims.add(animation)
        animation.v()
    }

    // Ignores the click while the workspace is still switching state or the preview is scrolling
    private fun openFolderOnClickWhenIdle(view: View) {
        // A click during a workspace state switch or a preview scroll is dropped rather than
        // queued.
        val workspace = launcher?.workspace
        if (workspace != null && !workspace.isFinishedSwitchingState()) {
            return
        }
        if (mIsScrolling) {
            return
        }
        touchController?.openFolderByClick("0")
    }

    /**
     * Unlike openFolderOnClickWhenIdle, this opens the folder regardless of workspace state or
     * scrolling.
     */
    private fun openFolderOnClick(view: View) {
        touchController?.openFolderByClick("0")
    }

    private fun updateColorDotState(badgeType: Int, wasDotted: Boolean, wasNumber: Boolean) {
        when (badgeType) {
            // Type 0 only redraws when no badge was showing before. Otherwise the existing badge
            // is shrunk away.
            0 -> if (!wasDotted && !wasNumber) {
                invalidate()
            } else {
                animateDotScale(0f)
            }
            // Types 1 and 2 pass the old and new state to updateDotScale, so it can tell whether
            // the badge appears or disappears.
            1 -> updateDotScale(wasNumber, mDotInfo.canShowBadgeNumber())
            2 -> updateDotScale(wasDotted, mDotInfo.hasDot())
        }
    }

    private fun updateNumberBadge() {
        val launcher = mLauncher as? com.android.launcher.Launcher
        val folderSelectedViewCount =
            launcher?.batchDragViewManager?.getFolderSelectedViewCount(mFolder) ?: 0
        // Redraws only when at least one item of this folder is selected for a batch drag. No
        // launcher or manager counts as zero.
        if (folderSelectedViewCount > 0) {
            if (LogUtils.isLoggableDebug()) {
                ConfigLogUtils.log(
                    folderSelectedViewCount,
                    "Invalidating view for folder badge update. SelectedNum: ",
                    TAG
                )
            }
            invalidate()
        }
    }

    private fun updatePageParamsForLimitChanged() {
        if (LogUtils.isLoggableDebug()) {
            LogFormatter2.log(
                "updatePageParamsForLimitChanged mPreviewPage:",
                ", mIsLimitAppChanged:",
                TAG,
                previewItemManager.mPreviewPage,
                mIsLimitAppChanged
            )
        }
        // The flag is reset before the update, so each limit change rebuilds the neighbouring
        // pages only once.
        if (mIsLimitAppChanged) {
            mIsLimitAppChanged = false
            previewItemManager.updateLeftPageParams(previewItemManager.mPreviewPage)
            previewItemManager.updateRightPageParams(previewItemManager.mPreviewPage)
        }
    }

    /**
     * True only when every selected view carries an ItemInfo from the work profile. A missing
     * manager or an empty selection gives false.
     */
    private fun willAcceptBatchItemsToWorkFolder(): Boolean {
        val launcher = mLauncher
        if (launcher !is com.android.launcher.Launcher) {
            LogUtils.i(TAG, "willAcceptBatchItemsToWorkFolder not Oplus Launcher")
            return false
        }
        val batchDragViewManager = launcher.batchDragViewManager
        if (batchDragViewManager == null) {
            LogUtils.i(TAG, "willAcceptBatchItemsToWorkFolder not batchDragViewManager")
            return false
        }
        val selectedViewList = batchDragViewManager.selectedViewList
        if (selectedViewList.isNullOrEmpty()) {
            LogUtils.i(TAG, "willAcceptBatchItemsToWorkFolder not selectedViewList")
            return false
        }
        for (selectedView in selectedViewList) {
            val tag = selectedView.tag
            if (tag !is ItemInfo) {
                LogUtils.i(TAG, "willAcceptBatchItemsToWorkFolder not ItemInfo tag = $tag")
                return false
            }
            if (!WidgetUtils.isWorkProfileItem(tag)) {
                LogUtils.i(TAG, "willAcceptBatchItemsToWorkFolder not workItem tag = $tag")
                return false
            }
        }
        return true
    }

    override fun acceptBatchDrop(
        dragInfo: ItemInfo,
        batchItemsCount: Int
    ): IDropToCreatableView? {
        // A destroyed folder never accepts a batch drop, whatever the dragged items are.
        return if (mFolder.isDestroyed) {
            null
        } else if (willAcceptBatchItems(dragInfo, batchItemsCount)) {
            this
        } else {
            null
        }
    }

    fun addItem(item: WorkspaceItemInfo, animate: Boolean, notifyChange: Boolean) {
        mInfo.add(item, animate, notifyChange)
    }

    companion object {
        private const val TAG = "FlexibleFolderIcon"
        /**
         * The same curve drives both the indicator and the name, so the two fades stay in step.
         */
        private val SCROLL_INDICATOR_SHOW_PATH = PathInterpolator(0.33f, 0f, 0.67f, 1f)
        private val SCROLL_SHOW_CONTENT_DURATION = if (AppFeatureUtils.isRmSearchEntrySupport()) 250L else 350L
    }
}
