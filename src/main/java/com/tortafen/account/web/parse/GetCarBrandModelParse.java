/*
 * Builds a list of CarModelServer entries, one per brand object under "brands" in the first
 * element of a JSON array response, each holding the brand name and its model strings. It uses
 * optJSONObject and optJSONArray throughout, so missing or wrongly typed parts are skipped and do
 * not end the parse.
 */
package com.tortafen.account.web.parse;

import com.tortafen.account.model.CarModelServer;
import com.tortafen.api.model.WebResultAbstract;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCarBrandModelParse extends WebResultAbstract {
	 public static final String JSON_KEY_BRANDS = "brands";
	 public static final String JSON_KEY_MODELS = "models";
	 public static final String JSON_KEY_NAME = "name";
	
	public ArrayList<CarModelServer> mCarModelServers;
	
	public GetCarBrandModelParse(String jsonData) {
		super(jsonData, true);
	}

	public GetCarBrandModelParse(JSONObject jsonData) {
		super(jsonData, true);
	}
	
	@Override
	public void parsingData(JSONArray jsonResult) {
		
		// The list is created before any parsing, so an empty array or a missing "brands" key
		// still leaves an empty list, not null.
		mCarModelServers = new ArrayList<CarModelServer>();
		try {
			JSONObject jsonObject = jsonResult.optJSONObject(0);
			
			if (jsonObject!=null){
				JSONArray brandJsonArray = jsonObject.optJSONArray(JSON_KEY_BRANDS);
				// optJSONArray returns null when "brands" is missing, so the loop checks for
				// null before the length call.
				for (int i = 0; brandJsonArray != null && i < brandJsonArray.length(); i++) {
					JSONObject brandJsonObject = brandJsonArray.optJSONObject(i);
					// Non-object entries in "brands" are skipped, so the result can hold fewer
					// brands than the array has elements.
					if (brandJsonObject!=null){
						String name = brandJsonObject.optString(JSON_KEY_NAME);
						
						ArrayList<String> model = new ArrayList<String>();
						JSONArray modelJsonArray = brandJsonObject.optJSONArray(JSON_KEY_MODELS);
						for (int j = 0; modelJsonArray != null && j < modelJsonArray.length(); j++) {
							// toString turns each model element into text of any type; for
							// example, a numeric model 3 becomes "3".
							model.add(modelJsonArray.get(j).toString());
						}
						
						CarModelServer carInfo = new CarModelServer(name, model);
						mCarModelServers.add(carInfo);
					}
					
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void parsingData(JSONObject jsonResult) {
	}
	
	public ArrayList<CarModelServer> getCarModelServers() {
		// Once parsing has run, this returns the parser's own list, so changes a caller makes to
		// it are visible here. Before parsing, it returns a new empty list each time.
		return mCarModelServers!=null?mCarModelServers:new ArrayList<CarModelServer>();
	}
	

}
