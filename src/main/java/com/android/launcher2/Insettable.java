package com.android.launcher2;

import android.graphics.Rect;

/**
 * Represents a {@link View} that can have padding set directly from insets.
 */
public interface Insettable {
    /**
     * Implementations apply the given insets as their own padding.
     */
    public void setInsets(Rect insets);
}
