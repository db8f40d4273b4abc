/*
 * Static checks for connectivity, based on ConnectivityManager's active network, and for usable
 * strings, plus a passthrough to the system clock.
 */
package com.tortafen.lib.telematics.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NaviKingApiHelper {
    /**
     * 是否有網路 (Wifi/4G...)
     */
    public static boolean isNetworkWorking(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        // Having no active network and having an active one that is not connected both count as
        // offline.
        if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * 是否有Wifi
     */
    public static boolean isWifikWorking(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null && mNetworkInfo.isConnected()) {
            int netType = mNetworkInfo.getType();
            // Only a connected Wi-Fi network returns true. Mobile and every other network type end
            // in false.
            if (netType == ConnectivityManager.TYPE_WIFI) {
                return true;
            } else if (netType == ConnectivityManager.TYPE_MOBILE) {
                return false;
            }
        }
        return false;
    }

    public static long currentTimeMillis(){
        return System.currentTimeMillis();
    }

    /**
     * 字串檢查, 不能為空或為 "null"
     */
    public static boolean checkStringNotEmpty(String str){
        // Rejects null, the empty string and the exact text "null", which can appear when a null
        // value has been turned into a string. The comparison is case-sensitive, so "NULL" passes.
        return (str != null && str.length() > 0 && !str.equals("null"));
    }

}
