/*
 * Collects the launcher shortcuts of one package for one user id, turning each platform
 * ShortcutInfo into a ShortcutItem. Callers add shortcuts one at a time and read them back through
 * an unmodifiable view of the same list.
 */
package io.branch.search;

import android.content.pm.ShortcutInfo;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BranchShortcutList {

    @NonNull public final String packageName;
    @NonNull public final Long userId;
    @NonNull public final List<ShortcutItem> shortcuts = new ArrayList<>();

    public BranchShortcutList(@NonNull String packageName, @NonNull Long userId) {
        this.packageName = packageName;
        this.userId = userId;
    }

    @NonNull
    public List<ShortcutItem> getShortcuts() {
        return Collections.unmodifiableList(shortcuts);
    }

    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    public void add(@NonNull ShortcutInfo shortcutInfo) {
        // The long label is used only when the short one is null or empty; if the long label is
        // null too the shortcut is skipped, so a short label of "" with a null long label adds
        // nothing.
        CharSequence label = shortcutInfo.getShortLabel();
        if (TextUtils.isEmpty(label)) {
            label = shortcutInfo.getLongLabel();
        }
        if (label == null) {
            return;
        }
        shortcuts.add(new ShortcutItem(packageName, userId, shortcutInfo.getId(), Util.sha256Hex(shortcutInfo.getId()), label.toString(), shortcutInfo.getRank(), shortcutInfo.isDynamic()));
    }
}
