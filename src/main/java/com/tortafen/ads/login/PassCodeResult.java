/*
 * Holds a pass code and a message, either parsed from the first element of a response's data array
 * or set locally. The local constructor hands the parent a fixed response string and then calls
 * initWithLocalData, so the given output code and pass code replace whatever the parent parsed.
 */
package com.tortafen.ads.login;

import com.tortafen.ads.model.WebResultAbstract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PassCodeResult extends WebResultAbstract {
	
	private static final String TAG = "PassCodeResult";

	public static final String JSON_KEY_CODE = "code";
	public static final String JSON_KEY_MSG = "msg";
	
	private String mPassCode;
	private String mMsg;

	public PassCodeResult(String resultString) {
		super(resultString, true);
	}
	
	public PassCodeResult(JSONObject jsonObj) {
		super(jsonObj, true);
	}
	
	public PassCodeResult(int outputCode, String passCode) {
		super(
			"{\"output_code\":1,\"output_data\":[{\"code\":" + "\"\"" + "}]}", true
		);
		initWithLocalData(outputCode, passCode);
	}
	
	public void initWithLocalData (int outputCode, String passCode) {
		mOutputCode = outputCode;
		mPassCode = passCode;
		mMsg = "";
	}

	@Override
	public void parsingData(JSONObject result) {
	}

	@Override
	public void parsingData(JSONArray dataArray) {
		if (dataArray == null) {
			return;
		}
		
		try {
			JSONObject outputData_1 = dataArray.getJSONObject(0);
			if (checkObjNotEmpty(outputData_1, JSON_KEY_CODE)) {
				mPassCode = outputData_1.getString(JSON_KEY_CODE);
			}
			if (checkObjNotEmpty(outputData_1, JSON_KEY_MSG)) {
				mMsg = outputData_1.getString(JSON_KEY_MSG);
			}
		} catch (JSONException e) {
			// When the first element is not a JSON object, its string form becomes the message,
			// e.g. a plain "expired" entry gives mMsg "expired".
			try {
				mMsg = dataArray.get(0).toString();
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		}
	}
	
	public String getMsg() {
		return mMsg;
	}
	
	public String getPassCode() {
		return mPassCode;
	}
	
	/**
	 * Builds a local result with output code 1.
	 */
	public static PassCodeResult newInstanceByPassCode(String passCode) {
		PassCodeResult passCodeResult = new PassCodeResult(1, passCode);
		return passCodeResult;
	}
	
	
}
