/*
 * Holds extra per-task state for recents tasks: protection and split flags, process ids, and two
 * lists of embedded child tasks. deepCopyFrom rebuilds a Task from another and recursively copies
 * both child lists, so the copy has its own child Task objects. The companion's reflection helpers
 * read pid, uid and an extra bundle from fields on a TaskInfo's superclass. Each helper caches its
 * Field statically after the first lookup.
 */
package com.oplus.systemui.shared.system

import android.app.TaskInfo
import android.graphics.drawable.Drawable
import android.os.Bundle
import com.android.systemui.shared.recents.model.Task
import java.lang.reflect.Field
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.jvm.JvmStatic

open class OplusBaseTask {

    @JvmField
    var isSplitScreenTask = false

    @JvmField
    var isContentProtect = false

    @JvmField
    var isAppSupportPaymentProtect = false

    @JvmField
    var isPaymentProtect = false

    @JvmField
    var isSecondaryTask = false

    @JvmField
    var isEmbedded = false

    val embeddedTasks: CopyOnWriteArrayList<Task> = CopyOnWriteArrayList()

    /**
     * True when either child list has entries, even if only the normal list does.
     */
    fun isContainer(): Boolean =
        embeddedTasks.isNotEmpty() || normalEmbeddedTasks.isNotEmpty()

    /**
     * Any one of the three protection flags makes the task count as protected.
     */
    fun isProtect(): Boolean =
        isAppSupportPaymentProtect || isContentProtect || isPaymentProtect

    /**
     * Prefers embeddedTasks and falls back to normalEmbeddedTasks when it is empty, so the result
     * is empty when both are.
     */
    val embeddedTaskList: List<Task>
        get() = if (hasEmbedded) embeddedTasks else normalEmbeddedTasks

    fun getHasEmbedded(): Boolean = hasEmbedded

    /**
     * The JVM getter is renamed so it does not clash with getHasEmbedded above; both report the
     * same value.
     */
    @get:JvmName("hasEmbeddedValue")
    val hasEmbedded: Boolean
        get() = embeddedTasks.isNotEmpty()

    val normalEmbeddedTasks: CopyOnWriteArrayList<Task> = CopyOnWriteArrayList()

    @JvmField
    var isTaskLandscape = false

    @JvmField
    var splitIcon: Drawable? = null

    @JvmField
    var modifiedType = 0

    @JvmField
    var isSupportQuickStartup = false

    @JvmField
    var isVisible = false

    @JvmField
    var pid = -1

    @JvmField
    var uid = -1

    @JvmField
    var taskAffinity = ""

    @JvmField
    var isBackgroundFlexible = false

    @JvmField
    var canSplitWindow = false

    companion object {
        private const val PID_FIELD_NAME = "pid"
        private const val UID_FIELD_NAME = "uid"
        private const val OPLUS_EXTRA_BUNDLE_NAME = "mOplusExtraBundle"

        /**
         * Set by the first successful lookup and shared by all later calls.
         */
        private var oplusExtraBundleField: Field? = null

        @JvmStatic
        fun deepCopyFrom(other: Task?): Task? {
            if (other == null) return null
            return Task(
                other.key,
                other.colorPrimary,
                other.colorBackground,
                other.isDockable,
                other.isLocked,
                other.taskDescription,
                other.topActivity
            ).apply {
                isVisible = other.isVisible
                oplusExtraBundle = other.oplusExtraBundle
                isSupportQuickStartup = other.isSupportQuickStartup
                isAppSupportPaymentProtect = other.isAppSupportPaymentProtect
                isPaymentProtect = other.isPaymentProtect
                isContentProtect = other.isContentProtect
                isSplitScreenTask = other.isSplitScreenTask
                isSecondaryTask = other.isSecondaryTask
                isTaskLandscape = other.isTaskLandscape
                title = other.title
                if (other.hasEmbedded) {
                    for (task in other.embeddedTasks) {
                        embeddedTasks.add(deepCopyFrom(task)!!)
                    }
                }
                if (other.normalEmbeddedTasks.isNotEmpty()) {
                    for (task in other.normalEmbeddedTasks) {
                        normalEmbeddedTasks.add(deepCopyFrom(task)!!)
                    }
                }
                pid = other.pid
                uid = other.uid
                taskAffinity = other.taskAffinity
                isBackgroundFlexible = other.isBackgroundFlexible
                canSplitWindow = other.canSplitWindow
            }
        }

        // The hidden fields are looked up on the superclass of the given task info.
        @JvmStatic
        fun getOplusExtraBundle(info: TaskInfo): Bundle? {
            // A NoSuchFieldException leaves the cache null, so the next call repeats the lookup;
            // other exceptions propagate.
            try {
                if (oplusExtraBundleField == null) {
                    // The field comes from the superclass of the first TaskInfo's runtime class
                    // and is then used for every later info.
                    oplusExtraBundleField = info.javaClass.superclass
                        .getDeclaredField(OPLUS_EXTRA_BUNDLE_NAME)
                }
                val field = oplusExtraBundleField
                if (field != null) {
                    val value = field[info]
                    if (value is Bundle) {
                        return value
                    }
                }
            } catch (e: NoSuchFieldException) {
            }
            return null
        }

        @JvmStatic
        var fieldPid: Field? = null

        /**
         * Unlike getOplusExtraBundle, this has no try, so a missing field throws to the caller.
         * Returns -1 when the field value is not an Int.
         */
        @JvmStatic
        fun getTaskInfoPid(info: TaskInfo): Int {
            if (fieldPid == null) {
                fieldPid = info.javaClass.superclass
                    .getDeclaredField(PID_FIELD_NAME)
            }
            val field = fieldPid
            if (field != null) {
                val value = field[info]
                if (value is Int) return value
            }
            return -1
        }

        @JvmStatic
        var fieldUid: Field? = null

        /**
         * Same scheme as getTaskInfoPid, with its own cached Field and -1 fallback.
         */
        @JvmStatic
        fun getTaskInfoUid(info: TaskInfo): Int {
            if (fieldUid == null) {
                fieldUid = info.javaClass.superclass
                    .getDeclaredField(UID_FIELD_NAME)
            }
            val field = fieldUid
            if (field != null) {
                val value = field[info]
                if (value is Int) return value
            }
            return -1
        }
    }
}
