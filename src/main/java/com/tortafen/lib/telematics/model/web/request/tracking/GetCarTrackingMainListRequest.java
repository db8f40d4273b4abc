/*
 * Builds the JSON body for a list request keyed only by a hardware key, shaped as {"input_code":
 * passcode, "input_datas": [{"HardwareKey": key}]}. The constructor keeps a Context and the key.
 * It leaves mPassCode to the base class.
 */
package com.tortafen.lib.telematics.model.web.request.tracking;

import android.content.Context;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

public class GetCarTrackingMainListRequest extends BaseWebPostData{

	Context mContext;
	String mHardwareKey;
	
	public GetCarTrackingMainListRequest(Context context, String hardwareKey){
		mContext = context;
		mHardwareKey = hardwareKey;
	}
	
	@Override
	public String getJsonResult() {
		String response = null;
		
		try {
			JSONStringer jsonText = new JSONStringer();
			
			jsonText.object();
			// mPassCode is not set by this class, so its value depends entirely on BaseWebPostData
			// or on code that assigns it before serialising.
			jsonText.key("input_code").value(mPassCode);
			{  // passCode
				jsonText.key("input_datas");
				
				jsonText.array();
				{ // Array "[" 								
					jsonText.object();
					{ // Object "{}" 
						jsonText.key("HardwareKey").value(mHardwareKey);
					}
					jsonText.endObject();
					
				} // Array "]"
				jsonText.endArray(); 
			}
			jsonText.endObject();
			response = jsonText.toString();
			
		} catch (JSONException e) {
			// On a JSONException the trace is printed and the method returns null.
			e.printStackTrace();
		}
		
		return response;
	}

}
