/*
 * Pulls the home and company addresses from the Address object inside the first result element and
 * wraps each one in a HomeCompany.
 */
package com.tortafen.lib.telematics.model.web.reponse.homeCompany;

import com.tortafen.lib.telematics.model.BaseWebResponseData;
import com.tortafen.lib.telematics.model.web.request.HomeCompany;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeCompanyUpdateResult extends BaseWebResponseData {
	HomeCompany mHome;
	HomeCompany mCompany;
	
	public HomeCompanyUpdateResult(String data) {
		super(data);
	}

	@Override
	public void parsingData(JSONArray _jsonResult) {
		JSONObject jsonObject = null;
		
		// Each nesting level has its own try, so parsing stops only at the first level that is
		// missing, and both fields stay null in that case.
		try {
			jsonObject = _jsonResult.getJSONObject(0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (jsonObject != null) {
			JSONObject jsonAddresObject = null;
			try {
				jsonAddresObject = jsonObject.getJSONObject("Address");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Home and Company are read in separate tries. If Home is missing, Company is still
			// read, and the other way round; whichever is missing stays null.
			if (jsonAddresObject != null) {
				try {
					JSONObject jsonHomeObject = jsonAddresObject.getJSONObject("Home");
					mHome = new HomeCompany(jsonHomeObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				try {
					JSONObject jsonCompanyObject = jsonAddresObject.getJSONObject("Company");
					mCompany = new HomeCompany(jsonCompanyObject);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public HomeCompany getHome() {
		return mHome;
	}
	
	public HomeCompany getCompany() {
		return mCompany;
	}
}
