/*
 * True only for TaskView instances, subclasses included; null gives false.
 */
package com.oplus.quickstep.utils

import com.android.quickstep.views.TaskView

val TileToStackTaskViewFilter =
    { task: Any? -> task is TaskView }
