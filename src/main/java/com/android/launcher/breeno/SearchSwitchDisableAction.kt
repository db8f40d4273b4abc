/*
 * Turns the search entry switch off. It looks up the running launcher's page indicator entry,
 * passes it to IndicatorEntry.setSearchSwitchEnable with false, and then records the switch click
 * for statistics.
 */
package com.android.launcher.breeno

import android.content.Context
import android.os.Bundle
import com.android.launcher.pageindicators.OplusPageIndicator
import com.android.launcher3.LauncherAppState
import com.android.launcher3.search.IndicatorEntry
import com.android.statistics.WidgetCardStatisticsManager

class SearchSwitchDisableAction(private val context: Context) : (Bundle) -> Unit {
    override fun invoke(bundle: Bundle) {
        // Each link is a safe call, so a missing launcher, workspace or indicator gives a null
        // entry, and that null is still passed on; a non-null indicator of another type makes the
        // cast throw.
        val indicator = LauncherAppState.getInstanceNoCreate()?.model?.launcher?.workspace?.pageIndicator as OplusPageIndicator?
        val entry = indicator?.indicatorEntry
        IndicatorEntry.setSearchSwitchEnable(context, false, entry)
        WidgetCardStatisticsManager.getInstance().statsClickSearchEntrySwitch(false)
    }
}
