/*
 * Looks up a package's launch count in a text asset of space-separated package and count pairs,
 * keeping the decoded asset in memory only briefly. The first lookup loads the asset under a lock,
 * with FeatureOption.isExp choosing between two asset names. Each lookup that finds loaded content
 * restarts a 10-second timer on the main executor's handler, and when it fires the cached text is
 * dropped. cancelAndClear stops the timer and drops the cache at once.
 */
package com.android.common

import android.content.Context
import com.android.common.config.FeatureOption
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.util.FileOperationUtils
import java.nio.charset.StandardCharsets

class AppLauncherTimesFileCache(private val context: Context) {
    
    /**
     * Keeps the application context, so the cache does not hold on to the context it was built
     * with.
     */
    private val mContext: Context = context.applicationContext
    private val mCacheLock = Any()
    /**
     * Volatile so the unlocked fast-path read sees a value that another thread wrote under the
     * lock.
     */
    @Volatile
    private var mCachedFileContent: String? = null
    /**
     * A single Runnable instance, so removeCallbacks can find and cancel an earlier posting.
     */
    private val mClearCacheRunnable: Runnable = Runnable { clearCache() }

    companion object {
        private const val TAG = "AppLauncherTimesFileCache"
        private const val APP_LAUNCHER_TIMES = "app_launcher_times"
        private const val APP_LAUNCHER_TIMES_EXP = "app_launcher_times_exp"
        private const val CACHE_CLEAR_DELAY_MS = 10000L
    }

    fun searchLaunchCount(packageName: String): Double? {
        val content = getCachedFileContent()
        if (content.isNullOrEmpty()) {
            return null
        }
        val result = searchLaunchCountInFile(content, packageName)
        // Only reached when content loaded, so an empty or failed load schedules no clear.
        scheduleCacheClearIfNeeded()
        return result
    }

    fun cancelAndClear() {
        Executors.MAIN_EXECUTOR.handler.removeCallbacks(mClearCacheRunnable)
        clearCache()
    }

    private fun getCachedFileContent(): String? {
        // Double-check locking for thread safety
        mCachedFileContent?.let { return it }

        synchronized(mCacheLock) {
            // Check again after acquiring lock
            mCachedFileContent?.let { return it }

            val startTime = System.currentTimeMillis()
            try {
                val fileName = if (FeatureOption.isExp) APP_LAUNCHER_TIMES_EXP else APP_LAUNCHER_TIMES
                val bytes = FileOperationUtils.getAssetBytes(mContext, fileName)

                // Empty, missing or failing assets are not cached, so the next call tries to load
                // them again.
                if (bytes == null || bytes.isEmpty()) {
                    LogUtils.w(TAG, "getCachedFileContent: app_launcher_times file is empty")
                    return null
                }

                val fileContent = String(bytes, StandardCharsets.US_ASCII)
                mCachedFileContent = fileContent

                if (LogUtils.isLoggableInfo()) {
                    val timeUsed = System.currentTimeMillis() - startTime
                    LogUtils.i(TAG, "cached app_launcher_times file, ${timeUsed}ms")
                }

                return fileContent
            } catch (e: Exception) {
                LogUtils.e(TAG, "Error loading app_launcher_times file", e)
                return null
            }
        }
    }

    private fun scheduleCacheClearIfNeeded() {
        Executors.MAIN_EXECUTOR.handler.apply {
            // Removing before posting means each lookup pushes the clear back, so the text is kept
            // until 10 seconds after the last lookup.
            removeCallbacks(mClearCacheRunnable)
            postDelayed(mClearCacheRunnable, CACHE_CLEAR_DELAY_MS)
        }
    }

    private fun clearCache() {
        synchronized(mCacheLock) {
            mCachedFileContent?.let {
                mCachedFileContent = null
                if (LogUtils.isLoggableInfo()) {
                    LogUtils.i(TAG, "clearAppLauncherTimesFileCache")
                }
            }
        }
    }

    /**
     * Example: for "com.a 12 com.b 3.5" and com.b, the pattern "com.b " matches at 9 and is
     * preceded by a space, so the number spans 15 to 18 and 3.5 is returned.
     */
    private fun searchLaunchCountInFile(fileContent: String, packageName: String): Double? {
        if (fileContent.isEmpty()) {
            return null
        }

        val searchPattern = StringBuilder().apply {
            append(packageName)
            append(' ')
        }.toString()

        val contentLength = fileContent.length
        var packageIndex = 0

        while (packageIndex < contentLength) {
            // Find package name
            packageIndex = fileContent.indexOf(searchPattern, packageIndex)
            if (packageIndex == -1) {
                break
            }

            // Make sure the package name is at the beginning or starts after a space
            if (packageIndex != 0 && fileContent[packageIndex - 1] != ' ') {
                // Steps one past the rejected match so the next indexOf searches further on.
                packageIndex++
                continue
            }

            // Find the start of the count number
            var numberStart = packageIndex + searchPattern.length
            while (numberStart < contentLength && fileContent[numberStart] == ' ') {
                numberStart++
            }

            // A name at the very end with no count after it gives up without searching further.
            if (numberStart >= contentLength) {
                return null
            }

            // Find the end of the count number
            var numberEnd = numberStart
            // The count ends at the next space or at the end of the text.
            while (numberEnd < contentLength && fileContent[numberEnd] != ' ') {
                numberEnd++
            }

            try {
                val countString = fileContent.substring(numberStart, numberEnd)
                return countString.toDouble()
            } catch (e: NumberFormatException) {
                val countString = fileContent.substring(numberStart, numberEnd)
                LogUtils.e(TAG, "Invalid number format for package: $packageName, count: $countString")
                return null
            }
        }

        return null
    }
}
