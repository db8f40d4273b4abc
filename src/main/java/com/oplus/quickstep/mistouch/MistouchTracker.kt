/*
 * Tracks whether gesture mistouch prevention is active and, from that state and the current
 * navigation mode, chooses which interceptor handles touches and which observers stay registered.
 * A system UI flag feeds isMistouchActive through onSystemUiFlagsChanged, which notifies the
 * navigation controller, where mistouchStateChangeListener is registered to re-register the three
 * observers. init has to run before the interceptor and bar calls, because it stores the
 * application context and device state they read, and destory clears both and falls back to the
 * no-op interceptor. A response rectangle derived from the last active touched rectangle limits
 * where touches count, through containPoint.
 */
package com.oplus.quickstep.mistouch

import android.content.Context
import android.graphics.RectF
import android.util.Log
import android.view.MotionEvent
import android.view.Surface
import com.android.common.config.DebugLog2
import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.launcher.controller.DualBoolLogHelper
import com.android.quickstep.RecentsAnimationDeviceState
import com.android.quickstep.SystemUiProxy
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.mistouch.interceptor.IMistouchInterceptor
import com.oplus.quickstep.mistouch.interceptor.MistouchInvalidInterceptor
import com.oplus.quickstep.mistouch.interceptor.MistouchSwipeSideInterceptor
import com.oplus.quickstep.mistouch.interceptor.MistouchSwipeUpInterceptor
import com.oplus.quickstep.mistouch.observer.GestureBarVisibilityObserver
import com.oplus.quickstep.mistouch.observer.MistouchGameModeObserver
import com.oplus.quickstep.mistouch.observer.SwipeSideGestureBarHideObserver
import com.oplus.quickstep.navigation.NavigationController
import kotlin.LazyThreadSafetyMode
import kotlin.lazy

object MistouchTracker {

    private const val TAG: String = "LMistouchTracker"

    /**
     * Fractions of the touched rectangle used by initResponseRegion: the top 20% of its height is
     * cut off, and the horizontal band runs from 27.5% to 72.5% of its right edge.
     */
    private const val RESPONSE_RANGE_TOP = 0.2f
    private const val RESPONSE_RANGE_LEFT = 0.275f
    private const val RESPONSE_RANGE_RIGHT = 0.725f // 1 - 0.275f

    /**
     * Source tags passed to the game-mode observer's update from service setup and teardown,
     * mistouch-state changes and slide-mode changes.
     */
    private const val FROM_SERVICE = 1
    private const val FROM_MISTOUCH_STATE_CHANGED = 2
    private const val FROM_SLIDE_MODE_STATE_CHANGED = 3

    /**
     * 是否处于误触预防状态
     */
    @JvmStatic
    fun getEnabled(): Boolean = enabled

    @get:JvmName("enabledProp")
    var enabled = false
        get() {
            // Prevention only counts in landscape, on an expanded fold screen or when system UI
            // reports the nav bar hidden, and in each case only while isMistouchActive is true.
            // With no device state stored, the third test is false.
            return (isLandscape() || ScreenUtils.isFoldScreenExpanded() || mDeviceState?.isSysUiStateNavBarHidden() == true) && isMistouchActive
        }
        private set

    /**
     * Set only by onSystemUiFlagsChanged.
     */
    var isMistouchActive = false
        private set

    var responseRectf: RectF? = null
        private set

    private var mDeviceState: RecentsAnimationDeviceState? = null
    var appContext: Context? = null
    @JvmStatic
    fun setCurrentActiveTouchedRectf(value: RectF?) {
        currentActiveTouchedRectf = value
    }

    @set:JvmName("setCurrentActiveTouchedRectfProp")
    var currentActiveTouchedRectf: RectF? = null
        set(value) {
            // Stores a copy, so later changes to the caller's RectF do not move the stored
            // rectangle.
            field = value?.let { RectF(it) }
        }

    /**
     * Created on first use without synchronization, so first access is expected on a single
     * thread.
     */
    val gestureMistouchModeObserver: MistouchGameModeObserver by lazy(LazyThreadSafetyMode.NONE){
         MistouchGameModeObserver()
    }

    val gestureBarHideObserver: SwipeSideGestureBarHideObserver by lazy(LazyThreadSafetyMode.NONE){
         SwipeSideGestureBarHideObserver()
    }

    val barVisibilityObserver: GestureBarVisibilityObserver by lazy(LazyThreadSafetyMode.NONE){
        GestureBarVisibilityObserver()
    }

    private var mBarShowingByMistouch = false

    /**
     * The shared invalid instance means no interception; isIntercepting compares against it.
     */
    private var mInterceptor: IMistouchInterceptor = MistouchInvalidInterceptor.INSTANCE

    val mistouchStateChangeListener = object : NavigationController.MistouchStateChangeListener {
        override fun onMistouchStateChange() {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "onMistouchStateChange")
            }
            // Swipe tracking starts over on every state change.
            hasSwipeOnce = false
            val isMistouchActive = isMistouchActive
            val isGestureNavbarHidden = NavigationController.INSTANCE.get().isGestureNavbarHidden
            // Reduces to: register when mistouch is active or the gesture nav bar is visible.
            val shouldRegister = isMistouchActive || (!isGestureNavbarHidden && !isMistouchActive)
            gestureMistouchModeObserver.update(shouldRegister, FROM_MISTOUCH_STATE_CHANGED)
            gestureBarHideObserver.update(shouldRegister)
            barVisibilityObserver.update(shouldRegister)
        }
    }

    var hasSwipeOnce = false

    /**
     * 当前屏幕旋转方向，用于判断是否横屏
     */
    var rotation: Int = 0

    @JvmStatic
    fun destory() {
        // Unregisters all observers and both controller callbacks before dropping the interceptor
        // and context, so no callback reaches a torn-down tracker.
        gestureMistouchModeObserver.update(false, FROM_SERVICE)
        gestureBarHideObserver.update(false)
        barVisibilityObserver.update(false)

        NavigationController.INSTANCE.get().setMistouchStateChangeListener(null)
        NavigationController.INSTANCE.get().setSwipeSlideModeChangedFun(null)

        mInterceptor.destory()
        mInterceptor = MistouchInvalidInterceptor.INSTANCE
        appContext = null
        this.mDeviceState = null
    }

    @JvmStatic
    fun init(context: Context, deviceState: RecentsAnimationDeviceState) {
        // Stored first because getInterceptor needs it to build an interceptor; with a null
        // context it can only return the invalid instance.
        appContext = context.applicationContext
        mDeviceState = deviceState
        val instance: NavigationController = NavigationController.INSTANCE.get()
        val isSwipeSideGesture = instance.isSwipeSideGesture

        LogUtils.d("", TAG, "init(), isSwipeSide=$isSwipeSideGesture, isMistouchActive=$isMistouchActive")
        if (isSwipeSideGesture || instance.isSwipeUpGesture) {
            // Always true for swipe-up; for swipe-side it reduces to mistouch active or gesture
            // nav bar visible.
            val shouldRegister = !isSwipeSideGesture ||
                    (isSwipeSideGesture && (isMistouchActive || (!instance.isGestureNavbarHidden && !isMistouchActive)))
            gestureMistouchModeObserver.update(shouldRegister, FROM_SERVICE)
            instance.setMistouchStateChangeListener(mistouchStateChangeListener)
        }
        if (isSwipeSideGesture) {
            gestureBarHideObserver.update(isMistouchActive)
            barVisibilityObserver.update(isMistouchActive)
        }
        instance.setSwipeSlideModeChangedFun { isSwipeSlide ->
            val isSwipeUpGesture = instance.isSwipeUpGesture
            // Reduces to the same test as the listener: mistouch active or gesture nav bar
            // visible.
            val shouldRegister = !(!isMistouchActive && (instance.isGestureNavbarHidden || isMistouchActive))
            LogUtils.d("", TAG, "swipeSlideModeChanged(), isSwipeSlide=$isSwipeSlide, isSwipeUp=$isSwipeUpGesture, isMistouchActive=$isMistouchActive, shouldRegister = $shouldRegister")
            if (isSwipeSlide) {
                gestureMistouchModeObserver.update(shouldRegister, FROM_SLIDE_MODE_STATE_CHANGED)
            } else {
                gestureMistouchModeObserver.update(isSwipeUpGesture, FROM_SLIDE_MODE_STATE_CHANGED)
            }
            gestureBarHideObserver.update(isSwipeSlide && isMistouchActive)
            barVisibilityObserver.update(isSwipeSlide && isMistouchActive)

            instance.setMistouchStateChangeListener(
                if (isSwipeSlide || isSwipeUpGesture) mistouchStateChangeListener else null
            )
            // Re-selects the interceptor for the new mode; if that throws, the tracker falls back
            // to the invalid instance instead of keeping a stale one.
            runCatching { getInterceptor() }.onFailure { e ->
                mInterceptor = MistouchInvalidInterceptor.INSTANCE
                Log.d(TAG, "getInterceptor(), e=$e")
            }
        }
    }

    /**
     * All four edges must be strictly positive, so a rectangle starting at x = 0 counts as
     * invalid.
     */
    private fun RectF.isValid() = this.left > 0 && this.top > 0 && this.right > 0 && this.bottom > 0

    fun changeBarVisiablity(show: Boolean, force: Boolean = false) {
        //添加防重控制，如果当前状态是show
        val isBarRealShowing = isBarRealShowing()
        // isBarRealShowing is read before this assignment because it depends on
        // mBarShowingByMistouch. Example: after show(true), show(false) sees a showing bar, so the
        // request goes through. The requested state is still recorded when the call returns early.
        mBarShowingByMistouch = show
        if (show == isBarRealShowing && !force) {
            return
        }
        if (NavigationController.INSTANCE.get().isGestureNavbarHidden) {
            return
        }
        // Reached only when the request differs from the current state, or force is set, and the
        // gesture nav bar is not hidden.
        SystemUiProxy.INSTANCE.get(appContext).changeMistouchBarVisiablity(show, force)
    }

    @JvmStatic
    fun containPoint(x: Float, y: Float): Boolean =
        responseRectf?.containsEqual(x, y) ?: false

    @get:JvmName("interceptorProp")
    val interceptor: IMistouchInterceptor get() = getInterceptor()

    fun getInterceptor(): IMistouchInterceptor {
        // A swipe-side gesture with a visible bar gets the side interceptor while mistouch is
        // active. Swipe-up, or swipe-side with a hidden bar, gets the swipe-up interceptor. Any
        // other mode gets the invalid one. An interceptor of the matching type is kept while
        // active and dropped to invalid once inactive.
        if (NavigationController.INSTANCE.get().isSwipeSideGesture && !NavigationController.INSTANCE.get().isGestureNavbarHidden) {
            mInterceptor = when (mInterceptor) {
                is MistouchSwipeSideInterceptor -> {
                    if (!isMistouchActive) {
                        mInterceptor.destory()
                        MistouchInvalidInterceptor.INSTANCE
                    } else {
                        mInterceptor
                    }
                }

                else -> {
                    if (isMistouchActive) {
                        mInterceptor.destory()
                        // Falls back to the invalid instance when init has not stored a context or
                        // destory has cleared it.
                        appContext?.let { MistouchSwipeSideInterceptor(it) } ?: MistouchInvalidInterceptor.INSTANCE
                    } else {
                        MistouchInvalidInterceptor.INSTANCE
                    }
                }
            }
        } else if (NavigationController.INSTANCE.get().isSwipeUpGesture || (NavigationController.INSTANCE.get().isSwipeSideGesture && NavigationController.INSTANCE.get().isGestureNavbarHidden)) {
            mInterceptor = when (mInterceptor) {
                is MistouchSwipeUpInterceptor -> {
                    if (!isMistouchActive) {
                        mInterceptor.destory()
                        MistouchInvalidInterceptor.INSTANCE
                    } else {
                        mInterceptor
                    }
                }

                else -> {
                    if (isMistouchActive) {
                        mInterceptor.destory()
                        appContext?.let { MistouchSwipeUpInterceptor(it) } ?: MistouchInvalidInterceptor.INSTANCE
                    } else {
                        MistouchInvalidInterceptor.INSTANCE
                    }
                }
            }
        } else {
            mInterceptor.destory()
            mInterceptor = MistouchInvalidInterceptor.INSTANCE
        }
        return mInterceptor
    }

    fun initResponseRegion() {
        //复用responseRect
        responseRectf?.let {
            // Returns early only if the stored region is valid and its four edges exactly equal
            // those of the current touched rectangle.
            if (it.isValid() && it.containsEqual(currentActiveTouchedRectf)) {
                LogUtils.d("", TAG, "initResponseRegion(), responseRectf is $responseRectf, so return")
                return
            }
        }
        val currentActiveTouchedRectf = currentActiveTouchedRectf ?: return

        currentActiveTouchedRectf.let {
            val right = it.right
            val top = it.top
            val bottom = it.bottom
            // Width comes from the right edge alone. Example: a touched rectangle with right 1080,
            // top 2000 and bottom 2400 gives left 297, top 2080, right 783, bottom 2400.
            responseRectf = RectF(RESPONSE_RANGE_LEFT * right,
                (bottom - top) * RESPONSE_RANGE_TOP + top, right * RESPONSE_RANGE_RIGHT, bottom)
            LogUtils.d("", TAG, "initResponseRegion(), $currentActiveTouchedRectf, responseRectf=$responseRectf")
        }
    }

    fun isBarRealShowing(): Boolean {
        // Counts as showing if the tracker asked for it, the nav bar is shown, or the visibility
        // observer reports showing while the hide observer does not report hidden.
        return mBarShowingByMistouch || isNavBarShow() || (barVisibilityObserver.isShowing &&
                !gestureBarHideObserver.isHide)
    }

    fun isInterceptMotionEvent(): Boolean {
        // Intercepts only while prevention is enabled and the nav bar is hidden, or in game mode
        // regardless of the bar.
        return enabled && (!isNavBarShow() || NavigationController.INSTANCE.get().isGameMode)
    }

    fun isIntercepting(): Boolean = mInterceptor != MistouchInvalidInterceptor.INSTANCE

    /**
     * 是否旋转为横屏状态
     */
    fun isLandscape() = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270

    fun isNavBarShow(): Boolean {
        // Returns false when no device state is stored, because null does not equal false.
        return mDeviceState?.isNavbarHidden() == false
    }

    fun isNotTouchInReduceRegion(x: Float, y: Float): Boolean {
        // True only in game mode with region reduction enabled and the point outside the nav
        // region.
        return NavigationController.INSTANCE.get().isGameMode && NavigationController.INSTANCE.get().isGestureRegionReduceEnable &&
                !NavigationController.INSTANCE.get().isPositionInNavRegion(x, y)
    }

    fun needForbidSwipe(ev: MotionEvent): Boolean {
        val isTableOrFoldScreen = AppFeatureUtils.isTablet() || AppFeatureUtils.isFoldScreen()
        if (!isTableOrFoldScreen) {
            return false
        }
        val isStylusPointer = ev.isStylusPointer
        val isIpePalmRejectionEnabled = mDeviceState?.isIpePalmRejectionEnabled == true
        // Logs on ACTION_DOWN only, so a gesture produces one line rather than one per move event.
        if (LogUtils.isLoggableInfo() && ev.actionMasked == MotionEvent.ACTION_DOWN) {
            DualBoolLogHelper.log("needForbidSwipe: isStylusPointer=", isStylusPointer, ", isIpePalmRejectionEnabled=", isIpePalmRejectionEnabled, "LMistouchTracker")
        }
        return isTableOrFoldScreen && isStylusPointer && isIpePalmRejectionEnabled
    }

    fun resetResponseRegion(force: Boolean = false) {
        // Without a stored region there is nothing to reset, and the device-state reset is skipped
        // too.
        if (responseRectf == null)
            return
        LogUtils.d("", TAG, "resetResponseRegion(), responseRectf=$responseRectf")
        responseRectf = null
        if (force) {
            // force selects the forced reset of swipe regions; otherwise only the reset the device
            // state deems needed is requested.
            mDeviceState?.resetSwipeRegionsForce()
        } else {
            mDeviceState?.resetSwipeRegionsNeeded()
        }
    }

    private fun RectF.containsEqual(x: Float, y: Float): Boolean {
        // Bounds are inclusive, and an empty or inverted rectangle contains no point.
        val isLonger = left < right
        val isTaller = top < bottom
        return (x >= left && isLonger && isTaller)
                && (x <= right) && (y >= top) && (y <= bottom)
    }

    private fun RectF.containsEqual(rectf: RectF?): Boolean {
        return rectf != null && rectf.isValid() && rectf.left == this.left && rectf.top == this.top &&
                rectf.right == this.right && rectf.bottom == this.bottom
    }

    fun onSystemUiFlagsChanged(systemUiStateFlags: Long) {
        // 误触防护在该标志位未置位时生效
        val isMistouchActive = (systemUiStateFlags and 0x20000L) == 0L
        if (isMistouchActive != this.isMistouchActive) {
            this.isMistouchActive = isMistouchActive
            // Notifies only on a real change, so repeated identical flags do not re-register
            // observers.
            NavigationController.INSTANCE.get().notifyMistouchStateChange()
            if (LogUtils.isLoggableDebug()) {
                DebugLog2.log("onSystemUiFlagsChanged(), isMistouchActive = ", TAG, isMistouchActive)
            }
        }
    }

}
