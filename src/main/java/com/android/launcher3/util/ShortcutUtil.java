/*
 * Static checks on items and labels: whether an item is a pinned deep shortcut, and whether a
 * label ends with the suffix constant.
 */
package com.android.launcher3.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.launcher3.LauncherSettings;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;

/** Helpers for shortcut items. */
public class ShortcutUtil {

    // The suffix the system adds to the label of a cloned (dual) app.
    private static final String CLONE_SUFFIX = "²";

    /** The id of the deep shortcut the item pins, or null when it is not a pinned shortcut. */
    public static String getShortcutIdIfPinnedShortcut(ItemInfo info) {
        // Both the class and the item type must match. A WorkspaceItemInfo of another type, or any
        // other ItemInfo, gives null.
        return (info instanceof WorkspaceItemInfo
                && info.itemType == LauncherSettings.Favorites.ITEM_TYPE_DEEP_SHORTCUT)
                ? ((WorkspaceItemInfo) info).getDeepShortcutId() : null;
    }

    /** Whether the label is the label of a cloned app. */
    public static boolean isCloneAppName(Context context, CharSequence label) {
        // Surrounding whitespace is trimmed before the suffix test. A null or empty label is never
        // a clone, and the context is not used.
        return !TextUtils.isEmpty(label) && label.toString().trim().endsWith(CLONE_SUFFIX);
    }
}
