/*
 * The contract InsettableFrameLayout uses to hand window insets to its children.
 */
package com.android.launcher3;

import android.graphics.Rect;

/**
 * A view that lays itself out around the window insets handed down to it.
 */
public interface Insettable {
    void setInsets(Rect insets);
}
