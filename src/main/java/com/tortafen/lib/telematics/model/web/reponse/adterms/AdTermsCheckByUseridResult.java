/*
 * Builds one AdTermsCheckByUserid for each object in the result array and returns them as a list
 * in array order.
 */
package com.tortafen.lib.telematics.model.web.reponse.adterms;

import com.tortafen.lib.telematics.model.BaseWebResponseData;
import com.tortafen.lib.telematics.model.adterms.AdTermsCheckByUserid;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdTermsCheckByUseridResult extends BaseWebResponseData {
	
	private static final String TAG = "AdTermsCheckByUseridResult";
	
	ArrayList<AdTermsCheckByUserid> mAdTermsCheckByUseridList;
	
	public AdTermsCheckByUseridResult(String jsonData) {
		super(jsonData);
	}

	@Override
	public void parsingData(JSONArray _jsonResult) {
		// A new list is made on each call, so a repeat call replaces the earlier results instead
		// of adding to them.
		mAdTermsCheckByUseridList = new ArrayList<AdTermsCheckByUserid>();
		
		for (int i = 0 ; i < _jsonResult.length() ; i++) {
			// The try sits inside the loop, so an element that is not an object is skipped and the
			// elements after it are still parsed. With three elements where the second is bad, the
			// list holds two entries.
			try {
				JSONObject jsonObject = _jsonResult.getJSONObject(i);
				AdTermsCheckByUserid adTermsCheckByUserid = new AdTermsCheckByUserid(jsonObject);
				
				mAdTermsCheckByUseridList.add(adTermsCheckByUserid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	
	public ArrayList<AdTermsCheckByUserid> getAdTermsCheckByUseridList() {
		return mAdTermsCheckByUseridList;
	}
	
}
