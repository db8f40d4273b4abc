/*
 * Turns the Android Geocoder address list for a coordinate into display strings: a full address
 * line, a road name, a region and a coordinate fallback. The constructor copies the queried
 * location, picks one Address, copies its fields with nulls turned into empty strings, then
 * derives a postal code when the geocoder gave none. parseSuccess records whether any address was
 * available. When none was, the text fields stay empty and the name getters fall back to
 * coordinate text.
 */
package com.tortafen.lib.telematics.model.Geocoder;

import android.location.Address;
import android.location.Location;

import com.tortafen.lib.telematics.utility.CommonUtility;

import java.util.List;
import java.util.regex.Pattern;

public class LocationQueryResult {

	 public static final boolean DEBUG = false;
	private static final String TAG = "LocationQueryResult";
	
	String fullAddress;
	String countryName;
	String postalCode;
	String adminArea;
	String locality;
	String thoroughfare;
	String featureName;
	String roadName;
	
	Location location;
	boolean parseSuccess;
	
	
	/**
	 * 
	 * @param queryLocation: 所查詢經緯度
	 * @param geocoderResult: geocoder's result
	 */
	public LocationQueryResult(Location queryLocation, List<Address> geocoderResult)
	{
		init();
		
		// Requires a non-null queryLocation. The copy keeps later changes to the caller's object
		// from showing here.
		location = new Location(queryLocation);
		
		parseSuccess = false;
		
		if(geocoderResult != null && !geocoderResult.isEmpty())
		{
			// prefer the first address that contains a house number
			int selectedIndex = 0;
			boolean find = false;
			// The find flag makes the first match win even though the loop keeps scanning. For
			// example, lines [A, B號, C號] select index 1, and no match keeps index 0.
			for(int i = 0; i < geocoderResult.size(); i++)
			{
				String s = geocoderResult.get(i).getAddressLine(0)==null?"":geocoderResult.get(i).getAddressLine(0);
				if(!find && s.contains("號") ){
					selectedIndex = i;
					find = true;
				}
			}
			
			// useful string
			fullAddress = geocoderResult.get(selectedIndex).getAddressLine(0)==null?"":geocoderResult.get(selectedIndex).getAddressLine(0);
			countryName = geocoderResult.get(selectedIndex).getCountryName()==null?"":geocoderResult.get(selectedIndex).getCountryName();
			postalCode = geocoderResult.get(selectedIndex).getPostalCode()==null?"":geocoderResult.get(selectedIndex).getPostalCode();
			adminArea = geocoderResult.get(selectedIndex).getAdminArea()==null?"":geocoderResult.get(selectedIndex).getAdminArea();
			locality = geocoderResult.get(selectedIndex).getLocality()==null?"":geocoderResult.get(selectedIndex).getLocality();
			thoroughfare = geocoderResult.get(selectedIndex).getThoroughfare()==null?"":geocoderResult.get(selectedIndex).getThoroughfare();
			featureName = geocoderResult.get(selectedIndex).getFeatureName()==null?"":geocoderResult.get(selectedIndex).getFeatureName();

			
			// Runs after the fields are copied because it strips those fields out of fullAddress.
			parsePostalCodeFromFullAddress();
			parseSuccess = true;
		}
		
		printDebugLog();
	}

	void init()
	{
		location = new Location("");
		fullAddress="";
		countryName="";
		postalCode="";
		adminArea="";
		locality="";
		thoroughfare="";
		featureName="";
		roadName = "";
	}

	/**
	 * This strips a copy of fullAddress, so getName still returns the full address, and calling
	 * this again gives the same result.
	 */
	public String getRoadName() {
		// Uses replace, which removes every occurrence. For example, fullAddress PCALTF, with
		// postal code P, country C, admin area A and locality L, gives TF. With no address this
		// returns coordinate text instead.
		if(fullAddress!=null && fullAddress.length()>0)
		{
			// strip postal code, country, admin area and locality from a copy of the address
			roadName = fullAddress;
			if(postalCode!=null)
				roadName=roadName.replace(postalCode, "");
			if(countryName!=null)
				roadName=roadName.replace(countryName, "");
			if(adminArea!=null)
				roadName=roadName.replace(adminArea, "");
			if(locality!=null)
				roadName=roadName.replace(locality, "");
			
			return roadName;
		}
		else
		{
			return CommonUtility.toLatELonFormat(location.getLatitude(), location.getLongitude());
		}
	}
	
	public String getName()
	{
		return (fullAddress!=null&&fullAddress.length()>0)?fullAddress:CommonUtility.toLatELonFormat(location.getLatitude(), location.getLongitude());
	}

	public String getRegion()
	{
		return CommonUtility.getDisplayRegion(adminArea, locality);
	}


	/**
	 * Always returns the coordinate text, never the address line.
	 */
	public String getAddress()
	{
		return CommonUtility.toLatELonFormat(location.getLatitude(), location.getLongitude());
	}
	
	public Location getLocation()
	{
		return location;
	}

	public double getLat() {					
		return location.getLatitude();
	}

	public double getLon() {
		return location.getLongitude();
	}
	
	/**
	 * Plain concatenation with no separator; this gives an empty string when no address was found.
	 */
	public String getDisplayNameForMyCarInfo()
	{
		return adminArea+thoroughfare;
	}
	
	void parsePostalCodeFromFullAddress()
	{
		// Acts only when the geocoder gave no postal code, and takes whatever is left after
		// removing the first occurrence of each part. For example, PCALTF, with parts C, A, L, T
		// and F in order, leaves P.
		if(fullAddress != null && fullAddress.length() > 0 && postalCode != null && postalCode.length() ==0)
		{
			try
			{
				// Each part is matched as literal text, and an empty part removes
				// nothing.
				postalCode = fullAddress.replaceFirst(Pattern.quote(countryName), "");
				postalCode = postalCode.replaceFirst(Pattern.quote(adminArea), "");
				postalCode = postalCode.replaceFirst(Pattern.quote(locality), "");
				postalCode = postalCode.replaceFirst(Pattern.quote(thoroughfare), "");
				postalCode = postalCode.replaceFirst(Pattern.quote(featureName), "");
			}
			catch(NullPointerException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public boolean isSuccess(){
		return parseSuccess;
	}

	private void printDebugLog() {
	}
}
