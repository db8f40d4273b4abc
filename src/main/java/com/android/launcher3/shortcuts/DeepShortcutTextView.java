/*
 * A BubbleTextView for deep-shortcut labels in the popup that adds nothing of its own; its shorter
 * constructors pass null attributes and style 0 to the three-argument one.
 */
package com.android.launcher3.shortcuts;

import android.content.Context;
import android.util.AttributeSet;

import com.android.launcher3.BubbleTextView;

/** The label of a deep shortcut in the popup. */
public class DeepShortcutTextView extends BubbleTextView {

    public DeepShortcutTextView(Context context) {
        this(context, null, 0);
    }

    public DeepShortcutTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeepShortcutTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
