/*
 * Checks how the shortcut dot info keeps one key per notification. Adding the same notification
 * again replaces its count instead of adding to it, and an identical key reports no change. A key
 * that differs only in fold state still counts as a change, and once every key is folded the dot
 * is hidden.
 */
package com.android.launcher3.dot

import android.app.Notification
import android.os.Process
import android.service.notification.StatusBarNotification
import com.android.launcher3.notification.NotificationKeyData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OplusShortCutDotInfoTest {

    private fun key(number: Int, isFold: Boolean): NotificationKeyData {
        // Every key uses the same package, id, tag and user, so each call yields the same
        // notification identity; only the count and the fold state vary.
        val notification = Notification().apply { this.number = number }
        val sbn = StatusBarNotification("pkg", "pkg", 1, null, 0, 0, notification, Process.myUserHandle(), null, 0L)
        return NotificationKeyData.fromNotification(sbn, isFold)
    }

    @Test
    fun sameNotificationUpdatesTotalAndAllFoldedHidesTheDot() {
        val dot = OplusShortCutDotInfo(OplusShortCutDotInfo.BADGE_DOT, 0)
        assertFalse(dot.canShowDot())
        assertTrue(dot.addOrUpdateNotificationKey(key(2, false)))
        // The second key replaces the first, so the total is 5, not 2 + 5 = 7.
        assertTrue(dot.addOrUpdateNotificationKey(key(5, false)))
        assertEquals(5, dot.notificationCount)
        // Returns false because neither the count nor the fold state differs from the stored key.
        assertFalse(dot.addOrUpdateNotificationKey(key(5, false)))
        assertTrue(dot.canShowDot())
        // Only the fold state changes: still a change, and with every key folded no dot shows.
        assertTrue(dot.addOrUpdateNotificationKey(key(5, true)))
        assertEquals(5, dot.notificationCount)
        assertFalse(dot.canShowDot())
    }
}
