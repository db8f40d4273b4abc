/*
 * Loads a gadget and a notification through their seedling implementations and checks the data
 * path from the seedling SDK to the app's data callbacks. Each test builds a Configuration whose
 * entrance type matches the seedling manager it later posts to: 4 for the gadget, 16 for the
 * notification. It then attaches a data callback, calls load and drains the main looper. Posting
 * SeedlingUIData for the service id reaches onReceiveData as ResultData. Without a seedling
 * configuration, load fails with code 1009 instead.
 */
package garsatia.app.seedling

import android.content.Context
import android.os.Looper
import android.view.View
import com.oplus.seedling.sdk.SeedlingSdk
import com.oplus.seedling.sdk.seedling.SeedlingUIData
import garsatia.app.Gadget
import garsatia.app.GadgetDataCallback
import garsatia.app.Notification
import garsatia.app.NotificationDataCallback
import garsatia.app.OnLoadCallback
import garsatia.app.bean.Configuration
import garsatia.app.bean.GadgetViewInfo
import garsatia.app.bean.ResultData
import garsatia.app.manager.ServiceManagerProxy
import garsatia.app.notification.NotificationViewInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import p7.ContextProxy

@RunWith(RobolectricTestRunner::class)
class GadgetNotificationImplTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * withSeedling = false leaves out the seedling configuration, and that is the only difference
     * in the 1009 failure test.
     */
    private fun configuration(entranceType: Int, withSeedling: Boolean = true) = Configuration.Builder()
        .entrance(entranceType)
        .apply { if (withSeedling) seedlingConfiguration(SeedlingConfiguration(SeedingEngineType.Standard)) }
        .build()

    /**
     * Records the outcome of load: the loaded view on success, or only the error code on failure,
     * with the message dropped.
     */
    private class Load : OnLoadCallback {
        var view: View? = null
        var error: Int? = null
        override fun onSuccess(view: View) { this.view = view }
        override fun onError(code: Int, message: String) { error = code }
    }

    @Test
    fun gadgetLoadsSeedlingAndPassesItsData() {
        val config = configuration(4)
        val gadget = GadgetImpl(context, GadgetViewInfo(serviceId = "weather"), config, ServiceManagerProxy(ContextProxy(context), config))
        val received = mutableListOf<ResultData>()
        gadget.setDataCallback(object : GadgetDataCallback {
            override fun onReceiveData(service: Gadget, data: ResultData) { received += data }
        })
        val load = Load()
        gadget.load(load)
        // Drains the main looper so that load work posted there has run before the view is
        // checked.
        shadowOf(Looper.getMainLooper()).idle()

        assertSame(gadget.getView(), load.view)
        // The des field arrives as the ResultData content: des 20° gives content 20°.
        SeedlingSdk.gainSeedlingManager(4)!!.postData("weather", SeedlingUIData(title = "Sunny", des = "20°"))
        assertEquals("20°", received.single().content)
        // After onDestroy the callback no longer fires, so the second post, Rain, leaves the list
        // at one item.
        gadget.onDestroy()
        SeedlingSdk.gainSeedlingManager(4)!!.postData("weather", SeedlingUIData(title = "Rain"))
        assertEquals(1, received.size)
    }

    @Test
    fun notificationLoadsSeedlingAndPassesItsData() {
        val config = configuration(16)
        val notification = NotificationImpl(context, NotificationViewInfo(size = 2, serviceId = "music"), config, ServiceManagerProxy(ContextProxy(context), config))
        val received = mutableListOf<ResultData>()
        notification.setDataCallback(object : NotificationDataCallback {
            override fun onReceiveData(service: Notification, data: ResultData) { received += data }
        })
        val load = Load()
        notification.load(load)
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(load.view != null)
        SeedlingSdk.gainSeedlingManager(16)!!.postData("music", SeedlingUIData(title = "Song"))
        // For the notification, the posted title becomes ResultData.title: Song in, Song out.
        assertEquals("Song", received.single().title)
    }

    @Test
    fun loadWithoutSeedlingEngineFailsWith1009() {
        val config = configuration(4, withSeedling = false)
        val load = Load()
        // No looper drain here: onError has already been called with 1009 by the time load
        // returns.
        GadgetImpl(context, GadgetViewInfo(), config, ServiceManagerProxy(ContextProxy(context), config)).load(load)
        assertEquals(1009, load.error)
    }
}
