/*
 * Turns a purchase-history response array into a list of PurchaseHistoryInfo objects, one per JSON
 * object element, and exposes it through getData. Each parsingData call builds a new list, and
 * getData returns null until parsingData has run.
 */
package com.tortafen.lib.telematics.model.web.reponse.purchase;

import com.tortafen.lib.telematics.model.BaseWebResponseData;
import com.tortafen.lib.telematics.model.purchase.PurchaseHistoryInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseHistoryResult extends BaseWebResponseData {

	ArrayList<PurchaseHistoryInfo> mData;

	public PurchaseHistoryResult(String data) {
		super(data);
	}

	@Override
	public void parsingData(JSONArray jsonResult)
	{
		mData = new ArrayList<PurchaseHistoryInfo>();
		
		int size = jsonResult.length();
		for(int i = 0; i < size; i++)
		{
			try
			{
				JSONObject jsonObject = jsonResult.getJSONObject(i);
				PurchaseHistoryInfo purchaseHistoryInfo = new PurchaseHistoryInfo(jsonObject);
				mData.add(purchaseHistoryInfo);
			}
			catch (JSONException e)
			{
				// An element that is not a JSON object is skipped after logging, so the list can
				// be shorter than the array.
				e.printStackTrace();
			}
			
		}
	}

	public ArrayList<PurchaseHistoryInfo> getData() {
		return mData;
	}
}
