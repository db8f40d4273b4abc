package com.oplus.quickstep.gesture

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import com.android.common.util.ScreenUtils
import com.android.launcher3.anim.AnimatorPlaybackController
import com.android.launcher3.anim.OplusBaseAppTransitionHelper
import com.android.launcher3.anim.radius.AnimationSceneForRadius
import com.android.launcher3.anim.radius.OplusDynamicSmoothCornerHelper
import com.android.launcher3.morphicon.IMorphIconView
import com.android.launcher3.statemanager.BaseState
import com.android.launcher3.statemanager.StatefulActivity
import com.android.launcher3.util.DisplayController
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.SwipeUpAnimationLogic
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.android.quickstep.util.animation.IconLayerUpdater
import com.android.quickstep.util.animation.RectTransformHelper
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.RecentsView
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.integration.ClientAnimationRecord
import com.oplus.quickstep.integration.IconSurfaceInfoWrapper
import com.oplus.quickstep.integration.IntegrationRemoteAnimUtil
import com.oplus.quickstep.utils.CreateTransactionHelper
import com.oplus.quickstep.utils.LauncherRemoteAnimUtil
import com.oplus.quickstep.utils.OplusAnimManager

abstract class OplusBaseSwipeUpHandler<T : StatefulActivity<S>, Q : RecentsView<*, *>, S : BaseState<S>>
/** Customized implementation of SwipeUpHandler.  */
    : AbsSwipeUpHandler<T, Q, S>(), OplusRecentsViewImpl.OnApplyLoadPlanListener {

    val TAG = "OplusBaseSwipeUpHandler#" + hashCode()

    fun createWindowAnimToClientHome(startProgress: Float,
                                     velocityPxPerMs: PointF, homeAnimationFactory: SwipeUpAnimationLogic.HomeAnimationFactory,
                                     iconSurfaceInfo: IconSurfaceInfoWrapper?,
                                     homeAnim: AnimatorPlaybackController,
                                     connectedAnim: CustomRectFSpringAnim?, animRecord: ClientAnimationRecord): CustomRectFSpringAnim {
        updateScrimIfNeed(false, false)
        val useAsyncAnim = OplusBaseAppTransitionHelper.supportAsyncTransition()
        // Only item type 0 counts as an app item, which feeds the distort-scale decision; a null
        // icon info gives false.
        val isAppItem = iconSurfaceInfo?.info?.itemType == 0
        val displayedWindowFullRectF = RectF(0f, 0f, mDp.config().widthPx.toFloat(), 1f * mDp.config().heightPx)
        val windowRadiusHelper = OplusDynamicSmoothCornerHelper(AnimationSceneForRadius.SWIPE_TO_CLIENT_HOME)
        windowRadiusHelper.setWindowRadiusByScene(true, mActivity)
        val endRect = IntegrationRemoteAnimUtil.getIconRectF(iconSurfaceInfo?.info, mDp)
        val startRect = RectF()

        val transformParams = mRemoteTargetHandles[0].transformParams
        val taskViewSimulator = mRemoteTargetHandles[0].taskViewSimulator
        val unfilteredApps = transformParams.targetSet.unfilteredApps
        val panoramicApps = transformParams.targetSet.panoramicApps
        taskViewSimulator.checkAndUpdateDeviceProfile(mActivityInterface.createdActivity?.deviceProfile)
        val windowToHomeMatrix = Matrix()
        val homeToWindowMatrix = Matrix()
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i("", TAG, "createWindowAnimToClientHome: startProgress = " + startProgress + ", ConnectAnim=" + connectedAnim)
        }
        val windowAnim: CustomRectFSpringAnim
        var animStartRectResult = false
        // A connected spring is reused as-is, keeping its own start rect, so window motion
        // continues from the running animation rather than restarting.
        if (connectedAnim != null) {
            taskViewSimulator.applyWindowToHomeRotation(windowToHomeMatrix)
            // The home-to-window matrix is the inverse of window-to-home; it maps the closing
            // window bounds into scaleRectF further down.
            windowToHomeMatrix.invert(homeToWindowMatrix)
            homeAnimationFactory.applyTaskFullRect(homeToWindowMatrix)
            connectedAnim.setAsyncStart(useAsyncAnim)
            startRect.set(connectedAnim.startRect)
            windowAnim = connectedAnim
        } else {
            // With no connected spring, the start rect and both rotation matrices are computed
            // here; the returned flag is handed to the animator listener.
            animStartRectResult = getAnimStartRectF(startRect, windowToHomeMatrix, homeToWindowMatrix, startProgress, transformParams!!, taskViewSimulator!!, homeAnimationFactory)
            windowAnim = CustomRectFSpringAnim(startRect, endRect, PointF(1.0f, 0f), useAsyncAnim)
            windowAnim.setStartRadius(windowRadiusHelper.startRadius)
            windowAnim.setTracking(RectTransformHelper.getTracking(mDp.config().heightPx, endRect))
        }
        val closingSourceWinBounds = getClosingSourceWinBounds(unfilteredApps!!)

        // Both rotations are read here but not used further
        val deviceRotation = DisplayController.INSTANCE.get(mActivity).info.rotation
        val windowRotation = mActivity.display.rotation
        val type = CustomRectFSpringAnim.AnimType.SWIPE_TO_HOME
        val closingRectTransformHelper = RectTransformHelper(closingSourceWinBounds, type)
        val closingParams = RectTransformHelper.TransformParams()
        closingParams.setOriginHeight(endRect.height())
        closingParams.setOriginWidth(endRect.width())

        val rotationState = mDeviceState.rotationTouchHelper.getDisplayRotation()
        closingRectTransformHelper.getWindowCropStrategy(closingParams, endRect,
            rotationState, homeAnimationFactory.isWidget)
        closingParams.setCropHeight(IntegrationRemoteAnimUtil.isCropHeightForClient(closingParams, iconSurfaceInfo?.info))

        // Only for the synchronous path do closing params get the transform applier; the async
        // path leaves it unset.
        if (!useAsyncAnim) {
            closingParams.surfaceTransactionApplier = transformParams.applier
        }

        val finalRadius = windowRadiusHelper.getIconRadius(mDp, iconSurfaceInfo)
        val scaleRectF = RectF()
        homeToWindowMatrix.mapRect(scaleRectF, closingSourceWinBounds)
        // The end radius depends on the scaled source bounds against the icon rect, so scaleRectF
        // must be mapped before this call.
        windowRadiusHelper.setRadiusByOrientation(false, scaleRectF, endRect,
            finalRadius, windowRadiusHelper.startRadius)
        windowAnim.setEndRadius(windowRadiusHelper.endRadius)
        windowAnim.mLimitRadioFlag = true

        // The spring never shrinks the window below 30% of the icon width, e.g. a 150px-wide icon
        // rect gives a 45px minimum.
        windowAnim.setMinWidth(endRect.width() * 0.3f)

        if (LogUtils.isLoggableInfo()) {
            LogUtils.d("", TAG, "createWindowAnimToClientHome, rotation=" + rotationState
                    + " iconRadius=" + finalRadius + ", displayedWindowFullRectF=" + closingSourceWinBounds
                    + ", " + ScreenUtils.isLauncherDisplayDiffDeviceDisplay())
        }
        val iconSurface = iconSurfaceInfo?.info?.iconSurface
        // Start velocity is seeded only when an icon surface exists to land on.
        if (iconSurface != null) {
            initAnimStartVelocity(windowAnim, velocityPxPerMs)
        }
        // Any panoramic app gives the spring its own vertical start velocity for the flexible
        // window animation.
        if (panoramicApps.size > 0) {
            windowAnim.flexibleWindowAnimStartVel = getFlexibleWindowAnimYVelocity(velocityPxPerMs)
        }
        homeAnimationFactory.setAnimation(windowAnim)
        val createTransactionHelper = CreateTransactionHelper()
        val alphaEndRect = RectF()
        val isPixelExtendedIcon = IntegrationRemoteAnimUtil.isPixelExtendedIcon(iconSurfaceInfo?.info)
        val isDistortScale = (
                LauncherRemoteAnimUtil.isDistortScale(isAppItem, false, false, false, true))
        var iconLayerUpdater = IconLayerUpdater(type, null, null, isDistortScale, false)
        iconLayerUpdater.updateDistortScaleRadius(isPixelExtendedIcon, iconSurfaceInfo?.info?.itemType)

        // A workspace view in morph form replaces the layer updater with one that always distorts
        // scale, overriding the app-item check.
        if ((homeAnimationFactory.workspaceView is IMorphIconView)
                && ((homeAnimationFactory.workspaceView as IMorphIconView).isMorphForm)) {
            iconLayerUpdater = IconLayerUpdater(type, null, null, true, false)
        }
        iconLayerUpdater.setClientAnim(true)

        // A null flag means panoramic windows get no flexible animation.
        val animFlag = getPanoramicAnimFlag(panoramicApps!!)
        if (animFlag != null) {
            windowAnim.initFlexibleWindowAnim(animFlag, panoramicApps)
        }
        windowAnim.addOnUpdateListener(WindowAnimToClientHomeUpdateListener(this, windowAnim, closingParams,
            windowToHomeMatrix, alphaEndRect, createTransactionHelper, homeAnim, closingRectTransformHelper, animRecord,
            windowRadiusHelper, endRect, displayedWindowFullRectF, iconLayerUpdater, isPixelExtendedIcon, unfilteredApps, scaleRectF))
        windowAnim.addAnimatorListener(WindowAnimToClientHomeAnimatorListener(animStartRectResult, this))
        // Marked as started before handing off, so the applier knows an async animation now owns
        // the surfaces.
        transformParams.applier?.setAsyncAnimStarted(true)
        // With no recents controller the spring is not registered with the anim manager; a
        // non-null client proxy means the animation runs without the wallpaper.
        mRecentsAnimationController?.let {
            val withoutWallpaper = mClientAnimProxy != null
            OplusAnimManager.getAnimController().addRecentsAnim(windowAnim, it, unfilteredApps, withoutWallpaper)
        }
        // The type-specific parameters are applied last, after every listener and radius is set.
        windowAnim.setAnimParamByType(type)
        return windowAnim
    }
}
