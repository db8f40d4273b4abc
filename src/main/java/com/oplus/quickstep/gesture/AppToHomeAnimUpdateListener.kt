/*
 * Drives each frame of the app-to-home spring animation: for every rect that CustomRectFSpringAnim
 * reports, it maps the rect into window coordinates, derives a width-based window progress, and
 * writes position, scale, alpha, corner and offset values into the shared TransformParams. It then
 * applies them to the remote targets in one surface transaction. The same progress moves the home
 * animation controller and, through the main executor, the system UI flags. Quick-search and
 * speech-assistant cases only fade the window, while the normal path also moves, scales and clips
 * it and updates the home icon.
 */
package com.oplus.quickstep.gesture

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import android.os.Trace
import com.android.common.util.LauncherAnimConfig
import com.android.common.util.StartActivityCookieHelper
import com.android.launcher3.Utilities
import com.android.launcher3.anim.AnimatorPlaybackController
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.anim.radius.OplusDynamicSmoothCornerHelper
import com.android.quickstep.GestureState
import com.android.quickstep.SwipeUpAnimationLogic
import com.android.quickstep.util.SurfaceTransaction
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.android.quickstep.util.animation.MultiAnimatorSet
import com.android.quickstep.util.animation.RectTransformHelper
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.util.TraceHelper
import com.oplus.quickstep.gesture.helper.SystemAutoRotateHelper
import com.oplus.quickstep.memory.OplusSpecialListHelper
import com.oplus.quickstep.utils.CreateTransactionHelper
import com.oplus.quickstep.utils.OplusAnimManager
import kotlin.jvm.internal.Ref
import kotlin.math.min

/**
 * apps回桌面时的动画更新监听器
 */
class AppToHomeAnimUpdateListener(
    private val mBreakParam: RemoteAnimationTargetCompat.BreakParam,
    private val mHandler: OplusBaseSwipeUpHandler<*, *, *>,
    private val mSurfaceParams: RectTransformHelper.TransformParams,
    private val mTransactionHelper: CreateTransactionHelper,
    private val mRectFSpringAnim: Ref.ObjectRef<CustomRectFSpringAnim>,
    // 桌面坐标到窗口坐标的映射矩阵
    private val mHomeToWindowPositionMap: Matrix,
    private val mAppCurDisplayWindowRectF: RectF,
    // 最大化窗口尺寸坐标
    private val mAppWindowFullScreenRectF: RectF,
    private val mTargetRect: RectF,
    private val mIsSpeechAssistNoTargetZeroProgress: Boolean,
    private val mHomeAnimationFactory: SwipeUpAnimationLogic.HomeAnimationFactory,
    private val mCornerHelper: OplusDynamicSmoothCornerHelper,
    private val mScreenRectF: RectF,
    private val mIsFlexibleWindowScene: Boolean,
    private val mRectTransformHelper: RectTransformHelper,
    private val mTransPoint: PointF,
    private val mIsSpeechAssistNoTargetProgress: Boolean,
    private val mOriginDrawerSearchTranslateY: Float,
    private val mIconRect: RectF,
    private val mIconInfo: FloatArray,
    private val mTargets: Array<RemoteAnimationTargetCompat>,
    // 回桌面动画
    private val mHomeAnim: AnimatorPlaybackController,
) : CustomRectFSpringAnim.OnAnimUpdateListener {

    /**
     * Last hasSysUi value that was posted. It starts as null, so the first valid frame always
     * posts a flag update, and later frames post only when the value flips.
     */
    var lastSysUiFlag: Boolean? = null

    /**
     * Called once per spring frame. currentRect is in home (launcher) coordinates, and alpha may
     * be overridden below before it is written to the surface.
     */
    override fun onUpdate(
        currentRect: RectF,
        progress: Float,
        radio: Float,
        radius: Float,
        alpha: Float,
        blur: Float
    ) {
        // Shadows the parameter so the normal path can replace the spring's alpha with a derived
        // value.
        var alpha = alpha
        // While updates are forbidden nothing is drawn. The current rect is copied into
        // nextFrameRectF only if that rect exists and is still empty, so the first rect seen
        // during the block is kept and later frames do not overwrite it.
        if (mBreakParam.needForBidUpdate) {
            LogUtils.i(mHandler.TAG, "createAppToHomeAnimation, update is forbidden")
            mBreakParam.nextFrameRectF?.let {
                if (it.isEmpty()) {
                    mBreakParam.nextFrameRectF?.set(currentRect)
                }
            }
            return
        }
        // Stored before any branch, so every later step in this frame that reads mSurfaceParams
        // sees this frame's progress.
        mSurfaceParams.progress = progress
        val transaction: SurfaceTransaction =
            mTransactionHelper.createSurfaceTransaction()
        // A NaN progress or an invalid rect skips all drawing and jumps the spring to its end (see
        // the else branch).
        if (!java.lang.Float.isNaN(progress) && !mHandler.isInvalidRectF(currentRect)) {
            // 获取当前桌面window坐标缩放
            mHomeToWindowPositionMap.mapRect(mAppCurDisplayWindowRectF, currentRect)
            // 根据当前窗口宽度，计算当前进度
            val windowProgress = Utilities.getProgress(
                mAppCurDisplayWindowRectF.width(),
                mAppWindowFullScreenRectF.width(), mTargetRect.width()
            )
            // The home animation follows the window's width, not the spring's own progress. For
            // example, with a full width of 1080, a target width of 180 and a current width of
            // 630, the play fraction is 0.5.
            Executors.MAIN_EXECUTOR.execute { mHomeAnim.setPlayFraction(windowProgress) }

            // 从快搜或底部搜索启动
            val startedQuickSearchBox: Boolean =
                (OplusSpecialListHelper.getInstance()
                    .isQuickSearchBoxPkg(
                        mHandler.mClosingPkg,
                        mHandler.mClosingTopActivityComponent
                    )
                        && StartActivityCookieHelper.mStartItemInfo == null
                        ) || mHandler.mIsStartFromBottomSearch
            // On the quick-search, bottom-search and speech-assistant paths only alpha changes.
            // Geometry, corners and the icon are left as they are, and the last argument of
            // applySurfaceParams is false for these paths.
            if ((startedQuickSearchBox || mIsSpeechAssistNoTargetZeroProgress) && mHandler.mRecentsView != null) {
                if (mIsSpeechAssistNoTargetZeroProgress) {
                    // Maps progress 0 to alpha 1 and progress 1 to alpha 0, shaped by the
                    // speech-assistant interpolator.
                    mSurfaceParams.alpha = Utilities.mapToRange(
                        progress,
                        0f,
                        1f,
                        1f,
                        0f,
                        Interpolators.SPEECH_ASSISTANT
                    )
                } else {
                    // If recents shows a different page than the running task, the spring's alpha
                    // is used as is. Otherwise the window fades out with ACCEL_0_75.
                    if (mHandler.mRecentsView?.currentPage !=
                        mHandler.mRecentsView?.getRunningTaskIndex()
                    ) {
                        mSurfaceParams.alpha = alpha
                    } else {
                        mSurfaceParams.alpha = Utilities.mapToRange(
                            progress,
                            0f,
                            1f,
                            1f,
                            0f,
                            Interpolators.ACCEL_0_75
                        )
                    }
                }
            } else {
                // 更新窗口尺寸和透明度
                // 依据桌面和窗口圆角大小计算圆角权重比例
                if (mHomeAnimationFactory.canUseWorkspaceItemView()) {
                    // Index 0 holds the window corner weight and index 1 holds the icon corner
                    // weight. The corner version is read from the helper after this call.
                    val radiusPair: FloatArray = mCornerHelper.getRadiusWeight(
                        mRectFSpringAnim.element, mTargetRect, mScreenRectF,
                        mRectFSpringAnim.element.isReverseToOpen(), progress,
                        mIsFlexibleWindowScene
                    )
                    mSurfaceParams.iconCornerVersion = mCornerHelper.iconVersion
                    mSurfaceParams.windowRadiusWeight = radiusPair[0]
                    mSurfaceParams.iconRadiusWeight = radiusPair[1]
                }
                // 计算窗口缩放
                val scale: Float = mRectTransformHelper.calculateWindowScale(
                    mSurfaceParams,
                    mAppCurDisplayWindowRectF
                )
                // The translation is relative to the full-screen window origin. For example, a
                // mapped left of 200 with a full-screen left of 0 gives x = 200 before any scroll
                // offset is added.
                mTransPoint.x = mAppCurDisplayWindowRectF.left - mAppWindowFullScreenRectF.left
                mTransPoint.y = mAppCurDisplayWindowRectF.top - mAppWindowFullScreenRectF.top
                // 计算窗口透明度
                if (mHomeAnimationFactory.isDisappear) {
                    // A disappearing target forces a fully transparent window. When none of these
                    // branches matches, the spring's own alpha is kept.
                    alpha = 0.0f
                } else if (!mHomeAnimationFactory.isWidget && (!LauncherAnimConfig.isAdaptiveAnimation() ||
                            !mHomeAnimationFactory.isCard && !LauncherAnimConfig.isDisableIconAnim())
                ) {
                    if (!mHomeAnimationFactory.canUseWorkspaceItemView()) {
                        alpha = if (mIsSpeechAssistNoTargetProgress) {
                            Utilities.mapBoundToRange(
                                1 - progress, 0f, 1f, 0f, 1f,
                                Interpolators.ACCEL_2
                            )
                        } else {
                            // Clamped linear fade: progress 0.3 gives 0.7, and progress 1.2 gives
                            // 0.
                            Utilities.boundToRange(1 - progress, 0f, 1f)
                        }
                    } else {
                        alpha = RectTransformHelper.calculateWindowAlpha(mSurfaceParams, false)
                    }
                }
                // 计算横向偏移值
                val mocksurfaceX: Int = if (mRectFSpringAnim.element.isReverseToOpen()) {
                    0
                } else if (mHomeAnimationFactory.isDrawerColorFilterIcon) {
                    mHomeAnimationFactory.calculateDrawerColorFilterScrollX()
                } else if (mHomeAnimationFactory.isDrawerIcon) {
                    mHomeAnimationFactory.calculateDrawerScrollX()
                } else {
                    mHomeAnimationFactory.calculateScrollX(alpha)
                }
                // 抽屉模式下计算纵向偏移
                var drawerTranslateYOffset = 0f
                // The drawer Y offset scales the scroll change since the start by the clamped
                // width progress of the raw currentRect, not the mapped window rect. For example,
                // a progress of 0.5 and a delta of 40 give 20.
                if (mHomeAnimationFactory.isDrawerIcon) {
                    val drawerDeltaY: Float =
                        mHandler.getDrawerSearchRecyclerViewScrollY(mHomeAnimationFactory) -
                                mOriginDrawerSearchTranslateY
                    drawerTranslateYOffset = Utilities.boundToRange(
                        Utilities.getProgress(
                            currentRect.width(),
                            mAppWindowFullScreenRectF.width(),
                            mTargetRect.width()
                        ), 0f, 1f
                    ) * drawerDeltaY
                }
                // All surface values for this frame are set together here, before the icon update
                // and before applySurfaceParams reads them.
                mSurfaceParams.workspaceScrollOffset = mocksurfaceX
                mSurfaceParams.x = mTransPoint.x + mocksurfaceX
                mSurfaceParams.y = mTransPoint.y + drawerTranslateYOffset
                mSurfaceParams.alpha = alpha
                mSurfaceParams.radius = radius
                mSurfaceParams.baseAppRadius = radius
                mSurfaceParams.scale = scale
                mSurfaceParams.radio = radio
                mSurfaceParams.drawerTranslateYOffset = drawerTranslateYOffset
                // icon透明度
                if (mHomeAnimationFactory.isViewSupportAsync) {
                    // Async-capable views update their icon layer inside the same transaction as
                    // the window, so both change in one apply.
                    mHomeAnimationFactory.updateIconLayer(
                        currentRect, mSurfaceParams,
                        transaction
                    )
                } else {
                    // The icon is either fully shown or hidden: 1 whenever the window alpha is
                    // below 1, and 0 only when the window alpha is 1 or more.
                    val iconAlpha: Float = if (1 - alpha > 0) 1f else 0f
                    mIconRect.set(currentRect)
                    if (drawerTranslateYOffset != 0f) {
                        // The offset is applied to a copy, so the spring's currentRect is never
                        // changed.
                        val newTargetRect: RectF = RectF(currentRect)
                        newTargetRect.offset(0f, drawerTranslateYOffset)
                        mIconRect.set(newTargetRect)
                    }
                    // The scale is the smaller ratio of the icon rect to mIconInfo[0]. For
                    // example, a 120x100 rect with mIconInfo[0] = 200 gives min(0.6, 0.5) = 0.5.
                    val iconScale = min(
                        mIconRect.width() / mIconInfo[0], mIconRect.height() /
                                mIconInfo[0]
                    )
                    mHomeAnimationFactory.update(
                        iconAlpha, iconScale, mIconRect,
                        windowProgress, mIconInfo[1] * iconScale, null, null, true
                    )
                }
            }
            // Set again here because the quick-search and speech-assistant branches never write
            // radio.
            mSurfaceParams.radio = radio
            mRectTransformHelper.applySurfaceParams(
                mSurfaceParams, mTargets,
                1, transaction, mBreakParam, mAppCurDisplayWindowRectF,
                !startedQuickSearchBox && !mIsSpeechAssistNoTargetZeroProgress
            )
            // 更新裁剪区域及横向偏移
            mRectFSpringAnim.element.clipRect = mRectTransformHelper.clipRect
            // The clip produced by applySurfaceParams is fed back to the spring, together with the
            // clip's left edge scaled by the current window scale.
            mRectFSpringAnim.element.xOffset = mRectTransformHelper.clipRect.left * mSurfaceParams.scale
            // 禁用图标动画时，窗口完全透明后提前结束回桌面动画
            if (LauncherAnimConfig.isDisableIconAnim() && LauncherAnimConfig.isAdaptiveAnimation() &&
                mSurfaceParams.alpha == 0.0f
            ) {
                // With icon animation disabled under adaptive animation, the running set ends
                // early once the window reaches alpha 0. This does not happen while the set is
                // reversing to open.
                val as2: MultiAnimatorSet? = mHandler.mAppToHomeAnimRecord?.animatorSet
                if (as2 != null && as2.isRunning) {
                    val anim: CustomRectFSpringAnim? = as2.rectFSpringAnim
                    if (anim != null && !anim.isReverseToOpen()) {
                        mHomeAnimationFactory.forceEndAnim()
                        Executors.MAIN_EXECUTOR.post { as2.end(15) }
                    }
                }
            }
            // 判断是否展示系统ui
            var displayingSysUi = windowProgress
            // For a HOME end target, the flag value never drops below the current gesture shift,
            // even when the window progress is smaller.
            if (mHandler.mGestureState.getEndTarget() === GestureState.GestureEndTarget.HOME) {
                displayingSysUi = Math.max(windowProgress, mHandler.mCurrentShift.value)
            }
            // The system UI update is posted only when the threshold comparison changes, not on
            // every frame.
            val hasSysUi = displayingSysUi > 0.14999998f
            if (hasSysUi != lastSysUiFlag) {
                TraceHelper.traceBegin(Trace.TRACE_TAG_VIEW, "Post#sysUiFlag")
                lastSysUiFlag = hasSysUi
                TraceHelper.traceEnd(Trace.TRACE_TAG_VIEW)
                // The posted task does nothing if the spring was canceled, or if the app has
                // launched and interruption is supported, by the time the task runs.
                Executors.MAIN_EXECUTOR.execute {
                    TraceHelper.traceBegin(Trace.TRACE_TAG_VIEW, "Execute#sysUiFlag")
                    val isInterruptionScene =
                        mHandler.mLaunched && OplusAnimManager.supportInterruption()
                    if (mRectFSpringAnim.element.hasCanceled() || isInterruptionScene) {
                        return@execute
                    }
                    // Uses the value captured from this frame, which may already be stale when the
                    // task runs.
                    mHandler.updateSysUiFlags(displayingSysUi)
                    TraceHelper.traceEnd(Trace.TRACE_TAG_VIEW)
                }
            }
            if (!mRectFSpringAnim.element.isReverseToOpen()) {
                // The orientation is restored with the frame's progress only while heading home,
                // never while reversing to open.
                SystemAutoRotateHelper.INSTANCE.get().restoreOrientationWhenAppToHome(progress)
            }
        } else {
            // Invalid frames are logged and end the spring at once instead of drawing a bad
            // transform.
            LogUtils.w("", mHandler.TAG, "onUpdate: invalid currentRect = $currentRect")
            mRectFSpringAnim.element.skipToEnd()
        }
    }
}
