/*
 * Caches the device's last known position in SharedPreferences and reads it back as strings. init
 * picks the newer of the GPS and network last-known fixes and stores it. The getters read the
 * stored values, using fixed defaults when nothing has been saved. saveLocation writes through the
 * mPref field that only init sets, so init must run before any direct call to saveLocation.
 */
package com.tortafen.ads.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

public class LocationService {

    /**
     * Switches the verbose log lines on; off by default.
     */
    private static boolean DEBUG = false;
    private static final String TAG = "LocationService";

    private static final String PREF_CURRENT_LOC = "pref_current_loc";			        // Preference
    private static final String PREF_CURRENT_LOC_LATITUDE = "dLatitude"; 	            // Preference
    private static final String PREF_CURRENT_LOC_LONGITUDE = "dLongitude"; 	            // Preference
    private static final String PREF_CURRENT_LOC_UPDATE_TIME = "lUpdateTime"; 	        // Preference

    /**
     * Assigned only in init and null until then. The getters do not use it; they open the same
     * preferences file through their own context.
     */
    private static SharedPreferences mPref;

    /**
     * 將location存入SharedPreferences
     *
     */
    public static synchronized void saveLocation(Location location) {

        // Coordinates are narrowed to float, which keeps about seven significant digits. The fix
        // time is stored as a long. commit writes synchronously.
        if (DEBUG) Log.v(TAG, "===saveLocation===");

        if (DEBUG) Log.v(TAG, "Location: " + location.getLatitude() + "," + location.getLongitude());
        if (DEBUG) Log.v(TAG, "Location provider: " + location.getProvider());
        if (DEBUG) Log.v(TAG, "Location accuracy: " + location.getAccuracy());

        // 變更資料到SharedPreferences
        mPref.edit().putFloat(PREF_CURRENT_LOC_LATITUDE, (float)location.getLatitude())
                .putFloat(PREF_CURRENT_LOC_LONGITUDE, (float)location.getLongitude())
                .putLong(PREF_CURRENT_LOC_UPDATE_TIME, location.getTime())
                .commit();
    }

    /**
     * 取得目前緯度
     */
    public static String getLatitude(Context ctx) {
        if (DEBUG) Log.i(TAG, "getLatitude");

        // 從SharedPreferences取出緯度
        SharedPreferences sharedPref = ctx.getSharedPreferences(PREF_CURRENT_LOC, Context.MODE_PRIVATE);
        // When nothing has been saved, this default float is returned, converted to text with
        // String.valueOf.
        float dLatitude  = sharedPref.getFloat(PREF_CURRENT_LOC_LATITUDE, 25.027285f);
        return String.valueOf(dLatitude);
    }

    /**
     * 取得目前經度
     */
    public static String getLongitude(Context ctx) {
        if (DEBUG) Log.i(TAG, "getLongitude");

        // 從SharedPreferences取出經度
        SharedPreferences sharedPref = ctx.getSharedPreferences(PREF_CURRENT_LOC, Context.MODE_PRIVATE);
        // Same fallback rule as getLatitude, with its own default.
        float dLongitude = sharedPref.getFloat(PREF_CURRENT_LOC_LONGITUDE, 121.52226f);
        return String.valueOf(dLongitude);
    }

    public static void init(Context context) {
        // getLastKnownLocation needs location permission, and a SecurityException is thrown
        // without it. Either provider may return null.
        LocationManager lms = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        Location location_gps = lms.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        Location location_network = lms.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        // Set before any saveLocation call below, since saveLocation writes through mPref.
        if(mPref == null) {
            mPref = context.getSharedPreferences(PREF_CURRENT_LOC, Context.MODE_PRIVATE);
        }

        // When both fixes exist, the one with the later time wins, and a tie goes to GPS. When
        // both are null, nothing is written and earlier stored values remain.
        if(location_gps != null && location_network != null) {
            if(location_gps.getTime() >= location_network.getTime()) {
                saveLocation(location_gps);
            } else {
                saveLocation(location_network);
            }
        } else if(location_gps != null){
            saveLocation(location_gps);
        } else if(location_network != null) {
            saveLocation(location_network);
        }
    }
}
