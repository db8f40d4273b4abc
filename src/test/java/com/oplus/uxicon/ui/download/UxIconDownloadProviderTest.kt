/*
 * Drives UxIconDownloadManager's blocking requests through the provider's download callback. Each
 * test starts the provider, which starts the manager. A worker thread then blocks in a Locked call
 * while the test thread sends callbacks through provider.call. pendingRequests is where the two
 * threads meet: the test polls it to learn that the worker is waiting. Every test ends by calling
 * destroy on the manager.
 */
package com.oplus.uxicon.ui.download

import android.os.Bundle
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UxIconDownloadProviderTest {

    /**
     * Sends one callback whose EXTRA_DATA is a JSON list holding a single package entry. eventId
     * picks the channel, so the same package and state can be sent on different channels.
     */
    private fun callback(provider: UxIconDownloadProvider, eventId: Int, pkg: String, state: Int) {
        val extras = Bundle()
        extras.putInt(UxIconRemoteService.EXTRA_EVENT_ID, eventId)
        extras.putString(UxIconRemoteService.EXTRA_DATA,
            """{"code":0,"list":[{"packageName":"$pkg","downloadState":$state}]}""")
        provider.call(UxIconDownloadProvider.METHOD_UXDESIGN_DOWNLOAD_CALLBACK, null, extras)
    }

    @Test
    fun downloadCallbackAnswersTheWaitingRequest() {
        val context = RuntimeEnvironment.getApplication()
        // Made as the process starts, the provider starts the download manager
        val provider = Robolectric.setupContentProvider(UxIconDownloadProvider::class.java)
        var result: DownloadItem? = null
        // Runs on its own thread because getDownloadResultLocked blocks until a matching callback
        // arrives or the 5000 ms limit passes.
        val waiter = Thread { result = UxIconDownloadManager.getDownloadResultLocked(context, "com.a", 5000L) }
        waiter.start()
        // Waits until the request is registered, so that none of the callbacks below is sent
        // before it is waiting.
        while (UxIconDownloadManager.pendingRequests.isEmpty()) Thread.sleep(10)
        // Progress and other packages' results leave the request waiting.
        callback(provider, DOWNLOAD_STATES_CHANGE_ID, "com.a", DownloadItem.DOWNLOAD_STATE_PROGRESS_CHANGE)
        callback(provider, DOWNLOAD_STATES_CHANGE_ID, "com.b", DownloadItem.DOWNLOAD_STATE_SUCCESS)
        callback(provider, CHECK_UPDATE_ID, "com.a", DownloadItem.DOWNLOAD_STATE_SUCCESS)
        // Only this callback, with a failed state for com.a on DOWNLOAD_STATES_CHANGE_ID, is
        // expected to release the waiter and hand it its item.
        callback(provider, DOWNLOAD_STATES_CHANGE_ID, "com.a", DownloadItem.DOWNLOAD_STATE_FAILED)
        waiter.join(5000L)
        assertEquals("com.a", result?.packageName)
        assertEquals(DownloadItem.DOWNLOAD_STATE_FAILED, result?.downloadState)
        UxIconDownloadManager.destroy(context)
    }

    @Test
    fun requestWithoutAnswerTimesOutEmpty() {
        val context = RuntimeEnvironment.getApplication()
        Robolectric.setupContentProvider(UxIconDownloadProvider::class.java)
        // No callback is sent, so the 50 ms wait ends with null, and the request must not stay
        // behind in pendingRequests.
        assertNull(UxIconDownloadManager.getDownloadResultLocked(context, "com.a", 50L))
        assertEquals(0, UxIconDownloadManager.pendingRequests.size)
        UxIconDownloadManager.destroy(context)
    }

    @Test
    fun updateChecksAreCachedUnlessADownloadStarts() {
        val context = RuntimeEnvironment.getApplication()
        val provider = Robolectric.setupContentProvider(UxIconDownloadProvider::class.java)
        val config = com.oplus.uxicon.helper.IconConfig().apply { theme = 7 }
        // Runs checkIconDownloadingLocked on a worker thread. With a non-null requireDownload, the
        // helper answers on CHECK_UPDATE_ID once the request is pending. With null it sends
        // nothing, so any result has to come without a callback.
        fun check(pkg: String, requireDownload: Boolean?): Boolean {
            var result = false
            val waiter = Thread { result = UxIconDownloadManager.checkIconDownloadingLocked(context, pkg, config, 5000L) }
            waiter.start()
            if (requireDownload != null) {
                while (UxIconDownloadManager.pendingRequests.isEmpty()) Thread.sleep(10)
                val extras = Bundle()
                extras.putInt(UxIconRemoteService.EXTRA_EVENT_ID, CHECK_UPDATE_ID)
                extras.putString(UxIconRemoteService.EXTRA_DATA,
                    """{"code":0,"list":[{"packageName":"$pkg","requireDownload":$requireDownload}]}""")
                provider.call(UxIconDownloadProvider.METHOD_UXDESIGN_DOWNLOAD_CALLBACK, null, extras)
            }
            waiter.join(5000L)
            return result
        }
        // Empties RequestCache so that the first check for com.c really goes out.
        RequestCache.clear()
        assertEquals(false, check("com.c", false))
        // Answered from the cache: no request goes out and none waits.
        val start = System.currentTimeMillis()
        assertEquals(false, check("com.c", null))
        // Without a cache hit the worker would wait its full 5000 ms, so finishing under 2000 ms
        // shows the answer came from the cache.
        assertTrue(System.currentTimeMillis() - start < 2000L)
        assertEquals(true, check("com.d", true))
        // A started download is not cached, so the next check asks again.
        assertEquals(false, check("com.d", false))
        UxIconDownloadManager.destroy(context)
    }
}
