/*
 * Receives a notification payload as a possibly null Bundle.
 */
package garsatia.app

import android.os.Bundle

public interface GarsatiaNotifyCallback {

    public fun callback(bundle: Bundle?)
}
