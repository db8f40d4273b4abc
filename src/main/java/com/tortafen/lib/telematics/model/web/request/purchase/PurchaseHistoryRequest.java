/*
 * Serializes a purchase-history query body: the inherited pass code under input_code, then a
 * one-element input_datas array carrying the hardware key, e.g.
 * {"input_code":…,"input_datas":[{"Hardwarekey":"K1"}]}.
 */
package com.tortafen.lib.telematics.model.web.request.purchase;

import android.content.Context;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

public class PurchaseHistoryRequest extends BaseWebPostData {

	Context mContext;
	String mHardwareKey;
	


	public PurchaseHistoryRequest (Context ctx, String hardwareKey)
	{
		mContext = ctx;

		mHardwareKey = hardwareKey;

	}
	
	
	@Override
	public String getJsonResult()
	{
		String result = null;
		JSONStringer jsonText;
		
		try {
			jsonText = new JSONStringer();
			jsonText.object();
			jsonText.key("input_code").value( mPassCode );
			jsonText.key("input_datas");
			jsonText.array();

				jsonText.object();
				{

					// The key is spelled Hardwarekey with a lowercase k; JSON keys are
					// case-sensitive, so this exact spelling is what is sent.
					jsonText.key("Hardwarekey").value(mHardwareKey);
				}
				jsonText.endObject();

			jsonText.endArray();
			jsonText.endObject();
			
			result = jsonText.toString();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// null when serialization failed.
		return result;
	}

}
