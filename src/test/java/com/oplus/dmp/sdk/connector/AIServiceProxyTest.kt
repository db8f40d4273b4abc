/*
 * Checks that AIServiceProxy reads status flags by calling a content provider on the search
 * server's authority. A missing provider or an empty reply reads as false. SearchServer is
 * registered on that authority midway through the test. It answers only the aisearch method for
 * the need-download-model query, wrapping the flag two bundles deep, and returns null for
 * everything else.
 */
package com.oplus.dmp.sdk.connector

import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import android.os.Bundle
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AIServiceProxyTest {

    class SearchServer : ContentProvider() {
        override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
            // Any other method or query gets null, which the proxy must read as false.
            if (method != "aisearch" || extras?.getString(AIServiceProxy.ARG_METHOD) != AIServiceProxy.METHOD_IS_NEED_DOWNLOADMODEL) {
                return null
            }
            // The flag is true so that a positive read can only come from this reply, unlike the
            // false read on failure.
            val answer = Bundle().apply { putBoolean(AIServiceProxy.ARG_IS_NEED_DOWNLOADMODEL, true) }
            // The response body sits under "data" and holds the answer under "data" again.
            return Bundle().apply { putBundle("data", Bundle().apply { putBundle(AIServiceProxy.ARG_DATA, answer) }) }
        }

        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun statusCallsAskTheSearchServerAndReadFalseWithoutIt() {
        // Without the server the call fails and the status reads as false.
        assertFalse(AIServiceProxy().isNeedDownloadModel)
        Robolectric.setupContentProvider(SearchServer::class.java, "com.oplus.dmp.server")
        assertTrue(AIServiceProxy().isNeedDownloadModel)
        // Another api method gets no body from the server, which is a failure too.
        assertFalse(AIServiceProxy().isModelDownloading)
    }
}
