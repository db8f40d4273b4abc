/*
 * Holds icon, text and all-apps text sizes for one display option as four-entry arrays, one entry
 * per layout type. The values are either read from plain xml attributes or combined from other
 * options with add and multiply, which change the receiver and return it so calls chain.
 */
package com.android.launcher3;

/** One display option of the device profile xml: icon and text sizes for a display size. */
public class DisplayOption {

    public final GridOption grid;

    /** Icon sizes (dp) and text sizes per layout type; the first is the portrait one. */
    public final float[] iconSizes = new float[4];
    public final float[] textSizes = new float[4];
    public final float[] allAppsIconTextSizes = new float[4];

    public DisplayOption() {
        this(null);
    }

    public DisplayOption(GridOption grid) {
        this.grid = grid;
    }

    /**
     * The option read from the xml element: its iconImageSize and iconTextSize (plain
     * attributes) for every layout type; subclasses read their own attrs.
     */
    public DisplayOption(GridOption grid, android.content.Context context,
            android.util.AttributeSet attrs) {
        this(grid);
        // Every layout type gets the same value; a missing attribute or null attrs gives 0, and a
        // non-numeric value makes Float.parseFloat throw.
        java.util.Arrays.fill(iconSizes, floatAttr(attrs, "iconImageSize"));
        java.util.Arrays.fill(textSizes, floatAttr(attrs, "iconTextSize"));
        java.util.Arrays.fill(allAppsIconTextSizes, textSizes[0]);
    }

    private static float floatAttr(android.util.AttributeSet attrs, String name) {
        String value = attrs == null ? null : attrs.getAttributeValue(null, name);
        return value == null ? 0f : Float.parseFloat(value.trim());
    }

    /** Adds the sizes of the other option to these, in place. */
    public DisplayOption add(DisplayOption another) {
        // Chaining gives blends: with icon sizes 48 and 56, a.add(b).multiply(0.5f) leaves 52 in
        // a. The other option's arrays must hold at least four entries.
        for (int i = 0; i < iconSizes.length; i++) {
            iconSizes[i] += another.iconSizes[i];
            textSizes[i] += another.textSizes[i];
            allAppsIconTextSizes[i] += another.allAppsIconTextSizes[i];
        }
        return this;
    }

    /** Scales the sizes, in place. */
    public DisplayOption multiply(float scale) {
        for (int i = 0; i < iconSizes.length; i++) {
            iconSizes[i] *= scale;
            textSizes[i] *= scale;
            allAppsIconTextSizes[i] *= scale;
        }
        return this;
    }
}
