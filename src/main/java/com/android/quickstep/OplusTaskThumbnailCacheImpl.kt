/*
 * Loads recents task thumbnails through a cache. A cached entry is handed back at once when its
 * resolution is good enough; otherwise a cancellable task fetches a snapshot on the background
 * executor, stores it in mCache and passes it to the caller's callback. The public entry points
 * assert the UI thread and lead into the private updateThumbnailInBackground, which chooses
 * between the cache and a reload. Cancellation is checked around every snapshot fetch, and a
 * result dropped after cancellation has its bitmap or hardware buffer released. Each loaded
 * thumbnail also updates TaskSizeRecorder's size ratio for the task id.
 */
package com.android.quickstep

import android.content.Context
import android.graphics.Bitmap

import android.os.Trace
import com.android.common.LauncherApplication
import com.android.common.util.AppFeatureUtils
import com.android.common.util.SnapshotIdLogger
import com.android.launcher3.LauncherAppState
import com.android.quickstep.util.CancellableTask
import com.android.quickstep.util.UxCancellableTask
import com.android.systemui.shared.recents.model.Task
import com.android.systemui.shared.recents.model.ThumbnailData
import com.android.systemui.shared.system.ActivityManagerWrapper
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.util.Preconditions
import com.oplus.basecommon.util.TraceHelper
import com.oplus.quickstep.layout.grid.OplusGridRecentsConfig

import java.util.concurrent.Executor
import java.util.function.Consumer

class OplusTaskThumbnailCacheImpl(
    context: Context,
    bgExecutor: Executor
) : TaskThumbnailCache(context, bgExecutor) {

    /**
     * Called by the background request with itself as uxCancellableTask, so the fetch can stop
     * between steps. Returns an empty ThumbnailData when cancelled or when neither snapshot call
     * yields anything.
     */
    internal fun getThumbnailDateFromCache(
        uxCancellableTask: UxCancellableTask<ThumbnailData>,
        taskKey: Task.TaskKey,
        lowResolution: Boolean
    ): ThumbnailData {
        val thumbnailData = ThumbnailData()

        if (uxCancellableTask.isCancelled()) {
            return thumbnailData
        }
        // The stored snapshot is tried first; only a null result leads to taking a fresh one
        // below.
        var snapshot = ActivityManagerWrapper.getInstance().getTaskSnapshot(
            taskKey.id, lowResolution
        )
        // Cancelled during the fetch: the snapshot will be dropped, so its hardware buffer is
        // closed here rather than left open.
        if (uxCancellableTask.isCancelled()) {
            val buffer = snapshot?.hardwareBuffer
            if (buffer != null && !buffer.isClosed()) {
                TraceHelper.traceBegin(Trace.TRACE_TAG_VIEW,
                    "ThumbnailData#releaseThumbnail"
                )
                buffer.close()
                TraceHelper.traceEnd(Trace.TRACE_TAG_VIEW)
            }
            return thumbnailData
        }
        if (snapshot == null) {
            snapshot = ActivityManagerWrapper.getInstance()
                .takeTaskSnapshotRaw(taskKey.id, true)
            // The same release rule applies after the second fetch.
            if (uxCancellableTask.isCancelled()) {
                val buffer = snapshot?.hardwareBuffer
                if (buffer != null && !buffer.isClosed()) {
                    TraceHelper.traceBegin(Trace.TRACE_TAG_VIEW,
                        "ThumbnailData#releaseThumbnail"
                    )
                    buffer.close()
                    TraceHelper.traceEnd(Trace.TRACE_TAG_VIEW)
                }
                return thumbnailData
            }
        }
        return if (snapshot != null) {
            ThumbnailData(snapshot)
        } else {
            thumbnailData
        }
    }

    /**
     * Replaces the cache entry directly, without loading anything. A null thumbnail is passed
     * unchanged to both the cache and TaskSizeRecorder.
     */
    fun forceUpdateTaskSnapShot(key: Task.TaskKey, thumbnail: ThumbnailData?) {
        Preconditions.assertUIThread()
        mCache.put(key, thumbnail)
        TaskSizeRecorder.updateSizeRatio(key.id, thumbnail)
    }

    override fun updateThumbnailInBackground(
        task: Task,
        callback: Consumer<ThumbnailData>?
    ): CancellableTask<*>? {
        Preconditions.assertUIThread()
        // Low resolution is accepted if any one of these holds: high-res loading is off, the grid
        // layout is on, or the animation-level feature is enabled.
        var lowResolution =
            !mHighResLoadingState.isEnabled || OplusGridRecentsConfig.isEnable()
        if (AppFeatureUtils.isCAnimationLevelEnabled()) {
            lowResolution = true
        }
        val thumbnail = task.thumbnail
        // Example: the task holds a reduced-resolution bitmap, lowResolution is false and the grid
        // is off, so control falls through to a reload. With lowResolution true, the existing
        // bitmap is returned at once, and null is returned because no work was started.
        if (thumbnail?.thumbnail != null) {
            if (!thumbnail.reducedResolution || lowResolution || OplusGridRecentsConfig.isEnable()) {
                callback?.accept(task.thumbnail!!)
                return null
            }
        }
        // The callback merges the new data with the task's previous thumbnail, replaces it, then
        // forwards it.
        return updateThumbnailInBackground(
            task.key, lowResolution,
            Consumer { data: ThumbnailData ->
                ThumbnailData.updateThumbnail(task.thumbnail, data)
                task.thumbnail = data
                callback?.accept(data)
            },
            true
        )
    }

    /**
     * Only a task without a thumbnail is loaded, at low resolution. The result reaches mCache
     * through handleResult; this callback only logs.
     */
    override fun updateThumbnailInCache(task: Task) {
        Preconditions.assertUIThread()
        if (task.thumbnail == null) {
            updateThumbnailInBackground(
                task.key, true,
                Consumer { _: ThumbnailData ->
                    if (LogUtils.isLoggableDebug()) {
                        LogUtils.d(
                            "OplusTaskThumbnailCacheImpl", "updateThumbnailInCache: " + task.packageName +
                                    ", task id : " + task.id
                        )
                    }
                },
                OplusGridRecentsConfig.isEnable()
            )
        }
    }

    private fun updateThumbnailInBackground(
        key: Task.TaskKey,
        lowResolution: Boolean,
        callback: Consumer<ThumbnailData>,
        needSave: Boolean
    ): CancellableTask<*>? {
        Preconditions.assertUIThread()
        // The cached entry is reused unless it is missing, has no bitmap, or is reduced resolution
        // while full resolution is wanted and the grid is off.
        val cacheReturnFirst = mCache.getAndInvalidateIfModified(key)
        if (cacheReturnFirst == null || cacheReturnFirst.thumbnail == null ||
            (cacheReturnFirst.reducedResolution && !lowResolution && !OplusGridRecentsConfig.isEnable())
        ) {
            // Any link in this chain may be null, in which case openIconCpu is not called.
            val active = LauncherAppState.getInstance(LauncherApplication.getAppContext())
                .model?.launcher?.recentContainer?.mRecentView
                ?.booster
            active?.openIconCpu()

            val request = object : UxCancellableTask<ThumbnailData>() {
                override fun getResultOnBg(): ThumbnailData {
                    // Passing this lets the fetch see cancellation made after the request was
                    // queued.
                    val data = getThumbnailDateFromCache(this, key, lowResolution)
                    TaskSizeRecorder.updateSizeRatio(key.id, data)
                    return data
                }

                override fun handleResult(result: ThumbnailData) {
                    if (LogUtils.isLoggableDebug()) {
                        SnapshotIdLogger.log(
                            result.snapshotId,
                            "handleResult snapshotId:", TAG
                        )

                    }
                    // The result is cached under the key before the caller's callback sees it.
                    mCache.put(key, result)
                    callback.accept(result)
                }

                override fun cancelCallBack(result: ThumbnailData?) {
                    // Release the discarded bitmap on the background executor.
                    mBgExecutor.execute {
                        val bitmap = result?.thumbnail
                        if (bitmap != null && !bitmap.isRecycled) {
                            TraceHelper.traceBegin(Trace.TRACE_TAG_VIEW, "ThumbnailData#releaseThumbnail")
                            // A hardware bitmap's backing buffer is closed explicitly before the
                            // bitmap is recycled.
                            if (bitmap.config == Bitmap.Config.HARDWARE) {
                                bitmap.hardwareBuffer.close()
                            }
                            bitmap.recycle()
                            TraceHelper.traceEnd(Trace.TRACE_TAG_VIEW)
                        }
                    }
                }
            }
            mBgExecutor.execute(request)

            // The request is returned so the caller can cancel it; the cache-hit branch returns
            // null instead.
            return request
        } else {
            callback.accept(cacheReturnFirst)
            return null
        }
    }

    companion object {
        private const val TAG = "OplusTaskThumbnailCacheImpl"
    }
}
