/*
 * Adds a connectivity check to the api library's helpers.
 */
package com.tortafen.ads.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The api library's helpers, plus the network check of the ads module.
 */
public class UtilityApi extends com.tortafen.api.utility.UtilityApi {

    public static boolean isNetworkWorking(Context context) {
        // The active network info is null when there is no network at all, hence the null test
        // before isConnected.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
