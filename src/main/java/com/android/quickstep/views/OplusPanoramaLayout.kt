/*
 * Shows the recents screen's panorama tasks as child task views arranged in rows, and handles
 * their layout, keyboard focus, visibility-driven data loading, thumbnails and launch. Loaded task
 * groups arrive through onGetTaskDataCalled and applyLoadPlan, which binds or inflates children
 * and then calls updateTaskPosition. That call's calculateTaskViewSize fills taskRectMap and the
 * row arrangement that onLayout and every focus helper read. Keyboard focus is one index walked
 * column by column over that arrangement, and dispatchKeyEvent turns arrow, tab, enter and delete
 * keys into focus moves, launches or dismissals, passing focus to and from the parent recents view
 * at the grid's edges. A launch builds a BooleanSupplier that starts a main task with the others
 * in a panorama bundle, either at once or after the recents animation really finishes.
 */
package com.android.quickstep.views

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.os.Debug
import android.util.AttributeSet
import android.util.SparseArray
import android.util.SparseBooleanArray
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout

import androidx.core.util.forEach
import androidx.core.util.putAll
import androidx.core.view.children

import com.android.launcher.Launcher
import com.android.launcher3.BaseActivity
import com.android.launcher3.Insettable
import com.android.launcher3.R
import com.android.launcher3.RecentContainerView
import com.android.launcher3.anim.Interpolators
import com.android.launcher3.anim.PendingAnimation
import com.android.launcher3.compat.AccessibilityManagerCompat
import com.android.launcher3.util.ActivityOptionsWrapper
import com.android.launcher3.util.OplusMultiValueAlpha
import com.android.quickstep.AbsSwipeUpHandler
import com.android.quickstep.OplusBaseRecentsModel
import com.android.quickstep.OplusBaseTaskAnimationManager
import com.android.quickstep.OplusBaseTouchInteractionService
import com.android.quickstep.RecentsAnimationController
import com.android.quickstep.RecentsAnimationTargets
import com.android.quickstep.RecentsModel
import com.android.quickstep.RemoteAnimationTargets
import com.android.quickstep.RotationTouchHelper
import com.android.quickstep.ViewUtils
import com.android.quickstep.util.GroupTask
import com.android.quickstep.util.TaskViewSimulator
import com.android.systemui.shared.recents.model.Task
import com.android.systemui.shared.recents.model.ThumbnailData
import com.android.systemui.shared.system.ActivityManagerWrapper
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.quickstep.panorama.PanoramaTaskManager
import com.oplus.quickstep.panorama.PanoramaUtil
import com.oplus.quickstep.utils.LauncherRemoteAnimUtil
import com.oplus.quickstep.utils.OplusTaskUtils
import com.oplus.quickstep.utils.PanoramaLayoutAnimUtil
import com.oplus.quickstep.utils.PanoramaLayoutSolver
import com.oplus.systemui.shared.panoramic.PanoramicReflectUtil

import java.util.function.BooleanSupplier

/**
 * While attached, the layout is the recents model's task data listener. setAlpha is routed into
 * one channel of multiAlpha so other controllers can each hold their own channel.
 */
class OplusPanoramaLayout : FrameLayout, RecentsModel.GetTaskDataListener, Insettable,
  OplusMultiValueAlpha.ISupportMultiAlpha, ITaskViewContainer {

  /** Task View Id counter for OplusPanoramaTaskView  */
  var panoramaTaskViewIdCount = 0

  /**
   * Rows of (task, rect) pairs from the layout solver. It is null until calculateTaskViewSize
   * first finds tasks, becomes null when the solver returns none, and keeps its old value when a
   * later call finds no tasks. The focus grid reads it with columns counted from the end of each
   * row, so focus column 0 of a row is that row's last entry.
   */
  var taskRectArrangment: ArrayList<ArrayList<Pair<Task, Rect>>>? = null

  /** Task count. Record the count of the tasks in recent screen.  */
  var taskCount = 0

  /** The BaseActivity.  */
  var activity: BaseActivity? = null

  /** MultiAlpha in PanoramaLayout.  */
  override fun getMultiAlpha(): OplusMultiValueAlpha = multiAlpha

  /**
   * Three channels feed the view alpha: setAlpha writes MULTI_ALPHA_DEFAULT and the state and
   * swipe controllers write their own. The resulting value reaches the view through the
   * setAlphaInner callback, which calls the superclass setter and so bypasses this class's
   * setAlpha override.
   */
  @get:JvmName("multiAlphaProp")
  val multiAlpha = OplusMultiValueAlpha(this, { alpha -> setAlphaInner(alpha) },
    MULTI_ALPHA_CHANNELS, 4).apply {
    setUpdateVisibility(false)
  }

  /** The Original TaskRectMap.  */
  var originalTaskRectMap = HashMap<Task, Rect>()

  /** The TaskRectMap.  */
  var taskRectMap = HashMap<Task, Rect>()

  /** The TaskRectMapFromSimulator.  */
  var taskRectMapFromSimulator = SparseArray<Rect>()

  /** The ID of the running task view.  */
  var runningTaskViewId: Int = -1

  /**
   * Task ids whose view has been told its data is visible. updateTaskVisibility consults it so
   * onTaskListVisibilityChanged fires only on a change, while onViewRemoved and
   * unLoadVisibleTaskData drop entries.
   */
  val hasVisibleTaskData = SparseBooleanArray()

  /**
   * Position in the column-major focus order described at getCurrentFocusedPosition, or
   * IDLE_FOCUS_INDEX when nothing in the grid is focused.
   */
  private var mCurrentFocusedIndex = IDLE_FOCUS_INDEX

  /**
   * Holds the latest value given to setCurrentFocusIndex. resetCurrentFocusIndex leaves it alone,
   * so getNextFocusableTaskView can still tell which task had focus before focus went idle.
   */
  private var mLastFocusedIndex = IDLE_FOCUS_INDEX

  /**
   * Set when a key down was handled here, or when focus was handed in from the recents view.
   * dispatchKeyEvent then swallows the matching key up instead of treating it as a second press.
   */
  private var mIgnoreKeyUpEventForTablet = false

  /**
   * This constructor only calls the superclass, so activity stays null on this path. Only the
   * two-argument constructor looks the activity up from the context.
   */
  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    super(context, attrs, defStyleAttr)

  constructor(context: Context) : this(context, null)

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {
    activity = BaseActivity.fromContext(context)
  }

  /**
   * Get task view index by given task.
   *
   * @param task the task
   * @return the index of task view by task
   */
  private fun getTaskViewIndexByTask(task: Task?): Int {
    // Compares each TaskView child's task with == and returns the first matching child index. It
    // returns -1 for a null task or no match, and logs and skips children that are not TaskViews.
    if (task == null) {
      return -1
    }
    for (i in 0 until childCount) {
      val child = getChildAt(i)
      if (child !is TaskView) {
        if (LogUtils.isLoggableError()) {
          LogUtils.e(TAG, "calculateTaskViewSize: child is null")
        }
      } else {
        if (child.task == task) {
          return i
        }
      }
    }
    return -1
  }

  /**
   * Calculate task view size.
   */
  fun calculateTaskViewSize() {
    // Both maps are rebuilt from the current children on every call. originalTaskRectMap keeps the
    // raw window rects, while taskRectMap entries are later replaced with solver or simulator
    // rects.
    taskRectMap.clear()
    originalTaskRectMap.clear()
    // Safe cast, so a missing parent or device profile falls back to this view's own width and
    // height for tasks without a recorded window rect.
    val recentContainerView = parent as? RecentContainerView
    val deviceProfile = recentContainerView?.mLauncher?.deviceProfile
    for (i in 0 until childCount) {
      val child = getChildAt(i)
      if (child !is TaskView) {
        LogUtils.e(TAG, "calculateTaskViewSize: child is null")
        continue
      }
      val task = child.task
      if (task == null) {
        LogUtils.e(TAG, "calculateTaskViewSize: task is null")
        continue
      }

      // Use the window rect recorded for the panorama task, or the full screen size if there is none.
      val taskRect: Rect = PanoramaTaskManager.getPanoramaWindowRect(task)
        ?: Rect(0, 0,
          deviceProfile?.config()?.widthPx ?: width,
          deviceProfile?.config()?.heightPx ?: height)
      // Both maps hold the same Rect object here. Later steps replace the taskRectMap entry rather
      // than change that Rect, so originalTaskRectMap keeps the raw values.
      taskRectMap[task] = taskRect
      originalTaskRectMap[task] = taskRect
    }
    val taskRectArrangment = this.taskRectArrangment
    if (taskRectMap.size > 0) {
      // The parent is cast directly here, so this branch expects a RecentContainerView parent once
      // any task rect has been collected.
      val recentContainerView = (parent as RecentContainerView)
      // Calculate the valid size and offset for Panorama Layout
      val tileRect = PanoramaLayoutSolver.calculatePanoramaLayoutValidSize(
        recentContainerView.mRecentView, taskRectMap.size)
      // First arrangement pass at the current valid size. A null result clears the arrangement and
      // ends the call, which skips the simulator override, the logging and the focus reset below.
      val floatingTaskViewsBounds = PanoramaLayoutSolver.getFloatingTaskViewsBounds(taskRectMap,
        recentContainerView.mLauncher.deviceProfile)
      this.taskRectArrangment = floatingTaskViewsBounds
      if (floatingTaskViewsBounds == null) {
        return
      }
      // Width of the widest arranged row, taken from the rect values only. It is passed to the
      // solver together with the tile rect; when the solver reports an adjustment, the arrangement
      // is computed again, and a null second result ends the call with the first arrangement still
      // stored.
      val maxRowWidth: Int = PanoramaLayoutSolver.computeMaxRowWidth(
        floatingTaskViewsBounds.map { row -> row.map { it.second } }).first
      val adjustSizeStatus = PanoramaLayoutSolver.adjustPanoramaLayoutValidSize(
        recentContainerView.mRecentView, maxRowWidth, tileRect, taskRectMap.size)
      if (adjustSizeStatus) {
        val adjustedBounds = PanoramaLayoutSolver.getFloatingTaskViewsBounds(taskRectMap,
          recentContainerView.mLauncher.deviceProfile) ?: return
        this.taskRectArrangment = adjustedBounds
      }
      // Copies the tile rect into the recents view's valid rect when there is none or their widths
      // differ. When that rect is null, the safe call leaves nothing to update.
      if (recentContainerView.mRecentView?.mPanoramaLayoutValidRect == null ||
        tileRect.width() !=
        recentContainerView.mRecentView?.mPanoramaLayoutValidRect!!.width()) {
        recentContainerView.mRecentView?.mPanoramaLayoutValidRect?.set(tileRect)
      }
      // End rects from the TaskViewSimulator, keyed by task id, take priority over the solver's
      // rect for the same task. A task without a simulator entry gets its arranged rect.
      if (this.taskRectArrangment != null) {
        for (row in this.taskRectArrangment!!) {
          for (item in row) {
            val task = item.first ?: continue
            if (taskRectMapFromSimulator.contains(task.id)) {
              val rect = taskRectMapFromSimulator[task.id]
              taskRectMap[task] = rect
            } else {
              taskRectMap[task] = item.second
            }
          }
        }
      }
    }
    if (LogUtils.isLoggableInfo()) {
      val printMapValue: HashMap<Task, Rect> = taskRectMap
      val printChildViews: Int = childCount
      val printTaskSimulatorValue: SparseArray<Rect> = taskRectMapFromSimulator
      val printArrangementValue: ArrayList<ArrayList<Pair<Task, Rect>>>? = this.taskRectArrangment
      val printRectValue: Rect? = getOplusRecentsView()?.mPanoramaLayoutValidRect
      LogUtils.i(TAG,
        "calculateTaskViewSize: taskRectMap=$printMapValue, " +
          "childCount=$printChildViews\n " +
          ",taskRectMapFromSimulator=$printTaskSimulatorValue\n " +
          ",taskRectArrangment=$printArrangementValue, panromaLayoutValidRect=$printRectValue")
    }
    // This checks the arrangement captured at the start of the solver block, before this call
    // replaced it. Focus is therefore reset when the layout had no arrangement beforehand.
    if (taskRectArrangment == null) {
      resetCurrentFocusIndex()
    }
  }

  /**
   * Returns the horizontal span of a task rect. In RTL both edges are mirrored across this view's
   * width, so the start is greater than the end: width 1000, left 100 and right 400 give (900,
   * 600). isTaskVisible tests each endpoint on its own, so either order works.
   */
  private fun calculateTaskBounds(taskRect: Rect, isRtl: Boolean): Pair<Int, Int> {
    if (isRtl) {
      val left = width - taskRect.left
      val right = width - taskRect.right
      return Pair(left, right)
    }
    return Pair(taskRect.left, taskRect.right)
  }

  /**
   * Used only by toString. It reports the value of each multi-alpha channel.
   */
  private fun dumpProperties(): String {
    return printMultiAlpha()
  }

  private fun focusOnCurrentTaskViewThumbnail() {
    val currentThumbnail = getCurrentTaskThumbnailView()
    focusOnTaskThumbnailView(currentThumbnail)
  }

  /**
   * Stores the index as both current and last focus, then focuses the thumbnail that index
   * resolves to through the arrangement.
   */
  private fun focusOnIndex(index: Int) {
    setCurrentFocusIndex(index)
    focusOnCurrentTaskViewThumbnail()
  }

  /**
   * focus on position specfied by "row" and "col"
   * take Pair(0, 0) as starting position.
   * @param row row index
   * @param col column index
   */
  private fun focusOnPosition(row: Int, col: Int) {
    if (LogUtils.isLoggableInfo()) {
      LogUtils.d(TAG, "focusOnPosition: row=$row, col=$col")
    }
    val index = getFocusIndexByPositon(row, col)
    focusOnIndex(index)
  }

  private fun focusOnTaskThumbnailView(taskThumbnailView: OplusTaskThumbnailViewImpl?) {
    // Order matters here. The clear-all highlight is removed first, then the recents view is
    // scrolled, and only then is focus requested. Indices below the row count all sit in focus
    // column 0, so those snap to page 0. Other indices scroll by the negative offset from
    // getTaskViewFullyVisibleTransX, and do not scroll when that offset is 0.
    val oplusRecentView = getOplusRecentsView()
    if (oplusRecentView?.isClearBtnFocused == true) {
      oplusRecentView.clearBgForClearBtn()
    }
    if (mCurrentFocusedIndex < getRowCount()) {
      // still in the first column
      getOplusRecentsView()?.snapToPage(0)
    } else {
      val lastVisibleTaskViewOffsetX =
        getTaskViewFullyVisibleTransX(getCurrentFocusableTaskViewIndex())
      if (lastVisibleTaskViewOffsetX != 0F) {
        getOplusRecentsView()?.apply {
          snapToPage(
            currentPage,
            lastVisibleTaskViewOffsetX.toInt(),
            mPageSnapAnimationDuration
          )
        }
      }
    }
    // A null thumbnail still scrolls the view but moves no focus.
    taskThumbnailView?.run {
      isFocusable = true
      isFocusableInTouchMode = true
      requestFocus()
    }
  }

  /**
   * Get the task view index of the focused task on PanoramaLayout,
   * and prevent change from focus status.
   */
  private fun getCurrentFocusableTaskViewIndex(): Int {
    // Side effect: an idle focus becomes index 0 here, so asking for the focusable view also
    // starts focus on the first cell.
    if (mCurrentFocusedIndex == IDLE_FOCUS_INDEX) {
      setCurrentFocusIndex(0)
    }
    val pos = getCurrentFocusedPosition()
    val taskRectArrangment = taskRectArrangment
    return if (pos == null || taskRectArrangment == null) {
      if (LogUtils.isLoggableError()) {
        LogUtils.e(TAG,
          "getCurrentFocusableTaskViewIndex: pos=$pos, taskRectArrangment=$taskRectArrangment")
      }
      IDLE_FOCUS_INDEX
    } else {
      val row = pos.first
      // Focus columns count from the row's end. In a row of 3 entries, focus column 0 is entry 2
      // and focus column 2 is entry 0.
      val col = getMaxColIndexOfRow(row) - pos.second
      if (LogUtils.isLoggableDebug()) {
        LogUtils.d(TAG,
          "getCurrentFocusableTaskViewIndex: get task in row=$row, col=$col of taskRectArrangment")
      }
      val task = taskRectArrangment[row][col].first
      // Gives -1 when the arranged task has no matching child, for example after the children
      // changed without a recalculation.
      getTaskViewIndexByTask(task)
    }
  }

  /**
   * Get the focused position.
   * @return Pair<Int, Int> int row, int col
   */
  private fun getCurrentFocusedPosition(): Pair<Int, Int>? {
    // Walks the grid column by column and the rows top to bottom, skipping rows too short for the
    // column. It counts up from IDLE_FOCUS_INDEX until the count equals mCurrentFocusedIndex. With
    // row sizes [3, 2] the order is (0,0)=0, (1,0)=1, (0,1)=2, (1,1)=3, (0,2)=4. An idle index, an
    // index past 4 or a null arrangement gives null.
    val taskRectArrangment = this.taskRectArrangment
    if (taskRectArrangment != null) {
      val maxCol = taskRectArrangment.maxOfOrNull { it.size } ?: 0
      var currentIndex = IDLE_FOCUS_INDEX
      for (col in 0 until maxCol) {
        for (row in taskRectArrangment.indices) {
          if (col >= taskRectArrangment[row].size) {
            continue
          }
          currentIndex++
          if (currentIndex == mCurrentFocusedIndex) {
            if (LogUtils.isLoggableDebug()) {
              LogUtils.d(TAG, "getCurrentFocusedPosition: row=$row, col=$col")
            }
            return Pair(row, col)
          }
        }
      }
    }
    return null
  }

  private fun getCurrentTaskThumbnailView(): OplusTaskThumbnailViewImpl? {
    val currentIndex = getCurrentFocusableTaskViewIndex()
    return getTaskThumbnailView(currentIndex)
  }

  /**
   * Get task view index focused index by specific position.
   * @param row row index
   * @param col column index
   * @return Int total index, or the last counted index if the position is not found
   */
  private fun getFocusIndexByPositon(row: Int, col: Int): Int {
    // Inverse of getCurrentFocusedPosition, using the same walk. A position not in the grid
    // returns the number of cells minus one, so with rows [3, 2] the position (1, 2) gives 4.
    // Without an arrangement it returns -1.
    val taskRectArrangment = this.taskRectArrangment
    var currentIndex = IDLE_FOCUS_INDEX
    if (taskRectArrangment != null) {
      val maxCol = taskRectArrangment.maxOfOrNull { it.size } ?: 0
      for (tmpCol in 0 until maxCol) {
        for (tmpRow in taskRectArrangment.indices) {
          if (tmpCol >= taskRectArrangment[tmpRow].size) {
            continue
          }
          currentIndex++
          if (tmpCol == col && tmpRow == row) {
            return currentIndex
          }
        }
      }
    }
    return currentIndex
  }

  /**
   * Get task view focused index by the given task.
   * @param task the task need to get index
   * @return Int total index, or the last counted index if the task is not found
   */
  private fun getFocusIndexByTask(task: Task?): Int {
    // Same column-major walk, but each cell's task is read from the row's end (entry depth -
    // column), matching getCurrentFocusableTaskViewIndex. With rows [3, 2], the task at row 1
    // entry 0 sits in focus column 1 and gets index 3. An unknown or null task yields the last
    // index counted.
    val taskRectArrangment = this.taskRectArrangment
    var currentIndex = IDLE_FOCUS_INDEX
    if (taskRectArrangment != null) {
      val maxCol = taskRectArrangment.maxOfOrNull { it.size } ?: 0
      for (tmpCol in 0 until maxCol) {
        for (tmpRow in taskRectArrangment.indices) {
          val depth = taskRectArrangment[tmpRow].size - 1
          if (tmpCol > depth) {
            continue
          }
          currentIndex++
          val taskRect = taskRectArrangment[tmpRow][depth - tmpCol]
          if (taskRect.first == task) {
            return currentIndex
          }
        }
      }
    }
    return currentIndex
  }

  /**
   * get the number of column element in a specific row
   */
  private fun getMaxColIndexOfRow(row: Int): Int {
    // The row must lie inside the arrangement, or the list access throws. A null arrangement gives
    // -1.
    val taskRectArrangment = this.taskRectArrangment
    if (taskRectArrangment != null) {
      return taskRectArrangment[row].size - 1
    }
    return -1
  }

  private fun getMaxFocusableIndex(): Int {
    // Total number of cells minus one: rows [3, 2] give 4, and a null arrangement gives 0.
    val maxFocusableIndex = taskRectArrangment?.map { it.size }?.reduce { acc, i -> acc + i }?.minus(
      1) ?: 0
    return maxFocusableIndex
  }

  private fun getRowCount(): Int {
    return taskRectArrangment?.size ?: 0
  }

  private fun getTaskThumbnailView(index: Int): OplusTaskThumbnailViewImpl? {
    // getChildAt returns null for an out-of-range index such as -1, so an unresolved focus yields
    // null. A child that lacks the snapshot view makes requireViewById throw.
    return getChildAt(index)?.requireViewById<View>(R.id.snapshot) as OplusTaskThumbnailViewImpl?
  }

  private fun ignoreNextKeyEventUp() {
    mIgnoreKeyUpEventForTablet = true
  }

  private fun isFocusedOnLastRow(row: Int): Boolean {
    // False when there is no arrangement, so a down key never treats a missing grid as its last
    // row.
    val taskRectArrangment = this.taskRectArrangment ?: return false
    return row == taskRectArrangment.size - 1
  }

  private fun isRtl(): Boolean {
    val recentsView = recentsView
    return recentsView?.mIsRtl == true
  }

  private fun isTaskVisible(taskStart: Int, taskEnd: Int, visibleStart: Int, visibleEnd: Int): Boolean {
    // A task counts as visible when either edge lies in [visibleStart, visibleEnd], bounds
    // included. A task wider than the range with both edges outside it counts as not visible.
    val startInRange = taskStart in visibleStart..visibleEnd
    val endInRange = taskEnd in visibleStart..visibleEnd
    return startInRange || endInRange
  }

  private fun printMultiAlpha(): String {
    return "MultiAlpha" +
      " MULTI_ALPHA_DEFAULT:" + multiAlpha.get(MULTI_ALPHA_DEFAULT) +
      ", MULTI_ALPHA_STATE_CONTROLLER:" + multiAlpha.get(MULTI_ALPHA_STATE_CONTROLLER) +
      ", MULTI_ALPHA_SWIPE_TO_RECENT_CONTROLLER:" + multiAlpha.get(MULTI_ALPHA_SWIPE_TO_RECENT_CONTROLLER)
  }

  private fun resetCurrentFocusIndex() {
    if (LogUtils.isLoggableInfo()) {
      LogUtils.i(TAG, "resetCurrentFocusIndex: callers: ${Debug.getCallers(5)}")
    }
    // Leaves mLastFocusedIndex as it is, which getNextFocusableTaskView relies on to alternate its
    // choice.
    mCurrentFocusedIndex = IDLE_FOCUS_INDEX
  }

  private fun setCurrentFocusIndex(focusIndex: Int) {
    if (LogUtils.isLoggableInfo()) {
      LogUtils.i(TAG,
        "setCurrentFocusIndex: focusIndex=$focusIndex callers: ${Debug.getCallers(5)}")
    }
    mCurrentFocusedIndex = focusIndex
    mLastFocusedIndex = focusIndex
  }

  private fun updateTaskVisibility(child: TaskView, taskId: Int, isVisible: Boolean) {
    // Only a change reaches the task view. Becoming visible sends true and records the id,
    // becoming hidden sends false and drops it, and repeating the same state does nothing.
    val hadTaskData = hasVisibleTaskData.get(taskId)
    if (isVisible && !hadTaskData) {
      child.onTaskListVisibilityChanged(true)
      hasVisibleTaskData.put(taskId, true)
    } else if (!isVisible && hadTaskData) {
      child.onTaskListVisibilityChanged(false)
      hasVisibleTaskData.delete(taskId)
    }
  }

  /**
   * Adjust panoramaLayout, when layout in remote handle changed.
   *
   * @param taskViewSimulator the simulator
   *
   * @return result
   */
  fun adjustPanoramaLayoutTasksIfNeededOnRecentsStart(
    recentsView: OplusRecentsViewImpl<*, *>?,
    isFullScreenAppHidden: Boolean,
    taskViewSimulator: TaskViewSimulator?,
    targets: RemoteAnimationTargets,
  ): Boolean {
    // Returns true only when it asked the recents view to reload because the model's panorama
    // tasks no longer match the remote targets.
    val supportPanoramic = PanoramaUtil.supportPanoramic()
    if (!supportPanoramic) {
      LogUtils.d(TAG, "adjustPanoramaLayout skip: panoramic not supported")
      return false
    }
    // panoramaTasksFromRemoteHandle is rebuilt from scratch, with each panoramic app of the
    // animation targets stored under marker 0.
    val taskList = RecentsModel.INSTANCE[activity].mTaskList
    // Updating and getting panoramaTasks after TaskList loaded
    taskList.panoramaTasksFromRemoteHandle.clear()
    for (app in targets.panoramicApps) {
      taskList.panoramaTasksFromRemoteHandle.set(app.taskId, Pair(app.taskInfo, 0))
    }
    // Without panoramic apps in the targets, the model skips its panorama filtering. If the layout
    // is also empty, the stale simulator rects are dropped and nothing else is checked.
    val transientFlag = taskList.panoramaTasksFromRemoteHandle.size() == 0
    taskList.setSkipFilterPanoramaTasks(transientFlag)
    if (childCount == 0 && transientFlag) {
      LogUtils.d(TAG, "adjustPanoramaLayout skip")
      taskRectMapFromSimulator.clear()
      return false
    } else {
      if (!transientFlag) {
        // When panoramic apps exist, the app target picked from the unfiltered apps is added under
        // marker 1, unless isFullScreenAppHidden is set.
        val appTargets = LauncherRemoteAnimUtil.getRemoteAppTargets(targets.unfilteredApps,
          true)
        appTargets?.let {
          if (!isFullScreenAppHidden) {
            taskList.panoramaTasksFromRemoteHandle.set(appTargets.taskId,
              Pair(appTargets.taskInfo, 1))
          }
        }
      }
      // The previous simulator rects are kept aside so that layout is recalculated and requested
      // only when the simulator's end rects differ. When the simulator or its result is null, the
      // rects stay cleared and no recalculation runs.
      val cacheTaskRectMapFromSimulator = SparseArray<Rect>()
      cacheTaskRectMapFromSimulator.putAll(taskRectMapFromSimulator)
      taskRectMapFromSimulator.clear()
      taskViewSimulator?.getEndRectForAllPanoramaTasksAppToRecents()?.let {
        if (!cacheTaskRectMapFromSimulator.contentEquals(it)) {
          taskRectMapFromSimulator.putAll(it)
          calculateTaskViewSize()
          requestLayout()
        }
      }
      // A size mismatch, or any remote task id that matches no first task id in panoramaTasks,
      // forces a reload and returns true. The return inside the inline forEach leaves the whole
      // method.
      if (taskList.panoramaTasks.size != taskList.panoramaTasksFromRemoteHandle.size()) {
        LogUtils.i(TAG,
          "adjustPanoramaLayout, diffrent size. panoramaTasksFromRemoteHandle " +
            "size: ${taskList.panoramaTasksFromRemoteHandle.size()}, panoramaTasks " +
            "size: ${taskList.panoramaTasks.size}")
        taskList.setSkipFilterPanoramaTasks(
          taskList.panoramaTasksFromRemoteHandle.size() == 0)
        recentsView?.forceReload()
        return true
      } else {
        taskList.panoramaTasksFromRemoteHandle.forEach { taskId, _ ->
          val sameTaskMatchList = taskList.panoramaTasks.filter {
            it.first.task1.id == taskId
          }
          if (sameTaskMatchList.isEmpty()) {
            LogUtils.i(TAG, "adjustPanoramaLayout, taskId: $taskId not exist.")
            recentsView?.forceReload()
            return true
          }
        }
      }
    }
    return false
  }

  /**
   * Dismiss the focused task with animation.
   */
  fun dismissFocusedTask() {
    // Needs both a focusable task view and a recents view. The drag state is prepared before the
    // dismiss animation is built, and the animation is played with removal.
    val currentFocusedTaskView = getCurrentFocusableTaskView()
    val recentsView = this.recentsView
    if (currentFocusedTaskView != null && recentsView != null) {
      PanoramaLayoutAnimUtil.prepareDragStart(currentFocusedTaskView, this, recentsView)
      val animation = PanoramaLayoutAnimUtil.createTaskDissmissAnimation(
        currentFocusedTaskView, recentsView, this)
      runDismissAnimation(animation, true)
    }
  }

  override fun dispatchKeyEvent(event: KeyEvent): Boolean {
    // With panorama off or no children, and whenever accessibility is on, keys get the default
    // handling. Otherwise each press is handled once. A key down is handled and arms the ignore
    // flag, so its key up is swallowed and the flag cleared. A key up that arrives with the flag
    // unarmed is handled as if it were the down; shift keys never take this path.
    if (isPanoramaSupported()) {
      if (AccessibilityManagerCompat.isAccessibilityEnabled(mContext)) {
        return super.dispatchKeyEvent(event)
      }
      var shouldDispatchAsActionDown = false
      if (event.action == KeyEvent.ACTION_UP && event.keyCode != KeyEvent.KEYCODE_SHIFT_LEFT &&
        event.keyCode != KeyEvent.KEYCODE_SHIFT_RIGHT) {
        shouldDispatchAsActionDown = !mIgnoreKeyUpEventForTablet
        mIgnoreKeyUpEventForTablet = false
      }
      if (LogUtils.isLoggableDebug()) {
        LogUtils.d(TAG,
          "dispatchKeyEvent: event=$event, shouldDispatchAsActionDown=$shouldDispatchAsActionDown")
      }
      if (event.action == KeyEvent.ACTION_DOWN || shouldDispatchAsActionDown) {
        if (!shouldDispatchAsActionDown) {
          mIgnoreKeyUpEventForTablet = true
        }
        if (event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN ||
          event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
          event.keyCode == KeyEvent.KEYCODE_DPAD_UP ||
          event.keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
          event.keyCode == KeyEvent.KEYCODE_TAB) {
          // Arrow and tab keys first try to bring focus into the grid. Only when the current
          // thumbnail already has focus does the key move focus within the grid.
          if (focusOnFirstTaskView(event.keyCode)) {
            return true
          }
        }
        when (event.keyCode) {
          // Forward delete and delete both dismiss the focused task and always consume the key.
          KeyEvent.KEYCODE_FORWARD_DEL -> {
            dismissFocusedTask()
            return true
          }

          KeyEvent.KEYCODE_ENTER -> {
            // Always true, so enter is consumed even when no task is focused.
            return launchFocusedTask()
          }

          KeyEvent.KEYCODE_DEL -> {
            dismissFocusedTask()
            return true
          }

          KeyEvent.KEYCODE_DPAD_DOWN,
          KeyEvent.KEYCODE_DPAD_RIGHT,
          KeyEvent.KEYCODE_DPAD_LEFT,
          KeyEvent.KEYCODE_DPAD_UP,
          KeyEvent.KEYCODE_TAB -> {
            // Keys not handled here, including a false result from focusOnNextTaskView, fall
            // through to the default dispatch.
            return focusOnNextTaskView(event)
          }
        }
      }
    } else {
      return super.dispatchKeyEvent(event)
    }
    return super.dispatchKeyEvent(event)
  }

  /**
   * Try to focus on the first task view on panoramaLayout,
   * and prevent change from focus status.
   * @param keyCode the key code from keyboard
   * @return true if focused, otherwise false
   */
  fun focusOnFirstTaskView(keyCode: Int): Boolean {
    // Returns false when the current thumbnail is missing or already focused. When arriving from
    // the clear-all button with the current task at least half visible, focus goes back to that
    // task. Otherwise focus goes to the first visible task from getFirstVisibleTaskViewIndex, and
    // the call returns false when there is none.
    val currentTaskIndex = getCurrentFocusableTaskViewIndex()
    val currentTaskView = getTaskThumbnailView(currentTaskIndex)
    if (currentTaskView != null && !currentTaskView.isFocused) {
      val recentView = getOplusRecentsView()
      if (recentView?.isClearBtnFocused == true && isTaskViewVisible(currentTaskIndex)) {
        if (LogUtils.isLoggableDebug()) {
          LogUtils.d(TAG,
            "focusOnFirstTaskView: focus on last task view. callers: ${Debug.getCallers(10)}")
        }
        focusOnTaskThumbnailView(currentTaskView)
        return true
      }
      val firstVisibleTaskViewIndex = getFirstVisibleTaskViewIndex()
      if (firstVisibleTaskViewIndex < 0) {
        if (LogUtils.isLoggableInfo()) {
          LogUtils.d(TAG, "focusOnFirstTaskView: no visible task view.")
        }
        return false
      }
      setCurrentFocusIndex(firstVisibleTaskViewIndex)
      val taskViewToBeFocused = getCurrentTaskThumbnailView()
      if (LogUtils.isLoggableDebug()) {
        LogUtils.d(TAG,
          "focusOnFirstTaskView: focus on the first task view. callers: ${Debug.getCallers(
            10)}")
      }
      focusOnTaskThumbnailView(taskViewToBeFocused)
      return true
    }
    return false
  }

  /**
   * Returns false when there is no focused position or no visible task, which lets the key fall
   * through. Every handled direction returns true, even when focus does not move.
   */
  fun focusOnNextTaskView(keyEvent: KeyEvent): Boolean {
    val code = keyEvent.keyCode
    val currentPos = getCurrentFocusedPosition()
    if (currentPos == null) {
      if (LogUtils.isLoggableInfo()) {
        LogUtils.d(TAG, "focusOnNextTaskView: current pos is null.")
      }
      return false
    }
    val firstVisibleTaskViewIndex = getFirstVisibleTaskViewIndex()
    if (firstVisibleTaskViewIndex < 0) {
      if (LogUtils.isLoggableInfo()) {
        LogUtils.d(TAG, "focusOnNextTaskView: no visible task view.")
      }
      return false
    }
    val recentView = getOplusRecentsView()
    val currentRow = currentPos.first
    val currentCol = currentPos.second
    val maxFocusableIndex = getMaxFocusableIndex()
    when (code) {
      KeyEvent.KEYCODE_DPAD_UP -> {
        // The top row consumes the key without moving. With the clear-all button highlighted, the
        // key returns focus to the current task instead.
        if (currentRow == 0) {
          return true
        } else if (recentView?.isClearBtnFocused == true) {
          focusOnCurrentTaskViewThumbnail()
          return true
        }
        val nextRow = currentRow - 1
        var nextCol = currentCol
        // Rows can be shorter than the current one, so the column is cut to the target row's last
        // focus column: column 2 moving into a row of 2 becomes column 1.
        while (nextCol > getMaxColIndexOfRow(nextRow)) {
          nextCol--
        }
        focusOnPosition(nextRow, nextCol)
        return true
      }
      KeyEvent.KEYCODE_DPAD_DOWN -> {
        if (recentView?.isClearBtnFocused == true) {
          return true
        } else if (isFocusedOnLastRow(currentRow)) {
          recentView?.setBgForClearBtn()

          val currentTaskView = getCurrentTaskThumbnailView()
          currentTaskView?.clearFocus()
          return true
        }
        val nextRow = currentRow + 1
        var nextCol = currentCol
        while (nextCol > getMaxColIndexOfRow(nextRow)) {
          nextCol--
        }
        focusOnPosition(nextRow, nextCol)
        return true
      }
      KeyEvent.KEYCODE_DPAD_LEFT -> {
        // In RTL, left moves toward larger focus columns. At the row's last focus column, the key
        // and the row are handed to the recents view when it can take focus.
        val outOfBound: Boolean = isRtl() && recentView?.canHandleFocus() == true
            && currentCol == getMaxColIndexOfRow(currentRow)
        if (outOfBound) {
          if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "focusOnNextTaskView: already focused on left most task views")
          }
          recentView?.focusTransferFromPanoramaLayout(keyEvent, currentRow)
          return true
        }
        // LTR left moves toward column 0. Below 0 the key is consumed with no move.
        val nextCol = currentCol + if (isRtl()) 1 else -1
        if (nextCol < 0) {
          if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "focusOnNextTaskView: already focused on right most task views: $nextCol")
          }
          return true
        }
        focusOnPosition(currentRow, nextCol)
        return true
      }
      KeyEvent.KEYCODE_DPAD_RIGHT -> {
        // Mirror of the left-key rule: in LTR, right at the row's last focus column hands the key
        // and row to the recents view.
        val outOfBound: Boolean = !isRtl() && recentView?.canHandleFocus() == true
            && currentCol == getMaxColIndexOfRow(currentRow)
        if (outOfBound) {
          if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "focusOnNextTaskView: already focused on right most task views")
          }
          recentView?.focusTransferFromPanoramaLayout(keyEvent, currentRow)
          return true
        }
        val nextCol = currentCol + if (isRtl()) -1 else 1
        if (nextCol < 0) {
          if (LogUtils.isLoggableDebug()) {
            LogUtils.d(TAG, "focusOnNextTaskView: already focused on left most task views: $nextCol")
          }
          return true
        }
        focusOnPosition(currentRow, nextCol)
        return true
      }
      KeyEvent.KEYCODE_TAB -> {
        // Shift+Tab steps back one index and Tab steps forward, in the column-major order.
        val offset = if (!keyEvent.isShiftPressed) 1 else -1
        val targetIndex = mCurrentFocusedIndex + offset
        // Stepping below 0 hands focus to the recents view when it can take focus, and otherwise
        // wraps to the last index.
        if (targetIndex < 0) { // can not focus to last task
          if (recentView?.canHandleFocus() == true) {
            if (LogUtils.isLoggableDebug()) {
              LogUtils.d(TAG, "focusOnNextTaskView: already focus on last task view")
            }
            recentView.focusTransferFromPanoramaLayout(keyEvent, 0)
          } else {
            if (LogUtils.isLoggableDebug()) {
              LogUtils.d(TAG, "focusOnNextTaskView: focus last task view")
            }
            focusOnIndex(maxFocusableIndex)
          }
          return true
        }
        val maxFocusIndex = getMaxFocusableIndex()
        // Stepping past the last index either hands focus to the recents view or wraps to index 0.
        if (targetIndex > maxFocusIndex) { // can not focus to first task
          if (recentView?.canHandleFocus() == true) {
            if (LogUtils.isLoggableDebug()) {
              LogUtils.d(TAG,
                "focusOnNextTaskView: already focused on left/right most task views")
            }
            recentView.focusTransferFromPanoramaLayout(keyEvent, 0)
          } else {
            if (LogUtils.isLoggableDebug()) {
              LogUtils.d(TAG, "focusOnNextTaskView: focus first task view")
            }
            focusOnIndex(0)
          }
          return true
        }
        focusOnIndex(targetIndex)
        return true
      }
    }
    return false
  }

  /**
   * Put focus on last task view of the given side, forward keyEvent if necessary
   */
  fun focusTransferFromRecentsView(keyEvent: KeyEvent, row: Int): Boolean {
    // The key down was handled by the recents view, so its key up must not be handled again here.
    ignoreNextKeyEventUp()
    if (keyEvent.keyCode == KeyEvent.KEYCODE_TAB) {
      // Tab lands on index 0; Shift+Tab lands on the last index.
      val targetIndex = if (keyEvent.isShiftPressed) getMaxFocusableIndex() else 0
      setCurrentFocusIndex(targetIndex)
    } else {
      var outOfBoundRow = row
      // The incoming row is cut down to this grid's last row; for example, row 4 with 2 rows
      // becomes row 1.
      while (outOfBoundRow >= getRowCount()) {
        outOfBoundRow--
      }
      // The row's last focus column maps to its first arranged entry, per the column mapping in
      // getCurrentFocusableTaskViewIndex.
      val col = getMaxColIndexOfRow(outOfBoundRow)
      setCurrentFocusIndex(getFocusIndexByPositon(outOfBoundRow, col))
    }
    val currentTask: OplusTaskThumbnailViewImpl? = getCurrentTaskThumbnailView()
    if (currentTask != null && !currentTask.isFocused) {
      if (LogUtils.isLoggableDebug()) {
        LogUtils.d(TAG, "focusTransferFromRecentsView callers: ${Debug.getCallers(5)}")
      }
      // Any pending focus request in the recents view is cancelled first, so it does not take
      // focus back after this request.
      getOplusRecentsView()?.cancelPendingFocusRequest()
      focusOnTaskThumbnailView(currentTask)
      return true
    }
    return false
  }

  /**
   * A fresh list of TaskView children in child order; it reflects later changes only when read
   * again.
   */
  override fun getAllTaskViews(): List<TaskView>? = allTaskViews

  @get:JvmName("allTaskViewsProp")
  val allTaskViews: List<TaskView>
    get() = children.filterIsInstance<TaskView>().toList()

  /**
   * Null with no children. Otherwise it is the largest right edge in RTL or the smallest left edge
   * in LTR, both in this layout's coordinates.
   */
  val childrenEndPositionInScreen: Int?
    get() {
      if (childCount == 0) return null
      return if (isLayoutRtl) {
        children.maxByOrNull { it.right }?.right
      } else {
        children.minByOrNull { it.left }?.left
      }
    }

  fun getCurrentFocusableTaskView(): OplusTaskViewImpl? {
    return getChildAt(getCurrentFocusableTaskViewIndex()) as? OplusTaskViewImpl
  }

  /** The task of the app the gesture started in, when the panorama layout shows it. */
  @JvmName("updateRunningTaskViewId")
  fun setRunningTaskViewId(taskId: Int) {
    // The stored value is a task id: getRunningTaskView looks it up with getTaskViewByTaskId.
    runningTaskViewId = taskId
  }

  @get:JvmName("runningOplusTaskView")
  val runningTaskView: OplusTaskViewImpl?
    get() = getRunningTaskView() as? OplusTaskViewImpl

  /** The task view the next focus request lands on (property form of getNextFocusableTaskView). */
  @get:JvmName("nextFocusableTaskViewValue")
  val nextFocusableTaskView: OplusTaskViewImpl?
    get() = getNextFocusableTaskView()

  fun getFirstView(): View? {
    // First child of any type, or null when empty. updatePanoramaTaskThumbnail uses it to wait for
    // a drawn frame.
    return children.firstOrNull()
  }

  /**
   * Get the task view index of the first visible task view on PanoramaLayout.
   * @return current index
   */
  fun getFirstVisibleTaskViewIndex(): Int {
    // Scans the rows top to bottom, and each row from its last entry. It returns the focus index
    // of the first task view whose horizontal centre lies left of width - translationX, or -1 when
    // none does or there is no arrangement. Example: width 1000 and translationX -200 put the
    // limit at 1200, so a view at left 1000 with width 300 (centre 1150) qualifies.
    return taskRectArrangment?.let { tasks ->
      tasks.forEach { row ->
        row.asReversed().forEach { taskPair ->
          val index = getTaskViewIndexByTask(taskPair.first)
          val taskView = getChildAt(index) as? TaskView
          val visibleX = width - translationX
          taskView?.run {
            val taskVisibleX = left + (width / 2)
            if (LogUtils.isLoggableDebug()) {
              LogUtils.d(TAG, "firstVisibleTaskViewIndex: taskView=$taskPair"
                + ", parentVisibleX=$visibleX" + " visibleX=$taskVisibleX")
            }
            if (visibleX > taskVisibleX) {
              return getFocusIndexByTask(taskPair.first)
            }
          }
        }
      }
      return IDLE_FOCUS_INDEX
    } ?: IDLE_FOCUS_INDEX
  }

  /**
   * When no task view is focused, the first or second task view would be focused,
   * and prevent change focus status.
   */
  fun getNextFocusableTaskView(): OplusTaskViewImpl? {
    // From idle focus with a single task, this returns null when the recents view can take focus.
    // With several tasks it alternates: index 1 if the last focused index was 0, otherwise 0.
    // Example: task 0 had focus, focus went idle, so the next call focuses task 1.
    val maxFocusableIndex = getMaxFocusableIndex()
    if (mCurrentFocusedIndex == IDLE_FOCUS_INDEX) {
      if (maxFocusableIndex == 0) {
        // only one task
        if (recentsView?.canHandleFocus() == true) {
          return null
        }
      }
      if (maxFocusableIndex > 0) {
        if (mLastFocusedIndex == 0) {
          // focusing on the first task view, next turn should focus on the second task view
          setCurrentFocusIndex(1)
        } else {
          setCurrentFocusIndex(0)
        }
      }
    }
    return getCurrentFocusableTaskView()
  }

  fun getOplusRecentsView(): OplusRecentsViewImpl<*, *>? {
    // Same lookup as recentsView, but typed to the implementation so its focus and clear-button
    // helpers are reachable.
    return (parent as? RecentContainerView)?.mRecentView
  }

  val recentsView: RecentsView<*, *>?
    get() {
      return (parent as? RecentContainerView)?.mRecentView
    }

  fun getRunningTaskView(): TaskView? {
    return getTaskViewByTaskId(runningTaskViewId)
  }

  override fun getTaskViewByTaskId(taskId: Int): TaskView? {
    // Only panorama task views are matched, and the first one whose task id equals taskId wins.
    for (view in children) {
      if (view !is OplusPanoramaTaskView) {
        continue
      }
      val task = view.task
      if (task != null && task.id == taskId) {
        return view
      }
    }
    return null
  }

  /**
   * Gets the needed translationX so that TaskView at [viewIndex]
   * is fully visible.
   */
  fun getTaskViewFullyVisibleTransX(viewIndex: Int): Float {
    // Returns 0 when the child at viewIndex is missing or already fits. Otherwise it returns the
    // negative shift that brings its right edge plus page spacing into view. Example: width 1000
    // and translationX -200 give a visible width of 1200; right 1300 plus spacing 20 gives 1320,
    // so the result is -120.
    var ret = 0f
    val taskView = getChildAt(viewIndex) as? TaskView
    val visibleWidth = width - translationX
    val taskViewPadding: Int = recentsView?.mActivity
      ?.deviceProfile?.overview()?.panoramaLayoutParam?.pageSpacing ?: 0
    taskView?.let {
      val taskViewRight = taskView.right + taskViewPadding
      if (LogUtils.isLoggableDebug()) {
        LogUtils.d(TAG,
          "getTaskViewFullyVisibleTransX: parentVisibleWidth=" + visibleWidth
            + " visibleWidth=" + taskViewRight)
      }
      if (visibleWidth < taskViewRight) {
        ret = visibleWidth - taskViewRight.toFloat()
      }
    }
    return ret
  }

  /**
   * If the finger goes down inside this layout, return the touched task view, else, return null.
   * @param ev motion event
   * @return touched task view
   */
  fun getTouchedTaskView(ev: MotionEvent): TaskView? {
    val event = ev.actionMasked
    // Only a down event can report a task view; moves and ups always give null.
    if (event != MotionEvent.ACTION_DOWN) {
      return null
    }
    val parentRect = Rect()
    this.getBoundsOnScreen(parentRect)
    if (!parentRect.contains(ev.x.toInt(), ev.y.toInt())) {
      return null
    }
    // The first child whose screen bounds contain the event's x and y is taken. If that child is
    // not a TaskView, the result is null and later children are not tried.
    for (i in 0 until childCount) {
      val child = getChildAt(i)
      val childRect = Rect()
      child.getBoundsOnScreen(childRect)
      if (childRect.contains(ev.x.toInt(), ev.y.toInt())) {
        val taskView = child as? TaskView
        return taskView
      }
    }
    return null
  }

  /**
   * Returns the index of the child under the touch point if exist, else, return -1.
   * @param ev motion event
   * @return index of touched task view
   */
  fun getTouchedTaskViewIndex(ev: MotionEvent): Int {
    // Unlike getTouchedTaskView, this checks any action and does not test this layout's own bounds
    // first.
    for (i in 0 until childCount) {
      val child = getChildAt(i)
      val childRect = Rect()
      child.getBoundsOnScreen(childRect)
      if (childRect.contains(ev.x.toInt(), ev.y.toInt())) {
        return i
      }
    }
    return -1
  }

  fun getTouchedTaskViewTaskId(ev: MotionEvent): Int {
    for (i in 0 until childCount) {
      val child = getChildAt(i)
      val childRect = Rect()
      child.getBoundsOnScreen(childRect)
      if (childRect.contains(ev.x.toInt(), ev.y.toInt())) {
        val taskView = child as? TaskView
        // -1 when no child is hit, or when the hit child has no task or is not a TaskView.
        return taskView?.task?.id ?: -1
      }
    }
    return -1
  }

  /**
   * @return True if there is a task view whose task is not in panorama state.
   */
  fun hasFullWindowTask(): Boolean {
    for (child in children.filterIsInstance<TaskView>()) {
      val task = child.task
      // Any task not in panorama state counts, including a null task if the manager reports it as
      // not in that state.
      if (!PanoramaTaskManager.isTaskInPanoramaState(task)) {
        return true
      }
    }
    return false
  }

  fun hideAllTaskView(isHidden: Boolean) {
    if (childCount > 0) {
      // Hiding sets stable alpha 0 on every TaskView child and showing sets 1. Other children are
      // left alone.
      val alpha = if (isHidden) 0f else 1f
      for (i in 0 until childCount) {
        val child = getChildAt(i)
        val taskView = child as? TaskView
        taskView?.setStableAlpha(alpha)
      }
    }
    LogUtils.i(TAG, "hideAllTaskView: isHidden=$isHidden" + " childCount=$childCount")
  }

  fun isPanoramaSupported(): Boolean {
    // Keys and launch helpers use this, so an empty layout behaves as if panorama were off.
    return (PanoramaUtil.supportPanoramic() && childCount > 0)
  }

  /**
   * Judges if at least half of the TaskView at [viewIndex] lies within the visible width.
   */
  fun isTaskViewVisible(viewIndex: Int): Boolean {
    // Visible means the child's horizontal centre lies left of width - translationX. A missing
    // child is not visible.
    val taskView = getChildAt(viewIndex) as? TaskView
    val parentVisibleWidth = width - translationX
    taskView?.run {
      val taskVisibleWidth = left + (width / 2)
      if (LogUtils.isLoggableDebug()) {
        LogUtils.d(TAG,
          "isTaskViewVisible: parentVisibleWidth=" +
            parentVisibleWidth + " visibleWidth=" + taskVisibleWidth)
      }
      if (parentVisibleWidth > taskVisibleWidth) {
        return true
      }
    }
    return false
  }

  /**
   * Launches the focused task, or clicks the clear all button when it is focused.
   * @return always true
   */
  fun launchFocusedTask(): Boolean {
    // With the clear-all button highlighted, enter clicks it. Otherwise the focused task, if any,
    // launches animated. Either way the key counts as handled.
    val recentsView = getOplusRecentsView()
    if (recentsView?.isClearBtnFocused == true) {
      recentsView.clearAllButton?.mClearAllBtn?.performClick()
      return true
    }
    val currentTaskView = getCurrentFocusableTaskView()
    currentTaskView?.launchTaskAnimated()
    return true
  }

  /** Launch all tasks of panorama layout.  */
  fun launchPanoramaTasksAnimatedIfNeed(finishType: Int): Boolean {
    // Uses the main overload with this finishType and the defaults for every other argument.
    return launchPanoramaTasksAnimatedIfNeed(null, finishType,
      null, null,
      false, false, false)
  }

  fun loadVisibleTaskData(start: Int, end: Int, isRtl: Boolean) {
    // Uses the arranged rects from taskRectMap. Children without a task or rect keep their
    // previous visibility state.
    for (i in 0 until childCount) {
      val taskView = getChildAt(i) as? TaskView ?: continue
      val task = taskView.task ?: continue
      val rect = taskRectMap[task] ?: continue
      val taskBounds = calculateTaskBounds(rect, isRtl)
      val isVisible = isTaskVisible(taskBounds.first, taskBounds.second, start, end)
      updateTaskVisibility(taskView, task.id, isVisible)
    }
  }

  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    // Registers this layout so loaded task groups reach onGetTaskDataCalled while it is attached.
    val model = RecentsModel.INSTANCE[context]
    model.setGetTaskDataListener(this)
  }

  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    val model = RecentsModel.INSTANCE[context]
    // Unregisters the listener and clears the queued dismissals, so nothing reaches a detached
    // layout.
    model.setGetTaskDataListener(null)
    PanoramaLayoutAnimUtil.clearDissmissQueue()
  }

  /**
   * Updates properties on gesture animation start.
   * @param runningTasks the tasks running when the gesture started
   */
  fun onGestureAnimationStart(runningTasks: Array<Task?>,
                              deviceStateRotationTouchHelper: RotationTouchHelper) {
    val runningTask = if (runningTasks.isNotEmpty()) runningTasks[0] else null
    // Only the first running task is tracked, and -1 when the array is empty or that entry is
    // null.
    runningTaskViewId = runningTask?.id ?: -1
    LogUtils.i(TAG, "onGestureAnimationStart: runningTaskId:$runningTaskViewId")
  }

  /**
   * Applies the loaded task groups to this layout.
   * @param tasks the group task list
   */
  override fun onGetTaskDataCalled(tasks: List<GroupTask>?) {
    // A null list is ignored, while an empty list reaches applyLoadPlan and removes every child.
    if (tasks == null) return
    applyLoadPlan(tasks)
  }

  /**
   * allocate width and height to its child element
   */
  override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    // Each task child is measured exactly to its arranged rect and placed at it. A task without a
    // rect gets an empty Rect, so it is laid out at size 0 at the origin. Children without a task,
    // and non-TaskView children, are not measured or laid out here.
    for (i in 0 until childCount) {
      val child = getChildAt(i)
      if (child is TaskView && child.task != null) {
        val taskRect = taskRectMap[child.task] ?: Rect()
        child.measure(
          MeasureSpec.makeMeasureSpec(taskRect.width(), MeasureSpec.EXACTLY),
          MeasureSpec.makeMeasureSpec(taskRect.height(), MeasureSpec.EXACTLY))
        child.layout(taskRect.left, taskRect.top, taskRect.right, taskRect.bottom)
      }
    }
  }

  /**
   * Resets properties on recents view reset.
   */
  fun onRecentsViewReset() {
    // Clears the running task id so that getRunningTaskView finds nothing until the next gesture
    // sets it again.
    runningTaskViewId = -1
  }

  fun onTaskDismissed(task: Task?) {
    // Must run while the dismissed task is still in the arrangement. Dismissing the focused cell
    // makes focus idle, and dismissing an earlier cell shifts focus back by one: with focus at 3,
    // dismissing index 1 leaves focus at 2.
    val index = getFocusIndexByTask(task)
    if (mCurrentFocusedIndex == index) {
      resetCurrentFocusIndex()
    } else if (mCurrentFocusedIndex > index) {
      setCurrentFocusIndex(mCurrentFocusedIndex - 1)
    }
  }

  override fun onViewAdded(child: View) {
    if (child is OplusPanoramaTaskView) {
      // Each added panorama task view takes the next id, and the counter wraps from Int.MAX_VALUE
      // back to 0.
      child.panoramaTaskViewId = panoramaTaskViewIdCount
      panoramaTaskViewIdCount = if (panoramaTaskViewIdCount == Int.MAX_VALUE) {
        0
      } else {
        panoramaTaskViewIdCount + 1
      }
    }
    super.onViewAdded(child)
  }

  /**
   * Invoked when a child view is being detached from this view group.
   *
   * <p>Delete the index in the view ID group. </p>
   *
   * @param child The child view that is being removed.
   */
  override fun onViewRemoved(child: View?) {
    // The removed view's id is set to -1 and its task ids are forgotten, so a re-added task gets a
    // fresh visibility change.
    if (child is OplusPanoramaTaskView) {
      child.panoramaTaskViewId = -1
      val taskViewIdArray = child.taskIds
      for (id in taskViewIdArray) {
        hasVisibleTaskData.delete(id)
      }
    }
    super.onViewRemoved(child)
  }

  override fun requestChildFocus(child: View?, focused: View?) {
    super.requestChildFocus(child, focused)
    // Any child focus in this layout clears the recents view's isLastFocusedOnTaskView flag.
    val recentView = recentsView
    recentView?.isLastFocusedOnTaskView = false
  }

  /**
   * Resets the flag that makes the next key up event ignored.
   */
  fun resetIgnoreNextKeyEventUp() {
    mIgnoreKeyUpEventForTablet = false
  }

  /**
   * Reset the panorama trans-x of no grid task views.
   */
  fun resetNoGridPanoramaTransX() {
    // Only panorama task views are reset; other children are skipped.
    for (view in children) {
      val panoramaTaskView = view as? OplusPanoramaTaskView ?: continue
      panoramaTaskView.resetNoGridTaskPanoramaTransX()
    }
  }

  fun runDismissAnimation(pendingAnim: PendingAnimation, remove: Boolean,
                          endCallback: Function0<Unit> = {}) {
    // With remove false, the duration scale is 0 so the animation completes at once. The
    // interpolator is set before start, and endCallback runs from the animator's end listener.
    val animController = pendingAnim.createPlaybackController()
    if (!remove) {
      animController.overrideDurationScale(0f)
    }
    animController.dispatchOnStart()
    animController.animationPlayer.interpolator = Interpolators.FAST_OUT_SLOW_IN
    animController.start()
    animController.animationPlayer.addListener(object : AnimatorListenerAdapter() {
      override fun onAnimationEnd(animation: Animator) {
        endCallback()
      }
    })
  }

  /**
   * Captures screenshots of the panorama tasks and updates the task thumbnails
   * on the main thread.
   */
  fun screenshotAndUpdatePanoramaTaskThumbnail(controller: RecentsAnimationController,
                                               recentsAnimationTargets: RecentsAnimationTargets,
                                               absSwipeUpHandler: AbsSwipeUpHandler<*, *, *>,
                                               refreshView: Boolean,
                                               needFinishTransitionPost: Boolean) {
    // Screenshots are taken on the calling thread. Applying them to views is posted to the main
    // executor.
    val thumbnailDatas = screenshotPanoramaTask(controller, recentsAnimationTargets, absSwipeUpHandler)
    Executors.MAIN_EXECUTOR.execute {
      updatePanoramaTaskThumbnail(thumbnailDatas, refreshView,
        needFinishTransitionPost, absSwipeUpHandler)
    }
  }

  /**
   * Takes screenshots of the panorama tasks and the other app targets,
   * except the task running in the gesture.
   */
  fun screenshotPanoramaTask(controller: RecentsAnimationController,
                             recentsAnimationTargets: RecentsAnimationTargets?,
                             absSwipeUpHandler: AbsSwipeUpHandler<*, *, *>,
                             runningTaskIdInGesture: Int = -1): HashMap<Int, ThumbnailData>? {
    // Returns null unless the targets hold panoramic apps. Every panoramic app is captured, then
    // every other app target except runningTaskIdInGesture, with ids already captured skipped so
    // each task is captured once.
    if (recentsAnimationTargets != null && recentsAnimationTargets.panoramicApps.isNotEmpty()) {
      if (LogUtils.isLoggableInfo()) {
        LogUtils.i(TAG, "screenshotPanoramaTask() start")
      }
      val taskScreenShotHashMap = HashMap<Int, ThumbnailData>(recentsAnimationTargets.panoramicApps.size)
      for (app in recentsAnimationTargets.panoramicApps) {
        val taskId = app.taskId
        val taskBounds = absSwipeUpHandler.screenshotTask(controller, taskId)
        taskScreenShotHashMap[taskId] = taskBounds
      }
      for (app in recentsAnimationTargets.apps) {
        val taskId = app.taskId
        if (taskId != runningTaskIdInGesture) {
          if (!taskScreenShotHashMap.containsKey(taskId)) {
            val taskBounds = absSwipeUpHandler.screenshotTask(controller, taskId)
            taskScreenShotHashMap[taskId] = taskBounds
          }
        }
      }
      if (LogUtils.isLoggableInfo()) {
        LogUtils.i(TAG,
          "screenshotPanoramaTask() end, taskIds=" + taskScreenShotHashMap.keys)
      }
      return taskScreenShotHashMap
    }
    return null
  }

  fun setAlphaInner(alpha: Float) {
    super.setAlpha(alpha)
    // Logs only the fully hidden and fully shown values, with callers, to keep logging down during
    // fades.
    if (LogUtils.isLoggableInfo() && (alpha == 0f || alpha == 1f)) {
      LogUtils.i(TAG, "setAlphaInner:$alpha, caller:${Debug.getCallers(10)}")
    }
  }

  override fun setAlpha(alpha: Float) {
    // Writes the default channel only. The view's real alpha comes from the multi-alpha result
    // through setAlphaInner.
    multiAlpha[MULTI_ALPHA_DEFAULT].setValue(alpha)
  }

  /**
   * Sets the fullscreen progress of its [TaskView] children,
   * where 1 is when a TaskView is fullscreen, and 0 is when a TaskView is in overview.
   * @param fullscreenProgress [0f, 1f] value to set
   */
  fun setFullscreenProgress(fullscreenProgress: Float) {
    // Only TaskView children receive the progress; other children are skipped.
    if (childCount > 0) {
      for (i in 0 until childCount) {
        val taskView = getChildAt(i)
        (taskView as? TaskView)?.setFullscreenProgress(fullscreenProgress)
      }
    }
  }

  /**
   * Insets are ignored here.
   */
  override fun setInsets(inset: Rect?) {
  }

  override fun setVisibility(v: Int) {
    var tempVisibility = v
    // While panorama is unsupported, a GONE layout stays GONE and a VISIBLE one becomes GONE
    // whatever is requested. Otherwise the requested value applies, and an unchanged value makes
    // no call.
    if (visibility == View.GONE && !PanoramaUtil.supportPanoramic()) {
      // Once the PanoramaView is gone, keep that state except once panoramic enabled.
      return
    }
    if (visibility == View.VISIBLE && !PanoramaUtil.supportPanoramic()) {
      tempVisibility = View.GONE
    }
    if (tempVisibility == visibility) {
      return
    }
    super.setVisibility(tempVisibility)
  }

  override fun toString(): String {
    return super.toString() + " \nOplusPanoramaLayout(" + dumpProperties() + ")"
  }

  /**
   * Tells only views that were marked visible that they are hidden, then forgets every id,
   * including ids of removed children.
   */
  fun unLoadVisibleTaskData() {
    for (i in 0 until childCount) {
      val child = getChildAt(i)
      (child as? TaskView)?.run {
        task?.let {
          if (hasVisibleTaskData.get(it.id)) {
            onTaskListVisibilityChanged(false)
          }
        }
      }
    }
    hasVisibleTaskData.clear()
  }

  /**
   * Update the PanoramaTaskThumbnail when panoramicTaskThumbnailData not null and size > 0.
   *
   * @param panoramicTaskThumbnailData contain panoramicTaskThumbnailData panoramic
   * task ids and the related thumbnail data.
   */
  fun updatePanoramaTaskThumbnail(panoramicTaskThumbnailData: HashMap<Int, ThumbnailData>?,
    refreshView: Boolean, needFinishTransitionPost: Boolean,
    absSwipeUpHandler: AbsSwipeUpHandler<*, *, *>) {
    if (LogUtils.isLoggableInfo()) {
      LogUtils.i(TAG, "updatePanoramaTaskThumbnail() start")
    }
    var finishTransitionPosted = false
    // Each thumbnail is applied with refreshView as its refresh flag. A task id without a panorama
    // task view is skipped.
    if (panoramicTaskThumbnailData != null && panoramicTaskThumbnailData.size > 0) {
      for ((taskId, thumbnailData) in panoramicTaskThumbnailData) {
        updateThumbnail(taskId, thumbnailData, refreshView)
      }
      // Mark the screenshot as captured once the next frame is drawn.
      if (needFinishTransitionPost &&
        getFirstView() != null &&
        refreshView &&
        !absSwipeUpHandler.isCanceled) {
        // When posting is allowed, STATE_SCREENSHOT_CAPTURED is set after the first view's next
        // drawn frame, unless the swipe handler is cancelled by then.
        finishTransitionPosted = ViewUtils.postFrameDrawn(getFirstView(),
          Runnable {
            absSwipeUpHandler.stateCallback.setStateOnUiThread(
              AbsSwipeUpHandler.STATE_SCREENSHOT_CAPTURED)
          },
          { absSwipeUpHandler.isCanceled })
      }
    }
    // Keeps the state transition from being lost: when no frame wait was posted, the state is set
    // right away. It is set either this way or through the posted callback.
    if (needFinishTransitionPost && !finishTransitionPosted) {
      absSwipeUpHandler.stateCallback.setStateOnUiThread(
        AbsSwipeUpHandler.STATE_SCREENSHOT_CAPTURED)
    }
    if (LogUtils.isLoggableInfo()) {
      LogUtils.i(TAG, "updatePanoramaTaskThumbnail() panoramicTaskThumbnailData:" +
        "$panoramicTaskThumbnailData, refreshView:$refreshView, " +
        "needFinishTransitionPost:$needFinishTransitionPost, " +
        "finishTransitionPosted:" + finishTransitionPosted)
    }
  }

  /**
   * Called when the size of any task changed, need to update task view location and size.
   */
  fun updateTaskPosition() {
    // Recalculates the rects first, so updateTaskSize on each child sees the new arrangement.
    calculateTaskViewSize()
    updateTaskViews()
  }

  /**
   * Calls [TaskView.updateTaskSize] on all children.
   */
  fun updateTaskViews() {
    // Only TaskView children are updated; other children are skipped.
    for (i in 0 until childCount) {
      val view = getChildAt(i)
      if (view is TaskView) {
        val taskView = view as TaskView?
        taskView!!.updateTaskSize()
      }
    }
  }

  fun updateThumbnail(taskId: Int,
                      thumbnailData: ThumbnailData?,
                      refreshNow: Boolean): TaskView? {
    // Returns the task view it updated, or null when no panorama task view holds taskId.
    val taskView = getTaskViewByTaskId(taskId)
    if (taskView != null) {
      val thumbnailView = taskView.thumbnail
      thumbnailView?.setThumbnail(taskView.task, thumbnailData, refreshNow, true)
    }
    return taskView
  }

  /**
   * Binds the task groups to the child task views, reusing fitting views and
   * inflating new ones where needed.
   */
  fun applyLoadPlan(taskGroups: List<GroupTask>) {
    // An empty list removes all children, and returns at once when there are none. Without a
    // recents view of the implementation type, nothing is bound.
    if (childCount == 0 && taskGroups.isEmpty()) {
      return
    }
    if (taskGroups.isEmpty()) {
      if (LogUtils.isLoggableDebug()) {
        LogUtils.d(TAG, "applyLoadPlan: empty tasks with childCount=$childCount")
      }
      removeAllViews()
      return
    }
    resetNoGridPanoramaTransX()
    val oplusRecentsView = recentsView as? OplusRecentsViewImpl<*, *> ?: return
    // Visibility state is cleared before rebinding, so rebound views receive a fresh visibility
    // change later.
    unLoadVisibleTaskData()
    val size = taskGroups.size
    var taskIndex = size - 1
    var viewIndex = 0
    // Task groups are bound in reverse order to the child views.
    while (taskIndex > -1) {
      // Task groups are bound in reverse: with 3 groups, child 0 gets group 2, child 1 gets group
      // 1 and child 2 gets group 0. A child that fits its group is rebound in place.
      val task = taskGroups[taskIndex]
      val childAt = getChildAt(viewIndex)
      if (OplusTaskUtils.isFit(task, childAt)) {
        OplusTaskUtils.bindTaskView(oplusRecentsView, childAt, task)
      } else {
        if (LogUtils.isLoggableDebug()) {
          val childId = OplusTaskUtils.printId(childAt)
          val childTask = (childAt as? TaskView)?.task?.let { OplusTaskUtils.print(it) }
          val groupTask = OplusTaskUtils.print(task)
          LogUtils.d(TAG, "applyLoadPlan(), cant reuse, TaskView: index=$viewIndex, $childId, " +
            "$childTask >>> GroupTask: index=$taskIndex, $groupTask")
        }
        val view = LayoutInflater.from(context)
          .inflate(R.layout.oplus_panorama_task_view, this, false)
        // The new view is inserted at viewIndex, which shifts the unfit child to viewIndex + 1
        // before it is removed. The indices of later children are therefore unchanged.
        addView(view, viewIndex)
        OplusTaskUtils.bindTaskView(oplusRecentsView, view, task)
        if (childAt != null) {
          removeView(childAt)
        }
      }
      taskIndex--
      viewIndex++
    }
    // Children beyond the number of task groups are removed from the end.
    while (childCount > size) {
      val childAt = getChildAt(childCount - 1)
      if (LogUtils.isLoggableDebug()) {
        LogUtils.d(TAG, "applyLoadPlan(), removeView: ${OplusTaskUtils.printId(childAt)}")
      }
      if (childAt != null) {
        removeView(childAt)
      }
    }
    // Rects and layout are recalculated only after all children are bound, then the task visuals
    // are reset.
    updateTaskPosition()
    PanoramaLayoutAnimUtil.resetTaskVisuals(this)
    LogUtils.i(TAG, "applyLoadPlan: taskCount=$size")
  }

  /**
   * Carries everything needed to start the panorama tasks later, so the launch can be deferred
   * until the recents animation really finishes.
   */
  class PanoramaTasksLaunchRunnable(val mainTask: Int,
                                    val needSendTaskList: ArrayList<Int>,
                                    val extrasBundle: Bundle?,
                                    val optionsWrapper: ActivityOptionsWrapper,
                                    val disableAddZoomWindowFlag: Boolean)
    : BooleanSupplier {

    /** Launch all tasks of panorama layout.  */
    override fun getAsBoolean(): Boolean {
      val activityManagerWrapper = ActivityManagerWrapper.getInstance()
      // The panorama bundle is built from the task ids to send, and the caller's extras are merged
      // into it.
      val panoramaBundle = activityManagerWrapper.createPanoramaBundle(2, needSendTaskList.toIntArray())
      extrasBundle?.run {
        panoramaBundle.putAll(this)
      }
      // Starts mainTask from recents with the prepared options and the panorama bundle. The result
      // is what the caller treats as started.
      return activityManagerWrapper.startActivityFromRecents(mainTask, optionsWrapper.options,
        false, false, 0, panoramaBundle, disableAddZoomWindowFlag)
    }
  }

  /**
   * Launch all tasks of panorama layout.
   */
  fun launchPanoramaTasksAnimatedIfNeed(onStartCallback: Runnable? = null): Boolean {
    // Fixed finish type 3, with defaults for everything else.
    return launchPanoramaTasksAnimatedIfNeed(onStartCallback, 3, null, null, false, false, false)
  }

  /**
   * Launch all tasks of panorama layout.
   */
  fun launchPanoramaTasksAnimatedIfNeed(onStartCallback: Runnable? = null, taskId: Int? = null): Boolean {
    // Like the overload above, but passes taskId to choose the main task.
    return launchPanoramaTasksAnimatedIfNeed(onStartCallback,
      3, taskId, null, false, false, false)
  }

  /**
   * Launch all tasks of panorama layout.
   */
  fun launchPanoramaTasksAnimatedIfNeed(onStartCallback: Runnable? = null, finishType: Int = 3): Boolean {
    // Passes the given finishType with all other arguments at their defaults.
    return launchPanoramaTasksAnimatedIfNeed(onStartCallback, finishType, null, null, false, false, false)
  }

  /**
   * @param onStartCallback if not null, it is attached to the activity start options callbacks and
   * called once the panorama task starts
   * @param finishType indicates where the main task should be displayed after the lauch
   * @param taskId which task should be main task and displayed when launch is completed
   * @param extrasBundle other extra param
   *
   * @return if started successfully
   */
  fun launchPanoramaTasksAnimatedIfNeed(onStartCallback: Runnable? = null,
                                        finishType: Int = 3,
                                        taskId: Int? = null,
                                        extrasBundle: Bundle? = null,
                                        disableAddZoomWindowFlag: Boolean = false,
                                        disableReverseOpts: Boolean = false,
                                        slideUpToEar: Boolean = false,
                                        performHapticFeedback: Boolean = false): Boolean {
    // Haptic feedback happens before the support check, so it fires even when the launch returns
    // false.
    if (performHapticFeedback) {
      this.performHapticFeedback(android.view.HapticFeedbackConstants.VIRTUAL_KEY)
    }
    if (LogUtils.isLoggableInfo()) {
      LogUtils.i(TAG, "launchPanoramaTasksAnimatedIfNeed begin: finishType=$finishType, " +
        "taskId=$taskId callers: ${Debug.getCallers(15)}")
    }

    if (!PanoramaUtil.supportPanoramic()) {
      return false
    }
    val baseActivity = activity ?: return false
    val launcher = baseActivity as? Launcher
    val appTransitionHelper = launcher?.appTransitionManager?.appTransitionHelper
    var started = true
    // Try to reverse the running to-recents animation back to the panorama tasks.
    if (!disableReverseOpts && appTransitionHelper?.toRecentsAnimRecord != null) {
      // When a to-recents animation is on record, the layout first tries to reverse it back open.
      // It succeeds only if the swipe handler gave a non-null result and the pending reverse
      // animation is valid; then the callback is posted to the main executor and that animation
      // runs instead of a new launch.
      val recentsView = this.recentsView
      val success = recentsView?.oplusSwipeUpHandler?.tryReverseOpenOnActionDownInRecentEndTarget(
        null, null, null, false, slideUpToEar) != null
      val pendingAnim = appTransitionHelper.pendingTileReverseToAnim
      if (LogUtils.isLoggableInfo()) {
        LogUtils.i(TAG, "launchPanoramaTasksAnimatedIfNeed.  prepareAnimSuccess:" + success
          + ",  pendingTileReverseToAnim null?:" + (pendingAnim == null)
          + ",  valid:" + pendingAnim?.isValid)
      }
      if (success && pendingAnim != null && pendingAnim.isValid) {
        onStartCallback?.let { Executors.MAIN_EXECUTOR.post(it) }
        pendingAnim.run()
        return true
      }
    }
    // Null when there is no recents model, no main task or no launch options, so the launch
    // returns false.
    val pair = buildPanoramaTasksLaunchRunnable(taskId, finishType, extrasBundle,
      disableAddZoomWindowFlag)
    if (pair == null) {
      LogUtils.w(TAG, "launchPanoramaTasksAnimatedIfNeed() failed, startTasks is NULL")
      return false
    }
    val oplusBaseTaskAnimationManager = OplusBaseTouchInteractionService.getInstance()?.mTaskAnimationManager
    // Defer the launch until the recents animation has really finished.
    if (oplusBaseTaskAnimationManager != null && !OplusBaseTaskAnimationManager.isRecentsAnimRealFinish) {
      // While the recents animation has not really finished, the to-recents animator set is ended
      // and the launch is queued under a fixed tag. Otherwise any queued launch under that tag is
      // removed first, so the tasks do not start twice.
      if (appTransitionHelper != null) {
        val record = appTransitionHelper.toRecentsAnimRecord
        record?.animatorSet?.end(15)
      }
      oplusBaseTaskAnimationManager.runOnceOnRecentsAnimRealFinish("defer_launch_panorama_tasks",
        Runnable { pair.first.asBoolean })
    } else {
      oplusBaseTaskAnimationManager?.removeRunOnceOnRecentsAnimRealFinishByTag(
        "defer_launch_panorama_tasks")
      started = pair.first.asBoolean
    }
    // In the deferred path started stays true, so the start callback is registered before the
    // launch has run.
    if (started) {
      pair.second?.onStartCallback?.add(onStartCallback)
    }
    if (LogUtils.isLoggableInfo()) {
      LogUtils.i(TAG, "launchPanoramaTasksAnimatedIfNeed() started:$started")
    }
    return started
  }

  private fun buildPanoramaTasksLaunchRunnable(taskId: Int?, finishType: Int,
                                               extrasBundle: Bundle?,
                                               disableAddZoomWindowFlag: Boolean = false):
    android.util.Pair<BooleanSupplier, ActivityOptionsWrapper>? {
    // The model is cast to the base model type that supplies the panorama task ids.
    val baseRecentModel = RecentsModel.INSTANCE[context] as OplusBaseRecentsModel?
    if (baseRecentModel == null) {
      LogUtils.e(TAG, "buildPanoramaTasksLaunchRunnable failed recentsModel is NULL")
      return null
    }

    // tasks should be filtered in case they no longer exist
    val validateTaskFilter = fun (taskId: Int?): Boolean {
      // A task id is kept only when a panorama task view for it exists and is not animating to
      // dismiss.
      if (taskId == null) return false
      val taskView = getTaskViewByTaskId(taskId)
      return taskView !== null && !taskView.isAnimatingToDismiss
    }

    val flexibleTaskIdArray = baseRecentModel.getPanoramaFlexibleTaskIdArray()
      .filter { validateTaskFilter(it) }.toIntArray()
    var fullScreenTaskId = baseRecentModel.getPanoramaFullScreenTaskId()
    if (!validateTaskFilter(fullScreenTaskId)) {
      fullScreenTaskId = null
    }
    val needSendTaskList = arrayListOf<Int>()
    for(flexibleTaskId in flexibleTaskIdArray) {
      needSendTaskList.add(flexibleTaskId)
    }
    // A given taskId is the main task. Otherwise finish type 1 with a valid full-screen task hides
    // it and picks the last flexible task; any other case picks the full-screen task, or the last
    // flexible task when there is none. Example: flexible [3, 5] and full screen 7 give main 7 and
    // send [3, 5]; with finish type 1 they give main 5 and send [3, 5, 7].
    val mainTask: Int? = if (taskId == null) {
      if (finishType == 1 && fullScreenTaskId != null &&
        fullScreenTaskId > 0) {
        PanoramicReflectUtil.notifyHideFullScreenTaskInPanoramaLayout(fullScreenTaskId)
        if (flexibleTaskIdArray.isNotEmpty()) {
          flexibleTaskIdArray[flexibleTaskIdArray.lastIndex]
        } else null
      } else {
        fullScreenTaskId ?: if (flexibleTaskIdArray.isNotEmpty()) {
          flexibleTaskIdArray[flexibleTaskIdArray.lastIndex]
        } else null
      }
    } else {
      taskId
    }

    return mainTask?.run {
      val mainTaskView: FrameLayout? = getTaskViewByTaskId(mainTask)
      // The animation starts from the main task's view when it exists, and from this layout
      // otherwise.
      val launchOrigin: View = if (mainTaskView != null) mainTaskView else this@OplusPanoramaLayout
      if (fullScreenTaskId != null && mainTask != fullScreenTaskId) {
        needSendTaskList.add(fullScreenTaskId)
        LogUtils.i(TAG, "launchPanoramaTasksAnimatedIfNeed mainTaskView is bundleTaskId!")
      }
      val bundle = Bundle()
      // The bundle carries finish type 5 only when panoramic V3 is supported, the caller gave a
      // taskId and that task is the full-screen task. In every other case it carries the caller's
      // finishType.
      bundle.putInt("EXTRA_KEY_LAUNCH_REMOTE_FINISH_TYPE", if (
        PanoramaUtil.supportPanoramicV3() && taskId != null && mainTask == fullScreenTaskId
      ) 5 else finishType)
      extrasBundle?.run {
        bundle.putAll(extrasBundle)
      }
      val animationOpts = activity?.getActivityLaunchOptions(launchOrigin, null,
        bundle)
      // Without activity launch options no runnable is built, and the caller treats the launch as
      // failed.
      if (animationOpts == null) {
        LogUtils.w(TAG, "Activity option is null! activity maybe modify by other threads!")
        return null
      }
      val runnable = PanoramaTasksLaunchRunnable(mainTask, needSendTaskList, extrasBundle, animationOpts,
        disableAddZoomWindowFlag)
      if (LogUtils.isLoggableInfo()) {
        LogUtils.i(TAG, "buildPanoramaTasksLaunchRunnable() ," +
          ", mainTaskView:$launchOrigin" +
          ", FlexibleTaskIds:${flexibleTaskIdArray.contentToString()}" +
          ", FullScreenTask:$fullScreenTaskId")
      }
      android.util.Pair<BooleanSupplier, ActivityOptionsWrapper>(runnable, animationOpts)
    }
  }

  companion object {
    /** Channels for MultiAlpha.  */
    private const val MULTI_ALPHA_CHANNELS = 3

    /** Multi alpha default instance.  */
    const val MULTI_ALPHA_DEFAULT: Int = 0

    /** Multi alpha instance used in state controller.  */
    const val MULTI_ALPHA_STATE_CONTROLLER: Int = 1

    /** Multi alpha instance used in Swipe-to-recents controller.  */
    const val MULTI_ALPHA_SWIPE_TO_RECENT_CONTROLLER: Int = 2

    /** Debug Tag.  */
    private const val TAG = "OplusPanoramaLayout"

    private const val IDLE_FOCUS_INDEX = -1

    /**
     * Returns the to-recents targets when that record is reversing to open and holds panoramic
     * apps. Otherwise it returns the app-open record's targets when they hold panoramic apps, and
     * null in every other case, including a null launcher.
     */
    fun isPanoramaTasksExitingTileLayout(launcher: Launcher?): RemoteAnimationTargets? {
      if (launcher == null) return null
      var animationTargets: RemoteAnimationTargets? = null
      launcher.appTransitionManager?.toRecentsAnimRecord?.run {
        if (isRectFSpringAnimReverseToOpen &&
          targets?.panoramicApps?.isNotEmpty() == true) {
          return targets
        }
      }
      launcher.appTransitionManager?.appOpenAnimRecord?.run {
        if (targets?.panoramicApps?.isNotEmpty() == true) {
          animationTargets = targets
        }
      }
      return animationTargets
    }
  }

}
