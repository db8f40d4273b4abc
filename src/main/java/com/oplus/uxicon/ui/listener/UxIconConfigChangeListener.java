/*
 * Three callbacks: an enabled flag for art changes, an icon config with type and pack, and a
 * config with pack for system theme changes.
 */
package com.oplus.uxicon.ui.listener;

import com.oplus.uxicon.helper.IconConfig;

public interface UxIconConfigChangeListener {
    void onArtChange(boolean enabled);

    void onIconConfigChange(IconConfig iconConfig, int iconType, String iconPack);

    void onSystemThemeChange(IconConfig iconConfig, String iconPack);
}
