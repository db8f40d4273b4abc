package com.oplus.fancyicon.morphicon;

import android.graphics.Outline;
import android.graphics.Rect;

/**
 * Provides the clip outline of a fancy icon for the given bounds.
 */
public interface IMorphIconClipOutlineProvider {
    /**
     * Writes the clip outline for bounds into outline. The caller supplies both objects.
     */
    void getIconOutline(/* IN */ Rect bounds, /* OUT */ Outline outline);
}
