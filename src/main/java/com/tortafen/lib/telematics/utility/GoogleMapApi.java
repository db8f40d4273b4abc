/*
 * Turns coordinates into addresses with the platform Geocoder, and turns addresses into geocoding
 * JSON fetched over HTTP. Each fetched body is cached through AddressQueryCacheAdapter. Both
 * methods block on network I/O, so callers must run them off the main thread. Both methods catch
 * failures and return a result object built from the inputs instead of null.
 */
package com.tortafen.lib.telematics.utility;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;

import com.tortafen.lib.telematics.db.contact.AddressQueryCacheAdapter;
import com.tortafen.lib.telematics.model.Geocoder.AddressQueryResult;
import com.tortafen.lib.telematics.model.Geocoder.LocationQueryResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class GoogleMapApi {
    public final static String TAG = "GoogleMapApi";
    public final static boolean DEBUG = DebugLog.GOOGLE_API;

    /**
     * Upper bound on how many reverse-geocoding matches are requested from Geocoder.
     */
    public final static int MAX_QUERY_RESULT_SIZE = 10;

    public static LocationQueryResult getAddressByLocation(Context context, double latitude, double longitude) {
        List<Address> geocoderResult = new ArrayList<Address>();
        Geocoder mGeocoder = new Geocoder(context, Locale.TRADITIONAL_CHINESE);
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Built first with an empty list, so an IOException still yields a usable result that
        // carries the queried location.
        LocationQueryResult locationQueryResult = new LocationQueryResult(location, geocoderResult);


        try {
            geocoderResult = mGeocoder.getFromLocation(latitude, longitude, MAX_QUERY_RESULT_SIZE);
            locationQueryResult = new LocationQueryResult(location, geocoderResult);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return locationQueryResult;
    }

    public static AddressQueryResult queryAddress(Context context, String address) {
        // This default holds an empty body and is returned when the request, the read or any later
        // step throws.
        AddressQueryResult result = new AddressQueryResult(address, "");
        String responseBody = "";
        HttpClient client = new DefaultHttpClient();
        //傳入google map api網址及參數
        HttpGet httpGet = new HttpGet(
                "https://maps.google.com/maps/api/geocode/json?address="
                + Uri.encode(address) + "&sensor=false&language=" + "zh-TW");

        HttpResponse response;
        try {
            response = client.execute(httpGet);
            responseBody = EntityUtils.toString(response.getEntity(), "utf-8");
            DebugLog.logD(DEBUG, TAG, "getLocationByAddress() :" + responseBody);
            // Assigned before the cache insert, so if the insert throws, the caller still gets the
            // fetched body even though nothing was cached.
            result = new AddressQueryResult(address, responseBody);
            AddressQueryCacheAdapter.Helper.insert(context, address, responseBody);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
