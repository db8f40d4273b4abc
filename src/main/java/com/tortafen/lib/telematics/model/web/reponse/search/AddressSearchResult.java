/*
 * Parses an address search response array into AddressInfo items. It offers them as a count, a
 * first item, an array of street addresses, or CommonSearchItemInfo rows with a distance from a
 * given point. A null or empty array leaves the list null, and getSize then reports zero items.
 */
package com.tortafen.lib.telematics.model.web.reponse.search;

import com.google.android.gms.maps.model.LatLng;
import com.tortafen.lib.telematics.model.BaseWebResponseData;
import com.tortafen.lib.telematics.utility.CommonUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressSearchResult extends BaseWebResponseData {

	ArrayList<AddressInfo> mAddressInfos;

	public AddressSearchResult(String result) {
		super(result);
	}

	/* JSONObject
	 * { "city": "花蓮縣", "town": "花蓮市", "alladdr": "花蓮市", "location": null }
	 */

	@Override
	public void parsingData(JSONArray jsonArrayResult) {

		// The list is created only when the array has entries, so an empty array on a later call
		// leaves the earlier result in place.
		if (jsonArrayResult != null && jsonArrayResult.length() != 0) {
			mAddressInfos = new ArrayList<AddressInfo>();
			int size = jsonArrayResult.length();
			for (int i = 0; i < size; i++) {
				try {
					JSONObject jsonObject = jsonArrayResult.getJSONObject(i);
					
					mAddressInfos.add(new AddressInfo(jsonObject));
				} catch (JSONException e) {
					// An element that is not a JSON object is skipped after logging, and later
					// items move down one index.
					e.printStackTrace();
				}
			}
		}
	}

	public int getSize() {
		return (mAddressInfos == null) ? 0 : mAddressInfos.size();
	}

	public AddressInfo getFirstItem() {
		return (getSize() == 0) ? null : mAddressInfos.get(0);
	}

	public AddressInfo getItemResult(int position) {
		// Unlike getSize, this does not check the range: an index past the end throws
		// IndexOutOfBoundsException.
		return (mAddressInfos == null) ? null : mAddressInfos
				.get(position);
	}
	
	public ArrayList<CommonSearchItemInfo> getAllCommonSearchItemResult(LatLng latlng)
	{
		ArrayList<CommonSearchItemInfo> result = new ArrayList<CommonSearchItemInfo>();
		
		String name,address,dist;
        for(int i = 0; i < getSize(); i++)
        {
    		// A row's name is the short street address and its address is the full address. The
    		// distance text comes from CommonUtility.calculateDistance, using the item's parsed
    		// coordinates, which are 0.0 when the location is unusable.
    		name = getItemResult(i).getAddress();
    		address = getItemResult(i).getFullAddress();
    		dist = CommonUtility.calculateDistance(latlng, getItemResult(i).getLocationLat(), getItemResult(i).getLocationLon());
    		CommonSearchItemInfo data = new CommonSearchItemInfo(name, address,dist);
        	result.add(data);
        }
        
        return result;
	}

	public String[] getAllResult() {
		String[] addresses = new String[getSize()];

		for (int i = 0; i < addresses.length; i++)
			addresses[i] = getItemResult(i).getAddress();

		// With no results this is an empty array, not null.
		return addresses;
	}
}
