/*
 * Builds the JSON request that updates a user's car information. getJSONResult reads brand, model,
 * manufacture year and vehicle license from the stored UserOwnCarsInfo and adds the device
 * hardware key, which UtilityApi.getIMSI(mContext) supplies on every call.
 */
package com.tortafen.account.web.post;

import android.content.Context;

import com.tortafen.account.model.UserOwnCarsInfo;
import com.tortafen.api.model.WebPostImpl;
import com.tortafen.api.utility.UtilityApi;

import org.json.JSONException;
import org.json.JSONStringer;

public class UpdateUserCarInformationPost extends WebPostImpl {

	Context mContext;

	UserOwnCarsInfo mUserOwnCarsInfo;

	/**
	 * userOwnCarsInfo must be non-null; getJSONResult dereferences it without a check, and the
	 * NullPointerException escapes.
	 */
	public UpdateUserCarInformationPost(Context context, UserOwnCarsInfo userOwnCarsInfo) {
		mContext = context;
		mUserOwnCarsInfo = userOwnCarsInfo;
	}

	@Override
	public String getJSONResult() {
		String requestJSONData = "";
		try {
			JSONStringer jsonText = new JSONStringer();

			jsonText.object();
			jsonText.key("input_code").value(mPassCode);
			jsonText.key("input_datas");
			jsonText.array();
			jsonText.object();// array-object
			// The request key is lower-case "hardwarekey", while the car fields that follow use
			// capitalized keys; the server matches keys exactly.
			jsonText.key("hardwarekey")
					.value(UtilityApi.getIMSI(mContext));
			jsonText.key("Brand").value(mUserOwnCarsInfo.getBrand());
			jsonText.key("Model").value(mUserOwnCarsInfo.getModel());
			jsonText.key("ManufactureYear").value(mUserOwnCarsInfo.getManufactureYear());
			jsonText.key("VehicleLicense").value(mUserOwnCarsInfo.getVehicleLicense());
			jsonText.endObject();// array-object
			jsonText.endArray();
			jsonText.endObject();

			requestJSONData = jsonText.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Empty string if JSONException interrupted building the body.
		return requestJSONData;
	}
}
