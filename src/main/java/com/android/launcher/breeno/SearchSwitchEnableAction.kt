/*
 * Turns the search entry switch on. It looks up the running launcher's page indicator entry,
 * passes it to IndicatorEntry.setSearchSwitchEnable with true, and then records the switch click
 * for statistics.
 */
package com.android.launcher.breeno

import android.content.Context
import android.os.Bundle
import com.android.launcher.pageindicators.OplusPageIndicator
import com.android.launcher3.LauncherAppState
import com.android.launcher3.search.IndicatorEntry
import com.android.statistics.WidgetCardStatisticsManager

class SearchSwitchEnableAction(private val context: Context) : (Bundle) -> Unit {
    override fun invoke(bundle: Bundle) {
        // If the launcher, workspace or indicator is missing, entry becomes null and is still
        // passed on; a non-null indicator that is not an OplusPageIndicator makes the cast throw.
        val indicator = LauncherAppState.getInstanceNoCreate()?.model?.launcher?.workspace?.pageIndicator as OplusPageIndicator?
        val entry = indicator?.indicatorEntry
        IndicatorEntry.setSearchSwitchEnable(context, true, entry)
        WidgetCardStatisticsManager.getInstance().statsClickSearchEntrySwitch(true)
    }
}
