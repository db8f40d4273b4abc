/*
 * Manages a bottom-of-screen overlay window that takes the press gestures for circle to search
 * while the gesture navigation bar is hidden, and shows a one-time education bubble over it.
 * onChange notices when support turns on or off and posts init to the main executor; init inflates
 * the views, builds the two animators, registers rotation callbacks and adds the window, or tears
 * all of that down. Gesture code drives a touch in order: cancelEducation(true) at finger down,
 * then startPressAnimation, then endPressAnimation. isTouchCui, eduShowingWhenTouchCui and
 * isOrientationChangeWhenTouchCui carry state between those calls. The window switches between a
 * short strip and full-height parameters while the bubble is shown.
 */
package com.android.launcher3.circlesearch

import android.app.KeyguardManager
import android.content.ComponentCallbacks
import android.content.Context
import android.content.res.Configuration
import android.os.VibratorManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import com.android.common.LauncherApplication
import com.android.common.config.DebugLog2
import com.android.common.config.FeatureOption
import com.android.common.util.AnimSpeedLogHelper
import com.android.launcher3.R
import com.android.launcher3.aer.OplusSharedPreferenceHelper
import com.android.launcher3.util.DisplayController
import com.garberex.appcompat.textview.COUITextView
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.navigation.NavigationController
import com.oplus.quickstep.utils.SingletonHolder

/**
 * Callers get the single instance through the companion holder, because the constructor is
 * private.
 */
class OplusHideNavHandleController private constructor() {
    /**
     * The companion extends SingletonHolder and passes it a factory that calls the private
     * constructor.
     */
    companion object INSTANCE : SingletonHolder<OplusHideNavHandleController>(
        { OplusHideNavHandleController() }) {
        private const val TAG = "OplusHideNavHandleController"
        const val SHOW_PRESS_TIME_THRESHOLDS = 200

        /**
         * 隐藏导航条时呈现在屏幕下方的透明的导航条手势控制区域，【提供隐藏导航条时的手势录入】
         * 其中带有动画， 上拉呈现的气泡（动画）、长按唤出的球（动画）
         */
        private const val KEY_CIRCLE_TO_SEARCH_HIDE_TIP =
            "circle_to_search_hide_tip" // 长按球的气泡提示是否仍需展示

        @JvmStatic
        fun isLandscape(context: Context): Boolean {
            val rotation = DisplayController.getRotation(context)
            return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270
        }

        @JvmStatic
        fun isSupportCircleToSearchHandle(): Boolean {
            return FeatureOption.isExp && FeatureOption.isSupportCircleToSearchNavbarHidden && NavigationController.INSTANCE.get().isSwipeSideGesture && NavigationController.INSTANCE.get().isGestureNavbarHidden && NavigationController.INSTANCE.get().isCircleToSearchGestureEnable()
        }
    }

    /**
     * The application context is used, so this controller does not hold on to an activity.
     */
    private val context: Context = LauncherApplication.getAppContext()
    /**
     * The system services below are cast with as?, so each can be null, and every use of them is
     * null-safe.
     */
    private var windowManager = context.getSystemService(Context.WINDOW_SERVICE) as? WindowManager
    private var vibratorManager =
        context.getSystemService(Context.VIBRATOR_MANAGER_SERVICE) as? VibratorManager
    private var keyguardManager =
        context.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
    private var layoutInflater: LayoutInflater? = LayoutInflater.from(context).cloneInContext(context)
    private var preferenceHelper: OplusSharedPreferenceHelper? = OplusSharedPreferenceHelper.getInstance(context)
    private var layout: ViewGroup? = null
    private var navHandleLayout: ViewGroup? = null
    private var navHandle: OplusHideNavigationHandle? = null
    private var navHandleTip: COUITextView? = null
    private var navHandleAnimator: OplusHideNavHandleLongPressAnimator? = null
    private var breathAnimator: OplusHideNavHandleBreathAnimator? = null
    private var breathOnTouchListener: View.OnTouchListener? = null
    private var layoutAttachStateChangeListener: View.OnAttachStateChangeListener? = null
    private var keyguardLockedStateListener: KeyguardManager.KeyguardLockedStateListener? = null

    /**
     * 是否需要显示气泡（教育页），长按显示球之后不再弹出
     */
    private var breathNeeded: Boolean? = false
    /**
     * Both parameter sets are built once in init. updateWindowLayout compares against them to tell
     * which mode the window is in.
     */
    private val defaultWindowLayoutParams: WindowManager.LayoutParams
    private val breathWindowLayoutParams: WindowManager.LayoutParams
    private var currentWindowLayoutParams: WindowManager.LayoutParams? = null
    /**
     * Last orientation seen from configuration; it stays 0 until init records the real value.
     */
    private var orientation = 0
    private var isTouchCui = false
    private var isOrientationChangeWhenTouchCui = false
    private var eduShowingWhenTouchCui = false
    private var isSupportHideNavHandle = false
    /**
     * A rotation during a touch marks the gesture as spoiled and cancels a visible handle
     * animation and its vibration, so endPressAnimation then returns false.
     */
    private val componentCallbacks = object : ComponentCallbacks {
        override fun onConfigurationChanged(newConfig: Configuration) {
            if (orientation != newConfig.orientation) {
                orientation = newConfig.orientation
                if (isTouchCui) {
                    isOrientationChangeWhenTouchCui = true
                    DebugLog2.logValue("onConfigurationChanged isOrientationChangeWhenTouchCui=","OplusHideNavHandleController", isOrientationChangeWhenTouchCui)
                    if (isHandleShowing()) {
                        showHandle(false, true) // 屏幕旋转时取消长按动画
                        OplusNavBarVibrationHelper.get(context).cancelVibrate()
                    }
                }
            }
        }

        override fun onLowMemory() {
        }
    }

    init {
        // The preference defaults to true, so on first use the education bubble is still needed.
        breathNeeded = preferenceHelper?.getBooleanPref(KEY_CIRCLE_TO_SEARCH_HIDE_TIP, true)
        defaultWindowLayoutParams = createWindowLayoutParams(false)
        breathWindowLayoutParams = createWindowLayoutParams(true)
        isSupportHideNavHandle = isSupportCircleToSearchHandle()
        LogUtils.d(TAG,"init breathNeeded=$breathNeeded isSupportHideNavHandle=$isSupportHideNavHandle")
    }

    /**
     * Idempotent: when the layout's attach state already matches add, nothing happens. The
     * keyguard listener is registered before the view is added and removed before the view is
     * taken away.
     */
    private fun addOrRemoveWindow(add: Boolean) {
        LogUtils.d(TAG,"addOrRemoveWindow add=${add} isAttachedToWindow=${layout?.isAttachedToWindow}")
        layout?.run {
            if (isAttachedToWindow == add) {
                return@run
            }
            if (add) {
                val windowLayoutParams = defaultWindowLayoutParams
                currentWindowLayoutParams = windowLayoutParams
                registerKeyguardLockedStateListener()
                windowManager?.addView(this, windowLayoutParams)
            } else {
                unregisterKeyguardLockedStateListener()
                windowManager?.removeView(this)
            }
        }
    }

    /**
     * When isBreath is false, the window is a fixed-height strip that the existing flag comment
     * marks NOT_TOUCHABLE. When it is true, the window fills the height and is touchable, so the
     * breath touch listener can receive taps.
     */
    private fun createWindowLayoutParams(isBreath: Boolean = false): WindowManager.LayoutParams {
        val height: Int
        val flags: Int
        if (!isBreath) {
            height =
                context.resources.getDimensionPixelSize(R.dimen.oplus_hide_nav_handle_window_height)
            flags =
                545259544 // SLIPPERY | SPLIT_TOUCH | NOT_TOUCHABLE | NOT_FOCUSABLE
        } else {
            height = WindowManager.LayoutParams.MATCH_PARENT
            flags =
                545259528 // SLIPPERY | SPLIT_TOUCH | NOT_FOCUSABLE
        }
        return WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            height,
            2024,
            flags,
            -3
        ).apply {
            title = "HideNavHandle"
            packageName = context.packageName
            gravity = Gravity.BOTTOM
            // No inset types are fitted, so the window is not moved or shrunk by the system bars.
            setFitInsetsTypes(0)
            receiveInsetsIgnoringZOrder = true
            softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
            layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
            privateFlags = -2147483584
        }
    }

    private fun isHandleShowing(): Boolean {
        // Education also makes navHandle visible, so the handle counts as showing only when the
        // bubble is not up.
        return navHandle?.visibility == View.VISIBLE && !isEducationShowing()
    }

    /**
     * The breath animator's end callback hides the handle and the tip and shrinks the window back
     * to the strip.
     */
    private fun onBreathEndFinish() {
        navHandle?.visibility = View.GONE
        navHandleTip?.visibility = View.GONE
        updateWindowLayout(defaultWindowLayoutParams)
    }

    /**
     * The long-press animator's end callback hides the handle and returns the window to the strip.
     */
    private fun onHandleEndFinish() {
        navHandle?.visibility = View.GONE
        updateWindowLayout(defaultWindowLayoutParams)
    }

    private fun onHandleStartFinish() {
        updateWindowLayout(defaultWindowLayoutParams)
    }

    private fun registerKeyguardLockedStateListener() {
        // Only one listener is kept. The callback runs on the main executor and posts to the
        // layout. Locking uses INVISIBLE rather than GONE, so the overlay keeps its layout.
        if (keyguardLockedStateListener == null) {
            keyguardLockedStateListener =
                    KeyguardManager.KeyguardLockedStateListener { isKeyguardLocked: Boolean ->
                        LogUtils.d(TAG,"onKeyguardLockedStateChanged isKeyguardLocked=${isKeyguardLocked}")
                        layout?.run {
                            post {
                                if (isKeyguardLocked) {
                                    visibility = View.INVISIBLE
                                } else {
                                    visibility = View.VISIBLE
                                }
                            }
                        }
                    }.also {
                keyguardManager?.addKeyguardLockedStateListener(Executors.MAIN_EXECUTOR, it)
            }
        }
    }

    private fun resetBreathOnTouchListener() {
        // Clears the view's listener only if one was installed by setBreathOnTouchListener.
        breathOnTouchListener?.run {
            navHandleLayout?.setOnTouchListener(null)
            breathOnTouchListener = null
        }
    }

    private fun setBreathOnTouchListener() {
        // The listener returns false, so the touch still reaches the views. Any touch while the
        // bubble shows dismisses it, which also disables education permanently.
        if (breathOnTouchListener == null) {
            breathOnTouchListener = View.OnTouchListener { _, event: MotionEvent ->
                LogUtils.i(TAG,"onTouch MotionEvent=${event}")
                if (isEducationShowing()) {
                    showEducation(false)
                }
                return@OnTouchListener false
            }.also { navHandleLayout?.setOnTouchListener(it) }
        }
    }

    private fun setEducationDisable() {
        // One-shot switch: the false value is written to preferences, so the bubble is never
        // offered again, even after a restart.
        if (breathNeeded == true) {
            LogUtils.i(TAG,"setEducationDisable")
            breathNeeded = false
            preferenceHelper?.putBooleanPref(KEY_CIRCLE_TO_SEARCH_HIDE_TIP, false)
        }
    }

    private fun unregisterKeyguardLockedStateListener() {
        keyguardLockedStateListener?.run {
            keyguardManager?.removeKeyguardLockedStateListener(this)
            keyguardLockedStateListener = null
        }
    }

    /**
     * 当窗口类型或者窗口大小变化时更新窗口参数
     */
    private fun updateWindowLayout(windowLayoutParams: WindowManager.LayoutParams) {
        val windowLayoutParamsChange = currentWindowLayoutParams != windowLayoutParams
        LogUtils.i(TAG,"updateWindowLayout isAttachedToWindow=${layout?.isAttachedToWindow} windowLayoutParamsChange=${windowLayoutParamsChange}")
        layout?.run {
            if (!isAttachedToWindow || !windowLayoutParamsChange) {
                return@run
            }
            val needResizeNavBar = breathWindowLayoutParams == windowLayoutParams
            currentWindowLayoutParams = windowLayoutParams
            windowManager?.updateViewLayout(this, windowLayoutParams)
            navHandleLayout?.run {
                if (needResizeNavBar) {
                    layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT
                    layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT
                    setBackgroundColor(this@OplusHideNavHandleController.context.getColor(R.color.coui_color_mask))
                } else {
                    layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT
                    layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
                    setBackgroundColor(this@OplusHideNavHandleController.context.getColor(R.color.coui_transparence))
                }
            }
        }
    }

    /**
     * At finger down (cuiDown true), this records whether the bubble was visible and clears the
     * rotation flag before hiding the bubble. For example, if the bubble is visible at down,
     * eduShowingWhenTouchCui becomes true, startPressAnimation skips, and endPressAnimation
     * returns false.
     */
    fun cancelEducation(cuiDown: Boolean = false) {
        eduShowingWhenTouchCui = if (cuiDown) {
            isEducationShowing()
        } else {
            false
        }
        if (cuiDown) {
            isTouchCui = true
            isOrientationChangeWhenTouchCui = false
        }
        showEducation(false)
    }

    /**
     * Returns true only for a completed long press with no bubble at finger down and no rotation
     * during the touch. A short press cancels the vibration; a long press retires the education.
     */
    fun endPressAnimation(longPressed: Boolean = false): Boolean {
        isTouchCui = false
        if (eduShowingWhenTouchCui || isOrientationChangeWhenTouchCui) {
            isOrientationChangeWhenTouchCui = false
            return false
        } else {
            showHandle(false)
            if (!longPressed) {
                OplusNavBarVibrationHelper.get(context).cancelVibrate()
            }
            if (longPressed) {
                setEducationDisable()
            }
            return longPressed
        }
    }

    /**
     * Support is re-read on every call. If the feature is supported and the window is already
     * attached, it returns early. Otherwise fresh views are inflated, because teardown nulls them.
     */
    fun init() {
        this.isSupportHideNavHandle = isSupportCircleToSearchHandle()
        LogUtils.d(TAG,"init isSupportHideNavHandle=${this.isSupportHideNavHandle} isAttachedToWindow=${layout?.isAttachedToWindow}")
        if (isSupportHideNavHandle) {
            if (layout?.isAttachedToWindow == true) {
                return
            }
            // The layout is inflated without a parent root because it becomes the root view of its
            // own window.
            layout = layoutInflater?.inflate(R.layout.oplus_hide_nav_handle, null, false) as? ViewGroup
            navHandleLayout = layout?.findViewById(R.id.nav_handle_layout)
            navHandle = layout?.findViewById<OplusHideNavigationHandle>(R.id.nav_handle)
            navHandleTip = layout?.findViewById<COUITextView>(R.id.nav_handle_breath_tip)
            navHandle?.let { handle ->
                navHandleAnimator =
                        OplusHideNavHandleLongPressAnimator(context, handle).apply {
                            setStartCallback { onHandleStartFinish() }
                        }
                navHandleAnimator?.setEndCallback { onHandleEndFinish() }
                breathAnimator =
                        OplusHideNavHandleBreathAnimator(context, handle).apply {
                            endCallback = Runnable { onBreathEndFinish() }
                        }
            }
            // The current orientation is stored before the callbacks are registered, so the first
            // configuration change compares against the real value and not 0.
            orientation = context.resources.configuration.orientation
            context.registerComponentCallbacks(componentCallbacks)
            addOrRemoveWindow(true)
        } else if (layout?.isAttachedToWindow == true) {
            addOrRemoveWindow(false)
            layout = null
            navHandleLayout = null
            navHandle = null
            navHandleTip = null
            navHandleAnimator = null
            breathAnimator = null
            context.unregisterComponentCallbacks(componentCallbacks)
            orientation = 0
        }
    }

    fun isEducationNeeded(): Boolean {
        return isSupportCircleToSearchHandle() && breathNeeded == true
    }

    fun isEducationShowing(): Boolean {
        // Besides the support and preference checks, the bubble must actually be visible; the
        // tip's visibility is what marks it as on screen.
        return isSupportCircleToSearchHandle() && breathNeeded == true && navHandleTip?.visibility == View.VISIBLE
    }

    fun onChange() {
        // Nothing is done unless the hidden-navbar feature flag is on. init is posted to the main
        // executor because it inflates views and adds or removes a window.
        if (FeatureOption.isSupportCircleToSearchNavbarHidden) {
            val supportCircleToSearchHandle = isSupportCircleToSearchHandle()
            if (supportCircleToSearchHandle != isSupportHideNavHandle) {
                DebugLog2.logValue("onChange isSupportHideNavHandle=", "OplusHideNavHandleController", isSupportHideNavHandle)
                isSupportHideNavHandle = supportCircleToSearchHandle
                Executors.MAIN_EXECUTOR.post { init() }
            }
        }
    }

    fun showEducation() {
        showEducation(true)
    }
    fun startPressAnimation() {
        // The guard uses the same flags as endPressAnimation, so a gesture that started over the
        // bubble or saw a rotation never shows the handle or vibrates.
        if (!eduShowingWhenTouchCui && !isOrientationChangeWhenTouchCui) {
            showHandle(true)
            OplusNavBarVibrationHelper.get(context).performVibrate()
        }
    }

    private fun showEducation(show: Boolean) {
        // Showing is refused while a finger is down or the handle is up. The call is also skipped
        // when the bubble is already in the requested state.
        val isTouchCuiOrHandleShowing = show && (isTouchCui || isHandleShowing())
        AnimSpeedLogHelper.appendAndLog(
            StringBuilder("showEducation show=").append(show).append(" isAttachedToWindow=")
                .append(layout?.isAttachedToWindow).append(" isEducationShowing="),
            isEducationShowing(), " isTouchCuiOrHandleShowing=", isTouchCuiOrHandleShowing,
            "OplusHideNavHandleController"
        )
        if (isTouchCuiOrHandleShowing || show == isEducationShowing()) {
            return
        }
        layout?.run {
            if (!isAttachedToWindow) {
                return@run
            }
            if (show) {
                // The window is switched to full-height breath params before the handle and tip
                // appear, so the mask and the touch listener cover the screen.
                updateWindowLayout(breathWindowLayoutParams)
                navHandle?.visibility = View.VISIBLE
                navHandleTip?.visibility = View.VISIBLE
                navHandleTip?.text = this@OplusHideNavHandleController.context.getString(R.string.circle_to_search_hide_tip)
                breathAnimator?.start()
                setBreathOnTouchListener()
            } else {
                // Hiding disables education first, which makes isEducationShowing false at once.
                // The animator's end callback later hides the views and shrinks the window.
                setEducationDisable()
                resetBreathOnTouchListener()
                breathAnimator?.end()
            }
        }
    }

    private fun showHandle(show: Boolean, cancel: Boolean = false) {
        // If the handle is still counted as showing but its animation is reversing, a show request
        // is let through so the animation can restart.
        val isReverseAnimating = show && navHandleAnimator?.isReverseAnimating() == true
        AnimSpeedLogHelper.appendAndLog(
            StringBuilder("showHandle show=").append(show).append(" isAttachedToWindow=")
                .append(layout?.isAttachedToWindow).append(" isHandleShowing="),
            isHandleShowing(), " isReverseAnimating=", isReverseAnimating,
            "OplusHideNavHandleController"
        )
        if (show == isHandleShowing() && !isReverseAnimating) {
            return
        }
        layout?.run {
            if (!isAttachedToWindow) {
                return@run
            }
            if (show) {
                navHandle?.visibility = View.VISIBLE
                navHandleAnimator?.start()
            } else if (cancel) {
                navHandleAnimator?.cancel()
            } else {
                navHandleAnimator?.end()
            }
        }
    }
}
