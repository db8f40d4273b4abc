/*
 * Predicate object that is true only for TaskView instances, so null yields false.
 */
package com.android.quickstep.views

object TaskViewFilter : (Any?) -> Boolean {
    override fun invoke(candidate: Any?) = candidate is TaskView
}
