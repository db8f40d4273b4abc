/*
 * Checks under Robolectric that a CallbackProvider built by setupContentProvider forwards a
 * PROVIDER_CALLBACK call to the handler registered for its class on the shared callbackDispatcher.
 * The handler receives the provider itself as receiver and the very extras bundle passed in. Any
 * other method name reaches no handler, and both calls return null.
 */
package androidx.remotecallback

import android.os.Bundle
import callback.StatusBarBitmapLogRunnable
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CallbackProviderTest {

    @Test
    fun providerCallbackGoesToTheRegisteredHandler() {
        val provider = Robolectric.setupContentProvider(CallbackProvider::class.java)
        var received: Bundle? = null
        StatusBarBitmapLogRunnable.callbackDispatcher.registerHandler(CallbackProvider::class.java) { _, receiver, args ->
            assertSame(provider, receiver)
            received = args
        }
        val extras = Bundle()
        assertNull(provider.call("androidx.remotecallback.method.PROVIDER_CALLBACK", null, extras))
        assertSame(extras, received)

        // Reset so the last assertion can tell whether the "other" call reached the handler;
        // otherwise the first call's bundle would still be held.
        received = null
        assertNull(provider.call("other", null, extras))
        assertNull(received)
    }
}
