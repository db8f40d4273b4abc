/*
 * Brings the children of a recents view in line with a list of task groups. When children
 * outnumber groups, apply first uses findChildIndexAndRemove to drop every TaskView whose task id
 * repeats or belongs to no group. It then reads groups from last to first while filling child
 * positions from 0. A child is rebound in place when OplusTaskUtils.isFit accepts it; otherwise a
 * pooled TaskView is inserted at that position and the old child is removed. Before each removal,
 * setIgnoreNotifyViewRemovedToDock is set from whether the view is a TaskView.
 */
package com.oplus.quickstep.views

import android.os.Trace
import android.view.View
import androidx.collection.PrefixedValue
import com.android.common.config.ConfigLogger
import com.android.common.util.AppFeatureUtils
import com.android.common.util.CallerLogger
import com.android.common.util.DisplayDensityLogger
import com.android.common.util.IndexLogger
import com.android.quickstep.util.GroupTask
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.TaskView
import com.oplus.basecommon.log.LogUtils
import com.oplus.quickstep.utils.OplusTaskUtils

class ApplyLoadPlaner {

    companion object{
        private const val TAG = "ApplyLoadPlaner"
    }

    /**
     * 移除taskId重复或不在validTaskIds中的TaskView，并返回被移除的View。
     */
    private fun findChildIndexAndRemove(
            recentsView: OplusRecentsViewImpl<*, *>,
            validTaskIds: MutableSet<Int>,
    ): MutableList<View> {
        val childCount = recentsView.childCount
        LogUtils.i(
                TAG,
                "==findChildIndexToRemove validTaskIds:" + validTaskIds + " ,recentsView.childCount：" + childCount
        )
        // Task ids already seen in this scan, where add returns false for a repeat; views with no
        // task or key map to -1, so every such view after the first counts as a repeat.
        val childViewSet = HashSet<Int?>()
        val expectedRemoveViewList = ArrayList<View>()
        // Runs from the last child down to index 0; children that are not TaskViews are never
        // removed.
        for (i in recentsView.childCount - 1 downTo -1 + 1) {
            val view = recentsView.getChildAt(i)
            if (view is TaskView) {
                val taskId = view.task?.`key`?.id ?: -1
                val childViewSetBln = childViewSet.add(taskId)

                IndexLogger.logTaskVisibility(taskId, recentsView.getChildAt(i).visibility,
                    "==findChildIndexToRemove taskId:"," ,isvisible:", TAG)

                // Example: child ids [5, 7, 5, 9] with valid ids {5, 7}: index 3 is new but
                // invalid and is removed, indices 2 and 1 are kept, and index 0 repeats 5 and is
                // removed, so the copy at the highest index survives.
                if (childViewSetBln) {
                    if (!validTaskIds.contains(taskId)) {
                        expectedRemoveViewList.add(recentsView.getChildAt(i))
                    }
                } else {
                    expectedRemoveViewList.add(recentsView.getChildAt(i))
                }
            }
        }
        // The list was built from high index to low, so walking it backwards removes views from
        // the lowest index up.
        for (i in expectedRemoveViewList.indices.reversed()) {
            recentsView.setIgnoreNotifyViewRemovedToDock(expectedRemoveViewList[i] is TaskView)
            recentsView.removeView(expectedRemoveViewList[i])
        }
        DisplayDensityLogger.logChildCount(recentsView.childCount,
            "==findChildIndexToRemove recentsView.childCount:",TAG)
        return expectedRemoveViewList
    }

  fun apply(recentsView: OplusRecentsViewImpl<*, *>, taskGroups: ArrayList<GroupTask>) {
    Trace.traceBegin(Trace.TRACE_TAG_VIEW, "attachAndBindChilds")
    val startTime = System.currentTimeMillis()
    val taskCount = taskGroups.size
    if (LogUtils.isLoggableDebug()) {
        ConfigLogger.logCounts(taskCount, recentsView.childCount,
                "apply(), taskCount=",", childCount=", TAG)
    }
    // Pruning only happens when children outnumber groups; otherwise stale children are replaced
    // position by position in the loop below.
    if (recentsView.childCount > taskCount) {
        recentsView.finishFillAnimation()
        // Both tasks of a split group are collected, so a child showing either task of the pair is
        // kept.
        val taskIds = LinkedHashSet<Int>()
        for (task in taskGroups) {
            taskIds.add(task.task1.`key`.id)
            val task2 = task.task2
            if (task2 != null) {
                taskIds.add(task2.`key`.id)
            }
        }
        val removeViewList = findChildIndexAndRemove(recentsView, taskIds)
        for (view in removeViewList) {
            if (LogUtils.isLoggableDebug()) {
                val taskView = view as? TaskView
                val taskId = taskView?.task?.`key`?.id
                val taskIdLog = taskId?.let { PrefixedValue.withPrefix(it," taskId=") }?:""
                val viewTag = OplusTaskUtils.printId(view)
                LogUtils.d(TAG, "apply(), removeView: index=${view}, ${viewTag}$taskIdLog")
            }
            // Views were removed inside findChildIndexAndRemove with this flag set; it is cleared here.
            recentsView.setIgnoreNotifyViewRemovedToDock(false)
        }
    }

    // 附上task
    var i = taskCount - 1
    // Child j is bound to group taskCount - 1 - j; with 3 groups the pairs are (i=2, j=0), (1, 1),
    // (0, 2), and only child indices below taskCount are touched.
    var j = 0
    while (i > -1) {
      val group: GroupTask = taskGroups.get(i)
      val multiWinMode = group.hasMultipleTasks()
      // getChildAt gives null once j passes the last child, and a null is never removed below.
      val reusedOld = recentsView.getChildAt(j)
      val canReuse = OplusTaskUtils.isFit(group, reusedOld)
      if (canReuse) {
          if (AppFeatureUtils.isFoldScreen()) {
              (reusedOld as? TaskView)?.onRecycle()
          }
        OplusTaskUtils.bindTaskView(recentsView, reusedOld, group)
      } else {
            if (LogUtils.isLoggableDebug()) {
                val tagView = OplusTaskUtils.printId(reusedOld)
                val taskView = reusedOld as? TaskView
                val newStr = taskView?.task?.let { OplusTaskUtils.print(it) }
                val oldStr = OplusTaskUtils.print(group)
                LogUtils.d(TAG, "apply(), cant reuse, TaskView: index=$j, $tagView, $newStr" +
                        " >>> GroupTask: index=$i, $oldStr")
            }
        // 否则，只能removeView，然后新addView
        val taskView = recentsView.getTaskViewFromPool<TaskView>(multiWinMode)
        // Inserting at j pushes the old child to j + 1, so removing it afterwards leaves the new
        // view at j and later children at their earlier indices.
        recentsView.addView(taskView, j)
        OplusTaskUtils.bindTaskView(recentsView, taskView, group)

        // Null when there was no child at j, so the child count grows by one.
        if (reusedOld != null) {
            recentsView.setIgnoreNotifyViewRemovedToDock(reusedOld is TaskView)
            recentsView.removeView(reusedOld)
        }
      }
      i--
      j++
    }
    // Closes the section opened at the start; no early return lies in between.
    Trace.traceEnd(Trace.TRACE_TAG_VIEW)
    if (LogUtils.isLoggableDebug()) {
        val endTime = System.currentTimeMillis()
        LogUtils.d(TAG, "apply(), cost: ${endTime - startTime}ms")
    }
  }
}
