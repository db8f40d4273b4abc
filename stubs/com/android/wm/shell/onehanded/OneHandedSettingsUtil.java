// Stand-in for the window manager shell's OneHandedSettingsUtil: reads the one-handed mode
// settings.
package com.android.wm.shell.onehanded;

import android.content.ContentResolver;
import android.provider.Settings;

public final class OneHandedSettingsUtil {
    /** The secure setting that turns one-handed mode on (1) or off (0). */
    public static final String ONE_HANDED_MODE_ENABLED = "one_handed_mode_enabled";

    public boolean getSettingsOneHandedModeEnabled(ContentResolver resolver, int userId) {
        return Settings.Secure.getIntForUser(resolver, ONE_HANDED_MODE_ENABLED, 0, userId) == 1;
    }
}
