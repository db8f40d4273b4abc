/*
 * Fans system notification events out to a static list of listeners. The system creates the
 * service, whose constructor stores itself in a static field, but getInstanceIfConnected exposes
 * it only between onListenerConnected and onListenerDisconnected. Connecting, and adding a
 * listener while connected, both push a full refresh of the active non-summary notifications;
 * single posts and removals are forwarded as a PackageUserKey plus a NotificationKeyData.
 */
package com.android.launcher3.notification;

import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.android.launcher3.util.PackageUserKey;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A NotificationListenerService that sends updates to its listeners (the badge providers):
 * posted and removed notifications, and full refreshes.
 */
public class NotificationListener extends NotificationListenerService {

    /**
     * Copy-on-write, so listeners can be added or removed from any thread, even from inside a
     * callback, without disturbing a loop that is already delivering.
     */
    private static final CopyOnWriteArrayList<NotificationsChangedListener> sListeners =
            new CopyOnWriteArrayList<>();
    private static NotificationListener sNotificationListenerInstance = null;
    private static boolean sIsConnected;

    /**
     * Starts true and is only read and written through isFirstClear and setFirstClear.
     */
    private boolean mIsFirstClear = true;

    public NotificationListener() {
        sNotificationListenerInstance = this;
    }

    /** The listener service, when the system connected it; null otherwise. */
    public static NotificationListener getInstanceIfConnected() {
        return sIsConnected ? sNotificationListenerInstance : null;
    }

    public static void addNotificationsChangedListener(NotificationsChangedListener listener) {
        if (listener == null) {
            return;
        }
        // addIfAbsent keeps one entry per listener, so registering twice does not double the
        // deliveries.
        sListeners.addIfAbsent(listener);
        NotificationListener notificationListener = getInstanceIfConnected();
        if (notificationListener != null) {
            // The refresh goes to every registered listener, not just the new one, so existing
            // listeners also receive a fresh full list.
            notificationListener.onNotificationFullRefresh();
        }
    }

    public static void removeNotificationsChangedListener(NotificationsChangedListener listener) {
        if (listener != null) {
            sListeners.remove(listener);
        }
    }

    public boolean isFirstClear() {
        return mIsFirstClear;
    }

    public void setFirstClear(boolean firstClear) {
        mIsFirstClear = firstClear;
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        // The flag is set before the refresh so that getInstanceIfConnected already returns this
        // service to any code called back during it.
        sIsConnected = true;
        onNotificationFullRefresh();
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        sIsConnected = false;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        if (sbn == null) {
            return;
        }
        PackageUserKey key = new PackageUserKey(sbn.getPackageName(), sbn.getUser());
        // Posts and removals are both wrapped with the fold flag false.
        NotificationKeyData data = NotificationKeyData.fromNotification(sbn, false);
        for (NotificationsChangedListener l : sListeners) {
            l.onNotificationPosted(key, data);
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        if (sbn == null) {
            return;
        }
        PackageUserKey key = new PackageUserKey(sbn.getPackageName(), sbn.getUser());
        NotificationKeyData data = NotificationKeyData.fromNotification(sbn, false);
        for (NotificationsChangedListener l : sListeners) {
            l.onNotificationRemoved(key, data);
        }
    }

    /** Sends all the active notifications to the listeners. */
    public void onNotificationFullRefresh() {
        // One list is built and the same object is handed to every listener, so a listener that
        // changes it affects the listeners after it.
        List<StatusBarNotification> active = getFilteredActiveNotifications();
        for (NotificationsChangedListener l : sListeners) {
            l.onNotificationFullRefresh(active);
        }
    }

    /** The active notifications that are not group summaries. */
    public List<StatusBarNotification> getFilteredActiveNotifications() {
        StatusBarNotification[] all;
        try {
            all = getActiveNotifications();
        } catch (SecurityException e) {
            all = null;
        }
        if (all == null) {
            return new ArrayList<>();
        }
        List<StatusBarNotification> result = new ArrayList<>(Arrays.asList(all));
        // Group summaries are removed from the copy; the array the system returned is left as it
        // was.
        result.removeIf(sbn -> sbn.getNotification().isGroupSummary());
        return result;
    }

    /** Told of the changes of the notifications. */
    public interface NotificationsChangedListener {
        default void onNotificationPosted(PackageUserKey postedPackageUserKey,
                NotificationKeyData notificationKey) {
        }

        default void onNotificationRemoved(PackageUserKey removedPackageUserKey,
                NotificationKeyData notificationKey) {
        }

        default void onNotificationFullRefresh(List<StatusBarNotification> activeNotifications) {
        }
    }
}
