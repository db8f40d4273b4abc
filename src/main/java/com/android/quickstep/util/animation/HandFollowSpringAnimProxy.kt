/*
 * Wraps a SpringAnimation with a validity flag and a hand-follow flag. After markInvalidate,
 * animateToFinalPosition stops forwarding targets, and forbidOtherAnim returns true only while the
 * proxy is still valid and hand-follow is on.
 */
package com.android.quickstep.util.animation

import com.oplus.basecommon.log.LogUtils

/**
 * 代理一个[SpringAnimation]，给它增加一些功能
 */
class HandFollowSpringAnimProxy(
    var springAnimation: SpringAnimation,
    var scene: AbsAnimation.HandFollowScene
) {

    companion object {
        private const val TAG = "HandFollowSpringAnimProxy"
    }


    /** 做动画的有效标志，无效时不响应它的动画 */
    private var validate = true

    /** 是否开启手势跟随 */
    var handFollow = true

    fun forbidOtherAnim() = validate && handFollow

    /**
     * 仅在有效时把终点转发给[springAnimation]
     */
    fun animateToFinalPosition(toPosition: Float) {
        if (!validate) return
        springAnimation?.animateToFinalPosition(toPosition)
    }

    fun markInvalidate() {
        validate = false
        LogUtils.i(TAG, "markInvalidate, scene=$scene")
    }
}
