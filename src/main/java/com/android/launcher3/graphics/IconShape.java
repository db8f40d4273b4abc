/*
 * Keeps the current icon shape as static, process-wide state. decideCurrentShape reads the shape
 * from the theme's icon config and stores the given scale, and the getters return what was last
 * stored.
 */
package com.android.launcher3.graphics;

import com.android.launcher.theme.LauncherIconConfig;

/**
 * The icon shape in use: the theme's shape type, decided again whenever the icon config changes,
 * and the scale that brings a full-bleed icon to the shape's size.
 */
public final class IconShape {

    /**
     * Stays 0 until decideCurrentShape first runs.
     */
    private static int sShape;
    private static float sNormalizationScale = 1f;

    private IconShape() {
    }

    public static void decideCurrentShape(float normalizationScale) {
        sShape = LauncherIconConfig.getInstance().getIconShape();
        sNormalizationScale = normalizationScale;
    }

    public static int getShape() {
        return sShape;
    }

    public static float getNormalizationScale() {
        return sNormalizationScale;
    }
}
