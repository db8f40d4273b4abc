/*
 * Holds a fixed start and end value plus optional settings for one animation run. Each setter
 * changes one field and returns the same instance, so calls can be chained. The private setters
 * mean the fields can only change through these methods.
 */
package com.android.quickstep.util.animation

class AnimInfo(val startValue: Float, val endValue: Float) {

    /**
     * Stays 128 until setSceneFlag is called.
     */
    var sceneFlag: Int = 128
        private set

    /**
     * Defaults to CONTINUE.
     */
    var strategy: AnimationImpl.Strategy = AnimationImpl.Strategy.CONTINUE
        private set

    var resetWhenEnd: Boolean = false
        private set

    var spring: Boolean = false
        private set

    var renderAnim: Boolean = false
        private set

    /**
     * Null means no hand-follow scene has been set.
     */
    var handFollowScene: AbsAnimation.HandFollowScene? = null
        private set

    fun setSceneFlag(sceneFlag: Int): AnimInfo {
        return apply { this.sceneFlag = sceneFlag }
    }

    fun setStrategy(strategy: AnimationImpl.Strategy): AnimInfo {
        return apply { this.strategy = strategy }
    }

    fun setResetWhenEnd(resetWhenEnd: Boolean): AnimInfo {
        return apply { this.resetWhenEnd = resetWhenEnd }
    }

    fun setSpring(spring: Boolean): AnimInfo {
        return apply { this.spring = spring }
    }

    fun setRenderAnim(renderAnim: Boolean): AnimInfo {
        return apply { this.renderAnim = renderAnim }
    }

    fun setHandFollowScene(scene: AbsAnimation.HandFollowScene?): AnimInfo {
        return apply { this.handFollowScene = scene }
    }

    /**
     * Prints every field, including the defaults, so a logged instance shows the full
     * configuration.
     */
    override fun toString(): String {
        return "AnimInfo(startValue=${startValue}, endValue=${endValue}" +
                ", sceneFlag=${sceneFlag}, strategy=${strategy}, resetWhenEnd=${resetWhenEnd}" +
                ", spring=${spring}, renderAnim=${renderAnim}, handFollowScene=${handFollowScene})"
    }
}
