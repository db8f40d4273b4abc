/*
 * Holds the swatch picked for each target; the constructor copies the given map, so later edits to
 * that map do not reach the palette.
 */
package palette;

import java.util.HashMap;
import java.util.Map;

/** Colours picked from an image: one swatch per target. */
public class ColorPalette {

    /** One picked colour. */
    public static class Swatch {
        private final int mRgb;

        public Swatch(int rgb) {
            mRgb = rgb;
        }

        public int getRgb() {
            return mRgb;
        }
    }

    /**
     * SwatchTarget overrides no equals, so keys match only by instance, as with the shared MUTED.
     */
    private final Map<SwatchTarget, Swatch> mSelectedSwatches = new HashMap<>();

    public ColorPalette(Map<SwatchTarget, Swatch> selectedSwatches) {
        mSelectedSwatches.putAll(selectedSwatches);
    }

    /**
     * Returns the palette's own map, not a copy, so changes made through it change the palette.
     */
    public Map<SwatchTarget, Swatch> getSelectedSwatches() {
        return mSelectedSwatches;
    }
}
