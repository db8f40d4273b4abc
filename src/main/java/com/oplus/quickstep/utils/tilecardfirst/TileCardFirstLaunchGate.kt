package com.oplus.quickstep.utils.tilecardfirst

import com.android.common.util.AppFeatureUtils
import com.android.quickstep.views.RecentsView
import com.oplus.quickstep.common.settingsvalue.CommonSettingsValueProxy
import com.oplus.quickstep.gesture.OplusBaseSwipeUpHandler
import kotlin.jvm.JvmStatic

/**
 * Feature gate for card-first light-interrupt launch.
 *
 * [enabled] requires the feature switch, a non-null [com.android.quickstep.views.RecentsView]
 * and a non-stack layout.
 * Use [session] when you need active session state — recents are always passed explicitly.
 */
object TileCardFirstLaunchGate {

    @JvmStatic
    fun enabled(recentsView: RecentsView<*, *>?): Boolean {
        // The feature switch is checked first, so with the feature off no other condition matters.
        if (!AppFeatureUtils.enableLightInterruptCardFirstLaunch()) return false
        if (recentsView == null) return false
        // Stack layout turns the gate off even with the feature on and a recents view present.
        return !CommonSettingsValueProxy.isStackLayout()
    }

    /**
     * Yields null whenever enabled is false, so a session that exists is never read while the gate
     * is off.
     */
    @JvmStatic
    fun session(recentsView: RecentsView<*, *>?): TileCardFirstLaunchSession? =
        if (enabled(recentsView)) recentsView?.let { TileCardFirstLaunchSession.from(it) } else null

    @JvmStatic
    fun session(handler: OplusBaseSwipeUpHandler<*, *, *>): TileCardFirstLaunchSession? =
        session(handler.recentsView)

    /**
     * False when there is no session, so a disabled gate reads the same as "not pending".
     */
    @JvmStatic
    fun isRealLaunchPending(recentsView: RecentsView<*, *>?): Boolean =
        session(recentsView)?.phase == TileCardFirstLaunchSession.Phase.REAL_LAUNCH_PENDING

    @JvmStatic
    fun isCardAnimPhase(recentsView: RecentsView<*, *>?): Boolean =
        session(recentsView)?.phase == TileCardFirstLaunchSession.Phase.CARD_ANIM

    /**
     * A null session counts as inactive.
     */
    @JvmStatic
    fun isSessionActive(recentsView: RecentsView<*, *>?): Boolean =
        session(recentsView)?.isActive == true
}
