package androidx.compose.ui.graphics.colorspace;

import android.content.Context;
import android.preference.PreferenceManager;

/** Stores a flag in the default shared preferences, where PreferencesHelper's getters read it. */
public final class f_2 {
    private f_2() {
    }

    public static void b(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
    }
}
