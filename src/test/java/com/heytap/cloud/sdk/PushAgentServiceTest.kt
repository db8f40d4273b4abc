/*
 * Binds a PushAgentService subclass through a Messenger and checks which push payloads reach
 * onPushDataTransparent, depending on whether the calling uid maps to the cloud package. Push
 * records each payload it receives in arrival order. The test maps uid 10099 to the installed
 * package and sends a data message (what 64) and a what 63 message from that uid. It then sends
 * another 64 from uid 12345 and idles the main looper before checking that one payload arrived.
 */
package com.heytap.cloud.sdk

import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Bundle
import android.os.Looper
import android.os.Message
import android.os.Messenger
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushAgentServiceTest {

    class Push : PushAgentService() {
        val data = ArrayList<String?>()
        override fun onPushDataTransparent(data: String?) {
            this.data.add(data)
        }
    }

    @Test
    fun pushMessagesFromTheCloudAppOnlyReachTheService() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.heytap.cloud" })
        // Calls come in from the cloud app's uid.
        shadowOf(app.packageManager).setPackagesForUid(10099, "com.heytap.cloud")
        org.robolectric.shadows.ShadowBinder.setCallingUid(10099)
        val service = Robolectric.buildService(Push::class.java).create().get()
        val messenger = Messenger(service.onBind(Intent()))
        messenger.send(Message.obtain(null, 64).apply {
            data = Bundle().apply { putString("key_push_transparent_data", "{\"sync\":1}") }
        })
        messenger.send(Message.obtain(null, 63))
        // Another app's push is dropped.
        org.robolectric.shadows.ShadowBinder.setCallingUid(12345)
        messenger.send(Message.obtain(null, 64))
        // The sent messages are handled on the main looper, so this idle runs them before the list
        // is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("{\"sync\":1}"), service.data)
    }
}
