/*
 * Base of the store launchers. start reports whether a store was started, and this default always
 * answers false.
 */
package storelauncher;

import android.content.Context;

import java.util.Map;

public class DefaultStoreParams {
    public DefaultStoreParams() {
    }

    /**
     * Hands the request (scheme, host, package and download fields) to the app store. No store
     * takes requests in this build, so none is started.
     */
    public boolean start(Context context, Map<String, Object> params) {
        return false;
    }
}
