/*
 * Tracks launcher animations and transitions, by their trace type, during which All Apps should
 * hold back work: content updates, predictions and colour-filter refreshes. Three integer keys map
 * to lists of trace types, and a second table pairs the same keys with a delay of 0 or
 * DELAYED_DURATION. Callers report each start and end through notifyAnimationStart and
 * notifyAnimationEnd. These calls fan out to a general listener set and to per-key listener sets,
 * which are managed by the register and unregister methods. On devices below level B-plus, the
 * same calls also set the All Apps view's visibility for the recents-to-home and gesture-to-home
 * transitions.
 */
package com.android.launcher3.allapps

import android.view.View

import com.android.common.util.LauncherAnimConfig
import com.android.launcher3.Launcher
import com.android.launcher3.card.LauncherCardUtil
import com.android.launcher3.stack.utils.CommonUtils
import com.oplus.quickstep.utils.TracePrintUtil

import kotlin.jvm.JvmStatic

/**
 * Utility class to help AllApps not update during those animations or transitions.
 */
object AllAppsAvoidUpdateDuringAnimUtil {
    /**
     * These three constants are the keys of AVOID_UPDATE_ANIM_TYPES_MAP and of
     * mAsyncTraceListenersForAnims.
     */
    const val AVOID_TYPE_UPDATE: Int = 0
    const val AVOID_TYPE_PREDICT: Int = 1
    const val AVOID_TYPE_COLOR_FILTER: Int = 2
    private const val DELAYED_DURATION = 100
    private val ALL_APPS_UPDATE_TYPES = listOf(
        TracePrintUtil.Type.DRAG_ALL_APPS_PANEL,
        TracePrintUtil.Type.DRAG_ALL_APPS,
        TracePrintUtil.Type.ALL_APPS_SCROLL,
        TracePrintUtil.Type.DRAG_WORKSPACE,
        TracePrintUtil.Type.WORKSPACE_SCROLL
    )
    private val ALL_APPS_PREDICT_TYPES = listOf(
        TracePrintUtil.Type.DRAG_ALL_APPS_PANEL,
        TracePrintUtil.Type.DRAG_ALL_APPS,
        TracePrintUtil.Type.ALL_APPS_SCROLL,
        TracePrintUtil.Type.DRAG_WORKSPACE,
        TracePrintUtil.Type.WORKSPACE_SCROLL
    )
    private val ALL_APPS_IGNORE_UPDATE_OTHER_COLOR_PAGE_TYPES = listOf(
        TracePrintUtil.Type.DRAG_ALL_APPS_PANEL,
        TracePrintUtil.Type.DRAG_ALL_APPS,
        TracePrintUtil.Type.ALL_APPS_SCROLL,
        TracePrintUtil.Type.GESTURE_DRAG_RECENTS_VIEW,
        TracePrintUtil.Type.HOME_TO_RECENTS,
        TracePrintUtil.Type.RECENTS_TO_HOME
    )
    /**
     * For UPDATE and PREDICT, the LAUNCHER_CLOSE_APP list is appended to each base list.
     * COLOR_FILTER instead uses the recents transitions and no workspace types.
     */
    @JvmField
    val AVOID_UPDATE_ANIM_TYPES_MAP: Map<Int, List<TracePrintUtil.Type>> = mapOf(
        Pair(
            AVOID_TYPE_UPDATE,
            ALL_APPS_UPDATE_TYPES + LauncherCardUtil.LAUNCHER_CLOSE_APP
        ),
        Pair(
            AVOID_TYPE_PREDICT,
            ALL_APPS_PREDICT_TYPES + LauncherCardUtil.LAUNCHER_CLOSE_APP
        ),
        Pair(AVOID_TYPE_COLOR_FILTER, ALL_APPS_IGNORE_UPDATE_OTHER_COLOR_PAGE_TYPES)
    )
    /**
     * Each entry pairs a key and a list of trace types with a delay: the base lists get 0 and the
     * close-app list gets DELAYED_DURATION (100).
     */
    @JvmField
    val NEED_DELAY_UPDATE_ANIM_TYPES: List<Triple<Int, List<TracePrintUtil.Type>, Int>> = listOf(
        Triple(AVOID_TYPE_UPDATE, ALL_APPS_UPDATE_TYPES, 0),
        Triple(AVOID_TYPE_UPDATE, LauncherCardUtil.LAUNCHER_CLOSE_APP, DELAYED_DURATION),
        Triple(AVOID_TYPE_PREDICT, ALL_APPS_PREDICT_TYPES, 0),
        Triple(AVOID_TYPE_PREDICT, LauncherCardUtil.LAUNCHER_CLOSE_APP, DELAYED_DURATION)
    )
    /**
     * Listeners keyed by avoid type; of these, notifyAnimationEnd reads only the COLOR_FILTER set.
     */
    private val mAsyncTraceListenersForAnims = HashMap<Int, MutableSet<AsyncTraceListener>>()

    /**
     * Collection to hold all [AsyncTraceListener]
     */
    private val mAsyncTraceListeners: MutableSet<AsyncTraceListener> = LinkedHashSet()

    /**
     * A listener for async traces in those transitions that we should consider avoiding AllApps
     */
    interface AsyncTraceListener {
        /**
         * @param type Type that is the trace tag for [com.oplus.quickstep.utils.TracePrintUtil].
         */
        fun notifyAnimationStart(type: TracePrintUtil.Type)

        /**
         * @param type Type that is the trace tag for [com.oplus.quickstep.utils.TracePrintUtil].
         */
        fun notifyAnimationEnd(type: TracePrintUtil.Type)
    }

    /**
     * Notify registered listener about the start of a transition that needs to be notified.
     */
    @JvmStatic
    fun notifyAnimationStart(type: TracePrintUtil.Type) {
        // Below level B-plus, a recents-to-home or gesture-to-home start sets All Apps to GONE if
        // it is fully open (progress exactly 1.0), and to VISIBLE otherwise.
        if (!LauncherAnimConfig.isLevelBPlusOrHigher &&
            (type === TracePrintUtil.Type.RECENTS_TO_HOME
                    || type === TracePrintUtil.Type.GESTURE_TO_HOME)
        ) {
            val launcher = CommonUtils.getLauncher()
            if (launcher != null) {
                val appsView = launcher.appsView
                if (appsView != null) {
                    val allAppsController = launcher.allAppsController
                    appsView.visibility =
                        if (allAppsController != null && allAppsController.getProgress() == 1.0f)
                            View.GONE else View.VISIBLE
                }
            }
        }
        // General listeners hear of a start only for types in the UPDATE or PREDICT lists;
        // colour-filter listeners are never told of a start.
        if (AVOID_UPDATE_ANIM_TYPES_MAP[AVOID_TYPE_UPDATE]?.contains(type) == true ||
            AVOID_UPDATE_ANIM_TYPES_MAP[AVOID_TYPE_PREDICT]?.contains(type) == true
        ) {
            for (listener in mAsyncTraceListeners) {
                listener.notifyAnimationStart(type)
            }
        }
    }

    /**
     * Notify registered listener about the end of a transition that needs to be notified.
     */
    @JvmStatic
    fun notifyAnimationEnd(type: TracePrintUtil.Type) {
        if (!LauncherAnimConfig.isLevelBPlusOrHigher &&
            (type === TracePrintUtil.Type.RECENTS_TO_HOME
                    || type === TracePrintUtil.Type.GESTURE_TO_HOME)
        ) {
            val launcher = CommonUtils.getLauncher()
            if (launcher != null) {
                val appsView = launcher.appsView
                if (appsView != null) {
                    val allAppsController = launcher.allAppsController
                    // At the end of the same transitions, a fully open All Apps becomes INVISIBLE
                    // rather than GONE; any other progress leaves it VISIBLE.
                    appsView.visibility =
                        if (allAppsController != null && allAppsController.getProgress() == 1.0f)
                            View.INVISIBLE else View.VISIBLE
                }
            }
        }
        var hasAnimation = false
        val animationTypes = AVOID_UPDATE_ANIM_TYPES_MAP[AVOID_TYPE_COLOR_FILTER]
        // Checks whether any other colour-filter type is still animating. For example, if
        // HOME_TO_RECENTS ends while ALL_APPS_SCROLL is still animating, hasAnimation becomes true
        // and the colour-filter listeners are not told yet.
        if (animationTypes != null && animationTypes.contains(type)) {
            for (animationType in animationTypes) {
                if (animationType !== type && !hasAnimation && TracePrintUtil.isTagAnimating(
                        animationType
                    )
                ) {
                    hasAnimation = true
                }
            }
        }
        // Colour-filter listeners are told of an end only when the last overlapping colour-filter
        // animation finishes.
        if (animationTypes != null && animationTypes.contains(type) && !hasAnimation) {
            val listenersForColorFilter =
                mAsyncTraceListenersForAnims[AVOID_TYPE_COLOR_FILTER]
            if (listenersForColorFilter != null) {
                for (listener in listenersForColorFilter) {
                    listener.notifyAnimationEnd(type)
                }
            }
        }
        if (AVOID_UPDATE_ANIM_TYPES_MAP[AVOID_TYPE_UPDATE]?.contains(type) == true ||
            AVOID_UPDATE_ANIM_TYPES_MAP[AVOID_TYPE_PREDICT]?.contains(type) == true
        ) {
            for (listener in mAsyncTraceListeners) {
                listener.notifyAnimationEnd(type)
            }
        }
    }

    /**
     * Register a [AsyncTraceListener] to be notified when a tracked animation starts or ends.
     */
    @JvmStatic
    fun registerAsyncTraceListener(asyncTraceListener: AsyncTraceListener) {
        // Backed by a LinkedHashSet, so adding a listener twice has no effect, and listeners are
        // notified in the order they were registered.
        mAsyncTraceListeners.add(asyncTraceListener)
    }

    @JvmStatic
    fun registerAsyncTraceListenerForAnims(
        animTypeHashKey: Int,
        asyncTraceListener: AsyncTraceListener,
    ) {
        // Creates the set for a key on first use and stores it back, so later registrations under
        // the same key share one set.
        val listeners: MutableSet<AsyncTraceListener> =
            mAsyncTraceListenersForAnims[animTypeHashKey]
                ?: HashSet()
        listeners.add(asyncTraceListener)
        mAsyncTraceListenersForAnims[animTypeHashKey] = listeners
    }

    /**
     * Unregister a [AsyncTraceListener].
     */
    @JvmStatic
    fun unregisterAsyncTraceListener(asyncTraceListener: AsyncTraceListener) {
        mAsyncTraceListeners.remove(asyncTraceListener)
    }

    @JvmStatic
    fun unregisterAsyncTraceListenerForAnims(
        animTypeHashKey: Int,
        asyncTraceListener: AsyncTraceListener,
    ) {
        // An unknown key returns at once. A set emptied by this removal is dropped, so the map
        // never keeps an empty set.
        val rotationListenerForAnims =
            mAsyncTraceListenersForAnims[animTypeHashKey] ?: return
        rotationListenerForAnims.remove(asyncTraceListener)
        if (rotationListenerForAnims.isEmpty()) {
            mAsyncTraceListenersForAnims.remove(animTypeHashKey)
        }
    }
}
