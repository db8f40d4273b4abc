/*
 * Base class for the ad service requests. A subclass names its action and supplies data through
 * getData. doInBackground builds the body and posts it on a worker thread, and onPostExecute then
 * passes the answer text, or null, to the callback on the main thread.
 */
package com.tortafen.ads.web.api;

import android.content.Context;
import android.os.AsyncTask;

import com.tortafen.ads.utils.SettingsManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts {"input_code": pass code, "input_datas": [data]} to the ad service address (a setting,
 * SettingsManager.getURL) + action, and hands the answer to the callback. An array is sent as
 * the data list itself. No progress is shown, whatever showDialog says.
 */
abstract class AdWebTask extends AsyncTask<Void, Void, String> {

    /**
     * One client is shared by all tasks, so connections and threads are pooled across requests.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    protected final Context mContext;
    private final String mAction;
    private final WebApiInterface mCallback;

    AdWebTask(Context context, boolean showDialog, String action, WebApiInterface callback) {
        mContext = context;
        mAction = action;
        mCallback = callback;
    }

    /** The request's data: an object, a list, or null for none. */
    abstract Object getData() throws JSONException;

    @Override
    protected String doInBackground(Void... voids) {
        try {
            Object data = getData();
            // Example: an object {"adid":"a"} becomes [{"adid":"a"}], null becomes [], and a
            // JSONArray is used as it is.
            JSONArray datas = data instanceof JSONArray ? (JSONArray) data : new JSONArray();
            if (data instanceof JSONObject) {
                datas.put(data);
            }
            String body = new JSONObject().put("input_code", SettingsManager.getPassCode(mContext))
                    .put("input_datas", datas).toString();
            Request request = new Request.Builder().url(SettingsManager.getURL(mContext) + mAction)
                    .post(RequestBody.create(body, MediaType.get("application/json; charset=utf-8"))).build();
            try (Response response = CLIENT.newCall(request).execute()) {
                // Null for a non-2xx status; try-with-resources closes the response once the body
                // has been read.
                return response.isSuccessful() ? response.body().string() : null;
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(String result) {
        mCallback.onResultDone(result);
    }
}
