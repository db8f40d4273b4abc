/*
 * Builds the JSON body naming one track to remove, shaped as {"input_code": passcode,
 * "input_datas": [{"HardwareKey": key, "trackid": id}]}. The constructor stores the Context, the
 * key and the track id. "input_code" carries whatever mPassCode already holds.
 */
package com.tortafen.lib.telematics.model.web.request.tracking;

import android.content.Context;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

public class RemoveCarTrackIdRequest extends BaseWebPostData {

	Context mContext;
	String mHardwareKey;
	long mTrackid;
	
	public RemoveCarTrackIdRequest(Context context, String hardwareKey, long trackid){
		mContext = context;
		mHardwareKey = hardwareKey;
		mTrackid = trackid;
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
						// Lowercase "trackid" differs from "Trackid" in
						// GetCarTrackingDetailRequest; JSON keys are case-sensitive. The id is
						// written as a JSON number.
						jsonText.key("trackid").value(mTrackid);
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
