/*
 * Holds popup data in memory and reports changes to two listeners. One is the constructor's
 * consumer, fixed for the provider's life. The other is a swappable change listener that defaults
 * to a no-op. updateDotInfo hands both a predicate matching only the changed package key, so they
 * can refresh just that package's icons. Shortcut counts are looked up by the item's target
 * activity and user, and setAllWidgets replaces the widget list wholesale and then tells the
 * change listener.
 */
package com.android.launcher3.popup;

import android.content.ComponentName;
import android.content.Context;

import com.android.launcher3.dot.DotInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.notification.NotificationKeyData;
import com.android.launcher3.util.ComponentKey;
import com.android.launcher3.util.PackageUserKey;
import com.android.launcher3.widget.model.WidgetsListBaseEntry;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Keeps the data the popups show: the shortcut count of each activity, the notification dots of
 * each package and the list of all widgets.
 */
public class PopupDataProvider {

    /**
     * May be null; updateDotInfo checks it before calling.
     */
    private final Consumer<Predicate<PackageUserKey>> mNotificationDotsChangeListener;

    /** Maps an activity to the number of its deep shortcuts. */
    private HashMap<ComponentKey, Integer> mDeepShortcutMap = new HashMap<>();
    /** Maps a package of a user to its notification dot. */
    private final Map<PackageUserKey, DotInfo> mPackageUserToDotInfos = new HashMap<>();
    /**
     * Never null, since setAllWidgets turns null into an empty list; getAllWidgets and dump can
     * therefore call size without a check.
     */
    private List<WidgetsListBaseEntry> mAllWidgets = Collections.emptyList();

    /**
     * Starts as the shared no-op instance and returns to it when null is set, so it can always be
     * called without a check.
     */
    private PopupDataChangeListener mChangeListener = PopupDataChangeListener.INSTANCE;

    public PopupDataProvider(Consumer<Predicate<PackageUserKey>> notificationDotsChangeListener) {
        mNotificationDotsChangeListener = notificationDotsChangeListener;
    }

    public void setDeepShortcutMap(HashMap<ComponentKey, Integer> deepShortcutMapCopy) {
        // The map is kept by reference and is not copied.
        mDeepShortcutMap = deepShortcutMapCopy;
    }

    public int getShortcutCountForItem(Context context, ItemInfo info) {
        ComponentName component = info.getTargetComponent();
        // Items with no target activity, and activities missing from the map, both count as zero
        // shortcuts.
        if (component == null) {
            return 0;
        }
        Integer count = mDeepShortcutMap.get(new ComponentKey(component, info.user));
        return count == null ? 0 : count;
    }

    public DotInfo getDotInfoForItem(ItemInfo info) {
        PackageUserKey key = PackageUserKey.fromItemInfo(info);
        // Null when no key can be made from the item or when the package has no dot.
        return key == null ? null : mPackageUserToDotInfos.get(key);
    }

    public List<NotificationKeyData> getNotificationKeysForItem(ItemInfo info) {
        DotInfo dotInfo = getDotInfoForItem(info);
        // Returns an empty list rather than null, so callers can iterate the result directly.
        return dotInfo == null ? Collections.emptyList() : dotInfo.getNotificationKeys();
    }

    /** Sets the dot of a package and tells the listeners that its dot changed. */
    public void updateDotInfo(PackageUserKey key, DotInfo dotInfo) {
        // A null dot removes the package's entry, so later lookups for it return null.
        if (dotInfo == null) {
            mPackageUserToDotInfos.remove(key);
        } else {
            mPackageUserToDotInfos.put(key, dotInfo);
        }
        // The predicate is true only for keys equal to the changed one, letting listeners refresh
        // just the affected icons.
        Predicate<PackageUserKey> updated = key::equals;
        if (mNotificationDotsChangeListener != null) {
            mNotificationDotsChangeListener.accept(updated);
        }
        mChangeListener.onNotificationDotsUpdated(updated);
    }

    public List<WidgetsListBaseEntry> getAllWidgets() {
        return mAllWidgets;
    }

    public void setAllWidgets(List<WidgetsListBaseEntry> allWidgets) {
        mAllWidgets = allWidgets == null ? Collections.emptyList() : allWidgets;
        mChangeListener.onWidgetsBound();
    }

    public void setChangeListener(PopupDataChangeListener listener) {
        mChangeListener = listener == null ? PopupDataChangeListener.INSTANCE : listener;
    }

    public void dump(String prefix, PrintWriter writer) {
        writer.println(prefix + "PopupDataProvider:");
        writer.println(prefix + "\tmPackageUserToDotInfos:" + mPackageUserToDotInfos);
        // Only the sizes of the shortcut map and the widget list are printed, while the dot map is
        // printed whole.
        writer.println(prefix + "\tmDeepShortcutMap:" + mDeepShortcutMap.size());
        writer.println(prefix + "\tmAllWidgets:" + mAllWidgets.size());
    }

    /** Told when the popup data changes. */
    public interface PopupDataChangeListener {

        /**
         * Its default methods do nothing, so it stands in whenever no real listener is set.
         */
        PopupDataChangeListener INSTANCE = new PopupDataChangeListener() { };

        default void onNotificationDotsUpdated(Predicate<PackageUserKey> updatedDots) { }

        default void onWidgetsBound() { }
    }
}
