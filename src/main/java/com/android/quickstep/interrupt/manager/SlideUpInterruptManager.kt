/*
 * Chooses the swipe-up interrupt helper from feature flags on every call. The light helper wins
 * when both flags are on, the standard helper comes next, and the non-interrupting helper covers
 * the rest. Each helper is built once on first use and then shared, so a flag change between calls
 * switches which shared instance is returned.
 */
package com.android.quickstep.interrupt.manager

import com.android.common.util.AppFeatureUtils
import com.android.quickstep.interrupt.helper.BaseInterruptHelper
import com.android.quickstep.interrupt.helper.LightInterruptHelper
import com.android.quickstep.interrupt.helper.NonInterruptHelper
import com.android.quickstep.interrupt.helper.StandardInterruptHelper

/**
 * 按功能开关选择上划打断策略
 */
object SlideUpInterruptManager {

    fun getInterruptHelper() : BaseInterruptHelper {
        return when {
            // The order of these branches is the precedence: this flag is checked before the
            // spring-animation flag.
            AppFeatureUtils.enableLightInterruptCardFirstLaunch() -> {
                lightInterruptHelper
            }
            AppFeatureUtils.enableTaskViewInterruptSpringAnim() -> {
                standardInterruptHelper
            }
            else -> nonInterruptHelper
        }
    }

    // Property form for Kotlin callers; the JVM name keeps clear of the function above.
    @get:JvmName("interruptHelperOf")
    val interruptHelper: BaseInterruptHelper
        get() = getInterruptHelper()

    /**
     * Lazy initialization means a helper that is never selected is never constructed.
     */
    private val lightInterruptHelper by lazy { LightInterruptHelper() }

    private val standardInterruptHelper by lazy { StandardInterruptHelper() }

    private val nonInterruptHelper by lazy { NonInterruptHelper() }
}
