/*
 * Sends a vehicle's details for one hardware key: the five constructor arguments become
 * hardwarekey, Brand, Model, ManufactureYear and VehicleLicense inside an input_datas array with
 * one element, beside the inherited pass code.
 */
package com.tortafen.lib.telematics.model.web.request;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

public class UpdateUserCarInformationRequset extends BaseWebPostData {

	String mHardWareKey;
	String mBrand;
	String mModel;
	String mManufactureYear;
	String mVehicleLicense;
	
	/**
	 * The number argument is stored as the vehicle license and year as the manufacture year, and
	 * both are kept as strings.
	 */
	public UpdateUserCarInformationRequset(String hardWareKey, String brand,
			String model, String year, String number) {
		mHardWareKey = hardWareKey;
		mBrand = brand;
		mModel = model;
		mManufactureYear = year;
		mVehicleLicense = number;
	}

	@Override
	public String getJsonResult() {
		String result = null;

		try {
			JSONStringer jsonText = new JSONStringer();
			jsonText.object();
			   jsonText.key("input_code").value(mPassCode);

			   jsonText.key("input_datas");
			 		jsonText.array();
					jsonText.object();	
			   			// The key here is lowercase hardwarekey, unlike the HardwareKey used by
			   			// the other hardware requests.
			   			jsonText.key("hardwarekey").value(mHardWareKey);
			   			jsonText.key("Brand").value(mBrand);
			   			jsonText.key("Model").value(mModel);
			   			jsonText.key("ManufactureYear").value(mManufactureYear);
			   			jsonText.key("VehicleLicense").value(mVehicleLicense);
			        jsonText.endObject();
			    jsonText.endArray();
				jsonText.endObject();
			result = jsonText.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
			return result;
	}
}
