/*
 * Declares a single callback through which an implementer receives the system window insets as a
 * Rect.
 */
package com.android.launcher3;

import android.graphics.Rect;

public interface SystemWindowInsettable {
    void setWindowInsets(Rect insets);
}
