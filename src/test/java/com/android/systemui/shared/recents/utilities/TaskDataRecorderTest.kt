/*
 * Checks how TaskDataRecorder marks container tasks whose embedded child tasks were uninstalled.
 * task builds a Task for a given id and package, with its children in embeddedTasks, and uninstall
 * feeds a package-removed intent to the recorder. The test records a recent-task list, removes
 * child packages, queries by container id, and checks that the mark survives a later list rebuild.
 * The recorder is reached only through static calls, so its state persists between these calls.
 */
package com.android.systemui.shared.recents.utilities

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import com.android.systemui.shared.recents.model.Task
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TaskDataRecorderTest {

    /**
     * The base intent's component is the package plus "pkg.Main", and the given children become
     * the task's embedded tasks.
     */
    private fun task(id: Int, pkg: String, vararg children: Task): Task {
        val info = ActivityManager.RunningTaskInfo()
        info.taskId = id
        info.baseIntent = Intent().setComponent(ComponentName(pkg, "$pkg.Main"))
        return Task(Task.TaskKey(info), 0, 0, false, false, null, null).apply {
            embeddedTasks.addAll(children)
        }
    }

    /**
     * The data Uri uses the package: scheme that the platform's package-removed broadcasts carry.
     */
    private fun uninstall(pkg: String) =
        TaskDataRecorder.handlePackageChange(Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:$pkg")))

    @Test
    fun containerRemovalCountsAsUninstallOnlyWhenFewerThanTwoChildrenStay() {
        // Container 1 holds two children and container 4 holds one.
        val container = task(1, "com.oplus.pscanvas", task(2, "a.app"), task(3, "b.app"))
        val single = task(4, "com.oplus.pscanvas", task(5, "c.app"))
        TaskDataRecorder.handleRecentTaskListChange(listOf(Pair(container, null), Pair(single, null)))
        // Nothing has been uninstalled yet, so container 1 is unmarked.
        assertFalse(TaskDataRecorder.isTaskRemovedDueToChildTaskUninstalled(1))

        // Removing a.app leaves container 1 with one child, fewer than two, so the query for id 1
        // turns true.
        uninstall("a.app")
        uninstall("c.app")
        assertTrue(TaskDataRecorder.isTaskRemovedDueToChildTaskUninstalled(1))
        // A container with one embedded task is never recorded.
        assertFalse(TaskDataRecorder.isTaskRemovedDueToChildTaskUninstalled(4))

        // The uninstall mark survives the next rebuild of the list.
        TaskDataRecorder.handleRecentTaskListChange(listOf(Pair(container, null)))
        assertTrue(TaskDataRecorder.isTaskRemovedDueToChildTaskUninstalled(1))
    }
}
