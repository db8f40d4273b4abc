/*
 * Merges bursts of favorites-change notices into one content notification. notifyChange adds a
 * package name to a shared set and restarts a 500 ms timer on the main handler; when the timer
 * fires, the work hops to the thread pool, and flushBatchedNotifications takes every collected
 * name and sends a single notifyChange on the provider item URI with the names joined into a
 * "packages" query parameter. The name set, the pending timer and the stored context are guarded
 * by one lock.
 */
package com.android.launcher

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors

class OplusFavoritesProviderNotify private constructor() {
    // 内部状态
    private val packageNames = mutableSetOf<String>()
    private var pendingTask: Runnable? = null
    private val handler = Handler(Looper.getMainLooper())
    private var applicationContext: Context? = null
    private val lock = Any()
    companion object {
        private const val TAG = "OplusFavoritesProviderNotify"
        private const val AUTHORITY_URL_ITEM = "content://com.android.launcher.OplusFavoritesProvider/item"
        private const val DELAY_MS = 500L

        @Volatile
        private var instance: OplusFavoritesProviderNotify? = null

        // Double-checked locking on the volatile field, so concurrent first callers all get the
        // same instance.
        fun getInstance(): OplusFavoritesProviderNotify {
            return instance ?: synchronized(this) {
                instance ?: OplusFavoritesProviderNotify().also { instance = it }
            }
        }

        private fun flushBatchedNotifications(instance: OplusFavoritesProviderNotify) {
            synchronized(instance.lock) {
                val context = instance.applicationContext
                if (context == null) {
                    LogUtils.e(TAG, "Context is null when sending batched notification")
                    return
                }

                // An empty set means a previous flush or clearPendingNotifications already took
                // the names, so nothing is sent.
                if (instance.packageNames.isEmpty()) return

                // Names are copied and cleared under the lock, so any name added after this point
                // goes into the next batch.
                val packageList = instance.packageNames.toList()
                instance.packageNames.clear()

                val uri = instance.buildUriWithPackages(packageList)
                LogUtils.d(TAG, "Batched notification for packages: $packageList")
                context.contentResolver.notifyChange(uri, null)
            }
        }

        private fun scheduleBatchFlush(instance: OplusFavoritesProviderNotify) {
            Executors.THREAD_POOL_EXECUTOR.execute { flushBatchedNotifications(instance) }
        }

        private fun submitBatchRunnable(instance: OplusFavoritesProviderNotify) {
            Executors.THREAD_POOL_EXECUTOR.execute(instance.batchRunnable)
        }
    }

    // 批量触发 runnable
    private val batchRunnable: Runnable = Runnable { scheduleBatchFlush(this) }

    fun notifyChange(context: Context?, packageName: String?) {
        if (context == null) {
            LogUtils.e(TAG, "Context is null")
            return
        }
        LogUtils.d(TAG, "add packageName: $packageName")
        synchronized(lock) {
            applicationContext = context.applicationContext
            // A null package name falls back to the caller's own package; the set drops
            // duplicates, so one name repeated in a burst is sent once.
            val pkg = packageName ?: context.packageName
            packageNames.add(pkg)
            // Restarting the timer makes the flush run 500 ms after the last call: calls at 0, 300
            // and 600 ms produce one flush at about 1100 ms.
            pendingTask?.let { handler.removeCallbacks(it) }
            pendingTask = Runnable { submitBatchRunnable(this) }
            handler.postDelayed(pendingTask!!, DELAY_MS)
        }
    }

    private fun buildUriWithPackages(packages: List<String>): Uri {
        return Uri.parse(AUTHORITY_URL_ITEM).buildUpon()
            .appendQueryParameter("packages", packages.joinToString(","))
            .build()
    }

    fun clearPendingNotifications() {
        synchronized(lock) {
            pendingTask?.let { handler.removeCallbacks(it) }
            packageNames.clear()
            // With the context cleared, a flush that is already queued logs an error and returns
            // without sending.
            applicationContext = null
        }
    }
}
