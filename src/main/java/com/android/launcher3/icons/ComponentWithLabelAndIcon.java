package com.android.launcher3.icons;

/** A component with a label and an icon (widget providers, shortcut configs). */
public interface ComponentWithLabelAndIcon {
}
