/*
 * Base for server responses shaped as an object with output_code, output_msg and output_data,
 * where output_data may be an array or a single object. Each constructor reads the code and
 * message into shared fields, turns output_data into a JSONArray, and passes it to the subclass
 * through parsingData. isSuccess and getResultMessage then read those shared fields, and only the
 * String constructor keeps the raw text.
 */
package com.tortafen.lib.telematics.model;

import android.os.Parcel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseWebResponseData {

	public static final String JSON_KEY_OUTPUT_CODE = "output_code";
	public static final String JSON_KEY_OUTPUT_DATA = "output_data";
	public static final String JSON_KEY_OUTPUT_MSG =  "output_msg";

	/**
	 * -2 remains only when nothing was read, for example after a null string or unparsable text; a
	 * parsed response with no output_code gives 0 through optInt instead.
	 */
	protected int mErrorCode = -2;
	protected String mResultMessage = "";
	
	String mRawData;
	
	/**
	 * A null string skips init and parsing, so isResponseEmpty reports true. parsingData runs
	 * inside this constructor, before subclass field initializers, so any subclass field given an
	 * initializer would overwrite what parsingData set. Parse errors are printed and swallowed.
	 */
	public BaseWebResponseData(String jsonData) {
		if(jsonData != null)
		{
			mRawData = jsonData;
			
			init();
			try {
				JSONArray jsonResult = getJSONOutputObject(jsonData);
				parsingData(jsonResult);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * This path never sets mRawData, so isResponseEmpty is true even after a successful parse, and
	 * a null object reaches parsingData as a null array.
	 */
	public BaseWebResponseData(JSONObject jsonData) {
		init();
		try {
			JSONArray jsonResult = getJSONOutputObject(jsonData);
			parsingData(jsonResult);
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
	
	public BaseWebResponseData(Parcel in)
	{ 
	}

	protected void init() {
	}

	/**
	 * Sets mErrorCode and mResultMessage as a side effect before returning the array, which is why
	 * the constructors call it before parsingData. Malformed text throws JSONException.
	 */
	public JSONArray getJSONOutputObject(String jsonData)throws JSONException, NullPointerException{
		if(jsonData == null)
			throw new NullPointerException("JSON data cant not be null");
		
		JSONArray jsonResult = null;
		JSONObject jsonTop = new JSONObject(jsonData);
		
		if(jsonTop == null)
			return null;
		
		mErrorCode = jsonTop.optInt(JSON_KEY_OUTPUT_CODE);
		mResultMessage = jsonTop.optString(JSON_KEY_OUTPUT_MSG);
		jsonResult = jsonTop.optJSONArray(JSON_KEY_OUTPUT_DATA);
		
		// output data may come as a JSONObject instead of a JSONArray
		if(jsonResult == null)
		{
			jsonResult = createJsonArrayIfSpecailCase(jsonTop);
		}
		
		
		return jsonResult;

	}

	/**
	 * Wraps the output data in a JSONArray for responses that
	 * return it as a JSONObject.
	 * @param jsonTop - top json object
	 * @return JSONArray type of jsonTop
	 */
	JSONArray createJsonArrayIfSpecailCase(JSONObject jsonTop) {
		JSONArray jsonResult;
		jsonResult = new JSONArray();
		JSONObject jsonObject = jsonTop.optJSONObject(JSON_KEY_OUTPUT_DATA);
		jsonResult.put(jsonObject);
		return jsonResult;
	}
	
	public JSONArray getJSONOutputObject(JSONObject jsonObjData)throws JSONException{

		JSONArray jsonResult = null;
		if(jsonObjData != null) {
			// Unlike the string path, getInt throws when output_code is missing, so this path
			// requires the key.
			mErrorCode = jsonObjData.getInt(JSON_KEY_OUTPUT_CODE);
			mResultMessage = jsonObjData.optString(JSON_KEY_OUTPUT_MSG);
			jsonResult = jsonObjData.optJSONArray(JSON_KEY_OUTPUT_DATA);
			
			// output data may come as a JSONObject instead of a JSONArray
			if(jsonResult == null)
			{
				jsonResult = createJsonArrayIfSpecailCase(jsonObjData);
			}
		}
		return jsonResult;
	}
	
	public int getResultCode()
	{
		return mErrorCode;
	}
	
	public boolean isSuccess()
	{
		final int OUTPUT_CODE_SUCCESS = 1;
		// Only a code of exactly 1 counts as success. The default -2 and the 0 given for a missing
		// key both give false.
		return mErrorCode==OUTPUT_CODE_SUCCESS?true:false;
	}
	
	public String getResultMessage()
	{
		return mResultMessage;
	}
	
	public abstract void parsingData(JSONArray jsonArray);

	/**
	 * obj must be non-null. A key present with a JSON null value gives false.
	 */
	public static boolean checkObjNotEmpty(JSONObject obj, String key) {
		return obj.has(key) && !obj.isNull(key);
	}
	
	public boolean isResponseEmpty()
	{
		return mRawData==null;
	}
	
	public String getRawData()
	{
		return mRawData;
	}

}
