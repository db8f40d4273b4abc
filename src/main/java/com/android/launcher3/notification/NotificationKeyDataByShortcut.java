/*
 * Builds notification key records from status bar notifications and treats two records as equal
 * only when both notification key and shortcut id match. Both constructors are private, so the two
 * factories are the only way to create instances.
 */
package com.android.launcher3.notification;

import android.app.Notification;
import android.service.notification.StatusBarNotification;

import com.android.launcher3.dot.SmallAppUtils;

import java.util.Objects;

public class NotificationKeyDataByShortcut extends NotificationKeyData {
    private NotificationKeyDataByShortcut(String notificationKey, String shortcutId, int count, String[] packages) {
        super(notificationKey, shortcutId, count, packages);
    }

    /**
     * The shortcut id and count come from the notification itself, and the "android.people.list"
     * extra is reduced by extractPersonKeyOnly before it reaches the parent.
     */
    public static NotificationKeyDataByShortcut fromNotification(StatusBarNotification sbn) {
        Notification notification = sbn.getNotification();
        return new NotificationKeyDataByShortcut(sbn.getKey(), notification.getShortcutId(), notification.number, extractPersonKeyOnly(notification.extras.getParcelableArrayList("android.people.list")));
    }

    /**
     * The shortcut id comes from SmallAppUtils for the whole status bar notification, and
     * hasPigeonMsg replaces the people array.
     */
    public static NotificationKeyDataByShortcut fromNotificationByShortcut(StatusBarNotification sbn, boolean hasPigeonMsg) {
        Notification notification = sbn.getNotification();
        return new NotificationKeyDataByShortcut(sbn.getKey(), SmallAppUtils.getShortCutIdForSmallApp(sbn), notification.number, hasPigeonMsg);
    }

    @Override // com.android.launcher3.notification.NotificationKeyData
    public boolean equals(Object o) {
        // Null and other NotificationKeyData subclasses never compare equal.
        if (!(o instanceof NotificationKeyDataByShortcut)) {
            return false;
        }
        NotificationKeyDataByShortcut other = (NotificationKeyDataByShortcut) o;
        // Objects.equals lets two null shortcut ids match, but the other record's notificationKey
        // must not be null.
        return other.notificationKey.equals(this.notificationKey) && Objects.equals(other.shortcutId, this.shortcutId);
    }

    @Override // com.android.launcher3.notification.NotificationKeyData
    public int hashCode() {
        return super.hashCode();
    }

    private NotificationKeyDataByShortcut(String notificationKey, String shortcutId, int count, boolean hasPigeonMsg) {
        super(notificationKey, shortcutId, count, hasPigeonMsg);
    }
}
