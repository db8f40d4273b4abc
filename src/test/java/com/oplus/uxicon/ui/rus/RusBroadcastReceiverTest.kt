/*
 * Checks that a ROM update broadcast naming morph_icons_whitelist makes RusManager reload
 * MORPH_ICONS from the ROM update provider. The test registers RomUpdateProvider under
 * com.oplus.romupdate.provider.db; the provider serves whatever xml the companion currently holds.
 * Each receive call then runs the receiver directly with a list of config names.
 */
package com.oplus.uxicon.ui.rus

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RusBroadcastReceiverTest {

    /** The ROM update provider, answering the one filter name it holds. */
    class RomUpdateProvider : ContentProvider() {
        override fun onCreate() = true
        /**
         * Returns a one-column xml cursor. It holds a row only when the selection args are exactly
         * the single name morph_icons_whitelist; any other query gets an empty cursor.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, args: Array<String>?, o: String?) =
            MatrixCursor(arrayOf("xml")).apply {
                if (args?.contentEquals(arrayOf("morph_icons_whitelist")) == true) addRow(arrayOf(xml))
            }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    /**
     * Calls onReceive directly on a new receiver, passing the config names in
     * ROM_UPDATE_CONFIG_LIST, so no real broadcast is dispatched.
     */
    private fun receive(vararg configs: String) {
        val intent = Intent("oplus.intent.action.ROM_UPDATE_CONFIG_SUCCESS")
            .putStringArrayListExtra("ROM_UPDATE_CONFIG_LIST", arrayListOf(*configs))
        RusBroadcastReceiver().onReceive(RuntimeEnvironment.getApplication(), intent)
    }

    @Test
    fun whitelistUpdateRefreshesMorphIcons() {
        Robolectric.setupContentProvider(RomUpdateProvider::class.java, "com.oplus.romupdate.provider.db")
        RusManager.clear()
        xml = """<list><item pkgName="com.a" morph="1" fgRedraw="1"/><item pkgName="com.b" fgRedraw="0"/></list>"""
        // A list without the whitelist name leaves MORPH_ICONS untouched, which here means empty
        // after clear.
        receive("other_config")
        assertTrue(RusManager.MORPH_ICONS.isEmpty())
        receive("other_config", "morph_icons_whitelist")
        assertEquals(2, RusManager.MORPH_ICONS.size)
        // com.b has no shortcut attribute, and it is expected to read back as an empty string
        // rather than null.
        assertEquals("", RusManager.MORPH_ICONS["com.b"]!!.shortcut)
        val rus = RusManager.getInstance()
        assertTrue(rus.isFgRedraw("com.a"))
        assertFalse(rus.isFgRedraw("com.b"))
        // The fixed lists win over the config.
        assertFalse(rus.isFgRedraw("com.heytap.themestore"))
        assertTrue(rus.isFgRedraw("com.duolingo"))
        // A later whitelist replaces the earlier one.
        xml = """<list><item pkgName="com.c" fgRedraw="1"/></list>"""
        receive("morph_icons_whitelist")
        assertEquals(setOf("com.c"), RusManager.MORPH_ICONS.keys)
    }

    companion object {
        /**
         * Kept in the companion because Robolectric creates the provider itself, so the test can
         * reach it only through static state.
         */
        var xml = ""
    }
}
