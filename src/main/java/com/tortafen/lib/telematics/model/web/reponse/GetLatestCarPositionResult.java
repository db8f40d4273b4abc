/*
 * Turns each object of a latest car position response into a CarPosition with Gson and keeps them
 * all in one list. checkCarPositionAvailable reports whether any position was parsed.
 * getCarPosition sets a hardware key on every entry before returning the list.
 */
package com.tortafen.lib.telematics.model.web.reponse;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tortafen.lib.telematics.model.BaseWebResponseData;
import com.tortafen.lib.telematics.model.car.CarPosition;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class GetLatestCarPositionResult extends BaseWebResponseData {

	static String TAG = "GetLatestCarPositionResult";

	ArrayList<CarPosition> mCarPositions;

	public GetLatestCarPositionResult(String jsonData) {
		super(jsonData);
	}

	@Override
	public void parsingData(JSONArray _jsonResult) {

		if (_jsonResult == null || _jsonResult.length() == 0) {
			return;
		}

		try {

			Gson gson = new Gson();
			// The TypeToken is for a single CarPosition, because each array element is
			// deserialized on its own.
			Type gsonType = new TypeToken<CarPosition>() {
			}.getType();

			mCarPositions = new ArrayList<CarPosition>();

			// A JSONException ends the loop but keeps the positions already added, so a partly
			// readable array gives a shorter list.
			for (int i = 0; i < _jsonResult.length(); i++) {

				CarPosition carPosition = gson.fromJson(_jsonResult
						.getJSONObject(i).toString(), gsonType);
				mCarPositions.add(carPosition);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public boolean checkCarPositionAvailable() {
		return mCarPositions != null && mCarPositions.size() > 0;
	}

	/**
	 * Returns null, not an empty list, when nothing was parsed. The same list is changed in place
	 * and returned, so a later call overwrites the keys set by an earlier one.
	 */
	public ArrayList<CarPosition> getCarPosition(String hardwareKey) {
		if (mCarPositions == null || mCarPositions.size() == 0) {
			return null;
		} else {
			for (int i = 0; i < mCarPositions.size(); i++) {
				mCarPositions.get(i).setHardwareKey(hardwareKey);
			}
			return mCarPositions;
		}
	}
}
