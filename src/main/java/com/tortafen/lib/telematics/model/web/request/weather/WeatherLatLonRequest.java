/*
 * Builds the JSON body for a weather lookup at one position, shaped as {"input_code": passcode,
 * "input_datas": [{"lat": lat, "lon": lon}]}, using whatever mPassCode holds.
 */
package com.tortafen.lib.telematics.model.web.request.weather;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

public class WeatherLatLonRequest extends BaseWebPostData{

	double mLat;
	double mLon;
	
	public WeatherLatLonRequest(double lat, double lon) {
		mLat = lat;
		mLon = lon;
	}

	@Override
	public String getJsonResult() {
		
		String result = null;
		
		try {
			JSONStringer jsonStringer = new JSONStringer();
			jsonStringer.object();
			jsonStringer.key("input_code").value(mPassCode);
			jsonStringer.key("input_datas");
			jsonStringer.array();
			{
				jsonStringer.object();
				{
					// Unlike the search requests, the coordinates go out as JSON numbers.
					// Android's JSONStringer rejects NaN or infinite doubles with a JSONException,
					// and that exception leads to a null result.
					jsonStringer.key("lat").value(mLat);
					jsonStringer.key("lon").value(mLon);
				}
				jsonStringer.endObject();
			}
			jsonStringer.endArray();			
			jsonStringer.endObject();
			result = jsonStringer.toString();
		} catch (JSONException e) {
			// On a JSONException the trace is printed and the method returns null.
			e.printStackTrace();
		}

		return result;
	}

}
