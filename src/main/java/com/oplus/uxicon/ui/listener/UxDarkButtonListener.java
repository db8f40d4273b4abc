/*
 * Single callback carrying an icon config, an icon type, a pack string and a boxed Boolean that
 * can be null.
 */
package com.oplus.uxicon.ui.listener;

import com.oplus.uxicon.helper.IconConfig;

public interface UxDarkButtonListener {
    void onDarkButtonClick(final IconConfig iconConfig, final int iconType, final String iconPack, final Boolean enabled);
}
