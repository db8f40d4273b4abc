/*
 * Marker annotation carrying an integer SDK version; runtime retention lets reflection read it,
 * and its targets span functions, classes, constructors, parameters, properties, accessors, fields
 * and whole files.
 */
package garsatia.foundation.utils

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget

/**
 * 声明需要SDK版本号的标记注解。
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(
    AnnotationTarget.FUNCTION,
    AnnotationTarget.CLASS,
    AnnotationTarget.CONSTRUCTOR,
    AnnotationTarget.TYPE_PARAMETER,
    AnnotationTarget.VALUE_PARAMETER,
    AnnotationTarget.PROPERTY_GETTER,
    AnnotationTarget.PROPERTY_SETTER,
    AnnotationTarget.PROPERTY,
    AnnotationTarget.FIELD,
    AnnotationTarget.FILE
)
annotation class RequiresVersionSdk(val version: Int)
