package com.android.launcher3.folder

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewTreeObserver

import com.android.common.config.AnimationConstant
import com.android.common.util.AppFeatureUtils
import com.android.common.util.FolderNameHelper
import com.android.common.util.IconUtils
import com.android.launcher.AppLimitedStartUpManager
import com.android.launcher.batchdrag.BatchDragView
import com.android.launcher.folder.recommend.view.ScrollEndActionRunnable
import com.android.launcher.hightemperatureprotection.HighTemperatureProtectionManager
import com.android.launcher.layout.IGainFocusOrHoverPainter
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher.pageindicators.PageIndicatorUpdateListener
import com.android.launcher.togglebar.ToggleBarUtils
import com.android.launcher.togglebar.WordlessDesktopNotifiable
import com.android.launcher.togglebar.state.ToggleBarArrangeState
import com.android.launcher3.BubbleTextView
import com.android.launcher3.DropTarget
import com.android.launcher3.IHorizontalIcon
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherAnimUtils
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.anim.IconPressAnimManager
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.anim.spirit.FolderSpiritAnimatorImpl
import com.android.launcher3.dot.FolderDotInfo
import com.android.launcher3.dot.INotifyDotAlphaUpdater
import com.android.launcher3.dot.INotifyDotInfoProvider
import com.android.launcher3.dragndrop.DragController
import com.android.launcher3.folder.big.BigFolderUtil
import com.android.launcher3.folder.big.FolderDropManager
import com.android.launcher3.hotseat.animations.HotseatResizeHelper
import com.android.launcher3.iconrender.impl.ISelectable
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.model.data.ShortcutContainerInfo
import com.android.launcher3.model.data.WorkspaceItemInfo
import com.android.launcher3.popup.OplusPopupContainerWithArrow
import com.android.launcher3.stack.view.IGroupView
import com.android.launcher3.stack.view.IMultipleSizeGroupView
import com.android.launcher3.statemanager.StateManager
import com.android.launcher3.uioverrides.states.blurdrawable.LayerBlurDrawable
import com.android.launcher3.viewcontainer.ShortcutContainer
import com.oplus.basecommon.log.LogUtils

open class FlexibleFolderIcon : FolderIcon, IHorizontalIcon, StateManager.StateListener<LauncherState>, FolderIconHolder.IFolderListener, IMultipleSizeGroupView,
    DragController.DragListener, AppLimitedStartUpManager.AppLimitedStateCallback, OplusFolder.InflateCallback, INotifyDotAlphaUpdater, INotifyDotInfoProvider, WordlessDesktopNotifiable, IGainFocusOrHoverPainter {

    interface OnScrollPageEndCallback {
        fun onScrollPageEnd()
    }

    private var downX = 0f
    private var downY = 0f

    private var hoverFolderScale = 1.0f

    private var mFolderDropManager: FolderDropManager? = null

    private var mHoverLastFolderDownIndex = -1

    private var dotAnim = ValueAnimator()

    private var forceHideParamsDot: Boolean? = false

    private var scrollEndActionRunnable: Runnable = ScrollEndActionRunnable(this, 2)

    @Volatile
    private var mFolderIconDrawable: Drawable? = null

    private var mHotseatIconSize = HotseatResizeHelper.getHotseatIconSize()

    private var exposureWorkSpace = false
    private var indicatorShowing = false
    private var isConvertUseAdjustResponse = false
    private var isFallenClick = false
    private var isHoverClick = false
    private var isIconFalling = false
    private var mDrawFocusFlag = false
    private var mDrawHoverFlag = false
    private var mFolderIconPressAnimManager: IconPressAnimManager? = null
    private var mGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var mIconHovering = false
    private var mLauncher: Launcher? = null
    private var onScrollPageEndCallback: OnScrollPageEndCallback? = null
    private val hoverTapSlop = ViewConfiguration.getHoverTapSlop()
    private val mLayoutHorizontal: Boolean
    private var mFocusHoverAnimManager: FolderSpiritAnimatorImpl? = null

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val launcher = mLauncher
        if (launcher != null) {
            // -101 is the hotseat container: center the hotseat-sized icon in the measured area
            if (mInfo.container == -101) {
                if (!LauncherModeManager.getInstance().isInBigSimpleMode()) {
                    val verticalPadding = (heightSize - mHotseatIconSize) / 2
                    val horizontalPadding = (widthSize - mHotseatIconSize) / 2
                    setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
                }
            } else if (mLayoutHorizontal) {
                // Horizontal layout only centers the folder icon vertically and leaves the left
                // and right padding unchanged.
                val verticalPadding = (heightSize - launcher.deviceProfile.folder().folderIconSizePx) / 2
                setPadding(paddingLeft, verticalPadding, paddingRight, verticalPadding)
            }
        }
        // Padding must be set before the base measure so it counts toward the measured size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onRecommendContentChanged() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "onRecommendContentChanged")
        }
        onItemSizeChanged()
        invalidate()
    }

    fun onScrollPageEnd() {
        mIsScrolling = false
        // The pending end action is removed before the new one is posted, so repeated scroll ends
        // run it only once, after the last delay.
        cancelExeScrollEndAction()
        handler?.postDelayed(scrollEndActionRunnable, SCROLL_END_ANIMATION_DELAY)
        onScrollPageEndCallback?.onScrollPageEnd()

        getPreviewItemManager().resetPreviewDrawableAlpha()
    }

    fun onScrollPageStart() {
        mIsScrolling = true
        updatePageParamsForLimitChanged()
        // Drop animations and batch drops are finished at once, because a page change would leave
        // them drawing against stale preview positions.
        mFolderDropManager?.endDropAnim()
        mFolderDropManager?.endBatchDropping()
        mFocusHoverAnimManager?.resetAllFlagImmediately(false)
        cancelExeScrollEndAction()

        // The indicator is set visible at zero alpha so the start animation can fade it in. Its
        // dots are rebuilt when it has none.
        if (!indicatorShowing) {
            val indicator = getIndicator()
            if (indicator == null || indicator.visibility != VISIBLE) {
                if (indicator != null) {
                    indicator.visibility = VISIBLE
                }
                if (indicator != null) {
                    indicator.alpha = 0f
                }
            }
            if (indicator != null && indicator.dotsCount == 0) {
                updateIndicator()
            }
            scrollStartAnimation()
        }
    }

    override fun onTitleChanged(titleStr: CharSequence) {
        // The displayed name is built from the title held before this change, and only then is the
        // new title stored.
        folderName.text = FolderNameHelper.getDisplayName(
            mContext,
            mInfo.title
        )
        mInfo.title = titleStr
        // A renamed folder is no longer treated as a system folder.
        mInfo.isSysFolder = false
        this.contentDescription = context.getString(R.string.folder_name_format, titleStr)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val launcher = mLauncher as? com.android.launcher.Launcher
        val toggleBarManager = launcher?.toggleBarManager
        val topState = toggleBarManager?.getTopState()
        // While the toggle bar is arranging, touches are refused so the folder gets no press
        // feedback or click.
        if (topState is ToggleBarArrangeState) {
            LogUtils.i(TAG, "instate ToggleBarArrangeState return false!!!")
            return false
        }
        val isInCardStore = ToggleBarUtils.getCardStoreOpen()
        // Touches are consumed without feedback while the card store is open and the launcher is
        // in the toggle bar state.
        val isInToggle = isInCardStore && mLauncher?.stateManager?.getState() === LauncherState.TOGGLE_BAR
        if (isInCardStore && isInToggle) {
            return true
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.rawX
                downY = event.rawY
                // A down outside the valid touch area is refused, so no later MOVE or UP for this
                // gesture reaches this view.
                if (!isEventInValidTouchArea(event)) {
                    return false
                }
                doPressFeedbackAnim(event, true)
            }

            MotionEvent.ACTION_MOVE -> {
                // Leaving the valid area mid-gesture releases the press feedback, but the gesture
                // is still tracked until UP or CANCEL.
                if (!isEventInValidTouchArea(event)) {
                    doPressFeedbackAnim(event, false)
                }
            }

            MotionEvent.ACTION_UP -> {
                doPressFeedbackAnim(event, false)
                onClickContainer(this)
                // A tap counts as a click only when the pointer moved more than the hover tap slop
                // from the ACTION_DOWN point on either axis. It also needs the view enabled, no
                // popup showing and no extended grids.
                if (this.isEnabled && OplusPopupContainerWithArrow.isPopupDismissed() && !hasExtendedGrids()
                    && (Math.abs(event.rawY - downY) > hoverTapSlop || Math.abs(
                        event.rawX - downX
                    ) > hoverTapSlop)
                ) {
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(
                            TAG,
                            "onTouchEvent ACTION_UP try click small folder"
                        )
                    }
                    performClick()
                }
            }

            MotionEvent.ACTION_CANCEL -> {
                restoreDarkColorFilter()
                var dragView: View? = null
                var originalView: View? = null
                if (mLauncher != null) {
                    dragView = mLauncher?.dragController?.dragView
                    originalView = mLauncher?.dragController?.dragObject?.originalView
                }
                // The press animation is reset only when this folder is not the view being
                // dragged. Resetting the drag source here would snap its scale back during the
                // drag.
                if (dragView == null || originalView !== this) {
                    getIconPressAnimManager()?.cancel()
                    resetPressAnimStateForLongClick(true)
                }
            }
        }
        // Every handled action still falls through to the base implementation, so standard view
        // touch handling keeps running.
        return super.onTouchEvent(event)
    }

    override fun performCreateAnimation(
        destInfo: ItemInfo?, destView: View?,
        srcInfo: ItemInfo?, srcView: View?, d: DropTarget.DragObject?, dstRect: Rect?,
        scaleRelativeToDragLayer: Float
    ) {
        super.performCreateAnimation(
            destInfo,
            destView,
            srcInfo,
            srcView,
            d,
            dstRect,
            scaleRelativeToDragLayer
        )
        // The dot is force-hidden once the create animation has been started.
        forceHideParamsDot = true
        forceHideParamsDot(false)
    }

    /**
     * 快速拖拽添加批量拖拽的图标
     */
    override fun performCreateAnimationBatch(
        destInfo: ItemInfo,
        destView: View?,
        dragViewList: List<BatchDragView>?,
        d: DropTarget.DragObject?,
        dstRect: Rect?,
        scaleRelativeToDragLayer: Float
    ) {
        // The destination view is prepared before its info is merged, so the animation starts from
        // the view's current state.
        if (destView is ISelectable) {
            prepareCreateAnimation(destView as ISelectable)
        }
        if (destInfo is WorkspaceItemInfo) {
            val finalItemInfo = IconUtils.getFinalItemInfo(destInfo)
            val newItemInfo = finalItemInfo ?: destInfo
            // Shortcut containers and icons with extended grids are reloaded as 1x1 icons, so the
            // folder preview draws them at single-cell size.
            if (destView is ShortcutContainer || (destView is BubbleTextView && destView.hasExtendedGrids())) {
                newItemInfo.bitmap =
                    newItemInfo.loadFromMorphIconCache(1, 1)
            }
            BigFolderUtil.updateItemDatabase(newItemInfo)
            addItem(newItemInfo)
        }
        if (destInfo is ShortcutContainerInfo) {
            // A shortcut-container destination is written back to the model and its container
            // removed, since its content now lives in the folder.
            launcher?.getModelWriter()?.updateItemInSCAndDeleteSC(destInfo)
        }
        val firstItemAnimation = getFirstItemAnimation(false, null)
        // A missing first-item animation is only logged, and the batch drop still goes ahead.
        if (firstItemAnimation != null) {
            firstItemAnimation.start()
        } else {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "performCreateAnimation(), folderPreviewItemAnim is null.")
            }
        }
        onDropBatch(dragViewList, d, dstRect, scaleRelativeToDragLayer, true)
    }


    fun playItemDotAnimation() {
        // The check runs first; when it fails, the existing dotAnim is left untouched.
        if (!checkNeedPlayDotAnim()) {
            return
        }
        dotAnim = ValueAnimator.ofFloat(0f, 1f)
        dotAnim.addUpdateListener(PageIndicatorUpdateListener(this, 1))
        dotAnim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
            }

            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
                // The dot scale starts at zero so the animation grows the dot from nothing,
                // whatever scale was left from earlier.
                getPreviewItemManager().mDotScale = 0f
            }
        })
        dotAnim.duration = 400
        dotAnim.interpolator = AnimationConstant.PATH_INTERPOLATOR_1
        dotAnim.addListener(PlayItemDotOnStartListener())
        dotAnim.addListener(PlayItemDotOnEndListener())
        dotAnim.start()
    }

    fun prepareCreateAnimation(totalWidth: Int, totalHeight: Int) {
        mPreviewItemManager.prepareCreateAnimation(totalWidth, totalHeight)
    }

    fun reSetFolderIconDrawable() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "reSetmFolderIconDrawable: ")
        }
        mFolderIconDrawable = null
    }

    fun resetPressAnimStateForLongClick(animate: Boolean) {
        val view = getContainerView(false) ?: return
        view.clearAnimation()
        updateBackground()
        // Big folder icons and views already at scale 1 need no scale reset. Clearing animations
        // and updating the background still happen first.
        if (view.scaleX == 1f || isBigFolderIcon()) {
            return
        }
        val iconPressAnimManager = getIconPressAnimManager()
        // The animated reset needs a press manager for its duration; without one the scale is set
        // to 1 at once.
        if (animate && iconPressAnimManager != null) {
            val oa = ObjectAnimator.ofFloat(view, LauncherAnimUtils.SCALE_PROPERTY, 1f).apply {
                interpolator = Interpolators.FAST_OUT_SLOW_IN
                duration = iconPressAnimManager.resetPressDuration
            }
            oa.start()
        } else {
            view.scaleX = 1.0f
            view.scaleY = 1.0f
        }
    }

    fun restoreDarkColorFilter() {
        val enable =
            HighTemperatureProtectionManager.getInstance(context).isHighTempProtectedEnable()
        // The preview color filter is restored only while high-temperature protection is off.
        if (!enable) {
            val params = previewItemManager?.currentPageParams
            params?.forEach(PreviewParamsAction(0))
        }
    }

    fun setConvertUseAdjustResponse(isConvertUseAdjustResponse: Boolean) {
        this.isConvertUseAdjustResponse = isConvertUseAdjustResponse
    }

    fun setDotAnim(dotAnim: ValueAnimator) {
        this.dotAnim = dotAnim
    }

    override fun setDotInfo(dotInfo: FolderDotInfo) {
        val badgeType: Int = dotInfo.getBadgeType()
        // The old dot state is read before mDotInfo is replaced, so the update can compare the
        // previous and the new badge state.
        val wasDotted = mDotInfo.hasDot()
        val wasNumber = mDotInfo.canShowBadgeNumber()
        mDotInfo = dotInfo
        updateColorDotState(badgeType, wasDotted, wasNumber)
    }

    override fun setDrawFocusFlag(drawFocusFlag: Boolean) {
        mDrawFocusFlag = drawFocusFlag
        if (mDrawFocusFlag) {
            ((mBackground!!.mBgDrawable as? LayerBlurDrawable))?.setTempShowOrHideTextureStroke(false)
            mFocusHoverAnimManager?.apply {
                // Hover animation flags are cleared on focus only when no hover is active, so an
                // ongoing hover keeps its animation.
                if (!this@FlexibleFolderIcon.hasHoverFlag()) {
                    resetAllFlagImmediately(false)
                }
            }
        }
    }

    override fun setDrawHoverFlag(drawHoverFlag: Boolean) {
        mDrawHoverFlag = drawHoverFlag
    }

    fun setExposureWorkSpace(exposureWorkSpace: Boolean) {
        this.exposureWorkSpace = exposureWorkSpace
    }

    fun setFallenClick(isFallenClick: Boolean) {
        this.isFallenClick = isFallenClick
    }

    fun setForceHideParamsDot(forceHideParamsDot: Boolean?) {
        this.forceHideParamsDot = forceHideParamsDot
    }

    override fun setGlobalLayoutListener(globalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener?) {
        mGlobalLayoutListener = globalLayoutListener
    }

    fun setHoverClick(click: Boolean) {
        this.isHoverClick = click
    }

    fun setHoverFolderScale(scale: Float) {
        hoverFolderScale = scale
    }

    fun setHoverLastFolderDownIndex(index: Int) {
        mHoverLastFolderDownIndex = index
    }

    fun setIconFalling(isIconFalling: Boolean) {
        this.isIconFalling = isIconFalling
    }

    fun setIconHovering(iconHovering: Boolean) {
        mIconHovering = iconHovering
    }

    override fun setIconPressAnimManager(iconPressAnimManager: IconPressAnimManager) {
        val view = getContainerView(false)
        // The press manager goes to the group view only when this folder is the group's visible
        // view. Otherwise this folder keeps it.
        if (view === this) {
            mFolderIconPressAnimManager = iconPressAnimManager
        } else {
            if (view is IGroupView) {
                val groupView = view as IGroupView
                val currentView = groupView.getCurrentVisibleView(false)
                if (currentView === this) {
                    groupView.setIconPressAnimManager(iconPressAnimManager)
                } else {
                    mFolderIconPressAnimManager = iconPressAnimManager
                }
            } else {
                mFolderIconPressAnimManager = iconPressAnimManager
            }
        }
    }

    companion object {
        private const val TAG = "FlexibleFolderIcon"

        /**
         * The delay before the scroll-end action runs is longer when the search entry removal
         * feature is on.
         */
        private val SCROLL_END_ANIMATION_DELAY: Long =
            if (AppFeatureUtils.isRmSearchEntrySupport()) 950L else 500L
    }
}
