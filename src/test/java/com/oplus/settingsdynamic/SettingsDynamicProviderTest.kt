/*
 * Builds LauncherSettingsDynamicProvider from a hand-made ProviderInfo and checks its answers to
 * getType, query and call. It also checks that an unexported provider is left without a context.
 */
package com.oplus.settingsdynamic

import android.content.pm.ProviderInfo
import android.net.Uri
import android.os.Bundle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsDynamicProviderTest {

    /**
     * Only exported varies between the tests. The authority must be the provider's own, so that
     * URIs built from AUTHORITY match it.
     */
    private fun provider(exported: Boolean): LauncherSettingsDynamicProvider {
        val info = ProviderInfo()
        info.authority = LauncherSettingsDynamicProvider.AUTHORITY
        info.packageName = "com.android.launcher"
        info.exported = exported
        info.grantUriPermissions = true
        return Robolectric.buildContentProvider(LauncherSettingsDynamicProvider::class.java).create(info).get()
    }

    @Test
    fun answersQueriesAndCalls() {
        val provider = provider(true)
        val base = "content://" + LauncherSettingsDynamicProvider.AUTHORITY
        assertEquals("vnd.android.cursor.dir/preference", provider.getType(Uri.parse("$base/preference")))
        val cursor = provider.query(Uri.parse("$base/preference"), null, null, null, null)!!
        // The cursor has the full preference column set but no rows. The category query with
        // selection argument "k" is likewise empty.
        assertEquals(PreferenceBean.sCOLUMNPREFERENCE.size, cursor.columnCount)
        assertEquals(0, cursor.count)
        assertEquals(0, provider.query(Uri.parse("$base/category"), null, null, arrayOf("k"), null)!!.count)
        assertNull(provider.call("onCreate", null, Bundle()))
        // The known method onCreate returns null, while an unknown method gets a bundle whose
        // block flag is true.
        assertTrue(provider.call("unknown", null, Bundle())!!.getBoolean("block"))
    }

    @Test
    fun unexportedProviderIsNotAttached() {
        assertNull(provider(false).context)
    }
}
