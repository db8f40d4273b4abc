/*
 * Spring tuning for the rotation and zoom animations: response, bounce and minimum visible change
 * for each, plus the 0.9 scale that the zoom shrinks to.
 */
package com.android.launcher.rotation

/**
 * title : RotationSpringAnimConstants
 * describe ： 旋转相关动画阻尼效果设置
 */
object RotationSpringAnimConstants {

    /**
     * 当前达到稳定态所需的时间为 2PI*sqrt(mass/springConstant)
     * 弹簧常数必须为正的有限值，质量必须为正数。
     */
    const val ROTATE_RESPONSE = 0.5F                           // the smaller, the faster
    const val ROTATE_BOUNCE =  0F  // 阻尼值[0-1]
    const val ROTATE_MINIMUM_VISIBLE_CHANGE = 0.1f                    // 最小可见变化量

    const val ZOOM_OUT_RESPONSE :Float= 0.5f
    /**
     * A smaller response is faster, so the shrink (0.1) settles sooner than the restore (0.5).
     */
    const val ZOOM_IN_RESPONSE :Float= 0.1f
    const val ZOOM_OUT_BOUNCE  = 0F
    const val ZOOM_IN_BOUNCE = 0F
    const val ZOOM_SCALE_FINAL_VALUE = 0.9f
    /**
     * 缩小动画的最小可见变化量
     */
    const val ZOOM_IN_SCALE_MIN_VISIBLE_CHANGE_SCALE = 0.1f
    /**
     * 恢复动画的最小可见变化量
     */
    const val ZOOM_OUT_SCALE_MIN_VISIBLE_CHANGE_SCALE = 0.0001f


}
