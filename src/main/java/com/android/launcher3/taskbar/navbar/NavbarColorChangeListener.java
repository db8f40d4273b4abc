/*
 * Callback that receives a darkness value when the navbar color changes.
 */
package com.android.launcher3.taskbar.navbar;

public interface NavbarColorChangeListener {

    void onNavbarColorChange(float darkness);
}
