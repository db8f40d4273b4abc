/*
 * Builds the body for listing plus services for one car. The constructor sets the inherited
 * passcode and the car hardware key. getJsonResult writes the key under HardwareKey as the one
 * object of input_datas.
 */
package com.tortafen.lib.telematics.model.web.request.market;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

public class GetPlusServiceListRequest extends BaseWebPostData {
	
	String mCarHardwareKey = null;
	
	public GetPlusServiceListRequest(String passcode, String carHardwareKey) {
		mPassCode = passcode;
		mCarHardwareKey = carHardwareKey;
	}
	
	@Override
	public String getJsonResult() {
		String result = null;
		
		try {
			JSONStringer jsonText = new JSONStringer();
			jsonText.object();
			{
				jsonText.key("input_code").value(mPassCode);
				jsonText.key("input_datas");
				{
					jsonText.array();
					jsonText.object();
					{
						// This key is spelled HardwareKey, while the voucher request uses
						// hardwarekey. JSON keys are case-sensitive, so the two spellings are not
						// interchangeable.
						jsonText.key("HardwareKey").value(mCarHardwareKey);
					}
					jsonText.endObject();
					jsonText.endArray();
				}
			}
			jsonText.endObject();
			result = jsonText.toString();
		} catch (JSONException e) {
			// A JSONException is printed and the method returns null.
			e.printStackTrace();
		}
		
		return result;
	}
}
