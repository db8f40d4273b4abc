/*
 * Serializes an ad-terms agree or disagree choice into the shared request shape. The constructor
 * fills the inherited passcode and five data fields. getJsonResult writes input_code plus an
 * input_datas array holding one object with those fields.
 */
package com.tortafen.lib.telematics.model.web.request.adterms;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

public class AdTermsAgreeRequest extends BaseWebPostData {
	
	int mLogtype;
	String mDeviceId = null;
	String mAppId = null;
	String mAdTermsVersion = null;
	String mAgree = null;
	
	/**
	 * DISAGREE and AGREE are the two values this class offers for the agree argument, which is
	 * sent unchanged as the Agree string.
	 */
	public static String DISAGREE = "0";
	public static String AGREE = "1";
	
	public AdTermsAgreeRequest(String passCode, int logType, String deviceId, String appId, String adTermsVersion, String agree) {
		this.mPassCode = passCode;
		this.mLogtype = logType;
		this.mDeviceId = deviceId;
		this.mAppId = appId;
		this.mAdTermsVersion = adTermsVersion;
		this.mAgree = agree;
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
						// Logtype is an int, so it is written as a bare JSON number while the
						// other fields are quoted strings. For example, 3 gives "Logtype":3.
						jsonText.key("Logtype").value(mLogtype);
						jsonText.key("DeviceId").value(mDeviceId);
						jsonText.key("AppId").value(mAppId);
						jsonText.key("AdTermsVersion").value(mAdTermsVersion);
						jsonText.key("Agree").value(mAgree);
					}
					jsonText.endObject();
					jsonText.endArray();
				}
			}
			jsonText.endObject();

			result = jsonText.toString();
		} catch (JSONException e) {
			// On a JSONException the trace is printed and null is returned.
			e.printStackTrace();
		}

		return result;
	}
}
