/*
 * Static helpers that turn text and scaled integers into floats, format city/town pairs and
 * coordinates for display, and measure the distance between two positions with
 * android.location.Location. The LatLng overload of calculateDistance passes its points to the
 * double overload and then formats the metres through FormalString.
 */
package com.tortafen.lib.telematics.utility;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;

public class CommonUtility {

	public static float convertFloat(String data){
		// Falls back to 0 when the text is not a number: "12.5" gives 12.5f, while "abc" prints a
		// trace and gives 0.
		float floatValue = 0;
		
		try {
			floatValue =  Float.valueOf(data);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return floatValue;
	}
	
	//將型別由int轉換為定點數(經緯度)
	public static float convertFloat(int data){
		float value = 0;
		
		// Integer coordinates are scaled down by one million. For example, 121565432 becomes about
		// 121.56543, because a float keeps only about seven significant digits.
		return value = data / 1000000f;
	}
	
	public static String getCityTown(String startCity, String startTown){
		StringBuilder sb = new StringBuilder();
		
		if(startCity != null){
			sb.append(startCity);
		}
		
		// The comma is added whenever a town is present, so a null city with town "B" gives ",B",
		// and both null give "".
		if(startTown != null){
			sb.append(",");
			sb.append(startTown);
		}
		
		return sb.toString();
	}
	
	
	public static String getDisplayRegion(String city, String town){
		String display = "";
		// Unlike getCityTown, this returns text only when both parts are non-empty, so "A" with ""
		// gives "" rather than "A".
		if(city != null && city.length() > 0 && town != null && town.length() > 0){
			
			display = city + "," + town;
		}
		
		return display;
		
	}
	//將lat,lon依規定格式轉換
	public static String toLatELonFormat(double lat, double lon) {

		String response = null;

		String strLon,strLat;

		// The pattern forces six decimals but no integer digit and uses the default locale's
		// separator. Lat 25.033 with lon 121.5654 gives "N25.033000, E121.565400", 0.5 gives
		// ".500000", and a negative value keeps its minus sign after N or E.
		DecimalFormat decimalFormat = new DecimalFormat("###.000000");
		strLon = decimalFormat.format(lon);
		strLat = decimalFormat.format(lat);
		//將lat,lon轉換為特定格式
		response = "N"+strLat+", E"+strLon;
		
		return response;
	}
	
	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}	
	
	public static String calculateDistance(LatLng mylocation,double latitude,double longitude){
		
		String displayDistance ="";
		//計算距離
		if(mylocation != null && latitude>0 && longitude>0 ){
			
			float distance =0;
			distance = (float) calculateDistance(mylocation.latitude,mylocation.longitude,latitude,longitude);
			// The metres are truncated to whole metres before formatting, so 1234.9 becomes 1234.
			displayDistance = FormalString.convertEngineDistanceToKwDistance((int)distance);
		}
		return displayDistance;
		
	}
	
	public static double calculateDistance(double latSrc,double lonSrc,double latitude, double longitude) throws IllegalArgumentException {

	  Location locationStart = new Location("start");
	  locationStart.setLatitude(latSrc);
	  locationStart.setLongitude(lonSrc);
	    
	  Location locationEnd = new Location("end");
	  locationEnd.setLatitude(latitude);
	  locationEnd.setLongitude(longitude);

	  // distanceTo returns the distance in metres as a float, which is widened to double here.
	  return locationStart.distanceTo(locationEnd);
	  
	}
}
