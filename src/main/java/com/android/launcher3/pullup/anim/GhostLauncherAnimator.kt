/*
 * Adapts a pull-up view to the ActivityLaunchAnimator.Controller callbacks. It reports the window
 * bounds that an app launch animates from. In the isExp configuration it builds two oval scale
 * animators when the launch starts and moves them with launch progress instead of letting them run
 * on their own. When there is no animation, or when the launch ends or is cancelled, it pauses the
 * controller's running scale set and resets the search view. The scale animators are null until
 * onLaunchAnimationStart, so progress calls made before it do nothing.
 */
package com.android.launcher3.pullup.anim

import android.animation.ObjectAnimator
import android.view.ViewGroup

import com.android.common.config.FeatureOption
import com.android.launcher3.pullup.PullUpInfo
import com.android.launcher3.pullup.controller.CommonAnimController
import com.android.launcher3.pullup.view.CommonPullUpView

/**
 * 用于处理 ActivityLaunchAnimator 启动动画配置的类。
 */
class GhostLauncherAnimator(private val mCommonView: CommonPullUpView, private val mAnimController: CommonAnimController?): ActivityLaunchAnimator.Controller {
    /**
     * Built only in onLaunchAnimationStart under isExp and never started. Their fraction is set
     * directly in onLaunchAnimationProgress.
     */
    private var mScaleOvalViewX: ObjectAnimator? = null
    private var mScaleOvalViewY: ObjectAnimator? = null

    // 容器固定为 mCommonView，外部设置的值被忽略
    override var launchContainer: ViewGroup
        get() = mCommonView
        set(value) {}

    /**
     * The bounds are window coordinates from getLocationInWindow. If baseView is null, location
     * stays {0,0} and every size falls back to 0. Outside isExp the height is a quarter of the
     * real screen height, using integer division: with a screen height of 2400 and the view at
     * y=300, the span is 300 to 900.
     */
    override fun createAnimatorState(): ActivityLaunchAnimator.State {
        val location = IntArray(2)
        var animState: ActivityLaunchAnimator.State = if (FeatureOption.isExp) {
            mCommonView.baseView?.getLocationInWindow(location)
            ActivityLaunchAnimator.State(location[1], location[1] + (mCommonView.baseView?.height ?: 0), location[0], location[0] + (mCommonView.baseView?.width ?: 0), 0f, 0f)
        } else {
            mCommonView.baseView?.getLocationInWindow(location)
            ActivityLaunchAnimator.State(location[1], location[1] + PullUpInfo.realScreenHeight / QUARTER, location[0], location[0] + (mCommonView.baseView?.width ?: 0), 0f, 0f)
        }
        return animState
    }

    /**
     * When willAnimate is true nothing happens here; the same pause-and-reset sequence sits in
     * onLaunchAnimationEnd and onLaunchAnimationCancelled.
     */
    override fun onIntentStarted(willAnimate: Boolean) {
        if (willAnimate) {
            return
        }

        // 未执行启动动画时，暂停缩放动画并还原搜索视图
        mAnimController?.apply {
            scaleSet?.let {
                if (it.isRunning) {
                    // The set is paused rather than cancelled, so it keeps its current play
                    // position.
                    scaleSet?.pause()
                }
            }
            resetGSearchView()
        }
    }

    /**
     * Outside isExp this does nothing, so the oval animators stay null and progress updates are
     * ignored.
     */
    override fun onLaunchAnimationStart() {
        if (FeatureOption.isExp) {
            mAnimController?.scaleSet?.let {
                if (it.isRunning) {
                    mAnimController.scaleSet?.pause()
                }
            }

            // Google 布局仍可见时，执行其透明度动画
            if (mCommonView.googleLayoutView.alpha != 0f) {
                AnimManager.alphaView(mCommonView.googleLayoutView).start()
            }
            mScaleOvalViewX = AnimManager.scaleOvalViewX(mCommonView.baseView, false)
            mScaleOvalViewY = AnimManager.scaleOvalViewY(mCommonView.baseView, false)
        }
    }

    override fun onLaunchAnimationProgress(state: ActivityLaunchAnimator.State, aProgress: Float, aLinearProgress: Float) {
        if (FeatureOption.isExp) {
            // The linear progress maps to the elapsed fraction of each animator's duration, and
            // the animator's own interpolator then shapes the scale.
            mScaleOvalViewX?.setCurrentFraction(aLinearProgress)
            mScaleOvalViewY?.setCurrentFraction(aLinearProgress)
        }
    }

    override fun onLaunchAnimationEnd() {
        mAnimController?.apply {
            scaleSet?.let {
                if (it.isRunning) {
                    scaleSet?.pause()
                }
            }
            resetGSearchView()
        }
    }

    override fun onLaunchAnimationCancelled() {
        mAnimController?.apply {
            scaleSet?.let {
                if (it.isRunning) {
                    scaleSet?.pause()
                }
            }
            resetGSearchView()
        }
    }

    companion object {
        private const val QUARTER = 4
    }
}
