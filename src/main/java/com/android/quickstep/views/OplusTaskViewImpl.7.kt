package com.android.quickstep.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Debug
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewDebug
import android.widget.FrameLayout
import com.android.common.util.AppFeatureUtils
import com.android.common.util.LauncherAnimConfig
import com.android.common.util.ScreenUtils
import com.android.launcher3.R
import com.android.launcher3.Utilities
import com.android.launcher3.anim.PendingAnimation
import com.android.launcher3.util.DisplayController
import com.android.quickstep.touch.OplusBasePagedOrientationHandler
import com.android.quickstep.util.RecentsOrientedState
import com.android.systemui.shared.recents.model.Task
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.debugFormat
import com.oplus.basecommon.util.isKeyAlphaValue
import com.oplus.quickstep.anim.TaskHeaderViewAnimation
import com.oplus.quickstep.anim.TaskViewPressedAnimation
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import com.oplus.quickstep.utils.OplusCameraLaunchUtil
import com.oplus.quickstep.utils.RecentsViewAnimUtil
import kotlin.math.abs

// 按下时记录任务是否需要缩放，所有任务卡片共用
private var mNeedScaleAnimate = true

/**
 * 持有：Header/Thumbnail细节、动画实现、状态视图
 * 实现 View.OnTouchListener 和 OplusBasePagedOrientationHandler.PageCallbacks
 * 提供不同模式任务卡片的显示
 */
open class OplusTaskViewImpl @JvmOverloads constructor(
    context: Context
) : TaskView(context), View.OnTouchListener, OplusBasePagedOrientationHandler.PageCallbacks {

    private val mLogTag = this@OplusTaskViewImpl.debugFormat()  // 唯一标识
    private var mChangeTranslationX = 0f // 进入动画结束时记录的 TransX 值，之后从 setAdjacentTranslationX 传入的值中扣除
    private var mAdjacentTranslationValid = false // 为 true 才开始使用 setAdjacentTranslationX 值
    private var mHadAdjacentTransXReset = false // 为 true 后 setAdjacentTranslationX 直接使用传入值，直到 resetViewTransforms()
    private var mCurveScale = -1.0f
    var lockStableAlpha = false
    var lastOnClickTimeMillis: Long = 0
    var mShadowAlpha = 0f

    var thumbnailTopMargin = 0

    var maxDismissScale = 0f
    var minDismissScale = 0f
    var mTouchSlop = 0
    var isEnterAnimationRunning = false
    var isEnterStateAnimRunningCache = false
    var isTaskLaunchAnimationRunning = false
    var isGridTaskDragAnimatorRunning = false
    var scaleAnimatorForGridRecentView: PendingAnimation? = null
    var isInAdjacentPageAnimation = false
    private var mIsTaskViewDragging = false
    private var mActivePointerId = -1
    var isThumbnailViewInAlignment = false

    var mPressedAnimation: TaskViewPressedAnimation? = null

    /**
     * header相关view的出场和入场动画
     */
    private var headerAnimation: TaskHeaderViewAnimation? = null

    var onGlobalLayoutListener: WeakReferenceViewTreeObserver? = null
    @ViewDebug.ExportedProperty(category = "launcher")
    var dispatchDrawVisible = false
    private var mLastMotion = 0f

    override fun onTouch(v: View, ev: MotionEvent): Boolean {
        if (mPressedAnimation == null)
            return false

        if (!AppFeatureUtils.enableRecentsViewSpringRectAnim() && RecentsViewAnimUtil.isRemoteRecentsAnimationRunning) {
            LogUtils.i("OplusTaskView", "onTouch, intercept by isTaskLaunchAnimRunning =" + RecentsViewAnimUtil.isRemoteRecentsAnimationRunning)
            return false
        }

        val action = ev.getActionMasked()
        if (action == MotionEvent.ACTION_DOWN) {
            // 非全面屏手势导航下，按钮启动动画仍在运行时先将其结束
            val isLaunchFromButtonRunning =
                DisplayController.getNavigationMode(mContext) != DisplayController.NavigationMode.NO_BUTTON &&
                        RecentsViewAnimUtil.isLaunchFromButtonRunning
            LogUtils.d("OplusTaskView", "onTouch: isLaunchRunning: $isLaunchFromButtonRunning")
            // A still-running launch-from-button animation is ended on a new press, so the press
            // scale does not fight it.
            if (isLaunchFromButtonRunning && RecentsViewAnimUtil.recentLaunchFromButtonAnimatorSet != null &&
                RecentsViewAnimUtil.recentLaunchFromButtonAnimatorSet!!.isRunning()
            ) {
                LogUtils.d("OplusTaskView", "onTouch: will end RecentLaunchFromButtonAnimatorSet")
                RecentsViewAnimUtil.recentLaunchFromButtonAnimatorSet!!.end()
            }
            val orientationHandler = pagedOrientationHandler
            mLastMotion = orientationHandler.getPrimaryDirection(ev, 0)
            mActivePointerId = ev.getPointerId(0)
            // -1 means no curve scale has been set, so the pressed animation keeps its own normal
            // scale.
            if (mCurveScale != -1.0f) {
                mPressedAnimation!!.setNormalScale(mCurveScale)
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            // 移动超过 touchSlop 后恢复按压缩放
            if (mPressedAnimation!!.isPressed()) {
                val pointIndex = ev.findPointerIndex(mActivePointerId)
                // If the tracked pointer is no longer in this event, the move is ignored rather
                // than measured against another pointer.
                if (pointIndex == -1) return false
                val primaryDirection =
                    pagedOrientationHandler.getPrimaryDirection(ev, pointIndex)
                // The distance is measured along the paged axis only, from the down position to
                // the active pointer. Moving more than mTouchSlop cancels the press scale.
                val diff = abs(primaryDirection - mLastMotion).toInt()
                if (diff > mTouchSlop) {
                    Log.i(
                        "SNAPSHOT_SCALE",
                        "onTouch to normal, diff = $diff, mTouchSlop = $mTouchSlop"
                    )
                    mPressedAnimation!!.animateToNormal()
                    return false
                }
            }
            return false
        } else {
            if (mPressedAnimation!!.isPressed() && !mIsTaskViewDragging) {
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_POINTER_DOWN) {
                    // Release is only animated while the tracked pointer is still present. During
                    // a drag the press state is left for the drag logic to handle.
                    if (ev.findPointerIndex(mActivePointerId) == -1) return false
                    mPressedAnimation!!.animateToNormal()
                }
            }
            return false
        }

        // 记录任务是否需要缩放
        mNeedScaleAnimate = scaleX > 0.985f

        LogUtils.d("OplusTaskView", "mNeedScaleAnimate:$mNeedScaleAnimate ,scaleX:$scaleX")

        // A card already shrunk below 0.985 gets the explicit 0.9409 pressed scale on phones
        // without grid mode. Other cards use the default pressed scale.
        if (!mNeedScaleAnimate && !OplusGridRecentsConfig.isEnable() && !ScreenUtils.isTablet) {
            mPressedAnimation!!.animateToPressed(0.9409f)
        } else {
            mPressedAnimation!!.animateToPressed()
        }

        if (LauncherAnimConfig.isAdaptiveAnimation()) {
            val packageName = mTask?.key?.topComponent?.getPackageName()
            if (packageName != null) {
                OplusCameraLaunchUtil.previewResume(packageName)
            }
        }
        // The listener never consumes the event, so click and drag handling still see the whole
        // gesture.
        return false
    }

    override fun resetAlignmentParams() {
        // 非对齐状态无需处理任务 translation和scale
        if (alignmentScaleX == 1f && alignmentScaleY == 1f && alignmentTranslationX == 0f && alignmentTranslationY == 0f) {
            return
        }

        super.resetAlignmentParams()

        // Only OplusRecentsViewImpl parents get the stack or tile refresh.
        val recentsView = this.recentsView as? OplusRecentsViewImpl ?: run { return }
        if (CommonSettingsValueProxy.isStackLayout()) {
            updateTaskViewSizeAndAlphaInDynamic()
        } else if (recentsView.isTile) {
            recentsView.updateCurveProperties()
        }
    }

    fun resetMultiAlphaPanoramaGesture() {
        multiAlpha.get(3).setValue(1.0f)
    }

    fun resetPressedScaleIfNeed() {
        cancelAllAnimation()
        scaleX = 1f
        scaleY = 1f
    }

    override fun resetViewTransforms() {
        super.resetViewTransforms()

        if (headerAnimation == null || !headerAnimation!!.showHeaderWithoutAnimation()) {
            mHeader.reset()
        }
        // -1 marks the base as unset. mAdjacentTranslationValid is cleared together with it, so
        // setAdjacentTranslationX ignores input until the next enter animation end records a real
        // base.
        mChangeTranslationX = -1.0f
        mHadAdjacentTransXReset = false
        isEnterStateAnimRunningCache = false
        mAdjacentTranslationValid = false
        lockStableAlpha = false
    }

    // 扣除 mChangeTranslationX 后设置 translationX
    fun setAdjacentTranslationX(translationX: Float) {
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v(
                "",
                "OplusTaskView",
                "setAdjacentTranslationX(), changeTransX=" + mChangeTranslationX
                    + ", curTransX=" + this.translationX + ", transX=" + translationX
                    + ", isEnterStateCache=" + isEnterStateAnimRunningCache
                    + ", mHadAdjacentReset=" + mHadAdjacentTransXReset
                    + ", adjacentTransValid=" + mAdjacentTranslationValid
            )
        }

        // After the near-zero reset, every later value is applied as given, with no base
        // subtracted.
        if (mHadAdjacentTransXReset) {
            this.translationX = translationX
            return
        }

        // 进入动画结束，记录此时的 transX 作为扣除值，并开始使用 adjacentTransX
        if (isEnterStateAnimRunningCache && !RecentsViewAnimUtil.isEnterStateAnimRunning) {
            mChangeTranslationX = translationX
            mAdjacentTranslationValid = true
            isEnterStateAnimRunningCache = false
        }

        if (!mAdjacentTranslationValid) {
            return
        }

        // Once the enter animation ends, the incoming value is offset by the recorded base.
        // Example: base 300 and incoming 420 give 120. A value below the base pins translationX to
        // 0. If that value is also at most 1, the view switches to taking raw values until
        // resetViewTransforms().
        if (translationX >= mChangeTranslationX) {
            val adjacentTransX = translationX - mChangeTranslationX
            this.translationX = adjacentTransX
        } else {
            this.translationX = 0f
            mHadAdjacentTransXReset = translationX <= 1f
        }
    }

    override fun setAlpha(alpha: Float) {
        val oldAlpha = getAlpha()
        // Logging fires only when alpha actually changes and either the old or the new value is a
        // key value. This keeps the 15-frame caller trace rare.
        if (oldAlpha != alpha && (isKeyAlphaValue(oldAlpha) || isKeyAlphaValue(alpha))) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(
                    mLogTag,
                    "${simpleDesc(task)} setAlpha old: $oldAlpha, new: $alpha, ${printMultiAlpha()}, ${
                        Debug.getCallers(
                            15
                        )
                    }"
                )
            }
        }
        super.setAlpha(alpha)
    }

    override fun setFullscreenProgress(progress: Float) {
        val fullscreenProgress: Float =
            Utilities.boundToRange(progress, 0f, 1f)

        mFullscreenProgress = fullscreenProgress
        // The progress is always stored. Visual updates are skipped while dispatchDrawVisible is
        // false, so they apply only to a drawn card.
        if (!dispatchDrawVisible) return

        // The icon hides only at full screen, where progress is exactly 1.
        mIconView.setVisibility(if (fullscreenProgress < 1) VISIBLE else INVISIBLE)

        mSnapshotView.getTaskOverlay().setFullscreenProgress(fullscreenProgress)
        updateSnapshotRadius()
        mOutlineProvider.updateParams(
            mCurrentFullscreenParams,
            mActivity.deviceProfile.overview().overviewTaskThumbnailTopMarginPx
        )
        invalidateOutline()
    }

    fun setGridProgressLight(gridProgress: Float) {
        // Skipping equal values avoids the super call's work on repeated frames.
        if (mGridProgress == gridProgress) return
        super.setGridProgress(gridProgress)
    }

    override fun setIcon(iconView: IconView, icon: Drawable) {
        if (LogUtils.isLoggableVerbose()) {
            LogUtils.v("", "OplusTaskView", "setIcon(), task=$mTask, icon=$icon")
        }
        // Large-display devices outside multi-window let the header resolve the icon from the task
        // itself, and the passed drawable is unused.
        if (ScreenUtils.hasLargeDisplayFeatures() &&
            !mActivity.deviceProfile.config().isMultiWindowMode
        ) {
            mHeader.setIcon(this.task, this)
        } else if (this.task?.hasEmbedded == true && CommonSettingsValueProxy.isStackLayout()) {
            mHeader.setIcon(icon,
                context.getColor(R.color.oplus_stack_layout_ps_task_top_icon_bg_color))
        } else {
            mHeader.setIcon(icon)
            if (!CommonSettingsValueProxy.isStackLayout()) {
                mHeader.getTaskIcon().setDimAlpha(0f)
            }
        }
    }

    override fun setOrientationState(orientationState: RecentsOrientedState) {
        val recentsView = recentsView
        // Without a recents view there is no computed task size to lay out against, so nothing is
        // changed.
        if (recentsView == null) {
            LogUtils.e(
                "OplusTaskView",
                "recentsView is null，not response taskView setOrientationState")
            return
        }
        val orientationHandler =
            orientationState.orientationHandler
        val size = recentsView.lastComputedTaskSize
        val width = size.right - size.left
        val height = size.bottom - size.top

        run {
            val snapshotParams =
                (mSnapshotView.layoutParams as FrameLayout.LayoutParams)
            val headerParams = mHeader.getLayoutParams() as FrameLayout.LayoutParams
            orientationHandler.setLayoutParamsForSnapshotView(snapshotParams,
                thumbnailTopMargin)

            orientationHandler.setLayoutParamsForTaskHeader(
                headerParams,
                height,
                width,
                (height / 2 - thumbnailTopMargin / 2),
                Utilities.isRtl(resources)
            )
            mSnapshotView.setLayoutParams(snapshotParams)
            mHeader.setLayoutParams(headerParams)
            mHeader.setRotation(orientationHandler.getDegreesRotated())
            (mSnapshotView as? OplusTaskThumbnailViewImpl)?.onRotationChanged(
                orientationHandler.getRotation()
            )
        }
        // Large-display devices keep their primary translation; elsewhere it is zeroed for the new
        // rotation.
        if (!ScreenUtils.hasLargeDisplayFeatures()) {
            orientationHandler.setPrimaryTranslate(this, 0f, orientationHandler.getRotation())
        }
    }

    override fun setStableAlpha(parentAlpha: Float) {
        // While locked, parent alpha changes are ignored. The lock is cleared in
        // resetViewTransforms().
        if (lockStableAlpha) return

        super.setStableAlpha(parentAlpha)
    }

    fun setTaskViewIsDragging(isDragging: Boolean) {
        mIsTaskViewDragging = isDragging
    }

    fun setTitle(task: Task) {
        mHeader.setTitle(task)
        var labelTv = mHeader.getTitleTv().getText()
        // An empty header title falls back to the task's title description, then to an empty
        // string, so contentDescription is never null.
        if (labelTv.length == 0) {
            labelTv = if (mTask != null) mTask!!.titleDescription else null
            if (labelTv == null) {
                labelTv = ""
            }
        }
        contentDescription = labelTv
        updateTitle()
    }

    override fun setTranslationX(translationX: Float) {
        super.setTranslationX(translationX)
    }

    override fun setTranslationY(translationY: Float) {
        super.setTranslationY(translationY)
    }

    override fun setVisibility(visibility: Int) {
        // Only real visibility changes are logged. Hiding includes a caller trace to show who hid
        // the card.
        if (visibility != getVisibility() && LogUtils.isLoggableInfo()) {
            if (visibility != VISIBLE) {
                LogUtils.i(mLogTag, "${simpleDesc(this.task)} setVisible: false, ${Debug.getCallers(5)}")
            } else {
                LogUtils.i(mLogTag, "${simpleDesc(this.task)} setVisible: true")
            }
        }
        super.setVisibility(visibility)
    }
}
