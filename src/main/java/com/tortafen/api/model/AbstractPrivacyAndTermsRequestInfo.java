/*
 * Builds the body {"input_code": pass code, "input_datas": [{"Logtype": n, "DeviceId": id}]} for
 * the privacy and terms request. Subclasses only choose which constructor to call.
 */
package com.tortafen.api.model;

import org.json.JSONException;
import org.json.JSONStringer;

/**
 * Asks about the privacy and terms state of a log type; the device id is empty unless given.
 */
public abstract class AbstractPrivacyAndTermsRequestInfo extends WebPostImpl {
	int mLogtype;
	/**
	 * Starts as an empty string, so the body carries DeviceId as text even when the two-argument
	 * constructor is used.
	 */
	String mDeviceId = "";

	public AbstractPrivacyAndTermsRequestInfo(String passCode, int logType) {
		mPassCode = passCode;
		mLogtype = logType;
	}

	public AbstractPrivacyAndTermsRequestInfo(String passCode, int logType, String deviceId) {
		this(passCode, logType);
		mDeviceId = deviceId;
	}

	@Override
	public String getJSONResult() {
		try {
			JSONStringer jsonText = new JSONStringer();
			jsonText.object();
			jsonText.key("input_code").value(mPassCode);
			jsonText.key("input_datas");
			jsonText.array();
			jsonText.object();
			jsonText.key("Logtype").value(mLogtype);
			jsonText.key("DeviceId").value(mDeviceId);
			jsonText.endObject();
			jsonText.endArray();
			jsonText.endObject();
			return jsonText.toString();
		} catch (JSONException e) {
			e.printStackTrace();
			// Returns an empty body instead of a partial one when a step fails.
			return "";
		}
	}
}
