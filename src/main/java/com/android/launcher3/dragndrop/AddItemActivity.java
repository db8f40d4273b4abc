/*
 * Holds one process-wide flag for whether a shortcut is being created for a popup, shared by every
 * instance through static accessors and false until set.
 */
package com.android.launcher3.dragndrop;

import android.app.Activity;

/** Activity to show the pin widget/shortcut dialog started by another app. */
public class AddItemActivity extends Activity {

    /**
     * Static, so the value outlives any single activity and stays until set again.
     */
    private static boolean sCreateShortcutForPopup = false;

    public static boolean isCreateShortcutForPopup() {
        return sCreateShortcutForPopup;
    }

    public static void setCreateShortcutForPopup(boolean createShortcutForPopup) {
        sCreateShortcutForPopup = createShortcutForPopup;
    }
}
