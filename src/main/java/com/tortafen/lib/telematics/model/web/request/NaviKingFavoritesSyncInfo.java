/*
 * Builds a favorites sync request: one object in input_datas carrying the client version, the last
 * server sync time, the ids to delete and the items to update. The flag setters only switch
 * booleans on, never off, and must run before getJsonResult, because addParas reads the flags
 * there. A flag object is added only when merge, require-all or clear-all is set, and
 * reply_old_version is written only inside it.
 */
package com.tortafen.lib.telematics.model.web.request;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONStringer;

public class NaviKingFavoritesSyncInfo extends BaseWebPostData {

	int mVersion;
	long mLastSync;
	JSONArray mDeleteArray;
	/**
	 * Holds JSON array text, which addParas parses into a JSONArray each time it runs.
	 */
	String mUpdateJSONArray;
	boolean mIsRequireAll;
	boolean mMerge;
	boolean mIsRequireClearAll;
	boolean mReplyOldVersion;
	
	public NaviKingFavoritesSyncInfo(String PASS_CODE, int version, long last_sync, JSONArray deleteArray, String updateJSONArray) {
		super();
		mPassCode = PASS_CODE;
		mVersion = version;
		mLastSync = last_sync;
		mDeleteArray= deleteArray;
		mUpdateJSONArray= updateJSONArray;
		
		mIsRequireAll = false;
		mIsRequireClearAll= false;
		mMerge= false;
		mReplyOldVersion = false;
	}
	
	/**
	 * Sets both reply and merge, which produces "flag": {"reply_old_version": true, "merge":
	 * true}.
	 */
	public void setMergeOldFavDataWhileConflict() {
		mReplyOldVersion = true;
		mMerge= true;
	}
	
	public void setRequireAllOldFavDataWhileConflict() {
		mReplyOldVersion = true;
		mIsRequireAll= true;
	}
	
	public void setRequireAllData() {
		mIsRequireAll = true;
	}
	
	public void setMergeData() {
		mMerge= true;
	}
	
	public void setRequireClearAllServerData() {
		mIsRequireClearAll= true;
	}
	
	public void addParas(JSONStringer jsonText) {
		try {
				jsonText.object();
				jsonText.key("version");
				jsonText.value(mVersion);
				
				if (mMerge || mIsRequireAll || mIsRequireClearAll) {
					jsonText.key("flag");
					jsonText.object();
					
					if (mReplyOldVersion) {
						jsonText.key("reply_old_version"); 	jsonText.value(true);
					}
					if (mMerge) {
						jsonText.key("merge"); 				jsonText.value(true);
					}
					if (mIsRequireAll) {
						jsonText.key("require_all"); 		jsonText.value(true);
					}
					if (mIsRequireClearAll) {
						jsonText.key("server_remove_all"); 	jsonText.value(true);
					}
					
					jsonText.endObject();
				}
				jsonText.key("server_last_sync_utc");
				jsonText.value(mLastSync);
				jsonText.key("delete");
				jsonText.value(mDeleteArray);
				jsonText.key("update");
				// If this text does not parse, the exception is caught here with the object still
				// open, the outer endArray then throws too, and getJsonResult returns null.
				JSONArray jArray = new JSONArray(mUpdateJSONArray);
				jsonText.value(jArray);
				jsonText.endObject();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getJsonResult() {
		String result = null;
		try {
			JSONStringer jsonText = new JSONStringer();
			
			jsonText.object();
			jsonText.key("input_code");
			jsonText.value(mPassCode);
			jsonText.key("input_datas");
				jsonText.array();
				addParas(jsonText);
				jsonText.endArray();
			jsonText.endObject();
			result = jsonText.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
