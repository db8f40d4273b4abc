/*
 * Checks UTraceUtils against the UTrace SDK. startUTrace opens a span only when the card already
 * holds a parent context under SecondTermTraceContext. It stores the new span back under that same
 * key and tags it with the card's service id. reportError both records the code and message on the
 * span and completes it.
 */
package garsatia.app.instant.utrace

import com.oplus.utrace.sdk.CompletionType
import com.oplus.utrace.sdk.UTrace
import com.oplus.utrace.sdk.UTraceContext
import garsatia.app.bean.CardCategory
import garsatia.app.bean.CardViewInfo
import garsatia.app.bean.Entrance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UTraceUtilsTest {
    @Test
    fun spanStartsOnlyUnderStoredParentAndErrorEndsIt() {
        val card = CardViewInfo(Entrance.LAUNCHER, 1, 2, 3, CardCategory.INSTANT, 1, serviceId = "s1")
        // No parent is stored yet, so no span is started and null comes back.
        assertNull(UTraceUtils.startUTrace("500", card))

        val parent = UTraceContext()
        card.setUTraceCodeContext("SecondTermTraceContext", parent)
        val span = UTraceUtils.startUTrace("500", card)!!
        assertSame(span, card.getUTraceCodeContext("SecondTermTraceContext"))
        assertSame(parent, UTrace.span(span)!!.parent)
        assertEquals("s1", UTrace.span(span)!!.spanTags["service_id"])

        UTraceUtils.reportError(span, 7, "boom")
        assertEquals(7 to "boom", UTrace.span(span)!!.error)
        assertEquals(CompletionType.COMPLETE, UTrace.span(span)!!.completion)
    }
}
