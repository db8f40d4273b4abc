/*
 * Hands out a Context built by DisplayDensityUtils.getFixedDensityContext, keeping it behind a
 * soft reference that may be cleared under memory pressure. Each getter rebuilds it from the
 * caller's context whenever nothing is cached.
 */
package com.android.common.util

import android.content.Context
import android.content.res.Resources
import com.oplus.basecommon.log.LogUtils
import java.lang.ref.SoftReference
import kotlin.jvm.JvmStatic

object ContextUtils {
    private const val TAG = "ContextUtils"

    /**
     * Null until the first update, and even a non-null reference returns null once it has been
     * cleared.
     */
    private var mDefaultContextRf: SoftReference<Context>? = null

    fun updateDefaultContext(context: Context) {
        mDefaultContextRf = SoftReference<Context>(DisplayDensityUtils.getFixedDensityContext(context))
    }

    fun getDefaultContext(context: Context): Context {
        if (mDefaultContextRf == null || mDefaultContextRf?.get() == null) {
            updateDefaultContext(context)
        }
        // Relies on the branch above having just refilled the reference.
        return mDefaultContextRf!!.get()!!
    }

    fun getDefaultContextForce(context: Context): Context {
        // Rebuilds every time, so the cache reflects the context passed now rather than an earlier
        // one.
        updateDefaultContext(context)
        return getDefaultContext(context)
    }

    fun getDefaultResources(context: Context): Resources {
        return getDefaultContext(context).resources
    }

    /**
     * Always reports false; a failure during the check is only logged.
     */
    @JvmStatic
    fun isRegistered(manager: i2.a_2, action: String): Boolean {
        runCatching {
            throw NullPointerException()
        }.exceptionOrNull()?.let { LogUtils.d(TAG, it.toString()) }
        return false
    }
}
