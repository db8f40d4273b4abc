/*
 * Checks DrsRuntime initialised in a plain application. init yields standalone channel mode with
 * the application itself as the storage context. The SDK version name set before init keeps its
 * last non-empty value.
 */
package com.oplus.drs.base

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DrsRuntimeTest {

    @Test
    fun aHostAppRunsStandaloneWithItsOwnStorageAndSetVersion() {
        val app = RuntimeEnvironment.getApplication()
        DrsRuntime.setSdkVersionName("3.1")
        // An empty name is ignored.
        DrsRuntime.setSdkVersionName("")
        DrsRuntime.init(app)
        assertEquals(ChannelMode.STANDALONE, DrsRuntime.channelMode())
        assertEquals("3.1", DrsRuntime.getSdkVersionName())
        assertSame(app, DrsRuntime.storageContext())
    }
}
