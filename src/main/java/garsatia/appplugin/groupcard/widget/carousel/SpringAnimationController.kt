/*
 * A base class for spring animations: each subclass builds its COUISpringAnimation once, on first
 * access to springAnimation or spring, and receives position updates through applyPosition.
 */
package garsatia.appplugin.groupcard.widget.carousel

import com.garberex.appcompat.animation.dynamicanimation.COUISpringAnimation

abstract class SpringAnimationController {

    // 惰性初始化动画对象
    val springAnimation by lazy {
        createAnimation()
    }
    // 访问时取出动画对象
    val spring: COUISpringAnimation get() = springAnimation
    open var currentValue = 0f
    // 抽象方法：创建具体动画（由子类实现）
    protected abstract fun createAnimation(): COUISpringAnimation

    // 位置更新接口
    abstract fun applyPosition(position: Float)
}
