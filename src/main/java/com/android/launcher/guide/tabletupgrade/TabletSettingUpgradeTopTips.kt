/*
 * Builds a list row that holds one top tips banner offering the tablet layout upgrade. Its
 * positive button opens the upgrade dialog activity with the desktop-settings source, but only
 * while the helper still reports that the guide is needed.
 */
package com.android.launcher.guide.tabletupgrade

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.android.launcher3.R
import com.garberex.appcompat.preference.COUICustomListSelectedLinearLayout
import com.garberex.appcompat.tips.def.COUIDefaultTopTips

class TabletSettingUpgradeTopTips @JvmOverloads constructor(context: Context,
        attrs: AttributeSet? = null) : COUICustomListSelectedLinearLayout(context, attrs) {

    init {
        val tips = COUIDefaultTopTips(context)
        tips.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        tips.setTipsText(context.getString(R.string.upgrade_tablet_layout_unlock_new_features_second_edition))
        tips.setStartIcon(context.getDrawable(R.drawable.ic_tablet_upgrade_tips))
        tips.setNegativeButton("")
        tips.setPositiveButton(context.getString(R.string.tablet_new_layout_go_to_upgrade))
        tips.setPositiveButtonListener {
            // The check runs again at click time, so a banner that is still on screen after the
            // layout has already changed opens nothing.
            if (TabletUpgradeNewLayoutHelper.isNeedShowUpgradeGuide()) {
                TabletUpgradeNewLayoutHelper.showTabletUpgradeGuide(
                    context, TabletUpgradeNewLayoutDialogActivity.UPGRADE_WHEN_CLICK_DESKTOP_SETTINGS)
            }
        }
        addView(tips)
        // The transparent card colour is passed so that only the banner's own look shows behind
        // the row.
        refreshCardBg(context.getColor(R.color.coui_transparence))
    }
}
