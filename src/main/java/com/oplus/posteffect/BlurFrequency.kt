package com.oplus.posteffect

import kotlin.annotation.AnnotationRetention

/**
 * 描述模糊效果刷新帧率的注解。
 *
 */
@Retention(AnnotationRetention.SOURCE)
public annotation class BlurFrequency
