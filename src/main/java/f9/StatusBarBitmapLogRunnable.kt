/*
 * A shared mutable holder, null until set, so readers must handle null.
 */
package f9

import android.content.res.AssetManager

/**
 * Holds the asset manager the delete effect reads its files from; the delete view sets it.
 */
object StatusBarBitmapLogRunnable {
    @JvmStatic
    var assetManager: AssetManager? = null
}
