/*
 * Remaps a 0..1 animation progress onto linear ramps for adding and removing panel content.
 */
package com.oplus.basecommon.util

object PanelAnimUtil {

    const val SCALE_FACTORY_MIN = 0.9f

    private const val ADD_CONTENT_MIN = 0.2f

    private const val REMOVE_CONTENT_MAX = 0.6f

    @JvmStatic
    fun addContentFun(progress: Float): Float {
        // The ramp runs from 0 at 0.2 to 1 at 1.0; outside that range, including above 1, the
        // result is 0.
        return if (progress in ADD_CONTENT_MIN..1.0f) (1.25f * progress) - 0.25f else 0f
    }

    @JvmStatic
    fun removeContentFun(progress: Float): Float {
        // The ramp runs from 0 to about 1 by 0.6, then stays at 1; negative progress also gives 1.
        return if (progress in 0.0f..REMOVE_CONTENT_MAX) (1.6666666f * progress) else 1f
    }
}
