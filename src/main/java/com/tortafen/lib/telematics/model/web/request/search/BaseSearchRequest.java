/*
 * Holds a search keyword, a position and a start index, and turns them into the JSON body a web
 * search call posts, nested as {"input_code": passcode, "input_datas": [{keyword, lat, lon,
 * start}]}. Subclasses inherit both constructors and this serialisation unchanged. A request is
 * built either from raw values or by copying another search request.
 */
package com.tortafen.lib.telematics.model.web.request.search;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

public class BaseSearchRequest extends BaseWebPostData{

	String mKeyword;
	String mLat;
	String mLon;
	int mStartIndex;
	
	public BaseSearchRequest(String Keyword, double lat, double lon) {
		
		mKeyword = Keyword;
		// Coordinates are stored as text, so they go out as JSON strings, not numbers: a lat of
		// 25.0 is sent as "25.0".
		mLat = Double.toString(lat);
		mLon = Double.toString(lon);
		
	}
	
	/**
	 * Copies the keyword and the already formatted coordinate strings; mStartIndex is not copied,
	 * so the new request starts at 0.
	 */
	public BaseSearchRequest(BaseSearchRequest request) {
		mKeyword = request.mKeyword;
		mLat = request.mLat;
		mLon = request.mLon;
	}

	@Override
	public String getJsonResult() {
		
		String response = null;
		
		try {
			JSONStringer jsonText = new JSONStringer();
			
			jsonText.object();
			jsonText.key("input_code").value(mPassCode);
			{  // passCode
				jsonText.key("input_datas");
				
				jsonText.array();
				{ // Array "[" 								
					jsonText.object();
					{ // Object "{}" 
						jsonText.key("keyword").value(mKeyword);
						jsonText.key("lat").value(mLat);
						jsonText.key("lon").value(mLon);
						// Neither constructor assigns mStartIndex and there is no setter here, so
						// it serialises as 0 unless same-package code sets the field.
						jsonText.key("start").value(mStartIndex);
					}
					jsonText.endObject();
					
				} // Array "]"
				jsonText.endArray(); 
			}
			jsonText.endObject();

			response = jsonText.toString();
			
		} catch (JSONException e) {
			// A JSONException only prints its trace; response stays null and is returned as null.
			e.printStackTrace();
		}
		
		return response;
	}
	
	public String getKeyword() {
		return mKeyword;
	}

	public void setKeyword(String mKeyword) {
		this.mKeyword = mKeyword;
	}
}
