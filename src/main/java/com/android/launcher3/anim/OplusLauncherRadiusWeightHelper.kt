/*
 * Computes the corner radius weight for window open and close animations from how far the current
 * window size has moved between icon size and screen size. initCurrentRadiusWeight picks the start
 * weight from a type code once per direction. calculateWeight then clamps size progress to 0..1
 * and maps it to a weight: a ramp in the first tenth and then a fixed 2.0, or, for flexible
 * windows, a close ramp, a 2.0 plateau and an open ramp toward the floating-window target.
 * Instance fields carry state between frames, while mCommonRadiusWeight is shared by all
 * instances.
 */
package com.android.launcher3.anim

import android.graphics.RectF
import com.android.launcher3.Utilities
import com.android.launcher3.util.SmoothRoundedManager
import com.android.quickstep.util.animation.CustomRectFSpringAnim
import com.oplus.basecommon.log.LogUtils

class OplusLauncherRadiusWeightHelper : IRadiusWeightHelper {
    /**
     * Target weight for the final ramp of the flexible-window case; only the RectF overload
     * refreshes it from SmoothRoundedManager, otherwise it keeps its last value, starting at 2.0.
     */
    var mFloatingWindowRadiusWeightTarget = RADIUS_WEIGHT_200

    // 常量
    companion object {
        const val TAG = "OplusLauncherRadiusWeightHelper"
        const val RADIUS_WEIGHT_200 = 2.0f
        const val RADIUS_WEIGHT_110 = 1.1f
        const val RADIUS_WEIGHT_99 = 0.99f
        const val CLOSE_START_PROGRESS = 0.1f
        const val CLOSE_END_PROGRESS = 0.8f
        const val CLOSE_RADIUS_WEIGHT_VALUE = 2.0f
        const val RADIUS_WEIGHT_TYPE_ASSISTANS = 1001
        const val RADIUS_WEIGHT_TYPE_AS1X2CARD = 1002
        const val RADIUS_WEIGHT_TYPE_ONEPLUSTWOCARD = 1003

        @JvmStatic
        @Volatile
        var mCommonRadiusWeight: Float = RADIUS_WEIGHT_200 // 2.0f

        @JvmStatic
        fun getStartRadiusWeight(type: Int): Float {
            // Type codes 5, 1001, 99 and 100 start from 1.1, 106 starts from 2.0, and any other
            // code starts from 0.99.
            return when (type) {
                5,
                RADIUS_WEIGHT_TYPE_ASSISTANS,
                99,
                100 -> RADIUS_WEIGHT_110
                106 -> RADIUS_WEIGHT_200
                else -> RADIUS_WEIGHT_99
            }
        }
    }

    // 成员变量默认值
    var mRadiusWeightStart: Float = RADIUS_WEIGHT_99 // 0.99f
    val mRadiusWeightTarget: Float = RADIUS_WEIGHT_200 // 2.0f
    /**
     * -1 marks the uninitialised state checked by initCurrentRadiusWeight and
     * isInitCurrentRadiusWeight.
     */
    var mCurrentStartAnimaRadiusWeight: Float = -1f
    /**
     * Null until the first init, so the first call never matches the passed isOpen.
     */
    var mIsOpen: Boolean? = null // 可空，初始未赋值
    /**
     * Last clamped size progress, written by calculateWeight and read by getWeightProgress.
     */
    var mWeightProgress: Float = 0.0f


    /**
     * 获取进度
     * @return 进度
     */
    fun getWeightProgress(): Float {
        return mWeightProgress
    }


    /**
     * 计算权重值，内部计算用
     * @param curSize 当前的x或y轴
     * @param startSize 起始的x或y轴
     * @param endSize 结束的x或y轴
     * @param isFlexibleWindowScene 是否是灵动窗口场景
     * @return 计算的权重值
     */
    private fun calculateWeight(
        curSize: Float,
        startSize: Int,
        endSize: Int,
        isFlexibleWindowScene: Boolean = false
    ): Float {
        // 把进度控制在0-1范围内
        mWeightProgress =
            Utilities.boundToRange(Utilities.getProgress(curSize, startSize.toFloat(), endSize.toFloat()), 0f, 1f)
        // Flexible example: progress 0.05 is 0.5 of the close ramp, halfway from
        // mRadiusWeightStart to 2.0; 0.5 falls on the plateau and gives 2.0; 0.9 is 0.5 of the
        // open ramp, halfway from 2.0 to mFloatingWindowRadiusWeightTarget.
        if (isFlexibleWindowScene) {
            // 灵动窗口场景：前段为关闭阶段，后段为打开阶段，中间保持固定权重
            return when {
                mWeightProgress < CLOSE_START_PROGRESS -> {
                    // 关闭阶段
                    updateRadiusWeightByProgress(
                        Utilities.mapToRange(
                            mWeightProgress,
                            0f,
                            CLOSE_START_PROGRESS,
                            0f,
                            1f,
                            Interpolators.LINEAR
                        ),
                        mRadiusWeightStart,
                        RADIUS_WEIGHT_200
                    )
                }

                // Both bounds are inclusive and the two ramps reach 2.0 at these ends, so the
                // weight stays continuous; values on the plateau return 2.0 without writing
                // mCommonRadiusWeight.
                mWeightProgress in CLOSE_START_PROGRESS..CLOSE_END_PROGRESS  -> {
                    RADIUS_WEIGHT_200
                }

                else -> {
                    // 打开阶段，过渡到灵动窗口的目标权重
                    updateRadiusWeightByProgress(
                        Utilities.mapToRange(
                            mWeightProgress,
                            CLOSE_END_PROGRESS,
                            1f,
                            0f,
                            1f,
                            Interpolators.LINEAR
                        ),
                        RADIUS_WEIGHT_200,
                        mFloatingWindowRadiusWeightTarget
                    )
                }
            }
        } else {
            // Example: width 150 between icon 100 and screen 1100 gives progress 0.05, stretched
            // to 0.5 of the ramp, so with start 0.99 the weight is 0.99 + 0.5 × 1.01 = 1.495; any
            // progress above 0.1 returns 2.0.
            return if (mWeightProgress > 0.1f) {
                RADIUS_WEIGHT_200
            } else {
                updateRadiusWeightByProgress(
                    Utilities.mapToRange(
                        mWeightProgress,
                        0f,
                        0.1f,
                        0f,
                        1f,
                        Interpolators.LINEAR
                    ),
                    mRadiusWeightStart,
                    mRadiusWeightTarget
                )

            }
        }
    }

    /**
     * 是否为 宽 或者 高 计算权重
     * @param iconViewRectF 当前的组件大小
     * @param screenRectF 屏幕的大小
     * @return 返回true为按宽度计算权重，返回false为按高度计算权重
     */
    private fun isWidthCalculateWeight(iconViewRectF: RectF, screenRectF: RectF): Boolean {
        // Each ratio is icon size over screen size on one axis; a 100×100 icon on a 1000×2000
        // screen gives 0.1 and 0.05, so height is used.
        val wShrinkRatio = iconViewRectF.width() / screenRectF.width()
        val hShrinkRatio = iconViewRectF.height() / screenRectF.height()
        // 以较小的缩放比例为动画基准
        return wShrinkRatio <= hShrinkRatio
    }

    /**
     * 初始化动画开始时的权重值
     * @param currentWidth 当前的x或y轴
     * @param iconViewWidth 开始动画时的x或y轴
     * @param tartgetWidth 结束动画时的x或y轴一般为屏幕宽或者屏幕高
     * @param isOpen 开关 ture 打开 false关闭
     * @param type // 具体见各自模块定义的权重类型值
     */
    fun initCurrentRadiusWeight(
        currentWidth: Float,
        iconViewWidth: Int,
        tartgetWidth: Int,
        isOpen: Boolean,
        type: Int
    ) {
        // Runs only on the first call or when the direction flips, so later frames in the same
        // direction keep mRadiusWeightStart even if a different type is passed.
        if (mCurrentStartAnimaRadiusWeight == -1f || mIsOpen != isOpen) {
            var mInitRadiusWeightProgress: Float
            mRadiusWeightStart = getStartRadiusWeight(type)
            // 计算开始动画时currentWidth在iconViewWidth-tartgetWidth之间的比例位置
            mInitRadiusWeightProgress = (currentWidth - iconViewWidth) / (tartgetWidth - iconViewWidth)
            mInitRadiusWeightProgress= if (mInitRadiusWeightProgress < 0) {
                0f
            } else {
                mInitRadiusWeightProgress
            }
            mIsOpen = isOpen
            // 根据比例位置算出初始的weight值
            mCurrentStartAnimaRadiusWeight = Utilities.mapRange(mInitRadiusWeightProgress, mRadiusWeightStart, mRadiusWeightTarget);

            LogUtils.i(TAG, "initCurrentRadiusWeight mCurrentStartAnimaRadiusWeight:"
                    + mCurrentStartAnimaRadiusWeight + " isOpen:" + isOpen + " startProgress:"
                    + mInitRadiusWeightProgress + " currentWidth:" + currentWidth + " iconViewWidth:"
                    + iconViewWidth + " tartgetWidth:" + tartgetWidth + " type:" + type + " mRadiusWeightStart:"
                    + mRadiusWeightStart);
        }
    }

    fun isInitCurrentRadiusWeight(): Boolean {
        return !(mCurrentStartAnimaRadiusWeight == -1f);
    }

    /**
     * 计算圆角权重值
     * @param currentWidth 当前的宽或者高
     * @param iconViewWidth 开始动画时的Icon宽或者高
     * @param tartgetWidth 结束动画时的宽或者高
     * @param isOpen 开关
     * @param type 具体见各自模块定义的权重类型值
     * @param isFlexibleWindowScene 灵动窗口场景
     *
     */
    override fun updateCurrentRadiusWeight(
        currentWidth: Float,
        iconViewWidth: Int,
        tartgetWidth: Int,
        isOpen: Boolean,
        type: Int,
        progress: Float,
        isFlexibleWindowScene: Boolean
    ): Float {
        // Init runs first because calculateWeight reads the mRadiusWeightStart that init may set;
        // this overload does not refresh the floating-window target.
        initCurrentRadiusWeight(currentWidth, iconViewWidth, tartgetWidth, isOpen, type)
        return calculateWeight(currentWidth, iconViewWidth, tartgetWidth, isFlexibleWindowScene)
    }

    /**
     * 根据进度获取radiusWeight值
     * @param progress 进度
     * @param startRadiusWeight 开始动画的权重
     * @param endRadiusWeight 结束动画的权重
     * @return 获取的radiusWeight值
     */
    override fun updateRadiusWeightByProgress(
        progress: Float,
        startRadiusWeight: Float,
        endRadiusWeight: Float
    ): Float {
        mCommonRadiusWeight = Utilities.mapRange(progress, startRadiusWeight, endRadiusWeight)
        return mCommonRadiusWeight;
    }

    /**
     * 计算圆角权重值
     * @param customRectFAnim 控制rect的spring对象，此处用到了其中的curRectF用以获取当前的宽或者高
     * @param iconViewRectF 开始动画时的Icon的rect，将使用其中的宽或者高
     * @param screenRectF 结束动画时的screen的rect，将使用其中的宽或者高
     * @param isOpen 开关
     * @param type 具体见各自模块定义的权重类型值
     * @param isFlexibleWindowScene 灵动窗口场景
     */
    override fun updateCurrentRadiusWeight(
        customRectFAnim: CustomRectFSpringAnim,
        iconViewRectF: RectF,
        screenRectF: RectF,
        isOpen: Boolean,
        type: Int,
        progress: Float,
        isFlexibleWindowScene: Boolean
    ): Float {
        val curSize: Float
        val startSize: Int
        val endSize: Int
        // Icon and screen sizes are truncated to Int before they serve as range ends, while the
        // current size stays a float.
        if (isWidthCalculateWeight(iconViewRectF, screenRectF)) {
            curSize = customRectFAnim.currentRectF.width()
            startSize = iconViewRectF.width().toInt()
            endSize = screenRectF.width().toInt()
        } else {
            curSize = customRectFAnim.currentRectF.height()
            startSize = iconViewRectF.height().toInt()
            endSize = screenRectF.height().toInt()
        }
        initCurrentRadiusWeight(curSize, startSize, endSize, isOpen, type)
        if (isFlexibleWindowScene) {
            // Refreshed before calculateWeight so that the open ramp of this frame uses the
            // manager's current floating-window weight.
            mFloatingWindowRadiusWeightTarget = SmoothRoundedManager.getFloatingWindowWeight()
        }
        return calculateWeight(curSize, startSize, endSize, isFlexibleWindowScene)
    }


}
