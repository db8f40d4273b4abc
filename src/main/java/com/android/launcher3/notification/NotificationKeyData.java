/*
 * Captures what a badge needs from a posted notification: its key, shortcut id, number, person
 * keys and a fold flag. fromNotification reads these from a StatusBarNotification, and equality
 * and hashing use only the key, so two instances of one notification with different counts or fold
 * state are equal.
 */
package com.android.launcher3.notification;

import android.app.Notification;
import android.app.Person;
import android.service.notification.StatusBarNotification;

import java.util.ArrayList;

/**
 * The parts of a notification that a badge keeps: its key, shortcut id, count, the people it
 * names and whether it is folded.
 */
public class NotificationKeyData {
    public final String notificationKey;
    public final String shortcutId;
    public final String[] personKeysFromNotification;
    public final boolean hasPigeonMsg;
    public int count;
    public boolean mIsFold;

    protected NotificationKeyData(String notificationKey, String shortcutId, int count, String[] personKeysFromNotification) {
        this.notificationKey = notificationKey;
        this.shortcutId = shortcutId;
        this.count = count;
        this.personKeysFromNotification = personKeysFromNotification;
        // This constructor always leaves hasPigeonMsg false; only the other constructor can set
        // it.
        this.hasPigeonMsg = false;
    }

    protected NotificationKeyData(String notificationKey, String shortcutId, int count, boolean hasPigeonMsg) {
        this.notificationKey = notificationKey;
        this.shortcutId = shortcutId;
        this.count = count;
        // No person list is given here, so an empty array is stored and readers never see null.
        this.personKeysFromNotification = new String[0];
        this.hasPigeonMsg = hasPigeonMsg;
    }

    public static NotificationKeyData fromNotification(StatusBarNotification sbn, boolean isFold) {
        Notification notification = sbn.getNotification();
        // The count is the app-set Notification.number, which is 0 when the app never set it.
        NotificationKeyData data = new NotificationKeyData(sbn.getKey(), notification.getShortcutId(), notification.number, extractPersonKeyOnly(notification.extras.getParcelableArrayList(Notification.EXTRA_PEOPLE_LIST)));
        data.mIsFold = isFold;
        return data;
    }

    protected static String[] extractPersonKeyOnly(ArrayList<Person> people) {
        if (people == null || people.isEmpty()) {
            return new String[0];
        }
        String[] keys = new String[people.size()];
        for (int i = 0; i < keys.length; i++) {
            // Person.getKey is null for a person built without a key, so the array can hold null
            // entries.
            keys[i] = people.get(i).getKey();
        }
        return keys;
    }

    @Override
    public boolean equals(Object obj) {
        // Assumes a non-null key; hashCode agrees with this by hashing the same key.
        return obj instanceof NotificationKeyData && ((NotificationKeyData) obj).notificationKey.equals(notificationKey);
    }

    @Override
    public int hashCode() {
        return notificationKey.hashCode();
    }
}
