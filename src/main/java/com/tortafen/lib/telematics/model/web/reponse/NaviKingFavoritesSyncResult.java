/*
 * Parses a favorites sync response. From the first result object it reads the sync version, the
 * server sync time, the "update" and "all_favorites" arrays, a "done" object, an
 * "old_favorites_info" object and two flags. The plain getters return stored values. The "done"
 * and old-info getters look up their keys on every call and fall back to empty arrays or 0. All
 * reads share one try, so a malformed key stops the parse and later fields keep their defaults.
 */
package com.tortafen.lib.telematics.model.web.reponse;

import com.tortafen.lib.telematics.model.BaseWebResponseData;
import com.tortafen.lib.telematics.utility.DebugHelper;
import com.tortafen.lib.telematics.utility.DebugLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NaviKingFavoritesSyncResult extends BaseWebResponseData {

	private final static String TAG = "NaviKingFavoritesSyncResult";
	/**
	 * Public and set to true, so every DebugLog.logD call in parsingData receives true.
	 */
	public final static boolean DEBUG = true;

	/**
	 * Read with getInt, so it holds the server sync time as an int.
	 */
	private int mLastSyncUtcTime;
	private int mSyncVersion;
	private JSONArray mUpdateJSONArray;
	private JSONArray mAllFavJSONArray;
	private JSONObject mDoneJSONObj;
	private JSONObject mOldFavoritesInfoJSONObj;
	/**
	 * Both flags stay false unless a "flag" object supplies them.
	 */
	boolean mReplaceAll;
	boolean mOldVersion;

	public boolean isOldVersion() {
		return mOldVersion;
	}

	/**
	 * Returns 0 when the old-favorites object is absent, lacks "lastuploadtime", or holds a value
	 * that getLong rejects.
	 */
	public long getOldFavLastUploadTime() {

		long lastUploadTime = 0;

		if (mOldFavoritesInfoJSONObj != null
				&& !mOldFavoritesInfoJSONObj.isNull("lastuploadtime")) {
			try {
				lastUploadTime = mOldFavoritesInfoJSONObj
						.getLong("lastuploadtime");

			} catch (JSONException e) {

				e.printStackTrace();
			}
		}

		return lastUploadTime;
	}

	/**
	 * Same fallback as getOldFavLastUploadTime, applied to the "count" key.
	 */
	public int getOldFavCount() {
		int count = 0;
		if (mOldFavoritesInfoJSONObj != null
				&& !mOldFavoritesInfoJSONObj.isNull("count")) {
			try {
				count = mOldFavoritesInfoJSONObj.getInt("count");

			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
		return count;
	}

	public NaviKingFavoritesSyncResult(String jsonData) {
		super(jsonData);

	}

	public int getErrorCode() {
		return mErrorCode;
	}

	public int getLastSyncUtcTime() {
		return mLastSyncUtcTime;
	}

	public int getSyncVersion() {
		return mSyncVersion;
	}

	public JSONArray getUpdateArray() {
		return mUpdateJSONArray;
	}

	public JSONArray getAllFavJSONArray() {
		return mAllFavJSONArray;
	}

	public boolean isNeedReplaceAll() {
		return mReplaceAll;
	}

	/**
	 * Returns the "delete" array inside "done". It returns a new empty array when "done" is
	 * missing or empty, lacks "delete", or fails to parse, so callers never get null.
	 */
	public JSONArray getDeleteOfDoneArray() {
		JSONArray deleteOfDone = new JSONArray();

		if (mDoneJSONObj == null || mDoneJSONObj.length() <= 0) {
			return deleteOfDone;
		}

		try {
			if (mDoneJSONObj != null && !mDoneJSONObj.isNull("delete")) {
				deleteOfDone = mDoneJSONObj.getJSONArray("delete");
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return deleteOfDone;

	}

	/**
	 * Same lookup as getDeleteOfDoneArray, but for the "update" key inside "done".
	 */
	public JSONArray getUpdateOfDoneArray() {
		JSONArray deleteOfDone = new JSONArray();

		if (mDoneJSONObj == null || mDoneJSONObj.length() <= 0) {
			return deleteOfDone;
		}

		try {
			if (mDoneJSONObj != null && !mDoneJSONObj.isNull("update")) {
				deleteOfDone = mDoneJSONObj.getJSONArray("update");
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}

		return deleteOfDone;

	}

	@Override
	public void parsingData(JSONArray _jsonResult) {
		try {

			// A null or empty array is only logged. Every field keeps its default, so
			// isNeedReplaceAll and isOldVersion return false.
			if (_jsonResult == null || _jsonResult.length() <= 0) {
				DebugHelper.log(TAG, "output_data is null");
			} else {

				JSONObject jsonOutputResult = _jsonResult.getJSONObject(0);

				if (jsonOutputResult != null
						&& !jsonOutputResult.isNull("version")) {

					mSyncVersion = jsonOutputResult.getInt("version");

					DebugLog.logD(DEBUG, TAG, "mSyncVersion:" + mSyncVersion);

				}

				if (jsonOutputResult != null
						&& !jsonOutputResult.isNull("server_last_sync_utc")) {

					mLastSyncUtcTime = jsonOutputResult
							.getInt("server_last_sync_utc");

					DebugLog.logD(DEBUG, TAG, "mLastSyncUtcTime:"
							+ mLastSyncUtcTime);
				}

				if (jsonOutputResult != null
						&& !jsonOutputResult.isNull("update")) {

					mUpdateJSONArray = jsonOutputResult.getJSONArray("update");

					DebugLog.logD(DEBUG, TAG, "mUpdateJSONArray:"
							+ mUpdateJSONArray.toString());

				}

				if (jsonOutputResult != null
						&& !jsonOutputResult.isNull("all_favorites")) {

					mAllFavJSONArray = jsonOutputResult
							.getJSONArray("all_favorites");

					DebugLog.logD(DEBUG, TAG, "mAllFavJSONArray:"
							+ mAllFavJSONArray.toString());

				}

				// Kept as an object; getDeleteOfDoneArray and getUpdateOfDoneArray extract its
				// "delete" and "update" arrays later.
				if (jsonOutputResult != null
						&& !jsonOutputResult.isNull("done")) {

					mDoneJSONObj = jsonOutputResult.getJSONObject("done");

					DebugLog.logD(DEBUG, TAG, "mDoneJSONObj:"
							+ mDoneJSONObj.toString());

				}

				if (jsonOutputResult != null
						&& !jsonOutputResult.isNull("old_favorites_info")) {
					mOldFavoritesInfoJSONObj = jsonOutputResult
							.getJSONObject("old_favorites_info");
					DebugLog.logD(DEBUG, TAG, "mOldFavoritesInfoJSONObj:"
							+ mOldFavoritesInfoJSONObj.toString());

				}

				// "flag" must be an object. Each of its two keys is read only if present and not
				// null.
				if (jsonOutputResult != null
						&& !jsonOutputResult.isNull("flag")) {

					JSONObject flagObj = jsonOutputResult
							.getJSONObject("flag");

					if (flagObj != null && !flagObj.isNull("replace_all")) {
						mReplaceAll = flagObj.getBoolean("replace_all");
					}
					
					if (flagObj != null && !flagObj.isNull("old_version")) {
						mOldVersion = flagObj.getBoolean("old_version");
					}

					DebugLog.logD(DEBUG, TAG, "flagObj:" + flagObj.toString());

				}

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
}
