/*
 * Resolves the drawable with the theme applied and turns the NotFoundException for an unknown id
 * into null. Other exceptions still propagate.
 */
package k1;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/** Drawable lookup in a theme; null when the id has no drawable. */
public final class ThemedDrawables {
    private ThemedDrawables() {
    }

    public static Drawable getOrNull(Resources res, Resources.Theme theme, int id) {
        try {
            return res.getDrawable(id, theme);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
