/*
 * Keeps the popup data of the taskbar icons and redraws icons when their notification dots change.
 * PopupDataProvider calls back into updateNotificationDots with a predicate of changed apps, and
 * the method redraws the matching icons of the taskbar view.
 */
package com.android.launcher3.taskbar;

import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.popup.PopupDataProvider;
import com.android.launcher3.util.ComponentKey;
import com.android.launcher3.util.PackageUserKey;

import java.util.HashMap;
import java.util.function.Predicate;

/** Owns the popup data (shortcut counts, notification dots) of the taskbar icons. */
public class TaskbarPopupController {

    private final TaskbarActivityContext mContext;
    private final PopupDataProvider mPopupDataProvider;

    public TaskbarPopupController(TaskbarActivityContext context) {
        mContext = context;
        // The dots callback is bound here, so the provider can trigger redraws as soon as it
        // exists.
        mPopupDataProvider = new PopupDataProvider(this::updateNotificationDots);
    }

    public PopupDataProvider getPopupDataProvider() {
        return mPopupDataProvider;
    }

    public void setDeepShortcutMap(HashMap<ComponentKey, Integer> deepShortcutMapCopy) {
        mPopupDataProvider.setDeepShortcutMap(deepShortcutMapCopy);
    }

    /** Redraws the taskbar icons whose app's dots changed. */
    private void updateNotificationDots(Predicate<PackageUserKey> updatedDots) {
        OplusTaskbarView taskbarView = mContext.getTaskbarView();
        for (int i = 0; i < taskbarView.getChildCount(); i++) {
            Object tag = taskbarView.getChildAt(i).getTag();
            // Children whose tag is not an ItemInfo are skipped. Only icons whose package and user
            // match the predicate are invalidated, so unchanged icons are not redrawn.
            if (tag instanceof ItemInfo
                    && updatedDots.test(PackageUserKey.fromItemInfo((ItemInfo) tag))) {
                taskbarView.getChildAt(i).invalidate();
            }
        }
    }
}
