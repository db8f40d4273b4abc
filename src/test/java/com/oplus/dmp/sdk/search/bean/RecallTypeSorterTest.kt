/*
 * Checks that RecallTypeSorter writes each stage as a bitmask of its strategies' positions in the
 * full list, comma-separated, and that BasicScoreSorter serializes with SCORE_FIELD_NAME as its
 * field.
 */
package com.oplus.dmp.sdk.search.bean

import com.oplus.dmp.sdk.common.utils.GsonHelper
import org.junit.Assert.assertEquals
import org.junit.Test

class RecallTypeSorterTest {

    @Test
    fun eachStageIsTheBitsOfItsStrategiesAmongAll() {
        val a = FullRecallStrategy(1)
        val b = FullRecallStrategy(2)
        val c = FullRecallStrategy(3)
        // a and c are strategies 0 and 2 (0b101), b is strategy 1 (0b10).
        assertEquals("5,2", RecallTypeSorter(listOf(a, b, c), listOf(listOf(a, c), listOf(b))).field)
    }

    @Test
    fun basicScoreSorterSortsOnTheScoreField() {
        // A round trip through Gson yields a map, so the field is read by its key.
        val json = GsonHelper.from(GsonHelper.toJson(BasicScoreSorter())) as Map<*, *>
        assertEquals(BasicScoreSorter.SCORE_FIELD_NAME, json["field"])
    }
}
