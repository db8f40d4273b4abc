/*
 * Checks that skill cards turn into JSON through toString that org.json can parse back. A toggle
 * card puts its payload's type and package name at the top level and the payload fields under
 * "payload". A plain text card keeps its display text. A confirm card built by the factory fills
 * any unset button label with a default.
 */
package com.oplus.ovoicecommon.bean

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SkillCardJsonTest {

    @Test
    fun cardsPrintAsTheJsonTheAssistantReads() {
        // The constructor argument is the package name, and the assertions below read it at the
        // top level beside cardType, not inside payload.
        val toggle = TogglePayload("com.a").apply {
            itemName = "wifi"; itemText = "Wi-Fi"; itemValue = true; ttsText = "on"
        }
        val card = SkillInteractionCard<TogglePayload>().apply { payload = toggle }
        val json = JSONObject(card.toString())
        assertEquals("Toggle", json.getString("cardType"))
        assertEquals("com.a", json.getString("packageName"))
        val payload = json.getJSONObject("payload")
        assertTrue(payload.getBoolean("itemValue"))
        assertEquals("on", payload.getString("ttsText"))
        // displayText is never set on this toggle, yet it must be present as an empty string,
        // because JSONObject.getString throws when a key is missing.
        assertEquals("", payload.getString("displayText"))

        val textPayload = TextPayload().apply { ttsText = "hi"; displayText = "Hi" }
        val text = SkillCard<TextPayload>().apply { setPayload(textPayload) }
        assertEquals("Hi", JSONObject(text.toString()).getJSONObject("payload").getString("displayText"))
    }

    @Test
    fun confirmCardsFallBackToTheDefaultButtonLabels() {
        val card = OVoiceSkillCardFactory.createConfirmCard("com.a", ConfirmParameter("del", "Delete?", null, null, "No"))
        val payload = JSONObject(card.toString()).getJSONObject("payload")
        // The third and fourth constructor arguments are null. The confirm label falls back to a
        // fixed default, while the given cancel label "No" is kept as is.
        assertEquals("确认", payload.getString("confirmText"))
        assertEquals("No", payload.getString("cancelText"))
        assertEquals("", payload.getString("ttsText"))
    }
}
