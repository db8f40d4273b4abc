/*
 * Checks the coverage hooks. Setting up CoverageContentProvider registers the shared
 * CoverageBroadcast.coverageReceiver for the collect action, and a delete broadcast handed to that
 * receiver unregisters it. A collect broadcast to CollectionReceiver writes a config file.
 * coverageReceivers keeps the application's registered receivers that are that same instance, so
 * counts before and after the delete show registration and removal.
 */
package com.oplus.autotest.coverageLib

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CoverageTest {

    private fun coverageReceivers() = shadowOf(RuntimeEnvironment.getApplication()).registeredReceivers
        .filter { it.broadcastReceiver === CoverageBroadcast.coverageReceiver }

    @Test
    fun providerRegistersTheReceiverWhichDelRemoves() {
        val provider = Robolectric.setupContentProvider(CoverageContentProvider::class.java)
        assertNull(provider.query(android.net.Uri.parse("content://com.android.launcher.coverage"), null, null, null, null))
        val registered = coverageReceivers()
        assertEquals(1, registered.size)
        assertTrue(registered[0].intentFilter.hasAction("android.intent.action.COVERAGE_COLLECT"))

        // Called directly rather than broadcast, so the unregistration must come from onReceive
        // itself.
        CoverageBroadcast.coverageReceiver.onReceive(RuntimeEnvironment.getApplication(), Intent("android.intent.action.COVERAGE_DEL"))
        assertTrue(coverageReceivers().isEmpty())
    }

    @Test
    fun collectSavesTheDeviceConfig() {
        val context = RuntimeEnvironment.getApplication()
        val config = File(context.filesDir, "Documents/CoverageConfig.json")
        CollectionReceiver().onReceive(context, Intent("android.intent.action.COVERAGE_COLLECT").putExtra("caseId", "c1"))
        // onReceive may return before the file exists, so the test polls every 20 ms for up to 5
        // seconds; if the file never appears, readText throws and the test fails.
        val deadline = System.currentTimeMillis() + 5000
        while (!config.exists() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue(config.readText().contains("\"config\""))
    }
}
