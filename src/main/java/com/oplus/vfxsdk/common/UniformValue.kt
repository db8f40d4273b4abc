package com.oplus.vfxsdk.common

/**
 * 每个uniform需要的对象
 *
 */
data class UniformValue constructor(
        val name: String,           //uniform的名字
        val type: UniformType,      //uniform的类型
        var values: Array<Any>,     //uniform的取值(向量或标量)
        val delay: Int = 0,         //该关键帧的延迟
        val duration: Long = 400,   //该关键帧的持续
        val ipol: String,           //插值方式
        val bezier: FloatArray = DefaultBezier,  //贝塞尔插值的控制点
        val spring: FloatArray = DefaultSpring)  //弹簧插值的系数
