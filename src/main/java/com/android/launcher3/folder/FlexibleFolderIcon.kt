package com.android.launcher3.folder

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewTreeObserver
import android.view.animation.PathInterpolator
import com.android.common.util.AppFeatureUtils
import com.android.common.util.IconUtils
import com.android.launcher.AppLimitedStartUpManager
import com.android.launcher.layout.IGainFocusOrHoverPainter
import com.android.launcher.togglebar.WordlessDesktopNotifiable
import com.android.launcher3.Alarm
import com.android.launcher3.DropTarget
import com.android.launcher3.IHorizontalIcon
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.OnAlarmListener
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.anim.IconPressAnimManager
import com.android.launcher3.anim.spirit.FolderSpiritAnimatorImpl
import com.android.launcher3.card.LongClickEffectHandler
import com.android.launcher3.dot.INotifyDotAlphaUpdater
import com.android.launcher3.dot.INotifyDotInfoProvider
import com.android.launcher3.dragndrop.DragController
import com.android.launcher3.folder.big.BigFolderTouchController
import com.android.launcher3.folder.big.ConvertParams
import com.android.launcher3.folder.big.FolderDropManager
import com.android.launcher3.folder.big.stacked.BFPreviewItemDrawingParams
import com.android.launcher3.hotseat.animations.HotseatResizeHelper
import com.android.launcher3.stack.view.IMultipleSizeGroupView
import com.android.launcher3.statemanager.StateManager
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.garberex.appcompat.indicator.COUIPageIndicator2
import com.oplus.basecommon.log.LogUtils

open class FlexibleFolderIcon(
    context: Context,
    attrs: AttributeSet?
) : FolderIcon(context, attrs), IHorizontalIcon,
    StateManager.StateListener<LauncherState>, OplusFolder.InflateCallback, INotifyDotAlphaUpdater,
    INotifyDotInfoProvider, IGainFocusOrHoverPainter, WordlessDesktopNotifiable,
    IMultipleSizeGroupView, DragController.DragListener, AppLimitedStartUpManager.AppLimitedStateCallback,
    FolderIconHolder.IFolderListener {
    private var mDragObject: DropTarget.DragObject? = null
    private var mConvertParams: ConvertParams? = null
    private var mHoverConvertParams: ConvertParams? = null
    private var touchController: BigFolderTouchController? = null

    private val mLayoutHorizontal: Boolean
    private var mFolderIconPressAnimManager: IconPressAnimManager? = null
    private var isIconFalling = false
    private var isFallenClick = false
    private var isHoverClick = false
    private var mIconHovering = false

    private var mInDragging = false
    private var isDraggingOrAnim = false
    private var mIndicator: COUIPageIndicator2? = null
    private val mFingerClearPreviewDotSpringAnims = ArrayList<COUISpringAnimation>()
    private val mHideDotRunnable: Runnable = Runnable { setForceHideDot(true) }
    private val mShowDotRunnable: Runnable = Runnable { setForceHideDot(false) }
    private var dotAnim = ValueAnimator()
    private var forceHideParamsDot: Boolean? = false
    private var mForceHideDot = false
    private var mShouldDrawGreenPoint = false
    private var currentSingeDotAnim = ValueAnimator.ofFloat(FLOAT_0, FLOAT_1)
    private var isShowNumber = false
    private var mDrawFocusFlag = false
    private var mDrawHoverFlag = false
    private var mFolderDropManager: FolderDropManager? = null
    private var mFingerClearBadgeAlphaAnim: ValueAnimator? = null
    private var mLongClickEffectHandler: LongClickEffectHandler? = null
    private var downX = 0f
    private var downY = 0f
    private var indicatorShowing = false
    private var isConvertUseAdjustResponse = false
    @Volatile
    private var mFolderIconDrawable: Drawable? = null
    private var mFolderTransX = 0f
    private var mFolderTransY = 0f
    private var mGlobalLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var mIsLimitAppChanged = false
    private var mIsRTL = false
    private var mLauncher: Launcher? = null
    private var mResizeState = 0
    private var onScrollPageEndCallback: OnScrollPageEndCallback? = null
    private var originalPage = 0
    private var hoverFolderScale = 1.0f
    private var mHoverLastFolderDownIndex = -1
    private var mFallenLastFolderDownIndex = -1
    private var mFallenClickIconScale = 1.0f
    private var leftPage = -1
    private var rightPage = -1
    private var mReportAlarm = Alarm()
    private var mBadgeAlarm = Alarm()
    private var mDelayLoadFolderIconDrawableAlarm = Alarm()
    private var mReportAlarmListener: OnAlarmListener = OnAlarmListener { reportFolderExposure() }
    private var mBadgeAlarmListener: OnAlarmListener = OnAlarmListener { reportBadgeExposure() }
    private var scrollEndActionRunnable: Runnable = Runnable { onScrollPageEndCallback?.onScrollPageEnd() }
    private var mOpenListener: OnAlarmListener = OnAlarmListener { openFolderOnAlarm() }
    private var isSupportClick = true
    private var mHotseatIconSize = HotseatResizeHelper.hotseatIconSize
    private val hoverTapSlop = ViewConfiguration.getHoverTapSlop()
    private var mFocusHoverAnimManager: FolderSpiritAnimatorImpl?

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.FolderIcon)
        mLayoutHorizontal = array.getBoolean(R.styleable.FolderIcon_layoutHorizontal, false)
        array.recycle()
        mFocusHoverAnimManager = FolderSpiritAnimatorImpl(this)
    }

    interface OnScrollPageEndCallback {
        fun onScrollPageEnd()

    }

    private fun cancelExeScrollEndAction() {
        handler?.takeIf { it.hasCallbacks(scrollEndActionRunnable) }
            ?.removeCallbacks(scrollEndActionRunnable)
    }

    private fun cancelFingerClearPreviewDotSpringAnims() {
        // Cancelling works on a copy and clears the shared list first, so an animation callback
        // that edits the list while being cancelled cannot disturb the loop.
        val animsToCancel: List<COUISpringAnimation> =
            ArrayList(mFingerClearPreviewDotSpringAnims)
        mFingerClearPreviewDotSpringAnims.clear()
        for (anim in animsToCancel) {
            anim.c()
        }
    }

    private fun cancelFolderPressAnim() {
        cancelPressEffect()
        mFolderIconPressAnimManager?.cancel()
    }

    private fun checkNeedPlayDotAnim(): Boolean {
        val previewItemManager = previewItemManager
        val previewParamsOnPage = getPreviewParamsOnPage(previewItemManager.mPreviewPage)
        if (previewParamsOnPage != null) {
            for (params in previewParamsOnPage) {
                // A preview item counts as needing the dot animation as soon as its own dot info
                // can show a dot or a badge number; otherwise only a stacked big-folder item is
                // examined further.
                if (params.dotInfo?.canShowDot() != true && params.dotInfo?.canShowBadgeNumber() != true) {
                    if (params is BFPreviewItemDrawingParams) {
                        val bfPreviewItemDrawingParams: BFPreviewItemDrawingParams =
                            params as BFPreviewItemDrawingParams
                        // Dot info for a stacked item is resolved lazily from its first stacked
                        // entry and cached on the params, so later passes skip the lookup; an
                        // empty stack is skipped because index 0 would not exist.
                        if (bfPreviewItemDrawingParams.dotInfo == null && !bfPreviewItemDrawingParams.currentStackedParams.isEmpty()) {
                            // Without the launcher subclass the dot info cannot be resolved, so
                            // the whole check reports that no animation is needed rather than
                            // continuing with other items.
                            val launcher = (mLauncher as? com.android.launcher.Launcher) ?: return false
                            val dotInfos = OplusFolderUtil.getBFParamsDotInfos(
                                launcher, folderInfo,
                                bfPreviewItemDrawingParams.currentStackedParams[0] as PreviewItemDrawingParams
                            )
                            params.dotInfo = dotInfos
                            // A resolved badge number alone does not trigger the animation here;
                            // only a visible dot does.
                            if (dotInfos != null && dotInfos.canShowDot()) {
                                return true
                            }
                        }
                    }
                } else {
                    return true
                }
            }
        }
        return false
    }

    private fun collectAllPreviewDrawingParams(): List<PreviewItemDrawingParams> {
        val itemManager = previewItemManager
        if (itemManager == null) {
            return emptyList()
        }
        // A LinkedHashSet drops params that appear on more than one page list while keeping the
        // order current, left, right, first.
        val paramsSet: MutableSet<PreviewItemDrawingParams> = LinkedHashSet()
        paramsSet.addAll(itemManager.mCurrentPageParams)
        paramsSet.addAll(itemManager.mLeftPageParam)
        paramsSet.addAll(itemManager.mRightPageParam)
        paramsSet.addAll(itemManager.mFirstPageParams)
        return paramsSet.toList()
    }

    private fun controllerBgDrawableAnim(
        lastColorState: LauncherState,
        toState: LauncherState
    ) {
        // Going from NORMAL into the toggle bar fades the layered background out; returning to
        // NORMAL fades it back in only when no stroke manager is drawing its own frame.
        val isToTaskButtonBar =
            lastColorState == LauncherState.NORMAL && toState == LauncherState.TOGGLE_BAR
        if (isToTaskButtonBar) {
            (mBackground.mBgDrawable as? LayerNormalDrawable)?.starDrawableAlphaAnim(false)
        } else if (toState == LauncherState.NORMAL && mStrokeManager == null) {
            (mBackground.mBgDrawable as? LayerNormalDrawable)?.starDrawableAlphaAnim(true)
        }
    }

    private fun drawBadgeNumber(canvas: Canvas) {
        val params = dotParams
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG, "drawBadgeNumbermmForceHideDot is : " + mForceHideDot
                        + "dontShowDotInfo is : " + dontShowDotInfo()
                        + "mDotScaleAnim is null? : " + (mDotScaleAnim != null)
                        + "dotParams.iconBounds : " + params?.iconBounds
            )
        }
        // A forced hide is skipped only while no dot scale animation is running, so a running
        // scale-out can still finish drawing.
        if (mForceHideDot && mDotScaleAnim == null) {
            return
        }
        if (mDotRenderer == null) {
            return
        }
        LogUtils.d(TAG, "drawBadgeNumber")
        val iconBounds = params?.iconBounds
        if (iconBounds != null) {
            getGroupViewBounds(iconBounds)
        }
        val frameAnimManager = focusFrameAnimManager
        // Only a hovered icon without extended grids uses the hover area for the badge
        val hoverAnimManager =
            if (frameAnimManager != null && !hasExtendedGrids() && hasHoverFlag()) frameAnimManager else null
        if (hoverAnimManager != null && iconBounds != null) {
            hoverAnimManager.getHoverAreaRect(iconBounds)
        }
        // The badge shrinks as the background scale progresses and is clamped at zero, e.g. a dot
        // scale of 0.4 against progress 0.6 draws at 0, never a negative scale.
        params?.scale = maxOf(0.0f, mDotScale - mBackground.scaleProgress)
        mDotRenderer.drawNumber(canvas, mDotInfo.numberCount, params, false, this)
    }

    private fun drawDotInner(canvas: Canvas) {
        // Nothing is drawn when the dot is force hidden with no animation, when there is neither a
        // dot nor a remaining positive scale, or when dot info is suppressed.
        if (mForceHideDot && mDotScaleAnim == null || (mDotInfo?.hasDot() != true && !(mDotScale > 0f)) || dontShowDotInfo()) {
            return
        }
        val dotParams =
            dotParams
        if (dotParams != null) {
            val iconBounds = dotParams.iconBounds
            getGroupViewBounds(iconBounds)
            var dotScale = mDotScale - mBackground.scaleProgress
            dotScale = maxOf(0f, dotScale)

            val frameAnimManager =
                focusFrameAnimManager
            val anim =
                if (frameAnimManager != null && !hasExtendedGrids() && hasHoverFlag()) frameAnimManager else null
            if (anim != null && iconBounds != null) {
                anim.getHoverAreaRect(iconBounds)
                // While hovered the dot follows the hover scale of the frame animation, after the
                // zero clamp above.
                dotScale *= anim.isHoveringScale
            }
            dotParams.scale = (dotScale)
            mDotRenderer.draw(canvas, dotParams)
        }
    }

    private fun drawNumber(canvas: Canvas) {
        val launcher = (mLauncher as? com.android.launcher.Launcher) ?: return
        val groupIconParam = launcher.deviceProfile.mIconParam
        val numberBgColor: Int =
            groupIconParam.getMSwitchStateRenderer().getSelectedColor()
        // Selection counts are shown only in page preview, and nothing is drawn when no item of
        // this folder is selected.
        if (!launcher.isInState(LauncherState.PAGE_PREVIEW)) {
            return
        }
        val checkedCount: Int =
            launcher.batchDragViewManager.getFolderSelectedViewCount(mFolder)
        if (checkedCount == 0) {
            return
        }

        if (isShowNumber) {
            // The number is opaque only when the folder state is 0; in any other state it is drawn
            // fully transparent.
            val alpha = if (mFolder != null && mFolder.state == 0) {
                255
            } else {
                0
            }
            val originalBootRect = Rect()
            getGroupViewBounds(originalBootRect)
            val paint = Paint()
            paint.color = numberBgColor
            paint.alpha = alpha
            // The circle sits inward from the top-right corner by a quarter of the item radius for
            // a big folder and an eighth otherwise; round icons in middle spans shift it a further
            // 2dp right and 2dp up.
            var circleX = if (isBigFolderIcon) {
                originalBootRect.right - itemRadius / 4
            } else {
                originalBootRect.right - itemRadius / 8
            }
            var circleY = if (isBigFolderIcon) {
                originalBootRect.top + itemRadius / 4
            } else {
                originalBootRect.top + itemRadius / 8
            }
            if (IconUtils.isIconRadiusRound() && IconUtils.isMiddle(
                    folderInfo.spanX,
                    folderInfo.spanY
                )
            ) {
                circleX = circleX + Utilities.dpToPx(2.0f)
                circleY = circleY - Utilities.dpToPx(2.0f)
            }
            canvas.drawCircle(
                circleX.toFloat(),
                circleY.toFloat(),
                dotRadius.toFloat(),
                paint
            )
            paint.color = numberBgColor
            canvas.drawCircle(
                circleX.toFloat(),
                circleY.toFloat(),
                dotRadius.toFloat(),
                paint
            )
            paint.color = Color.WHITE
            paint.textSize = dotFontSize.toFloat()
            val bounds = Rect()
            // The trailing space is part of the measured text, so it also shifts the horizontal
            // centring.
            val text = "$checkedCount "
            paint.getTextBounds(text, 0, text.length, bounds)
            canvas.drawText(
                text,
                circleX - bounds.width() / 2f,
                circleY + bounds.height() / 2f,
                paint
            )
        }
    }

    private var dotRadius = 0
    private var dotFontSize = 0
    private var exposureWorkSpace = false

    private fun exposureBadge(parentExposure: Boolean) {
        if (parentExposure) {
            mBadgeAlarm.setOnAlarmListener(mBadgeAlarmListener)
            // The badge exposure is reported only after the parent has stayed exposed for one
            // second; losing exposure cancels the pending report.
            mBadgeAlarm.setAlarm(1000L)
        } else {
            mBadgeAlarm.cancelAlarm()
        }
    }

    companion object {
        private const val TAG = "FlexibleFolderIcon"

        const val DOT_ANIMATION_DURATION = 400L
        private const val FLOAT_0 = 0.0f
        private const val FLOAT_1 = 1.0f
        const val FOLDER_NAME_APPEAR_DURATION = 120L
        const val GUIDE_TAG = "BigFolderGuide"
        const val INDICATOR_TAG = "FolderIndicator"
        // The duration of scrollHide
        const val SCROLL_HIDE_CONTENT_DURATION: Long = 300
        // The delay time of showing content
        const val SCROLL_SHOW_CONTENT_DELAY: Long = 67
        const val INVALID_PAGE = -1
        private const val SCROLL_STATE_IDLE = 0

        /**
         * Negative area codes mark a point outside the folder icon or outside its background,
         * keeping them apart from valid non-negative indices.
         */
        const val AREA_NOT_AT_FOLDER_ICON = -1
        const val AREA_NOT_IN_FOLDER_BG = -2

        /**
         * Scroll end and content show timings are longer or shorter depending on whether the
         * search entry feature is supported.
         */
        private val SCROLL_END_ANIMATION_DELAY = if (AppFeatureUtils.isRmSearchEntrySupport()) 950L else 500L
        const val DEBUG_INDICATOR = false
        private val SCROLL_SHOW_CONTENT_DURATION = if (AppFeatureUtils.isRmSearchEntrySupport()) 250L else 350L

        // The interpolator of showing indicator
        private val SCROLL_INDICATOR_SHOW_PATH: PathInterpolator = PathInterpolator(
            0.33f, 0f, 0.67f, 1f
        )


    }

    private var scrollDistance = 0f

    private fun doPressFeedbackAnim(ev: MotionEvent, isDown: Boolean) {
        val target = getContainerView(false) ?: return
        // Big folder icons and touches inside the hotseat or toggle bar resize area get no press
        // feedback.
        if (isBigFolderIcon
                || inResizeHotAndToggleBar(ev.x, ev.y)
        ) {
            return
        }
        // The pivot is reset to the centre so the press scale shrinks the icon around its middle.
        pivotX = width / 2f
        pivotY = height / 2f
        // The press animation manager is created once on first use and reused for later presses on
        // the same container.
        if (iconPressAnimManager == null) {
            iconPressAnimManager = IconPressAnimManager(
                PressFeedbackAnimCallback(
                    target
                ), target
            )
        }
        iconPressAnimManager!!.doPressFeedbackAnim(isDown)
    }
}
