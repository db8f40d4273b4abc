/*
 * Flags a low performance CPU by comparing two system properties with SM6115, ignoring case.
 */
package com.android.common.util

import android.os.SystemProperties

import kotlin.text.TextEquality

internal object AppFeatureUtilsIsLowPerformanceCPU : Function0<Boolean> {
    override fun invoke(): Boolean {
        // Either the oplus cpuinfo or the cputype property may carry the chip name
        val cpuinfo = SystemProperties.get("ro.product.oplus.cpuinfo")
        // The cputype property is read only when cpuinfo does not match. A match in either
        // property gives true, and no match in both gives false.
        var isLowPerformanceCPU = TextEquality.areEqual(cpuinfo, "SM6115", true)
        if (!isLowPerformanceCPU) {
            val cputype = SystemProperties.get("ro.product.cputype")
            if (TextEquality.areEqual(cputype, "SM6115", true)) {
                isLowPerformanceCPU = true
            }
        }
        return isLowPerformanceCPU
    }
}
