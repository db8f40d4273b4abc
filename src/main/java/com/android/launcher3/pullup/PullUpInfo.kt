/*
 * Keeps a process-wide flag for which page the pull-up opens, and reads the screen size from the
 * window manager's maximum window metrics on every access. Both sizes fall back to 0 when there is
 * no application context or no window manager.
 */
package com.android.launcher3.pullup

import android.content.Context
import android.view.WindowManager
import com.android.common.LauncherApplication

/** Facts the pull-up search views share: the real screen size and the kind of page it opens. */
object PullUpInfo {

    /** Whether the pull-up opens the news page (else the browser/search page). */
    @Volatile
    private var newsPage = false

    fun isNewsPage(): Boolean = newsPage

    fun setNewsPage(isNews: Boolean) {
        newsPage = isNews
    }

    val realScreenHeight: Int
        get() = realBounds()?.height() ?: 0

    val realScreenWidth: Int
        get() = realBounds()?.width() ?: 0

    private fun realBounds(): android.graphics.Rect? {
        val context: Context = LauncherApplication.getAppContext() ?: return null
        val wm = context.getSystemService(WindowManager::class.java) ?: return null
        return wm.maximumWindowMetrics.bounds
    }
}
