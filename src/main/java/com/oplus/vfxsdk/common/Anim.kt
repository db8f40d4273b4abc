/*
 * Describes one uniform's keyframe animation with its curve, value and duration.
 */
package com.oplus.vfxsdk.common

data class Anim(
    // 唯一变量名称
    val uniformName : String,
    // 关键帧的类型
    val type:String,
    val bezier: Array<Float>,
    val value: Any,
    val duration: Long
)
