/*
 * Keeps one shared thumbnail SurfaceControl and a queue of pre-start runnables.
 * addPreStartRunnable queues work on the main executor and arms a 500 ms timeout.
 * executePreStartRunnable runs and clears the queue; if the queue is still empty, it sets a flag
 * so the next enqueue runs the queue at once. If the timeout fires first, the queue and flags are
 * reset and the surface is force-released. createThumbSurface replaces any existing surface with a
 * hidden full-screen one, showThumbSurface shows it at alpha 0, and the remove and release methods
 * detach it and null the field under mThumbnailLock.
 */
package com.android.launcher3.anim

import android.graphics.PixelFormat
import android.os.Debug
import android.view.SurfaceControl
import com.android.launcher3.BaseQuickstepLauncher
import com.android.quickstep.util.SurfaceTransaction
import com.android.quickstep.util.animation.AnimationRecord
import com.android.quickstep.util.animation.RectTransformHelper
import com.android.systemui.shared.system.AnimSeqTimeStamp
import com.oplus.basecommon.log.LogUtils
import com.oplus.basecommon.thread.Executors
import com.oplus.basecommon.thread.OplusExecutors
import com.oplus.quickstep.utils.CreateTransactionHelper
import java.util.concurrent.CopyOnWriteArrayList

/**
 * @Description 辅助 Last Thumb 相关的处理， 均不考虑 multi window mode .
 */
object ThumbSurfaceControlUtils {
    private const val TAG = "ThumbSurfaceControlUtils"

    /**
     * Milliseconds before an unexecuted pre-start queue is dropped and the thumb surface released;
     * each enqueue restarts this wait.
     */
    private const val PRESTART_TIME_OUT = 500L

    /**
     * The single shared thumbnail surface, null when none exists; read and replaced under
     * mThumbnailLock.
     */
    @JvmStatic
    var sAppThumbSurfaceControl: SurfaceControl? = null
    /**
     * Guards creation, showing, removal and release of sAppThumbSurfaceControl, and the updates
     * run by updateSurfaceAsync.
     */
    val mThumbnailLock = Any()

    @JvmStatic
    @Volatile
    var isPreStartFromDown: Boolean = false
    @JvmStatic
    @Volatile
    var isPreStartProcessing: Boolean = false
    /**
     * Set when executePreStartRunnable finds the queue empty, so the next enqueue runs the queue
     * right away; the enqueue and resetPreStartRunnableList clear it.
     */
    @JvmStatic
    @Volatile
    var executeRequestedBeforeAdd: Boolean = false
    /**
     * -1 means no icon id; execute and reset both restore -1.
     */
    @JvmStatic
    var preStartPreLoadIconId: Int = -1

    /**
     * Copy-on-write, so the forEach in executePreStartRunnable walks a snapshot even if the list
     * changes meanwhile.
     */
    private val preStartRunnableList = CopyOnWriteArrayList<Runnable>()

    /**
     * Runs on the main thread via addPreStartRunnable. Each call pushes the timeout back a full
     * 500 ms, so a reset happens only 500 ms after the last add with no execute.
     */
    private fun enqueuePreStartRunnable(preStart: Runnable) {
        LogUtils.i(TAG, "addPreStartRunnable, ${preStartRunnableList.size}")

        preStartRunnableList.add(preStart)
        if (Executors.MAIN_EXECUTOR.handler.hasCallbacks(resetPreStartListRunnable)) {
            Executors.MAIN_EXECUTOR.handler.removeCallbacks(resetPreStartListRunnable)
            Executors.MAIN_EXECUTOR.handler.postDelayed(resetPreStartListRunnable, PRESTART_TIME_OUT)
        } else {
            Executors.MAIN_EXECUTOR.handler.postDelayed(resetPreStartListRunnable, PRESTART_TIME_OUT)
        }
        // Example: execute is called while the list is empty and sets the flag; this add then
        // stores its runnable and runs the queue at once, including that runnable.
        if (executeRequestedBeforeAdd) {
            executeRequestedBeforeAdd = false
            executePreStartRunnable()
        }
    }

    @JvmStatic
    fun addPreStartRunnable(preStart: Runnable) {
        Executors.MAIN_EXECUTOR.execute {
            enqueuePreStartRunnable(preStart)
        }
    }

    /**
     * The timeout action clears the queue and flags and also releases the thumb surface.
     */
    private val resetPreStartListRunnable = Runnable{ resetPreStartRunnableList(true) }

    /**
     * Clears the pre-start timestamp, then, under the lock, detaches, hides and removes the
     * surface in one applied transaction before releasing the handle. The field is nulled even
     * when the surface was already invalid.
     */
    private fun forceReleaseThumbSurface() {
        AnimSeqTimeStamp.resetLastPreStartAppTime()
        synchronized(mThumbnailLock) {
            if (sAppThumbSurfaceControl != null && sAppThumbSurfaceControl!!.isValid) {
                val transaction = SurfaceControl.Transaction()
                transaction
                    .reparent(sAppThumbSurfaceControl, null as SurfaceControl?)
                    .hide(sAppThumbSurfaceControl).remove(sAppThumbSurfaceControl)
                    .apply()
                transaction.close()
                sAppThumbSurfaceControl!!.release()
            }
            sAppThumbSurfaceControl = null
        }
    }

    /**
     * Any previous surface is released first, so at most one thumb surface exists. The new one is
     * RGBA_8888, sized to the device profile width and height, parented to the launcher root
     * view's surface, and hidden until showThumbSurface.
     */
    @JvmStatic
    fun createThumbSurface(
        mLauncher: BaseQuickstepLauncher,
        mAppOpenAnimRecord: AnimationRecord?
    ): SurfaceControl? {
        synchronized(mThumbnailLock) {
            forceReleaseThumbSurfaceIfNeeded()
            sAppThumbSurfaceControl =
                SurfaceControl.Builder().setName("LauncherThumbSurface").setParent(
                    mLauncher.rootView.viewRootImpl.surfaceControl
                ).setFormat(PixelFormat.RGBA_8888).setBufferSize(
                    mLauncher.deviceProfile.config().widthPx,
                    mLauncher.deviceProfile.config().heightPx
                ).setHidden(true).build()
            return sAppThumbSurfaceControl
        }
    }

    @JvmStatic
    fun executePreStartRunnable() {
        LogUtils.i(TAG, "executePreStartRunnable, ${preStartRunnableList.size}")
        // The timeout is cancelled before the empty check; if the list is empty, it is not
        // re-armed until the next enqueue.
        if (Executors.MAIN_EXECUTOR.handler.hasCallbacks(resetPreStartListRunnable)) {
            Executors.MAIN_EXECUTOR.handler.removeCallbacks(resetPreStartListRunnable)
        }
        if (preStartRunnableList.isEmpty()) {
            executeRequestedBeforeAdd = true
            return
        }
        // Runs on the calling thread, in insertion order.
        preStartRunnableList.forEach {
            it.run()
        }

        // The loop used a snapshot, so clearing here also drops any runnable added while the loop
        // ran.
        preStartRunnableList.clear()
        isPreStartProcessing = false
        isPreStartFromDown = false
        preStartPreLoadIconId = -1
    }

    private val forceReleaseThumbSurfaceRunnable = Runnable { forceReleaseThumbSurface() }

    /**
     * Debounced: each call restarts a 1200 ms timer, so the release happens 1200 ms after the last
     * call unless removeReleaseThumbSurfaceRunnable cancels it.
     */
    @JvmStatic
    fun forceReleaseThumbSurfaceDelayed() {
        LogUtils.d(TAG, "forceReleaseThumbSurfaceDelayed")
        if (Executors.MAIN_EXECUTOR.handler.hasCallbacks(forceReleaseThumbSurfaceRunnable)) {
            Executors.MAIN_EXECUTOR.handler.removeCallbacks(forceReleaseThumbSurfaceRunnable)
            Executors.MAIN_EXECUTOR.handler.postDelayed(forceReleaseThumbSurfaceRunnable, 1200L)
        } else {
            Executors.MAIN_EXECUTOR.handler.postDelayed(forceReleaseThumbSurfaceRunnable, 1200L)
        }
    }

    @JvmStatic
    fun forceReleaseThumbSurfaceIfNeeded() {
        LogUtils.d(TAG, "forceReleaseThumbSurfaceIfNeeded, caller:${Debug.getCaller()}")
        forceReleaseThumbSurfaceRunnable.run()
    }

    @JvmStatic
    fun removeReleaseThumbSurfaceRunnable() {
        LogUtils.d(TAG, "removeReleaseThumbSurfaceRunnable")
        if (Executors.MAIN_EXECUTOR.handler.hasCallbacks(forceReleaseThumbSurfaceRunnable)) {
            Executors.MAIN_EXECUTOR.handler.removeCallbacks(forceReleaseThumbSurfaceRunnable)
        }
    }

    /**
     * Queues reparent-to-null, hide and remove on the given transaction or a new one, and clears
     * the field at once. The handle is released only after the transaction commits, on
     * ANIM_EXECUTOR under the lock. With needApply false, nothing here applies the transaction.
     */
    @JvmStatic
    fun removeThumbSurfaceIfNeeded(
        transformParams: RectTransformHelper.TransformParams?,
        transaction: SurfaceTransaction?,
        needApply: Boolean = false
    ) {
        synchronized(mThumbnailLock) {
            if (null == sAppThumbSurfaceControl)
                return@synchronized

            val surfaceControl = sAppThumbSurfaceControl
            if (surfaceControl?.isValid == true) {
                LogUtils.d(TAG, "removeThumbSurfaceIfNeeded, t: $transaction")
                val t = transaction ?: CreateTransactionHelper().createSurfaceTransaction()

                t.forSurface(surfaceControl)?.reparent(null)?.setHide()?.setRemove()
                if (needApply) {
                    // Uses the applier's scheduled apply when there is one; otherwise stamps the
                    // vsync id and applies directly.
                    transformParams?.surfaceTransactionApplier?.scheduleApply(t) ?: run {
                        t.setVsyncId()
                        t.transaction.apply()
                    }
                }
                t.transaction.addTransactionCommittedListener(
                    OplusExecutors.ANIM_EXECUTOR
                ) {
                    LogUtils.d(TAG, "removeThumbSurfaceIfNeeded transaction commit callback")
                    synchronized(mThumbnailLock) {
                        if (surfaceControl.isValid) {
                            surfaceControl.release()
                        }
                    }
                }
            }
            // Cleared even when the surface was already invalid, so later calls see no surface.
            sAppThumbSurfaceControl = null
        }
    }

    @JvmStatic
    fun resetPreStartRunnableList(releaseThumbNail: Boolean = false) {
        LogUtils.i(TAG, "resetPreStartRunnableList, ${preStartRunnableList.size}, $releaseThumbNail")
        if (Executors.MAIN_EXECUTOR.handler.hasCallbacks(resetPreStartListRunnable)) {
            Executors.MAIN_EXECUTOR.handler.removeCallbacks(resetPreStartListRunnable)
        }
        preStartRunnableList.clear()
        executeRequestedBeforeAdd = false
        isPreStartProcessing = false
        isPreStartFromDown = false
        preStartPreLoadIconId = -1
        if (releaseThumbNail) {
            forceReleaseThumbSurfaceIfNeeded()
        }
    }

    @JvmStatic
    fun showThumbSurface(): Boolean {
        synchronized(mThumbnailLock) {
            var needApply = false
            val transaction = SurfaceControl.Transaction()
            if (sAppThumbSurfaceControl?.isValid == true) {
                transaction.setPosition(sAppThumbSurfaceControl, 0f, 0f)
                    .setAlpha(sAppThumbSurfaceControl, 0f)
                    .show(sAppThumbSurfaceControl)
                transaction.apply()
                needApply = true
            } else {
                LogUtils.e(TAG, "showThumbSurface failed ")
            }
            return needApply
        }
    }

    @JvmStatic
    fun updateSurfaceAsync(updateRunnable: Runnable) {
        synchronized(mThumbnailLock) {
            updateRunnable.run()
        }
    }
}
