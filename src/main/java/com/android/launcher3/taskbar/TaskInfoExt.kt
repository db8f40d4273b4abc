/*
 * The field is looked up by name on every read, and any exception from the lookup or the read, not
 * only a missing field, turns into false.
 */
package com.android.launcher3.taskbar

import android.app.TaskInfo

/**
 * The framework's TaskInfo.isActivityStackTransparent, a field newer framework builds carry and the
 * one compiled against lacks: read by reflection, false where the running framework has none.
 */
val TaskInfo.isActivityStackTransparent: Boolean
    get() = runCatching {
        TaskInfo::class.java.getField("isActivityStackTransparent").getBoolean(this)
    }.getOrDefault(false)
