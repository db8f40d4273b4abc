/*
 * Wraps a Runnable with a name for logging; run delegates to it unchanged.
 */
package com.android.launcher3.taskbar

class NamedTask(
    val name: String,
    private val task: Runnable
) : Runnable {

    fun desc(): String = "Task($name#${hashCode()})"

    override fun run() {
        task.run()
    }
}
