/*
 * Identifies a shortcut by reusing ComponentKey: the package and the shortcut id are packed into a
 * ComponentName, with the id in the class-name slot, together with the user. Keys can be built
 * from a ShortcutInfo, from a launch intent that carries the id as an extra, or from an item's
 * intent. The two-argument makeIntent builds such an intent, so fromIntent on its result gives
 * back the same package and id. getId and getPackageName unpack the two parts again.
 */
package com.android.launcher3.shortcuts;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.os.UserHandle;

import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.util.ComponentKey;

/** A key that uniquely identifies a shortcut using its package, id and user handle. */
public class ShortcutKey extends ComponentKey {

    public static final String EXTRA_SHORTCUT_ID = "shortcut_id";
    private static final String INTENT_CATEGORY = "com.android.launcher3.DEEP_SHORTCUT";

    public ShortcutKey(String packageName, UserHandle user, String id) {
        // Use the id as the class name.
        super(new ComponentName(packageName, id), user);
    }

    public ShortcutKey(ComponentName componentName, UserHandle user) {
        super(componentName, user);
    }

    public String getId() {
        return componentName.getClassName();
    }

    public String getPackageName() {
        return componentName.getPackageName();
    }

    public static ShortcutKey fromInfo(ShortcutInfo shortcutInfo) {
        return new ShortcutKey(shortcutInfo.getPackage(), shortcutInfo.getUserHandle(),
                shortcutInfo.getId());
    }

    public static ShortcutKey fromIntent(Intent intent, UserHandle user) {
        String shortcutId = intent.getStringExtra(EXTRA_SHORTCUT_ID);
        // The package comes from Intent.getPackage, not from the component. If the package or the
        // id extra is missing, the ComponentName constructor throws a NullPointerException.
        return new ShortcutKey(intent.getPackage(), user, shortcutId);
    }

    public static ShortcutKey fromItemInfo(ItemInfo info) {
        // The item must carry an intent in the same shape that makeIntent builds.
        return fromIntent(info.getIntent(), info.user);
    }

    /** The intent that starts the shortcut through the launcher. */
    public static Intent makeIntent(ShortcutInfo si) {
        return OplusShortcutKeyInjector.injectMakeIntent(si);
    }

    public static Intent makeIntent(ShortcutInfo si, boolean newTask) {
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .addCategory(INTENT_CATEGORY)
                .setComponent(si.getActivity())
                .setPackage(si.getPackage())
                .putExtra(EXTRA_SHORTCUT_ID, si.getId());
        if (newTask) {
            // Without newTask the intent carries no flags at all.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        return intent;
    }
}
