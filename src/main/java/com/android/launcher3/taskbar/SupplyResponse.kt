/*
 * Names three module-internal answers: confirm add, remove now, or post a removal.
 */
package com.android.launcher3.taskbar

internal enum class SupplyResponse { CONFIRM_ADD, REMOVE_NOW, POST_TO_REMOVE }
