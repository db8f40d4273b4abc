/*
 * Handles the side effects around an app launch animation and reports slow launches.
 * onAnimationCreated attaches a listener that opens a PanoramaBooster boost and a GPU boost on
 * start and releases them on end, and marks the launcher as opening from home while an app-open
 * animation runs. When launching from recents it then sets the animator duration. The GPU boost
 * handle is kept in mGpuBoostFd between start and end, so a second animation on the same instance
 * would overwrite it. sendStartDurationEvent measures time since this runner was built, using a
 * click counter shared by all instances.
 */
package com.android.launcher3

import android.animation.Animator
import android.view.View
import com.android.common.debug.DebugLogPUtils
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler
import com.android.launcher3.anim.NullableAnimatorListenerAdapter
import com.android.launcher3.model.data.ItemInfo
import com.android.quickstep.TaskViewUtils
import com.android.quickstep.util.animation.MultiAnimatorSet
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.LauncherBooster
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.gesture.helper.OplusGestureHelper
import com.oplus.quickstep.utils.PanoramaBooster
import java.lang.ref.WeakReference
import kotlin.math.abs

open class OplusBaseAppLaunchAnimationRunner {

    /**
     * Handle returned by the GPU booster when the animation starts; it stays -1 until a boost is
     * opened and is passed to closeAction when the animation ends.
     */
    private var mGpuBoostFd: Long = -1
    /**
     * Captured at construction, so sendStartDurationEvent measures from when the runner was
     * created, not from the click itself.
     */
    private val mStartActivityTime = System.currentTimeMillis()

    companion object {
        private const val TAG = "OplusBaseAppLaunchAnimationRunner"
        // Counts calls to sendStartDurationEvent across all instances and is reset only when a
        // slow launch is logged, so a logged count covers every call since the last logged event.
        private var clickCount = 0
        // Milliseconds; sendStartDurationEvent reports only launches slower than this.
        private const val LAUNCH_APP_RESPONSE_THRESHOLD = 300
        private const val SF_UX_DURATION = 800
    }

    private fun getLaunchTaskDuration(launcher: Launcher?, duration: Long, v: View?, appTargets: Array<RemoteAnimationTargetCompat>): Long {
        // In stack layout the duration grows with the task's offset from the centered position, capped at 635ms
        if (!CommonSettingsValueProxy.isStackLayout) return duration
        val recentsView = launcher?.getOverviewPanel<OplusRecentsViewImpl<*, *>>()
        val taskView = TaskViewUtils.findTaskViewToLaunch(recentsView, v, appTargets)
        if (recentsView != null && taskView != null) {
            // Half the free space around the task along the primary axis, which is where the task
            // sits when centered; e.g. a recents width of 1080 and a task width of 720 give 180.
            val offsetLengthX = recentsView.mOrientationHandler.getPrimaryValue((recentsView.width - taskView.width) / 2,
                    (recentsView.height - taskView.height) / 2)
            // Offset of the task from its centered position along the primary axis;
            // getPrimaryValue picks the x or y term according to the orientation.
            val xCode = recentsView.mOrientationHandler.getPrimaryValue(taskView.x - offsetLengthX.toFloat(), taskView.y - offsetLengthX.toFloat())
            // While scrolling, the page nearest the screen center takes the place of the current
            // page.
            val reference = if (recentsView.isScrolling) {
                recentsView.pageNearestToCenterOfScreen
            } else {
                recentsView.currentPage
            }
            // Tasks at an index after the reference page get the steeper slope; e.g. with a base
            // of 400 and xCode -300, 0.6 gives 580ms and 0.2 gives 460ms, while 0.6 with xCode 500
            // gives 700, which is cut to 635.
            val coff = if (recentsView.indexOfChild(taskView) > reference) 0.6 else 0.2
            val y = coff * abs(xCode) + duration
            LogUtils.d(TAG, "getLaunchTaskDuration: $y, xCode = $xCode, slope = $coff")
            return minOf(y.toLong(), 635L)
        }
        // Without a recents view or a matching task view, the base duration is used unchanged.
        return duration
    }

    fun onAnimationCreated(
            anim: MultiAnimatorSet, launchingFromRecents: Boolean,
            mLauncherRef: WeakReference<BaseQuickstepLauncher>,
            v: View?,
            appTargets: Array<RemoteAnimationTargetCompat>
    ) {
        // Start opens the boosts, end closes them, and cancel only clears the launcher flag and
        // the extend callbacks.
        anim.addListener(object : NullableAnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                LogUtils.d(TAG, "app launch anim end, so close gpu boost")
                PanoramaBooster.removeExtendTimeCallbacks()
                if (mGpuBoostFd != 1L) {
                    LauncherBooster.getGpu().closeAction(mGpuBoostFd)
                }
                // The cancel handler leaves this flag and the GPU boost alone, so they are reset
                // only here.
                OplusGestureHelper.isAppLunchAnimationRunning = false
                if (anim.isAppOpenType) {
                    // The launcher is held weakly; if it has already been collected, the flag
                    // update is skipped.
                    val launcher = mLauncherRef.get()
                    if (launcher != null) {
                        launcher.isOpenFromHomeAnimating = false
                    }
                }
            }

            override fun onAnimationStart(animation: Animator?) {
                LogUtils.d(TAG, "app launch anim start, so open gpu boost")
                PanoramaBooster.openSf(SF_UX_DURATION)
                // Stored so that onAnimationEnd can close this same boost.
                mGpuBoostFd = LauncherBooster.getGpu().openWithType("OSENSE_ACTION_LAUNCHER_OPEN_APP_ANIMATION")
                if (anim.isAppOpenType) {
                    val launcher = mLauncherRef.get()
                    if (launcher != null) {
                        launcher.isOpenFromHomeAnimating = true
                    }
                }
            }

            override fun onAnimationCancel(animation: Animator?) {
                LogUtils.d("", TAG, "app launch anim cancel")
                if (anim.isAppOpenType) {
                    val launcher = mLauncherRef.get()
                    if (launcher != null) {
                        launcher.isOpenFromHomeAnimating = false
                    }
                }
                PanoramaBooster.removeExtendTimeCallbacks()
            }
        })

        // Computed on every call but applied only inside the branch below.
        val duration = getLaunchTaskDuration(mLauncherRef.get(), QuickstepTransitionManager.RECENTS_LAUNCH_NEW_DURATION, v, appTargets)
        // The duration is overridden only for recents launches with the spring rect animation off;
        // otherwise the animator keeps its own duration.
        if (launchingFromRecents && !AppFeatureUtils.enableRecentsViewSpringRectAnim()) {
            // The speed level is clamped to 0..1; with humming enabled, any level other than 1
            // uses a fixed 180ms instead of the computed duration.
            val speedlevel = Utilities.boundToRange(AppLaunchAnimSpeedHandler.sSpeedLevel, 0, 1)
            if (AppFeatureUtils.isHummingEnabled() && speedlevel != 1) {
                anim.getAnimatorSet().duration = 180L
            } else {
                anim.getAnimatorSet().duration = duration
            }
        }
    }

    fun sendStartDurationEvent(v: View?) {
        val nowTime = System.currentTimeMillis()
        val durationTime = nowTime - mStartActivityTime
        clickCount += 1
        // Only views tagged with an ItemInfo are reported; e.g. a runner created 450ms earlier
        // exceeds the 300ms threshold and logs the package, the duration and the click count.
        if (durationTime > LAUNCH_APP_RESPONSE_THRESHOLD && v != null && v.tag is ItemInfo) {
            if ((v.tag as ItemInfo).intent != null) {
                if ((v.tag as ItemInfo).intent?.component != null) {
                    val item = v.tag as ItemInfo
                    val packageName = item.intent?.component?.packageName

                    DebugLogPUtils.logP("Quality", "11009102: $packageName $durationTime $clickCount")
                    // Reset after logging so that the next report counts from here.
                    clickCount = 0
                    return
                }
            }
            // Reached when the tag is an ItemInfo without an intent or component; the counter is
            // not reset.
            LogUtils.w(TAG, "info.intent == null or info.intent.getComponent() == null")
        }
    }
}
