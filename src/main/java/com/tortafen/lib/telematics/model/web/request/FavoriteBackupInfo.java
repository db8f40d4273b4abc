/*
 * Serializes favorite-backup requests and, in the nested class, home and company address updates,
 * each as an object holding input_code and an input_datas array. FavoriteBackupInfo picks the
 * array contents from the service id given at construction, and only UPLOAD_FAVORITE adds an
 * element, built by addUploadFavorites from the first parameter. HomeCompanyUpdateRequest asks
 * each HomeCompany for its own JSON text, parses it back into a JSONObject and nests both under
 * one Address object.
 */
package com.tortafen.lib.telematics.model.web.request;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

public class FavoriteBackupInfo extends BaseWebPostData {
	
	public static final int UPLOAD_FAVORITE = 0;
	public static final int DOWNLOADLOAD_FAVORITE = 1;
	public static final int CHECK_LAST_FAVORITES = 2;

	int mService;
	String[] mParameter;
	
	
	public FavoriteBackupInfo(String PASS_CODE, int SERVICE_ID, String[] PARAMETERS) {
		super();
		mPassCode = PASS_CODE;
		mService = SERVICE_ID;
		mParameter = PARAMETERS;
	}
	/**
	 * Writes one {"Fav_Json": parameter} object into an array the caller has already opened;
	 * mParameter must hold at least one element.
	 */
	public void addUploadFavorites(JSONStringer jsonText) {
		try {
			jsonText.object();
			jsonText.key("Fav_Json");
			jsonText.value(mParameter[0]);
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
			
			// Any other service id, including DOWNLOADLOAD_FAVORITE and CHECK_LAST_FAVORITES,
			// leaves input_datas as an empty array.
			if(mService == UPLOAD_FAVORITE) {
				addUploadFavorites(jsonText);
				
			} else if (mService == DOWNLOADLOAD_FAVORITE) {
				
				
			} else if (mService == CHECK_LAST_FAVORITES ) {
				
			}
			jsonText.endArray();
			jsonText.endObject();
			result = jsonText.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static class HomeCompanyUpdateRequest extends BaseWebPostData {
		HomeCompany mHome;
		HomeCompany mCompany;
		
		public HomeCompanyUpdateRequest() {
			mHome = new HomeCompany();
			mCompany = new HomeCompany();
		}
		
		public HomeCompanyUpdateRequest(HomeCompany home, HomeCompany company) {
			mHome = home;
			mCompany = company;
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
				
				jsonText.object();
				jsonText.key("Address");
				jsonText.object();
				// A null home or company leaves out its key, so Address can end up as an empty
				// object.
				if (mHome != null) {
					jsonText.key("Home").value(getHomeCompanyObject(mHome));
				}
				if (mCompany != null) {
					jsonText.key("Company").value(getHomeCompanyObject(mCompany));
				}
				jsonText.endObject();
				jsonText.endObject();
				
				jsonText.endArray();
				jsonText.endObject();
				result = jsonText.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return result;
		}
		
		/**
		 * Returns null when the HomeCompany could not serialize itself or its text fails to parse;
		 * value(null) then writes JSON null for that key.
		 */
		JSONObject getHomeCompanyObject(HomeCompany homeCompany) {
			String homeOfficeJsonData = homeCompany.getJsonResult();
			if (homeOfficeJsonData == null) {
				return null;
			}
			
			JSONObject homeOfficeJsonObject = null;
			try {
				homeOfficeJsonObject = new JSONObject(homeOfficeJsonData);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return homeOfficeJsonObject;
		}

		public HomeCompany getHome() {
			return mHome;
		}

		public HomeCompany getCompany() {
			return mCompany;
		}
		
		
	}
}
