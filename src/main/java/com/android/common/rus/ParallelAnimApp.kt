/*
 * Names one app by package together with the shortcut IDs listed for it.
 */
package com.android.common.rus

data class ParallelAnimApp(val packageName: String, val shortcutIds: List<String>)
