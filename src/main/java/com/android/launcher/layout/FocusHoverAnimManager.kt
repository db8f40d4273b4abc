/*
 * Drives the mouse-hover and focus-frame animations of one launcher view. When hover is allowed,
 * entering the view arms a scale spring. Moving into a hotspot scales the view up, starts the
 * hover-frame progress spring and lets the view drift toward the pointer; moving back out or
 * leaving reverses these. A pointer status (0 outside, 1 over the view, 2 in the hotspot) and
 * one-shot enter/exit flags decide which transition each move event fires. The focus and hover
 * progress springs write shared fields that set the frame and shadow stroke widths, and
 * resetAllFlagImmediately snaps everything back on the main thread.
 */
package com.android.launcher.layout

import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.RectF
import android.os.Debug
import android.os.Looper
import android.view.MotionEvent
import android.view.PointerIcon
import android.view.View
import androidx.activity.ValueWarnLog
import androidx.dynamicanimation.animation.FloatPropertyCompat
import androidx.dynamicanimation.animation.FloatValueHolder
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.recyclerview.widget.SpringForces
import com.android.common.config.ConcatLog
import com.android.common.util.BuilderLog
import com.android.launcher.Launcher
import com.android.launcher.SpringForceFactory
import com.android.launcher.pagepreview.PagePreviewItemView
import com.android.launcher.powersave.SuperPowerModeManager
import com.android.launcher.togglebar.views.PressFeedbackLinearLayout
import com.android.launcher.views.PressFeedbackButton
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.LauncherState
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.anim.spirit.HoverUtils
import com.android.launcher3.card.LauncherCardView
import com.android.launcher3.compat.AccessibilityManagerCompat
import com.android.launcher3.folder.PreviewItemDrawingParams
import com.android.launcher3.folder.big.stacked.StackedDrawable
import com.android.launcher3.model.data.ItemInfo
import com.android.launcher3.popup.OplusPopupContainerWithArrow
import com.android.launcher3.stack.utils.CommonUtils
import com.android.launcher3.stack.view.Stack
import com.android.launcher3.stack.view.StackGroupView
import com.android.launcher3.stack.view.edit.StackEditContainerView
import com.android.launcher3.stack.view.edit.StackEditView
import com.android.launcher3.viewcontainer.GridRecyclerView
import com.android.launcher3.viewcontainer.ShortcutContainer
import com.android.statistics.HoverEventStatisticsManager
import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation
import com.garberex.appcompat.animation.dynamicanimation.COUISpringForce
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import kotlin.math.abs
import kotlin.math.hypot

/**
 * Bound to one hostView for its whole life; the open methods are the points where subclasses
 * extend or replace the base enter, exit, bounds and hook behaviour.
 */
open class FocusHoverAnimManager(val hostView: View) {

    /**
     * HOVER_POINTER_ANIM_OFFSET is a shared var that every constructor overwrites from its host's
     * resources, so the dimension read by the most recently built manager applies to all managers.
     */
    companion object {
        const val TAG = "FocusFrameAnimManager"
        const val MAX_ALPHA = 255
        const val FLOAT_0 = 0f
        /**
         * Every spring-force builder in this class receives this value after a zero argument, so
         * focus, hover and scale springs share one setting.
         */
        const val FOCUS_ANIM_RESPONSE = 0.3f
        const val RADIUS_FLOAT = 3f

        /**
         * 最大阴影画笔宽度
         */
        const val SHADOW_PAINT_STROKE_WIDTH = 18f

        const val STROKE_RATIO = 0.4f

        /**
         * 弹簧位移动画距离
         */
        var HOVER_POINTER_ANIM_OFFSET = 0

        /**
         * 焦点框动画收拢时，回弹过度的参数
         */
        const val FOCUS_AND_HOVER_ANIM_BOUNCE = 0.0f
        const val MINIMUM_VISIBLE_CHANGE = 0.001f
    }

    fun setMaxFrameStrokeWidth(value: Float) {
        maxFrameStrokeWidth = value
    }

    /**
     * Renaming the generated setter keeps it from clashing on the JVM with the explicit
     * setMaxFrameStrokeWidth(Float) above; both write the same field, and init overwrites it from
     * R.dimen.focus_stroke_width when a launcher exists.
     */
    @set:JvmName("setMaxFrameStrokeWidthProp")
    var maxFrameStrokeWidth: Float = 0f

    /**
     * Lower end of the stroke-width mapping in progressFocusValueHolder, used when focus progress
     * is 0.
     */
    private var minFrameStrokeWidth: Float = 0f

    /**
     * 焦点框弹簧动画
     */
    private var focusFrameSpringAnim: COUISpringAnimation? = null

    /**
     * Hover框弹簧动画
     */
    private var hoverFrameSpringAnim: COUISpringAnimation? = null

    /**
     * Last X and Y translations written by the value holders from getFloatValueHolderX and
     * getFloatValueHolderY.
     */
    var mX = 0f
    var mY = 0f

    /**
     * Stays null until initSpiritTransAnimParams runs, so every ?. call on the X and Y springs is
     * skipped before that; resetAllFlagImmediatelyImp nulls both again.
     */
    var mSpringX: SpringAnimation? = null

    var mSpringY: SpringAnimation? = null

    /**
     * Created on hover enter by initHoverScaleAnimParams, reused on later enters, and nulled by
     * resetAllFlagImmediatelyImp so the next enter rebuilds it from the current view.
     */
    var mSpringScale: COUISpringAnimation? = null

    /**
     * Derived in updateFinalProgress as final progress times SHADOW_PAINT_STROKE_WIDTH, so it
     * ranges from 0 to 18.
     */
    var mShadownPaintStrokeWidth = 0f

    /**
     * Last scale value floatPropertyScale wrote to the view; it stays 0 until the scale spring
     * first sets a value.
     */
    var mHoveringScale = 0f

    /**
     * Pointer position stored by upgradeTranslation, or 0,0 when that call gets a null event;
     * returned through getEventX and getEventY.
     */
    private var mEventX = 0f
    private var mEventY = 0f

    /**
     * 鼠标指针状态：0 未hover，1 在view区域，2 在热区
     */
    private var mPointStatus = 0

    /**
     * While true, doAnimWhenHoverMove ignores moves. updateRecoveryStatus sets it, and the next
     * hover enter, hover exit or full reset clears it.
     */
    private var mIsRecoveryStatus = false

    /** The view the hover acts on (the host view), the last hover event's position, and whether
     * the view is going back to its resting look; subclasses read them under these names. */
    @get:JvmName("hoverViewValue")
    val hoverView: View
        get() = getHoverView()
    @get:JvmName("eventXValue")
    val eventX: Float
        get() = getEventX()
    @get:JvmName("eventYValue")
    val eventY: Float
        get() = getEventY()
    var isRecoveryStatus: Boolean
        get() = mIsRecoveryStatus
        set(value) {
            mIsRecoveryStatus = value
        }

    /**
     * Set at the end of every playExitAnim and cleared only when the pointer enters the hotspot,
     * so a second exit without re-entering resets everything at once instead of animating.
     */
    private var mViewIsClicked = false

    /**
     * Larger of the focus and hover progress, recomputed by updateFinalProgress whenever either
     * spring writes.
     */
    var mFinalProgress = 0f

    var mFocusProgress = 0f

    var mHoverProgress = 0f

    /**
     * Focus frame stroke width, mapped from focus progress between minFrameStrokeWidth and
     * maxFrameStrokeWidth.
     */
    var mFrameStrokeWidth = 0f

    private val mCurrentRect = RectF()

    private var mLeftX = 0f

    private var mLeftY = 0f

    /**
     * One-shot guards for doHoverAnimByPosition. Each transition sets its own flag and clears the
     * other, so repeated moves in the same region do not restart animations; hover exit,
     * updateRecoveryStatus and a full reset clear both.
     */
    private var mOnlyOneTimeEnter = false

    private var mOnlyOneTimeExit = false

    @JvmField
    protected var mIsSlow = false

    @JvmField
    protected var mSimpleExitAnim = false

    /**
     * Written by playHoverAnimation with the direction of the last scale animation: true for
     * enter, false for exit.
     */
    @Volatile
    private var mIsEnterAnim = false

    /**
     * enter后的缩放比例
     */
    @JvmField
    protected var mHoverFinalScale = 1.2f

    /**
     * 缩放比例初始值
     */
    private var mHoverOriginScale = 1.0f

    /**
     * hover区域的框
     */
    private var mHoverRealBounds: Rect = Rect()

    /**
     * hover热区，用于判断movement
     */
    private val mHoverHotSpotArea: Rect = Rect()

    /**
     * Position of the previous hover move, compared by isSpeedSlow to measure how far the pointer
     * moved between events; starts at 0,0.
     */
    private val mPreEvent = floatArrayOf(0f, 0f)

    @JvmField
    protected var mLeftLocation = 0

    /**
     * System arrow icon captured in init, or null when no launcher was available; restored on
     * hover exit and full reset.
     */
    private var mDefaultPointerIcon: PointerIcon? = null

    fun getPointStatus(): Int = mPointStatus

    fun setPointStatus(mPointStatus: Int) {
        this.mPointStatus = mPointStatus
    }

    fun getIsRecoveryStatus(): Boolean = mIsRecoveryStatus

    fun setIsRecoveryStatus(mIsRecoveryStatus: Boolean) {
        this.mIsRecoveryStatus = mIsRecoveryStatus
    }

    /**
     * The first exit animates back: scale to the origin scale, running X/Y springs to 0, and the
     * hover frame to 0. A repeat exit while mViewIsClicked is still set skips animation and calls
     * resetAllFlagImmediately(false).
     */
    open fun playExitAnim() {
        if (mViewIsClicked) {
            resetAllFlagImmediately(false)
        } else {
            // Passes the origin scale to the scale spring's p, the same call playHoverAnimation
            // uses for its exit direction.
            mSpringScale?.p(mHoverOriginScale)
            mSpringX?.takeIf { it.isRunning }?.animateToFinalPosition(0f)
            mSpringY?.takeIf { it.isRunning }?.animateToFinalPosition(0f)
            startHoverFrameAnim(false)
        }
        mViewIsClicked = true
    }

    /**
     * 是否可以播放hover动画
     */
    open fun isSpiritAnimEnable(): Boolean {
        // The checks run in order, and the first one that fails logs its reason and returns false;
        // hover animation needs every check to pass.
        if (!OplusPopupContainerWithArrow.isPopupDismissed()) {
            LogUtils.i(TAG, "Popu memu has shown, do nothing")
            return false
        }
        val launcher: Launcher? = CommonUtils.getLauncher()
        if (launcher != null && AccessibilityManagerCompat.isTouchExplorationEnabled(launcher)) {
            LogUtils.i(TAG, "AccessibilityService is enable, do nothing")
            return false
        }
        // While any stack is open, only views whose parent is a StackEditView may animate.
        if (Stack.isAnyStackOpen() && hostView.parent !is StackEditView) {
            LogUtils.i(TAG, "Stack is open, do nothing")
            return false
        }
        if (isInDragGuideOrResizeAniming()) {
            LogUtils.i(TAG, "isInDragGuideOrResizeAniming, do nothing")
            return false
        }
        if (!hostView.isEnabled) {
            LogUtils.i(TAG, "hostView is not enable, do nothing")
            return false
        }
        // Passes CommonUtils.getLauncher() to getInstance, which may be null; a null manager is
        // treated as not being in super power mode.
        val superPowerModeManager = SuperPowerModeManager.getInstance(CommonUtils.getLauncher())
        if (superPowerModeManager != null && superPowerModeManager.isInSuperPowerMode) {
            LogUtils.i(TAG, "SuperPowerMode is enable, do nothing")
            return false
        }
        val curLauncher: Launcher? = CommonUtils.getLauncher()
        // In the TOGGLE_BAR or PAGE_PREVIEW launcher state, only PagePreviewItemView,
        // PressFeedbackLinearLayout and PressFeedbackButton hosts may animate; every other host is
        // blocked.
        if (curLauncher != null && (curLauncher.isInState(LauncherState.TOGGLE_BAR) || curLauncher.isInState(
                LauncherState.PAGE_PREVIEW
            )
            ) && (hostView !is PagePreviewItemView && hostView !is PressFeedbackLinearLayout && hostView !is PressFeedbackButton)
        ) {
            LogUtils.i(TAG, "edit mode, do nothing")
            return false
        }
        return true
    }


    /**
     * 获取缩放框处于激活状态的宿主view
     */
    open fun isResizeFrameActive(): IVariableSizeHostView? {
        // Returns null when neither the host nor its parent is an IVariableSizeHostView. Otherwise
        // it prefers the host if its resize frame is active, falls back to the parent if that one
        // is active, and returns null when neither frame is active.
        return if (hostView !is IVariableSizeHostView && hostView.parent !is IVariableSizeHostView) {
            null
        } else (hostView as? IVariableSizeHostView)?.takeIf { it.isResizeFrameActive() }
            ?: (hostView.parent as? IVariableSizeHostView)?.takeIf { it.isResizeFrameActive() }
    }

    /**
     * 判断是否在拖动引导层或正在执行页卡resize动画的过程中
     */
    fun isInDragGuideOrResizeAniming(): Boolean {
        val launcher: Launcher? = CommonUtils.getLauncher()
        if (launcher != null) {
            // ItemResizeFrame所对应的浮层类型
            val view = AbstractFloatingView.getTopOpenViewWithType(
                launcher, 33554432
            )
            // && binds tighter than ||, so this is true when the frame is in its drag guide, or
            // when it is open and resizing at the same time.
            if (view is ItemResizeFrame) {
                return view.isInDragGuide || view.isOpen && view.isResizeAniming
            }
        }
        return false
    }

    /**
     * 是否在dock栏内
     */
    open fun isInDocker(): Boolean = hostView.tag.let {
        // True only when the host's tag is an ItemInfo whose container field equals -101; any
        // other tag, including null, gives false.
        it is ItemInfo && it.container == -101
    }

    /**
     * 处理Hover事件
     * @param ev 输入事件
     */
    fun handleHoverEvent(ev: MotionEvent?): Boolean {
        // A null event is logged with its callers and reported as not handled.
        if (ev == null) {
            ConcatLog.log("hoverEvent, ev is null, return false, caller = ", Debug.getCallers(5), TAG)
            return false
        }
        // 判断是否播放动效
        if (!isSpiritAnimEnable()) {
            // When animation is not allowed, the event is reported as not handled and no state
            // changes, so a later move still sees the old pointer status.
            return false
        }
        when (ev.action) {
            MotionEvent.ACTION_HOVER_ENTER -> {
                initWhenHoverEnter()
                // A failure in statistics recording is logged and swallowed, so the enter setup
                // above is never undone by it.
                try {
                    HoverEventStatisticsManager.getInstance().recordHoverEvent(ev)
                } catch (e: Exception) {
                    ValueWarnLog.warn("recordHoverEvent failed: ", e.message, TAG)
                }
            }

            MotionEvent.ACTION_HOVER_EXIT -> {
                resetWhenHoverExit()
            }

            MotionEvent.ACTION_HOVER_MOVE -> {
                doAnimWhenHoverMove(ev)
            }
        }
        // Reports handled for any action once the checks pass, including actions other than enter,
        // exit and move, which change nothing.
        return true
    }

    /**
     * Hover Enter事件
     */
    open fun initWhenHoverEnter() {
        // Bounds, scales and hotspot are refreshed first, so the scale spring built below starts
        // from the current origin scale.
        updateHoverBounds()
        val launcher: Launcher? = CommonUtils.getLauncher()
        // Skips creating or retargeting the scale spring only for a PressFeedbackButton while the
        // launcher is in ALL_APPS; every other host gets one.
        if (hostView !is PressFeedbackButton || launcher == null
            || !launcher.isInState(LauncherState.ALL_APPS)
        ) {
            initHoverScaleAnimParams()
        }

        // Pointer status 1 is what arms doAnimWhenHoverMove; until this runs, or after an exit
        // sets it back to 0, moves are ignored.
        mPointStatus = 1
        if (mIsRecoveryStatus) {
            mIsRecoveryStatus = false
        }
        // Centres the pivot so the scale spring grows a GridRecyclerView evenly about its middle.
        if (hostView is GridRecyclerView) {
            hostView.pivotX = hostView.width / 2f
            hostView.pivotY = hostView.height / 2f
        }
        LogUtils.i(TAG, "initWhenHoverEnter")
    }

    /**
     * 执行Hover Move事件下的动画
     */
    fun doAnimWhenHoverMove(ev: MotionEvent): Boolean {
        // Moves before a hover enter (status 0) or during recovery do nothing and return false.
        if (mPointStatus == 0 || mIsRecoveryStatus) {
            LogUtils.i(
                TAG,
                "doAnimWhenHoverMove, return mPointStatus = $mPointStatus, mIsRecoveryStatus = $mIsRecoveryStatus"
            )
            return false
        }
        // The region test and animation run before setPreEvent, so isSpeedSlow inside them still
        // compares against the previous move's position.
        val currPlace = whereIsThePointer(hostView, ev)
        doHoverAnimByPosition(currPlace, ev)
        setPreEvent(ev)
        return true
    }

    fun getIsHoveringScale(): Float {
        // Ratio of the live scale to the origin scale. For example, an origin of 1.0 and a live
        // scale of 1.2 give 1.2, and an origin of 0 gives 1.0 to avoid dividing by zero.
        return if (mHoverOriginScale == 0f) 1.0f else mHoveringScale / mHoverOriginScale
    }

    fun getHoverBitmapMatrix(centerRect: RectF? = null): Matrix {
        // Scales about centerRect's centre when one is given, otherwise about the host's centre;
        // for example, a ratio of 1.2 on a 100x100 host scales about (50, 50).
        val scale = (mHoveringScale / mHoverOriginScale)
        val dx = centerRect?.centerX() ?: hostView.width / 2f
        val dy = centerRect?.centerY() ?: hostView.height / 2f
        return Matrix().apply {
            postScale(scale, scale, dx, dy)
        }
    }

    open fun getHoverAreaRect(originHoverBounds: Rect): Rect {
        // Scales the caller's rect in place before returning a copy, so the argument also ends up
        // enlarged.
        Utilities.scaleRectAboutCenter(originHoverBounds, getIsHoveringScale())
        return Rect(originHoverBounds)
    }

    fun getHoverAreaRectF(originHoverBounds: RectF): RectF {
        Utilities.scaleRectFAboutCenter(originHoverBounds, getIsHoveringScale())
        return RectF(originHoverBounds)
    }

    /**
     * 根据指针所在区域，播放进入或退出热区的动画
     */
    fun doHoverAnimByPosition(position: Int?, ev: MotionEvent) {
        // Position 1 (over the view but outside the hotspot) reverses the enter effects only if
        // the pointer was in the hotspot. Position 2 starts them only when coming from position 1,
        // and then follows the pointer on every move.
        when (position) {
            1 -> if (mPointStatus == 2) {
                mPointStatus = 1
                if (!mOnlyOneTimeExit) {
                    // The exit direction passes whether the pointer moved less than 5 px since the
                    // last move, while the enter direction always passes false.
                    playHoverAnimation(false, isSpeedSlow(ev))
                    startHoverFrameAnim(false)
                    doResizeAnimation(false)
                    // Shrinks the hotspot back to the real bounds, so the pointer must re-enter
                    // the original area to trigger enter again.
                    mHoverHotSpotArea.set(mHoverRealBounds)
                    mOnlyOneTimeExit = true
                    mOnlyOneTimeEnter = false
                    setTranslationTo(0f)
                }
            }

            2 -> {
                if (mPointStatus == 1) {
                    mPointStatus = 2
                    if (!mOnlyOneTimeEnter) {
                        playHoverAnimation(true, false)
                        startHoverFrameAnim(true)
                        doResizeAnimation(true)
                        // Enlarges the hotspot to the scaled-up bounds. This gives a margin: once
                        // scaled, the pointer has to leave the larger area before the exit
                        // animation fires.
                        updateHotSpotArea(mHoverHotSpotArea)
                        mOnlyOneTimeEnter = true
                        mOnlyOneTimeExit = false
                        mViewIsClicked = false
                    }
                }
                // Runs for every move inside the hotspot, not just the first, so the translation
                // keeps tracking the pointer.
                upgradeOperation(ev)
            }
        }
    }

    fun setPreEvent(ev: MotionEvent) {
        mPreEvent[0] = ev.x
        mPreEvent[1] = ev.y
    }

    /**
     * 缩放框大小的动画
     */
    open fun doResizeAnimation(isEnter: Boolean) {
        // Does nothing unless a resize frame is active on the host or its parent. Then it animates
        // that frame and, when a launcher exists, switches the host pointer to a hand on enter and
        // an arrow on exit.
        val variableSizeHostView = isResizeFrameActive() ?: return
        variableSizeHostView.resizeFrameStrokeManager?.doHoverResizeFrameAnim(isEnter)
        val launcher: Launcher? = CommonUtils.getLauncher()
        if (launcher != null) {
            hostView.pointerIcon = PointerIcon.getSystemIcon(
                launcher, if (isEnter) PointerIcon.TYPE_HAND else PointerIcon.TYPE_ARROW
            )
        }
    }

    /**
     * 是否是慢速
     */
    fun isSpeedSlow(ev: MotionEvent): Boolean {
        // Distance in pixels between this event and the previous move. For example, dx 3 and dy 4
        // give 5.0, which is not under 5, so it counts as not slow.
        val speed = hypot(
            abs(ev.x - mPreEvent[0]).toDouble(),
            abs(ev.y - mPreEvent[1]).toDouble()
        )
        val isSlow = speed < 5
        LogUtils.d(TAG, "speed is : $speed" + "speed is Slow ? $isSlow")
        return isSlow
    }

    /**
     * 获取hover区域的边界
     */
    open fun getHoverBounds(): Rect {
        (hostView as? IGainFocusOrHoverPainter)?.getHoverScaleView()?.let {
            // Uses the scale view's left, top, right and bottom as reported by that view; hosts
            // without one use 0,0 to their own width and height.
            return Rect(it.left, it.top, it.right, it.bottom)
        }
        return Rect(0, 0, hostView.width, hostView.height)
    }

    /**
     * 更新热区
     */
    open fun updateHotSpotArea(rect: Rect) {
        // Example: bounds 0,0,100,100 scaled about the centre by a final scale of 1.2 become about
        // -10,-10,110,110, so the hotspot reaches 10 px past each edge.
        val realArea = getHoverBounds()
        Utilities.scaleRectAboutCenter(realArea, mHoverFinalScale)

        rect.set(realArea)
    }


    /**
     * 当前鼠标位置
     * @return 2 如果在热区内，否则 1
     */
    open fun whereIsThePointer(view: View?, ev: MotionEvent): Int {
        // Returns 2 when the truncated pointer coordinates lie inside the current hotspot and 1
        // otherwise; the hotspot may be the real bounds or the enlarged one, depending on the last
        // transition.
        var currPlace = 0
        if (mHoverHotSpotArea.contains(ev.x.toInt(), ev.y.toInt())) {
            currPlace = 2
        } else {
            currPlace = 1
        }
        LogUtils.d(
            TAG,
            "current place is : " + when (currPlace) {
                1 -> "view Area"
                2 -> "hotspot Area"
                else -> "PADDING"
            }
        )
        return currPlace
    }

    /**
     * Besides blocking moves, it clears both one-shot flags, so the next hotspot transition in
     * either direction is allowed to fire again.
     */
    fun updateRecoveryStatus() {
        mIsRecoveryStatus = true
        mOnlyOneTimeExit = false
        mOnlyOneTimeEnter = false
    }

    /**
     * 更新跟随指针的位移
     *
     * @param ev 手势
     */
    open fun upgradeOperation(ev: MotionEvent) {
        upgradeTranslation(ev)
    }

    /**
     * 更新view位移，实现跟随效果
     * @param ev 手势
     */
    open fun upgradeTranslation(ev: MotionEvent?) {
        // A null event resets the stored position to 0,0 and leaves both offsets at 0, so the
        // springs are sent back to 0.
        if (ev != null) {
            mEventX = ev.x
            mEventY = ev.y
        } else {
            mEventX = FLOAT_0
            mEventY = FLOAT_0
        }
        var offsetY = 0f
        var offsetX = 0f
        // Integer width and height of the bounds captured at hover enter; borderLength is the
        // extra width gained when scaling from origin to final scale.
        val hoverWidth: Int = (mHoverRealBounds.right - mHoverRealBounds.left)
        val hoverHeight = mHoverRealBounds.bottom - mHoverRealBounds.top
        val borderLength = (hoverWidth * (mHoverFinalScale - mHoverOriginScale))
        if (ev != null) {
            // Offset of the pointer from the bounds' centre; hoverWidth / 2 is integer division,
            // so odd widths round down.
            offsetX = ev.x - hoverWidth / 2 - mHoverRealBounds.left
            offsetY = ev.y - hoverHeight / 2 - mHoverRealBounds.top
        }

        // Maps the absolute offset linearly from 0..(offset + half width + half border) to
        // 0..offset and then restores the sign. Example: width 100, scales 1.0 to 1.2 (border 20)
        // and offset dimension 10 give a range of 0..70; a pointer 40 px right of centre maps to
        // about 5.7 px.
        val hoverOffsetX = if (offsetX < FLOAT_0) -Utilities.mapToRange(
            abs(offsetX),
            FLOAT_0,
            HOVER_POINTER_ANIM_OFFSET + hoverWidth / 2 + borderLength / 2,
            FLOAT_0,
            HOVER_POINTER_ANIM_OFFSET.toFloat(),
            Interpolators.LINEAR
        ) else Utilities.mapToRange(
            offsetX,
            FLOAT_0,
            HOVER_POINTER_ANIM_OFFSET + hoverWidth / 2 + borderLength / 2,
            FLOAT_0,
            HOVER_POINTER_ANIM_OFFSET.toFloat(),
            Interpolators.LINEAR
        )
        val hoverOffsetY = if (offsetY < FLOAT_0) -Utilities.mapToRange(
            abs(offsetY),
            FLOAT_0,
            HOVER_POINTER_ANIM_OFFSET + hoverHeight / 2 + borderLength / 2,
            FLOAT_0,
            HOVER_POINTER_ANIM_OFFSET.toFloat(),
            Interpolators.LINEAR
        ) else Utilities.mapToRange(
            offsetY,
            FLOAT_0,
            HOVER_POINTER_ANIM_OFFSET + hoverHeight / 2 + borderLength / 2,
            FLOAT_0,
            HOVER_POINTER_ANIM_OFFSET.toFloat(),
            Interpolators.LINEAR
        )

        // Both springs retarget from wherever they are, so quick moves blend smoothly; nothing
        // happens while they are still null.
        mSpringX?.animateToFinalPosition(hoverOffsetX)
        mSpringY?.animateToFinalPosition(hoverOffsetY)
    }


    /**
     * 设置动画执行的目标值
     *
     * @param position 目标值
     */
    open fun setTranslationTo(position: Float) {
        // Sends both axes to the same target; exit from the hotspot passes 0 to bring the view
        // back to its resting position.
        mSpringX?.animateToFinalPosition(position)
        mSpringY?.animateToFinalPosition(position)
    }

    /**
     * 恢复默认指针图标
     */
    fun resetPointer() {
        // Can set null when no launcher existed in init.
        hostView.pointerIcon = mDefaultPointerIcon
    }

    /**
     * Resets the hover look of the active resize frame; does nothing when none is active.
     */
    fun resetResizeHoverFrame() {
        val variableSizeHostView = isResizeFrameActive()
        variableSizeHostView?.resizeFrameStrokeManager?.resetHoverFrame()
    }


    /**
     * Hover Exit事件
     */
    open fun resetWhenHoverExit() {
        // Logs the host and the last five callers for each exit.
        LogUtils.i(TAG, "resetWhenHoverExit, $hostView, caller = ${Debug.getCallers(5)}")
        // Status 0 means a reset already ran (a full reset also sets 0), so the exit is not
        // repeated.
        if (mPointStatus == 0) {
            LogUtils.d(TAG, "already reset by screen off")
            return
        }
        // Pointer icon and status are reset before playExitAnim, so the hover frame's end listener
        // sees status 0 and can clear the hover flag.
        hostView.pointerIcon = mDefaultPointerIcon
        mPointStatus = 0
        playExitAnim()
        // Both one-shot flags are cleared after the exit animation, so the next hover starts
        // fresh.
        mOnlyOneTimeExit = false
        mOnlyOneTimeEnter = false
        if (mIsRecoveryStatus) {
            mIsRecoveryStatus = false
        }
    }

    open fun initHoverScaleAnimParams() {
        // Builds the scale spring from the view's current scale on first use, then reuses it by
        // passing the origin scale to p.
        if (mSpringScale == null) {
            mSpringScale = getScaleSpringAnimation(getSpringScaleView(), floatPropertyScale, mHoverOriginScale)
        } else {
            mSpringScale?.p(mHoverOriginScale)
        }
    }

    /**
     * 获取hoverview缩放的view
     */
    fun getSpringScaleView(): View {
        (hostView as? IGainFocusOrHoverPainter)?.getHoverScaleView()?.let {
            // A painter host can name an inner view to scale; otherwise the host itself is scaled.
            return it
        }
        return hostView
    }

    fun getParamsSpringAnimation(
        model: PreviewItemDrawingParams?,
        propertyCompat: FloatPropertyCompat<PreviewItemDrawingParams>,
        value: Float
    ): COUISpringAnimation {
        // Builds a spring on drawing params the same way getScaleSpringAnimation builds one on a
        // View: value into the force's i, force into A, MINIMUM_VISIBLE_CHANGE into k, and the
        // property's current value into m.
        val spring = COUISpringAnimation(model, propertyCompat, value)
        val springForce: COUISpringForce = SpringForces.withBounceAndResponse(FLOAT_0, FOCUS_ANIM_RESPONSE)
        with(springForce) {
            i = value
        }
        with(spring) {
            A = springForce
            k(MINIMUM_VISIBLE_CHANGE)
            m(propertyCompat.getValue(model))
        }
        return spring
    }

    fun doFocusFrameAnim(finalValue: Float) {
        val spring = focusFrameSpringAnim
        // The first call creates the focus spring, stores it and calls v on it; later calls reuse
        // it and pass the new target to p.
        if (spring == null) {
            createFocusProgressAnim(finalValue).apply {
                focusFrameSpringAnim = this
            }.v()
        } else {
            spring.p(finalValue)
        }
    }

    fun doHoverFrameAnim(finalValue: Float) {
        val spring = hoverFrameSpringAnim
        // Same lazy pattern as doFocusFrameAnim, for the hover spring; cancelHoverFrameAnim drops
        // the spring, so the next call creates it again.
        if (spring == null) {
            createHoverProgressAnim(finalValue).apply {
                hoverFrameSpringAnim = this
            }.v()
        } else {
            spring.p(finalValue)
        }
    }

    /**
     * 焦点框弹簧动画回弹
     */
    fun startFocusFrameAnim(exit: Boolean) {
        // The draw-focus flag is raised before animating to 1; on exit it is left set here and
        // cleared by the spring's end listener.
        if (!exit) {
            (hostView as? IGainFocusOrHoverPainter)?.setDrawFocusFlag(true)
        }
        when (exit) {
            true -> doFocusFrameAnim(0f)
            false -> doFocusFrameAnim(1f)
        }
    }

    /**
     * Hover框弹簧动画回弹
     */
    fun startHoverFrameAnim(enter: Boolean) {
        // Entering raises the draw-hover flag and reports activation to HoverUtils before
        // animating to 1; leaving only animates to 0.
        if (enter) {
            (hostView as? IGainFocusOrHoverPainter)?.setDrawHoverFlag(true)
            HoverUtils.onHoverActivated(this)
        }
        when (enter) {
            true -> doHoverFrameAnim(1f)
            false -> doHoverFrameAnim(0f)
        }
    }

    /**
     * Base managers report no pointer animation; this and the empty hooks below do nothing unless
     * overridden.
     */
    open fun isPointerAnimRunning() :Boolean{
        return false
    }

    open fun doStackIconAnim(stackedDrawable: StackedDrawable) {

    }

    /**
     * 播放hover动画
     *
     */
    open fun playHoverAnimation(enter: Boolean, slow: Boolean) {
        // The enter direction passes the final scale to the scale spring's p and the exit
        // direction passes the origin scale; slow is only used by overrides.
        mIsEnterAnim = enter
        if (enter) {
            mSpringScale?.p(mHoverFinalScale)
        } else {
            mSpringScale?.p(mHoverOriginScale)
        }
        val name = if (enter) "enter anim" else "exit anim"
        BuilderLog.log(
            Debug.getCallers(5),
            TAG,
            StringBuilder("playHoverAnimation: ").append(name).append(", hostView is: ").append(hostView)
                .append(", caller = ")
        )
    }

    fun createFocusProgressAnim(finalValue: Float): COUISpringAnimation {
        // The focus progress spring drives progressFocusValueHolder, which updates the stroke
        // width and redraws the frame view on each step.
        val springForce = SpringForceFactory.create(finalValue, FLOAT_0, FOCUS_ANIM_RESPONSE)
        return COUISpringAnimation(hostView, progressFocusValueHolder).apply {
            A = springForce
            k(MINIMUM_VISIBLE_CHANGE)
            // When the spring ends, the focus flag stays set while focus is still held: for a
            // GridRecyclerView the ShortcutContainer parent is checked, and a non-container parent
            // leaves the flag set. Otherwise the flag is cleared and the host redrawn.
            addEndListener { _, _, _, _ ->
                if (hostView is GridRecyclerView) {
                    val container = hostView.parent as? ShortcutContainer ?: return@addEndListener
                    if (container.hasFocus()) {
                        return@addEndListener
                    }
                } else if (hostView.hasFocus()) {
                    return@addEndListener
                }
                (hostView as? IGainFocusOrHoverPainter)?.setDrawFocusFlag(false)
                hostView.invalidate()
            }
        }
    }

    fun createHoverProgressAnim(finalValue: Float): COUISpringAnimation {
        val springForce = SpringForceFactory.create(finalValue, FLOAT_0, FOCUS_ANIM_RESPONSE)
        return COUISpringAnimation(hostView, progressHoverValueHolder).apply {
            A = springForce
            k(MINIMUM_VISIBLE_CHANGE)
            // The hover flag is cleared and deactivation reported only if the pointer has left
            // (status 0); a spring ending while the pointer still hovers keeps the frame drawn.
            addEndListener { _, _, _, _ ->
                if (getPointStatus() == 0) {
                    (hostView as? IGainFocusOrHoverPainter)?.setDrawHoverFlag(false)
                    HoverUtils.onHoverDeactivated(this@FocusHoverAnimManager)
                    hostView.invalidate()
                }
            }
        }
    }

    /**
     * 取消Hover框动画
     */
    fun cancelHoverFrameAnim() {
        // Calls r on the spring when its j is true, clears the draw-hover flag at once and drops
        // the spring, so the next doHoverFrameAnim builds a new one.
        if (hoverFrameSpringAnim != null) {
            hoverFrameSpringAnim?.takeIf { it.j }.apply {
                this?.r()
            }
            (hostView as? IGainFocusOrHoverPainter)?.setDrawHoverFlag(false)
            hoverFrameSpringAnim = null
        }
    }

    open fun cancelPointerAnim() {

    }

    /**
     * 立即重置所有hover状态和动画
     */
    open fun resetAllFlagImmediatelyImp(needRecover: Boolean) {
        // Each spring is stopped, its property snapped to rest (origin scale, zero translation) on
        // the scale view, and then nulled, so nothing keeps animating after the reset.
        if (mSpringScale != null) {
            mSpringScale?.takeIf { it.j }.apply {
                this?.r()
            }
            getSpringScaleView().apply {
                scaleX = mHoverOriginScale
                scaleY = mHoverOriginScale
            }
            mSpringScale = null
        }

        if (mSpringX != null) {
            mSpringX?.takeIf { it.isRunning }.apply {
                this?.cancel()
            }
            getSpringScaleView().translationX = FLOAT_0
            mSpringX = null
        }

        if (mSpringY != null) {
            mSpringY?.takeIf { it.isRunning }.apply {
                this?.cancel()
            }
            getSpringScaleView().translationY = FLOAT_0
            mSpringY = null
        }

        // Clears the hover frame, pointer, status, one-shot flags and recovery flag, reports
        // deactivation and resets any active resize frame before the final redraw.
        cancelHoverFrameAnim()
        resetPointer()
        mPointStatus = 0
        mOnlyOneTimeExit = false
        mOnlyOneTimeEnter = false
        if (mIsRecoveryStatus) {
            mIsRecoveryStatus = false
        }
        HoverUtils.onHoverDeactivated(this)
        resetResizeHoverFrame()
        hostView.invalidate()
    }

    open fun resetAllFlagImmediately(needRecover: Boolean) {
        LogUtils.i(TAG, "resetAllFlagImmediately,  caller = ${Debug.getCallers(5)}")
        // View properties must change on the main thread, so calls from other threads are posted
        // to the main executor and run later instead of at once.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            Executors.MAIN_EXECUTOR.handler.post {
                resetAllFlagImmediatelyImp(needRecover)
            }
        } else {
            resetAllFlagImmediatelyImp(needRecover)
        }
    }

    open fun setDrawShadowFlag(isDraw: Boolean) {
    }

    open fun initHoverParams(view: View) {
    }

    /**
     * 具体的位移参数，可以重载
     */
    open fun initSpiritTransAnimParams() {
        // Each axis gets a spring on its own value holder with damping ratio 1 and stiffness 500,
        // starting at 0.
        mSpringX = SpringAnimation(getFloatValueHolderX(), 0f)
        with(mSpringX?.spring) {
            this?.setDampingRatio(1f)
            this?.setStiffness(500f)
        }
        with(mSpringX) {
            this?.setStartValue(0f)
        }

        mSpringY = SpringAnimation(getFloatValueHolderY(), 0f)
        with(mSpringY?.spring) {
            this?.setDampingRatio(1f)
            this?.setStiffness(500f)
        }
        with(mSpringY) {
            this?.setStartValue(0f)
        }
    }

    open fun getFloatValueHolderX(): FloatValueHolder {
        // Every step writes the value to mX and the host's translationX, then redraws the host;
        // the Y holder below does the same for Y.
        return object : FloatValueHolder(0f) {
            override fun setValue(v: Float) {
                super.setValue(v)
                mX = v
                hostView.translationX = v
                hostView.invalidate()
            }
        }
    }

    open fun getFloatValueHolderY(): FloatValueHolder {
        return object : FloatValueHolder(0f) {
            override fun setValue(v: Float) {
                super.setValue(v)
                mY = v
                hostView.translationY = v
                hostView.invalidate()
            }
        }
    }

    /**
     * view缩放
     */
    private val floatPropertyScale = object : FloatPropertyCompat<View>("scale") {
        override fun getValue(v: View): Float {
            return v.scaleX
        }

        // Records the live scale for getIsHoveringScale and scales both axes equally. It then
        // redraws the parent when its resize frame is active, a ShortcutContainer parent for a
        // GridRecyclerView, or otherwise the host.
        override fun setValue(v: View, value: Float) {
            mHoveringScale = value
            v.scaleX = value
            v.scaleY = value
            val iVariableSizeHostView = (hostView.parent as? IVariableSizeHostView)?.takeIf {
                it.isResizeFrameActive()
            }
            if (iVariableSizeHostView != null) {
                (hostView.parent as? View)?.apply {
                    invalidate()
                }
            } else {
                if (hostView is GridRecyclerView && (hostView.parent as? ShortcutContainer) != null) {
                    (hostView.parent as? ShortcutContainer)?.apply {
                        invalidate()
                    }
                } else {
                    hostView.invalidate()
                }
            }
        }
    }

    /**
     * Focus progress runs from 0 to 1 and is the source for the frame stroke width and, through
     * updateFinalProgress, the shadow width.
     */
    private val progressFocusValueHolder: FloatPropertyCompat<View> =
        object : FloatPropertyCompat<View>("PROGRESS_FOCUS_PROPERTY") {
            override fun getValue(view: View): Float {
                return mFocusProgress
            }

            override fun setValue(view: View, value: Float) {
                mFocusProgress = value
                // Example: progress 0.5 with min 0 and max 6 gives 3.
                mFrameStrokeWidth = Utilities.mapRange(mFocusProgress, minFrameStrokeWidth, maxFrameStrokeWidth)
                updateFinalProgress(mFocusProgress, mHoverProgress)
                // Card and stack views draw the frame on a separate focusFrameView, so that view
                // is redrawn instead of the host.
                when (view) {
                    is LauncherCardView -> {
                        view.focusFrameView.invalidate()
                    }

                    is StackGroupView -> {
                        view.focusFrameView.invalidate()
                    }

                    is StackEditContainerView -> {
                        view.focusFrameView.invalidate()
                    }

                    else -> {
                        if (view is GridRecyclerView && (view.parent as? ShortcutContainer) != null) {
                            (view.parent as? ShortcutContainer)?.apply {
                                invalidate()
                            }
                        } else {
                            view.invalidate()
                        }
                    }
                }
            }
        }

    private val progressHoverValueHolder: FloatPropertyCompat<View> =
        object : FloatPropertyCompat<View>("PROGRESS_HOVER_PROPERTY") {
            override fun getValue(view: View): Float {
                return mHoverProgress
            }

            // Hover progress feeds only the shared final progress; a LauncherCardView also redraws
            // itself, unlike in the focus holder.
            override fun setValue(view: View, value: Float) {
                mHoverProgress = value
                updateFinalProgress(mFocusProgress, mHoverProgress)
                when (view) {
                    is LauncherCardView -> {
                        view.focusFrameView.invalidate()
                        view.invalidate()
                    }

                    is StackGroupView -> {
                        view.focusFrameView.invalidate()
                    }

                    is StackEditContainerView -> {
                        view.focusFrameView.invalidate()
                    }

                    else -> {
                        view.invalidate()
                    }
                }
            }
        }

    fun updateFinalProgress(focusProgress: Float, hoverProgress: Float) {
        // The stronger of the two effects wins. Example: focus 0.3 and hover 0.8 give 0.8, so the
        // shadow width is 0.8 x 18 = 14.4.
        mFinalProgress = Math.max(focusProgress, hoverProgress)
        mShadownPaintStrokeWidth = Utilities.mapRange(
            mFinalProgress, 0f,
            SHADOW_PAINT_STROKE_WIDTH
        )
    }

    open fun updateHoverBounds() {
        // Only refreshes while animation is allowed; otherwise the bounds and scales from the
        // previous enter stay in use.
        if (isSpiritAnimEnable()) {
            mHoverRealBounds = getHoverBounds()
            mHoverFinalScale = (hostView as? IGainFocusOrHoverPainter)?.getHoverScale() ?: 1.2f
            mHoverOriginScale = (hostView as? IGainFocusOrHoverPainter)?.getHoverOriginScale() ?: 1.0f
            // The painter's hover scale is relative to its origin scale. For example, 1.2 on an
            // origin of 0.9 gives a final scale of 1.08; hosts without a painter use 1.2 and 1.0.
            mHoverFinalScale *= mHoverOriginScale
            initHotSpotArea(mHoverHotSpotArea)
        }
    }

    /**
     * 将热区置为hover区域
     */
    open fun initHotSpotArea(rect: Rect) {
        // Resets the hotspot to the unscaled hover bounds; updateHotSpotArea later enlarges it.
        rect.set(getHoverBounds())
    }

    open fun getEventX(): Float {
        return mEventX
    }

    open fun getEventY(): Float {
        return mEventY
    }

    fun getFloatPropertyScale() = floatPropertyScale

    fun getHoverView() = hostView

    fun getProgressFocusValueHolder() = progressFocusValueHolder

    fun getProgressHoverValueHolder() = progressHoverValueHolder

    fun getHoverOriginScale() = mHoverOriginScale

    fun getMaxFocusFrameStrokeWidth() = maxFrameStrokeWidth

    open fun createBigFolderIconAnimation() {}

    /**
     * This runs after the property initializers above, so the value holders already exist.
     * Overrides of getHoverBounds and initHotSpotArea in subclasses run here, before the
     * subclass's own properties are set.
     */
    init {
        CommonUtils.getLauncher()?.resources?.let {
            maxFrameStrokeWidth = it.getDimensionPixelSize(R.dimen.focus_stroke_width).toFloat()
        }
        mDefaultPointerIcon = CommonUtils.getLauncher()?.let {
            PointerIcon.getSystemIcon(it, PointerIcon.TYPE_ARROW)
        }
        // Overwrites the shared companion offset on every construction; see the companion comment.
        HOVER_POINTER_ANIM_OFFSET = hostView.context.resources.getDimensionPixelSize(R.dimen.icon_pointer_anim_offset)
        mHoverRealBounds = getHoverBounds()
        initHotSpotArea(mHoverHotSpotArea)
    }

    /**
     * 缩放弹簧动画
     */
    fun getScaleSpringAnimation(
        view: View?,
        propertyCompat: FloatPropertyCompat<View>,
        value: Float
    ): COUISpringAnimation {
        // Builds a spring on the View property the same way getParamsSpringAnimation does: value
        // into the force's i, force into A, MINIMUM_VISIBLE_CHANGE into k, and the view's current
        // scale into m.
        val spring = COUISpringAnimation(view, propertyCompat, value)
        val springForce: COUISpringForce = SpringForces.withBounceAndResponse(FLOAT_0, FOCUS_ANIM_RESPONSE)
        with(springForce) {
            i = value
        }
        with(spring) {
            A = springForce
            k(MINIMUM_VISIBLE_CHANGE)
            m(propertyCompat.getValue(view))
        }
        return spring
    }
}
