/*
 * Maps an icon configuration's theme number to a StylePrefix holding a theme value and optional
 * foreground and background prefix names. Most of those prefixes come from the UxIconLoaderUtil
 * singleton.
 */
package com.oplus.uxicon.ui.morphicon

import com.oplus.uxicon.helper.IconConfig
import com.oplus.uxicon.ui.util.UxIconLoaderUtil

internal class StylePrefixAdapter {

    // 经典风格
    fun getClassicStyleName(): StylePrefix {
        return StylePrefix(
            2,
            UxIconLoaderUtil.getInstance().rectFgPrefix,
            UxIconLoaderUtil.getInstance().rectBgPrefix
        )
    }

    // 主题 2 和 3 都使用经典风格
    fun getName(iconConfig: IconConfig): StylePrefix {
        // Themes 2 and 3 both become theme 2 with the rect prefixes. Theme 4 uses common prefix 2,
        // theme 1 uses 1, and theme 6 uses 3, each as background only.
        return if (iconConfig.theme == 2 || iconConfig.theme == 3) {
            getClassicStyleName()
        } else if (iconConfig.theme == 4) {
            StylePrefix(
                4,
                null,
                UxIconLoaderUtil.getInstance().getCommonStylePrefixExceptRect(2)
            )
        } else if (iconConfig.theme == 1) {
            StylePrefix(
                1, null,
                UxIconLoaderUtil.getInstance().getCommonStylePrefixExceptRect(1)
            )
        } else if (iconConfig.theme == 7) {
            StylePrefix(
                7, "rec_night", null
            )
        } else if (iconConfig.theme == 6) {
            StylePrefix(
                6, null,
                UxIconLoaderUtil.getInstance().getCommonStylePrefixExceptRect(3)
            )
        } else {
            // Any other theme number, for example 5, yields theme 2 with no prefixes at all.
            StylePrefix(
                2, null, null
            )
        }
    }

    // 护眼风格
    fun getNightStyleName(): StylePrefix {
        return StylePrefix(
            2, "rec_night", null
        )
    }
}
