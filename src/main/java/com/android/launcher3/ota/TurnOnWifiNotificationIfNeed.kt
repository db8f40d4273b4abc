/*
 * Sends the turn-on-Wi-Fi notification through its helper, but only while the launcher activity is
 * neither finishing nor destroyed.
 */
package com.android.launcher3.ota

import com.android.launcher.backup.backrestore.restore.TurnOnWifiNotificationHelper
import com.android.launcher3.Launcher

internal fun sendTurnOnWifiNotificationIfNeed(launcher : Launcher){
    if (!launcher.isFinishing && !launcher.isDestroyed){
        TurnOnWifiNotificationHelper(launcher).sendTurnOnWifiNotify()
    }
}
