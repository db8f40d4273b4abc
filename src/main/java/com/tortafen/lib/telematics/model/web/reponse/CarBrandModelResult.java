/*
 * Holds the brand list from a car brand and model web response and answers lookups on it.
 * parsingData keeps only the "brands" array of the first result object. getAllBrandSize,
 * getAllBrands and getModelsOfBrands read that stored array on each call, so they return 0 or
 * empty lists until parsingData has set it. Each lookup builds a new list, stores it in the
 * matching field and logs it.
 */
package com.tortafen.lib.telematics.model.web.reponse;

import android.util.Log;

import com.tortafen.lib.telematics.model.BaseWebResponseData;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CarBrandModelResult extends BaseWebResponseData {

	private static final String TAG = "CarBrandModelResult";
	/**
	 * Set only by parsingData. It stays null when the response was empty, had no "brands" key, or
	 * failed to parse.
	 */
	JSONArray mBrandsJsonArray;

	ArrayList<String> brandList;
	ArrayList<String> modelList;

	public CarBrandModelResult(String rawData) {
		super(rawData);
	}

	@Override
	public void parsingData(JSONArray _jsonResult) {

		if (_jsonResult == null || _jsonResult.length() == 0) {
			return;
		}

		try {
			JSONObject jsonOutputResult = _jsonResult.getJSONObject(0);
			if (!jsonOutputResult.isNull("brands")) {
				mBrandsJsonArray = jsonOutputResult.getJSONArray("brands");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Counts raw array entries, including ones without a "name" that getAllBrands skips.
	 */
	public int getAllBrandSize() {
		if (mBrandsJsonArray != null) {
			return mBrandsJsonArray.length();
		}
		return 0;
	}

	public ArrayList<String> getAllBrands() {
		HashMap<String, String> mBrandHashMap = new HashMap<String, String>();
		brandList = new ArrayList<String>();

		if (mBrandsJsonArray == null) {
			return brandList;
		}

		// Entries whose "name" is missing, null or unreadable are skipped, so the list can be
		// shorter than getAllBrandSize. Duplicates are kept in array order.
		for (int i = 0; i < mBrandsJsonArray.length(); i++) {
			try {
				if (mBrandsJsonArray.getJSONObject(i).isNull("name") == false) {
					String name = mBrandsJsonArray.getJSONObject(i).getString(
							"name");
					brandList.add(name);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.i(TAG, "Brands:" + brandList.toString());
		return brandList;
	}

	/**
	 * Returns the "models" entries of the first brand whose "name" exactly equals checkBrand. A
	 * brand with no match, or with no "models" key, gives an empty list. A null checkBrand throws
	 * as soon as a named entry is reached.
	 */
	public ArrayList<String> getModelsOfBrands(String checkBrand) {
		modelList = new ArrayList<String>();
		JSONObject targetBrandJSON = null;
		JSONArray targetModelJSONArray = null;

		if (mBrandsJsonArray == null) {
			return modelList;
		}

		for (int i = 0; i < mBrandsJsonArray.length(); i++) {
			try {
				if (mBrandsJsonArray.getJSONObject(i).isNull("name") == false) {
					String name = mBrandsJsonArray.getJSONObject(i).getString(
							"name");
					if (checkBrand.equals(name)) {
						targetBrandJSON = mBrandsJsonArray.getJSONObject(i);
						break;
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (targetBrandJSON != null) {
			try {
				if (targetBrandJSON.isNull("models") == false) {
					targetModelJSONArray = targetBrandJSON
							.getJSONArray("models");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if (targetModelJSONArray != null) {

			for (int i = 0; i < targetModelJSONArray.length(); i++) {
				try {
					// A failing element is skipped and the loop goes on, so one bad model does not
					// drop the others.
					modelList.add(targetModelJSONArray.getString(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		Log.i(TAG, "Brand: " + checkBrand
				+ ",Models: "
				+ modelList.toString());
		return modelList;
	}

}
