/*
 * Checks the channel's server side without a provider. requestOnce queues a command under a
 * generated id whose callback fires once. Repeated observes and stops leave one queued command
 * each. Servers are unique per authority and need an initialised channel. pending reads what the
 * client would pull from CommandDataManager's cache, and idle drains WorkHandler's looper, where
 * the callbacks run.
 */
package com.oplus.channel.server

import com.oplus.channel.server.data.CommandDataManager
import com.oplus.channel.server.utils.WorkHandler
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ChannelServerTest {
    private val authority = "test.channel.server"
    private val config = ClientConfig("com.client", "com.client.provider", "Service", 0)

    @Before
    fun setUp() {
        ServerChannel.initChannel(RuntimeEnvironment.getApplication())
    }

    @After
    fun tearDown() {
        ServerChannel.destroyServer()
    }

    private fun idle() = shadowOf(WorkHandler.instance.looper).idle()

    /** The commands the client would get on its next pull, as (type, callbackId). */
    private fun pending(client: String) =
        CommandDataManager.queryCacheCommandData(client)!!.let { it.pendingCommandList + it.observerList }
            .map { it.methodType to it.callbackId }

    @Test
    fun oneShotRequestAnswersOnceUnderAGeneratedId() {
        val proxy = ServerChannel.createBusinessServer(authority).createClientProxy("once", config)
        val answers = mutableListOf<Int>()
        proxy.requestOnce("default", byteArrayOf(1), { answers += it.size }, 0)
        // single() also asserts that the one-shot request is the only command pending for this
        // client.
        val id = pending("once").single().second
        assertTrue(id.startsWith("SEQ_ID_"))

        proxy.runCallback(id, byteArrayOf(1, 2))
        // A second answer under the same id must not reach the callback, so after idling only the
        // first size, 2, is recorded.
        proxy.runCallback(id, byteArrayOf(1, 2, 3))
        idle()
        assertEquals(listOf(2), answers)
    }

    @Test
    fun stopObserveQueuesOneStopAndRepeatObserveKeepsOneCommand() {
        val proxy = ServerChannel.createBusinessServer(authority).createClientProxy("obs", config)
        val first: (ByteArray) -> Unit = {}
        val second: (ByteArray) -> Unit = {}
        proxy.observe("card:7", null, first)
        proxy.observe("card:7", null, second)
        // Both observes use the same id, and only one type-2 command for card:7 is left queued.
        assertEquals(listOf(2 to "card:7"), pending("obs"))

        // Stopping by callback leaves one type-4 command for card:7 in place of the observe, and
        // the repeated stop adds no second one.
        proxy.stopObserve(second)
        proxy.stopObserve(second)
        assertEquals(listOf(4 to "card:7"), pending("obs"))
    }

    @Test
    fun serversAreUniqueAndNeedAnInitialisedChannel() {
        val server = ServerChannel.createBusinessServer(authority)
        // A second server on the same authority throws; destroying returns true once, then false
        // when nothing is left.
        assertThrows(IllegalStateException::class.java) { ServerChannel.createBusinessServer(authority) }
        assertTrue(ServerChannel.destroyBusinessServer(authority))
        assertFalse(ServerChannel.destroyBusinessServer(authority))

        // Once the whole channel is destroyed, a server created earlier can no longer make
        // proxies.
        ServerChannel.destroyServer()
        assertThrows(IllegalStateException::class.java) { server.createClientProxy("late", config) }
    }
}
