package com.android.launcher3.folder

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.Interpolator
import com.android.common.config.AnimationConstant
import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.launcher.AppLimitedStartUpManager
import com.android.launcher.HideDotRunnable
import com.android.launcher.batchdrag.BatchDragView
import com.android.launcher.folder.download.FolderRecommendUtils
import com.android.launcher.layout.IGainFocusOrHoverPainter
import com.android.launcher.layout.resizeframeanim.ResizeFrameStrokeManager
import com.android.launcher.pagepreview.SpringAnimationSet
import com.android.launcher.togglebar.ShowDotRunnable
import com.android.launcher.togglebar.WordlessDesktopNotifiable
import com.android.launcher.togglebar.state.ToggleBarBaseState
import com.android.launcher.togglebar.state.ToggleBarLayoutState
import com.android.launcher3.CellLayout
import com.android.launcher3.DropTarget
import com.android.launcher3.Hotseat
import com.android.launcher3.IHorizontalIcon
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.OnAlarmListener
import com.android.launcher3.OplusWorkspace
import com.android.launcher3.R
import com.android.launcher3.anim.spirit.FolderSpiritAnimatorImpl
import com.android.launcher3.celllayout.CellLayoutLayoutParams
import com.android.launcher3.dot.INotifyDotAlphaUpdater
import com.android.launcher3.dot.INotifyDotInfoProvider
import com.android.launcher3.dragndrop.DragController
import com.android.launcher3.dragndrop.DragOptions
import com.android.launcher3.dragndrop.DragView
import com.android.launcher3.dragndrop.OplusDragView
import com.android.launcher3.folder.big.BigFolderTouchController
import com.android.launcher3.folder.big.FolderDropManager
import com.android.launcher3.folder.big.FolderManager
import com.android.launcher3.model.data.AppInfo
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.stack.view.IMultipleSizeGroupView
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.uioverrides.states.blurdrawable.LayerBlurDrawable
import com.android.launcher3.widget.PendingAddShortcutInfo
import com.android.systemui.shared.system.ActivityManagerWrapper
import com.oplus.basecommon.log.LogUtils

open class FlexibleFolderIcon : FolderIcon, IHorizontalIcon,
    StateManager.StateListener<LauncherState>, FolderIconHolder.IFolderListener, IMultipleSizeGroupView,
    DragController.DragListener, AppLimitedStartUpManager.AppLimitedStateCallback, OplusFolder.InflateCallback,
    INotifyDotAlphaUpdater, INotifyDotInfoProvider, WordlessDesktopNotifiable, IGainFocusOrHoverPainter {
    private var mLauncher: Launcher? = null
    private var mFolderDropManager: FolderDropManager? = null
    private val mHideDotRunnable: Runnable = HideDotRunnable(this, 2)
    private val mShowDotRunnable: Runnable = ShowDotRunnable(this, 2)
    private var forceHideParamsDot: Boolean? = false
    private var isDraggingOrAnim = false
    private var mDragObject: DropTarget.DragObject? = null
    private var touchController: BigFolderTouchController? = null
    private var exposureWorkSpace = false
    private var mInDragging = false

    private var indicatorShowing = false // 用于记录indicator是否已经展示
    private var originalPage = 0

    private var leftPage: Int = -1
    private var rightPage: Int = -1
    private var mOpenListener: OnAlarmListener = OpenAlarmListener(this)
    private var mFocusHoverAnimManager: FolderSpiritAnimatorImpl? = null

    @Volatile
    private var mFolderIconDrawable: Drawable? = null

    private var mGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (FeatureOption.getSIsSupportFolderContentRecommend()
            && mInfo.mRecommendId > 0
        ) {
            FolderRecommendUtils.addRecommendFolder(this)
        }

        // Without a launcher, none of the listeners below are registered, which matches the null
        // checks in onDetachedFromWindow.
        if (mLauncher == null) {
            return
        }
        var all: View? = null
        val workspace: OplusWorkspace? = mLauncher?.workspace
        // When the icon is not yet under a page, or the workspace is missing, it is reported as
        // not exposed. Otherwise it is reported exposed only on the currently shown workspace page
        // or in the hotseat, and left unchanged elsewhere.
        if (parent == null ||
            parent.parent == null ||
            workspace == null
        ) {
            // 未挂载到workspace页面
            exposureForWorkspace(false)
        } else {
            val hostParent = parent.parent
            if (hostParent === workspace.getChildAt(workspace.currentPage) ||
                hostParent is Hotseat
            ) {
                exposureForWorkspace(true)
            }
        }
        if (previewBackground.getBlurProp() != null) {
            previewBackground.getBlurProp().registerBlurTransitionAnim()
        }
        mLauncher?.stateManager?.addStateListener(this)
        mLauncher?.folderIconHolder?.addListener(this)
        mLauncher?.dragController?.addDragListener(this)
        var folderName = getFolderName()
        indicator?.setAlpha(0f)
        val iconParent = parent?.parent
        if (mLauncher?.workspace != null) {
            all = mLauncher?.workspace?.getChildAt(mLauncher?.workspace?.currentPage?:0)
        }
        // 当前非Workspace页面且刚已经隐藏时要展示
        if (iconParent == all) {
            // 在workspace页面
            if (folderName != null && folderName.getVisibility() == View.VISIBLE && folderName.getAlpha() == 0f) {
                indicatorShowing = false
                folderName.setAlpha(1f)
            }
        } else {
            // 非workspace
            if (AppFeatureUtils.isFoldScreen() && !indicatorShowing &&
                folderName != null && folderName.getVisibility() == View.VISIBLE && folderName.getAlpha() == 0f
            ) {
                // 如果为折叠屏设备 && 当前指示器未展示 && 当前指示器可见&&alpha==0,展示indicator
                folderName.setAlpha(1f)
            }
        }
        folderName.mOPlusBtvExtV2.setTitleShadowEnable(true)
        folderName.setTextAlpha(folderName.mTextAlpha)
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "onAttachedToWindow: mExposureWorkSpace = $exposureWorkSpace"
            )
        }
    }

    override fun onBackGroundChange() {
        // 初始化PreviewBackground
        var mBgDrawable = previewBackground.mBgDrawable
        // The background is rebuilt only when a drawable already exists; before the first
        // initialisation this does nothing.
        if (mBgDrawable == null) {
            return
        }
        previewBackground.initBgDrawable(context, this, mActivity)
    }

    override fun onDetachedFromWindow() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onDetachedFromWindow: ")
        }
        // Focus and hover flags are reset before the base detach so that no frame animation keeps
        // running on a detached view.
        mFocusHoverAnimManager?.resetAllFlagImmediately(false)
        super.onDetachedFromWindow()
        if (FeatureOption.getSIsSupportFolderContentRecommend()
            && mInfo.mRecommendId > 0
        ) {
            FolderRecommendUtils.removeRecommendFolder(this)
        }

        // Clean up the notification dot
        this.removeCallbacks(mHideDotRunnable)
        this.removeCallbacks(mShowDotRunnable)
        if (previewBackground.getBlurProp() != null) {
            previewBackground.getBlurProp().unRegisterBlurTransitionAnim()
        }
        if (mLauncher != null) {
            mLauncher?.stateManager?.removeStateListener(this)
            if (mLauncher?.folderIconHolder != null) {
                mLauncher?.folderIconHolder?.removeListener(this)
            }
        }
        if (mLauncher?.dragController != null && mLauncher?.dragController?.hasDragListener(this) == true) {
            mLauncher?.dragController?.removeDragListener(this)
        }
        AppLimitedStartUpManager.getInstance(context).removeCallBack(this)
        // The layout listener is removed and nulled so a later attach does not register it twice.
        if (mGlobalLayoutListener != null) {
            viewTreeObserver.removeOnGlobalLayoutListener(mGlobalLayoutListener)
            mGlobalLayoutListener = null
        }
    }

    override fun onDragEnd() {
        if (indicatorShowing) {
            val folderName = getFolderName()
            folderName?.alpha = 0f
        }
        mInDragging = false
        // This is true only when the drag started from this icon. In the toggle bar state, only
        // then is its resize frame reset to STATE_DEFAULT.
        val isDragDestroyedIcon: Boolean =
            if (mDragObject != null && mDragObject?.originalView != null) {
                mDragObject?.originalView == this
            } else {
                false
            }
        if (isDragDestroyedIcon
            && mLauncher != null
            && mLauncher?.isInState(LauncherState.TOGGLE_BAR) == true
        ) {
            mStrokeManager?.activeResizeFrameAnim(
                ResizeFrameStrokeManager.ResizeFrameState.STATE_DEFAULT,
                null
            )
        }
        // The drag object is cleared so that a later drag cannot compare against a stale
        // originalView.
        mDragObject = null
    }

    override fun onDragEnter(dragInfo: ItemInfo) {
        // A destroyed folder, or one that rejects the item, gets no hover feedback, no scale
        // animation and no open alarm.
        if (folder == null || folder.isDestroyed || !willAcceptItem(dragInfo)) {
            return
        }
        if (mFocusHoverAnimManager != null) {
            mFocusHoverAnimManager?.resetAllFlagImmediately(false)
        }
        mInDragging = true
        val containerView = getContainerView(false)
        var layout: CellLayout? = null
        val lp = containerView?.layoutParams as? CellLayoutLayoutParams
        // This assumes containerView and its parent are non-null; only the layout params cast is
        // null-tolerant.
        if (containerView.parent.parent is CellLayout) {
            layout = containerView.parent.parent as CellLayout
        }
        snapDesPageForDrag()
        mLauncher?.dragController?.animScaleIn(true)
        lp?.let {
            mBackground.animateToAccept(layout, it.cellX, lp.cellY, it.cellHSpan, lp.cellVSpan)
        }

        // The folder opens after 800 ms of hovering only when neither the folder nor the dragged
        // item uses extended grids, and only for app, shortcut or pending-shortcut items.
        if (!mInfo.hasExtendedGrids() && !dragInfo.hasExtendedGrids()) {
            if (dragInfo is AppInfo || dragInfo is WorkspaceItemInfo || dragInfo is PendingAddShortcutInfo) {
                mOpenAlarm.setOnAlarmListener(mOpenListener)
                mOpenAlarm.setAlarm(800)
            }
        }
    }

    override fun onDragExit() {
        var dragTargetLayout: CellLayout?
        dragTargetLayout =  mLauncher?.workspace?.dragTargetLayout
        // Without a drag target layout, and outside overview, the preview page is not restored;
        // only the base exit handling runs.
        if (dragTargetLayout == null && mLauncher?.isInState(LauncherState.OVERVIEW) != true) {
            super.onDragExit()
            mInDragging = false
            return
        }
        // The preview snaps back to its original page only when no items were dropped. After a
        // drop, the page the user scrolled to is kept.
        if (previewItemManager.dropItems.isEmpty()) {
            snapToOriginalPage(false)
        }
        super.onDragExit()
        mInDragging = false
    }

    override fun onDragStart(dragObject: DropTarget.DragObject, options: DragOptions) {
        // originalPage is recorded only when the preview is not already scrolling, so a drag
        // started mid-scroll keeps the page from before the scroll.
        if (!mIsScrolling) {
            originalPage = previewItemManager.mPreviewPage
        }
        val dragView = getLauncher().findViewById<OplusDragView>(R.id.desktop_drag_view)
        if (dragView != null && dragView.contentView != null
            && dragView.contentView.background is LayerBlurDrawable
        ) {
            val drawable = dragView.contentView.background as LayerBlurDrawable
            drawable.setTempShowOrHideTextureStroke(true)
        }
        mFocusHoverAnimManager?.resetAllFlagImmediatelyImp(false)
        mDragObject = dragObject
        LogUtils.d(
            TAG,
            "onDragStart originalPage = $originalPage, isscrolling = $mIsScrolling "
        )
    }

    override fun onDragStateChange(isDragging: Boolean, hasAnimation: Boolean) {
        super.onDragStateChange(isDragging, hasAnimation)
        // isDraggingOrAnim is true while a drag is in progress, and also after it ends for as long
        // as an animation is still running. It is false only when neither holds, and the same
        // value drives the global folder-convert flag and the dot hiding.
        isDraggingOrAnim =
            !(!isDragging && !hasAnimation) // true：拖拽中或拖拽结束，但是有动画; false:不处于拖拽也没有动画
        FolderManager.setIsFolderConvertAnimating(isDraggingOrAnim)
        forceHideParamsDot(isDraggingOrAnim)
        // While the preview is scrolling, this returns before any name or indicator alpha is
        // touched, so scroll animations keep control of them.
        if (mIsScrolling) {
            return
        }
        if (isDraggingOrAnim) {
            val folderName = getFolderName()
            val indicator = getIndicator()
            // Pending name and indicator animations are cancelled first, otherwise an in-flight
            // fade-in could bring them back to full alpha after this sets them to 0.
            folderName?.animate()?.cancel()
            indicator?.animate()?.cancel()
            indicator?.alpha = 0f
            folderName.alpha = 0f
            return
        }
        // The name fades back in over 120 ms only when the indicator is not showing, so the two
        // never appear together.
        if (!indicatorShowing) {
            val interpolator: Interpolator = AnimationConstant.PATH_INTERPOLATOR_2
            playFolderNameAnimation(true, interpolator, 120, 0)
        }
    }

    override fun onDropBatch(
        dragViewList: List<BatchDragView?>,
        dragObject: DropTarget.DragObject,
        finalRect: Rect,
        scaleRelativeToDragLayer: Float,
        reorderIcon: Boolean
    ) {
        if (mFolderDropManager != null) {
            mFolderDropManager!!.onDrop(dragViewList, finalRect, scaleRelativeToDragLayer, reorderIcon)
        }
    }

    fun onDropWithSpring(
        dragViewList: List<BatchDragView?>,
        finalRect: Rect?,
        scaleRelativeToDragLayer: Float,
        reorderIcon: Boolean,
        deltaScrollX: Int
    ): SpringAnimationSet? {
        return if (mFolderDropManager != null) {
            mFolderDropManager!!.onDropWithSpring(
                dragViewList,
                finalRect,
                scaleRelativeToDragLayer,
                reorderIcon,
                deltaScrollX
            )
        } else null
    }

    fun onDropFolder(
        dragInfo: ItemInfo,
        dragViewList: List<BatchDragView?>,
        dragView: DragView<*>,
        srcFolderIcon: FlexibleFolderIcon,
        dragViewRect: Rect,
        destFolderRect: Rect,
        remainderWidth: Float,
        remainderHeight: Float
    ) {
        if (mFolderDropManager != null) {
            mFolderDropManager!!.onDropFolder(
                dragInfo,
                dragViewList,
                dragView,
                srcFolderIcon,
                dragViewRect,
                destFolderRect,
                remainderWidth,
                remainderHeight
            )
        }
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        val topWindowZoom = ActivityManagerWrapper.getInstance().isTopWindowZoom()
        // In a zoomed top window without window focus, the focus change is ignored entirely,
        // including the base handling.
        if (topWindowZoom && !hasWindowFocus()) {
            LogUtils.d(TAG, "onFocusChanged but window don't have focus ")
            return
        }
        if (!gainFocus) {
            // When focus is lost, the blur drawable's texture stroke is shown temporarily before
            // the focus frame animation runs.
            val drawable: LayerBlurDrawable? = mBackground.mBgDrawable as? LayerBlurDrawable
            drawable?.setTempShowOrHideTextureStroke(true)
        }
        mFocusHoverAnimManager?.startFocusFrameAnim((!gainFocus))
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
    }

    override fun onFolderClose(currentPage: Int) {
        super.onFolderClose(currentPage)
        restoreDarkColorFilter()
    }

    /**
     * 内部的mPreviewPage、mCurrentPreviewItems会根据需求进行更改
     */
    fun onItemSizeChanged() {
        // 记录当前页元素
        mCurrentPreviewItems.clear()
        mPreviewItemManager.clearPreviewDrawables()
        var newPageItems = getPreviewItemsOnPage(previewItemManager.mPreviewPage)
        // If only one item is left on the current preview page and it is not the first page, this
        // steps back one page. For example, page 2 becomes page 1 and the scroll distance becomes
        // 1 × mPreviewSizeX.
        if (newPageItems.size == 1 && previewItemManager.mPreviewPage > 0) {
            // This must be read before mPreviewPage is decremented; afterwards the comparison
            // would test against the new page.
            val resetOriginalPageParams = originalPage == previewItemManager.mPreviewPage
            previewItemManager.mPreviewPage = previewItemManager.mPreviewPage - 1
            // 重新获取
            newPageItems = getPreviewItemsOnPage(previewItemManager.mPreviewPage)
            // 手动更新滚动距离
            updateScrollDistance(
                previewItemManager.mPreviewPage.toFloat() * previewBackground.mPreviewSizeX
            )
            // originalPage only follows the step back when it pointed at the page being left.
            // Otherwise snapToOriginalPage would return to a page that may no longer be valid.
            if (resetOriginalPageParams) {
                originalPage = previewItemManager.mPreviewPage
            }
        }
        previewItemManager.recreateCurrentPage();


        mCurrentPreviewItems.addAll(newPageItems)
        updateIndicator()
        // The cached neighbour pages no longer match the recalculated page, so -1 marks them as
        // unset.
        leftPage = -1 // reset left page
        rightPage = -1 // reset right page
        requestLayout()
    }


    override fun onItemsChanged(animate: Boolean) {
        // While dragging or during the convert animation, item changes are dropped, not queued.
        // The page parameters are not refreshed here until a later change arrives.
        if (isDraggingOrAnim) {
            LogUtils.i(TAG, "Block mCurrentPageParams updates while in resize!")
            return
        }
        mPreviewItemManager.clearPreviewDrawables()
        previewItemManager.updatePageParamsWithAnimation(animate)

        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "item changed, load folder drawable")
        }
        // The folder drawable is rebuilt only when one was already loaded, so icons that never
        // produced it do not start loading it here.
        if (mFolderIconDrawable != null) {
            loadFolderIconDrawable()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (touchController != null) {
            touchController!!.onKeyDown(keyCode, event)
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 重新布局后按需重新计算预览绘制参数
     *
     * @param changed 重新布局是否有变化
     * @param left    重新计算布局的左边
     * @param top     重新计算布局的上边
     * @param right   重新计算布局的右边
     * @param bottom  重新计算布局的下边
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (mLauncher != null) {
            var topBaseState: ToggleBarBaseState? = null
            if (mLauncher is com.android.launcher.Launcher) {
                val launcher = mLauncher as com.android.launcher.Launcher?
                topBaseState = launcher?.toggleBarManager?.topState
            }
            // ToggleBar 不处于布局状态时，重新计算ItemDrawing的DrawingParams
            if (topBaseState !is ToggleBarLayoutState) {
                mPreviewItemManager.recomputePreviewDrawingParams()
            }
        }
    }

    companion object {
        const val TAG: String = "FlexibleFolderIcon"
    }
}
