/*
 * Detects two gestures that open the hidden-apps list: a mostly horizontal rightward fling, and a
 * wide two-finger spread. Fling events enter through dispatchSlideMotionEvent, which feeds a
 * GestureDetector whose onFling calls handleSlideGesture. The spread arrives directly through
 * handleScaleGesture. Both paths first check supportGesture (export device, system user, app
 * drawer without tabs) and then shouldIgnoreTouch; on success, notifyHiddenApps starts the
 * protected-apps intent. mLastNotifyTime is set on every launch attempt and throttles both paths
 * to one attempt per MIN_NOTIFY_DURATION ms.
 */
package com.android.launcher.hiddenapps

import android.os.SystemClock
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import com.android.common.config.FeatureOption
import com.android.common.debug.LogUtils
import com.android.launcher.R
import com.android.launcher.filter.DeepProtectedAppsManager
import com.android.launcher.powersave.SuperPowerModeManager
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.allapps.BaseAllAppsContainerView
import com.android.launcher3.pm.UserCache
import kotlin.math.abs
import kotlin.math.tan

class HiddenAppsGestureHelper(private val mLauncher: Launcher) : GestureDetector.OnGestureListener {

    companion object {
        private const val TAG = "HiddenAppsGestureHelper"

        //进入隐藏空间的最小倾斜角度
        private const val SCALE_MIN_ANGLE = 70f

        /**
         * tan(70°) ≈ 2.747; the finger line must rise at least this steeply.
         */
        private val SCALE_MIN_TAN = tan(Math.toRadians(SCALE_MIN_ANGLE.toDouble())).toFloat()

        //进入隐藏空间的滑动角度限制
        private const val SLIDE_MAX_ANGLE = 15f
        /**
         * tan(15°) ≈ 0.268; the fling may drift vertically at most this much per unit of
         * horizontal travel.
         */
        private val SLIDE_MAX_TAN = tan(Math.toRadians(SLIDE_MAX_ANGLE.toDouble())).toFloat()

        //通知更新的最小时间间隔
        private const val MIN_NOTIFY_DURATION = 1000

        //进入隐藏空间的双指扩大因子
        private const val ENTER_HIDDEN_SPACE_SCALE_FACTOR = 1.5f
    }


    private var mLastNotifyTime: Long = 0
    private val mGestureDetector = GestureDetector(mLauncher, this)

    /**
     * Minimum rightward travel, in pixels, for a fling to count.
     */
    private var mHideAppSlideOpenWidth = mLauncher.resources.getDimensionPixelSize(R.dimen.hidden_space_trigger_slide_open_width)

    private fun handleSlideGesture(ev1: MotionEvent, ev2: MotionEvent): Boolean {
        if (shouldIgnoreTouch()) {
            return false
        }
        val offsetX = ev2.x - ev1.x //正值向右滑
        val offsetY = ev2.y - ev1.y
        // A leftward or zero offsetX fails the first test below whatever this ratio is. Example:
        // offsetX 300, offsetY 60 gives 0.2 < 0.268, so it passes if 300 exceeds the trigger
        // width.
        val slopTan = abs(offsetY / offsetX)
        if (offsetX > mHideAppSlideOpenWidth && slopTan < SLIDE_MAX_TAN) {
            return notifyHiddenApps()
        }
        return false
    }

    private fun notifyHiddenApps(): Boolean {
        runCatching {
            // The time is recorded before starting the activity, so even a failed start blocks
            // retries for MIN_NOTIFY_DURATION.
            mLastNotifyTime = SystemClock.elapsedRealtime()
            mLauncher.startActivity(DeepProtectedAppsManager.protectListIntent)
            LogUtils.d(TAG, "notifyHiddenApps success")
        }.getOrElse {
            Log.e(TAG, "notifyHiddenApps error, $it")
            // Non-local return, so a failed start makes notifyHiddenApps return false.
            return false
        }
        return true
    }

    /**
     * wks是否锁住
     * 是否处于快开页
     * 超级省电是否开启
     */
    private fun shouldIgnoreTouch(): Boolean {
        //wks是否锁住
        if (mLauncher.isWorkspaceLocked) return true

        //是否处于快开页
        val workspace = mLauncher.workspace

        // Gestures are ignored while the workspace is moving between states.
        if (workspace.isSwitchingState) return true

        //超级省电是否开启
        val superPowerMode = SuperPowerModeManager.getInstance(mLauncher)
        if (superPowerMode.isInSuperPowerMode()) return true

        if (!DeepProtectedAppsManager.getInstance(mLauncher).canShowHideAppsFromGesture(mLauncher)) {
            LogUtils.d(TAG, "shouldIgnoreTouch can't show hide apps from gesture, ignore")
            return true
        }

        // Example: last attempt at 5000 ms and now 5600 ms gives 600 < 1000, so the touch is
        // ignored.
        if (SystemClock.elapsedRealtime() - mLastNotifyTime < MIN_NOTIFY_DURATION) return true

        //检查当前是否有其他window打开
        val abstractFloatingView =
            AbstractFloatingView.getTopOpenView(mLauncher)
        if (abstractFloatingView != null) return true

        return false
    }

    /**
     * 是否支持上述的手势操作
     */
    private fun supportGesture(): Boolean {
        //定制地区
        val oplusExpDevice = FeatureOption.isOPExpDevice
        //当前用户是机主
        val systemUser = oplusExpDevice && UserCache.INSTANCE.get(mLauncher).isSystemUser
        //应用抽屉未使用分页标签
        val appsView: BaseAllAppsContainerView<*>? = if (systemUser) mLauncher.appsView else null
        // Without an apps view, the gesture is treated as unsupported.
        val notUseTabsInAppDrawer = appsView != null && !appsView.mUsingTabs
        return oplusExpDevice && systemUser && notUseTabsInAppDrawer
    }

    /**
     * 分发滑动触屏事件
     * @param event
     */
    fun dispatchSlideMotionEvent(event: MotionEvent): Boolean {
        if (!supportGesture()) return false
        // Of the listener callbacks below, only onFling can return true, and only when a launch
        // succeeded.
        return mGestureDetector.onTouchEvent(event)
    }


    /**
     * Only onFling acts; the other callbacks return false or do nothing.
     */
    override fun onDown(motionEvent: MotionEvent): Boolean {
        return false
    }

    override fun onShowPress(motionEvent: MotionEvent) {
    }

    override fun onSingleTapUp(motionEvent: MotionEvent): Boolean {
        return false
    }

    override fun onScroll(
        motionEvent: MotionEvent?,
        motionEvent1: MotionEvent,
        distanceX: Float,
        distanceY: Float
    ): Boolean {
        return false
    }

    override fun onLongPress(motionEvent: MotionEvent) {
    }

    override fun onFling(
        ev1: MotionEvent?,
        ev2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        // The first event can be null when the detector has no stored down event; nothing is
        // triggered then.
        return ev1 != null && handleSlideGesture(ev1, ev2)
    }

    fun handleScaleGesture(detector: ScaleGestureDetector, realFactor: Float): Boolean {
        if (!supportGesture()) return false
        // Pinch entry is allowed only from the normal workspace state.
        if (!mLauncher.isInState(LauncherState.NORMAL)) return false
        if (shouldIgnoreTouch()) return false

        // The spread must exceed 1.5×. The negated form also rejects a NaN factor.
        if (!(realFactor > ENTER_HIDDEN_SPACE_SCALE_FACTOR)) {
            return false
        }

        //双指连线与水平方向的夹角是否不小于SCALE_MIN_ANGLE
        val spanX = detector.currentSpanX
        val spanY = detector.currentSpanY

        // A purely vertical line (spanX 0, spanY non-zero) is accepted directly. Otherwise, for
        // example, spanX 100 and spanY 300 gives 3.0 ≥ 2.747 (about 72°) and passes. Zero on both
        // axes gives NaN and fails.
        if (!(spanX == 0f && spanY != 0f || (spanY / spanX >= SCALE_MIN_TAN))) {
            return false
        }

        return notifyHiddenApps()
    }
}
