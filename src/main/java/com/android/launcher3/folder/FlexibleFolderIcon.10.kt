package com.android.launcher3.folder

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Looper
import android.view.View
import com.android.common.util.WidgetUtils
import com.android.launcher.AppLimitedStartUpManager
import com.android.launcher.layout.IGainFocusOrHoverPainter
import com.android.launcher.layout.ItemResizeFrame
import com.android.launcher.layout.resizeframeanim.ItemResizeFrameAnimUtils
import com.android.launcher.layout.resizeframeanim.ResizeFrameStrokeManager
import com.android.launcher.togglebar.WordlessDesktopNotifiable
import com.android.launcher.togglebar.state.ToggleBarMainState
import com.android.launcher3.CheckLongPressHelper
import com.android.launcher3.DropTarget
import com.android.launcher3.IHorizontalIcon
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.aer.ProvisionManager
import com.android.launcher3.anim.spirit.FolderSpiritAnimatorImpl
import com.android.launcher3.dot.INotifyDotAlphaUpdater
import com.android.launcher3.dot.INotifyDotInfoProvider
import com.android.launcher3.dot.OplusFolderDotInfo
import com.android.launcher3.dragndrop.DragController
import com.android.launcher3.folder.big.FolderDropManager
import com.android.launcher3.folder.big.FolderManager
import com.android.launcher3.folder.icontype.BaseFolderIconType
import com.android.launcher3.icons.DotRenderer
import com.android.launcher3.model.data.FolderInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.ShortcutContainerInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.stack.view.IMultipleSizeGroupView
import com.android.launcher3.statemanager.StateManager
import com.oplus.basecommon.log.LogUtils
import java.util.function.Predicate
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.floor
import rounding.AlphaRounder

open class FlexibleFolderIcon : FolderIcon, IHorizontalIcon, StateManager.StateListener<LauncherState>,
        FolderIconHolder.IFolderListener, IMultipleSizeGroupView,
        DragController.DragListener, AppLimitedStartUpManager.AppLimitedStateCallback,
        OplusFolder.InflateCallback, INotifyDotAlphaUpdater, INotifyDotInfoProvider,
        WordlessDesktopNotifiable, IGainFocusOrHoverPainter {

    private val TAG = "FlexibleFolderIcon"

    private var mFolderDropManager: FolderDropManager? = null

    private var dotFontSize = 0
    private var dotRadius = 0

    private var mIsRTL = false

    private var mLauncher: Launcher? = null

    private var scrollDistance = 0f

    private var forceHideParamsDot: Boolean? = false

    private var leftPage = -1
    private var rightPage = -1


    
    // ================= wordless desktop anim ======================
    private var mFocusHoverAnimManager: FolderSpiritAnimatorImpl? = null

    fun updateIndicator() {
        val folder = folderInfo
        // Only folders with a 2x2 grid have a page indicator to resize.
        if (folder.hasGrid2x2()) {
            val pageCount = iconPageNum
            indicator?.setDotsCount(pageCount)
            LogUtils.d(TAG, "updateIndicator: pageCount = $pageCount")
        }
    }

    override fun updateItemIconLayout(value: Float, params: ItemResizeFrameAnimUtils.LayoutParamType) {
        when (params) {
            ItemResizeFrameAnimUtils.LayoutParamType.TOP_MARGIN -> {
                mBgParams?.y = value
            }
            ItemResizeFrameAnimUtils.LayoutParamType.LEFT_MARGIN -> {
                mBgParams?.x = value
            }
            ItemResizeFrameAnimUtils.LayoutParamType.WIDTH -> {
                // The animated width and height are fractional, so they are rounded to whole
                // sizes.
                mBgParams?.sizeX = AlphaRounder.round(value)
            }
            ItemResizeFrameAnimUtils.LayoutParamType.HEIGHT -> {
                mBgParams?.sizeY = AlphaRounder.round(value)
            }
            ItemResizeFrameAnimUtils.LayoutParamType.CANVAS_TRANS_X -> {
                mBgParams?.tranX = value
            }
            ItemResizeFrameAnimUtils.LayoutParamType.RADIUS -> {
                mBgParams?.radius = value
            }
            else -> {
            }
        }
        // Every animated layout value redraws the icon, including types that are ignored.
        invalidate()
    }

    override fun updateItemIconPreview() {
        mBackground.setBackground(this)
        onItemSizeChanged()
        updateSaveInitParams()
    }

    override fun updateNotifyDotAlpha(alpha: Float) {
        val dotParams = mDotParams ?: return
        // Callers pass alpha as 0..1, while the dot params use 0..255. Example: 0.5 gives 127.5.
        dotParams.alpha = alpha * 255
        invalidate()
    }

    fun updatePreview() {
        mPreviewItemManager.updatePreviewItems(false)
        invalidate()
    }

    override fun updatePreviewItems(itemCheck: Predicate<WorkspaceItemInfo?>?) {
        mPreviewItemManager.updatePreviewItems(itemCheck)
    }

    fun updateScrollDistance(scrollX: Float, needUpdateIndicator: Boolean) {
        val previewWidth: Float = previewBackground.mPreviewSizeX.toFloat()
        // ceil and floor give the two pages the scroll sits between, both passed through
        // checkPageValid. Example: width 100 and scroll 150 give right 2 and left 1, and scroll
        // 200 gives 2 for both.
        var rightPageTemp = checkPageValid(ceil(scrollX / previewWidth).toInt())
        var leftPageTemp = checkPageValid(floor(scrollX / previewWidth).toInt())

        // RTL模式下 实际方向应该是从右向左
        if (isLayoutRtl)  {
            val temp = rightPageTemp
            rightPageTemp = leftPageTemp
            leftPageTemp = temp
        }

        scrollDistance = scrollX

        // reset next page param
        if (rightPageTemp != rightPage) {
            rightPage = rightPageTemp
            val params = previewItemManager.mRightPageParam
            if (needUpdateLeftOrRightPage(rightPage, params)) {
                // Set by right page
                previewItemManager.updateRightPageParams(rightPage)
            }
        }

        // reset previous page param
        if (leftPageTemp != leftPage) {
            leftPage = leftPageTemp
            val params = previewItemManager.mLeftPageParam
            if (needUpdateLeftOrRightPage(leftPage, params)) {
                // Set by left page
                previewItemManager.updateLeftPageParams(leftPage)
            }
        }
        var currentPage: Int = floor(scrollDistance / previewWidth).toInt()
        var deltaX: Float = (scrollDistance - currentPage * previewWidth) / previewWidth
        // floor of a negative scroll gives a negative page, so deltaX turns negative; when the
        // page is above zero, borrowing one page brings deltaX back into 0..1. Example: width 100,
        // scroll 250 gives page 2 and deltaX 0.5.
        if (deltaX < 0 && currentPage > 0) {
            deltaX += 1f
            currentPage--
        }

        // update indicator
        val indicator = indicator
        // The indicator moves only while the page index is a valid dot index, from 0 to dotsCount
        // - 1.
        if (indicator != null && currentPage >= 0 && currentPage <= indicator.dotsCount - 1) {
            if (needUpdateIndicator) {
                indicator.a(currentPage, abs(deltaX))
            }
        }
    }

    override fun verifyDrawable(who: Drawable): Boolean {
        // Preview drawables are accepted too, but only on the main looper. A call from another
        // thread returns false, so that drawable is not treated as this view's.
        return (super.verifyDrawable(who) || who is FolderPreviewDrawable)
                && Looper.myLooper() == Looper.getMainLooper()
    }

    override fun willAcceptBatchItems(item: ItemInfo, itemsCount: Int): Boolean {
        // A work profile folder takes a batch only if willAcceptBatchItemsToWorkFolder allows it
        val targetFolderBelongToWorkProfile = ProvisionManager.getInstance().isWorkFolder(mContext, mInfo.id)
        if (targetFolderBelongToWorkProfile) {
            if (!willAcceptBatchItemsToWorkFolder()) {
                return false
            }
        }

        // The whole batch must fit under the item limit. The folder cannot take itself and must be
        // closed.
        return (isNotOverMaxItems(itemsCount) && item !== mInfo && !mFolder.isOpen)
    }

    override fun willAcceptItem(item: ItemInfo): Boolean {
        val mFolder = mFolder
        if (mFolder == null) {
            LogUtils.i(TAG, "willAcceptItem: folder is null!!!")
            return false
        }
        // A folder in state 1 is animating and refuses new items until the animation ends.
        if (mFolder.state == 1) {
            LogUtils.i(TAG, "willAcceptItem: folder is Animating!!!")
            return false
        }

        // A work profile folder only accepts work profile items
        val targetFolderBelongToWorkProfile = ProvisionManager.getInstance().isWorkFolder(mContext, mInfo.id)
        if (targetFolderBelongToWorkProfile) {
            if (!WidgetUtils.isWorkProfileItem(item)) {
                return false
            }
        }

        val itemType = item.itemType
        // Folder items are accepted only if they are not big folders, their whole contents fit
        // under the item limit, they are not this folder, and this folder is closed.
        if (itemType == 3) {
            if (FolderManager.isBigFolderInfo(item)) {
                return false
            } else if (item is FolderInfo) {
                return isNotOverMaxItems(item.contents.size) && item !== mInfo && !mFolder.isOpen
            }
        } else if (itemType == 0
                || itemType == 6
                || itemType == 1
                || itemType == 101
                || itemType == 225
                && item is ShortcutContainerInfo) {
            // Any single item of an accepted type counts as one against the item limit. Because &&
            // binds tighter than ||, the ShortcutContainerInfo check applies to type 225 only.
            return isNotOverMaxItems(1) && item !== mInfo && !mFolder.isOpen
        }
        return false
    }

    // ============================== wordless desktop anim ===========================================

    override fun getFocusFrameAnimManager(): FolderSpiritAnimatorImpl? {
        return mFocusHoverAnimManager
    }

    fun init(type: BaseFolderIconType) {
        mDotInfo = OplusFolderDotInfo()
        mLongPressHelper = CheckLongPressHelper(this)
        folderIconType = type
        // A new PreviewItemManager is made only when the icon type overrides the preview
        // background.
        if (type.overridePreviewBackground()) {
            mPreviewItemManager = PreviewItemManager(this)
        }
        
        mDotParams = DotRenderer.DrawParams()
        mIsRTL = Utilities.isRtl(resources)
        val drawParams = dotParams
        // In RTL the dot is aligned to the left, and it starts fully opaque.
        drawParams?.leftAlign = mIsRTL
        drawParams?.alpha = 255F
        val res = context.resources
        dotRadius = res.getDimensionPixelSize(R.dimen.folder_dot_radius)
        dotFontSize = res.getDimensionPixelSize(R.dimen.folder_dot_font_size)
    }

    override fun onDropImpl(
            destView: View?, srcInfo: ItemInfo,
            srcView: View?, d: DropTarget.DragObject, finalRect: Rect?, scaleRelativeToDragLayer: Float,
            index: Int, itemReturnedOnFailedDrop: Boolean, completedRunnable: Runnable?) {
        // Only workspace items can be dropped into a folder. Anything else is ignored and no
        // callback runs.
        if (srcInfo !is WorkspaceItemInfo) {
            return
        }
        var shortcutContainerInfo: ShortcutContainerInfo? = null
        val srcRefT: WorkspaceItemInfo
        // A shortcut container is dropped as its application item, which takes over the
        // container's mLimitedStart. The container goes along as shortcutContainerInfo. Without an
        // application item the drop is abandoned.
        if (srcInfo is ShortcutContainerInfo) {
            shortcutContainerInfo = srcInfo
            val applicationItem: WorkspaceItemInfo? = srcInfo.applicationItem
            if (applicationItem == null) {
                LogUtils.e(TAG, "ShortcutContainer onDrop, not find applicationItem. Info = $srcInfo")
                return
            } else {
                srcRefT = applicationItem
                srcRefT.mLimitedStart = srcInfo.mLimitedStart
            }
        } else {
            srcRefT = srcInfo
        }
        if (mFolderDropManager != null) {
            mFolderDropManager!!.onDrop(srcRefT, d, finalRect, scaleRelativeToDragLayer,
                    index, itemReturnedOnFailedDrop, shortcutContainerInfo)
        }
    }

    // ============================== state listener ===============================================

    override fun onStateTransitionComplete(finalState: LauncherState?) {
        // Only folders with extended grids react here. The indicator is compared with iconPageNum.
        if (!folderInfo.hasExtendedGrids()) {
            return
        }

        val stateManager: StateManager<LauncherState>? = mLauncher?.stateManager
        val lastColorState = stateManager?.lastColorState
        val indicator = indicator
        // After leaving spring-loaded or page preview, or when arriving at normal or overview, the
        // folder snaps back to its original page if the indicator is missing or its dot count no
        // longer matches the page count.
        if ((lastColorState == LauncherState.SPRING_LOADED
                        || lastColorState == LauncherState.PAGE_PREVIEW
                        || finalState == LauncherState.NORMAL
                        || finalState == LauncherState.OVERVIEW)
                && (indicator == null || indicator.dotsCount != iconPageNum)) {
            snapToOriginalPage(false)
        }

        if (indicator != null && finalState === LauncherState.NORMAL) {
            updateIndicator()
        }
    }

    override fun onStateTransitionStart(toState: LauncherState?) {
        if (mLauncher == null) {
            return
        }

        if (toState === LauncherState.TOGGLE_BAR) {
            forceHideParamsDot(true)
            mFocusHoverAnimManager?.resetAllFlagImmediately(false)
        } else {
            forceHideParamsDot(false)
            if (toState == LauncherState.OVERVIEW || toState == LauncherState.ALL_APPS) {
                mFocusHoverAnimManager?.resetAllFlagImmediately(false)
            }
        }

        if (toState === LauncherState.PAGE_PREVIEW) {
            val folder = mFolder
            if (folder != null && folder.mState == 0) {
                updateNumberBadge()
            }
        }

        val lastColorState = mLauncher!!.stateManager.lastColorState
        // Cancel mode is a transition already under way while the launcher is in normal, coming
        // from page preview or the toggle bar. In that case running batch-drop and merge-drop
        // animations are cut short.
        val isCancelMode = (mLauncher!!.stateManager.isInTransition
                && mLauncher!!.isInState(LauncherState.NORMAL)
                && (lastColorState == LauncherState.PAGE_PREVIEW || lastColorState == LauncherState.TOGGLE_BAR))

        if (mFolderDropManager != null && mFolderDropManager!!.isBatchDropping && isCancelMode) {
            endBatchDropping()
            LogUtils.d(TAG, "onStateTransitionStart, cancel batch drop anim")
        }

        val dragLayer = mLauncher!!.dragLayer
        if (dragLayer != null && dragLayer.dragAnim != null && dragLayer.dragAnim.isRunning && isCancelMode) {
            dragLayer.clearAnimatedView()
            LogUtils.d(TAG, "onStateTransitionStart, cancel merge to folder drop anim")
        }

        val folder = folder
        if (folder != null && folder.isAnimateClosing) {
            // A closing animation is cancelled on toggle bar to and from normal, and on
            // spring-loaded or page preview to normal. The blur state is reset, and after
            // spring-loaded the workspace alpha is brought back to 1.
            if (toState === LauncherState.NORMAL && lastColorState == LauncherState.TOGGLE_BAR
                    || toState === LauncherState.TOGGLE_BAR && lastColorState == LauncherState.NORMAL
                    || toState === LauncherState.NORMAL && (lastColorState == LauncherState.SPRING_LOADED || lastColorState == LauncherState.PAGE_PREVIEW)) {
                LogUtils.d(TAG, "onStateTransitionStart, cancel folder close anim, toState:$toState"
                        + ", lastColorState:" + lastColorState)
                folder.cancelRunningAnimations()
                mLauncher?.dragLayer?.resetGaussianAnimState()
                if (mLauncher?.workspace?.alpha != 1.0f
                        && toState === LauncherState.NORMAL && lastColorState == LauncherState.SPRING_LOADED) {
                    mLauncher?.workspace?.alpha = 1.0f
                }
            }
        }

        // No resize frame is shown in edit mode, so the stroke and background animations below are
        // skipped.
        if (toState === LauncherState.TOGGLE_BAR || toState === LauncherState.PAGE_PREVIEW) {
            LogUtils.d(TAG, "The drag and drop box is not displayed in edit mode.")
            return
        } else if (ItemResizeFrame.isSupportReSizeItemIcon(context, mInfo)) {
            val toggleBarManager = (mLauncher as? com.android.launcher.Launcher)?.toggleBarManager
            val toggleBarState = if (toggleBarManager != null) toggleBarManager.topState else null

            // normal 2 ToggleBar，use anims
            if (lastColorState == LauncherState.NORMAL
                    && toState === LauncherState.TOGGLE_BAR
                    && (toggleBarState == null || toggleBarState is ToggleBarMainState)) {
                createStrokeManager()

                // toggleBar 2 normal
            } else if (mStrokeManager != null && toState === LauncherState.NORMAL) {
                mStrokeManager!!.activeResizeFrameAnim(ResizeFrameStrokeManager.ResizeFrameState.STATE_CLOSE, Runnable {
                    invalidate()
                })
                (mBackground.mBgDrawable as? LayerNormalDrawable)?.starDrawableAlphaAnim(true)

                // page preview 2 toggleBar
            } else if (mStrokeManager != null && lastColorState == LauncherState.PAGE_PREVIEW && toState === LauncherState.TOGGLE_BAR && visibility == View.VISIBLE) {
                mStrokeManager!!.activeResizeFrameAnim(ResizeFrameStrokeManager.ResizeFrameState.STATE_DEFAULT, null)
            } else if (mStrokeManager != null && lastColorState == LauncherState.TOGGLE_BAR && toState === LauncherState.PAGE_PREVIEW) {
                mStrokeManager!!.activeResizeFrameAnim(ResizeFrameStrokeManager.ResizeFrameState.STATE_CLOSE, null)
            }
            controllerBgDrawableAnim(lastColorState, toState)
        } else {
            // Icons that cannot be resized keep no stroke manager.
            setStrokeManager(null)
        }
    }

    override fun performDestroyAnimation(onCompleteRunnable: Runnable?) {
        // getFirstItemAnimation can return null. In that case no animation starts.
        val firstItemAnimation: FolderPreviewItemAnim? = getFirstItemAnimation(true, onCompleteRunnable)
        // may be null some times
        if (firstItemAnimation != null) {
            firstItemAnimation.start()
        } else if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "performDestroyAnimation(), folderPreviewItemAnim is null.")
        }
    }

}
