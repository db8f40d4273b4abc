/*
 * Animates an app window closing back into the launcher and cleans up afterwards.
 * CloseAnimUpdateListener runs on each spring frame: it maps the spring's current rect into app
 * window coordinates, works out alpha, scale, scroll offset and corner weights, and applies them
 * to the remote targets through a surface transaction. It also feeds the resulting clip rect and x
 * offset back into the spring. Both listeners share state through
 * OplusLauncherAppTransitionHelper. Once the end listener clears mAppCloseAnimRecord, the
 * per-frame floating icon lookup yields null and the icon stops updating.
 */
package com.android.launcher3.anim

import android.animation.Animator
import android.graphics.Matrix
import android.graphics.RectF
import android.view.View
import com.android.common.util.OplusAppWidgetUtils
import com.android.launcher.Launcher
import com.android.launcher3.BaseQuickstepLauncher
import com.android.launcher3.LauncherAnimationRunner
import com.android.launcher3.Utilities
import com.android.launcher3.anim.radius.OplusDynamicSmoothCornerHelper
import com.android.launcher3.folder.Folder
import com.android.launcher3.taskbar.TaskbarUtils
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.android.quickstep.util.animation.IconLayerUpdater
import com.android.quickstep.util.animation.RectTransformHelper
import com.android.quickstep.util.animation.RectTransformHelper.TransformParams
import com.android.quickstep.viewmodel.GestureViewModel
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.gesture.TransitionManager
import com.oplus.quickstep.utils.CreateTransactionHelper
import java.util.concurrent.atomic.AtomicBoolean
import java.util.function.Supplier

private const val TAG: String = "OplusLauncherAppTransitionHelper"
/**
 * Listens to the close animator set and only handles its end. It clears the running flags set for
 * the close animation and drops the helper's animation reference; helper is asserted non-null at
 * every use.
 */
internal class AppCloseWindowAnimListener (private val appIconView: View?, private val helper: OplusLauncherAppTransitionHelper?) : NullableAnimatorListenerAdapter() {
    override fun onAnimationEnd(animator: Animator) {
        OplusAppWidgetUtils.updateAppWidgetBlurBg(true, appIconView, helper!!.mLauncher?.takeIf { it is Launcher } as Launcher?, true, false)
        // Gives false when there is no record. Only a true result clears the record and notifies
        // taskbar icon alignment, so a record whose layer this animation id did not release stays
        // in place.
        val result = helper!!.mAppCloseAnimRecord?.releaseIconLayerIfNeeded(animationId) ?: false
        LogUtils.i(
            TAG,
            "App close animator set end. #" + animationId + ", result: " + result
                    + ", mAppCloseAnimRecord will be reset: " + helper!!.mAppCloseAnimRecord
        )
        if (result) {
            TaskbarUtils.getTaskbarLauncherStateController()?.iconAlignmentRunnerInterface?.onAppCloseAnimEnd("app_close_animator_set_end");
            helper!!.mAppCloseAnimRecord = null
        }
        (helper!!.mLauncher as BaseQuickstepLauncher?)!!.appTransitionManager.setIsAppCloseAsyncAniRunning(false)
        val gestureViewModel = GestureViewModel.get(helper!!.mLauncher as BaseQuickstepLauncher?)
        if (gestureViewModel != null) {
            gestureViewModel.setToHomeGestureCommonAnimRunning(false)
        }
        // Dropped last, after every running flag has been cleared.
        helper!!.mAppTransitionAnim = null
    }
}

/**
 * Per-frame update for the close spring. Every input is captured when the animation starts, and
 * the mutable ones (both AtomicBooleans, surfaceParams, fixedWindowRectF, iconRectF) are
 * overwritten on each frame.
 */
internal class CloseAnimUpdateListener(
    private val result: LauncherAnimationRunner.AnimationResult?,
    private val alreadyGetIcon: AtomicBoolean,
    private val getIconImmediately: AtomicBoolean,
    private val surfaceParams: TransformParams,
    private val homeToAppWindowMap: Matrix,
    private val fixedWindowRectF: RectF,
    private val transactionHelper: CreateTransactionHelper,
    private val isWidget: Boolean,
    private val isDrawerColorFilterIcon: Boolean,
    private val drawerColorFilterStartScrollX: Int,
    private val transitionHelper: OplusLauncherAppTransitionHelper,
    private val isDrawerIcon: Boolean,
    private val drawerStartScrollX: Int,
    private val isHotseatIcon: Boolean,
    private val workspaceStartScrollX: Int,
    private val folderPage: Int,
    private val startWorkSpacePage: Int,
    private val isBreenoIndicator: Boolean,
    private val rectTransformHelper: RectTransformHelper,
    private val startScale: Float,
    private val possibleStartAlpha: Float,
    private val cornerHelper: OplusDynamicSmoothCornerHelper,
    private val rectFSpringAnim: CustomRectFSpringAnim,
    private val targetRect: RectF,
    private val screenRectF: RectF,
    private val isViewSupportAsync: Boolean,
    private val iconLayerUpdater: IconLayerUpdater?,
    private val appTargets: Array<RemoteAnimationTargetCompat>,
    private val iconRectF: RectF,
    private val iconSize: Float,
    private val iconRadius: Float,
    private val shouldGetIconImmediately: Supplier<Boolean>
) : CustomRectFSpringAnim.OnAnimUpdateListener {
    // The steps run in a fixed order: break check, icon-fetch flag, window parameters, surface
    // apply, and then, only on the non-async path, the floating icon update.
    override fun onUpdate(curRectF: RectF, progress: Float, radio: Float, radius: Float, alpha: Float, blur: Float) {
        // While the break param forbids updates, the whole frame is skipped. The first such frame
        // stores curRectF into an empty nextFrameRectF, and later frames leave it unchanged
        // because it is no longer empty.
        if (result?.breakParam != null) {
            if (result.breakParam!!.needForBidUpdate) {
                LogUtils.i("OplusLauncherAppTransitionHelper", "startAppCloseWindowAnim, update is forbidden")
                if (result.breakParam!!.nextFrameRectF != null) {
                    if (result.breakParam!!.nextFrameRectF.isEmpty) {
                        result.breakParam!!.nextFrameRectF.set(curRectF)
                    }
                }
                return
            }
        }
        // Once progress passes 0.6, this asks for the icon to be fetched immediately.
        // alreadyGetIcon stops it from being asked again after the async branch resets
        // getIconImmediately.
        if (progress > 0.6f && !alreadyGetIcon.get()) {
            getIconImmediately.set(true)
            alreadyGetIcon.set(true)
        }
        // Must be set before calculateWindowAlpha and calculateWindowScale read surfaceParams
        // below.
        surfaceParams.progress = progress
        // Map the current rect into app window coordinates.
        homeToAppWindowMap.mapRect(fixedWindowRectF, curRectF)
        // A new transaction is made each frame and shared by the icon layer updater and
        // applySurfaceParams, so both write into the same transaction.
        val transaction = transactionHelper.createSurfaceTransaction()
        // Widgets take the spring's own alpha; other views derive it from surfaceParams, which
        // already holds this frame's progress.
        val newAlpha = if (isWidget) {
            alpha
        } else {
            RectTransformHelper.calculateWindowAlpha(surfaceParams, false)
        }
        // Keeps the window following the scroll. For example, if the drawer started at scroll 0
        // and is now at 300, the offset is -300, which moves the window 300 pixels left.
        val scrollOffset: Int = if (isDrawerColorFilterIcon) {
            drawerColorFilterStartScrollX -
                TransitionManager.getDrawerColorFilterScrollX(transitionHelper.mLauncher as? Launcher)
        } else if (!isDrawerIcon) {
            // Takes newAlpha, so the alpha has to be computed before this call.
            TransitionManager.calculateScrollOffset(
                true,
                isHotseatIcon,
                transitionHelper.mLauncher.workspace,
                workspaceStartScrollX,
                (transitionHelper.mLauncher as Launcher).floatingIconContainer,
                newAlpha,
                folderPage,
                Folder.getOpen(transitionHelper.mLauncher),
                startWorkSpacePage,
                isBreenoIndicator
            )
        } else {
            drawerStartScrollX - transitionHelper.mLauncher.appsView.contentView.scrollX
        }
        val scale = rectTransformHelper.calculateWindowScale(surfaceParams, fixedWindowRectF)
        // Linearly remaps scale from 0..1 to 0..startScale; a scale of 0.5 with startScale 0.8
        // gives 0.4.
        val newScale = Utilities.mapToRange(
            scale,
            0f,
            1f,
            0f,
            startScale,
            Interpolators.LINEAR
        )
        // Only drawer icons move down, by progress times the drawer search scroll Y; progress 0.5
        // with a scroll of 200 gives 100.
        val drawerTranslateYOffset = if (isDrawerIcon) progress *
            TransitionManager.getDrawerSearchRecyclerViewScrollY(transitionHelper.mLauncher as? Launcher) else 0f
        val newX: Float
        val newY: Float
        // Both points go through the matrix and only their difference is kept, so the matrix
        // translation cancels out. A 0.5 scale turns a 100-pixel drop into a 50-pixel one.
        if (drawerTranslateYOffset == 0f) {
            newX = 0f
            newY = 0f
        } else {
            val windowStartPoint = floatArrayOf(0f, 0f)
            val windowEndPoint = floatArrayOf(0f, drawerTranslateYOffset)
            homeToAppWindowMap.mapPoints(windowStartPoint)
            homeToAppWindowMap.mapPoints(windowEndPoint)
            newX = windowEndPoint[0] - windowStartPoint[0]
            newY = windowEndPoint[1] - windowStartPoint[1]
        }
        // Linearly remaps alpha into 0..possibleStartAlpha; an alpha of 1 with a start alpha of
        // 0.9 gives 0.9.
        val windowAlpha = Utilities.mapToRange(
            newAlpha, 0f, 1f, 0f, possibleStartAlpha,
            Interpolators.LINEAR
        )
        // The final x adds the mapped left edge, the scroll offset and the drawer delta; the
        // spring radius is also stored as baseAppRadius.
        surfaceParams.apply {
            this.alpha = windowAlpha
            this.scale = newScale
            this.x = fixedWindowRectF.left + scrollOffset
            this.y = fixedWindowRectF.top
            workspaceScrollOffset = scrollOffset
            this.radius = radius
            baseAppRadius = radius
            this.radio = radio
            this.x += newX
            this.y += newY
            this.drawerTranslateYOffset = drawerTranslateYOffset
        }
        val mRadiusWeight = cornerHelper.getRadiusWeight(rectFSpringAnim, targetRect, screenRectF, false, progress)
        surfaceParams.iconCornerVersion = cornerHelper.iconVersion
        // 图标和窗口圆角的比例关系。
        surfaceParams.windowRadiusWeight = mRadiusWeight[0]
        surfaceParams.iconRadiusWeight = mRadiusWeight[1]
        // The async path lets the icon layer updater draw the icon in the same transaction, then
        // returns before the floating icon update. It resets getIconImmediately so the request
        // made at 0.6 only lasts one frame.
        if (isViewSupportAsync) {
            iconLayerUpdater?.update(curRectF, surfaceParams, transaction,
                result?.breakParam?.remoteFinish == true)
            rectTransformHelper.applySurfaceParams(surfaceParams, appTargets, 1, transaction,
                result?.breakParam, fixedWindowRectF)
            rectFSpringAnim.clipRect = rectTransformHelper.clipRect
            // Screen x of the clipped window's left edge. With x at 100, clip left at 40 and scale
            // 0.5, the result is 80.
            rectFSpringAnim.xOffset = (surfaceParams.x - rectTransformHelper.clipRect.left * surfaceParams.scale)
            getIconImmediately.set(false);
            return
        }
        rectTransformHelper.applySurfaceParams(surfaceParams, appTargets, 1, transaction,
            result?.breakParam, fixedWindowRectF)
        rectFSpringAnim.clipRect = rectTransformHelper.clipRect
        rectFSpringAnim.xOffset = (surfaceParams.x - rectTransformHelper.clipRect.left * surfaceParams.scale)
        // Update the icon and icon alpha.
        iconRectF.set(curRectF)

        // The floating icon follows the same drawer offset as the window.
        if (drawerTranslateYOffset != 0f) {
            val offsetRect = RectF(curRectF)
            offsetRect.offset(0f, drawerTranslateYOffset)
            iconRectF.set(offsetRect)
        }
        val clipRect = rectTransformHelper.clipRect
        // The ratio of the current rect width to iconSize, used to scale the corner radius below;
        // a width of 60 against 120 halves iconRadius.
        val iconAlpha = iconRectF.width() / iconSize
        var iconHeight = iconRectF.height()
        if (progress > 0.6f && !alreadyGetIcon.get()) {
            getIconImmediately.set(true)
            alreadyGetIcon.set(true)
        }

        // Takes only two values: 1 whenever the window alpha is below 1, otherwise 0.
        val alphaProgress = if ((1f - newAlpha) > 0f) 1f else 0f
        // Null once the close record has been cleared or was never set, and then no icon update
        // happens.
        val floatingIconView = transitionHelper.mAppCloseAnimRecord?.iconLayerHolder?.floatingIconView
        floatingIconView?.update(iconRectF, alphaProgress, progress, 0.4f,
            iconRadius * iconAlpha, false, null, shouldGetIconImmediately, true);
    }
}
