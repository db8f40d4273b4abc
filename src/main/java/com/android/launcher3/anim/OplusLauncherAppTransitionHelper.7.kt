package com.android.launcher3.anim

import android.animation.Animator
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.view.View
import com.android.common.util.AppFeatureUtils
import com.android.launcher.Launcher
import com.android.launcher3.LauncherAnimationRunner
import com.android.launcher3.LauncherState
import com.android.launcher3.anim.light.Utils
import com.android.launcher3.folder.big.BigFolderItemIcon
import com.android.launcher3.states.OPlusBaseState
import com.android.launcher3.util.DisplayController
import com.android.launcher3.util.SmoothRoundedManager
import com.android.quickstep.RemoteAnimationTargets
import com.android.quickstep.TaskViewUtils
import com.android.quickstep.util.SurfaceTransactionApplier
import com.android.quickstep.util.TaskViewSimulator
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.android.quickstep.util.animation.MultiAnimatorSet
import com.android.quickstep.util.animation.RectTransformHelper
import com.android.quickstep.views.OplusPanoramaLayout
import com.android.quickstep.views.RecentsView
import com.android.quickstep.views.TaskView
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.anim.recents.RecentInterruptAnimConfig
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.utils.CreateTransactionHelper
import com.oplus.quickstep.utils.LauncherRemoteAnimUtil
import com.oplus.quickstep.utils.shouldCorrectRotation
import com.oplus.systemui.shared.system.RemoteScene

open class OplusLauncherAppTransitionHelper : OplusBaseAppTransitionHelper() {

    private var mAppTransitionAnim: CustomRectFSpringAnim? = null

    companion object {
        private const val TAG = "OplusLauncherAppTransitionHelper"

        /**
         * A big folder item icon counts as attached when it has a parent folder icon, whether or
         * not its view parent is set.
         */
        @JvmStatic
        fun hasParent(view: View?): Boolean {
            if (view == null) {
                return false
            }

            if (view is BigFolderItemIcon) {
                return view.getParentFolderIcon() != null
            }

            return view.parent != null
        }
    }

    /**
     * on start TaskView launch window anim
     * [isViewSupportAsync] 传入该参数对应位置的 view 是否支持，并承载异步动画
     */
    fun startTaskViewLaunchWindowAnim(
        view: TaskView?,
        targets: RemoteAnimationTargets, windowTargetBounds: Rect,
        multiAnimatorSet: MultiAnimatorSet,
        result: LauncherAnimationRunner.AnimationResult?,
        isViewSupportAsync: Boolean,
        recentsView: RecentsView<*, *>,
        fromRecentsParallelOpen: Boolean
    ): AnimationRecord? {
        val unfilteredApps = targets.unfilteredApps

        mAppOpenAnimRecord = AnimationRecord(multiAnimatorSet, targets, view)
        mLauncher.appTransitionManager.lastAnimRecord = mAppOpenAnimRecord
        // The record is cleared only if releasing its icon layer reports that it should be reset,
        // so a record still in use by a connected animation survives.
        multiAnimatorSet.addListener(object : NullableAnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                val willReset =
                    mAppOpenAnimRecord?.releaseIconLayerIfNeeded(animationId) ?: false
                LogUtils.i(
                    TAG,
                    "App open animator set end. #${this.animationId}, result: $willReset" +
                            ", mAppOpenAnimRecord will be reset: $mAppOpenAnimRecord"
                )
                if (willReset) {
                    mAppOpenAnimRecord = null
                }
            }
        })

        LogUtils.i(
            TAG,
            "TaskView AppOpenAnimRecord is created: $mAppOpenAnimRecord, ToRecentsAnimRecord:$mToRecentsAnimRecord" +
                    ", isViewSupportAsync:$isViewSupportAsync, fromRecentsParallelOpen:$fromRecentsParallelOpen" +
                    "\n, view:$view"
        )
        val shouldUseResidentRemote = result != null &&
                result.mRemoteScene == RemoteScene.RESIDENT_REMOTE_TRANSITION

        // Without a resident remote transition there is nothing to animate from unless the task
        // view has a thumbnail, so no record is returned; the record built above is still stored
        // and its end listener already registered.
        if (!shouldUseResidentRemote && (view == null || view.getThumbnail() == null)) {
            return null
        }
        // Links a pending to-recents record to this open record so the two transitions can be
        // chained.
        val toRecentsAnimRecord = mToRecentsAnimRecord
        if (toRecentsAnimRecord != null) {
            toRecentsAnimRecord.nextConnectRecord = mAppOpenAnimRecord
        }

        val startBounds = RectF()
        var hasAdjustedStartBounds = false

        if (view != null) {
            val launchCurrentlyInOverview: Boolean =
                mLauncher.isInState(LauncherState.OVERVIEW) ||
                        OPlusBaseState.getTargetLauncherState() == LauncherState.OVERVIEW
            val thumbnailBounds: Rect = Rect()
            view.getThumbnail()?.getBoundsOnScreen(thumbnailBounds)
            val keepOriginalViewMiddlePoint =
                fromRecentsParallelOpen || launchCurrentlyInOverview
            // When launching from overview or a parallel recents open, the thumbnail already sits
            // where the user sees it, so its own center is kept; otherwise the rect is moved to
            // the recents view center.
            if (!keepOriginalViewMiddlePoint) {
                // Move the thumbnail bounds so that they are centered in the recents view
                val x: Float =
                    recentsView.left + recentsView.width / 2f
                val y: Float =
                    recentsView.top + recentsView.height / 2f
                // For example a 400x800 thumbnail centered at (300, 900) in a recents view whose
                // center is (540, 1170) is shifted by (240, 270), keeping its size.
                val deltaX: Float = x - thumbnailBounds.centerX()
                val deltaY: Float = y - thumbnailBounds.centerY()
                startBounds.set(thumbnailBounds)
                startBounds.offset(deltaX, deltaY)
                hasAdjustedStartBounds = true
            } else {
                startBounds.set(thumbnailBounds)
                hasAdjustedStartBounds = false
            }
        }

        if (PanoramaUtil.supportPanoramic() && shouldUseResidentRemote) {
            val panoramaLayout: OplusPanoramaLayout? =
                mLauncher.oplusPanoramaLayout
            // With no view there is no start rect at all, so one is always derived from the
            // window; with a view, only tasks missing from the panorama layout's rect map need it.
            val shouldAdjustStartBounds: Boolean = if (view == null) {
                true
            } else {
                panoramaLayout != null && !panoramaLayout.taskRectMap.containsKey(view.mTask)
            }

            if (shouldAdjustStartBounds) {
                LogUtils.i(TAG, "ResidentRemote, adjust startBounds")
                hasAdjustedStartBounds = true
                val windowRect: RectF = RectF(windowTargetBounds)
                // The start rect becomes the window bounds scaled by 0.6, e.g. a 1080x2400 window
                // gives a 648x1440 rect.
                startBounds.set(getScale(windowRect, 0.6f))
            }
        }
        val appBounds = RectF(windowTargetBounds)
        // Rotation stays 0 when there are no unfiltered app targets, so both matrices below are
        // then built for rotation 0.
        var currentWindowTargetRotation = 0
        if (unfilteredApps != null) {
            currentWindowTargetRotation =
                DisplayController.INSTANCE.get(mLauncher).info.rotation
        }

        val overviewPanel: RecentsView<*, *> = mLauncher.getOverviewPanel<RecentsView<*, *>>()
        val taskViewSimulator: TaskViewSimulator =
            TaskViewSimulator(mLauncher, overviewPanel.sizeStrategy)
        taskViewSimulator.setDp(mLauncher.deviceProfile)
        taskViewSimulator.setLayoutRotation(
            currentWindowTargetRotation,
            currentWindowTargetRotation
        )
        val homeToWindowMatrix: Matrix = Matrix()
        val windowToHomeMatrix: Matrix = Matrix()
        // The simulator fills the home-to-window transform; its inverse maps the window bounds
        // into home coordinates, which is the space the spring animates in.
        taskViewSimulator.applyWindowToHomeRotation(homeToWindowMatrix)
        homeToWindowMatrix.invert(windowToHomeMatrix)

        val endRectF: RectF = RectF(appBounds)
        windowToHomeMatrix.mapRect(endRectF)

        val rectTransformHelper =
            RectTransformHelper(appBounds, CustomRectFSpringAnim.AnimType.OPEN_FROM_HOME)
        val transformParams = RectTransformHelper.TransformParams()
        transformParams.originWidth = startBounds.width()
        transformParams.originHeight = startBounds.height()
        transformParams.isVerticalClip = false
        transformParams.isTaskView = true
        transformParams.usePassedWindowCornerWeight = true
        val nonWindowWeight: Float = SmoothRoundedManager.getNonWindowWeight()
        val taskViewRadius: Float = SmoothRoundedManager.getTaskViewRadius()

        // A start rect that was recentered or derived from the window uses the plain window
        // corner; an untouched thumbnail rect gets a radius scaled from the task view radius
        // against the final window rect.
        val startRadius: Float = if (hasAdjustedStartBounds) {
            LauncherRemoteAnimUtil.getWindowCorner(mLauncher)
        } else {
            recentsView.pagedOrientationHandler.calculateWindowRadiusToHome(
                endRectF, startBounds, taskViewRadius
            )
        }
        val endRadius: Float = LauncherRemoteAnimUtil.getWindowCorner(mLauncher, true)
        val rectFSpringAnim: CustomRectFSpringAnim
        val endWeightHelper = OplusLauncherRadiusWeightHelper()
        mLauncher.appTransitionManager.recordTransition(multiAnimatorSet)
        // An animation still running from the previous app close is reused when the record can
        // connect to it, so the window continues from its current frame instead of jumping to the
        // thumbnail; start radius and tracking are only set for a fresh animation.
        val existingAnim: CustomRectFSpringAnim? =
            mAppOpenAnimRecord!!.tryConnectExistingAnim(
                mAppCloseAnimRecord, endRectF, 1.0f,
                mLauncher as? Launcher
            )
        if (existingAnim != null) {
            rectFSpringAnim = existingAnim
        } else {
            // A 0 x-fraction is used when the start rect was moved or synthesized, and 1 when it
            // keeps the thumbnail's own position, so the spring pivot follows where the start rect
            // really sits.
            val xFraction = if (hasAdjustedStartBounds) 0.0f else 1.0f
            rectFSpringAnim = CustomRectFSpringAnim(
                startBounds, endRectF,
                PointF(xFraction, 1.0f), isViewSupportAsync
            )
            rectFSpringAnim.setStartRadius(startRadius)
            val tracking: Float =
                RectTransformHelper.getTracking(mDeviceProfile.config().heightPx, startBounds)
            rectFSpringAnim.setTracking(tracking)
        }
        // The async close flag is cleared before the open animation starts so the two do not
        // overlap.
        mLauncher.appTransitionManager.setIsAppCloseAsyncAniRunning(false)
        rectFSpringAnim.setClampedLeftWhenAnimationUpdate(false)
        rectFSpringAnim.setEndRadius(endRadius)
        if (LogUtils.isLoggableInfo()) {
            val transitionInAnimThread: Boolean =
                OplusBaseAppTransitionHelper.supportAsyncTransition()
            val targetsString: String = Utils.getRemoteTargetsString(unfilteredApps)
            LogUtils.i(
                TAG,
                "startTaskViewLaunchWindowAnim, startCornerRadius = $startRadius" +
                        ", endCornerRadius = $endRadius" +
                        ", isViewSupportAsync = $isViewSupportAsync" +
                        ", transitionInAnimThread = $transitionInAnimThread" +
                        ", , displayWindowRectF: $appBounds" +
                        ", targets = $targetsString"
            )
        }

        val transactionApplier: SurfaceTransactionApplier =
            SurfaceTransactionApplier(mLauncher.dragLayer)
        // The record keeps a copy of the clip and size settings so a later connected animation can
        // continue with the same geometry.
        mAppOpenAnimRecord?.let {
            it.mIsVerticalClip = transformParams.isVerticalClip
            it.mIsClipFromLeftOrTop = transformParams.isClipFromLeftOrTop
            it.mOriginWidth = transformParams.originWidth
            it.mOriginHeight = transformParams.originHeight
            it.mIsTaskView = transformParams.isTaskView
        }

        // Only a synchronous animation applies surface transactions through the drag layer; an
        // async one is given no applier here.
        if (!isViewSupportAsync) {
            transformParams.surfaceTransactionApplier = transactionApplier
        }
        mAppOpenAnimRecord?.mBreakParam = result?.breakParam

        val tempRectF: RectF = RectF()
        val transactionHelper = CreateTransactionHelper()
        // The first frame for a break scene is prepared only when there are app targets to draw.
        if (targets.unfilteredApps.isNotEmpty()) {
            rectFSpringAnim.initFirstFrameForBreakScene(
                result?.breakParam, rectTransformHelper, homeToWindowMatrix, transformParams
            )
        }
        val useSeparateStackTexture: Boolean = CommonSettingsValueProxy.isStackLayout()
        // The launch is treated as an app launch when the task view is either raised to the top of
        // the z order or not visible to the user.
        val shouldAppLaunch: Boolean = TaskViewUtils.isMaximumTranslationZ(
            view,
            overviewPanel
        ) || TaskViewUtils.isTaskViewInvisibleToUser(
            view,
            overviewPanel,
            true
        )

        val shouldCorrectRotation: Boolean =
            shouldCorrectRotation(taskViewSimulator)
        var cloneHomeToWindowRect: RectF = RectF()
        rectFSpringAnim.addOnUpdateListener(
            OpenWindowUpdateListener(
                result, transformParams, homeToWindowMatrix,
                tempRectF, transactionHelper, rectTransformHelper, isViewSupportAsync,
                this, unfilteredApps, endWeightHelper,
                1.1f, nonWindowWeight, cloneHomeToWindowRect, shouldCorrectRotation,
                windowToHomeMatrix,
                useSeparateStackTexture, recentsView, view,
                shouldAppLaunch
            )
        )

        rectFSpringAnim.addAnimatorListener(
            getOpenSpringAnimListener(
                unfilteredApps, transactionApplier,
                targets, isViewSupportAsync, null,
                OpenWindowAnimatorListener(
                    this,
                    recentsView, view
                )
            )
        )
        multiAnimatorSet.play(rectFSpringAnim)
        // With interrupt springs enabled, the spring in the set is given the launch-task window
        // parameters, replacing those chosen above.
        if (AppFeatureUtils.enableTaskViewInterruptSpringAnim()) {
            multiAnimatorSet.getRectFSpringAnim()?.setAnimParams(
                RecentInterruptAnimConfig.InterruptSceneSet.get(true).launchTask
                    .windowAnimParams
            )
        }
        mAppTransitionAnim = rectFSpringAnim
        return mAppOpenAnimRecord
    }
}
