/*
 * Holds the section, road number, road id and road name of a road, parsed from a JSON string or
 * object, with setters for each field.
 */
package com.tortafen.lib.telematics.model.web.reponse.kmpt;

import org.json.JSONException;
import org.json.JSONObject;

public class KmptOtherRoadInfo {

	String mSectionId;

	String mRoadNum;

	int mRoadId;

	String mRoadName;
	
	/**
	 * A null string leaves every field at its default. Malformed JSON is caught, with the same
	 * result.
	 */
	public KmptOtherRoadInfo(String jsonStr) {
		if (jsonStr != null) {
			try {
				JSONObject jsonObject = new JSONObject(jsonStr);
				parsingJson(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public String getSectionId() {
		return mSectionId;
	}

	public void setSectionId(String sectionId) {
		this.mSectionId = sectionId;
	}

	public String getRoadNum() {
		return mRoadNum;
	}

	public void setRoadNum(String roadNum) {
		this.mRoadNum = roadNum;
	}

	public void setRoadId(int roadId) {
		this.mRoadId = roadId;
	}

	public String getRoadName() {
		return mRoadName;
	}

	public void setRoadName(String roadName) {
		this.mRoadName = roadName;
	}
	
	public KmptOtherRoadInfo(JSONObject jsonObject) {
		parsingJson(jsonObject);
	}

	private void parsingJson(JSONObject jsonObject) {
		if (jsonObject != null) {
			try {
				// Each get call throws when its key is absent. The four reads share one try in
				// this order, so a missing RoadNum keeps SectionID set and leaves RoadNum, the
				// road id and RoadName at their defaults. The road id key is spelled "Roadid".
				mSectionId = jsonObject.getString("SectionID");
				mRoadNum = jsonObject.getString("RoadNum");
				mRoadId = jsonObject.getInt("Roadid");
				mRoadName = jsonObject.getString("RoadName");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public int getRoadId() {
		return mRoadId;
	}
}
