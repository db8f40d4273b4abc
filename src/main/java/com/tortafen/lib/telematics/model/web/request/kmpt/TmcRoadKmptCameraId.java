/*
 * Builds a request body for one camera. The constructor keeps the int id. getJsonResult writes it,
 * turned into text by getCameraStringId, under Camera_ID in the single object of input_datas.
 */
package com.tortafen.lib.telematics.model.web.request.kmpt;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

public class TmcRoadKmptCameraId extends BaseWebPostData {
	
	int mCameraId;
	
	public TmcRoadKmptCameraId(int cameraId) {
		this.mCameraId = cameraId;
	}
	
	@Override
	public String getJsonResult() {
		String result = null;
		try {
			JSONStringer jsonText = new JSONStringer();
			jsonText.object();
			{
				jsonText.key("input_code").value(mPassCode);
				
				jsonText.key("input_datas").array();
                jsonText.object();
                {
                    // The id goes out as a JSON string, not a number. For example, 42 becomes
                    // "Camera_ID":"42".
                    jsonText.key("Camera_ID").value(getCameraStringId());
				}
				jsonText.endObject();
				jsonText.endArray();				
			}
			jsonText.endObject();

			result = jsonText.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Returns the decimal text of mCameraId, keeping the sign of negative ids. For example, -7
	 * gives "-7".
	 */
	private String getCameraStringId() {
		String cameraId = "-1";
		try {
			cameraId = String.valueOf(this.mCameraId);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		
		return cameraId;
	}
}
