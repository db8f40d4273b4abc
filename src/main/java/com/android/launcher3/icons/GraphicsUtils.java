package com.android.launcher3.icons;

/** Bitmap and drawing helpers of the icon code. */
public class GraphicsUtils {

    private GraphicsUtils() {
    }
}
