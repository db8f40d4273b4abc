package com.android.quickstep.views

/**
 * Type test usable as a predicate; null yields false.
 */
object TaskViewFilter : (Any?) -> Boolean {
    override fun invoke(obj: Any?) = obj is TaskView
}
