/*
 * Static entry point that hands the align type, which may be null, unchanged to
 * alignWorkspacePage.
 */
package com.android.launcher.breeno

/** Aligns the items of the current workspace page, as the assistant asks. */
object AlignCurrentWorkspaceUtils {

    @JvmStatic
    fun storeSingleWorkspaceAlign(alignType: String?) {
        alignWorkspacePage(alignType)
    }
}
