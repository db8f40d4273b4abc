// Stand-in for the phone maker's framework background freezer (com.oplus.app.OplusHansFreezeManager):
// the launcher asks it to hold off freezing apps during gestures and tells it which card
// providers are visible. Without the framework service the stand-in logs the requests.
package com.oplus.app;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import java.util.List;

public final class OplusHansFreezeManager {
    private static final String TAG = "OplusHansFreezeManager";
    private static final OplusHansFreezeManager INSTANCE = new OplusHansFreezeManager();

    private OplusHansFreezeManager() {
    }

    public static OplusHansFreezeManager getInstance() {
        return INSTANCE;
    }

    /** Keeps the packages (all when null) unfrozen for up to the timeout. */
    public void enterFastFreezer(Context context, List<String> packages, long timeoutMillis,
            String reason) {
        Log.d(TAG, "enterFastFreezer " + reason + " for " + timeoutMillis + " ms");
    }

    public void exitFastFreezer(Context context, String reason) {
        Log.d(TAG, "exitFastFreezer " + reason);
    }

    /** The card providers now visible (null for none) of the given type. */
    public void updateAppCardProvider(Context context,
            SparseArray<OplusAppCardProviderInfo> providers, int type) {
        Log.d(TAG, "updateAppCardProvider type=" + type + ", count="
                + (providers == null ? 0 : providers.size()));
    }
}
