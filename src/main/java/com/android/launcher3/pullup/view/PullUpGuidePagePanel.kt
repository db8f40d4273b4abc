/*
 * A bottom-anchored guide panel for the launcher's pull-up tips: createPanel inflates it, attaches
 * it to the drag layer and slides it up from below the screen. Touches claimed by the intercept
 * step are turned into a drag progress from 0 to 1 that moves the panel down by that fraction of
 * its height. On release, velocity and progress decide whether it springs back or slides out and
 * closes. handleClose and closeComplete share mIsOpen and mPanelAnimator, so any running show
 * animation is cancelled before the close runs, and closing removes the view and marks the tips as
 * seen.
 */
package com.android.launcher3.pullup.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.android.common.config.AnimationConstant
import com.android.common.config.ScreenInfo
import com.android.launcher.Launcher
import com.android.launcher.folder.recommend.DialogDismissCallback
import com.android.launcher3.AbstractFloatingView
import com.android.launcher3.BaseActivity
import com.android.launcher3.OplusDragLayer
import com.android.launcher3.R
import com.android.launcher3.SystemWindowInsettable
import com.android.launcher3.pullup.PullUpInfo
import com.android.launcher3.pullup.PullUpOperatorManager
import com.android.launcher3.util.DisplayController
import com.android.launcher3.views.BaseDragLayer
import com.garberex.appcompat.button.COUIButton
import com.garberex.appcompat.darkmode.COUIDarkModeUtil
import com.oplus.anim.EffectiveAnimationView
import com.oplus.basecommon.log.LogUtils

import kotlin.math.abs
import kotlin.math.atan
import kotlin.math.max
import kotlin.math.min

class PullUpGuidePagePanel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AbstractFloatingView(context, attrs, defStyleAttr), SystemWindowInsettable {
    /**
     * Defaults to 1 until createPanel sets the real type; onAttachedToWindow and closeComplete
     * only run their tip-specific work when it equals TYPE_PULL_UP_DOMESTIC_TIPS.
     */
    private var mViewType = 1
    private val mLauncher: Launcher
    private var mPanelAnimator: ObjectAnimator? = null
    /**
     * Drag fraction of the panel height, kept within 0..1 by handleMove and reset to 0 on each
     * ACTION_DOWN and on close.
     */
    private var mCurProgress: Float = 0.0f
    private var mAutoAnimEndValue: Float = 0.0f
    /**
     * Measured height from onSizeChanged; it converts drag distance to progress and progress back
     * to translationY.
     */
    private var mViewHeight: Int = 0
    private var mTouchDownX: Int = 0
    private var mTouchDownY: Int = 0
    private var mVelocityTracker: VelocityTracker? = null
    private var mColorDragLayer: OplusDragLayer? = null
    private var mDeclarePanelShowCount = 0
    private var mGuideAnimView: EffectiveAnimationView? = null
    private var mDialogDismissCallback: DialogDismissCallback? = null

    init {
        // The cast throws ClassCastException if the context's activity is not a Launcher, so the
        // panel can only be created inside one.
        mLauncher = BaseActivity.fromContext<BaseActivity>(context) as Launcher
    }

    companion object {
        const val TAG: String = "PullUpGuidePagePanel"

        // 底部看点下拉引导的类型值
        // pull up panel type:Domestic
        const val TYPE_PULL_UP_DOMESTIC_TIPS: Int = 4

        private const val FLOAT_0 = 0.0f
        private const val FLOAT_1 = 1f
        private const val VELOCITY_UNIT = 1000
        /**
         * Used as the cap passed to computeCurrentVelocity, so speeds are clamped to 24000 px/s
         * before being converted to px/ms.
         */
        private const val MAX_VELOCITY = 24000
        private const val AUTO_CLOSE_PROGRESS = 0.5f
        private const val MAX_FLING_AUTO_ANIM_DURATION = 500
        private const val MIN_FLING_AUTO_ANIM_DURATION = 250
        private const val MAX_AUTO_ANIM_DURATION = 400

        /**
         * 允许最大的滑动角度，如果超过该角度不响应拖动事件
         */
        private const val MAX_SWIPE_ANGLE = Math.PI.toFloat() / 3.0f

        private const val ANIMATION_JSON_FILE = "pullup_open_page_animation.json"
        private const val ANIMATION_NIGHTMODE_JSON_FILE = "pullup_open_page_animation_dark.json"
        private const val ANIMATION_MAX_FRAME = 108
        private const val ANIMATION_SCALE = 0.32f

        @JvmStatic
        fun createPanel(context: Context, type: Int, oplusDragLayer: OplusDragLayer?) {
            val launcher = BaseActivity.fromContext<BaseActivity>(context) as Launcher
            val dragLayer = launcher.dragLayer
            // Full width, content height, centred at the bottom, and ignoreInsets so the panel
            // reaches the screen edge and handles the bottom inset itself through the placeholder
            // height.
            val lp = BaseDragLayer.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            lp.ignoreInsets = true
            lp.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            val inflater = context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE
            ) as LayoutInflater
            val panel: PullUpGuidePagePanel = when (type) {
                TYPE_PULL_UP_DOMESTIC_TIPS -> {
                    val inflated = inflater.inflate(
                        R.layout.pull_up_domestic_tips_layout, dragLayer, false
                    )
                    inflated as PullUpGuidePagePanel
                }

                else -> {
                    throw IllegalArgumentException("not support type")
                }
            }
            if (PullUpInfo.isNewsPage()) {
                panel.findViewById<TextView>(R.id.seconde_tip_tv)?.setText(R.string.str_pull_up_watch_point_content)
            } else {
                panel.findViewById<TextView>(R.id.seconde_tip_tv)?.setText(R.string.str_pull_up_panel_content)
            }
            panel.setBackgroundResource(R.drawable.coui_panel_bg_with_shadow)
            // Must be set before addView, because addView triggers onAttachedToWindow, which reads
            // mViewType to wire the buttons and start the guide animation.
            panel.mViewType = type
            panel.mColorDragLayer = oplusDragLayer
            dragLayer.addView(panel, lp)
            // Runs after addView because animateShow casts layoutParams to
            // BaseDragLayer.LayoutParams and reads its bottomMargin.
            panel.animateShow()
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Grows the placeholder by the navigation bar height when a bar is present, or by the
        // dp_25 dimension otherwise, so the panel content stays clear of the bottom edge while the
        // panel itself ignores insets.
        val branchPlaceHolder = findViewById<View>(R.id.branch_place_holder)
        val childParams = branchPlaceHolder?.layoutParams
        val lp = if (childParams is ConstraintLayout.LayoutParams) {
            childParams
        } else {
            null
        }
        lp?.let {
            val oldHeight = lp.height
            val bottomOffset = if (DisplayController.hasNavigationBar()) {
                ScreenInfo.getNavigationBarHeight(context, true)
            } else {
                mContext.resources.getDimensionPixelOffset(R.dimen.dp_25)
            }
            lp.height = oldHeight + bottomOffset
            branchPlaceHolder.layoutParams = lp
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        mViewHeight = h
    }

    fun animateShow() {
        // 0x100000: 引导面板对应的浮层类型
        val opened = getOpenView<PullUpGuidePagePanel>(
            mLauncher, 0x100000
        )
        // Only one panel of this floating type may be open. A second request removes that panel
        // from the layer and returns early.
        if (opened != null) {
            LogUtils.w(TAG, "the panel is showing!")
            mLauncher.dragLayer.removeView(this)
            return
        }
        if (AnimationConstant.isAnimatorRunning(mPanelAnimator)) {
            mPanelAnimator?.cancel()
        }
        // Marks the panel open before the animation starts, so drags and closes are accepted
        // during the slide-in.
        mIsOpen = true
        val workspaceInsets = mLauncher.deviceProfile.config().workspaceInsets
        val params = layoutParams as BaseDragLayer.LayoutParams
        val res = resources
        val bottomMargin = res.getDimensionPixelOffset(R.dimen.folder_recommend_panel_height_trans_y)
        // The start offset is the sum of the dimension, the layout bottom margin and the workspace
        // bottom inset, so the panel begins fully below its resting place and animates to
        // translationY 0 over 420 ms.
        val animShowPanelY = bottomMargin + params.bottomMargin + workspaceInsets.bottom
        val animHideCardY = 0
        val panelAnimator = ObjectAnimator.ofFloat(
            this, "translationY", animShowPanelY.toFloat(), animHideCardY.toFloat()
        )
        panelAnimator.duration = 420L
        panelAnimator.interpolator = AnimationConstant.CURVE_MOVE_EASE
        panelAnimator.start()
        mPanelAnimator = panelAnimator
    }

    override fun onControllerInterceptTouchEvent(ev: MotionEvent?): Boolean {
        ev?.let {
            // Only ACTION_DOWN records the drag origin and resets progress; later events are
            // measured against that point.
            if (ev.action == MotionEvent.ACTION_DOWN) {
                mTouchDownX = ev.x.toInt()
                mTouchDownY = ev.y.toInt()
                mCurProgress = 0.0f
                // 如果触摸位置不在面板内，则关闭面板
                if (!(mLauncher.dragLayer.isEventOverView(this, ev))) {
                    close(true)
                    return true
                }
            }
            // A move is taken as a panel drag only when it heads downward and is steeper than
            // MAX_SWIPE_ANGLE.
            return dragAngleDetect(ev)
        }
        return false
    }

    override fun onControllerTouchEvent(ev: MotionEvent): Boolean {
        val action = ev.action
        val actionMasked = ev.actionMasked
        // The tracker is created lazily, cleared on each new down so an earlier gesture's samples
        // are dropped, and recycled and nulled on up or cancel.
        if (mVelocityTracker != null && actionMasked == MotionEvent.ACTION_DOWN) {
            mVelocityTracker?.clear()
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain()
        }
        mVelocityTracker?.addMovement(ev)
        when (action) {
            MotionEvent.ACTION_MOVE -> {
                handleMove(ev)
                return true
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                mVelocityTracker?.let { tracker ->
                    tracker.computeCurrentVelocity(
                        VELOCITY_UNIT, MAX_VELOCITY.toFloat()
                    )
                    // Velocity comes out in px/s and is divided by 1000 to give px/ms; for example
                    // 3000 px/s becomes 3, which counts as a fling.
                    playAutoTouchUpAnimIfNecessary(tracker.yVelocity / VELOCITY_UNIT)
                    tracker.recycle()
                    mVelocityTracker = null
                }
            }
        }
        return true
    }

    /**
     * 滑角大于MAX_SWIPE_ANGLE 值时，进行响应
     */
    private fun dragAngleDetect(ev: MotionEvent): Boolean {
        // Upward movement never starts a drag. A zero dx is replaced with 1 so dy/dx stays finite:
        // dx 0, dy 5 gives atan(5) ≈ 1.37 rad, above π/3 ≈ 1.047, so it counts, while dx 10, dy 10
        // gives 0.785 and does not.
        if (ev.y < mTouchDownY) {
            return false
        }
        var dx = abs(ev.x - mTouchDownX)
        val dy = abs(ev.y - mTouchDownY)
        if (java.lang.Float.compare(dx, FLOAT_0) == 0) {
            dx = FLOAT_1
        }
        val dragAngle = atan(dy / dx)
        return dragAngle > MAX_SWIPE_ANGLE
    }

    private fun handleMove(ev: MotionEvent) {
        // 如果面板关闭，则下面的步骤无需执行
        if (!isOpen) return
        // Example: with height 800 and the finger 200 px below the down point, progress is 0.25
        // and the panel moves 200 px. Dragging above the down point clamps to 0, and past the full
        // height clamps to 1.
        mCurProgress = (ev.y - mTouchDownY) / mViewHeight
        // 调整 mCurProcess 的边界值
        if (mCurProgress < 0) {
            mCurProgress = 0f
        } else if (mCurProgress > 1) {
            mCurProgress = 1f
        }
        playDragDownAnimWithProgress(mCurProgress)
    }

    private fun playDragDownAnimWithProgress(progress: Float) {
        translationY = mViewHeight * progress
    }

    /**
     * 根据进度，决定播放动画的方式
     */
    private fun playAutoTouchUpAnimIfNecessary(velocityY: Float) {
        // mIsOpen值在handleClose中置为false
        if (!isOpen) {
            return
        }
        // A drag that reached full height removes the panel at once. Zero progress means it never
        // moved, so there is nothing to animate.
        if (mCurProgress >= FLOAT_1) {
            closeComplete()
            return
        }
        if (mCurProgress == FLOAT_0) {
            return
        }
        mAutoAnimEndValue = FLOAT_0
        var animDuration = MIN_FLING_AUTO_ANIM_DURATION
        // Downward speed above 1 px/ms counts as a fling, which always closes; otherwise the panel
        // closes only past half its height and springs back to 0 below that.
        val isFling = velocityY > FLOAT_1
        if (mCurProgress > AUTO_CLOSE_PROGRESS || isFling) {
            mAutoAnimEndValue = FLOAT_1
        }
        if (isFling) {
            // Fling time scales the remaining distance by twice the height over the speed, then is
            // clamped to 250..500 ms. With height 800 and progress 0.4, speed 2 gives 0.6*1600/2 =
            // 480 ms, while speed 5 gives 192 ms, raised to 250.
            animDuration = ((FLOAT_1 - mCurProgress) * (mViewHeight * 2) / velocityY).toInt()
            animDuration = max(animDuration, MIN_FLING_AUTO_ANIM_DURATION)
            animDuration = min(animDuration, MAX_FLING_AUTO_ANIM_DURATION)
        } else {
            if (mCurProgress < AUTO_CLOSE_PROGRESS) {
                // Without a fling, the duration scales with the distance left to travel: progress
                // 0.3 springs back in 400*0.3 = 120 ms, and progress 0.7 slides out in 400*0.3 =
                // 120 ms.
                animDuration = (MAX_AUTO_ANIM_DURATION * mCurProgress).toInt()
            } else {
                animDuration = (MAX_AUTO_ANIM_DURATION * (FLOAT_1 - mCurProgress)).toInt()
            }
        }
        LogUtils.d(
            TAG,
            "playAutoTouchUpAnimationIfNecessary progress:$mCurProgress,velocityY:$velocityY,mMaxHeightDiff:$mViewHeight," + "duration:$animDuration, fling = $isFling, mAutoEndValue = $mAutoAnimEndValue"
        )
        val autoAnimator = ValueAnimator.ofFloat(mCurProgress, mAutoAnimEndValue)
        autoAnimator.duration = animDuration.toLong()
        autoAnimator.interpolator = AnimationConstant.PATH_INTERPOLATOR_4
        autoAnimator.addUpdateListener { valueAnimator ->
            playDragDownAnimWithProgress(valueAnimator.animatedValue as Float)
        }
        autoAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationCancel(animation: Animator) {
                LogUtils.d(TAG, "onAnimationCancel")
                super.onAnimationCancel(animation)
            }

            override fun onAnimationEnd(animation: Animator) {
                LogUtils.d(TAG, "onAnimationEnd mAutoAnimEndValue:$mAutoAnimEndValue")
                // Only an animation that ended at 1 closes the panel, and without animation, since
                // it is already at the bottom; a spring-back to 0 leaves it open.
                if (mAutoAnimEndValue == FLOAT_1) {
                    close(false)
                }
                super.onAnimationEnd(animation)
            }
        })
        autoAnimator.start()
    }

    override fun handleClose(animate: Boolean) {
        LogUtils.d(TAG, "handleClose: animate = $animate")
        // A second close is ignored, because mIsOpen is cleared here before any animation runs.
        if (!isOpen) {
            LogUtils.w(TAG, "handleClose, the panel not open yet!")
            return
        }
        mDialogDismissCallback?.dismiss()
        mCurProgress = FLOAT_0
        mIsOpen = false
        if (AnimationConstant.isAnimatorRunning(mPanelAnimator)) {
            mPanelAnimator?.cancel()
        }
        // 面板收起的动画
        val duration = 240L
        if (animate) {
            val insets = mLauncher.dragLayer.insets
            val start = translationY
            // The end offset adds the height, the bottom margin and the drag layer's bottom inset,
            // so the 240 ms slide ends with the panel fully off screen. closeComplete runs from
            // onAnimationEnd.
            val end = mViewHeight + (layoutParams as BaseDragLayer.LayoutParams).bottomMargin + insets.bottom.toFloat()
            val panelAnimator = ObjectAnimator.ofFloat(this, "translationY", start, end)
            panelAnimator.setDuration(duration)
            panelAnimator.setInterpolator(AnimationConstant.CURVE_MOVE_OUT)
            panelAnimator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    closeComplete()
                }
            })
            panelAnimator.start()
            mPanelAnimator = panelAnimator
        } else {
            closeComplete()
        }
    }

    private fun closeComplete() {
        // Cancels a still-running show or close animation before removal, so no animator keeps
        // writing translationY to the detached view.
        if (AnimationConstant.isAnimatorRunning(mPanelAnimator)) {
            mPanelAnimator?.cancel()
        }
        mLauncher.dragLayer.removeView(this)
        // Only the tips panel records the tips as already seen and stops its looping guide
        // animation.
        if (mViewType == TYPE_PULL_UP_DOMESTIC_TIPS) {
            PullUpOperatorManager.getInstance().alreadyKnowPullUpTips()
            mGuideAnimView?.cancelAnimation()
        }
    }

    fun logActionCommand(command: Int) {
        LogUtils.d(TAG, "logActionCommand")
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        LogUtils.d(
            TAG,
            "onAttachedToWindow mDeclarePanelShowCount = $mDeclarePanelShowCount, mViewType = $mViewType"
        )
        if (mViewType == TYPE_PULL_UP_DOMESTIC_TIPS) {
            // The confirm button closes with animation; the other link opens the launcher mode
            // settings screen.
            findViewById<COUIButton?>(R.id.know_btn)?.setOnClickListener { close(true) }
            findViewById<TextView?>(R.id.find_more_tv)?.setOnClickListener { startLauncherModeActivity() }
            mGuideAnimView = findViewById(R.id.guide_anim_v)
            mGuideAnimView?.let {
                if (COUIDarkModeUtil.a(mContext)) {
                    it.setAnimation(ANIMATION_NIGHTMODE_JSON_FILE)
                } else {
                    it.setAnimation(ANIMATION_JSON_FILE)
                }
                // Playback stops at frame 108 and restarts from the beginning indefinitely, at
                // 0.32 scale; closeComplete is what cancels it.
                it.setMaxFrame(ANIMATION_MAX_FRAME)
                it.scaleX = ANIMATION_SCALE
                it.scaleY = ANIMATION_SCALE
                it.repeatMode = ValueAnimator.RESTART
                it.repeatCount = ValueAnimator.INFINITE
                it.playAnimation()
            }
        }
    }

    private fun startActivitySafely(context: Context, intent: Intent) {
        try {
            // NEW_TASK is added so the start also works from a non-activity context. A missing
            // target is only logged, while other exceptions still propagate.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            LogUtils.e(TAG, "startActivitySafely:Unable to launch. ActivityNotFoundException intent= $intent")
        }
    }

    private fun startLauncherModeActivity() {
        val intent = Intent("com.android.launcher.action.LAUNCHER_MODE_SETTINGS")
        startActivitySafely(mLauncher, intent)
    }

    override fun isOfType(type: Int): Boolean {
        // A bit test rather than equality, so a query passing a mask matches whenever it includes
        // this panel's floating-view bit.
        return (type and 0x100000) != 0
    }

    override fun setWindowInsets(windowInsets: Rect?) {
        LogUtils.d(TAG, "setWindowInsets")
    }
}
