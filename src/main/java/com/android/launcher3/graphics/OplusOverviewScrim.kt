/*
 * Supplies the overview scrim color and gates scrim progress behind a bit-flag set. While
 * SCRIM_FLAG_SWIPE_TO_RECENT_INTERACTING is set, plain progress calls are dropped and only the two
 * overview channels reach the base scrim. The companion builds per-channel animation properties
 * that feed that channel-aware setter, so updateFlags decides which channel wins.
 */
package com.android.launcher3.graphics

import android.util.FloatProperty
import android.view.View
import androidx.collection.PrefixedValue
import com.android.common.util.AnimSpeedLogHelper
import com.android.common.util.PlatformLevelUtils
import com.android.launcher3.R

class OplusOverviewScrim(view: View) : Scrim(view) {
    var flags = 0

    /**
     * When blur is unavailable, a fixed color resource replaces the base scrim color.
     */
    override fun getScrimColor(): Int {
        return if (PlatformLevelUtils.isBlurUnavailable(mRoot.context))
            mRoot.context.getColor(R.color.wallpaper_popup_scrim_overview)
        else super.getScrimColor()
    }

    /**
     * True only when every bit in mask is set, so a mask of 0 is always true and
     * updateFlags(SCRIM_FLAG_DEFAULT, true) returns at once.
     */
    fun hasFlags(mask: Int): Boolean {
        return (flags and mask) == mask
    }

    /**
     * Returns early only when enabling bits that are already set. Clearing an unset flag still
     * logs and writes the same value. Example: with flags = 1, updateFlags(1, false) gives 1 and
     * 1.inv(), which is 0.
     */
    fun updateFlags(newFlag: Int, enable: Boolean) {
        if (hasFlags(newFlag) && enable) {
            return
        } else {
            AnimSpeedLogHelper.log(
                "update overview scrim. newFlags:" +
                        newFlag + ",enable:" + enable + ",cur:", flags, TAG
            )
        }
        flags = if (enable) {
            flags or newFlag
        } else {
            flags and newFlag.inv()
        }
    }

    /**
     * Sets scrim progress, ignored while swiping to recents is interacting.
     */
    override fun setScrimProgress(progress: Float) {
        if (hasFlags(SCRIM_FLAG_SWIPE_TO_RECENT_INTERACTING)) {
            return
        }
        super.setScrimProgress(progress)
    }

    /**
     * Calls super rather than the one-argument override, since that override would drop the value
     * while the flag is set; CHANNEL_DEFAULT is dropped in that case.
     */
    internal fun setScrimProgress(progress: Float, channel: Int) {
        if (hasFlags(SCRIM_FLAG_SWIPE_TO_RECENT_INTERACTING)) {
            // 不处理launcher 上滑预进入第二个 TaskView 动效阶段设置的scrim progress
            if (channel == CHANNEL_LAUNCHER_SWIPE_TO_OVERVIEW || channel == CHANNEL_STATE_ANIMATE_TO_OVERVIEW) {
                super.setScrimProgress(progress)
            }
            return
        }
        super.setScrimProgress(progress)
    }

    companion object {
        const val CHANNEL_DEFAULT = 0
        const val CHANNEL_LAUNCHER_SWIPE_TO_OVERVIEW = 1 // launcher 手势上滑进入overview 时提前上抬第二个 taskview 逻辑
        const val CHANNEL_STATE_ANIMATE_TO_OVERVIEW = 2
        const val SCRIM_FLAG_DEFAULT = 0 // 默认NONE
        const val SCRIM_FLAG_SWIPE_TO_RECENT_INTERACTING = 1 // launcher 手势上滑与recentView联动设置 flags 逻辑

        /**
         * The property name carries the channel as a prefix, and a null target reads as 0f and
         * ignores writes.
         */
        @JvmStatic
        fun getScrimProgressWithChannel(channel: Int): FloatProperty<OplusOverviewScrim?> {
            return object : FloatProperty<OplusOverviewScrim?>(
                PrefixedValue.withPrefix(channel, "scrimProgress-")
            ) {
                override fun setValue(`object`: OplusOverviewScrim?, value: Float) {
                    `object`?.setScrimProgress(value, channel)
                }

                override fun get(`object`: OplusOverviewScrim?): Float {
                    return `object`?.scrimProgress ?: 0f
                }
            }
        }

        private const val TAG = "OplusOverviewScrim"
    }
}
