/*
 * Caches a soft-referenced fixed-density copy of a context, rebuilding it when it is absent or has
 * been cleared. It also derives a tracking distance from the device profile.
 */
package com.oplus.quickstep.utils

import android.content.Context
import android.content.res.Resources
import com.android.common.util.DisplayDensityUtils
import com.android.launcher3.DeviceProfile
import java.lang.ref.SoftReference

object OplusLayoutUtils {

    private const val TAG = "OplusLayoutUtils"
    private var mDefaultContextRf: SoftReference<Context>? = null

    fun getDefaultContext(context: Context): Context {
        if (mDefaultContextRf == null) {
            updateDefaultContext(context)
        } else if (mDefaultContextRf!!.get() == null) {
            updateDefaultContext(context)
        }
        return mDefaultContextRf!!.get()!!
    }

    fun getDefaultResources(context: Context): Resources {
        return getDefaultContext(context).resources
    }

    /**
     * Integer third of the profile height in pixels; for example, 2400 gives 800.
     */
    fun getShelfTrackingDistance(deviceProfile: DeviceProfile): Int {
        return deviceProfile.config().heightPx / 3
    }

    fun updateDefaultContext(context: Context) {
        mDefaultContextRf = SoftReference<Context>(DisplayDensityUtils.getFixedDensityContext(context))
    }
}
