/*
 * Holds the preset shortcut config decoded from JSON; toString reports only how many default apps
 * it lists.
 */
package com.android.launcher3.viewcontainer

class PresetShortcutsApps {
    // 文件版本
    var version = 0;

    // 是否启用
    var enabled = true;

    // 默认快捷方式list
    var defaultApps: Array<DefaultApp>? = null

    override fun toString(): String {
        return "PresetShortcutsApps(version=$version, enabled=$enabled, whitelistSize=${defaultApps?.size})"
    }
}
