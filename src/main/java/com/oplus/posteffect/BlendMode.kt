package com.oplus.posteffect

import kotlin.annotation.AnnotationRetention

/**
 * 描述混合模式的注解。
 *
 */
@Retention(AnnotationRetention.SOURCE)
public annotation class BlendMode
