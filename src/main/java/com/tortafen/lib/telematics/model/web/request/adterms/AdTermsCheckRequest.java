/*
 * Serializes a log type and device id for an ad-terms check into the shared input_code/input_datas
 * shape. The two values go in as the one object of the array.
 */
package com.tortafen.lib.telematics.model.web.request.adterms;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

public class AdTermsCheckRequest extends BaseWebPostData {
	
	/**
	 * Redeclaring mPassCode hides the inherited field. Only this copy is set by the constructor
	 * and read by getJsonResult.
	 */
	String mPassCode = null;
	int mLogtype;
	String mDeviceId = null;
	
	public AdTermsCheckRequest(String passCode, int logType, String deviceId) {
		this.mPassCode = passCode;
		this.mLogtype = logType;
		this.mDeviceId = deviceId;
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
						// The int log type is written unquoted. For example, 1 becomes
						// "Logtype":1.
						jsonText.key("Logtype").value(mLogtype);
						jsonText.key("DeviceId").value(mDeviceId);
					}
					jsonText.endObject();
					jsonText.endArray();
				}
			}
			jsonText.endObject();

			result = jsonText.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return result;
	}
}
