/*
 * Declares mutable scale, radius and end-scale values that subclasses must supply.
 */
package com.android.launcher3

abstract class BaseConvertParams {
    abstract var curScaleX: Float
    abstract var curScaleY: Float
    abstract var radius: Float
    abstract var fallenEndScaleX: Float
    abstract var fallenEndScaleY: Float
}
