/*
 * Runs a reverse-geocoding lookup for a car position on a background AsyncTask. The outcome is
 * reported through WebTaskCallback on the UI thread.
 */
package com.tortafen.lib.telematics.utility;

import android.content.Context;
import android.os.AsyncTask;

import com.tortafen.lib.telematics.model.Geocoder.LocationQueryResult;
import com.tortafen.lib.telematics.model.car.CarPosition;
import com.tortafen.lib.telematics.web.WebAgent;

import java.util.concurrent.Executors;

public class GoogleMapApiHelper {
    public interface WebTaskCallback {
        public void onPreExecute();

        public void onSuccess(LocationQueryResult result);

        public void onFail();

        public void onNetworkException();
    }

    /**
     * A null carPosition starts nothing and fires no callback. Otherwise onPreExecute is called,
     * followed by exactly one of onSuccess or onFail. Each call creates a new cached thread pool
     * for its single task.
     */
    public static void queryCoordinateChangeAddressTask(final Context context, final CarPosition carPosition, final WebTaskCallback webTaskCallback) {
        if (carPosition != null) {
            new AsyncTask<Object, Object, LocationQueryResult>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    webTaskCallback.onPreExecute();
                }

                @Override
                protected LocationQueryResult doInBackground(Object... params) {
                    return WebAgent.GoogleApi.getAddressByLocation(context, carPosition.getLat(), carPosition.getLon());
                }

                @Override
                protected void onPostExecute(LocationQueryResult result) {
                    super.onPostExecute(result);
                    // Only a null result counts as failure. Any non-null result goes to onSuccess,
                    // however many addresses it holds.
                    if (result == null) {
                        webTaskCallback.onFail();
                    } else {
                        webTaskCallback.onSuccess(result);

                    }
                }
            }.executeOnExecutor(Executors.newCachedThreadPool());
        }
    }
}
