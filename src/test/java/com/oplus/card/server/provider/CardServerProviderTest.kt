/*
 * Exercises the card channel's content provider end to end. A business server is created on the
 * provider's authority, and a client proxy queues commands. The client side is played by calling
 * the provider's pull and callback methods. commands decodes the parcelled command list from a
 * pull result into (type, callbackId, params). setUp and tearDown start and destroy ServerChannel
 * so each test gets a fresh channel. Further tests check that callers without the permission get a
 * deny response from both providers, and that an unknown server or client gets nothing.
 */
package com.oplus.card.server.provider

import android.app.Application
import android.os.Bundle
import android.os.Parcel
import org.robolectric.RuntimeEnvironment
import com.oplus.channel.server.ClientConfig
import com.oplus.channel.server.ServerChannel
import com.oplus.channel.server.provider.ChannelServerProvider
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import com.oplus.card.garsatia.provider.CardServerProvider as GarsatiaCardServerProvider

@RunWith(RobolectricTestRunner::class)
class CardServerProviderTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    /**
     * The client name used for pulls; it must match the name given to createClientProxy for the
     * queued commands to be found.
     */
    private val client = "card_service_launcher"

    @Before
    fun setUp() {
        ServerChannel.initChannel(app)
    }

    @After
    fun tearDown() {
        ServerChannel.destroyServer()
    }

    /**
     * A new provider instance is set up for each call, so the second pull seeing the observe shows
     * the commands are kept in the channel, not in the provider.
     */
    private fun provider(): ChannelServerProvider =
        Robolectric.setupContentProvider(CardServerProvider::class.java, CardServerProvider.PROVIDER_AUTHORITY)

    /** Reads the command list as CommandDataManager writes it: (type, callbackId, params) per command. */
    private fun commands(result: Bundle?): List<Triple<Int, String?, ByteArray>> {
        val bytes = result!!.getByteArray("RESULT_COMMAND_LIST")!!
        val p = Parcel.obtain()
        p.unmarshall(bytes, 0, bytes.size)
        p.setDataPosition(0)
        p.readInt()
        // Each field is read after skipping one int, and one more int is skipped at the end of
        // each entry; the reads must stay in step with the writer's layout, since one missing skip
        // shifts every later field.
        return List(p.readInt()) {
            p.readInt(); val type = p.readInt()
            p.readInt(); val id = p.readString()
            p.readInt(); val params = ByteArray(p.readInt()); p.readByteArray(params)
            p.readInt()
            Triple(type, id, params)
        }.also { p.recycle() }
    }

    @Test
    fun clientPullsCommandsAndAnswersThroughTheProvider() {
        // Without this grant the provider answers permission_deny, as the next test shows.
        shadowOf(app).grantPermissions(CardServerProvider.PROVIDER_PERMISSION)
        val server = ServerChannel.createBusinessServer(CardServerProvider.PROVIDER_AUTHORITY)
        val proxy = server.createClientProxy(client, ClientConfig("com.client", "com.client.provider", "Service", 0))
        var received: ByteArray? = null
        proxy.observe("card:1", byteArrayOf(7), { received = it })
        proxy.request(byteArrayOf(1, 2))

        val pulled = commands(provider().call(ChannelServerProvider.METHOD_PULL, client, null))
        // The request (type 0, empty id) comes before the observe (type 2, card:1) even though
        // observe was called first.
        assertEquals(listOf(0 to "", 2 to "card:1"), pulled.map { it.first to it.second })
        assertArrayEquals(byteArrayOf(1, 2), pulled[0].third)
        // The request was taken; the observe stays for the next pull.
        assertEquals(listOf(2), commands(provider().call(ChannelServerProvider.METHOD_PULL, client, null)).map { it.first })

        // The callback id routes the data to the observer registered under card:1, whose lambda
        // stores it in received.
        provider().call(ChannelServerProvider.METHOD_CALLBACK, client, Bundle().apply {
            putString(ChannelServerProvider.KEY_CALLBACK_ID, "card:1")
            putByteArray(ChannelServerProvider.KEY_DATA, byteArrayOf(9))
        })
        // The callback runs on the channel's work thread.
        shadowOf(com.oplus.channel.server.utils.WorkHandler.instance.looper).idle()
        assertArrayEquals(byteArrayOf(9), received)
    }

    @Test
    fun callersWithoutThePermissionAreDenied() {
        ServerChannel.createBusinessServer(CardServerProvider.PROVIDER_AUTHORITY)
        // The garsatia provider has no server on its authority yet still answers permission_deny,
        // so its permission check comes before the server lookup.
        assertEquals("permission_deny", provider().call(ChannelServerProvider.METHOD_PULL, client, null)!!.getString("response"))
        val garsatia = Robolectric.setupContentProvider(GarsatiaCardServerProvider::class.java, GarsatiaCardServerProvider.PROVIDER_AUTHORITY)
        assertEquals("permission_deny", garsatia.call(ChannelServerProvider.METHOD_PULL, client, null)!!.getString("response"))
    }

    @Test
    fun unknownServerOrClientGivesNothing() {
        shadowOf(app).grantPermissions(CardServerProvider.PROVIDER_PERMISSION)
        // Before any business server exists the call returns null; once one exists, an unknown
        // client gets an empty bundle instead.
        assertNull(provider().call(ChannelServerProvider.METHOD_PULL, client, null))
        ServerChannel.createBusinessServer(CardServerProvider.PROVIDER_AUTHORITY)
        assertTrue(provider().call(ChannelServerProvider.METHOD_PULL, "nobody", null)!!.isEmpty)
    }
}
