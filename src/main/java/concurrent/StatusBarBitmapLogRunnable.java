/*
 * Shares one reference to Dispatchers.IO, the coroutine pool meant for blocking calls.
 */
package concurrent;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

/** Where short blocking work (a vibration) runs off the main thread. */
public class StatusBarBitmapLogRunnable {
    public static final CoroutineDispatcher dispatcher = Dispatchers.getIO();
}
