/*
 * Parses a favorites download response. From the first result object it reads the "Favorites"
 * entry nested in "DownloadFavorites" and the top-level "lastuploadtime". The getters return these
 * values, which stay null or 0 when a key is absent or parsing fails.
 */
package com.tortafen.lib.telematics.model.web.reponse;

import android.util.Log;

import com.tortafen.lib.telematics.model.BaseWebResponseData;
import com.tortafen.lib.telematics.utility.DebugHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadFavoriteResult extends BaseWebResponseData {

	private final String TAG = "DownloadFavoriteResult";

	JSONArray mDoownloadFavorites;
	long mLastUploadTime;

	public DownloadFavoriteResult(String jsonData) {
		super(jsonData);
	}

	public JSONArray getFavoriteArray() {
		return mDoownloadFavorites;

	}

	public long getLastUploadTime() {
		return mLastUploadTime;
	}

	public int getErrorCode() {
		return mErrorCode;
	}

	@Override
	public void parsingData(JSONArray _jsonResult) {

		// An empty array is only logged, and only when debug output is on, so the fields keep
		// their defaults.
		if (_jsonResult.length() == 0) {
			if (DebugHelper.checkOpen()) {
				Log.i(TAG, "_jsonResult == null");
			}
		} else {

			try {
				JSONObject jsonOutputResult = _jsonResult.getJSONObject(0);

				if (!jsonOutputResult.isNull("DownloadFavorites")) {

					JSONObject downloadFavoriteJSONObj = jsonOutputResult
							.getJSONObject("DownloadFavorites");

					if (!downloadFavoriteJSONObj.isNull("Favorites")) {
						// The value is read with getString and parsed into a new JSONArray, so it
						// must be text that parses as a JSON array.
						mDoownloadFavorites = new JSONArray(
								downloadFavoriteJSONObj.getString("Favorites"));
					}

				}

				// This is the same first object as above. A JSONException in the favorites step
				// skips this read and leaves mLastUploadTime at 0.
				JSONObject jsonResult = _jsonResult.getJSONObject(0);

				if (!jsonResult.isNull("lastuploadtime")) {

					mLastUploadTime = jsonResult.getLong("lastuploadtime");

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
}
