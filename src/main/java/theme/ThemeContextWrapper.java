/*
 * Wraps a context so that views inflated from it and styled attributes resolve with the given
 * theme.
 */
package theme;

import android.content.Context;
import android.view.ContextThemeWrapper;

/**
 * A context that wraps another with the given theme.
 */
public class ThemeContextWrapper extends ContextThemeWrapper {
    public ThemeContextWrapper(Context base, int themeResId) {
        super(base, themeResId);
    }
}
