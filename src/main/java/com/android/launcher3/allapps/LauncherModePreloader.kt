/*
 * Preloads three animation compositions from raw resources in parallel on the IO dispatcher and
 * records in a process-wide flag whether every load succeeded. startPreload runs only while
 * needPreload is true and clears it at once, so repeat calls do nothing until updateNeedPreload
 * sets it again. Each async block calls loadCompositionAsync, which turns the synchronous factory
 * call into a success Boolean, and awaitAll gathers the three results before the flag is written.
 */
package com.android.launcher3.allapps

import android.content.Context
import com.android.launcher3.R
import com.oplus.anim.EffectiveCompositionFactory
import com.oplus.basecommon.log.LogUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

internal class LauncherModePreloader {

    companion object {
        private const val TAG = "LauncherModePreloader"
        @Volatile
        private var isPreloadCompleted = false

        @JvmStatic
        fun isPreloadCompleted() = isPreloadCompleted
    }

    /**
     * Starts true so the first startPreload call runs; it is only set again by updateNeedPreload.
     */
    private var needPreload = true

    fun startPreload(context: Context) {
        if (!needPreload) return
        needPreload = false
        val appContext = context.applicationContext
        val scope = CoroutineScope(Dispatchers.IO)
        // Runs on the IO dispatcher, so the async blocks load off the main thread, in parallel.
        scope.launch {
            val loaded = listOf(
                async {
                    loadCompositionAsync(
                        appContext,
                        R.raw.launcher_mode_preview_anim,
                        "drawer"
                    )
                },
                async {
                    loadCompositionAsync(
                        appContext,
                        R.raw.launcher_standard_mode_preview_anim,
                        "standard"
                    )
                },
                async {
                    loadCompositionAsync(
                        appContext,
                        R.raw.launcher_mode_preview_anim_5columns,
                        "drawer_5_columns"
                    )
                }
            ).awaitAll()

            // True only when all three loads returned true; results [true, false, true] give
            // false.
            isPreloadCompleted = loaded.all { it }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "startPreload: preload done, result = $isPreloadCompleted")
            }
        }
    }

    fun updateNeedPreload(needPreload: Boolean) {
        this.needPreload = needPreload
    }

    private fun loadCompositionAsync(context: Context, resId: Int, logTag: String): Boolean {
        // Any exception from the synchronous load is logged with logTag and becomes false, so one
        // failing resource does not make awaitAll throw or cancel the other two loads.
        return runCatching {
            EffectiveCompositionFactory.fromRawResSync(context, resId)
        }.onFailure { throwable ->
            LogUtils.e(TAG, "loadCompositionAsync failed: $logTag", throwable)
        }.isSuccess
    }
}
