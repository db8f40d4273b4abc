/*
 * Builds the body for redeeming a voucher for one car. The constructor sets the inherited
 * passcode, the hardware key and the voucher. getJsonResult writes the hardware key and voucher
 * together as the single object of input_datas.
 */
package com.tortafen.lib.telematics.model.web.request.market;

import com.tortafen.lib.telematics.model.BaseWebPostData;

import org.json.JSONException;
import org.json.JSONStringer;

public class UseProjectVoucherRequest extends BaseWebPostData {
	
	String mCarHardwareKey = null;
	String mVoucher = null;
	
	public UseProjectVoucherRequest(String passCode, String carHardwareKey, String voucher) {
		mPassCode = passCode;
		mCarHardwareKey = carHardwareKey;
		mVoucher = voucher;
	}
	
	@Override
	public String getJsonResult() {
		String result = null;
		
		try {
			JSONStringer jsonText = new JSONStringer();
			jsonText.object();
			{
				jsonText.key("input_code").value(mPassCode);
				
				jsonText.key("input_datas");
				{
					jsonText.array();
					jsonText.object();
					{
						// These keys are lowercase, unlike HardwareKey in the service-list
						// request. Because JSON keys are case-sensitive, the spelling here must
						// stay as written.
						jsonText.key("hardwarekey").value(mCarHardwareKey);
						jsonText.key("voucher").value(mVoucher);
					}
					jsonText.endObject();
					jsonText.endArray();
				}
			}
			jsonText.endObject();
			
			result = jsonText.toString();
		} catch (JSONException e) {
			// If serialization fails, the trace is printed and null is returned.
			e.printStackTrace();
		}
		
		return result;
	}
}
