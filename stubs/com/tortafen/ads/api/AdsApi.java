// Stands in for the ads service's client API (com.tortafen.ads.api), which the first commit lacks: no ads service here.
package com.tortafen.ads.api;

import android.content.Context;
import android.content.Intent;

public class AdsApi {

    /** The intent that starts the ads service for this account; null, as this device has no ads service. */
    public static Intent getAdServiceIntent(Context context, String account, String password, String arg3, String arg4) {
        return null;
    }
}
