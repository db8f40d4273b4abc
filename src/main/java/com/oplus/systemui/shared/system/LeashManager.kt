/*
 * Keeps a process-wide cache of surface hierarchies built for task animations.
 * createAnimationLeash inserts a container layer between a transition leash and a task leash and
 * records the trio under both the task leash and the task id. getTaskLeashParent and
 * setupClientIconLeash look these records up, so createAnimationLeash must run for a task first.
 * release and clearCache drop those records. A second group of collections (animation-leash list,
 * transition leash maps) is filled by addAnimLeashMap and addTransitionLeashMap and emptied by
 * resetTransitionLeashMap.
 */
package com.oplus.systemui.shared.system

import android.graphics.Rect
import android.util.ArrayMap
import android.util.Log
import android.util.SparseArray
import android.view.SurfaceControl

import com.oplus.basecommon.log.LogUtils

import kotlin.jvm.JvmStatic

object LeashManager {

    private const val TAG = "LeashManager"

    /**
     * Keyed by task leash; written by createAnimationLeash and read by getTaskLeashParent and
     * setupClientIconLeash.
     */
    private val leashMap = ArrayMap<SurfaceControl, Leash>()

    /**
     * Holds the same Leash objects as leashMap, keyed by task id instead.
     */
    private val taskIdMap = SparseArray<Leash>()

    private val transitionLeashMap = ArrayMap<SurfaceControl, SurfaceControl>()
    private val transitionTaskIdMap = SparseArray<SurfaceControl>()

    /**
     * Appended by addAnimLeashMap and cleared by resetTransitionLeashMap, both while synchronized
     * on the list itself.
     */
    private val taskToAnimationLeashMaps = mutableListOf<Leash>()

    @JvmStatic
    fun addAnimLeashMap(
        taskLeash: SurfaceControl?,
        animLeash: SurfaceControl?,
        transitionLeash: SurfaceControl?
    ) {
        LogUtils.d(TAG, "updateAnimLeashMap, key: $taskLeash, value: $animLeash")

        // A null task or animation leash is ignored without error, apart from the log line above.
        if (taskLeash == null || animLeash == null) return

        // With no transition leash given, the animation leash fills that slot too, giving
        // Leash(anim, anim, task).
        val transitionLeashWrapper = transitionLeash ?: animLeash
        synchronized(taskToAnimationLeashMaps) {
            taskToAnimationLeashMaps.add(Leash(transitionLeashWrapper, animLeash, taskLeash))
        }
    }

    @JvmStatic
    fun addTransitionLeashMap(
        taskId: Int,
        leash: SurfaceControl,
        leashMap: ArrayMap<SurfaceControl, SurfaceControl>
    ) {
        LogUtils.d(TAG, "addTransitionLeashMap, taskId: $taskId, key: $leash, value: ${leashMap[leash]}")
        // Only the entry at this key is copied from the caller's map; if the key is absent, null
        // is stored as the value.
        transitionLeashMap[leash] = leashMap[leash]
        synchronized(transitionTaskIdMap) {
            transitionTaskIdMap[taskId] = leash
        }
    }

    @JvmStatic
    fun resetTransitionLeashMap() {
        LogUtils.d(TAG, "resetTransitionhMap")
        // leashMap and taskIdMap are not touched here; clearCache empties those.
        transitionLeashMap.clear()
        synchronized(transitionTaskIdMap) { transitionTaskIdMap.clear() }
        synchronized(taskToAnimationLeashMaps) { taskToAnimationLeashMaps.clear() }
    }

    @JvmStatic
    fun getAnimationLeashMap(): MutableList<Leash> {
        // The live list is returned, so later additions and resets are visible to the caller.
        return taskToAnimationLeashMaps
    }

    @JvmStatic
    fun getTransitionLeashMap(): ArrayMap<SurfaceControl, SurfaceControl> {
        return transitionLeashMap
    }

    @JvmStatic
    fun getTransitionTaskMap(): SparseArray<SurfaceControl> {
        return transitionTaskIdMap
    }

    @JvmStatic
    fun createAnimationLeash(
        transitionLeash: SurfaceControl,
        taskId: Int,
        t: SurfaceControl.Transaction?,
        taskLeash: SurfaceControl?
    ): SurfaceControl {
        // Nothing is cached on this path, so getTaskLeashParent for this task still returns the
        // parent the caller passes.
        if (taskLeash == null || !taskLeash.isValid) {
            Log.e(TAG, "Cannot create anim leash as null or invalid task leash, taskId=$taskId")
            return transitionLeash
        }

        // Using the caller's transaction lets the reparent land together with the caller's other
        // surface changes.
        val transaction = t ?: SurfaceControl.Transaction()
        val animLeash = SurfaceControl.Builder()
            .setName("$taskLeash" + "_animation-leash")
            .setContainerLayer()
            .setHidden(false)
            .setParent(transitionLeash)
            .build()

        Log.d(TAG, "createAnimationLeash, animLeash: $animLeash, taskLeash: $taskLeash, " +
                "transitionLeash: $transitionLeash")

        // set layer and reparent
        transaction.setLayer(animLeash, 2)
        // The hierarchy becomes transition leash, then animation leash, then task leash. Layer 2
        // keeps the animation leash above a client icon placed at layer 1 under the same
        // transition leash.
        transaction.reparent(taskLeash, animLeash)

        // it means that this transaction is created internally, we need to apply it
        if (t == null) {
            // A caller-supplied transaction is left unapplied; the caller must apply it.
            transaction.apply()
        }

        // An existing entry for the same task leash or task id is replaced.
        val leash = Leash(transitionLeash, animLeash, taskLeash)
        // cache the parent info
        leashMap[taskLeash] = leash
        // cache taskId information
        taskIdMap[taskId] = leash

        return animLeash
    }

    @JvmStatic
    fun getTaskLeashParent(taskLeash: SurfaceControl, parent: SurfaceControl): SurfaceControl {
        var finalParent = parent
        // With no cached entry the given parent is returned unchanged.
        leashMap[taskLeash]?.animationLeash?.run { finalParent = this }
        Log.d(TAG, "getTaskLeashParent, finalParent: $finalParent")
        return finalParent
    }

    @JvmStatic
    fun getTaskLeashParent(taskId: Int, parent: SurfaceControl): SurfaceControl {
        var finalParent = parent
        taskIdMap[taskId]?.animationLeash?.run { finalParent = this }
        Log.d(TAG, "getTaskLeashParent, finalParent: $finalParent")
        return finalParent
    }

    @JvmStatic
    fun release(taskLeash: SurfaceControl?, taskId: Int) {
        Log.d(TAG, "remove, taskLeash: $taskLeash")
        // The two maps are cleared independently, so a leash and an id that belong to different
        // entries each remove their own record.
        leashMap.remove(taskLeash)
        taskIdMap.remove(taskId)
    }

    @JvmStatic
    fun clearCache() {
        Log.d(TAG, "clearCache")
        leashMap.clear()
        taskIdMap.clear()
    }

    /**
     * Set alpha, leash maybe null
     */
    @JvmStatic
    fun setLeashAlpha(alpha: Float, leash: SurfaceControl?, t: SurfaceControl.Transaction) {
        Log.d(TAG, "setLeashAlpha, leash: $leash, alpha: $alpha")
        leash?.run {
            // A null leash does nothing, and an invalid one is only logged.
            if (isValid) {
                t.setAlpha(leash, alpha)
            } else {
                LogUtils.w(TAG, "setLeashAlpha, invalid layer")
            }
        }
    }

    @JvmStatic
    fun setupClientIconLeash(
        icon: SurfaceControl?,
        openAnim: Boolean,
        position: Rect?,
        taskLeash: SurfaceControl?,
        binderToClient: Boolean
    ): SurfaceControl.Transaction {
        // Returned unapplied, so the caller must apply it; every early-exit path returns it empty.
        val transaction = SurfaceControl.Transaction()

        if (icon == null || !icon.isValid || taskLeash == null || !taskLeash.isValid) {
            Log.e(TAG, "Invalid icon leash or task leash.")
            return transaction
        }

        // A match exists only if createAnimationLeash already ran for this task leash.
        val leash = leashMap.get(taskLeash)
        if (leash == null) {
            Log.e(TAG, "Fail to find the target leashes.")
            return transaction
        }

        if (leash.transitionLeash == null || !leash.transitionLeash.isValid ||
            leash.animationLeash == null || !leash.animationLeash.isValid) {
            Log.e(TAG, "Invalid transition leash or anima leash.")
            return transaction
        }

        Log.d(TAG, "setupClientIconLeash, openAnim=$openAnim, position=$position," +
                "taskLeash=$taskLeash, icon=$icon, binderToClient=$binderToClient")

        // remember the client icon leash
        leash.clientIconLeash = icon

        // A null position gives an empty Rect, so the icon is placed at (0,0) with a 0x0 crop.
        var destRect = position ?: Rect()

        // attach the icon to the transition leash
        transaction.reparent(icon, leash.transitionLeash)
        transaction.setLayer(icon, 1)

        // This separate transaction is applied at once. For example, position (100,200,300,500)
        // places the icon at (100,200) with crop 200x300, shows the transition leash and hides the
        // animation leash. The icon is then visible while the task content is not.
        if (openAnim && binderToClient) {
            // apply position, scale, crop and alpha immediately once bound to the client
            val t = SurfaceControl.Transaction()
            // set position and scale
            t.setPosition(icon, destRect.left.toFloat(), destRect.top.toFloat())
            t.setScale(icon, 1f, 1f)

            // set crop
            t.setCrop(icon, Rect(0, 0, destRect.width(), destRect.height()))

            // set alpha
            t.setAlpha(leash.transitionLeash, 1f)
            t.setAlpha(leash.animationLeash, 0f)
            t.apply()
        }

        // A closing animation starts with the icon fully transparent, and an opening one starts
        // with it fully opaque.
        transaction.setAlpha(icon, if (openAnim) 1f else 0f)

        return transaction
    }

}
