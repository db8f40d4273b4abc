/*
 * Marker annotation for functions and property accessors, kept at runtime.
 */
package com.oplus.quickstep.utils

@Target(
    AnnotationTarget.FUNCTION,
    AnnotationTarget.PROPERTY_GETTER,
    AnnotationTarget.PROPERTY_SETTER
)
@Retention(AnnotationRetention.RUNTIME)
annotation class WriteData
