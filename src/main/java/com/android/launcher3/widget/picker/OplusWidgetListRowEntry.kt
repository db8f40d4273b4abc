/*
 * Gives each widget-picker package row a fixed rank, chosen once at construction from its package
 * name and widgets and returned by getRank; toString prints the package name and widget count.
 */
package com.android.launcher3.widget.picker

import android.text.TextUtils
import com.android.common.util.AppFeatureUtils
import com.android.common.util.BrandComponentUtils
import com.android.launcher3.model.WidgetItem
import com.android.launcher3.model.data.PackageItemInfo
import com.android.launcher3.widget.model.WidgetsListContentEntry

class OplusWidgetListRowEntry(
    pkgItem: PackageItemInfo,
    titleSectionName: String?,
    items: MutableList<out WidgetItem>
) : WidgetsListContentEntry(pkgItem, titleSectionName, items) {

    private var rank: Int

    init {
        // Branches are tried in order and the first match wins: com.android.settings with the
        // game-bounce flag gets -3, the PACKAGE_ARLARM_CLOCK package gets -2 (skipped when that
        // value is null or empty), a row with any widget carrying a cardConfigInfo gets -1, and
        // any other row gets 0.
        rank = when {
            AppFeatureUtils.isSupportGameBounce && "com.android.settings" == pkgItem.packageName -> {
                RANK_SORT_INDEX_THREE
            }

            !TextUtils.isEmpty(PACKAGE_ARLARM_CLOCK) && PACKAGE_ARLARM_CLOCK == pkgItem.packageName -> {
                -2
            }

            else -> {
                if (items.stream().anyMatch { widgetItem -> widgetItem.cardConfigInfo != null }) -1 else 0
            }
        }
    }

    override fun getRank(): Int = rank

    override fun toString(): String {
        return "${mPkgItem.packageName}:${mWidgets.size}"
    }

    companion object {
        private const val RANK_SORT_INDEX_THREE = -3
        val PACKAGE_ARLARM_CLOCK: String? =
            BrandComponentUtils.getString(BrandComponentUtils.WIDGETLISTROWENTRY_PACKAGE_ARLARM_CLOCK)
    }
}
