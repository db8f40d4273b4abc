package com.android.launcher3.taskbar;

public class StashedHandleView {
}
