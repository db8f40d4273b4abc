/*
 * Two callbacks: one takes a type and a value, the other a jump type, with constants 1 for click
 * and 2 for scroll defined alongside.
 */
package com.oplus.uxicon.ui.listener;

public interface UxThemeConfigChangedListener {
    public static final int TYPE_THEME_JUMP_CLICK = 1;
    public static final int TYPE_THEME_JUMP_SCROLL = 2;

    void onThemeConfigChanged(int type, int value);

    void onThemeJumpType(int jumpType);
}
