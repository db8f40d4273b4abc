package com.android.launcher.wallpaper

import android.os.Bundle

import com.oplus.basecommon.log.LogUtils

import java.util.concurrent.CancellationException
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/**
 * 1. check Launcher is refresh;
 * 2. control Launcher refresh pace;
 * 3. Bundle state.
 */
object WallpaperUpdateFuture {
    private const val TAG = "WallpaperUpdateFuture"
    private val sWaitRefresh = AtomicReference<CompletableFuture<Boolean>?>(null)

    private val sWallpaperBrightnessAndDarkModeState: Bundle = Bundle()

    private const val HANDLE_WALLPAPER_CHANGED_DELAY_TIME = 1500L

    fun getSWaitRefresh(): AtomicReference<CompletableFuture<Boolean>?> {
        return sWaitRefresh
    }

    fun getSWallpaperBrightnessAndDarkModeState(): Bundle {
        return sWallpaperBrightnessAndDarkModeState
    }

    /**
     * Waits up to HANDLE_WALLPAPER_CHANGED_DELAY_TIME ms for a pending Launcher refresh to complete.
     */
    @JvmStatic
    fun checkLauncherRefreshState() {
        val withCompletableFuture = sWaitRefresh.get()
        // The pending future stays in the slot while waiting so completeLauncherRefresh can reach it;
        // it is cleared after the wait, leaving the slot empty for the next reset.
        if (withCompletableFuture != null) {
            runCatching {
                LogUtils.d(TAG, "wait for Launcher refresh.")
                // Blocks the calling thread for up to 1500 ms. A timeout or an execution failure
                // is logged and ignored.
                withCompletableFuture.get(HANDLE_WALLPAPER_CHANGED_DELAY_TIME, TimeUnit.MILLISECONDS)
            }.also {
                sWaitRefresh.compareAndSet(withCompletableFuture, null)
            }.onFailure {
                // CancellationException is rethrown so the caller still sees a cancellation rather
                // than having it swallowed with the other failures.
                if (it is CancellationException) throw it
                LogUtils.d(TAG, "checkLauncherRefreshState Exception, e : ${it.message}")
            }
        }
    }

    @JvmStatic
    fun completeLauncherRefresh() {
        val completableFuture = sWaitRefresh.get()
        if (completableFuture != null) {
            LogUtils.d(TAG, "complete Launcher refresh.")
            // The completed value is false and is never read; completion only releases a waiter.
            // Calling this with no pending future does nothing.
            completableFuture.complete(false)
        }
    }

    fun resetLauncherRefreshState() {
        // A new future is installed only when none is pending, so repeated resets keep the same
        // future and its waiters.
        sWaitRefresh.compareAndSet(null, CompletableFuture())
    }
}
