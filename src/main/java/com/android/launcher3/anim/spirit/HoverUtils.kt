/*
 * Process-wide registry of hover animation managers, guarded by sHoverLock. It keeps one weakly
 * held current manager and a weak set of folder managers. Managers report themselves through the
 * activate, deactivate and reset callbacks. getCurrentHoverView reads the current manager, and the
 * two reset methods force managers back with resetAllFlagImmediately(false). Each reset runs
 * outside the lock on a snapshot, so manager code is never called while sHoverLock is held. The
 * object also holds shared hover scale, spring and pointer-area constants.
 */
package com.android.launcher3.anim.spirit

import android.view.View
import com.android.launcher.layout.FocusHoverAnimManager
import com.oplus.basecommon.log.LogUtils
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.WeakHashMap
import kotlin.jvm.JvmStatic

object HoverUtils {
    const val TAG = "HoverUtils"

    const val HOVER_SCALE = 1.20f
    const val TASK_VIEW_HOVER_SCALE = 1.03f
    const val HOVER_SCALE_IN_DOCKER = 1.05f
    const val BIG_FOLDER_ICON_SCALE = 1.10f
    const val MORPH_HOVER_SCALE = 1.05f

    //hover动画的阻尼
    @JvmField
    val HOVER_SCALE_ANIM_BOUNCE = 0.0f

    //hover动画的刚度
    @JvmField
    val HOVER_TRANS_ANIM_STIFFNESS = 500.0f

    //hover动画的回弹参数
    @JvmField
    val HOVER_SCALE_ANIM_RESPONSE = 0.3f

    //hover动画回弹的精度
    @JvmField
    val HOVER_SCALE_ANIM_MINNUM_VISIBLE_CHANGE = 0.001f
    //hover动画的阻尼比
    @JvmField
    val HOVER_TRANS_ANIM_DAMPING_RATIO = 1.0f
    //hover动画的起始值
    @JvmField
    val HOVER_TRANS_ANIM_STARTVALUE = 0.0f

    const val PLACE_HOTSPOT = 2
    const val PLACE_VIEW = 1
    const val PLACE_PADDING = 0

    const val POINTER_AREA_EXIT_VIEW = 0
    const val POINTER_AREA_ENTER_VIEW = 1
    const val POINTER_AREA_ENTER_HOTSPOT = 2

    const val DEFAULT_SLOW_SPEED_THRESHOLD = 5f
    const val PRECISION = .5f

    private val sHoverLock = Any()
    /**
     * Backed by a WeakHashMap, so a manager that is no longer referenced elsewhere drops out
     * without onFolderHoverFullyReset, and adding the same manager twice keeps one entry.
     */
    private val sPostHoverFolderSet = Collections.newSetFromMap(WeakHashMap<FocusHoverAnimManager, Boolean>())
    private var  sCurrentHoverAnimManagerRef: WeakReference<FocusHoverAnimManager?>? = null

    @JvmStatic
    fun getCurrentHoverView(): View? {
        val currentAnimManager = synchronized (sHoverLock) {
            sCurrentHoverAnimManagerRef?.get()
        }
        return currentAnimManager?.hoverView
    }


    @JvmStatic
    fun onFolderHoverActivated(animManager: FocusHoverAnimManager?) {
        if (animManager == null) {
            return
        }
        synchronized (sHoverLock) {
            sPostHoverFolderSet.add(animManager)
        }
    }

    @JvmStatic
    fun onFolderHoverFullyReset(animManager: FocusHoverAnimManager?) {
        if (animManager == null) {
            return
        }
        synchronized (sHoverLock) {
            sPostHoverFolderSet.remove(animManager)
        }
    }

    @JvmStatic
    fun onHoverActivated(animManager: FocusHoverAnimManager?) {
        if (animManager == null) {
            return
        }
        synchronized (sHoverLock) {
            sCurrentHoverAnimManagerRef = WeakReference(animManager)
        }
    }

    @JvmStatic
    fun onHoverDeactivated(animManager: FocusHoverAnimManager?) {
        synchronized (sHoverLock) {
            val currentAnimManager = sCurrentHoverAnimManagerRef?.get()
            // Clears the reference only when it was already collected or matches the caller, so a
            // different live manager stays in place; a null argument therefore clears only a
            // collected reference.
            if ( currentAnimManager == null || currentAnimManager == animManager ) {
                sCurrentHoverAnimManagerRef = null
            }
        }
    }

    @JvmStatic
    fun resetCurrentHover() : Boolean {
        val currentAnimMgr: FocusHoverAnimManager? = synchronized(sHoverLock) {
            sCurrentHoverAnimManagerRef?.get()
        }
        if ( currentAnimMgr != null ) {
            currentAnimMgr.resetAllFlagImmediately(false)
            // Clears the reference only if it still points at this manager, since another manager
            // could have been activated after the read above.
            onHoverDeactivated(currentAnimMgr)
            LogUtils.i(TAG, "resetCurrentHover, target: $currentAnimMgr")
            return true
        }
        return false
    }

    @JvmStatic
    fun resetPostHoverFolder() : Boolean {
       val postHoverFolders : List<FocusHoverAnimManager>
            synchronized(sHoverLock) {
                if (sPostHoverFolderSet.isEmpty()) {
                    return false
                }
                // Copied to a list so the loop below runs without the lock; entries are not
                // removed here, only by onFolderHoverFullyReset or by collection.
                postHoverFolders = sPostHoverFolderSet.toList()
            }

        for ( animManager in postHoverFolders ) {
            animManager.resetAllFlagImmediately(false)
            LogUtils.i(TAG, "resetPostHoverFolder, target: $animManager")
        }
        return true
    }

}
