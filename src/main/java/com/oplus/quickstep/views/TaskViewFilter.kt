/*
 * Predicate that is true only when the value is a TaskView.
 */
package com.oplus.quickstep.views

import com.android.quickstep.views.TaskView

object TaskViewFilter : (Any?) -> Boolean {

    override fun invoke(value: Any?): Boolean = value is TaskView

}
