package com.android.launcher3.folder.big

/**
 * Helpers shared by the big folder icon's views.
 */
object BigFolderUtil
