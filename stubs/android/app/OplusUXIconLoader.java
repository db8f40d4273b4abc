// Stand-in for the phone maker's framework icon loader android.app.OplusUXIconLoader: the one
// loader, which tints a drawable for dark mode.
package android.app;

import android.graphics.drawable.Drawable;

public class OplusUXIconLoader {
    private static final OplusUXIconLoader sLoader = new OplusUXIconLoader();

    public static OplusUXIconLoader getLoader() {
        return sLoader;
    }

    private void setDarkFilterToDrawable(Drawable drawable, boolean isDarkMode) {
        if (drawable != null && isDarkMode) {
            drawable.setColorFilter(new android.graphics.LightingColorFilter(0xFFB3B3B3, 0));
        }
    }
}
