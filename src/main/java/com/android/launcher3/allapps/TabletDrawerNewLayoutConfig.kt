/*
 * Chooses between the original and the "upgrade" tablet drawer layout values, based on feature
 * flags and the launcher mode setting. Each getter passes a pair of resource IDs to a private
 * selector and reads the chosen resource as a pixel size or an integer. The column getter follows
 * the same rule but returns the caller's value instead of an old resource. The OS16 new-tablet
 * flag is checked first and always suppresses the upgrade values, so every getter switches
 * together.
 */
package com.android.launcher3.allapps

import android.content.res.Resources

import com.android.common.config.FeatureOption
import com.android.launcher.mode.LauncherModeManager
import com.android.launcher3.R

object TabletDrawerNewLayoutConfig {
    const val TAG = "TabletDrawerNewLayoutConfig"

    @JvmStatic
    fun isEnabled(): Boolean {
        // On OS16 new tablets the new-layout flag alone decides. Elsewhere, both upgrade support
        // and the mode's new-layout setting must be true.
        return if (FeatureOption.isOS16NewTablet) {
            FeatureOption.isSupportNewTabletLayout
        } else {
            FeatureOption.isSupportNewTabletLayoutUpgrade &&
                    LauncherModeManager.getInstance().isUseNewLayoutForTablet
        }
    }

    @JvmStatic
    fun getNumAllAppsColumns(res: Resources, currentValue: Int): Int {
        // This resource is read on every call, even when the caller's value is returned.
        val value = res.getInteger(R.integer.device_profiles_display_option_oplusnumAllAppsColumns_upgrade)

        // Taken with the final else, any OS16 new tablet keeps currentValue. The upgrade column
        // count applies only off OS16 with upgrade support and the new layout on. For example,
        // OS16 with upgrade support and currentValue 6 returns 6.
        return if (FeatureOption.isSupportNewTabletLayoutUpgrade() && FeatureOption.isOS16NewTablet) {
            currentValue
        } else if (FeatureOption.isSupportNewTabletLayoutUpgrade && LauncherModeManager.getInstance().isUseNewLayoutForTablet) {
            value
        } else {
            currentValue
        }
    }

    @JvmStatic
    fun getAllAppsHeaderDividerHeight(res: Resources): Int {
        // getDimensionPixelSize converts the chosen dimension to whole pixels for the current
        // display density.
        return res.getDimensionPixelSize(
            getTableDrawerLayoutConfigResId(
                R.dimen.all_apps_header_divider_height,
                R.dimen.all_apps_header_divider_height_upgrade
            )
        )
    }

    @JvmStatic
    fun getAllAppsHeaderDividerHeightLevelB(res: Resources): Int {
        return res.getDimensionPixelSize(
            getTableDrawerLayoutConfigResId(
                R.dimen.all_apps_header_divider_height_level_B,
                R.dimen.all_apps_header_divider_height_level_B_upgrade
            )
        )
    }

    /**
     * The left padding follows the same selector, so it changes together with the header and
     * category values.
     */
    @JvmStatic
    fun getAllAppsListViewPaddingLeft(res: Resources): Int {
        return res.getDimensionPixelSize(
            getTableDrawerLayoutConfigResId(
                R.dimen.all_apps_list_view_padding_left,
                R.dimen.all_apps_list_view_padding_left_upgrade
            )
        )
    }


    @JvmStatic
    fun getCategoryContainerExtraWidth(res: Resources): Int {
        return res.getDimensionPixelSize(
            getTableDrawerLayoutConfigResId(
                R.dimen.category_container_extra_width,
                R.dimen.category_container_extra_width_upgrade
            )
        )
    }

    @JvmStatic
    fun getCategoryFolderColumn(res: Resources): Int {
        // The column count is read with getInteger rather than as a dimension, so no density
        // scaling applies.
        return res.getInteger(
            getTableDrawerLayoutConfigResId(
                R.integer.category_folder_column,
                R.integer.category_folder_column_upgrade
            )
        )
    }

    @JvmStatic
    fun getCategoryFolderPaddingTop(res: Resources): Int {
        return res.getDimensionPixelSize(
            getTableDrawerLayoutConfigResId(
                R.dimen.category_folder_padding_top,
                R.dimen.category_folder_padding_top_upgrade
            )
        )
    }

    @JvmStatic
    fun getCategorySuggestedFolderPaddingTop(res: Resources): Int {
        return res.getDimensionPixelSize(
            getTableDrawerLayoutConfigResId(
                R.dimen.category_suggested_folder_padding_top,
                R.dimen.category_suggested_folder_padding_top_upgrade
            )
        )
    }

    @JvmStatic
    fun getCategoryTabletCellWidthPadding(res: Resources): Int {
        return res.getDimensionPixelSize(
            getTableDrawerLayoutConfigResId(
                R.dimen.category_tablet_cell_width_padding,
                R.dimen.category_tablet_cell_width_padding_upgrade
            )
        )
    }


    /**
     * This is the landscape counterpart of the tablet cell width padding above. Both resolve
     * through the same selector, so orientation never mixes old and upgrade values.
     */
    @JvmStatic
    fun getCategoryTabletLandscapeCellWidthPadding(res: Resources): Int {
        return res.getDimensionPixelSize(
            getTableDrawerLayoutConfigResId(
                R.dimen.category_tablet_landscape_cell_width_padding,
                R.dimen.category_tablet_landscape_cell_width_padding_upgrade
            )
        )
    }


    /**
     * The branch order matters: the OS16 check comes first, so an OS16 new tablet gets old even
     * when the upgrade flag and mode setting are both true. Without upgrade support, old is also
     * returned.
     */
    private fun getTableDrawerLayoutConfigResId(old: Int, upgrade: Int): Int {
        return if (FeatureOption.isOS16NewTablet) {
            old
        } else if (FeatureOption.isSupportNewTabletLayoutUpgrade && LauncherModeManager.getInstance().isUseNewLayoutForTablet) {
            upgrade
        } else {
            old
        }
    }
}
