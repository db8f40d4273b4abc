/*
 * Checks how changeSpan adjusts a widget's spans. A 2x3 provider with a 170x190 minimum size
 * becomes a fixed 2x2 and is flagged. A 3x2 provider with a 150 minimum width keeps its width and
 * has a flag that was set beforehand cleared. A provider whose target cells are 2x3 keeps its
 * height and is not flagged. The provider helper builds an info that sets only the fields these
 * cases vary.
 */
package com.android.launcher3.widget

import android.content.ComponentName
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WidgetSpanHelperTest {

    /**
     * The target cell sizes default to 0, so only the third case sets them.
     */
    private fun provider(spanX: Int, spanY: Int, minWidth: Int, minHeight: Int, targetX: Int = 0, targetY: Int = 0) =
        LauncherAppWidgetProviderInfo().apply {
            label = "widget"
            provider = ComponentName("pkg", "pkg.Widget")
            this.spanX = spanX
            this.spanY = spanY
            this.minWidth = minWidth
            this.minHeight = minHeight
            targetCellWidth = targetX
            targetCellHeight = targetY
        }

    @Test
    fun nearSquare2x3BecomesFixed2x2UnlessItsTargetCellsAre2x3() {
        val nearSquare = provider(2, 3, 170, 190)
        WidgetSpanHelper.changeSpan(nearSquare)
        assertEquals(listOf(2, 2, 2, 2), listOf(nearSquare.spanX, nearSquare.spanY, nearSquare.minSpanX, nearSquare.minSpanY))
        assertTrue(nearSquare.mIs23to22)

        // The flag is set beforehand, so the later check shows that changeSpan clears it rather
        // than just leaving it unset.
        val narrow = provider(3, 2, 150, 190).apply { mIs23to22 = true }
        WidgetSpanHelper.changeSpan(narrow)
        assertEquals(3, narrow.spanX)
        assertFalse(narrow.mIs23to22)

        val targeted = provider(2, 3, 170, 190, targetX = 2, targetY = 3)
        WidgetSpanHelper.changeSpan(targeted)
        assertEquals(3, targeted.spanY)
        assertFalse(targeted.mIs23to22)
    }
}
