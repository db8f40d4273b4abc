/*
 * Writes one boolean under a key to the context's default shared preferences.
 */
package androidx.compose.ui.graphics.colorspace;

import android.content.Context;
import android.preference.PreferenceManager;

/** Stores a flag in the default shared preferences, where PreferencesHelper's getters read it. */
public final class DefaultPrefsFlags {
    private DefaultPrefsFlags() {
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply() updates the in-memory value at once and writes to disk in the background,
        // reporting no result.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
