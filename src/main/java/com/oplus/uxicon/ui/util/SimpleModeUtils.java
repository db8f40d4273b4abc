package com.oplus.uxicon.ui.util;

import android.app.ActivityManager;
import android.content.Context;
import android.database.ContentObserver;
import android.provider.Settings;

/**
 * Util class for the simple mode setting.
 */
public class SimpleModeUtils {
    /**
     * Key under Settings.Secure; the observer below is registered on the Secure URI for this name,
     * so storing it in another settings table would not trigger it.
     */
    public static final String SIMPLE_MODE_ENABLE_KEY = "simple_mode_enabled";

    /**
     * Register a {@link ContentObserver} to receive change updates of
     * {@value SIMPLE_MODE_ENABLE_KEY} under the current user.
     *
     * @param context  Context
     * @param observer See {@link ContentObserver}. Any {@code null} {@code observer} will be
     *                 ignored.
     * @see ContentObserver#ContentObserver(android.os.Handler) to construct an observer.
     */
    public static void registerSimpleModeSettingsObserver(Context context,
        ContentObserver observer) {
        if (null == observer) return;
        // Registered for ActivityManager.getCurrentUser(), so changes made by other users are not
        // delivered; notifyForDescendants is true, so changes to URIs beneath this key's URI also
        // notify.
        context.getContentResolver().registerContentObserver(
            Settings.Secure.getUriFor(SIMPLE_MODE_ENABLE_KEY),
            true,
            observer,
            ActivityManager.getCurrentUser()
        );
    }
}
