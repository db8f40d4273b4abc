/*
 * Builds the JSON body for a request about one tracking record, shaped as {"input_code": passcode,
 * "input_datas": [{"HardwareKey", "Trackid", "Type"}]}. The constructor stores the hardware key,
 * track id and type. It does not set mPassCode, so "input_code" carries whatever the base class
 * holds.
 */
package com.tortafen.lib.telematics.model.web.request.tracking;

import android.content.Context;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

public class GetCarTrackingDetailRequest extends BaseWebPostData {

	Context mContext;
	String mHardwareKey;
	long mTrackid;
	int mType;
	
	public GetCarTrackingDetailRequest(Context context, String hardwareKey, long trackid, int type){
		mContext = context;
		mHardwareKey = hardwareKey;
		mTrackid = trackid;
		mType = type;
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
						jsonText.key("HardwareKey").value(mHardwareKey);
						// Keys are case-sensitive in JSON, so "Trackid" here and "trackid" in
						// RemoveCarTrackIdRequest are different names; the long id and int type go
						// out as JSON numbers.
						jsonText.key("Trackid").value(mTrackid);
						jsonText.key("Type").value(mType);
					}
					jsonText.endObject();
					
				} // Array "]"
				jsonText.endArray(); 
			}
			jsonText.endObject();
			response = jsonText.toString();
			
		} catch (JSONException e) {
			// On a JSONException the trace is printed and null is returned.
			e.printStackTrace();
		}
		
		return response;
	}
}
