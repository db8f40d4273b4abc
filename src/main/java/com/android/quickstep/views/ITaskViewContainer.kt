/*
 * By default, lookup by id finds nothing and the list is empty.
 */
package com.android.quickstep.views

interface ITaskViewContainer {

    fun getTaskViewByTaskId(taskId: Int): TaskView? {
        return null
    }

    fun getAllTaskViews(): List<TaskView>? {
        return ArrayList()
    }

}
