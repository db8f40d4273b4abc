/*
 * Updates stack widget indicators on the main dispatcher, then either skips or performs a launcher
 * bitmap build and completes the future with null once that path returns. The build is skipped
 * only when a non-null launcher is resumed in a state other than NORMAL. During the build a
 * screenshotting flag is raised on the indicator helper and lowered afterwards.
 */
package com.android.launcher.wallpaper

import android.content.Context
import com.android.launcher3.Launcher
import com.android.launcher3.LauncherState
import com.android.launcher3.card.IAreaWidget
import com.android.launcher3.stack.utils.StackIndicatorHelper
import com.oplus.basecommon.log.LogUtils
import java.util.concurrent.CompletableFuture
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Builds the launcher bitmap for a provider call, unless the launcher is resumed
 * outside the normal state. Completes [future] when done.
 */
internal class RefreshLauncherBitmapForProviderCall(
    private val launcher: Launcher?,
    private val manager: LauncherBitmapManager,
    private val context: Context,
    private val launcherScreenBitmapConfig: LauncherBitmapManager.LauncherScreenBitmapConfig,
    private val future: CompletableFuture<Void?>,
    private val stackGroupInFirstPage: Ref.ObjectRef<List<IAreaWidget>>
) {

    suspend operator fun invoke() {
        withContext(Dispatchers.Main) {
            // If the ref's element is null, no indicator is updated. Either way this step finishes
            // on Main before the skip check runs.
            stackGroupInFirstPage.element?.forEach { StackIndicatorHelper.updateIndicator(it) }
        }
        // A resumed launcher in a non-normal state is skipped. A paused launcher, or one in
        // NORMAL, goes on to the build.
        if (launcher != null && launcher.isResumed && !launcher.isInState(LauncherState.NORMAL)) {
            LogUtils.i(
                "LauncherBitmapManager",
                "refreshLauncherBitmapForProviderCall not buildLauncherBitmap, launcher is resumed"
            )
            LogUtils.d("LauncherBitmapManager", "refreshLauncherBitmapForProviderCall buildLauncherBitmap end")
            future.complete(null)
            return
        }
        try {
            StackIndicatorHelper.setIsWallpaperScreenshotting(true)
            manager.buildLauncherBitmap(context, launcherScreenBitmapConfig)
        } finally {
            // The flag is cleared in finally so that a build which throws does not leave it set.
            StackIndicatorHelper.setIsWallpaperScreenshotting(false)
        }
        LogUtils.d("LauncherBitmapManager", "refreshLauncherBitmapForProviderCall buildLauncherBitmap end")
        future.complete(null)
    }
}
