package com.oplus.quickstep.gesture

import android.graphics.Point
import android.graphics.PointF
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.ISwipeUpHandlerExt
import com.android.quickstep.SwipeUpAnimationLogic
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.android.launcher3.capsule.CapsuleAnimationController

/**
 * Base swipe-up handler that also listens for load-plan application on OplusRecentsViewImpl, so
 * subclasses can tie the gesture's end animation to that callback.
 */
abstract class OplusBaseSwipeUpHandler<
        T: StatefulActivity<S>, Q:RecentsView<out StatefulActivity<*>, out BaseState<*>>, S: BaseState<S>
> : AbsSwipeUpHandler<T, Q, S>(), OplusRecentsViewImpl.OnApplyLoadPlanListener {

    private var defferExecuteAnimation = false

    internal var mAppToHomeAnimRecord: AnimationRecord? = null

    private lateinit var mSwipeUpHandlerExt :ISwipeUpHandlerExt

    private var realScreenSize: Point? = null

    /**
     * Snapshots the handler's current gesture state into params for the capsule animation; values
     * such as mCurrentShift.value and defferExecuteAnimation are read once, at call time.
     */
    private fun createCapsuleAnimationHandlerParams(
        homeAnimationFactory: SwipeUpAnimationLogic.HomeAnimationFactory,
        velocityPxPerMs: PointF
    ): CapsuleAnimationController.CapsuleAnimationHandlerParams {
        // The argument order must match the params constructor, because many arguments share types
        // and a swap would still compile.
        return CapsuleAnimationController.CapsuleAnimationHandlerParams(
            mContext,
            mActivity,
            mDp,
            mDeviceState,
            mCurrentShift.value,
            mDragLengthFactor,
            mGestureState.runningTaskId,
            mClosingPkg,
            mClosingAppUserId,
            realScreenSize,
            mSwipeUpHandlerExt.isTaskLandscape(),
            mRecentsView,
            mRemoteTargetHandles,
            mGestureState,
            mRecentsAnimationController,
            mRecentsViewScrollLinked,
            defferExecuteAnimation,
            transitionFromMenuKey,
            {
                // Lambdas let the capsule controller call back into this handler without holding a
                // reference to it.
                onWindowAnimationStart()
            },
            {
                onWindowAnimationEnd(it)
            },
            {
                startWallpaperAnimation(it)
            },
            {
                getClosingSourceWinBounds(it)
            },
            {
                continueLastAnimIfNeeded(it)
            },
            {
                updateSysUiFlags(it)
            },
            {
                updateAnimationFreezeFrame(it)
            },
            {
                resolveHomeAnimEnd(it)
            },
            {
                // Passes false as the second argument on every call from the capsule animation.
                maybeUpdateRecentsAttachedState(it, false)
            },
            {
                mActivityInterface.resetForceHideBackArrow()
            },
            {
                mActivityInterface.onSwipeUpToHomeComplete(it)
            },
            mAppToHomeAnimRecord?.animationId ?: -1,
            mAnimationFactory,
            homeAnimationFactory,
            velocityPxPerMs,
            isSimulateSlideFromBack(),

        )
    }
}
