package com.android.launcher3.taskbar;

public class NavbarButtonsViewController {
    public NavbarButtonsViewController(Object p0, Object p1) {
    }

}
