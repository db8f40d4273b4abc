/*
 * Parses a geocoding JSON response for a typed address into a coordinate plus city and town names,
 * reading only the first entry of results. The constructor resets every field, keeps the query
 * text, then parses. A JSONException is logged and leaves whatever was set before it, so a failed
 * parse yields a 0,0 location and names that may be empty. getCity and getRegion read those parsed
 * names.
 */
package com.tortafen.lib.telematics.model.Geocoder;

import android.location.Location;
import android.util.Log;

import com.tortafen.lib.telematics.utility.CommonUtility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressQueryResult {

	 public static final boolean DEBUG = false;
	private static final String TAG = "AddressQueryResult";
	
	Location location;
	String town,city_level2, city_level1;
	String queryAddress;
	
	public AddressQueryResult(String queryAddr,String resultUtf8)
	{
		init();

		queryAddress = queryAddr;
		parseDataFromQueryResult(resultUtf8);
		printDebugLog(resultUtf8);
	}
	
	public void parseDataFromQueryResult(String responseUtf8)
	{
		// A null or empty response leaves the init defaults in place.
		if(responseUtf8 != null && responseUtf8.length() > 0)
		{
			try
			{
				// 0 refer to toplevel obj in results
				JSONObject jsonObject = new JSONObject(responseUtf8);
				// getJSONArray throws when results is missing, and getJSONObject(0) throws on an
				// empty array; both cases end in the catch below.
				JSONObject resultLocation = jsonObject.getJSONArray("results").getJSONObject(0).getJSONObject("geometry").getJSONObject("location");
				JSONArray addressComponentsArray =  jsonObject.getJSONArray("results").getJSONObject(0).getJSONArray("address_components");
				
				
				if(addressComponentsArray != null && addressComponentsArray.length() > 0)
				{
					for(int i = 0; i < addressComponentsArray.length(); i++)
					{
						JSONObject jsonObjectFromAddressComponentsArray = new JSONObject(addressComponentsArray.get(i).toString());
						JSONArray typesArray = jsonObjectFromAddressComponentsArray.getJSONArray("types");
						String longName = jsonObjectFromAddressComponentsArray.getString("long_name");
						
						if(typesArray != null && typesArray.length() > 0)
						{
							// One component can list several types. Each matching level overwrites
							// the earlier value, so the last component of a level wins.
							for(int j = 0; j < typesArray.length(); j++)
							{
								   if(typesArray.get(j).toString().equals("administrative_area_level_1"))
									   city_level1 =  longName;
								   if(typesArray.get(j).toString().equals("administrative_area_level_2"))
									   city_level2 =  longName;
								   if(typesArray.get(j).toString().equals("administrative_area_level_3"))
									   town =  longName;
							}
						}
					}
				}
				
				double longitude = resultLocation.getDouble("lng");
				double latitude = resultLocation.getDouble("lat");

				// data is valid , reset
				location = new Location("");
				location.setLongitude(longitude);
				location.setLatitude(latitude);
			}
			catch(JSONException e)
			{
				Log.e(TAG,"JSONException:" + e.toString());

			}
			
			
		}
	}
	
	/**
	 * Names start empty rather than null, so getCity can call length() without a null check.
	 */
	void init()
	{
		location = new Location("");
		location.setLatitude(0);
		location.setLongitude(0);
		town = "" ;
		city_level2 = "";
		city_level1 = "";
	}


	public Location getLocation()
	{
		return location;
	}
	
	/**
	 * Prefers level 1 over level 2. For example, level 1 empty and level 2 set returns level 2.
	 * Town is never used here.
	 */
	public String getCity()
	{
		if(city_level1.length()>0)
			return city_level1;
		else if(city_level2.length()>0)
			return city_level2;
		else
			return "";		
	}
	
	public String getTown()
	{
		return town ;
	}
	
	public String getName()
	{
		return queryAddress;
	}
	/**
	 * getName and getAddress both return the caller's query text, not any parsed address.
	 */
	public String getAddress()
	{
		return queryAddress;
	}
	
	public String getRegion()
	{
		return CommonUtility.getDisplayRegion(getCity(), town);
	}

	private void printDebugLog(String resultUtf8) {
	}
}
