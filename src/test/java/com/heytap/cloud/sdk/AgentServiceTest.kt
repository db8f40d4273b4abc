/*
 * Checks the messenger binding of AgentService for the cloud app. Agent is a minimal subclass that
 * returns fixed values and records backup results in backedUp. installCloudApp makes the calling
 * uid belong to the cloud package, so onBind returns a binder. send delivers one message carrying
 * a reply messenger, then drains the main looper, the agent's sync-file thread, and the main
 * looper again, so replies posted back from the worker arrive. The tests cover the dirty-data
 * reply, the digest check on backup files, the recovery round trip, and a null bind without the
 * cloud package.
 */
package com.heytap.cloud.sdk

import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import androidx.compose.ui.platform.UriDigest
import com.google.gson.JsonArray
import com.heytap.cloud.sdk.account.Account
import com.heytap.cloud.sdk.order.Operation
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
class AgentServiceTest {

    class Agent : AgentService() {
        /**
         * Filled only by processBackupResultFromServer, one "prefix:id" entry per array element.
         */
        val backedUp = ArrayList<String>()
        override fun cancel(account: Account?) {}
        override fun getAllData(account: Account?): Bundle? = null
        override fun getAppAuthorizationStatus(z: Boolean) = true
        override fun getDirtyData(account: Account?): Bundle? = null
        override fun getManifestConfig(str: String?): Bundle? = null
        override fun getMetaDataCount(account: Account?) = "0"
        override fun getMetaDataVersion(account: Account?) = "0"
        override fun getModuleName() = "launcher"
        override fun getNotSyncMetaDataCount(account: Account?) = 0
        override fun getSupportModule(): Bundle? = null
        override fun getUrlAndVersion(account: Account?, bundle: Bundle?): Bundle? = null
        /**
         * This fixed true is what the reply to message 2 reports under has_dirty_data.
         */
        override fun hasDirtyData(account: Account?) = true
        override fun isCanCloseSyncSwitch(account: Account?) = 0
        override fun isLocalDataClear() = false
        override fun onAccountLogin(account: Account?) {}
        override fun onAccountLogout(z: Boolean, account: Account?) {}
        override fun onConfigInfo(account: Account?, str: String?) = true
        override fun onGetSqence(account: Account?, str: String?, i: Int): ArrayList<Operation>? = null
        override fun onMetaDataBackupEnd(bundle: Bundle?, account: Account?) {}
        override fun onMetaDataBackupStart(bundle: Bundle?, account: Account?) {}
        override fun onMetaDataRecoveryEnd(bundle: Bundle?, account: Account?) = true
        override fun onMetaDataRecoveryStart(bundle: Bundle?, account: Account?) {}
        override fun onSyncSwitchStatusChange(z: Boolean) {}
        override fun processBackupResultFromServer(str: String?, jsonArray: JsonArray, account: Account?) {
            // Each element must be an object with a string "id"; with prefix "add" the test array
            // gives "add:a" and "add:b".
            jsonArray.forEach { backedUp.add(str + ":" + it.asJsonObject["id"].asString) }
        }
        /**
         * Returns the input unchanged, so recovery writes back exactly the array it was given.
         */
        override fun processRecoveryDataFromServer(str: String?, jsonArray: JsonArray?, account: Account?): JsonArray? = jsonArray
    }

    private fun installCloudApp() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.heytap.cloud" })
        // Calls come in from the cloud app's uid.
        shadowOf(app.packageManager).setPackagesForUid(10099, "com.heytap.cloud")
        org.robolectric.shadows.ShadowBinder.setCallingUid(10099)
    }

    private fun send(agent: Agent, what: Int, data: Bundle, replies: MutableList<Message>) {
        val reply = Messenger(object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                // The message is copied because the looper recycles the original once
                // handleMessage returns.
                replies.add(Message.obtain(msg))
            }
        })
        val messenger = Messenger(agent.onBind(Intent()))
        messenger.send(Message.obtain(null, what, 1, 0).apply { setData(data); replyTo = reply })
        // The main looper runs the incoming message, the worker thread does the file work, and the
        // main looper then delivers any reply it posted; dropping a step loses replies.
        shadowOf(Looper.getMainLooper()).idle()
        shadowOf(agent.mSyncFileThread.looper).idle()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun cloudAppMessagesReachTheAgentAndAreAnswered() {
        installCloudApp()
        val agent = Robolectric.buildService(Agent::class.java).create().get()
        val replies = ArrayList<Message>()
        // Message 2 carrying method_key k1 gets exactly one reply with the same what, echoing the
        // key.
        send(agent, 2, Bundle().apply { putString("method_key", "k1") }, replies)
        assertEquals(1, replies.size)
        assertEquals(2, replies[0].what)
        assertTrue(replies[0].data.getBoolean("has_dirty_data"))
        assertEquals("k1", replies[0].data.getString("method_key"))

        // Backup results are read from the file the bundle names once its digest matches.
        val file = File(agent.filesDir, "added.json").apply { writeText("""[{"id":"a"},{"id":"b"}]""") }
        val uri = Uri.fromFile(file)
        // The digest here does not match the file, so the file is never parsed and backedUp stays
        // empty.
        val bad = Bundle().apply { putString("add_metadata_uri", uri.toString()); putString("add_metadata_md5", "00") }
        send(agent, 4, bad, replies)
        assertTrue(agent.backedUp.isEmpty())
        // The digest is computed over the same Uri, so the check passes and both ids are recorded.
        val good = Bundle().apply { putString("add_metadata_uri", uri.toString()); putString("add_metadata_md5", UriDigest.md5Of(agent, uri)) }
        send(agent, 4, good, replies)
        assertEquals(listOf("add:a", "add:b"), agent.backedUp)

        // Recovery data goes back through the agent into a new file with its digest.
        val recovered = agent.processRecoveryDataFromServer(good, null)!!
        val resultUri = Uri.parse(recovered.getString("add_metadata_uri"))
        // The file holds the same JSON because Agent returns the array it receives.
        assertEquals("""[{"id":"a"},{"id":"b"}]""", File(resultUri.path!!).readText())
        assertEquals(UriDigest.md5Of(agent, resultUri), recovered.getString("add_metadata_md5"))
    }

    @Test
    fun withoutTheCloudAppNothingBinds() {
        // Without installCloudApp the calling uid maps to no cloud package, so the bind is
        // refused.
        val agent = Robolectric.buildService(Agent::class.java).create().get()
        assertNull(agent.onBind(Intent()))
    }
}
