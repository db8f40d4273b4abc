package com.android.launcher3.allapps

import android.content.Context
import android.content.res.Resources

import com.android.common.config.ScreenInfo
import com.android.common.util.ScreenUtils
import com.android.launcher3.R

import kotlin.jvm.JvmStatic

object CategoryIconDimenManager {
    @JvmStatic
    fun getCategoryBgRadius(res: Resources): Int {
        return res.getDimensionPixelSize(R.dimen.category_bg_radius_corner)
    }

    @JvmStatic
    fun getCategoryFolderIconPaddingTop(res: Resources): Int {
        return res.getDimensionPixelSize(R.dimen.category_folder_icon_padding_top)
    }

    @JvmStatic
    fun getCategoryFolderInnerPadding(res: Resources): Int {
        return res.getDimensionPixelSize(R.dimen.category_folder_inner_padding)
    }

    @JvmStatic
    fun getCategoryFolderPaddingStart(res: Resources): Int {
        return res.getDimensionPixelSize(R.dimen.category_folder_padding_start)
    }

    @JvmStatic
    fun getCategoryPagePaddingStart(context: Context): Int {
        return if (TabletDrawerNewLayoutConfig.isEnabled()) {
            context.resources.getDimensionPixelSize(R.dimen.all_apps_list_view_padding_left)
        } else {
            // Centres the page on large displays: the start padding is half of the screen width
            // left over beside the container.
            if (ScreenUtils.hasLargeDisplayFeatures()) {
                // Index 0 is taken as the width.
                val screenWidth: Int = ScreenInfo.getDisplayScreenSize(context).get(0)
                val layoutWidth =
                    context.resources.getDimensionPixelSize(R.dimen.category_page_container_layout_width)
                // For example, a 2000 px screen and an 800 px container give (2000 - 800) / 2 = 600 px;
                // a container wider than the screen makes this negative.
                (screenWidth - layoutWidth) / 2
            } else {
                context.resources.getDimensionPixelSize(R.dimen.category_page_padding_start)
            }
        }
    }
}
