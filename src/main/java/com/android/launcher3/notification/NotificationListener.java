package com.android.launcher3.notification;

import android.service.notification.NotificationListenerService;

/** A NotificationListenerService that sends updates to its listeners. */
public class NotificationListener extends NotificationListenerService {
}
