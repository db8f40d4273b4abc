package com.oplus.posteffect.agsl

/**
 * 定义Shader混合算法枚举
 */
@Retention(AnnotationRetention.SOURCE)
annotation class Mode
