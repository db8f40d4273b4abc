/*
 * Tells whether the calling thread runs the main looper; a thread without a looper gets false.
 */
package sdkutils

import android.os.Looper

object MainThreadChecker {
    fun isMainTread(): Boolean = Looper.getMainLooper() == Looper.myLooper()
}
