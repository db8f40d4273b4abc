package com.android.launcher3.taskbar.allapps;

public class TaskbarAlphabeticalAppsList {
    public TaskbarAlphabeticalAppsList(Object p0, Object p1, Object p2) {
    }

}
