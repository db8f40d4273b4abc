/*
 * Loads and caches the icons, titles and accessibility descriptions that the recents overview
 * shows for tasks, with extra handling for tasks that have embedded tasks and for split-screen
 * pairs. The UI thread calls updateIconInBackground. It either answers at once from the task or
 * from mIconCache, or it queues a TaskViewUxCancellableTask on mBgExecutor; that task builds an
 * entry with getCacheEntry or getSplitScreenCacheEntry and copies the result back in handleResult.
 * Entries are keyed by task key. Entries for tasks with embedded tasks store the embedded task
 * ids, so getEmbeddedCacheEntry can drop them once the embedded set changes. updateCache rewrites
 * cached titles on the background executor and posts the new titles to any visible task view.
 * recentTasksList must be set for the embedded checks and title refreshes to take effect.
 */
package com.android.quickstep

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.UserHandle
import com.android.common.logcontroller.LogControllerWriter
import com.android.common.util.IconUtils
import com.android.common.util.SplitScreenUtils
import com.android.launcher.theme.LauncherIconConfig
import com.android.launcher3.InvariantDeviceProfile
import com.android.launcher3.LauncherAppState
import com.android.launcher3.icons.BaseIconFactory
import com.android.launcher3.icons.IconProvider
import com.android.launcher3.pm.AppArchiveManager
import com.android.launcher3.util.PackageUserKey
import com.android.quickstep.util.CancellableTask
import com.android.quickstep.util.GroupTask
import com.android.quickstep.util.TaskViewUxCancellableTask
import com.android.quickstep.views.LauncherRecentsView
import com.android.quickstep.views.OplusRecentsViewImpl
import com.android.quickstep.views.OplusTaskViewImpl
import com.android.systemui.shared.recents.model.Task
import com.android.systemui.shared.system.PackageManagerWrapper
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.Preconditions
import com.oplus.quickstep.icons.OplusDockIconFactory
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig
import com.oplus.quickstep.multiwindow.embeded.getEmbeddedTitle
import com.oplus.quickstep.utils.OplusTaskUtils
import java.util.concurrent.Executor
import java.util.function.Consumer

class OplusTaskIconCacheImpl(context: Context, bgExecutor: Executor, iconProvider: IconProvider) :
    TaskIconCache(context, bgExecutor, iconProvider) {

    /**
     * Explicit setter callable from Java; the generated property setter is renamed below so the
     * two JVM signatures do not clash.
     */
    fun setRecentTasksList(value: OplusRecentTasksListImpl?) {
        recentTasksList = value
    }

    /**
     * Supplies lastLoadedTasks and checkEmbeddedTask; while it is null, updateCache does nothing
     * and embedded tasks are never re-checked.
     */
    @set:JvmName("setRecentTasksListProp")
    var recentTasksList: OplusRecentTasksListImpl? = null

    companion object {
        private const val TAG: String = "OplusTaskIconCacheImpl"

        /**
         * Used by updateIconInBackground when grid recents is enabled: a task with embedded tasks
         * but fewer than 3 of them is not answered from task.icon alone, so a task with 2 embedded
         * tasks always goes on to the cache lookup.
         */
        const val MAX_EMBEDDED_COUNT: Int = 3
    }

    /**
     * Returns the entry unchanged for tasks without embedded tasks. Otherwise it compares the
     * embedded count before and after checkEmbeddedTask (which may change task.embeddedTasks) with
     * the number of ids stored in the entry. Any mismatch removes the entry from mIconCache and
     * returns null, so the caller rebuilds it. Example: 2 embedded before, 2 after, 3 stored ids
     * gives 2 != 3, so the entry is dropped.
     */
    private fun getEmbeddedCacheEntry(task: Task, entry: TaskCacheEntry?): TaskCacheEntry? {
        if (!task.hasEmbedded) {
            return entry
        }
        var cacheEntry = entry
        val cacheCount = task.embeddedTasks.size
        recentTasksList?.checkEmbeddedTask(task)
        val newCount = task.embeddedTasks.size
        val oldCount = cacheEntry?.emmbeddedTaskIds?.size ?: 0
        // The cached entry no longer matches the embedded tasks, so drop it.
        if (cacheCount != newCount || cacheCount != oldCount) {
            LogUtils.d(
                "",
                TAG,
                "getEmbeddedCacheEntry(), taskId=${task.key.id}, cur=$cacheCount, new=$newCount, cache=${oldCount}" +
                        ", remove cache."
            )
            // The key is removed only when an entry was passed in; the null return alone is what
            // forces a rebuild.
            if (cacheEntry != null) {
                mIconCache.remove(task.key)
            }
            cacheEntry = null
        }
        return cacheEntry
    }

    /**
     * Marks the pair's members as order 1 and 2 before the background load; task2 may be null
     * here.
     */
    private fun setTaskOrderInGroup(groupTask: GroupTask) {
        groupTask.task1.key.taskOrder = 1
        groupTask.task2?.key?.taskOrder = 2
    }

    /**
     * Refreshes the title of an existing cached entry in place, recomputing it from the task: the
     * embedded title when there is more than one embedded task, otherwise the normal task title.
     * The title argument only appears in the log. When there is no valid entry (never cached, or
     * dropped as stale), nothing changes.
     */
    private fun updateEntry(task: Task, title: String) {
        val entry = getEmbeddedCacheEntry(task, mIconCache.getAndInvalidateIfModified(task.key))
        LogUtils.d("", TAG, "updateEntry(), entry=null?${entry == null}, entry.title=${entry?.title}, title=$title")
        entry?.apply {
            this.title = if (task.embeddedTasks.size > 1) {
                task.getEmbeddedTitle(mContext)
            } else {
                OplusTaskUtils.getTitle(mContext, task)
            }
            this.modifiedType = task.modifiedType
        }
    }

    /**
     * Runs on the background executor. If task1 has a live OplusTaskViewImpl in the overview
     * panel, it copies the cached titles and modified types onto the task objects and then posts
     * setTitle to the launcher handler. launcher is non-null whenever a task view was found,
     * because the panel lookup goes through it.
     */
    private fun updateTaskViewHeadTitle(groupTask: GroupTask) {
        val launcher = LauncherAppState.getInstance(mContext).model.launcher

        val overviewPanel: OplusRecentsViewImpl<*, *>? = launcher?.getOverviewPanel<LauncherRecentsView>()
        val taskView = overviewPanel?.getTaskViewByTaskId(groupTask.task1.id)
        val taskViewImpl = taskView as? OplusTaskViewImpl
        if (taskViewImpl != null) {
            if (groupTask.task2 != null) {
                // This may build new split entries on the calling thread when either task lacks a
                // split icon.
                val list = getSplitScreenCacheEntry(groupTask)
                groupTask.task1.title = list[0].title
                groupTask.task1.modifiedType = list[0].modifiedType
                groupTask.task2!!.title = list[1].title
                groupTask.task2!!.modifiedType = list[1].modifiedType
                launcher!!.mHandler.post {
                    taskViewImpl.setTitle(groupTask.task1, groupTask.task2)
                }
            } else {
                val entry = getCacheEntry(groupTask.task1)
                groupTask.task1.title = entry.title
                groupTask.task1.modifiedType = entry.modifiedType
                launcher!!.mHandler.post {
                    taskViewImpl.setTitle(groupTask.task1)
                }
            }
        }
        LogUtils.d(
            "",
            TAG,
            "updateTaskViewHeadTitle(), title1=${groupTask.task1.title}, title2=${groupTask.task2?.title}, tv=null?${taskViewImpl == null}"
        )
    }

    /**
     * Adds the context, its user and the resource configuration to the base class dump.
     */
    override fun dumpProperties(): String {
        return "${super.dumpProperties()}, " +
                "mContext=$mContext, user=${mContext?.user}, resources.configuration=${mContext?.resources?.configuration}"
    }

    /**
     * Creates OplusDockIconFactory once, sized from the device profile's fill density and icon
     * bitmap size, and reuses it on later calls.
     */
    override fun getIconFactory(): BaseIconFactory {
        if (mIconFactory == null) {
            InvariantDeviceProfile.INSTANCE.get(mContext).run {
                mIconFactory = OplusDockIconFactory(mContext, fillResIconDpi, iconBitmapSize)
            }
        }
        return mIconFactory!!
    }

    /**
     * task2 must be non-null. When both cached entries already hold a split icon, they are
     * returned as they are. Otherwise one combined bitmap is built from both packages, and
     * getEntry makes fresh entries that replace both keys in mIconCache. The result is always
     * ordered task1, then task2.
     */
    fun getSplitScreenCacheEntry(task: GroupTask): List<TaskCacheEntry> {
        val cache1 = mIconCache.getAndInvalidateIfModified(task.task1.key)
        val cache2 = mIconCache.getAndInvalidateIfModified(task.task2!!.key)
        if (cache1?.splitIcon != null && cache2?.splitIcon != null) {
            return listOf(cache1, cache2)
        }
        val combinationIcon1 = SplitScreenUtils.getCombinationBitmapOriginal(
            mContext,
            arrayOf(
                PackageUserKey(task.task1.key.packageName, UserHandle(task.task1.key.userId)),
                PackageUserKey(task.task2!!.key.packageName, UserHandle(task.task2!!.key.userId))
            ),
            true
        )
        // Both entries are built from the same combined bitmap, so each split icon shows the whole
        // pair.
        val entry1 = getEntry(task.task1, combinationIcon1)
        val entry2 = getEntry(task.task2!!, combinationIcon1)
        return listOf(entry1, entry2)
    }

    /**
     * A null package or title makes this a no-op. For each loaded group it matches the package and
     * user against task1's embedded tasks (updating task1's own entry), against task1 itself, or
     * against task2. Any match refreshes the visible title once for that group.
     */
    override fun updateCache(packageName: String?, userId: Int, title: String?) {
        if (packageName == null || title == null) {
            return
        }
        mBgExecutor.execute {
            recentTasksList?.lastLoadedTasks?.forEach { groupTask ->
                var needUpdate = false
                groupTask.task1.apply {
                    if (hasEmbedded) {
                        // Several matching embedded tasks cause updateEntry to run again for the
                        // same task1; each run gives the same title.
                        embeddedTasks.forEach {
                            if (it.packageName == packageName && it.key.userId == userId) {
                                updateEntry(this, title)
                                needUpdate = true
                            }
                        }
                    } else if (this.packageName == packageName && key.userId == userId) {
                        updateEntry(this, title)
                        needUpdate = true
                    }
                }
                groupTask.task2?.takeIf { it.packageName == packageName && it.key.userId == userId }?.run {
                    updateEntry(this, title)
                    needUpdate = true
                }
                if (needUpdate) {
                    updateTaskViewHeadTitle(groupTask)
                }
            }
        }
    }

    /**
     * Convenience overload with no forced reload and no custom load step.
     */
    override fun updateIconInBackground(
        task: Task, callback: Consumer<Task>
    ): CancellableTask<*>? {
        return updateIconInBackground(task, false, null, callback)
    }

    /**
     * Must be called on the UI thread (asserted). Returns null when the callback has already run
     * synchronously, so the caller has nothing to cancel. Otherwise it returns the queued
     * background task, whose handleResult copies the entry onto the task and then calls the
     * callback.
     */
    override fun updateIconInBackground(
        task: Task,
        forceUpdate: Boolean,
        customLoad: Consumer<Task>?,
        callback: Consumer<Task>
    ): CancellableTask<*>? {
        Preconditions.assertUIThread()
        // Example: grid enabled and a task with 2 embedded tasks gives false, so an existing icon
        // is not trusted and the cache is checked, because the embedded set may have changed. With
        // grid disabled this is always true.
        val isCacheable =
            !OplusGridRecentsConfig.isEnable() || !task.hasEmbedded || task.embeddedTasks.size >= MAX_EMBEDDED_COUNT
        if (!forceUpdate && task.icon != null && isCacheable) {
            callback.accept(task)
            return null
        }
        if (OplusGridRecentsConfig.isEnable()) {
            // The embedded check can drop a stale entry here, so a change in embedded tasks turns
            // into a background reload.
            val entry = getEmbeddedCacheEntry(task, mIconCache.getAndInvalidateIfModified(task.key))
            if (!forceUpdate && entry?.icon != null) {
                task.apply {
                    icon = entry.icon
                    titleDescription = entry.contentDescription
                    title = entry.title
                    modifiedType = entry.modifiedType
                }
                callback.accept(task)
                return null
            }
        }
        // getResultOnBg runs on mBgExecutor; customLoad runs first so it can change the task
        // before the entry is read or built.
        val cancellableTask =
            object : TaskViewUxCancellableTask<TaskCacheEntry>() {
                override fun getResultOnBg(): TaskCacheEntry {
                    customLoad?.accept(task)
                    return getCacheEntry(task)
                }

                override fun handleResult(result: TaskCacheEntry) {
                    task.apply {
                        icon = result.icon
                        titleDescription = result.contentDescription
                        title = result.title
                        modifiedType = result.modifiedType
                    }
                    callback.accept(task)
                }
            }
        // Asks the recents booster to raise icon CPU before queuing the load; this step is skipped
        // if any link in the chain is null.
        LauncherAppState.getInstance(mContext).model?.launcher?.recentContainer?.run {
            this.mRecentView?.booster?.openIconCpu()
        }
        mBgExecutor.execute(cancellableTask)
        return cancellableTask
    }

    /**
     * Returns the cached entry if it still has an icon and passes the embedded check. Otherwise it
     * builds, stores and returns a new one. Icon sources are tried in this order: combined or
     * themed bitmap, then the activity icon from IconProvider, then the application icon, then the
     * default icon.
     */
    override fun getCacheEntry(task: Task): TaskCacheEntry {
        val originCache = mIconCache.getAndInvalidateIfModified(task.key)
        var cacheEntry: TaskCacheEntry? = getEmbeddedCacheEntry(task, originCache)
        if (cacheEntry?.icon != null) {
            return cacheEntry
        }
        cacheEntry = TaskCacheEntry()
        var info: ActivityInfo? = null
        // The task description bitmap is the main source for normal tasks and the fallback for
        // embedded ones.
        val tdsBitmap: Bitmap? = getIcon(task.taskDescription, task.key.userId)
        // Only more than one embedded task counts here; a single embedded task takes the normal
        // title and icon path.
        val isEmbedded = task.embeddedTasks.size > 1
        cacheEntry.title =
            if (isEmbedded) task.getEmbeddedTitle(mContext) else
                OplusTaskUtils.getTitle(mContext, task)
        var combinationIcon: Bitmap? = null
        if (isEmbedded) {
            // Each embedded task with a description bitmap gets its themed icon set as a drawable,
            // or null if theming fails, before the embedded tasks are passed to the combination
            // call.
            task.embeddedTasks.forEach {
                val embeddedTds = getIcon(it.taskDescription, it.userId)
                if (embeddedTds != null) {
                    val embeddedBitmap =
                        OplusTaskUtils.convertIconByThemeSafely(
                            mContext,
                            embeddedTds, it
                        )
                    it.icon = if (embeddedBitmap != null) {
                        BitmapDrawable(mContext.resources, embeddedBitmap)
                    } else {
                        null
                    }
                }
            }
            combinationIcon = SplitScreenUtils.getCombinationBitmapOriginal(
                mContext,
                task.embeddedTasks.map { PackageUserKey(it.packageName, UserHandle(it.userId)) }.toTypedArray(),
                task.embeddedTasks.toTypedArray(),
                true
            )
            // If combining fails, the themed bitmap of the outer task is used instead.
            if (combinationIcon == null) {
                combinationIcon = OplusTaskUtils.convertIconByThemeSafely(mContext, tdsBitmap, task)
            }
        } else {
            combinationIcon = OplusTaskUtils.convertIconByThemeSafely(mContext, tdsBitmap, task)
        }
        if (LogUtils.isLoggableInfo()) {
            LogUtils.i(
                "", TAG, "getCacheEntry: taskId=${task.key.id} , icon null ? ${combinationIcon == null}" +
                        ", ${cacheEntry.title}"
            )
        }
        // The combined or themed bitmap is used only under the default theme, for a pair task or
        // for embedded tasks. In other cases the activity icon is used even if a bitmap exists.
        // This path always passes false for instant app.
        if (combinationIcon != null &&
            (LauncherIconConfig.getInstance().isDefaultTheme || OplusTaskUtils.isPairTask(task) || isEmbedded)
        ) {
            val combinationBitmapInfo = getBitmapInfo(
                BitmapDrawable(mContext.resources, combinationIcon), task.key.userId, task.taskDescription.primaryColor,
                false, AppArchiveManager.isShowAppArchivedBadge(task.packageName, UserHandle(task.key.userId)))
            cacheEntry.icon = BitmapDrawable(mContext.resources, combinationBitmapInfo.icon)
        } else {
            // The looked-up info is kept so the accessibility step below does not repeat the
            // lookup.
            info = PackageManagerWrapper.getInstance()
                .getActivityInfo(task.key.component, task.key.userId)
            if (info != null) {
                val tdsDrawable: Drawable? = mIconProvider.getIcon(info)
                val bitmapInfo = getBitmapInfo(
                    tdsDrawable, task.key.userId, task.taskDescription.primaryColor,
                    info.applicationInfo.isInstantApp, AppArchiveManager.isShowAppArchivedBadge(
                        task.packageName, UserHandle(task.key.userId))
                )
                cacheEntry.icon = BitmapDrawable(mContext.resources, bitmapInfo.icon)
                LogUtils.d(
                    "", TAG, "getCacheEntry(), task=$task getBitmapInfo, icon=${cacheEntry.icon}"
                            + ", defaultWidth=${tdsDrawable?.intrinsicWidth}, defaultHeight=${tdsDrawable?.intrinsicHeight}"
                            + ", width=${cacheEntry.icon?.intrinsicWidth}, " +
                            "height=${cacheEntry.icon?.intrinsicHeight}"
                )
            } else {
                // No activity info: archived apps try the archived icon first, then the installed
                // application icon. Any throwable, including a missing package, falls back to the
                // default icon.
                try {
                    val appIcon = if (AppArchiveManager.isAppArchived(task.key.getPackageName())) {
                        IconUtils.getArchivedAppIcon(mContext, task.key.getPackageName())
                            ?: mContext.packageManager.getApplicationIcon(task.key.getPackageName())
                    } else {
                        mContext.packageManager.getApplicationIcon(task.key.getPackageName())
                    }
                    val bitmapInfo = getBitmapInfo(
                        appIcon, task.key.userId, task.taskDescription.primaryColor,
                        mContext.packageManager.getApplicationInfo(
                            task.key.packageName, 0
                        ).isInstantApp, AppArchiveManager.isShowAppArchivedBadge(
                            task.packageName, UserHandle(task.key.userId))
                    )
                    LogUtils.d(TAG, "getCacheEntry: get application icon ")
                    cacheEntry.icon = BitmapDrawable(mContext.resources, bitmapInfo.icon)
                } catch (e: Throwable) {
                    LogUtils.e(TAG, "getCacheEntry failed, use default icon, e: ", e)
                    cacheEntry.icon = getDefaultIcon(task.key.userId, task.key.getPackageName())
                }
            }
        }
        // The description is built only while accessibility is on. The activity info is looked up
        // here if the icon path did not already do so, and the description stays unset if none is
        // found.
        if (mAccessibilityManager.isEnabled) {
            if (info == null) {
                info = PackageManagerWrapper.getInstance()
                    .getActivityInfo(task.key.component, task.key.userId)
            }
            if (info != null) {
                cacheEntry.contentDescription =
                    getBadgedContentDescription(info, task.key.userId, task.taskDescription)
            }
        }
        // Embedded tasks record their ids (-1 where a key is null) for later staleness checks;
        // modifiedType is not copied in this branch. Other tasks clear the ids, which matches the
        // count of 0 that getEmbeddedCacheEntry computes for a null array.
        if (task.hasEmbedded) {
            cacheEntry.emmbeddedTaskIds = IntArray(task.embeddedTasks.size) {
                task.embeddedTasks[it].key?.id ?: -1
            }
        } else {
            cacheEntry.modifiedType = task.modifiedType
            cacheEntry.emmbeddedTaskIds = null
        }
        mIconCache.put(task.key, cacheEntry)
        return cacheEntry
    }

    /**
     * Builds the split-screen entry for one member of a pair and stores it under the task's key,
     * replacing any normal entry. A combined bitmap is passed through getBitmapInfo to become
     * splitIcon. Without one, the activity icon is used, or the default icon if no activity is
     * found.
     */
    private fun getEntry(task: Task, combinationIcon: Bitmap?): TaskCacheEntry {
        var activityInfo: ActivityInfo? = null
        if (combinationIcon == null) {
            getCacheEntry(task)
        }
        val td = task.taskDescription
        val key = task.key
        val cacheEntry = TaskCacheEntry()
        cacheEntry.title = OplusTaskUtils.getTitle(mContext, task)
        cacheEntry.modifiedType = task.modifiedType
        if (combinationIcon != null) {
            val bitmapInfo = getBitmapInfo(
                BitmapDrawable(mContext.resources, combinationIcon), key.userId,
                td.primaryColor, false,
                AppArchiveManager.isShowAppArchivedBadge(key.packageName, UserHandle(key.userId))
            )
            cacheEntry.splitIcon = BitmapDrawable(mContext.resources, bitmapInfo.icon)
        } else {
            activityInfo = PackageManagerWrapper.getInstance().getActivityInfo(key.component, key.userId)
            // The write happens only when activityInfo is null, per the condition argument.
            LogControllerWriter.write(
                "getEntry: activityInfo is null ", "",
                TAG, activityInfo == null
            )
            if (activityInfo != null) {
                val bitmapInfo =
                    getBitmapInfo(mIconProvider.getIcon(activityInfo), key.userId, td.primaryColor,
                        activityInfo.applicationInfo.isInstantApp, AppArchiveManager.isShowAppArchivedBadge(
                            key.packageName, UserHandle(key.userId)))
                cacheEntry.splitIcon = BitmapDrawable(mContext.resources, bitmapInfo.icon)
                if (LogUtils.isLoggableVerbose()) {
                    LogUtils.v(
                        "", TAG, "getEntry(), getBitmapInfo, task=$task, splitIcon=${cacheEntry.splitIcon}"
                    )
                }
            } else {
                cacheEntry.splitIcon = getDefaultIcon(key.userId, key.packageName)
            }
        }
        // Same accessibility rule as getCacheEntry: the activity is looked up only if still
        // needed, and there is no description without one.
        if (mAccessibilityManager.isEnabled) {
            if (activityInfo == null) {
                activityInfo = PackageManagerWrapper.getInstance()
                    .getActivityInfo(key.component, key.userId)
            }
            if (activityInfo != null) {
                cacheEntry.contentDescription = getBadgedContentDescription(
                    activityInfo, task.key.userId, task.taskDescription
                )
            }
        }
        mIconCache.put(task.key, cacheEntry)
        return cacheEntry
    }

    /**
     * Group version for split pairs; must run on the UI thread and needs a non-null task2. When
     * both tasks already have split icons, the callback runs at once and null is returned.
     * Otherwise the task order is set and the entries are loaded on mBgExecutor.
     */
    fun updateIconInBackground(
        task: GroupTask, callback: Consumer<GroupTask>
    ): CancellableTask<List<TaskCacheEntry>>? {
        Preconditions.assertUIThread()
        if (task.task1.splitIcon != null && task.task2!!.splitIcon != null) {
            callback.accept(task)
            return null
        }
        setTaskOrderInGroup(task)
        val cancellable: CancellableTask<List<TaskCacheEntry>> =
            object : TaskViewUxCancellableTask<List<TaskCacheEntry>>() {
                override fun getResultOnBg(): List<TaskCacheEntry> {
                    return getSplitScreenCacheEntry(task)
                }

                override fun handleResult(entries: List<TaskCacheEntry>) {
                    val entry1 = entries[0]
                    val entry2 = entries[1]
                    // Both tasks share the second entry's split icon.
                    val task1Split = entry2.splitIcon
                    task.task1.apply {
                        splitIcon = task1Split
                        titleDescription = entry1.contentDescription
                        title = entry1.title
                        modifiedType = entry1.modifiedType
                    }
                    task.task2!!.apply {
                        splitIcon = task1Split
                        titleDescription = entry2.contentDescription
                        title = entry2.title
                        modifiedType = entry2.modifiedType
                    }
                    callback.accept(task)
                }
            }
        // The callback runs from handleResult after both tasks are updated; the returned task lets
        // the caller cancel it before then.
        mBgExecutor.execute(cancellable)
        return cancellable
    }
}
