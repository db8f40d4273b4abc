/*
 * Stateless helpers for the task-view remote animation on foldable devices. Most of them scan the
 * remote animation target arrays for the first closing or opening entry and read its leash,
 * bounds, task info or package. Others derive window geometry, pick a paged orientation handler
 * from the rotation difference, or run the feature checks that gate the animation. No state is
 * shared between calls, so they can be called in any order.
 */
package com.oplus.quickstep.taskviewremoteanim.utils

import android.app.ActivityManager
import android.content.Context
import android.graphics.RectF
import android.os.Binder
import android.text.TextUtils
import android.view.Surface
import android.view.SurfaceControl

import com.android.common.config.FeatureOption
import com.android.common.util.AppFeatureUtils
import com.android.common.util.ScreenUtils
import com.android.launcher.Launcher
import com.android.launcher3.BaseDraggingActivity
import com.android.launcher3.DeviceProfile
import com.android.launcher3.touch.PagedOrientationHandler
import com.android.launcher3.util.DisplayController
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.LooperExecutor
import com.oplus.basecommon.util.RotationUtils

object TaskViewCommonUtils {

    private val TAG: String = "TaskViewCommonUtils"
    /**
     * Fraction of the display size that the centred target window keeps in getWindowTargetRect.
     */
    private val DEFAULT_MIN_WINDOW_SCALE: Float = 0.6f
    const val ACTION_BRACKET_SPACE: String = "oplus.intent.action.BRACKET_SPACE_MAIN_NEW_FEATURE"

    @JvmStatic
    fun supportTaskViewRemoteAnimation(): Boolean {
        // Both conditions must hold: a fold screen alone is not enough.
        return AppFeatureUtils.isFoldScreen() && FeatureOption.getSIsSupportTaskViewRemoteAnimation()
    }

    @JvmStatic
    fun isScreenPhysicsHeightLessThanWidth(context: Context?): Boolean {
        // A null context or a non-fold device always answers false, without reading display info.
        if (context == null || !AppFeatureUtils.isFoldScreen()) return false
        var ret = false
        val dpInfo = DisplayController.INSTANCE.get(context).info
        LogUtils.d(
            "TaskView", TAG,
            "isScreenPhysicsHeightLessThanWidth: rotation=${dpInfo.rotation}, screenSize=${dpInfo.currentSize}"
        )
        // At 0 or 180 degrees the current size is in natural orientation, so a physical height
        // below the width shows up as x > y.
        if (dpInfo.rotation == Surface.ROTATION_0 || dpInfo.rotation == Surface.ROTATION_180) {
            ret = dpInfo.currentSize.x > dpInfo.currentSize.y
        } else {
            // At 90 or 270 degrees the axes are swapped, so the test is reversed. For example,
            // rotation 90 with size 1000x2000 gives 1000 < 2000, which is true.
            ret = dpInfo.currentSize.x < dpInfo.currentSize.y
        }
        return ret
    }

    @JvmStatic
    fun runOnTargetThread(
        target: LooperExecutor,
        runnable: Runnable
    ) {
        target.execute(runnable)
    }

    @JvmStatic
    fun getClosingAppTarget(targets: Array<out RemoteAnimationTargetCompat?>): RemoteAnimationTargetCompat? {
        // Returns the first closing target in array order and skips null entries; later closing
        // targets are ignored.
        targets.forEach { target ->
            if (target?.mode == RemoteAnimationTargetCompat.MODE_CLOSING) {
                return target
            }
        }
        return null
    }

    @JvmStatic
    fun getClosingAppsLeash(targets: Array<out RemoteAnimationTargetCompat?>): SurfaceControl? {
        targets.forEach { target ->
            if (target?.mode == RemoteAnimationTargetCompat.MODE_CLOSING) {
                return target.leash
            }
        }
        return null
    }

    @JvmStatic
    fun getOpeningAppsLeash(targets: Array<out RemoteAnimationTargetCompat?>): SurfaceControl? {
        targets.forEach { target ->
            if (target?.mode == RemoteAnimationTargetCompat.MODE_OPENING) {
                return target.leash
            }
        }
        return null
    }

    @JvmStatic
    fun getPagedOrientationHandler(activityRotation:Int, displayRotation:Int, defaultHandler: PagedOrientationHandler): PagedOrientationHandler {
        // Only on a large display in large mode does the rotation difference override the default;
        // a delta of 2, or any other value, keeps defaultHandler.
        val deltaRotation : Int = com.android.launcher3.states.RotationHelper.deltaRotation(activityRotation, displayRotation)
        var orientationHandler: PagedOrientationHandler = defaultHandler
        if (ScreenUtils.isLargeDisplayDeviceInLarge()) {
            if (deltaRotation == 0) {
                orientationHandler = PagedOrientationHandler.PORTRAIT
            } else if (deltaRotation == 1) {
                orientationHandler = PagedOrientationHandler.SEASCAPE
            } else if (deltaRotation == 3) {
                orientationHandler = PagedOrientationHandler.LANDSCAPE
            }
        }
        return orientationHandler
    }

    @JvmStatic
    fun getWindowBounds(
        appTargets: Array<out RemoteAnimationTargetCompat?>,
        mode: Int
    ): RectF {
        // Picks the first target whose mode equals the requested one; null entries never match.
        var target : RemoteAnimationTargetCompat? = null
        for (t in appTargets) {
            if (t?.mode == mode) {
                target = t
                break
            }
        }

        // No target with the requested mode: fall back to fixed default bounds
        if (target == null) {
            return RectF(0f, 0f, 1792f, 1920f)
        }

        // Starts from the screen-space bounds, so that the offset branch keeps their width and
        // height.
        val windowBounds = RectF(target.screenSpaceBounds)
        if (target.localBounds != null) {
            // When local bounds exist they replace the rectangle entirely.
            windowBounds.set(target.localBounds)
        } else {
            // Otherwise the screen-space size is moved so that its top-left corner sits at the
            // target's position.
            windowBounds.offsetTo(
                target.position.x.toFloat(),
                target.position.y.toFloat()
            )
        }
        return windowBounds
    }

    @JvmStatic
    fun getWindowTargetRect(
        orientationHandler: PagedOrientationHandler,
        dp: DeviceProfile
    ): RectF {
        // The handler decides which device dimension counts as width, so the rectangle follows the
        // current orientation.
        val width = orientationHandler.getPrimaryValue(
            dp.config().widthPx,
            dp.config().heightPx
        ).toFloat()
        val height = orientationHandler.getSecondaryValue(
            dp.config().widthPx,
            dp.config().heightPx
        ).toFloat()
        val halfWidth = width * DEFAULT_MIN_WINDOW_SCALE / 2f
        val halfHeight = height * DEFAULT_MIN_WINDOW_SCALE / 2f
        val centerWidth = width / 2f
        val centerHeight = height / 2f
        // Centred rectangle at 0.6 scale. For example, 1000x2000 gives half sizes 300 and 600 and
        // centre (500, 1000), which yields (200, 400, 800, 1600).
        return RectF(
            centerWidth - halfWidth,
            centerHeight - halfHeight,
            centerWidth + halfWidth,
            centerHeight + halfHeight
        )
    }

    @JvmStatic
    fun isValueGreaterThanZero(vararg values: Int) : Boolean {
        // Any zero or negative value fails; an empty argument list returns true.
        for (value in values) {
            if (value <= 0) {
                return false
            }
        }
        return true
    }

    @JvmStatic
    fun canGoBackToTaskView(activity: BaseDraggingActivity?): Boolean {
        if (activity !is Launcher) {
            return false
        }
        // A null task view manager counts as false, and so does any launcher without the feature.
        val isCanGoBackToTaskView = activity.taskViewManager?.canGoBackToTaskView() == true
        return supportTaskViewRemoteAnimation() && isCanGoBackToTaskView
    }

    @JvmStatic
    fun findClosingAppPackage(appTargets: Array<out RemoteAnimationTargetCompat?>) : String? {
        // Keeps scanning closing targets until one yields a non-empty package, so a closing target
        // without task info does not end the search.
        appTargets.forEach { target ->
            if (target?.mode == RemoteAnimationTargetCompat.MODE_CLOSING) {
                val closingAppPackage = findClosingAppPackage(target)
                if (!TextUtils.isEmpty(closingAppPackage)) {
                    return closingAppPackage
                }
            }
        }
        return null
    }

    @JvmStatic
    fun findClosingAppInfo(appTargets: Array<out RemoteAnimationTargetCompat?>) : ClosingAppInfo? {
        // Only the first closing target with task info is used, even if its package is null;
        // closing targets without task info are skipped.
        appTargets.forEach { target ->
            if (target?.mode == RemoteAnimationTargetCompat.MODE_CLOSING) {
                val pkgName = findClosingAppPackage(target)
                // The label return skips only this target and moves on to the next one.
                val userId = target.taskInfo?.userId ?: return@forEach
                val taskId = target.taskId
                return ClosingAppInfo(pkgName, userId, taskId)
            }
        }
        return null
    }

    @JvmStatic
    fun findClosingAppPackage(runningTaskTarget: RemoteAnimationTargetCompat) : String? {
        var pkg: String? = null
        var runningTaskPackage: String? = null
        // Without task info the result is null.
        val taskInfo = runningTaskTarget.taskInfo ?: return runningTaskPackage
        val components = arrayOf(
            taskInfo.baseActivity,
            taskInfo.origActivity,
            taskInfo.realActivity,
            taskInfo.topActivity
        )

        // Take the package of the first component that has one
        for(i in components.indices) {
            val cmp = components[i]
            if (cmp != null && cmp.packageName != runningTaskPackage) {
                runningTaskPackage = cmp.packageName
                break
            }
        }
        // pkg is only ever null or the package found in the loop, so the loop's value is what is
        // returned.
        if (runningTaskPackage != null) {
            pkg = runningTaskPackage
        }

        return pkg
    }

    @JvmStatic
    fun isCookieInLaunchCookies(cookie: Binder, info: ActivityManager.RunningTaskInfo?): Boolean {
        // A missing task info never matches; otherwise the cookie is compared by equality against
        // each launch cookie.
        if (info == null) {
            return false
        }
        val launchCookies = info.launchCookies
        for (c in launchCookies) {
            if(c == cookie) {
                return true
            }
        }
        return false
    }

    /**
     * Result of findClosingAppInfo: pkgName may be null, while userId and taskId always come from
     * the matched closing target.
     */
    data class ClosingAppInfo(val pkgName:String?, val userId:Int, val taskId :Int)
}
