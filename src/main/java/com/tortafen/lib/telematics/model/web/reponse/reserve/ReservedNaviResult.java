/*
 * Parses a response array into ReservedPoiInfo entries and serves them by index, or takes a
 * ready-made list through setResult. getSize and getResult treat a null list as empty, whether it
 * is null because nothing has been parsed yet or because setResult(null) was called.
 */
package com.tortafen.lib.telematics.model.web.reponse.reserve;

import com.tortafen.lib.telematics.model.BaseWebResponseData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReservedNaviResult extends BaseWebResponseData {

	ArrayList<ReservedPoiInfo> mReservedPoiLists;

	public ReservedNaviResult(String data) {
		super(data);
	}
	
	/**
	 * Initial for NULL result data.
	 */
	public ReservedNaviResult()
	{
		super("");
	}

	@Override
	public void parsingData(JSONArray _jsonResult)
	{
		mReservedPoiLists = new ArrayList<ReservedPoiInfo>();
		
		int size = _jsonResult.length();
		for(int i = 0; i < size; i++)
		{
			try
			{
				JSONObject jsonObject = _jsonResult.getJSONObject(i);
				ReservedPoiInfo reservedPoiInfo = new ReservedPoiInfo(jsonObject);
				mReservedPoiLists.add(reservedPoiInfo);
			}
			catch (JSONException e)
			{
				// An element that is not a JSON object is skipped after logging, and the elements
				// after it move down one index.
				e.printStackTrace();
			}
		}
	}
	
	public int getSize()
	{
		return (mReservedPoiLists == null) ? 0 : mReservedPoiLists.size();
	}
	
	public ReservedPoiInfo getResult(int position)
	{
		// position is not range-checked: when the list exists, an index past its end makes
		// ArrayList.get throw IndexOutOfBoundsException.
		return (mReservedPoiLists == null) ? null : mReservedPoiLists.get(position);
	}
	
	public void setResult(ArrayList<ReservedPoiInfo> reservedPoiLists)
	{
		// Keeps the caller's list itself rather than a copy, so the caller's later changes to that
		// list show through here.
		mReservedPoiLists = reservedPoiLists;
	}
}
