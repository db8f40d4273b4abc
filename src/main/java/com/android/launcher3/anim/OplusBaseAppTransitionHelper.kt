package com.android.launcher3.anim

import android.animation.Animator
import android.graphics.RectF
import android.os.SystemProperties
import android.view.View
import com.android.common.config.AnimLogPrinter
import com.android.common.config.LogBuilderAppender
import com.android.common.debug.DebugLogPUtils
import com.android.common.util.CallerLogUtils
import com.android.common.util.FreezeSFFrameUtils
import com.android.common.util.LauncherJankManager
import com.android.launcher.theme.LauncherIconConfig
import com.android.launcher3.BaseQuickstepLauncher
import com.android.launcher3.DeviceProfile
import com.android.launcher3.LauncherState
import com.android.launcher3.anim.iconsurfacemanager.IconSurfaceManager
import com.android.launcher3.anim.light.Utils
import com.android.launcher3.touch.OplusItemClickHandler
import com.android.launcher3.util.releaseEventInFoldExpanded
import com.android.launcher3.util.requestEventInInfiniti
import com.android.launcher3.views.FloatingIconView
import com.android.quickstep.RemoteAnimationTargets
import com.android.quickstep.util.SurfaceTransactionApplier
import com.android.quickstep.util.ToRecentsAnimationRecord
import com.android.quickstep.util.animation.AnimationRecord
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.util.LauncherBooster
import com.oplus.quickstep.utils.AnimationController
import com.oplus.quickstep.utils.AnimationFeatureHelper
import com.oplus.quickstep.utils.LauncherRemoteAnimUtil
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.TracePrintUtil

open class OplusBaseAppTransitionHelper(
    val mLauncher: BaseQuickstepLauncher,
    var mDeviceProfile: DeviceProfile,
) {

    var mAppCloseAnimRecord: AnimationRecord? = null
        set(value) {
            // Passing null clears the manager's last record only when it is this same record; a
            // newer record set by another path is left in place.
            mLauncher.getAppTransitionManager()?.let { appTransitionManager ->
                // Clearing the record only drops the last record if it is this one
                appTransitionManager.setLastAnimRecord(value ?: appTransitionManager.getLastAnimRecord()
                    .takeUnless { it == field })
            }
            // The backing field is updated after the manager, so the comparison inside the setter
            // still sees the old record.
            field = value
        }
    /**
     * Shares the rule of the close record: setting a value makes it the last record, and clearing
     * it drops the last record only if it still matches.
     */
    var mAppOpenAnimRecord: AnimationRecord? = null
        set(value) {
            mLauncher.getAppTransitionManager()?.let { appTransitionManager ->
                appTransitionManager.setLastAnimRecord(value ?: appTransitionManager.getLastAnimRecord()
                    .takeUnless { it == field })
            }
            field = value
        }
    var mToRecentsAnimRecord: ToRecentsAnimationRecord? = null
    var lastToRecentsAnimRecord: ToRecentsAnimationRecord? = null

    val iconSurfaceManager: IconSurfaceManager = IconSurfaceManager.INSTANCE.get()

    val appCloseAnimRecord: AnimationRecord?
        get() = mAppCloseAnimRecord

    val appOpenAnimRecord: AnimationRecord?
        get() = mAppOpenAnimRecord

    fun getToRecentsAnimRecord(): ToRecentsAnimationRecord? = toRecentsAnimRecord

    @get:JvmName("toRecentsAnimRecordProp")
    val toRecentsAnimRecord: ToRecentsAnimationRecord?
        get() = mToRecentsAnimRecord

    fun getOpenSpringAnimListener(
        appTargets: Array<RemoteAnimationTargetCompat>?,
        surfaceApplier: SurfaceTransactionApplier,
        remoteAnimationTargets: RemoteAnimationTargets?,
        canViewRunInAnimThread: Boolean,
        onStartAction: (() -> Unit)? = null,
        onEndAction: (() -> Unit)? = null
    ): NullableAnimatorListenerAdapter {
        return object : NullableAnimatorListenerAdapter() {
            var isCanceled = false
            override fun onAnimationCancel(animation: Animator) {
                AnimLogPrinter.log("#", animationId, " app launch animation canceled", TAG)
                isCanceled = true
            }

            override fun onAnimationEnd(animation: Animator) {
                val animState = OplusAnimManager.getAnimController().animState
                val isRecentAnimRunning = OplusAnimManager.getAnimController().isOnceGestureProcessing()
                val inOverviewState = mLauncher.isInState(LauncherState.OVERVIEW)
                val remoteTargetsString = Utils.getRemoteTargetsString(remoteAnimationTargets)
                val builder = StringBuilder("#")
                builder.append(animationId)
                builder.append(" app launch animation end, animationState = ")
                builder.append(animState)
                builder.append(", isRecentAnimRunning = ")
                LogBuilderAppender.append(
                    builder,
                    isRecentAnimRunning,
                    ", inOverviewState=",
                    inOverviewState,
                    ", remoteAnimationTargets: "
                )
                CallerLogUtils.appendAndLog(remoteTargetsString, TAG, builder)
                mAppOpenAnimRecord?.releaseIconLayerIfNeeded(animationId)
                DebugLogPUtils.debugLogP("HM_APP_GAP", "launcher", ".activity_start", " end")
                // Without interruption support the targets are always released at the end. With
                // it, they are released only when the controller is still in OPEN and no recents
                // gesture is running, so an in-progress gesture keeps using them.
                if (!OplusAnimManager.supportInterruption()) {
                    remoteAnimationTargets?.release()
                } else if (animState == AnimationController.AnimationState.OPEN && !isRecentAnimRunning) {
                    remoteAnimationTargets?.release()
                }
                TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.LAUNCH_APP)
                mLauncher.getTaskbarUIController()?.showEdu()
                onEndAction?.invoke()
            }

            override fun onAnimationStart(animation: Animator) {
                // Reset on every start so a listener reused after a cancel does not report a stale
                // cancel.
                isCanceled = false
                LauncherBooster.getSfEx().printLaunchAnimaTraceInfo(
                    OplusItemClickHandler.getClickStartTime(),
                    OplusItemClickHandler.getCurLaunchAppName()
                )
                TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.LAUNCH_APP)
                AnimLogPrinter.log("#", animationId, " app launch animation start", TAG)
                DebugLogPUtils.debugLogP("HM_APP_GAP", "launcher", ".activity_start", " begin")
                // When view updates can't run on the animation thread, the task layer is restored
                // once at start. The open path uses mode 0 and skips this when there are no
                // targets.
                if (!canViewRunInAnimThread && appTargets != null) {
                    surfaceApplier.scheduleApply(
                        LauncherRemoteAnimUtil.createParamForTaskLayerRestore(
                            0,
                            appTargets,
                            true
                        )
                    )
                }
                onStartAction?.invoke()
            }
        }
    }

    fun getCloseSpringAnimListener(
        appTargets: Array<RemoteAnimationTargetCompat>,
        surfaceApplier: SurfaceTransactionApplier,
        remoteAnimationTargets: RemoteAnimationTargets,
        canViewRunInAnimThread: Boolean,
        onStartAction: (() -> Unit)? = null,
        onEndAction: ((isCanceled: Boolean) -> Unit)? = null
    ): NullableAnimatorListenerAdapter {
        // Holds the GPU boost handle from start so that end can release it; it stays -1 if the
        // animation ends without having started.
        var gpuBoostFd = -1;
        return object : NullableAnimatorListenerAdapter() {
            var isCanceled = false
            override fun onAnimationCancel(animation: Animator) {
                AnimLogPrinter.log("#", animationId, " close app animation canceled", TAG)
                // Falls back to the real activity's package when the task has no top activity;
                // both may be null, and that null is passed on to freezeSFFrame.
                val topActivity = (remoteAnimationTargets.getFirstAppTarget()?.taskInfo
                    ?.topActivity?.packageName) ?: remoteAnimationTargets.getFirstAppTarget()?.taskInfo
                    ?.realActivity?.getPackageName()
                FreezeSFFrameUtils.freezeSFFrame(topActivity, false)
                isCanceled = true
                OplusAnimManager.getAnimController().setCloseWidgetRemoteAnim(false)
                // Cancel resets the widget close flag and the opening widget id here as well, so a
                // cancel that does not reach end leaves no stale widget state.
                OplusAnimManager.getAnimController().setOpeningRemoteAnimWidgetId(-1)
            }

            override fun onAnimationEnd(animation: Animator) {
                AnimLogPrinter.log("#", animationId, " close app animation end", TAG)
                mLauncher.getAppTransitionManager().setLauncherBackAnimRecord(null, animationId)
                mAppCloseAnimRecord?.releaseIconLayerIfNeeded(animationId)
                // The callback gets whether this run was cancelled, so a cancelled close can be
                // told apart from one that finished normally.
                onEndAction?.invoke(isCanceled)
                val topActivity = (remoteAnimationTargets.getFirstAppTarget()?.taskInfo
                    ?.topActivity?.packageName) ?: remoteAnimationTargets.getFirstAppTarget()?.taskInfo
                    ?.realActivity?.getPackageName()
                FreezeSFFrameUtils.freezeSFFrame(topActivity, false)
                DebugLogPUtils.debugLogP("HM_APP_GAP", "launcher", ".activity_exit_normal", " end")
                // While a reverse-to-open animation runs, the targets stay alive for it; the
                // pending reverse runnable is fetched or run right after.
                if (!OplusAnimManager.isReverseToOpenAnimRunning()) {
                    remoteAnimationTargets.release()
                }
                OplusAnimManager.getOrExecReverseToOpenRemoteRunnable(true)
                TracePrintUtil.asyncTraceEnd(TracePrintUtil.Type.MENU_BACK_TO_HOME)
                LauncherBooster.getGpu().releaseEventInFoldExpanded(gpuBoostFd);
                OplusAnimManager.getAnimController().setCloseWidgetRemoteAnim(false)
                OplusAnimManager.getAnimController().setOpeningRemoteAnimWidgetId(-1)
            }

            override fun onAnimationStart(animation: Animator) {
                LauncherJankManager.asyncLatencySceneEnd();
                gpuBoostFd = requestEventInInfiniti(LauncherBooster.getGpu());
                TracePrintUtil.asyncTraceBegin(TracePrintUtil.Type.MENU_BACK_TO_HOME)
                AnimLogPrinter.log("#", animationId, " close app animation start", TAG)
                DebugLogPUtils.debugLogP("HM_APP_GAP", "launcher", ".activity_exit_normal", " begin")
                isCanceled = false
                LauncherBooster.getSf().open(600)
                val topActivity = (remoteAnimationTargets.getFirstAppTarget()?.taskInfo
                    ?.topActivity?.packageName) ?: remoteAnimationTargets.getFirstAppTarget()?.taskInfo
                    ?.realActivity?.getPackageName()
                // Freezing starts here and is lifted in both cancel and end, so either path undoes
                // it.
                FreezeSFFrameUtils.freezeSFFrame(topActivity, true)
                // Same layer restore as the open path but with mode 1; the targets are never null
                // here.
                if (!canViewRunInAnimThread) {
                    surfaceApplier.scheduleApply(
                        LauncherRemoteAnimUtil.createParamForTaskLayerRestore(
                            1,
                            appTargets,
                            true
                        )
                    )
                }
                onStartAction?.invoke()
                // The widget close flag is set only when an opening widget id other than -1 was
                // recorded before this animation started.
                val widgetIdReapntOpening = OplusAnimManager.getAnimController()
                    .openingRemoteAnimWidgetId
                OplusAnimManager.getAnimController()
                    .setCloseWidgetRemoteAnim(widgetIdReapntOpening != -1)
            }
        }
    }

    /**
     * Returns null unless findClickedView is set. In icon-in-surface mode it only fills startRect
     * and returns null.
     */
    fun getFloatingIconView(
        findClickedView: Boolean,
        view: View?,
        appTargetsNotTranslucent: Boolean,
        startRect: RectF,
        isOpening: Boolean,
        iconInSurface: Boolean = false
    ): FloatingIconView? {
        return if (!findClickedView) {
            null
        } else if (iconInSurface) {
            // Only fills startRect with the view position; no floating view is created
            FloatingIconView.getViewPosition(
                mLauncher, view, isOpening, startRect
            )
            null
        } else {
            FloatingIconView.getFloatingIconView(
                mLauncher, view, appTargetsNotTranslucent, startRect, isOpening
            )
        }
    }

    companion object {
        private const val TAG = "OplusBaseAppTransitionHelper"
        const val SPRING_DISABLE = false
        /**
         * Read once on first use and then cached, so changing the property later has no effect
         * until the process restarts. Defaults to true.
         */
        private val supportAsync: Boolean by lazy {
            SystemProperties.getBoolean("debug.animasync.enable", true)
        }

        /**
         * True only for the default theme whose theme value is also 2; either check alone is not
         * enough.
         */
        val isDefaultTheme: Boolean
            get() = LauncherIconConfig.getInstance().isDefaultTheme && LauncherIconConfig.getInstance().getTheme() == 2

        /**
         * Async transitions need both the cached system property and a non-zero async setting from
         * the feature helper.
         */
        fun supportAsyncTransition(): Boolean {
            val asyncEnable = AnimationFeatureHelper.getInstance().getAsyncEnable()
            return supportAsync && asyncEnable != 0
        }
    }
}
