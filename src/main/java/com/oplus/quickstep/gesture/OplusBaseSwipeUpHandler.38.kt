package com.oplus.quickstep.gesture

import android.animation.Animator
import android.graphics.Matrix
import android.graphics.RectF
import android.text.TextUtils
import com.android.common.util.AppFeatureUtils
import com.android.launcher3.Launcher
import com.android.launcher3.QuickstepTransitionManager
import com.android.launcher3.Utilities
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.anim.NullableAnimatorListenerAdapter
import com.android.launcher3.anim.radius.AnimationSceneForRadius
import com.android.launcher3.anim.radius.OplusDynamicSmoothCornerHelper
import com.android.launcher3.capsule.CapsuleAnimationRecord
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.uioverrides.states.blurdrawable.OplusBlurProperties
import com.android.launcher3.util.SmoothRoundedManager
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.GestureState
import com.android.quickstep.LauncherActivityInterface
import com.android.quickstep.RecentsAnimationTargets
import com.android.quickstep.TaskViewUtils
import com.android.quickstep.util.ToRecentsAnimationRecord
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.android.quickstep.util.animation.MultiAnimatorSet
import com.android.quickstep.util.animation.RectTransformHelper
import com.android.quickstep.util.animation.RotationConversion
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.common.observers.ZoomWindowChangeObserver
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.integration.ClientAnimationRecord
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.utils.CreateTransactionHelper
import com.oplus.quickstep.utils.convertPortraitRectToLandscapeIfNeed
import com.oplus.quickstep.utils.shouldCorrectRotation
import kotlin.math.abs

abstract class OplusBaseSwipeUpHandler<T : StatefulActivity<S>, Q : RecentsView<out StatefulActivity<*>, out BaseState<*>>, S : BaseState<S>> :
    AbsSwipeUpHandler<T, Q, S>(), OplusRecentsViewImpl.OnApplyLoadPlanListener {
    private val TAG = "OplusBaseSwipeUpHandler#" + hashCode()

    private var isFromSpruce = false
    private var isToRecentsConnectToBreakOpen = false
    private var forceToRecents = false
    private var isInSplitScreenMode: Boolean? = null
    private var toClientAnim = false
    private var hasTaskViewOpeningAnim = false

    private var mBreakOpenAnimRecord: AnimationRecord? = null
    private var endTarget: GestureState.GestureEndTarget? = null
    private var mAppToHomeWindowMapping: Matrix? = null
    private var mAppTransitionManager: QuickstepTransitionManager? = null
    private var mToRecentsAnimRecord: ToRecentsAnimationRecord? = null
    private var forceNotChangeStateToQuickSwitch = false

    override fun resetStateForAnimationCancel() {
        var wasVisible = mWasLauncherAlreadyVisible || mGestureStarted
        // A gesture from spruce is never treated as having had a visible launcher, whatever the
        // visibility flags say.
        wasVisible = wasVisible && !isFromSpruce
        val runningTaskView = mRecentsView?.getCurrentPageTaskView()
        val currentTask = runningTaskView?.task
        val hasTaskAppeared = currentTask?.key?.let { hasTaskPreviouslyAppeared(it.id) } ?: false
        val hasQuickSwitchedWithMenu =
            if (AppFeatureUtils.isSupportMultiTapMenu() && mDeviceState.isButtonNavMode) {
                val taskId: Int? = currentTask?.key?.id
                taskId == (mRecentsView as? OplusRecentsViewImpl)?.lastQuickSwitchWithMenuTaskId
            } else {
                false
            }
        val alreadyCancelAndInvalidated = mStateCallback.hasStates(
            STATE_GESTURE_CANCELLED or STATE_HANDLER_INVALIDATED
        )
        // The panorama layout has a full window task and the gesture ends on the last task
        var panoramaFullScreenTaskEndToLastTask =
            (mPanoramaLayout?.hasFullWindowTask() == true) && (mGestureState.endTarget == GestureState.GestureEndTarget.LAST_TASK)
        // The running task view is held by the panorama layout instead of the recents view
        var runningTaskViewToPanoramaLayout =
            (mPanoramaLayout?.runningTaskView != null) && (mRecentsView?.runningTaskView == null)
        // A panorama layout holding the running task keeps the state, unless its full-window task
        // is returning to the last task or the gesture is already cancelled and invalidated.
        var panoramaRequestNotChangeState =
            runningTaskViewToPanoramaLayout && !panoramaFullScreenTaskEndToLastTask && !alreadyCancelAndInvalidated
        // Also keep the state when going to recents from a zoomed top window without a recents animation controller
        panoramaRequestNotChangeState = panoramaRequestNotChangeState or (alreadyCancelAndInvalidated && PanoramaUtil.supportPanoramic()
                && ZoomWindowChangeObserver.getTopWindowZoom() && (endTarget == GestureState.GestureEndTarget.RECENTS)
                && (mRecentsAnimationController == null))
        // Because of operator precedence, the panorama request alone is enough to force keeping
        // the state; the task and zoom conditions are joined by "and" only among themselves.
        val isForceNotChangeState =
            (hasTaskAppeared || hasQuickSwitchedWithMenu)
                    && ZoomWindowChangeObserver.getStartTaskFromTopWindowZoomState()
                    && (mGestureState.endTarget == GestureState.GestureEndTarget.NEW_TASK)||
                panoramaRequestNotChangeState
        when (mActivityInterface) {
            is LauncherActivityInterface -> (mActivityInterface as LauncherActivityInterface).onTransitionCancelled(
                wasVisible, mGestureState.endTarget,
                if (!isFromSpruce) {
                    // Outside the spruce path, a forced keep-state request wins; otherwise the
                    // quick-switch flag decides whether the launcher keeps its current state.
                    if(isForceNotChangeState) true else forceNotChangeStateToQuickSwitch
                } else {
                    true
                }
            )
            else -> mActivityInterface.onTransitionCancelled(wasVisible, mGestureState.endTarget)
        }
        // The divider is shown again, immediately, only when recents animation targets exist.
        if (mRecentsAnimationTargets != null) {
            setDividerShown(true /* shown */, true /* immediate */)
        }
        if (mActivity != null) {
            // Flag 1 is cleared so the activity is no longer forced invisible after the cancel.
            mActivity.clearForceInvisibleFlag(1)
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG,
                "resetStateForAnimationCancel. " +
                        "wasVisible:$wasVisible, " +
                        "mWasLauncherAlreadyVisible:$mWasLauncherAlreadyVisible, " +
                        "GestureStarted:$mGestureStarted, " +
                        "isFromSpruce:$isFromSpruce, " +
                        "hasTaskAppeared:$hasTaskAppeared, " +
                        "hasQuickSwitchedWithMenu:$hasQuickSwitchedWithMenu, " +
                        "alreadyCancelAndInvalidated:$alreadyCancelAndInvalidated, " +
                        "panoramaFullScreenTaskEndToLastTask:$panoramaFullScreenTaskEndToLastTask, " +
                        "runningTaskViewToPanoramaLayout:$runningTaskViewToPanoramaLayout, " +
                        "panoramaRequestNotChangeState:$panoramaRequestNotChangeState, " +
                        "isForceNotChangeState:$isForceNotChangeState, " +
                        "forceNotChangeStateToQuickSwitch:$forceNotChangeStateToQuickSwitch, " +
                        "currentTask:$currentTask"
            )
        }
    }

    private fun isInSplitScreenMode(targets: RecentsAnimationTargets?): Boolean {
        // With no targets, the device is reported as not in split-screen mode.
        val unfilteredApps = targets?.unfilteredApps ?: return false
        for (target in unfilteredApps) {
            // Only targets in this mode are examined; the check returns at the first match.
            if (target.mode == 1) {
                // Package of the base intent, else of the base activity
                val pkgName = target.taskInfo?.baseIntent?.component?.packageName
                    ?: target.taskInfo?.baseActivity?.packageName
                // TextUtils.equals treats two nulls as equal, but it never matches a null package
                // against this literal.
                if (TextUtils.equals(pkgName, "com.oplus.pscanvas")) {
                    return true
                }
            }
        }
        return false
    }

    fun createBreakAppOpenAnim(lastRunningAnimRecord: AnimationRecord): MultiAnimatorSet? {
        // This uses only the first remote target handle, which must exist before this is called.
        val simulator = mRemoteTargetHandles[0].taskViewSimulator
        val transformParams = mRemoteTargetHandles[0].transformParams
        val windowFullScreenBounds = simulator.mThumbnailPosition
        // These are copies, so mapping and spring updates never mutate the simulator's thumbnail
        // position.
        val springStartRect = RectF(windowFullScreenBounds)
        val endTargetRect = RectF(springStartRect)
        val startToEndMatrix = Matrix()
        // Taking into account the rotating screen
        mAppToHomeWindowMapping = Matrix()
        // The window-to-home rotation is inverted, so mAppToHomeWindowMapping maps window-space
        // rects into home space. startToEndMatrix itself is kept unchanged for the update
        // listener.
        simulator.applyWindowToHomeRotation(startToEndMatrix)
        startToEndMatrix.invert(mAppToHomeWindowMapping)
        mAppToHomeWindowMapping?.mapRect(endTargetRect)

        val rectFSpringAnim = lastRunningAnimRecord.animatorSet.rectFSpringAnim
        val startRadius: Float
        if (rectFSpringAnim != null) {
            startRadius = rectFSpringAnim.currentRadius
            Utilities.mapToRange(
                Utilities.boundToRangeCommon(
                    startRadius, rectFSpringAnim.mStartRadius,
                    rectFSpringAnim.mEndRadius
                ),
                rectFSpringAnim.mStartRadius, rectFSpringAnim.mEndRadius,
                0.99f,
                SmoothRoundedManager.getFullWindowWeight(), Interpolators.LINEAR
            )
        } else {
            // With no previous spring there is no radius to continue from, so the start radius is
            // zero.
            startRadius = 0f
        }
        val isClientAnim = lastRunningAnimRecord is ClientAnimationRecord
        val isCapsuleAnim = lastRunningAnimRecord is CapsuleAnimationRecord
        if (isCapsuleAnim) {
            (lastRunningAnimRecord as? CapsuleAnimationRecord)?.createBreakParam(
                mCapsuleAnimationController,
                springStartRect,
                mDp
            )
        }
        // Both record types wrap the same set, so ending this set also ends whatever the record
        // connected to it.
        val animatorSet = MultiAnimatorSet(CustomRectFSpringAnim.AnimType.GESTURE_TO_DRAG)
        if (isClientAnim) {
            mBreakOpenAnimRecord = ClientAnimationRecord(
                animatorSet,
                transformParams.targetSet,
                connectClientIconSf
            )
        } else {
            mBreakOpenAnimRecord = AnimationRecord(
                animatorSet,
                transformParams.targetSet,
                null
            )
            // Only the non-client record is registered with the transition manager. Client
            // animations are tracked through their own client icon surface.
            mAppTransitionManager?.recordTransition(animatorSet)
        }
        // Portrait Rect converted to horizontal screen when horizontal screen rotating animation
        if (hasTaskViewOpeningAnim) {
            // This must run before tryConnectExistingAnim, which receives endTargetRect as its
            // target.
            convertPortraitRectToLandscapeIfNeed(endTargetRect)
        }
        // The break-open record takes over the running animation and springs it toward the end
        // rect mapped into home coordinates. When hasTaskViewOpeningAnim is set, both the rect and
        // the rotation conversion are switched to landscape so that they match each other.
        val springAnim = mBreakOpenAnimRecord!!.tryConnectExistingAnim(
            lastRunningAnimRecord,
            endTargetRect,
            1f,
            mActivity as? com.android.launcher.Launcher,
            if (hasTaskViewOpeningAnim) RotationConversion.TO_LANDSCAPE else RotationConversion.NONE
        )
        // If no animation could be connected, the record is cleared so that later code does not
        // treat a break-open animation as in progress, and the connect-to-recents flag is reset.
        if (springAnim == null) {
            mBreakOpenAnimRecord = null
            isToRecentsConnectToBreakOpen = false
            return null
        }
        // Detected interaction flags left over from the previous task-view open are cleared before
        // the animation is reused.
        if (isLastAnimRecordTaskViewOpen) {
            mToRecentsAnimRecord?.clearAllDetectedInteractionFlags()
        }
        // Don't hide the launcher when the targets are only panorama tasks or hold no valid task,
        // unless forced to recents
        if (!PanoramaUtil.isOnlyPanoramaTasks(transformParams.targetSet)
            && !PanoramaUtil.noAnnyValidTask(transformParams.targetSet) || forceToRecents
        ) {
            // The drag layer is hidden only when the width changes by more than 20 px and recents
            // is not forced. For example, a 1080 px target from a 1060 px start differs by 20 px
            // and does not hide. Capsule animations always hide.
            val isHide = (abs(endTargetRect.width() - springAnim.startRect.width()) > 20f && !forceToRecents) || isCapsuleAnim
            if (OplusBlurProperties.getSysAnimBlurSwitchEnable()) {
                hideDragLayer(isHide, !forceToRecents)
            } else {
                // Without blur, hide the drag layer and the client UI directly
                (mActivity as? Launcher)?.contentViewAnimManager?.startHideDragLayerOnGestureStart(isHide, false)
                tryHideClientUI(isHide, !forceToRecents)
            }
        }
        val sourceRect = RectF()
        val activity = mActivityInterface.createdActivity
        // The simulator is refreshed with the created activity's device profile, which may be
        // null, before the listener reads it.
        simulator.checkAndUpdateDeviceProfile(activity?.deviceProfile)

        val helper = OplusDynamicSmoothCornerHelper(AnimationSceneForRadius.BREAK_APP_OPEN)
        helper.setWindowRadiusByScene(false, mActivity)
        helper.setIconRadiusWeightType(lastRunningAnimRecord.mItemType)
        // The spring always starts fully opaque and ends at the scene's radius computed by helper.
        springAnim.startAlpha = 1f
        springAnim.endRadius = helper.endRadius
        val isFlexibleWorldWindow = lastRunningAnimRecord.mFlexibleWindowInfo != null
        val helper2 = CreateTransactionHelper()
        val rectTransformHelper =
            RectTransformHelper(springStartRect, CustomRectFSpringAnim.AnimType.GESTURE_TO_DRAG)
        val params = RectTransformHelper.TransformParams()
        params.setVerticalClip(lastRunningAnimRecord.mIsVerticalClip)
        params.setClipFromLeftOrTop(lastRunningAnimRecord.mIsClipFromLeftOrTop)
        params.setOriginWidth(lastRunningAnimRecord.mOriginWidth)
        params.setOriginHeight(lastRunningAnimRecord.mOriginHeight)
        params.setMorphIcon(lastRunningAnimRecord.mIsMorphIcon)
        // A flexible window scene is detected only by whether the last record carries
        // flexible-window info.
        params.setFlexibleWindowScene(isFlexibleWorldWindow)
        params.setToCapsuleAnim(isCapsuleAnim)
        params.setSurfaceTransactionApplier(transformParams.applier)

        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                "", TAG, "createBreakAppOpenAnim: windowFullScreenBounds=" + springStartRect
                        + " endTargetRect=" + endTargetRect
                        + " springStartRect=" + springAnim.startRect
                        + " springEndRect=" + springAnim.endRect
                        + " lastRecord=" + lastRunningAnimRecord.javaClass.simpleName
                        + " endRadius=" + helper.endRadius
                        + " csv=" + mCurrentShift.value
                        + " clientAnim=" + isClientAnim
            )
        }
        if (startRadius == 0f) {
            params.radiusWeight
        }
        updateSysUiFlags(mCurrentShift.value)
        // Synchronous start, so the first frame is applied as soon as the set is played.
        springAnim.setAsyncStart(false)
        // The full-window rect spans the whole display, from (0,0) to (widthPx, heightPx) of the
        // current device profile.
        val endLeft = mDp.config().widthPx
        val endTop = mDp.config().heightPx
        val finalCurrentRect = RectF()
        // These values are captured once here. The update listener sees the state as it was at
        // creation, not on each frame.
        val finalFirstTaskOnTop = TaskViewUtils.isMaximumTranslationZ(
            mRecentsView?.runningTaskView, mRecentsView
        )
        val finalMultiWindowStackDefaultOpenEnable =
            CommonSettingsValueProxy.isStackLayout()
        val finalWillNeedCorrectRotation =
            shouldCorrectRotation(simulator) && hasTaskViewOpeningAnim
        val finalFullWindowRect =
            RectF(0f, 0f, endLeft.toFloat(), endTop.toFloat())
        springAnim.addOnUpdateListener(BreakAppOpenAnimUpdateListener(
            finalCurrentRect, finalWillNeedCorrectRotation,
            this@OplusBaseSwipeUpHandler, startToEndMatrix,
            sourceRect, helper2, rectTransformHelper,
            params, helper, springAnim,
            endTargetRect, finalFullWindowRect, isFlexibleWorldWindow,
            transformParams, finalMultiWindowStackDefaultOpenEnable,
            finalFirstTaskOnTop
        ))
        springAnim.addAnimatorListener(object : NullableAnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "createBreakAppOpenAnim#onEnd: finalSpringRect=" + springAnim.currentRectF)
                }
                // When handing off to a client animation, the spring is left running and only the
                // other animations are ended.
                if (toClientAnim) {
                    animatorSet.endAllAnimExceptSpringAnim()
                } else {
                    animatorSet.end(15)
                }
                // Realign the thumbnail views of the recents view
                (mRecentsView as? OplusRecentsViewImpl)?.resetThumbnailViewInAlignment()
            }
        })
        // The returned set contains the spring, so the caller is responsible for starting it.
        animatorSet.play(springAnim)
        return animatorSet
    }

}
