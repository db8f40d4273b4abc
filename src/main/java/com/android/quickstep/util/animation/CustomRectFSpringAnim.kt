package com.android.quickstep.util.animation

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.os.Debug

import com.android.common.LauncherApplication
import com.android.common.config.AnimLogPrinter
import com.android.common.util.AppFeatureUtils
import com.android.common.util.AnimationLogHelper
import com.android.common.util.LauncherAnimConfig
import com.android.common.util.ScreenUtils
import com.android.launcher3.Utilities
import com.android.launcher3.anim.AppLaunchAnimSpeedHandler
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.anim.NullableAnimatorListener
import com.android.launcher3.util.window.RefreshRateTracker
import com.android.quickstep.RecentsAnimationController
import com.android.quickstep.util.SurfaceTransaction
import com.android.quickstep.util.SurfaceTransactionApplier
import com.android.systemui.shared.system.RemoteAnimationTargetCompat
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.LooperExecutor
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.basecommon.util.VelocityUtils
import com.oplus.quickstep.integration.IntegrationRemoteAnimManager
import com.oplus.quickstep.panorama.PanoramaReverseToOpenAnimParams
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.utils.OplusAnimManager
import com.oplus.quickstep.utils.convertLandscapeRectToPortraitIfNeed
import com.oplus.quickstep.utils.convertPortraitRectToLandscapeIfNeed
import com.oplus.systemui.shared.panoramic.AnimationFlag

import java.util.concurrent.atomic.AtomicBoolean
import java.util.function.Consumer

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * The constructor copies both rects, so later changes to the caller's RectF objects have no
 * effect. The alpha PointF is stored by reference, not copied, so setStartAlpha and reverseToOpen
 * write into the caller's object. asyncAnim chooses which executor start() runs the springs on.
 */
class CustomRectFSpringAnim(startRectF: RectF, targetRectF: RectF, alpha: PointF, asyncAnim: Boolean) {
    interface OnAnimUpdateListener {
        /**
         * radio is the frame's height divided by its width, and radius is the corner radius from
         * the radius spring. Every call in this class passes 0f for backgroundBlur.
         */
        fun onUpdate(curRectF: RectF, progress: Float, radio: Float, radius: Float, alpha: Float, backgroundBlur: Float)
    }

    interface OnLogicallyCompleteListener {
        /**
         * Invoked at most once per logical end, because onLogicallyComplete checks and sets
         * mIsLogicallyEnd before it loops over the listeners.
         */
        fun onLogicallyComplete(animation: CustomRectFSpringAnim, canceled: Boolean)
    }

    /**
     * A snapshot produced by copyNextAnimState(breakParam). startRect and targetRect are the live
     * mStartRectF and mTargetRectF objects rather than copies, so they change if this animation is
     * restarted or retargeted. blur is always 0f when this class builds a State.
     */
    data class State(val nextFrameRectF: RectF, val alpha: Float, val radius: Float,
                     val blur: Float, val isWidthAnim: Boolean, val startRect: RectF,
                     val targetRect: RectF, var cropRect: Rect = Rect(), var xOffset: Float = 0f)

    private var flexibleWindowAnimListener: FlexibleWindowAnimatorSet.OnAnimationEndListener? = null
    /**
     * True from initAllAnimations until maybeEnd or the just-notify path clears it. onUpdate
     * ignores frames while it is false. isRunning ORs it with flexibleWindowAnimRunning.
     */
    private var animRunning = false
    private var flexibleWindowAnimRunning = false
    /**
     * Set when the springs finish while the flexible window animation is still running. That
     * animation's end listener then calls maybeEnd to deliver the deferred end callbacks.
     */
    @Volatile
    var animEndPending = false
    var mCanceled = false
    /**
     * Lower bound applied to the width spring value in onUpdate, so it limits both the drawn rect
     * and the progress computed from mWidth.
     */
    private var mMinWidth = 0f
    /**
     * Consumer that executePendingIfNeeded invokes with true and then clears. cancel and skipToEnd
     * both trigger it.
     */
    var mPendingEnd: Consumer<Boolean>? = null
    /**
     * Once justNotifyEndCallback sets this, the later real end sends only onAnimActualEnd, because
     * onAnimationEnd was already delivered early.
     */
    var mJustNotifyEndCallback = false
    /**
     * When true, start() computes frame 0 synchronously on the calling thread before it posts the
     * spring start to the executor.
     */
    var doFirstFrameOnCurrentThread = false
    private var mAnimationId = -1
    private var mMultiDynamicAnimation = MultiDynamicAnimation()
    private var mStartRectF = RectF()
    private var mTargetRectF = RectF()
    /**
     * Tracked Y in the sense of mTracking: the top, centre or bottom edge.
     */
    private var mRectY = 0f
    private var mCenterX = 0f
    /**
     * Width when mIsWithAnim is true, otherwise height. The same spring drives either dimension.
     */
    private var mWidth = 0f
    private var mRectRadius = 0f
    /**
     * Height divided by width of the current frame.
     */
    private var mRadio = 0f
    // 起始速度
    private var mCenterXVelocity = 0f
    private var mRectYVelocity = 0f
    private var mWidthVelocity = 0f
    private var mRectRadiusVelocity = 0f
    private var mRadioVelocity = 0f
    private var mAlpha = 0f
    private var mAlphaVelocity = 0f

    // center x spring
    private var mCenterXStiffness = 200f
    private var mCenterXDamping = 1f
    private var mCenterXMinimumVisibleChange = MINIMUM_VISIBLE_CHANGE
    private var mLastCenterXMinimumVisibleChange = mCenterXMinimumVisibleChange
    private var mCenterXSpringForce = SpringForce()
    private var mCenterXSpringHolder = SpringHolder("centerX", mCenterXSpringForce)

    // tracked y spring
    private var mRectYStiffness = 200f
    private var mRectYDamping = 1f
    private var mRectYMinimumVisibleChange = MINIMUM_VISIBLE_CHANGE
    private var mLastRectYMinimumVisibleChange = mRectYMinimumVisibleChange
    private var mRectYSpringForce = SpringForce()
    private var mRectYSpringHolder = SpringHolder("rectY", mRectYSpringForce)

    // width (or height) spring
    private var mWidthStiffness = 200f
    private var mWidthDamping = 1f
    private var mWidthMinimumVisibleChange = MINIMUM_VISIBLE_CHANGE
    private var mLastWidthMinimumVisibleChange = mWidthMinimumVisibleChange
    private var mWidthSpringForce = SpringForce()
    private var mWidthSpringHolder = SpringHolder("width", mWidthSpringForce)
    /**
     * Chooses which dimension the width spring animates and how calculateFrameRectF turns it back
     * into a rect. It is decided in initAllAnimations unless inherited.
     */
    private var mIsWithAnim = true

    // aspect ratio spring
    private var mRadioStiffness = 200f
    private var mRadioDamping = 1f
    /**
     * A much smaller threshold than the pixel-valued springs, because the ratio is dimensionless.
     * For example, 2.22 to 1.0 is only a 1.22 span.
     */
    private var mRadioMinimumVisibleChange = 0.005f
    private var mLastRadioMinimumVisibleChange = mRadioMinimumVisibleChange
    private var mRadioSpringForce = SpringForce()
    private var mRadioSpringHolder = SpringHolder("radio", mRadioSpringForce)

    // 圆角变化
    private var mRectRadiusStiffness = 200f
    private var mRectRadiusDamping = 1f
    private var mRadiusMinimumVisibleChange = 1f
    private var mLastRadiusMinimumVisibleChange = mRadiusMinimumVisibleChange
    private var mRectRadiusSpringForce = SpringForce()
    private var mRectRadiusSpringHolder = SpringHolder("radius", mRectRadiusSpringForce)

    // 渐现
    private var mAlphaStiffness = 200f
    private var mAlphaDamping = 1f
    private var mAlphaMinimumVisibleChange = 0.05f
    private var mLastAlphaMinimumVisibleChange = mAlphaMinimumVisibleChange
    private var mAlphaSpringForce = SpringForce()
    private var mAlphaSpringHolder = SpringHolder("alpha", mAlphaSpringForce)
    var mStartRadius = 0f
    var mEndRadius = 0f
    var mAnimType = AnimType.SWIPE_TO_HOME
    /**
     * When non-null, it overrides the isWithAnim decision in initAllAnimations. This keeps a
     * follow-up animation from copyNextAnimState in the same width or height mode as its
     * predecessor.
     */
    private var mIsWithAnimInherited: Boolean? = null
    private var mCurrentRectF = RectF()
    private var mCurrentProgress = 0f
    /**
     * Set by diffMinimumVisibleChange and consumed by resetMinimumVisibleChange, so a reset
     * applies only after a diff.
     */
    private var mSetMinVisibleChange = false
    var isTaskViewRect = false

    /**
     * Taken from the animation params and forced to 0 in initAllAnimations when C animation level
     * is enabled.
     */
    private var mAlphaStartDelay: Long = 0
    private val mUpdateListeners = ArrayList<OnAnimUpdateListener>()
    private val logicallyCompleteListeners = ArrayList<OnLogicallyCompleteListener>()

    // 动画是否已逻辑停止，可提前于animRunning:false进行
    @Volatile
    private var mIsLogicallyEnd = false
    private var mAsyncAnimCallbacks = AsyncAnimCallbacks()
    private var mStartAsync = true
    private var mStartFlexibleWindowAnimAsync = true
    private var flexibleWindowAnimation: FlexibleWindowAnimatorSet? = null
    /**
     * When set, the ratio spring is clamped between its start and target values. For example,
     * start 2.22 and target 1.0 keep every frame's ratio within 1.0..2.22.
     */
    var mLimitRadioFlag = false
    private var mStartImmediately = false
    var clipRect = Rect()
    var xOffset = 0f
    private var mIsHomeSwipe = false
    /**
     * Values 0, 1 and 2 make the Y spring follow the top, centre and bottom edge in both
     * getTrackedYFromRect and calculateFrameRectF.
     */
    private var mTracking = 0
    private var mReverseToOpen = false
    /**
     * Progress at the moment reverseToOpen took effect. onUpdate maps the new run's 0..1 progress
     * back down from this value towards 0.
     */
    private var mProgressWhenReverse = 0f
    /**
     * Assigned only in start(). Until then, cancel, skipToEnd and reverseToOpen drop the work they
     * would post, because of the safe-call on execute.
     */
    private var mAnimLooperExecutor: LooperExecutor? = null
    val mAnimEnd = AtomicBoolean(false)
    /**
     * Guards mUpdateListeners between addOnUpdateListener and the dispatch loop in onUpdate.
     */
    private val mLock = Any()
    /**
     * Renames the generated setter on the JVM so that it does not clash with the explicit
     * setFlexibleWindowAnimStartVel(Float) function. The value is passed to prepareAnim, so it
     * must be set before initFlexibleWindowAnim.
     */
    @set:JvmName("flexibleWindowAnimStartVel")
    var flexibleWindowAnimStartVel = 0f
    /**
     * x is the start alpha and y the end alpha of the alpha spring.
     */
    private var mAlphaPair: PointF

    init {
        mStartRectF.set(startRectF)
        mTargetRectF.set(targetRectF)

        mAlphaPair = alpha
        mStartAsync = asyncAnim
        // Registers the six spring holders and routes the multi-animation's update, end and
        // logical-end events back into this instance.
        initProperty()
    }

    /**
     * Pushes only the centre X, Y, width and ratio thresholds into their live holders and
     * recomputes their value thresholds. Radius and alpha keep their current settings.
     * updateMinVisibleChange uses this when the animation is already running.
     */
    private fun applyMinVisibleChangeToHolders() {
        applyMinVisibleChangeToHolder(mCenterXSpringHolder, mCenterXMinimumVisibleChange)
        applyMinVisibleChangeToHolder(mRectYSpringHolder, mRectYMinimumVisibleChange)
        applyMinVisibleChangeToHolder(mWidthSpringHolder, mWidthMinimumVisibleChange)
        applyMinVisibleChangeToHolder(mRadioSpringHolder, mRadioMinimumVisibleChange)
    }

    private fun applyMinVisibleChangeToHolder(
        holder: SpringHolder,
        minVisibleChange: Float
    ) {
        holder.setMinimumVisibleChange(minVisibleChange)
        holder.setValuesThreshold()
    }

    private fun buildVelocityLogStr(): String {
        val builder = java.lang.StringBuilder()
        builder.append("xVelocity=").append(mCenterXVelocity)
        builder.append(" yVelocity=").append(mRectYVelocity)
        builder.append(" widthVelocity=").append(mWidthVelocity)
        builder.append(" radioVelocity=").append(mRadioVelocity)
        builder.append(" radiusVelocity=").append(mRectRadiusVelocity)
        builder.append(" alphaVelocity=").append(mAlphaVelocity)
        return builder.toString()
    }

    /**
     * Rebuilds a rect from spring values. In width mode, with currentX=540, topY=1000, width=400,
     * radio=1.5 and tracking 1, height is 600, top is 700 and the rect is (340,700,740,1300). In
     * height mode, width carries the height, so 600 with radio 1.5 gives w=400, and tracking 2
     * moves top up by 600.
     */
    private fun calculateFrameRectF(
        outRect: RectF,
        currentX: Float,
        topY: Float,
        width: Float,
        radio: Float,
        isAnimUpdate: Boolean = false
    ) {
        val currentRect: RectF = RectF()
        var left: Float = 0f
        var top: Float = topY
        var right: Float = 0f
        var bottom: Float = 0f
        // mTracking: 0 跟踪顶部，1 跟踪中心，其余跟踪底部
        if (mIsWithAnim) {
            val height = radio * width
            when (mTracking) {
                0 -> {
                }
                1 -> {
                    top -= height / 2
                }
                else -> {
                    top -= height
                }
            }
            left = currentX - width / 2
            top = top
            right = left + width
            bottom = top + height
        } else {
            val w = width / radio
            when (mTracking) {
                0 -> {
                }
                1 -> {
                    top -= width / 2
                }
                else -> {
                    top -= width
                }
            }
            left = currentX - w / 2
            top = top
            right = left + w
            bottom = top + width
        }
        currentRect.set(left, top, right, bottom)
        // The correction path applies only to per-frame updates of open-type animations whose
        // previous left edge lies below THRESHOLD_CORRECT_FRAME_BORDER, and not to task-view
        // rects. outRect still holds the previous frame at this point.
        val isCorrectClipBorder = isAnimUpdate && outRect.left < THRESHOLD_CORRECT_FRAME_BORDER && isOpenAnimType(mAnimType) && !isTaskViewRect
        if (needCorrectUpdateRectF && isCorrectClipBorder) {
            // Delegates to the Utilities helper with the previous frame and the newly computed
            // rect. Otherwise the computed rect replaces outRect outright.
            Utilities.correctNextFrameBorderGreaterThanOrEqual(outRect, currentRect)
        } else {
            outRect.set(currentRect)
        }
    }

    /**
     * Locks on the class object, which all instances share. The consumer runs with true and is
     * then cleared, so repeated cancel or skip calls run it at most once per setPendingEnd.
     */
    fun executePendingIfNeeded() {
        LogUtils.d(TAG, "executePendingIfNeeded: ${mPendingEnd != null}")
        synchronized(CustomRectFSpringAnim::class) {
            mPendingEnd?.accept(true)
            mPendingEnd = null
        }
    }

    /**
     * Divides stiffness by the square of the duration scale. A spring's period grows with the
     * inverse square root of stiffness, so this multiplies the duration by the scale. With scale
     * 1, C level enabled and SWIPE_TO_HOME, rate becomes 0.8 and then 0.64, so 200 becomes 312.5.
     * The evaluation case then multiplies rate by 0.36 to 0.2304, giving about 868. A zero scale
     * leaves rate at 1.
     */
    private fun getRateStiffness(stiffness: Float): Float {
        var rate = 1f
        if (0f.compareTo(AppLaunchAnimSpeedHandler.sDurationScale) != 0) {
            rate = if (AppFeatureUtils.isCAnimationLevelEnabled() && mAnimType == AnimType.SWIPE_TO_HOME) {
                AppLaunchAnimSpeedHandler.sDurationScale * 0.8f
            } else {
                AppLaunchAnimSpeedHandler.sDurationScale
            }
            rate *= rate
        }

        if (AppLaunchAnimSpeedHandler.isEvaluationDurationValid()) {
            LogUtils.d(TAG, "Evaluation scene scale the duration")
            rate *= 0.36f
        }
        return stiffness / rate
    }

    /**
     * Must agree with calculateFrameRectF: 0 gives the top, 2 the bottom and anything else the
     * centre.
     */
    private fun getTrackedYFromRect(rectF: RectF): Float {
        return when(mTracking) {
            0 -> rectF.top
            2 -> rectF.bottom
            else -> rectF.centerY()
        }
    }

    private fun inheritIsWidthAnim(inherit: Boolean) {
        mIsWithAnimInherited = inherit
        mIsWithAnim = inherit
    }

    /**
     * Reads the previous animation's live spring velocities, including alpha, which setVelocity
     * never sets. They only take effect when start() runs initAllAnimations on this instance.
     */
    private fun inheritVelocity(lastAnim: CustomRectFSpringAnim) {
        mCenterXVelocity = lastAnim.mCenterXSpringHolder.getVelocity()
        mRectYVelocity = lastAnim.mRectYSpringHolder.getVelocity()
        mWidthVelocity = lastAnim.mWidthSpringHolder.getVelocity()
        mRadioVelocity = lastAnim.mRadioSpringHolder.getVelocity()
        mRectRadiusVelocity = lastAnim.mRectRadiusSpringHolder.getVelocity()
        mAlphaVelocity = lastAnim.mAlphaSpringHolder.getVelocity()
        AnimLogPrinter.b("inheritVelocity, ", buildVelocityLogStr(), TAG)
    }

    /**
     * Called only from start(). It copies configured stiffness, damping, velocities and thresholds
     * into each spring, seeds the start values from mStartRectF and the targets from mTargetRectF,
     * and computes the first rect.
     */
    private fun initAllAnimations() {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG,
                "initAllAnimations #$mAnimationId, startRectF = $mStartRectF, targetRectF = $mTargetRectF, animType = $mAnimType, tracking = $mTracking",
                "mAlphaStartDelay: " + mAlphaStartDelay + ", mAlphaPair=" + mAlphaPair
            )
        }
        // Scales the centre X and width thresholds in proportion to how far each value travels. In
        // width mode with both at 1, a width change of 800 and a centre shift of 400 give
        // widthMiniChange 2. That exceeds 1, so the centre X threshold becomes 1/2*1 = 0.5, never
        // below MINIMUM_VISIBLE_CHANGE. mIsWithAnim here still holds its value from before this
        // call.
        if (LauncherAnimConfig.isAdaptiveLowAnimation() || LauncherAnimConfig.isAdaptiveHighAnimation()) {
            var widthMiniChange = mWidthMinimumVisibleChange
            if (mIsWithAnim) {
                // 防止除0
                if (abs(mTargetRectF.centerX() - mStartRectF.centerX()) >= 1 && (mTargetRectF.width() - mStartRectF.width()) != 0f) {
                    widthMiniChange = abs((mTargetRectF.width() - mStartRectF.width()) * mCenterXMinimumVisibleChange / (mTargetRectF.centerX() - mStartRectF.centerX()))
                }
            } else {
                // The height branch reads the Y spring's final position as it stands before this
                // method sets it further down.
                if ((mRectYSpringForce.getFinalPosition() - getTrackedYFromRect(mStartRectF)) != 0f && (mTargetRectF.height() - mStartRectF.height()) != 0f) {
                    widthMiniChange = abs((mTargetRectF.height() - mStartRectF.height()) * mRectYMinimumVisibleChange / (mRectYSpringForce.getFinalPosition() - getTrackedYFromRect(mStartRectF)))
                }
            }
            if (widthMiniChange > mCenterXMinimumVisibleChange) {
                mCenterXMinimumVisibleChange = (mWidthMinimumVisibleChange / widthMiniChange * mCenterXMinimumVisibleChange).coerceAtLeast(
                    MINIMUM_VISIBLE_CHANGE
                )
            } else {
                mWidthMinimumVisibleChange = widthMiniChange
                mWidthMinimumVisibleChange = mWidthMinimumVisibleChange.coerceAtLeast(
                    MINIMUM_VISIBLE_CHANGE
                )
            }
            LogUtils.i(
                TAG,
                "widthMiniChange: $mWidthMinimumVisibleChange, xMiniChange: $mCenterXMinimumVisibleChange"
            )
        }
        mCenterX = mStartRectF.centerX()
        mCenterXSpringForce.setFinalPosition(mTargetRectF.centerX())
            .setDampingRatio(mCenterXDamping)
            .setStiffness(mCenterXStiffness)
        mCenterXSpringHolder.setStartValue(mCenterX)
            .setStartVelocity(mCenterXVelocity)
            .setMinimumVisibleChange(mCenterXMinimumVisibleChange)
        mRectY = getTrackedYFromRect(mStartRectF)
        mRectYSpringForce.setFinalPosition(getTrackedYFromRect(mTargetRectF))
            .setDampingRatio(mRectYDamping)
            .setStiffness(mRectYStiffness)
        mRectYSpringHolder.setStartValue(mRectY)
            .setStartVelocity(mRectYVelocity)
            .setMinimumVisibleChange(mRectYMinimumVisibleChange)
        mRectRadius = mStartRadius
        mRectRadiusSpringForce.setFinalPosition(mEndRadius)
            .setDampingRatio(mRectRadiusDamping)
            .setStiffness(mRectRadiusStiffness)
        mRectRadiusSpringHolder.setStartValue(mRectRadius)
            .setStartVelocity(mRectRadiusVelocity)
            .setMinimumVisibleChange(mRadiusMinimumVisibleChange)
        // Height over width, or 0 for an empty rect, which keeps a zero width out of the division.
        // A 1080x2400 rect gives about 2.222.
        mRadio = if (!mStartRectF.isEmpty) mStartRectF.height() / mStartRectF.width() else 0f
        var targetRatio = if (!mTargetRectF.isEmpty) mTargetRectF.height() / mTargetRectF.width() else 0f
        mRadioSpringForce.setFinalPosition(targetRatio)
            .setDampingRatio(mRadioDamping)
            .setStiffness(mRadioStiffness)
        mRadioSpringHolder.setStartValue(mRadio)
            .setStartVelocity(mRadioVelocity)
            .setMinimumVisibleChange(mRadioMinimumVisibleChange)
        if (mLimitRadioFlag) {
            mRadioSpringHolder.setMaxValue(max(mRadio, targetRatio))
                .setMinValue(min(mRadio, targetRatio))
        }
        // An inherited mode wins. Otherwise isWithAnim compares the start and target ratios.
        mIsWithAnim = mIsWithAnimInherited ?: isWithAnim(mRadio, targetRatio)
        LogUtils.i(TAG, "mIsWithAnim=$mIsWithAnim,mIsWithAnimInherited=$mIsWithAnimInherited")
        if (mIsWithAnim) {
            mWidth = mStartRectF.width()
            mWidthSpringForce.setFinalPosition(mTargetRectF.width())
                .setDampingRatio(mWidthDamping)
                .setStiffness(mWidthStiffness)
            mWidthSpringHolder.setStartValue(mWidth)
                .setStartVelocity(mWidthVelocity)
                .setMinimumVisibleChange(mWidthMinimumVisibleChange)
        } else {
            mWidth = mStartRectF.height()
            mWidthSpringForce.setFinalPosition(mTargetRectF.height())
                .setDampingRatio(mWidthDamping)
                .setStiffness(mWidthStiffness)
            mWidthSpringHolder.setStartValue(mWidth)
                .setStartVelocity(mWidthVelocity)
                .setMinimumVisibleChange(mWidthMinimumVisibleChange)
        }

        // With C animation level enabled, alpha starts together with the other springs regardless
        // of the configured delay.
        if (AppFeatureUtils.isCAnimationLevelEnabled()) {
            mAlphaStartDelay = 0
        }

        mAlpha = mAlphaPair.x
        mAlphaSpringForce.setFinalPosition(mAlphaPair.y)
            .setDampingRatio(mAlphaDamping)
            .setStiffness(mAlphaStiffness)
        mAlphaSpringHolder.setStartValue(mAlpha)
            .setStartVelocity(mAlphaVelocity)
            .setMinimumVisibleChange(mAlphaMinimumVisibleChange)
            .setStartDelay(mAlphaStartDelay)
        // Gives getCurrentRectF a valid start rect before the first frame. isAnimUpdate is false
        // here, so the border correction is skipped. Setting animRunning afterwards opens onUpdate
        // to frames.
        calculateFrameRectF(mCurrentRectF, mCenterX, mRectY, mWidth, mRadio, false)
        animRunning = true
    }

    private fun initProperty() {
        mMultiDynamicAnimation.addSpringHolderItem(mCenterXSpringHolder)
        mMultiDynamicAnimation.addSpringHolderItem(mRectYSpringHolder)
        mMultiDynamicAnimation.addSpringHolderItem(mWidthSpringHolder)
        mMultiDynamicAnimation.addSpringHolderItem(mRectRadiusSpringHolder)
        mMultiDynamicAnimation.addSpringHolderItem(mRadioSpringHolder)
        mMultiDynamicAnimation.addSpringHolderItem(mAlphaSpringHolder)
        mMultiDynamicAnimation.addUpdateListener(object : MultiDynamicAnimation.OnAnimationUpdateListener {
            override fun onAnimationUpdate(animation: MultiDynamicAnimation) {
                this@CustomRectFSpringAnim.onUpdate()
            }
        })
        mMultiDynamicAnimation.addAnimationEndListener(object : MultiDynamicAnimation.OnAnimationEndListener {
            override fun onAnimationEnd(animation: MultiDynamicAnimation, canceled: Boolean) {
                this@CustomRectFSpringAnim.onAnimationEnded()
            }
        })
        mMultiDynamicAnimation.addAnimLogicEndListener(object : MultiDynamicAnimation.OnLogicallyCompleteListener {
            override fun onLogicallyComplete(animation: MultiDynamicAnimation, canceled: Boolean) {
                this@CustomRectFSpringAnim.mayLogicEnd(canceled)
            }
        })
    }

    /**
     * Open types use width mode when the target is relatively taller (a larger ratio). In the
     * close case the last term requires targetRadio < startRadio, so the first negated term is
     * then always false. The result is true only when the ratio shrinks and either the target
     * width is 0 or the widths differ. For example, 1080x2400 to 200x200 gives ratios 2.22 and
     * 1.0, so width mode.
     */
    private fun isWithAnim(startRadio: Float, targetRadio: Float): Boolean {
        return if (isOpenAnimType(mAnimType)) {
            startRadio < targetRadio
        } else
            (!(targetRadio < startRadio) || mTargetRectF.width() == 0f || mStartRectF.width() != mTargetRectF.width()) && targetRadio < startRadio
    }

    private fun mayLogicEnd(canceled: Boolean) {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "#$mAnimationId mayLogicEnd, mIsLogicallyEnd: $mIsLogicallyEnd, mMultiDynamicAnimation: ${mMultiDynamicAnimation.isLogicEnd()}, flexibleWindowAnimation: ${flexibleWindowAnimation?.isLogicEnd()}, canceled=$canceled"
            )
        }
        // Both the spring set and any flexible window animation must be logically done. Both of
        // their listeners call this, so whichever finishes second fires onLogicallyComplete.
        if (!mIsLogicallyEnd && mMultiDynamicAnimation.isLogicEnd() && ((flexibleWindowAnimation == null) || flexibleWindowAnimation!!.isLogicEnd())) {
            onLogicallyComplete(canceled)
        }
    }

    /**
     * Delivers the end callbacks exactly once. The running flags are cleared before any callback,
     * so a re-entrant call returns at the isRunning check. A canceled run reports cancel, then
     * end, then actual end. The flexible listener is always set together with
     * flexibleWindowAnimation from prepareAnim's pair.
     */
    private fun maybeEnd() {
        if (LogUtils.isLoggableDebug()) {
            LogUtils.d(
                TAG,
                "#$mAnimationId maybeEnd, animRunning: ${isRunning()}, isCancel: $mCanceled"
            )
        }

        if (!isRunning()) return
        animRunning = false
        mAnimEnd.set(true)
        flexibleWindowAnimRunning = false

        // justNotifyEndCallback already sent onAnimationEnd, so only the actual-end notice
        // remains.
        if (mJustNotifyEndCallback) {
            mAsyncAnimCallbacks.onAnimActualEnd(null)
            return
        }
        if (mCanceled) {
            mAsyncAnimCallbacks.onAnimationCancel(null)
        }
        mAsyncAnimCallbacks.onAnimationEnd(null)
        mAsyncAnimCallbacks.onAnimActualEnd(null)

        flexibleWindowAnimListener?.run {
            onAnimationEnd(flexibleWindowAnimation!!, mCanceled)
        }
    }

    private fun onLogicallyComplete(canceled: Boolean) {
        if (mIsLogicallyEnd) return
        mIsLogicallyEnd = true
        for (listener in logicallyCompleteListeners) {
            listener.onLogicallyComplete(this@CustomRectFSpringAnim, canceled)
        }
    }

    /**
     * Runs per spring frame on the animator executor. It stores every spring value, rebuilds
     * mCurrentRectF, then turns the width or height spring into progress.
     */
    private fun onUpdate() {
        if (!animRunning) {
            return
        }
        mCenterX = mCenterXSpringHolder.getValue()
        mRectY = mRectYSpringHolder.getValue()
        // 限制动画过程中的宽度最小值
        mWidth = max(mWidthSpringHolder.getValue(), mMinWidth)
        mRadio = mRadioSpringHolder.getValue()
        mRectRadius = mRectRadiusSpringHolder.getValue()
        mAlpha = mAlphaSpringHolder.getValue()
        calculateFrameRectF(mCurrentRectF, mCenterX, mRectY, mWidth, mRadio, clampedLeftWhenAnimationUpdate)

        // 计算出新进度
        val isRemoteClose = mAnimType == AnimType.SWIPE_TO_HOME || mAnimType == AnimType.SWIPE_TO_HOME_ASSISTANT
        var bestOrigProgress: Float

        if (mIsWithAnim) {
            // Translate width to progress.
            var widthProgressW = if (isRemoteClose) {
                // For remote close types the value is clamped between the target and start sizes
                // before conversion, so spring overshoot past either end does not push the input
                // outside that span.
                Utilities.boundToRange(mWidth, mTargetRectF.width(), mStartRectF.width())
            } else {
                mWidth
            }
            bestOrigProgress = Utilities.getValidProgress(widthProgressW, mStartRectF.width(), mTargetRectF.width())
        } else {
            // Translate height to progress.
            var widthProgressH = if (isRemoteClose) {
                Utilities.boundToRange(mWidth, mTargetRectF.height(), mStartRectF.height())
            } else {
                mWidth
            }
            bestOrigProgress = Utilities.getValidProgress(widthProgressH, mStartRectF.height(), mTargetRectF.height())
        }

       // During a reverse, the new run's 0..1 is mapped onto mProgressWhenReverse..0. With reverse
       // at 0.6, a halfway value of 0.5 becomes 0.3.
       bestOrigProgress = if (mReverseToOpen) {
            Utilities.mapToRange(bestOrigProgress, 0f, 1f, mProgressWhenReverse, 0f, Interpolators.LINEAR)
        } else {
            bestOrigProgress
        }
        val bestProgress = Utilities.boundToRange(bestOrigProgress, 0f, 1f)
        mCurrentProgress = bestProgress
        // Listeners are called while holding mLock. A listener added from another thread waits
        // until this dispatch finishes.
        synchronized(mLock) {
            for (listener in mUpdateListeners) {
                listener.onUpdate(mCurrentRectF, mCurrentProgress, mRadio, mRectRadius, mAlpha, 0f)
            }
        }
    }

    /**
     * 重置最小可视变化值
     */
    private fun resetMinimumVisibleChange() {
        // Pushes the thresholds saved by diffMinimumVisibleChange into all six holders and clears
        // the flag. The mutable threshold fields themselves are not restored here.
        if (mSetMinVisibleChange) {
            mSetMinVisibleChange = false
            mCenterXSpringHolder.setMinimumVisibleChange(mLastCenterXMinimumVisibleChange)
            mRectYSpringHolder.setMinimumVisibleChange(mLastRectYMinimumVisibleChange)
            mRectRadiusSpringHolder.setMinimumVisibleChange(mLastRadiusMinimumVisibleChange)
            mRadioSpringHolder.setMinimumVisibleChange(mLastRadioMinimumVisibleChange)
            mWidthSpringHolder.setMinimumVisibleChange(mLastWidthMinimumVisibleChange)
            mAlphaSpringHolder.setMinimumVisibleChange(mLastAlphaMinimumVisibleChange)
        }
    }

    /**
     * Stores stiffness and damping in fields only. They reach the springs in initAllAnimations or
     * updateSpringParam. GESTURE_TO_DRAG keeps the raw stiffness, and every other type goes
     * through getRateStiffness.
     */
    private fun setSpringHolderParamByType(type: RectAnimType, stiffness: Float, damping: Float) {
        var fixStiffness = (if (mAnimType != AnimType.GESTURE_TO_DRAG) getRateStiffness(stiffness) else stiffness).toDouble()
        when(type) {
            RectAnimType.RECT_CENTER_X -> {
                mCenterXStiffness = fixStiffness.toFloat()
                mCenterXDamping = damping
            }
            RectAnimType.RECT_Y -> {
                mRectYStiffness = fixStiffness.toFloat()
                mRectYDamping = damping
            }
            RectAnimType.RECT_WIDTH -> {
                mWidthStiffness = fixStiffness.toFloat()
                mWidthDamping = damping
            }
            RectAnimType.RECT_RADIUS -> {
                mRectRadiusStiffness = fixStiffness.toFloat()
                mRectRadiusDamping = damping
            }
            RectAnimType.RECT_RADIO -> {
                mRadioStiffness = fixStiffness.toFloat()
                mRadioDamping = damping
            }
            RectAnimType.RECT_ALPHA -> {
                mAlphaStiffness = fixStiffness.toFloat()
                mAlphaDamping = damping
                // Under C animation level the alpha spring ignores the supplied values and the
                // duration scaling, and uses fixed stiffness and damping.
                if (AppFeatureUtils.isCAnimationLevelEnabled()) {
                    mAlphaStiffness = (2000f).toFloat()
                    mAlphaDamping = 1.2f
                }
            }

        }
    }

    /**
     * Open animations use 1px thresholds for centre X and width, and for Y unless the device is an
     * expanded foldable or a tablet. The ratio threshold is tightened for open animations and for
     * wide fold screens. isAnimRunning pushes the new values into the live holders immediately.
     */
    private fun updateMinVisibleChange(isOpenAnim: Boolean, isAnimRunning: Boolean = false) {
        if (isOpenAnim) {
            mCenterXMinimumVisibleChange = 1f
            mRectYMinimumVisibleChange = if (ScreenUtils.isFoldScreenExpanded() || AppFeatureUtils.isTablet()) MINIMUM_VISIBLE_CHANGE else 1f
            mWidthMinimumVisibleChange = 1f
            mRadioMinimumVisibleChange = MINIMUM_RADIO_VISIBLE_CHANGE_FOR_OPEN
            if (isAnimRunning) {
                applyMinVisibleChangeToHolders()
            }
        } else if (ScreenUtils.isFoldScreenInWideSize()) {
            mRadioMinimumVisibleChange = MINIMUM_RADIO_VISIBLE_CHANGE_FOR_OPEN
            if (isAnimRunning) {
                applyMinVisibleChangeToHolder(mRadioSpringHolder, mRadioMinimumVisibleChange)
            }
        }
    }

    /**
     * Duplicate registrations are ignored. The list is not locked, unlike mUpdateListeners.
     */
    fun addAnimLogicEndListener(listener: OnLogicallyCompleteListener) {
        if (!logicallyCompleteListeners.contains(listener)) {
            logicallyCompleteListeners.add(listener)
        }
    }

    /**
     * 添加Anim回调
     */
    fun addAnimatorListener(listener: NullableAnimatorListener?) {
        // A null listener is ignored instead of being passed to the callbacks holder.
        if (listener == null) return
        mAsyncAnimCallbacks.addListeners(listener)
    }

    /**
     * Duplicate registrations are ignored.
     */
    fun addOnUpdateListener(updateListener: OnAnimUpdateListener) {
        synchronized(mLock) {
            if (!mUpdateListeners.contains(updateListener)) {
                mUpdateListeners.add(updateListener)
            }
        }
    }

    /**
     * Does nothing unless running. It marks the run canceled before the pending consumer and
     * maybeEnd run, so both observe mCanceled. The spring stop is posted to the executor that owns
     * the springs, while the end callbacks are delivered from maybeEnd on the calling thread.
     */
    fun cancel() {
        LogUtils.i(TAG, "Cancel RectFSpringAnim, animRunning: ${isRunning()}, type: $mAnimType")
        if (!isRunning()) {
            return
        }
        mCanceled = true
        executePendingIfNeeded()
        mAnimLooperExecutor?.execute { mMultiDynamicAnimation.requestEnd(true) }
        flexibleWindowAnimation?.cancel()
        maybeEnd()
    }

    /**
     * Builds a follow-up animation that starts one frame ahead of this one, sampling each spring
     * after one display frame. The new instance inherits velocities, radius, tracking and width
     * mode, and its alpha runs from the sampled value to newEndAlpha. A translateY of 100 at
     * progress 0.4 shifts the start rect down by 40.
     */
    fun copyNextAnimState(newTargetRectF: RectF,
                          newEndAlpha: Float,
                          translateY: Float = 0f,
                          rotationConversion: RotationConversion = RotationConversion.NONE): CustomRectFSpringAnim {
        LogUtils.i(TAG, "copyNextAnimState, curRect: $mCurrentRectF, rotationConversion: $rotationConversion")
        // Duration of one frame at the current refresh rate, used as the look-ahead for every
        // spring.
        val frameTime = RefreshRateTracker.getSingleFrameMs(LauncherApplication.getAppContext())
        val currentX = mCenterXSpringHolder.getNextFrameValue(frameTime.toLong())
        val topY = mRectYSpringHolder.getNextFrameValue(frameTime.toLong())
        val currentWidth = mWidthSpringHolder.getNextFrameValue(frameTime.toLong())
        val translatedRectRadio = mRadioSpringHolder.getNextFrameValue(frameTime.toLong())
        val currentRectRadius = mRectRadiusSpringHolder.getNextFrameValue(frameTime.toLong())
        val currentAlpha = mAlphaSpringHolder.getNextFrameValue(frameTime.toLong())
        val isWidthAnim = isWidthAnim()
        var frameRectF = RectF()
        calculateFrameRectF(frameRectF, currentX, topY, currentWidth, translatedRectRadio)
        if (translateY != 0f) {
            frameRectF.offset(0f, mCurrentProgress * translateY)
        }
        when(rotationConversion) {
            RotationConversion.TO_LANDSCAPE -> convertPortraitRectToLandscapeIfNeed(frameRectF)
            RotationConversion.TO_PORTRAIT -> convertLandscapeRectToPortraitIfNeed(frameRectF)
            else -> {}
        }
        LogUtils.i(
            TAG,
            "copyNextAnimState, New startRect = $frameRectF, targetRect = $newTargetRectF, radius = $currentRectRadius, alpha = $currentAlpha, isWidthAnim = $isWidthAnim"
        )
        val nextRectFSpringAnim =
            CustomRectFSpringAnim(frameRectF, newTargetRectF, PointF(currentAlpha, newEndAlpha),
                mStartAsync)
        nextRectFSpringAnim.inheritVelocity(this)
        nextRectFSpringAnim.setStartRadius(currentRectRadius)
        nextRectFSpringAnim.setTracking(mTracking)
        nextRectFSpringAnim.inheritIsWidthAnim(isWidthAnim)
        return nextRectFSpringAnim
    }

    /**
     * 根据动画细微差异动态调整最小可视变化值
     */
    fun diffMinimumVisibleChange(
        centerX: Float,
        rectY: Float,
        width: Float,
        radio: Float,
        radius: Float,
        alpha: Float
    ) {
        // Adds each delta to its threshold, floored at 0. Current 1 with delta -0.5 gives 0.5, and
        // delta -2 gives 0. The previous values are saved first so resetMinimumVisibleChange can
        // restore them. New values reach the holders only when initAllAnimations runs.
        mSetMinVisibleChange = true
        // record last minimum visible changes
        mLastCenterXMinimumVisibleChange = mCenterXMinimumVisibleChange
        mLastRectYMinimumVisibleChange = mRectYMinimumVisibleChange
        mLastWidthMinimumVisibleChange = mWidthMinimumVisibleChange
        mLastRadioMinimumVisibleChange = mRadioMinimumVisibleChange
        mLastRadiusMinimumVisibleChange = mRadiusMinimumVisibleChange
        mLastAlphaMinimumVisibleChange = mAlphaMinimumVisibleChange

        // apply the differences, never below zero
        mCenterXMinimumVisibleChange =
            (mCenterXMinimumVisibleChange + centerX).coerceAtLeast(0f)
        mRectYMinimumVisibleChange =
            (mRectYMinimumVisibleChange + rectY).coerceAtLeast(0f)
        mWidthMinimumVisibleChange =
            (mWidthMinimumVisibleChange + width).coerceAtLeast(0f)
        mRadioMinimumVisibleChange =
            (mRadioMinimumVisibleChange + radio).coerceAtLeast(0f)
        mRadiusMinimumVisibleChange =
            (mRadiusMinimumVisibleChange + radius).coerceAtLeast(0f)
        mAlphaMinimumVisibleChange =
            (mAlphaMinimumVisibleChange + alpha).coerceAtLeast(0f)
    }

    fun getAnimType(): AnimType {
        return mAnimType
    }

    fun getAnimationId(): Int {
        return mAnimationId
    }

    fun getCurrentProgress(): Float {
        return mCurrentProgress
    }

    fun getCurrentRadius(): Float {
        val frameTime = RefreshRateTracker.getSingleFrameMs(LauncherApplication.getAppContext())
        // Predicts the radius one frame ahead, unlike mRectRadius, which holds the value from the
        // last onUpdate.
        val currentRectRadius = mRectRadiusSpringHolder.getNextFrameValue(frameTime.toLong())
        return currentRectRadius.toFloat()
    }

    fun getCurrentRectF(): RectF {
        return mCurrentRectF
    }

    // Property form for Kotlin callers; the JVM name keeps clear of the function above.
    @get:JvmName("currentRectFOf")
    val currentRectF: RectF
        get() = mCurrentRectF

    val endRect: RectF
        get() = RectF(mTargetRectF)

    fun getFlexibleWindowAnim(): FlexibleWindowAnimatorSet? {
        return flexibleWindowAnimation
    }

    val openingWindowProgress: Float
        get() {
            // Progress seen from the opening window. During a reverse, mCurrentProgress falls
            // towards 0, so 0.3 is reported as 0.7.
            val currentWindowProgress = if (isReverseToOpen()) 1f - mCurrentProgress else mCurrentProgress
            LogUtils.v(TAG, "getCurrentProgress: " + currentWindowProgress + ", animId: " + mAnimationId)
            return currentWindowProgress
        }

    val startRect: RectF
        get() = RectF(mStartRectF)

    fun hasCanceled(): Boolean {
        return mCanceled
    }

    /**
     * Must be called before start() for start() to launch the flexible window animation. The
     * prepared animation and its end listener come as a pair from the panorama runner. The
     * listeners below keep flexibleWindowAnimRunning, mIsLogicallyEnd and deferred ending in step
     * with the springs.
     */
    fun initFlexibleWindowAnim(
        animScene: AnimationFlag,
        flexibleApp: Array<RemoteAnimationTargetCompat>?,
        applier: SurfaceTransactionApplier? = null,
        recentsController: RecentsAnimationController? = null
    ) {
        val instance = PanoramaUtil.getPanoramaAnimRunner()
        instance.prepareAnim(flexibleApp, animScene, applier, flexibleWindowAnimStartVel)?.run {
            flexibleWindowAnimation = first
            flexibleWindowAnimListener = second
        }
        flexibleWindowAnimation?.addAnimStartListener(object :
            FlexibleWindowAnimatorSet.OnAnimationStartListener {
            override fun onAnimationStart(animation: FlexibleWindowAnimatorSet, isReverse: Boolean) {
                LogUtils.i(
                    TAG,
                    "#$mAnimationId flexible window anim start, isRecerse=$isReverse"
                )
                // A reverse run of the flexible animation makes this instance count as running
                // again and re-arms logical completion.
                if (isReverse) {
                    flexibleWindowAnimRunning = true
                    mIsLogicallyEnd = false
                }
            }

        })
        flexibleWindowAnimation?.addAnimEndListener(object : FlexibleWindowAnimatorSet.OnAnimationEndListener {
            override fun onAnimationEnd(animation: FlexibleWindowAnimatorSet, cancel: Boolean) {
                AnimLogPrinter.a(
                    "#",
                    mAnimationId,
                    " flexible window anim ended.",
                    TAG
                )
                // On end, the first target whose app exceeds the panoramic limit is hidden and its
                // task is removed through the recents controller, when one was given.
                flexibleApp?.run {
                    val removeTargetApp =
                        flexibleApp.firstOrNull { it.panoramicAppInfo.isExceedLimitPanoramicApp() }
                    removeTargetApp?.run {
                        LogUtils.i(
                            TAG,
                            "moveTaskToBack: taskId:$taskId, recentsController=$recentsController"
                        )
                        // Alpha 0 and hide are applied in one immediately applied transaction, and
                        // only when the leash is still valid.
                        leash?.takeIf { it.isValid() }?.run {
                                val t = SurfaceTransaction()
                                t.forSurface(this).setAlpha(0f).setHide()
                                t.getTransaction().apply()
                            }
                        recentsController?.removeTaskByTaskId(taskId)
                    }
                }

                flexibleWindowAnimRunning = false
                // 主动画结束时流体窗口动画尚未结束会挂起，在这里触发实际的结束
                if (animEndPending) {
                    maybeEnd()
                }
            }
        })
        flexibleWindowAnimation?.addAnimLogicEndListener(object :
            FlexibleWindowAnimatorSet.OnLogicallyCompleteListener {
            override fun onLogicallyComplete(
                animation: FlexibleWindowAnimatorSet,
                canceled: Boolean
            ) {
                mayLogicEnd(canceled)
            }

        })
    }

    fun isAsyncAnim(): Boolean {
        return mStartAsync
    }

    fun isEnded(): Boolean {
        return mAnimEnd.get()
    }

    fun isJustNotifyEndCallback(): Boolean {
        return mJustNotifyEndCallback
    }

    fun isLogicEnd(): Boolean {
        return mIsLogicallyEnd
    }

    fun isNotRunning(): Boolean {
        // True when either the combined running flag or the multi-animation itself reports
        // stopped, so it can be true while the flexible window animation still runs.
        return !isRunning() || !mMultiDynamicAnimation.isRunning()
    }

    fun isRectTooClose(
        rect1: RectF,
        rect2: RectF
    ): Boolean {
        // All four edges must differ by less than the centre X threshold. With 0.1, rects whose
        // edges are 0.05px apart count as too close.
        val softThreshold = mCenterXMinimumVisibleChange
        return (Math.abs(rect1.left.minus(rect2.left)) < softThreshold) &&
            (Math.abs(rect1.top.minus(rect2.top)) < softThreshold) &&
            (Math.abs(rect1.right.minus(rect2.right)) < softThreshold) &&
            (Math.abs(rect1.bottom.minus(rect2.bottom)) < softThreshold)
    }

    fun isReverseToOpen(): Boolean {
        return mReverseToOpen
    }

    fun isRunning(): Boolean {
        return animRunning || flexibleWindowAnimRunning
    }

    fun isWidthAnim(): Boolean {
        return mIsWithAnim
    }

    /**
     *
     * 通知anim执行已结束，但是不需要等待最后一帧结束，当前值就是最后一帧值，并且中断其他线程回调以防干扰
     */
    fun justNotifyEndCallback() {
        // Sends onAnimationEnd immediately, treating the current values as final. It does not stop
        // the springs. When they finish, onAnimationEnded only clears the running state and sends
        // the actual-end notice.
        if (!isRunning()) {
            return
        }
        mJustNotifyEndCallback = true
        mAsyncAnimCallbacks.onAnimationEnd(null)
    }

    /**
     * Converts a width velocity into a ratio velocity with the same share of its total travel.
     * With widthVelocity 0.5, widths 1080 to 540 and ratios 2.222 to 1.852, the normalized value
     * is 0.5*1000/540 ≈ 0.926 and the ratio velocity is 0.370*0.926 ≈ 0.343. That is limited by
     * maxRadioVelocity, divided by 1000 and signed like the input.
     */
    fun mapRatioVelocity(widthVelocity: Float, maxRadioVelocity: Float): Float {
        if (widthVelocity == 0f) return 0f
        val normalizedVelocity =
            Math.abs(widthVelocity * 1000 / Math.abs(mTargetRectF.width() - mStartRectF.width()))
        val radioVelocity =
            Math.abs(mTargetRectF.height() / mTargetRectF.width() - mStartRectF.height() / mStartRectF.width()) * normalizedVelocity
        return Math.copySign(VelocityUtils.limitVelocity(radioVelocity, maxRadioVelocity) / 1000, widthVelocity)
    }

    fun onAnimationEnded() {
        AnimationLogHelper.b(
            "#",
            mAnimationId,
            " onAnimationEnded",
            TAG
        )
        // In just-notify mode the end callback was already sent, so only the actual end remains.
        // It is guarded by animRunning so it happens once.
        if (mJustNotifyEndCallback) {
            if (animRunning) {
                animRunning = false
                mAnimEnd.set(true)
                mAsyncAnimCallbacks.onAnimActualEnd(null)
            }
            return
        }
        // The flexible window animation still runs, so ending is deferred to its end listener.
        if (flexibleWindowAnimRunning) {
            animEndPending = true
        } else {
            maybeEnd()
        }
    }

    /**
     * 从当前的监听列表中去除指定的监听
     */
    fun removeAnimatorListener(listener: NullableAnimatorListener?) {
        // Removal is handed straight to the callbacks holder, including a null listener.
        mAsyncAnimCallbacks.removeListener(listener)
    }

    /**
     * Moves the start of the springs without touching their targets or velocities and without
     * changing width or height mode. A negative newStartRadius keeps the current radius and its
     * spring start.
     */
    fun restartFromNewRect(newStartRect: RectF, newStartRadius: Float = -1f) {
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                TAG,
                "restartFromNewRect, curRect: $mCurrentRectF, newStartRect: $newStartRect, newStartRadius: $newStartRadius, animRunning: $animRunning， mIsWithAnim: $mIsWithAnim"
            )
        }
        mStartRectF.set(newStartRect)
        //重置起始圆角
        if (newStartRadius >= 0) {
            mStartRadius = newStartRadius
        }
        val currentX = newStartRect.centerX()
        val topY = getTrackedYFromRect(newStartRect)
        // Uses the already chosen width or height mode, so the value matches what the width spring
        // animates.
        val currentWidth = if (mIsWithAnim) newStartRect.width() else newStartRect.height()
        val translatedRectRadio = if (!newStartRect.isEmpty) newStartRect.height() / newStartRect.width() else 0f
        mCenterX = currentX
        mRectY = topY
        mWidth = currentWidth
        mRadio = translatedRectRadio
        //设置当前的圆角
        if (newStartRadius >= 0) {
            mRectRadius = newStartRadius
        }
        mCenterXSpringHolder.setStartValue(currentX)
        mRectYSpringHolder.setStartValue(topY)
        mWidthSpringHolder.setStartValue(currentWidth)
        mRadioSpringHolder.setStartValue(translatedRectRadio)
        if (newStartRadius >= 0) {
            mRectRadiusSpringHolder.setStartValue(mRectRadius)
        }
        //更新当前最新状态
        calculateFrameRectF(mCurrentRectF, mCenterX, mRectY, mWidth, mRadio, false)
    }

    /**
     * 反向打开
     */
    fun reverseToOpen(targetRectF: RectF,
                      targetRadius: Float,
                      afterReverse: Runnable,
                      isRemoteReverse: Boolean = false,
                      finishCallback: Runnable? = null,
                      clientReuseIconSurface: Runnable? = null,
                      startAnim: Boolean = true,
                      panoramaReverseToOpenAnimParams: PanoramaReverseToOpenAnimParams? = null
    ): Runnable {
        // Retargets the running animation so it heads back open towards targetRectF. It returns a
        // runnable that performs the switch on the animator executor. When startAnim is false, the
        // caller must run that runnable later. Reset thresholds come first so the reverse starts
        // from the values saved before any diff.
        resetMinimumVisibleChange()
        val existingAnimClient = IntegrationRemoteAnimManager.INSTANCE.get().existingAnimClient()
        // Must run on the animator executor, because it rewrites spring targets and stiffness that
        // the frame loop reads.
        val reverseOpts = Runnable {
            val animEnded = isNotRunning()
            LogUtils.i(TAG, "reverseToOpen, curRectF: $mCurrentRectF, curRadius=$mRectRadius, radio=$mRadio, alpha=$mAlpha, animEnded = $animEnded, flexibleWindowAnimRunning = $flexibleWindowAnimRunning, curProgress=$mCurrentProgress, targetRectF=$targetRectF, panoramaReverseToOpenAnimParams=$panoramaReverseToOpenAnimParams")
            // Already finished: the flexible window reverse is handed over only if that animation
            // still runs, the transition id is cleared, and finishCallback runs.
            if (animEnded) {
                if (flexibleWindowAnimRunning) {
                    PanoramaUtil.getPanoramaAnimRunner().reverseToOpen(flexibleWindowAnimation, panoramaReverseToOpenAnimParams)
                }
                OplusAnimManager.setReverseToOpenTransitionId(-1)
                finishCallback?.run()
                return@Runnable
            }
            clientReuseIconSurface?.run()
            val mainExecutor = Executors.MAIN_EXECUTOR
            mainExecutor.executeAtFrontOfQueueAsynchronously {
                OplusAnimManager.getAnimController().revertRecentsAnimation(this@CustomRectFSpringAnim, existingAnimClient)
            }
            finishCallback?.run()
            // Progress is captured before mReverseToOpen is set, so onUpdate maps the new run
            // downward from this value.
            mProgressWhenReverse = mCurrentProgress
            mReverseToOpen = true
            setStartRadius(mRectRadius)
            setEndRadius(targetRadius)
            mStartRectF.set(mCurrentRectF)
            mTargetRectF.set(targetRectF)
            // Writes into the shared alpha PointF: the reverse fades from the current alpha to
            // fully opaque.
            mAlphaPair.apply {
                x = mAlpha
                y = 1f
            }

            // isReverse true pushes the open-type thresholds into the live holders right away.
            setAnimParamByType(
                if (isRemoteReverse) AnimType.REVERSE_TO_OPEN_REMOTE
                else AnimType.REVERSE_TO_OPEN,
                true
            )

            // Copies the stiffness and damping that setAnimParamByType just stored into the live
            // springs before their final positions are changed.
            updateSpringParam()
            mCenterXSpringForce.setFinalPosition(mTargetRectF.centerX())
            mRectYSpringForce.setFinalPosition(getTrackedYFromRect(mTargetRectF))
            mRectRadiusSpringForce.setFinalPosition(targetRadius)
            val targetRatio = if (!mTargetRectF.isEmpty) mTargetRectF.height() / mTargetRectF.width() else 0f
            if (mLimitRadioFlag) {
                mRadioSpringHolder.setMaxValue(max(mRadio, targetRatio))
                    .setMinValue(min(mRadio, targetRatio))
            }
            // The width spring's target follows the mode chosen at start: width in width mode,
            // otherwise height.
            val endValue = if (mIsWithAnim) mTargetRectF.width() else mTargetRectF.height()
            mWidthSpringForce.setFinalPosition(endValue)
            mRadioSpringForce.setFinalPosition(targetRatio)
            mAlphaSpringForce.setFinalPosition(mAlphaPair.y)
            PanoramaUtil.getPanoramaAnimRunner().reverseToOpen(flexibleWindowAnimation, panoramaReverseToOpenAnimParams)
            // afterReverse is posted to the main thread only after all springs have new targets.
            mainExecutor.post(afterReverse)
        }
        // 在动画线程执行
        val flagRunnable = Runnable { mAnimLooperExecutor?.execute(reverseOpts) }
        if (startAnim) {
            flagRunnable.run()
        }
        return flagRunnable
    }

    /**
     * 根据type设置弹簧动画效果，初始化对应的参数
     */
    fun setAnimParamByType(animType: AnimType, isReverse: Boolean = false) {
        // Each parameter pair is read as stiffness at index 0 and damping at index 1. mAnimType is
        // set first because getRateStiffness and setSpringHolderParamByType both read it. Call
        // this before start(), or follow it with updateSpringParam while running.
        mAnimType = animType
        mAsyncAnimCallbacks.setAnimType(animType)
        mAsyncAnimCallbacks.setIsHomeSwipe(mIsHomeSwipe)
        val params = AnimParamProvider.get(animType)
        setSpringHolderParamByType(RectAnimType.RECT_CENTER_X, params.centerXParam[0], params.centerXParam[1])
        setSpringHolderParamByType(RectAnimType.RECT_Y, params.rectYParam[0], params.rectYParam[1])
        setSpringHolderParamByType(RectAnimType.RECT_WIDTH, params.widthParam[0], params.widthParam[1])
        setSpringHolderParamByType(RectAnimType.RECT_RADIUS, params.radiusParam[0], params.radiusParam[1])
        setSpringHolderParamByType(RectAnimType.RECT_RADIO, params.rectRadioParam[0], params.rectRadioParam[1])
        setSpringHolderParamByType(RectAnimType.RECT_ALPHA, params.alphaParam[0], params.alphaParam[1])
        mAlphaStartDelay = params.alphaStartDelay

        // Open types, including REVERSE_TO_OPEN, get the tighter open thresholds.
        updateMinVisibleChange(AnimationRecord.isOpenAnim(mAnimType) || animType == AnimType.REVERSE_TO_OPEN, isReverse)
    }


    /**
     * Like setAnimParamByType but leaves mAnimType unchanged, so stiffness scaling follows the
     * previously set type. Thresholds are overridden only by positive values, and the ratio and
     * alpha thresholds are never touched here.
     */
    fun setAnimParams(animParams: AnimParamProvider.AnimParams) {
        setSpringHolderParamByType(RectAnimType.RECT_CENTER_X, animParams.centerXParam[0], animParams.centerXParam[1])
        setSpringHolderParamByType(RectAnimType.RECT_Y, animParams.rectYParam[0], animParams.rectYParam[1])
        setSpringHolderParamByType(RectAnimType.RECT_WIDTH, animParams.widthParam[0], animParams.widthParam[1])
        setSpringHolderParamByType(RectAnimType.RECT_RADIUS, animParams.radiusParam[0], animParams.radiusParam[1])
        setSpringHolderParamByType(RectAnimType.RECT_RADIO, animParams.rectRadioParam[0], animParams.rectRadioParam[1])
        setSpringHolderParamByType(RectAnimType.RECT_ALPHA, animParams.alphaParam[0], animParams.alphaParam[1])
        mAlphaStartDelay = animParams.alphaStartDelay
        if (animParams.centerXMinVisibleChange > 0f) {
            mCenterXMinimumVisibleChange = animParams.centerXMinVisibleChange
        }
        if (animParams.rectYMinVisibleChange > 0f) {
            mRectYMinimumVisibleChange = animParams.rectYMinVisibleChange
        }
        if (animParams.widthMinVisibleChange > 0f) {
            mWidthMinimumVisibleChange = animParams.widthMinVisibleChange
        }
        if (animParams.radiusMinVisibleChange > 0f) {
            mRadiusMinimumVisibleChange = animParams.radiusMinVisibleChange
        }
    }

    /**
     * 设置动画id
     */
    fun setAnimationId(animationId: Int) {
        mAnimationId = animationId
        // Also passed to the callbacks holder so both report the same id.
        mAsyncAnimCallbacks.setAnimationId(animationId)
    }

    fun setAsyncStart(asyncAnim: Boolean){
        mStartAsync = asyncAnim
    }

    /**
     * 设置动画的终态半径
     */
    fun setEndRadius(endRadius: Float) {
        LogUtils.i(TAG, "setEndRadius = $endRadius")
        // Infinite or NaN radii are ignored so they never reach a spring target. The same guard is
        // in setStartRadius.
        if (endRadius.isInfinite() || endRadius.isNaN()) {
            return
        }
        mEndRadius = endRadius
    }

    /**
     * 重置动画的终态EndRectF
     */
    fun setEndTargetRectF(rectF: RectF) {
        // Changes only the stored target used by initAllAnimations and progress. Running springs
        // keep their targets unless updateEndTargetRectF is also called.
        mTargetRectF.set(rectF)
    }

    fun setFlexibleWindowAnimStartVel(yVelocity: Float) {
        // Scaled by VELOCITY_UNITS, as setVelocity does. For example, 2 becomes 2000.
        flexibleWindowAnimStartVel =
            yVelocity * VELOCITY_UNITS
    }

    fun setIsHomeSwipe(isHome: Boolean) {
        this.mIsHomeSwipe = isHome
    }

    fun setMinWidth(minWidth:Float){
        mMinWidth = minWidth
    }

    fun setPendingEnd(pendingEnd: Consumer<Boolean>?) {
        mPendingEnd = pendingEnd
    }

    /**
     * 设置动画的初始透明度
     */
    fun setStartAlpha(alpha: Float) {
        // Writes into the PointF supplied at construction. It takes effect when start() seeds the
        // alpha spring.
        mAlphaPair.x = alpha
    }

    fun setStartFlexibleAnimAsync(asyncAnim: Boolean){
        mStartFlexibleWindowAnimAsync = asyncAnim
    }

    /**
     * 设置动画立即启动标志
     */
    fun setStartImmediately(startImmediately: Boolean) {
        mStartImmediately = startImmediately
    }

    /**
     * 设置动画的起始半径
     */
    fun setStartRadius(startRadius: Float) {
        LogUtils.i(TAG, "setStartRadius = $startRadius")
        if (startRadius.isInfinite() || startRadius.isNaN()) {
            return
        }
        mStartRadius = startRadius
    }

    fun setTracking(tracking: Int) {
        mTracking = tracking
    }

    /**
     * 结束动画
     */
    fun skipToEnd() {
        // Same sequence as cancel, except mCanceled stays false and the springs and flexible
        // animation are driven to their end values instead of cancelled.
        LogUtils.i(
            TAG,
            "End RectFSpringAnim, animRunning: ${isRunning()}, type: $mAnimType, caller: ${
                Debug.getCallers(7)
            }"
        )
        if (!isRunning()) {
            return
        }
        executePendingIfNeeded()
        mAnimLooperExecutor?.execute { mMultiDynamicAnimation.requestEnd(false) }
        flexibleWindowAnimation?.end()
        maybeEnd()
    }

    /**
     * The order matters. Springs are seeded, frame 0 may be computed synchronously, and the
     * multi-animation starts on the chosen executor, where logical end is also cleared. The start
     * callback fires next, and a system with animations disabled jumps straight to the end. The
     * flexible window animation, if prepared, starts last.
     */
    fun start() {
        initAllAnimations()
        // 如果需要使用第一帧值要阻塞的逻辑
        if (doFirstFrameOnCurrentThread) {
            LogUtils.i(TAG, "doFirstFrameOnCurrentThread...")
            mMultiDynamicAnimation.doAnimationFrame(0)
        }
        val execOn: LooperExecutor? = if (mStartAsync) OplusExecutors.ANIM_EXECUTOR else Executors.MAIN_EXECUTOR
        mAnimLooperExecutor = execOn
        execOn?.execute {
            mMultiDynamicAnimation.start(mStartImmediately)
            mIsLogicallyEnd = false
        }
        mAsyncAnimCallbacks.onAnimationStart(null)
        if (AppLaunchAnimSpeedHandler.isSystemDisableAnimation()) {
            skipToEnd()
        }

        flexibleWindowAnimation?.run {
            start(
                mAnimType != AnimType.GESTURE_TO_DRAG && mStartFlexibleWindowAnimAsync
            )
            flexibleWindowAnimRunning = true
            mIsLogicallyEnd = false
        }
    }

    /**
     * 更新动画的终态EndRectF
     */
    fun updateEndTargetRectF(targetRectF: RectF, endRadius: Float) {
        // Retargets the live springs mid-flight. mTargetRectF is not changed, so progress is still
        // measured against the original target. An endRadius of -1 keeps the current radius
        // target. Alpha and the ratio clamp bounds stay as they were.
        val targetCenterX = targetRectF.centerX()
        val targetRectY = getTrackedYFromRect(targetRectF)
        val targetRectWidth = targetRectF.width()
        val targetRectHeight = targetRectF.height()

        mCenterXSpringForce.setFinalPosition(targetCenterX)
        mRectYSpringForce.setFinalPosition(targetRectY)
        val endValue = if (mIsWithAnim) targetRectWidth else targetRectHeight
        mWidthSpringForce.setFinalPosition(endValue)

        if (endRadius != -1f) {
            mRectRadiusSpringForce.setFinalPosition(endRadius)
        }

        val targetRatio = if (!targetRectF.isEmpty) targetRectF.height() / targetRectF.width() else 0f
        mRadioSpringForce.setFinalPosition(targetRatio)
    }

    /**
     * 更新属性动画的状态
     */
    fun updateSpringParam() {
        // Pushes the stored stiffness and damping into all six springs without changing their
        // positions or targets.
        LogUtils.i(
            TAG,
            "updateSpringParam"
        )
        mCenterXSpringForce.setDampingRatio(mCenterXDamping).setStiffness(mCenterXStiffness)
        mRectYSpringForce.setDampingRatio(mRectYDamping).setStiffness(mRectYStiffness)
        mWidthSpringForce.setDampingRatio(mWidthDamping).setStiffness(mWidthStiffness)
        mRectRadiusSpringForce.setDampingRatio(mRectRadiusDamping).setStiffness(mRectRadiusStiffness)
        mRadioSpringForce.setDampingRatio(mRadioDamping).setStiffness(mRadioStiffness)
        mAlphaSpringForce.setDampingRatio(mAlphaDamping).setStiffness(mAlphaStiffness)
    }

    /**
     * 设置初始速度
     *
     * @param xVelocity      x轴速度
     * @param yVelocity      y轴速度
     * @param widthVelocity  矩形宽度速度
     * @param radiusVelocity 矩形圆角速度
     * @param radioVelocity  矩形宽高比速度
     */
    fun setVelocity(
        xVelocity: Float,
        yVelocity: Float,
        widthVelocity: Float,
        radiusVelocity: Float,
        radioVelocity: Float
    ) {
        // Every component is multiplied by VELOCITY_UNITS, so 0.5 becomes 500. Alpha velocity is
        // not set here and stays whatever it was.
        mCenterXVelocity = xVelocity * VELOCITY_UNITS
        mRectYVelocity = yVelocity * VELOCITY_UNITS
        mWidthVelocity = widthVelocity * VELOCITY_UNITS
        mRectRadiusVelocity = radiusVelocity * VELOCITY_UNITS
        mRadioVelocity = radioVelocity * VELOCITY_UNITS
        AnimLogPrinter.b(
            "setVelocity = ",
            buildVelocityLogStr(),
            TAG
        )
    }

    fun getScaleInScreen(screenSize: Int): Float {
        // Non-positive sizes return 1 instead of dividing.
        if (screenSize <= 0) return 1f
        LogUtils.d(TAG, "screenSize:$screenSize + centerY：${mTargetRectF.centerY()}")
        // Target centre Y as a fraction of the screen size. 1200 on 2400 gives 0.5, and values
        // outside 0..1 fall back to 1.
        val scale = mTargetRectF.centerY() / screenSize
        return if (scale in 0f..1f) scale else 1f;
    }

    /**
     * Computes the would-be first frame from the start state without running the springs. It maps
     * that frame through homeToAppWindowRectMap into window coordinates, updates the helper's
     * crop, and writes position, scale, radius, alpha and clip into breakParam. Called before
     * start(), mIsWithAnim is still the default or inherited mode.
     */
    fun initFirstFrameForBreakScene(
        breakParam: RemoteAnimationTargetCompat.BreakParam?,
        transformHelper: RectTransformHelper,
        homeToAppWindowRectMap: Matrix,
        transformParams: RectTransformHelper.TransformParams
    ) {
        if (breakParam == null) {
            LogUtils.e(TAG, "Null break param")
            return
        }
        val currentX = mStartRectF.centerX()
        val topY = getTrackedYFromRect(mStartRectF)
        val currentWidth = if (mIsWithAnim) mStartRectF.width() else mStartRectF.height()
        val translatedRectRadio = if (!mStartRectF.isEmpty) mStartRectF.height() / mStartRectF.width() else 0f
        val startRadius = mStartRadius
        val startAlpha = mAlphaPair.x
        val firstFrameRectF = RectF()
        calculateFrameRectF(firstFrameRectF, currentX, topY, currentWidth, translatedRectRadio)
        LogUtils.i(TAG, "initFirstFrameForBreakScene, firstFrameRectF: $firstFrameRectF, radius: $mStartRadius, alpha: $startAlpha")
        val windowRectF = RectF()
        homeToAppWindowRectMap.mapRect(windowRectF, firstFrameRectF)
        transformHelper.updateWindowCropRect(transformParams, windowRectF)
        breakParam.updateBreakParam(
            windowRectF.left,
            windowRectF.top,
            transformHelper.calculateWindowScale(transformParams, windowRectF),
            startRadius,
            startAlpha,
            transformHelper.clipRect,
            transformParams.windowRadiusWeight,
            transformParams.windowCornerVersion
        )
    }

    /**
     * Prefers the next-frame rect, alpha and radius already recorded in breakParam when that rect
     * is non-empty. Otherwise it predicts each spring one frame ahead, as the other overload does,
     * but returns a State instead of a new animation.
     */
    fun copyNextAnimState(breakParam: RemoteAnimationTargetCompat.BreakParam? = null): State {
        LogUtils.i(TAG, "copyNextAnimState, curRect: $mCurrentRectF, breakParam: $breakParam")
        val nextFrameRectF = breakParam?.nextFrameRectF
        val state = if (breakParam != null && nextFrameRectF != null && !nextFrameRectF.isEmpty) {
            LogUtils.i(TAG, "copyNextAnimState, copy from breakParam")
            val frameRectF = RectF()
            frameRectF.set(breakParam.nextFrameRectF)
            State(frameRectF, breakParam.alpha, breakParam.radius, 0f, mIsWithAnim, mStartRectF, mTargetRectF)
        } else {
            LogUtils.i(TAG, "copyNextAnimState, copy from anim")
            val frameTime = RefreshRateTracker.getSingleFrameMs(LauncherApplication.getAppContext())
            val currentX = mCenterXSpringHolder.getNextFrameValue(frameTime)
            val topY = mRectYSpringHolder.getNextFrameValue(frameTime)
            val currentWidth = mWidthSpringHolder.getNextFrameValue(frameTime)
            val translatedRectRadio = mRadioSpringHolder.getNextFrameValue(frameTime)
            val currentRectRadius = mRectRadiusSpringHolder.getNextFrameValue(frameTime)
            val currentAlpha = mAlphaSpringHolder.getNextFrameValue(frameTime)
            val frameRectF = RectF()
            calculateFrameRectF(frameRectF, currentX, topY, currentWidth, translatedRectRadio)
            State(frameRectF, currentAlpha, currentRectRadius, 0f, mIsWithAnim, mStartRectF, mTargetRectF)
        }
        LogUtils.i(TAG, "copyNextAnimState, next state: $state")
        return state
    }

    /**
     * Only OPEN_FROM_HOME and the two reverse types count as open in isOpenAnimType.
     * GESTURE_TO_DRAG skips stiffness scaling, and the two SWIPE_TO_HOME types clamp progress
     * input in onUpdate.
     */
    enum class AnimType {
        OPEN_FROM_HOME,
        REMOTE_CLOSE_TO_HOME,
        REMOTE_CLOSE_TO_HOME_ASSISTANT,
        GESTURE_TO_DRAG,
        SWIPE_TO_BACK,
        SWIPE_TO_HOME,
        SWIPE_TO_RECENTS,
        SWIPE_TO_HOME_ASSISTANT,
        REVERSE_TO_OPEN,
        REVERSE_TO_OPEN_REMOTE,
        SWIPE_TO_CAPSULE
    }

    /**
     * Selects which spring setSpringHolderParamByType configures.
     */
    enum class RectAnimType {
        RECT_CENTER_X,
        RECT_Y,
        RECT_WIDTH,
        RECT_RADIO,
        RECT_RADIUS,
        RECT_ALPHA
    }

    /**
     * Enables the left-border correction in calculateFrameRectF, which also requires the open-type
     * and left-edge conditions.
     */
    var needCorrectUpdateRectF = true
    /**
     * Passed as isAnimUpdate from onUpdate. Clearing it disables the border correction for every
     * frame.
     */
    var clampedLeftWhenAnimationUpdate = true

    companion object {
        private const val TAG = "CustomRectFSpringAnim"
        /**
         * Left-edge limit below which per-frame border correction may apply.
         */
        private const val THRESHOLD_CORRECT_FRAME_BORDER = 5f
        private const val MINIMUM_VISIBLE_CHANGE = 0.1f
        private const val MINIMUM_RADIO_VISIBLE_CHANGE_FOR_OPEN = 0.001f
        /**
         * Multiplier applied to every velocity passed in through setVelocity and
         * setFlexibleWindowAnimStartVel.
         */
        private const val VELOCITY_UNITS = 1000

        private const val DEFAULT_DECIMAL_PLACES = 3

        /**
         * Used for the width-mode decision and the border correction. REVERSE_TO_OPEN_REMOTE
         * counts as open here as well.
         */
        fun isOpenAnimType(type: AnimType): Boolean {
            return type == AnimType.OPEN_FROM_HOME || type == AnimType.REVERSE_TO_OPEN || type == AnimType.REVERSE_TO_OPEN_REMOTE
        }
    }
}
