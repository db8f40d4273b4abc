/*
 * Predicate that accepts a value only when it is a TaskView.
 */
package com.oplus.quickstep.utils

import com.android.quickstep.views.TaskView

object TaskViewFilter : (Any?) -> Boolean {
    override fun invoke(value: Any?): Boolean {
        return value is TaskView
    }
}
