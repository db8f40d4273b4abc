/*
 * Serializes one news id into the POST body used by these requests: the inherited pass code under
 * input_code, then a one-element input_datas array. For id 7 the output is
 * {"input_code":…,"input_datas":[{"NId":7}]}.
 */
package com.tortafen.lib.telematics.model.web.request.news;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

public class CarNewsRequest extends BaseWebPostData {

	long mN_id;

	public CarNewsRequest(long n_id)
	{
		mN_id = n_id;
	}


	@Override
	public String getJsonResult() {
		String result = null;
		JSONStringer jsonText;

		try {
			jsonText = new JSONStringer();
			jsonText.object();
			jsonText.key("input_code").value( mPassCode );
			jsonText.key("input_datas");
			jsonText.array();

			jsonText.object();

			jsonText.key("NId").value(mN_id);

			jsonText.endObject();
			jsonText.endArray();

			jsonText.endObject();
			result = jsonText.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}


		// If any JSONStringer call throws, the trace is printed and null is returned instead of a
		// partial string.
		return result;
	}

	/**
	 * Builds a request with NId 0, so the body still contains the NId key, with value 0.
	 */
	public static CarNewsRequest getCarNewsEmptyNid()
	{
		return 	new CarNewsRequest(0);
	}
}
