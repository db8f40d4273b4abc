/*
 * Pairs an icon configuration with a shortcut; isEmpty is true when either one is unset.
 */
package com.oplus.uxicon.ui.util

import android.content.pm.ShortcutInfo
import com.oplus.uxicon.helper.IconConfig

data class UxShortcutInfo(
    var iconConfig: IconConfig? = null, var info: ShortcutInfo? = null
) {
    fun isEmpty(): Boolean {
        return iconConfig == null || info == null;
    }
}
