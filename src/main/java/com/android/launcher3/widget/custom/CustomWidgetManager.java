package com.android.launcher3.widget.custom;

/** CustomWidgetManager handles custom widgets implemented as a plugin. */
public class CustomWidgetManager {
}
