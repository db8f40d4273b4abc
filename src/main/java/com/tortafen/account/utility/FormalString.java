/*
 * Turns a distance in metres into display text, splitting the number and its unit across two
 * methods that share one threshold.
 */
package com.tortafen.account.utility;

public class FormalString {
	private static final String TAG = "FormalString";
	
	/**
	 * Below 1000 m the value is whole metres; otherwise it is kilometres to one decimal. For
	 * example, 850 gives "850" and 2500 gives "2.5"; trim removes the padding added by the width
	 * of 4.
	 */
	public static String convertEngineDistanceToKwDistanceNumber(int engineDistanceAroundMe) {
		float converDistance = engineDistanceAroundMe / 1000f ;
		String result ;
		// Under one kilometre the value is shown in metres
		if(converDistance < 1){
			converDistance *= 1000f;
			result = String.format("%4.0f",converDistance);
		}else{
			result = String.format("%4.1f",converDistance);
		}	
		return result.trim();
	}
	
	/**
	 * Uses the same 1000 m threshold as the number method, so 999 pairs "999" with "m" and 1000
	 * pairs "1.0" with "km".
	 */
	public static String convertEngineDistanceToKwDistanceUnit(int engineDistanceAroundMe) {
		float converDistance = engineDistanceAroundMe / 1000f ;

		String unit ;
		if(converDistance < 1){
			unit = "m";
		}else{
			unit = "km";
		}	
		return unit.trim();
	}

}
