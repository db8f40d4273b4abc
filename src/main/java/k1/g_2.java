package k1;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/** Drawable lookup in a theme; null when the id has no drawable. */
public final class g_2 {
    private g_2() {
    }

    public static Drawable b(Resources res, Resources.Theme theme, int id) {
        try {
            return res.getDrawable(id, theme);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }
}
