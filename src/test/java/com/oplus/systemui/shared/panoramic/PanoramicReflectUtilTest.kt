/*
 * Checks how PanoramicReflectUtil.getFlexibleAppTasks picks one rect per task id for each finish
 * type. The app helper gives every app four rects of different sizes (10, 2, 3 and 4 wide), so the
 * expected Rect alone shows which one was chosen.
 */
package com.oplus.systemui.shared.panoramic

import android.graphics.Rect
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PanoramicReflectUtilTest {

    private fun app(id: Int, state: Int = 0, exceedLimit: Boolean = false) = PanoramicAppInfo().apply {
        taskId = id
        windowState = state
        isExceedLimitPanoramicApp = exceedLimit
        userRect.set(0, 0, 10, 10)
        earRect.set(0, 0, 2, 2)
        miniRect.set(0, 0, 3, 3)
        miniAddRect.set(0, 0, 4, 4)
    }

    @Test
    fun finishBoundsFollowTheFinishTypeAndSkipAppsOverTheLimit() {
        // Under TYPE_KEEP_STATE_SAME, app 1 (window state 8) is expected to map to its ear rect
        // and app 2 (state 0) to its user rect. App 3 is flagged over the limit, so it gets no key
        // at all.
        val apps = listOf(app(1, state = 8), app(2), app(3, exceedLimit = true))

        val keepSame = PanoramicReflectUtil.getFlexibleAppTasks(apps, PanoramicConstants.TYPE_KEEP_STATE_SAME)
        assertEquals(Rect(0, 0, 2, 2), keepSame[1])
        assertEquals(Rect(0, 0, 10, 10), keepSame[2])
        assertFalse(keepSame.containsKey(3))

        assertEquals(Rect(0, 0, 4, 4), PanoramicReflectUtil.getFlexibleAppTasks(apps, PanoramicConstants.TYPE_APP_TO_MINI)[2])
        assertEquals(Rect(0, 0, 3, 3), PanoramicReflectUtil.getFlexibleAppTasks(apps, PanoramicConstants.TYPE_ALL_TO_MINI_FOR_CAPSULE)[1])
    }
}
