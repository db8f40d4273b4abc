/*
 * Holds one entry of a PackagesImages JSON array, reading its sequence number and image URL with
 * defaults so that missing keys never throw.
 */
package com.tortafen.lib.telematics.model.market;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PackagesImageItem implements Serializable
{
//	{"PackagesImages":[{"Seq":1,"URL":"..."}]
	private int mSeqNumber;
	private String mUrl;
	
	public PackagesImageItem(JSONObject jsonObject) throws JSONException
	{
		parsingJson(jsonObject);
	}

	private void parsingJson(JSONObject jsonObject) throws JSONException
	{
		// A missing or non-numeric "Seq" gives 0, and a missing "URL" gives an empty string.
		mSeqNumber = jsonObject.optInt("Seq", 0);
		mUrl = jsonObject.optString("URL", "");
	}

	public String getImageUrl()
	{
		return mUrl;
	}
	
	public int getSeqNumber()
	{
		return mSeqNumber;
	}
}
