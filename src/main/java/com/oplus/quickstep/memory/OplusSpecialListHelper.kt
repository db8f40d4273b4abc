/*
 * Keeps named sets of package names and "package/class" strings in one map on a process-wide
 * singleton. Beside the map it keeps volatile flags for the quick search box and bottom search,
 * renamed app labels keyed by package and user, and a lazily made recorder of cleared tasks. The
 * is* queries all go through contains or read a set directly. setList empties and refills a set in
 * place, and the sets are copy-on-write so queries from other threads iterate without locking.
 * updateExcludedTaskList changes how isQuickSearchBoxPkg matches, and the clean-all methods feed
 * and query the recorder.
 */
package com.oplus.quickstep.memory

import android.content.ComponentName
import android.content.Intent
import com.android.systemui.shared.recents.model.Task
import java.util.concurrent.CopyOnWriteArraySet

/**
 * The special lists recents and the gestures check packages and activities against: the quick
 * search box and browser search apps, apps allowed to close translucent, tasks always left out of
 * recents, customized and renamed apps; and the record of tasks cleared by "clear all".
 * The lists start with the built-in entries and can be changed through [setList].
 */
class OplusSpecialListHelper private constructor() {

    companion object {
        const val SAFECENTER_PACKAGE_NAME = "com.oplus.safecenter"
        const val QUICK_SEARCH_BOX_PACKAGE_NAME = "com.heytap.quicksearchbox"
        const val BROWSER_PACKAGE_NAME = "com.heytap.browser"

        /** List names for [setList]. */
        const val LIST_QUICK_SEARCH_BOX = "quick_search_box"
        const val LIST_BROWSER_SEARCH = "browser_search"
        const val LIST_BOTTOM_SEARCH_BOX = "bottom_search_box"
        const val LIST_TRANSLUCENT = "support_translucent"
        const val LIST_FORCE_EXCLUDED = "force_excluded"
        const val LIST_REDUNDANT_TASK = "redundant_task"
        const val LIST_CUSTOMIZED = "customized"
        const val LIST_PANORAMA_IGNORE_TRANSPARENT = "panorama_ignore_transparent"
        const val LIST_NO_STUB_TASK_VIEW = "no_stub_task_view"
        const val LIST_SAFECENTER_PRIVACY = "safecenter_privacy"
        const val LIST_FORCE_EXCLUDED_FINGERPRINT = "force_excluded_fingerprint"
        const val LIST_FORCE_EXCLUDED_SECONDARY = "force_excluded_secondary"
        const val LIST_FORCE_EXCLUDED_INTEGRATION = "force_excluded_integration"

        @Volatile
        private var sInstance: OplusSpecialListHelper? = null

        /**
         * Double-checked creation. The unlocked read skips the lock once an instance exists. The
         * second read inside the lock stops two threads that both saw null from each making an
         * instance. sInstance being volatile makes the built object visible to other threads.
         */
        @JvmStatic
        fun getInstance(): OplusSpecialListHelper =
            sInstance ?: synchronized(this) { sInstance ?: OplusSpecialListHelper().also { sInstance = it } }
    }

    /**
     * Every list name gets an empty set up front. getValue on any of these names therefore never
     * throws, and setList only ever updates names from this list.
     */
    private val mLists = HashMap<String, CopyOnWriteArraySet<String>>().apply {
        listOf(
            LIST_QUICK_SEARCH_BOX, LIST_BROWSER_SEARCH, LIST_BOTTOM_SEARCH_BOX, LIST_TRANSLUCENT,
            LIST_FORCE_EXCLUDED, LIST_REDUNDANT_TASK, LIST_CUSTOMIZED,
            LIST_PANORAMA_IGNORE_TRANSPARENT, LIST_NO_STUB_TASK_VIEW, LIST_SAFECENTER_PRIVACY,
            LIST_FORCE_EXCLUDED_FINGERPRINT, LIST_FORCE_EXCLUDED_SECONDARY,
            LIST_FORCE_EXCLUDED_INTEGRATION
        ).forEach { put(it, CopyOnWriteArraySet()) }
        // Built-in defaults put the quick search box package both in its own list and in the
        // bottom search list. A later setList on either list replaces these defaults.
        getValue(LIST_QUICK_SEARCH_BOX).add(QUICK_SEARCH_BOX_PACKAGE_NAME)
        getValue(LIST_BROWSER_SEARCH).add(BROWSER_PACKAGE_NAME)
        getValue(LIST_BOTTOM_SEARCH_BOX).add(QUICK_SEARCH_BOX_PACKAGE_NAME)
    }

    /** Display names by "package:userId". */
    private val mRenamedApps = java.util.concurrent.ConcurrentHashMap<String, String>()

    /** While set, the quick search box is shown from the home screen and is left out of recents. */
    @Volatile
    private var mExcludeQuickSearchBox = false

    @Volatile
    private var mBottomSearchStarted = false

    val cleanedTaskRecord: CleanedTaskRecorder by lazy { CleanedTaskRecorder() }

    /** Replaces the entries of the list [name]; entries are package names or "package/class". */
    fun setList(name: String, entries: Collection<String>) {
        // An unknown name is ignored silently. The existing set object is refilled rather than
        // swapped, so it stays the one that contains reads.
        mLists[name]?.let {
            it.clear()
            it.addAll(entries)
        }
    }

    /**
     * A match is the bare package through pkg, or through component either its package or its
     * "package/class" form. For example, with list {"a.b"} and component a.b/a.b.Main, a null pkg
     * still matches through component.packageName. A list name with no set gives false.
     */
    private fun contains(list: String, pkg: String?, component: ComponentName? = null): Boolean {
        val set = mLists[list] ?: return false
        if (pkg != null && set.contains(pkg)) return true
        return component != null &&
            (set.contains(component.packageName) || set.contains(component.flattenToString()) ||
                set.contains(component.packageName + "/" + component.className))
    }

    fun isQuickSearchBoxPkg(task: Task?): Boolean {
        // A null task or a null key gives false. Otherwise the task's own package and base intent
        // component are checked.
        val key = task?.key ?: return false
        return isQuickSearchBoxPkg(key.packageName, key.baseIntent?.component)
    }

    /**
     * Two modes, chosen by the flag. While it is off, only pkg is checked against the list. While
     * it is on, pkg or the component may match. For example, a null pkg with a listed component
     * gives false when the flag is off and true when it is on.
     */
    fun isQuickSearchBoxPkg(pkg: String?, component: ComponentName?): Boolean =
        !mExcludeQuickSearchBox && isQuickSearchBoxPkgUnchecked(pkg) ||
            mExcludeQuickSearchBox && contains(LIST_QUICK_SEARCH_BOX, pkg, component)

    /** Whether [pkg] is a quick search box app, whatever the current state. */
    fun isQuickSearchBoxPkgUnchecked(pkg: String?): Boolean = contains(LIST_QUICK_SEARCH_BOX, pkg)

    /**
     * Same check as isQuickSearchBoxPkgUnchecked: by package only, ignoring the flag.
     */
    fun isQuickSearchBoxPkgForRecent(pkg: String?): Boolean = contains(LIST_QUICK_SEARCH_BOX, pkg)

    fun isBrowserSearchPkg(pkg: String?, component: ComponentName?): Boolean =
        contains(LIST_BROWSER_SEARCH, pkg, component)

    fun isBottomSearchBoxPkg(pkg: String?, component: ComponentName?): Boolean =
        contains(LIST_BOTTOM_SEARCH_BOX, pkg, component)

    fun isSupportTranslucentPkg(pkg: String?, component: ComponentName?): Boolean =
        contains(LIST_TRANSLUCENT, pkg, component)

    fun isCustomizedPkg(pkg: String?): Boolean = contains(LIST_CUSTOMIZED, pkg)

    fun isPanoramaIgnoreTransparentPkg(pkg: String?): Boolean =
        contains(LIST_PANORAMA_IGNORE_TRANSPARENT, pkg)

    /**
     * Matches by component only, as package or "package/class"; a null component gives false.
     */
    fun isNotAddStubTaskViewComponent(component: ComponentName?): Boolean =
        component != null && contains(LIST_NO_STUB_TASK_VIEW, null, component)

    /** A safe center privacy activity; entries of its list are activity class names. */
    fun isSafecenterPrivacyExcludedActivity(className: String?, pkg: String?): Boolean =
        pkg == SAFECENTER_PACKAGE_NAME && className != null &&
            mLists.getValue(LIST_SAFECENTER_PRIVACY).contains(className)

    /** Tasks never shown in recents: listed by package or by "package/class". */
    @JvmOverloads
    fun isForceExcludedTask(pkg: String?, className: String?, baseClassName: String? = null): Boolean {
        // A package entry excludes the whole package, and a "package/class" entry excludes one
        // activity, checked for both the top and the base class. For example, with entry
        // "a.b/a.b.Splash", pkg "a.b" is excluded when className or baseClassName is "a.b.Splash".
        // A null pkg gives false.
        val set = mLists.getValue(LIST_FORCE_EXCLUDED)
        if (pkg == null) return false
        return set.contains(pkg) || (className != null && set.contains("$pkg/$className")) ||
            (baseClassName != null && set.contains("$pkg/$baseClassName"))
    }

    /** Activities over which the under-display fingerprint icon stays hidden. */
    fun isForceExcludedFingerPrintActivity(component: ComponentName?): Boolean =
        component != null && contains(LIST_FORCE_EXCLUDED_FINGERPRINT, null, component)

    /** Tasks on a secondary display that are never shown in recents. */
    fun isForceExcludedSecondaryTaskByComponent(component: ComponentName?): Boolean =
        component != null && contains(LIST_FORCE_EXCLUDED_SECONDARY, null, component)

    /** Tasks left out of recents while the search box integration shows them elsewhere. */
    fun isForceExcludedTaskByIntegration(baseComponent: ComponentName?): Boolean =
        baseComponent != null && contains(LIST_FORCE_EXCLUDED_INTEGRATION, null, baseComponent)

    /** A task whose base activity is force-excluded, by its package or package/class. */
    fun isForceExcludedTaskByBaseComponent(baseComponent: ComponentName?): Boolean =
        baseComponent != null && isForceExcludedTask(baseComponent.packageName, baseComponent.className)

    /** A task left behind by another one (a trampoline activity), listed by class name. */
    fun isRedundantTask(className: String): Boolean =
        mLists.getValue(LIST_REDUNDANT_TASK).contains(className)

    /**
     * A null intent, or an intent with no explicit component, gives false. Otherwise only the
     * class name is looked up and the package is ignored.
     */
    fun isRedundantTask(intent: Intent?): Boolean {
        val component = intent?.component ?: return false
        return isRedundantTask(component.className)
    }

    /** Leaves the quick search box out of recents while it is entered from the home screen. */
    fun updateExcludedTaskList(isEnter: Boolean) {
        // Entering also raises the bottom search flag. Leaving does not lower it; only
        // consumeBottomSearchStartFlag does.
        mExcludeQuickSearchBox = isEnter
        if (isEnter) mBottomSearchStarted = true
    }

    /** Whether the last app was started from the bottom search; the flag is cleared by reading. */
    fun consumeBottomSearchStartFlag(): Boolean {
        // For example, after updateExcludedTaskList(true) the first call returns true, and later
        // calls return false until entering again.
        val started = mBottomSearchStarted
        mBottomSearchStarted = false
        return started
    }

    fun setRenameAppName(pkg: String, userId: Int, name: String?) {
        // A null name removes the entry, so the app shows its own name again. The key joins
        // package and user id, so the same package in another profile keeps its own rename.
        if (name == null) mRenamedApps.remove("$pkg:$userId") else mRenamedApps["$pkg:$userId"] = name
    }

    /** The name the user gave the app, or null when it keeps its own. */
    fun getRenameAppName(pkg: String, userId: Int): String? = mRenamedApps["$pkg:$userId"]

    /** Records the tasks "clear all" removes; [exceptedTasks] are the tasks it keeps. */
    fun onCleanAllTasks(exceptedTasks: List<Task>?) {
        cleanedTaskRecord.onCleanAllTask(exceptedTasks)
    }

    fun onCleanAllTasks(exceptedTask: Task?) {
        // A single kept task is wrapped in a one-item list. A null task passes null, the same as
        // the no-argument form.
        cleanedTaskRecord.onCleanAllTask(exceptedTask?.let { listOf(it) })
    }

    fun onCleanAllTasks() {
        cleanedTaskRecord.onCleanAllTask(null)
    }

    fun isCleanedTask(taskId: Int): Boolean = cleanedTaskRecord.isCleanedTask(taskId)

    /** Forgets [taskId] as cleaned, once recents no longer needs to check it. */
    fun clearTaskRecorderIfNeeded(taskId: Int) {
        // The record is only dropped while the recorder reports that checks are still needed;
        // otherwise the call does nothing.
        if (cleanedTaskRecord.isNeedCheck()) {
            cleanedTaskRecord.clearTaskRecorder(taskId)
        }
    }

    fun clearCleanTaskRecord() {
        cleanedTaskRecord.clearCleanTaskRecord()
    }
}
