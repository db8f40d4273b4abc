/*
 * A plain TextView for system-shortcut entries in the popup that adds no behaviour; its shorter
 * constructors pass a null attribute set and style 0 to the three-argument one.
 */
package com.android.launcher3.shortcuts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The text view of a system shortcut (app info, widgets...) in the popup. */
public class DeepSystemShortcutView extends TextView {

    public DeepSystemShortcutView(Context context) {
        this(context, null, 0);
    }

    public DeepSystemShortcutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeepSystemShortcutView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
