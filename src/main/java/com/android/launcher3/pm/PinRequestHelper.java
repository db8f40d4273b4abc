/*
 * Pulls the LauncherApps.PinItemRequest extra out of a pin intent with the typed
 * getParcelableExtra; the intent must be non-null, and a missing extra yields null.
 */
package com.android.launcher3.pm;

import android.content.Intent;
import android.content.pm.LauncherApps;

/**
 * Reads the pin request the system attaches to a pin shortcut or widget intent.
 */
public class PinRequestHelper {

    /** The request of intent, null when it carries none. */
    public static LauncherApps.PinItemRequest getPinItemRequest(Intent intent) {
        return intent.getParcelableExtra(LauncherApps.EXTRA_PIN_ITEM_REQUEST,
                LauncherApps.PinItemRequest.class);
    }
}
