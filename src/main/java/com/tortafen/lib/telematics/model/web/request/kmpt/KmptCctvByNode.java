/*
 * Builds a request body that asks by node id. The constructor turns the int id into text, and
 * getJsonResult places it under NodeID in the single object of input_datas, beside the inherited
 * passcode.
 */
package com.tortafen.lib.telematics.model.web.request.kmpt;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

public class KmptCctvByNode extends BaseWebPostData {
	
	String mNodeId;
	
	public KmptCctvByNode(int nodeId) {
		// Storing the id as text makes it a quoted JSON string. For example, 15 becomes
		// "NodeID":"15" instead of a number.
		this.mNodeId = String.valueOf(nodeId);
	}
	
	@Override
	public String getJsonResult() {
		String result = null;
		try {
			JSONStringer jsonText = new JSONStringer();
			jsonText.object();
			{
				// input_code comes from the inherited mPassCode, which this class never assigns.
				jsonText.key("input_code").value(mPassCode);

				jsonText.key("input_datas");
				{
					jsonText.array();
					jsonText.object();
                    {
						jsonText.key("NodeID").value(mNodeId);
					}
                    jsonText.endObject();
					jsonText.endArray();
				}
			}
			jsonText.endObject();

			result = jsonText.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
