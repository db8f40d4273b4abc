/*
 * Checks how ServiceManagerProxy handles card lifecycle messages and super-channel cards under
 * Robolectric. One test sends actions for two cards through a render-mode proxy. It expects a step
 * recorded only on the VHTrackerRegistry tracker that already exists, no new tracker and no client
 * proxy manager. The other test brings up the launcher's server channel and observes a card that
 * supports the super channel. It then expects SuperChannelProxyManager to hold a client proxy for
 * that card's component. Both tests run inside runBlocking, so the proxy calls complete before the
 * assertions.
 */
package garsatia.app.manager

import android.content.Context
import garsatia.app.SuperChannelProxyManager
import garsatia.app.bean.CardCategory
import garsatia.app.bean.CardViewInfo
import garsatia.app.bean.Configuration
import garsatia.app.bean.Entrance
import garsatia.app.bean.Mode
import garsatia.app.manager.model.CardAction
import garsatia.app.nano.UIDataProto
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import p7.ContextProxy
import t7.VHTrackerRegistry

@RunWith(RobolectricTestRunner::class)
class ServiceManagerProxyTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Only the first test uses this proxy with entrance 2 and RENDER mode; the second test builds
     * its own proxy without setting a mode.
     */
    private val config = Configuration.Builder().entrance(2).setMode(Mode.RENDER).build()
    private val proxy = ServiceManagerProxy(ContextProxy(context), config)

    @Test
    fun lifecycleStepsAreTrackedOnExistingTrackerOnlyAndRenderModeSendsNothing() = runBlocking {
        // The tracker key joins the card's numbers 5, 9 and 2 with &, as the card below shows.
        // Creating the tracker here makes it exist before any message is sent.
        val tracked = VHTrackerRegistry.getInstance().getOrCreateVHTracker("5&9&2")!!
        val card = CardViewInfo(Entrance.LAUNCHER, 5, 9, 2, CardCategory.values().first(), 1)
        // Three messages follow: an update_data step for the tracked card, a create step for a
        // copy with cardId 8 whose key has no tracker, and action 3 with no parameters.
        proxy.sendMessageToCardServer(CardAction(2, mutableMapOf("life_circle" to "update_data")), card, "k")
        proxy.sendMessageToCardServer(CardAction(2, mutableMapOf("life_circle" to "create")), card.copy(cardId = 8), "k")
        proxy.sendMessageToCardServer(CardAction(3), card, "k")

        // Exactly one step is expected, and the create message must not make a tracker for key
        // 5&8&2. Render mode must also leave the proxy without a client proxy manager.
        assertEquals(listOf(Triple(300, 22, false)), tracked.processes)
        assertNull(VHTrackerRegistry.getInstance().vhTrackerMap.value["5&8&2"])
        assertNull(proxy.clientProxyManager)
    }

    @Test
    fun aSuperChannelCardGetsItsClientProxyOnceTheLauncherChannelIsUp() = runBlocking {
        val channel = ClientProxyManager.getInstance(Entrance.LAUNCHER)
        // The launcher channel is a per-entrance instance, so finally destroys it to keep its
        // state out of other tests.
        channel.initServerChannel(ContextProxy(context))
        try {
            val launcherProxy = ServiceManagerProxy(ContextProxy(context), Configuration.Builder().entrance(2).build())
            val card = CardViewInfo(Entrance.LAUNCHER, 5, 9, 2, CardCategory.values().first(), 1).apply {
                packageName = "com.example.weather"
                componentName = "com.example.weather.WeatherCard"
                supportSuperChannel = true
            }
            // Observing a card with supportSuperChannel set is what should register its client
            // proxy. The empty lambda and JSONObject fill the callback and object arguments.
            launcherProxy.observeWithCallbackId("5&9&2", UIDataProto::class.java, {}, JSONObject(), card, launcherProxy, "k")

            // The name comes from the card's component name and entrance 2, so the lookup targets
            // the proxy registered for that card.
            val name = SuperChannelProxyManager.getClientProxyName("com.example.weather.WeatherCard", 2)
            assertNotNull(SuperChannelProxyManager.getClientProxy(name, 2, card))
        } finally {
            channel.destroyServerChannel()
        }
    }
}
