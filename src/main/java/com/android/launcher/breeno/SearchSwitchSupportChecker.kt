/*
 * Boolean supplier asking IndicatorEntry.isSupportSearchSwitch on every call.
 */
package com.android.launcher.breeno

import com.android.launcher3.search.IndicatorEntry

object SearchSwitchSupportChecker : () -> Boolean { override fun invoke() = IndicatorEntry.isSupportSearchSwitch() }
