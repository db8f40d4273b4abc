/*
 * Builds the request parameters for the analytics report protocol. buildParams reads the map from
 * getRequestParams and copies its user, app, device, channel, action, network and time values into
 * name/value pairs. It encrypts those pairs through ZHEngyptor and then appends one plain action
 * pair. The server response is not interpreted, because parseResponse always returns an empty
 * TaskResult.
 */
package com.privilin.loginplugin.protocols;

import android.content.Context;

import com.privilin.lib.Utils.TaskResult;
import com.privilin.lib.config.ProtocolConfig;
import com.privilin.loginplugin.SdkConfig;
import com.privilin.loginplugin.ZHUserInfo;
import com.privilin.loginplugin.cache.CacheStore;
import com.privilin.loginplugin.encrypt.util.ZHEngyptor;
import com.privilin.payPlugin.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 数据统计协议
 * 
 */
public final class ZHProtocol_Analysis extends ZHProtocolBase {

	/**
	 * Each constant is sent as a numeric code under "at": openApp 1, crashLog 0, openPayView 2 and
	 * openRechargeView 9. The codes are chosen explicitly in buildParams, so reordering the
	 * constants does not change them.
	 */
	public static enum ActionType {
		openApp, openPayView, crashLog, openRechargeView
	}

	public ZHProtocol_Analysis(Context activity) {
		super(ProtocolConfig.ANALYSIS, activity);
	}

	@Override
	protected final TaskResult parseResponse(Object result, String responseBody) {
		return new TaskResult();
	}

	@Override
	//加密过程
	protected final List<NameValuePair> buildParams() {
		// A null request map yields null params. Otherwise "appInfo" and "devInfo" are
		// dereferenced below, so both must be present, while "user" may be absent.
		HashMap<String, Object> map = (HashMap<String, Object>) getRequestParams();
		if (map == null)
			return null;
		ZHUserInfo user = (ZHUserInfo)map.get("user");
		SdkConfig appinfo = (SdkConfig)map.get("appInfo");
		CacheStore devinfo = (CacheStore)map.get("devInfo");
		String channelID = (String) map.get("channelID");
		ActionType actionType = (ActionType) map.get("actionType");
		String other = (String) map.get("other");
		String netType = (String) map.get("netType");
		String timeMillis = (String) map.get("timeMillis");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		DensityUtils.addParam(params, "pix", appinfo.appId);
		DensityUtils.addParam(params, "ixq", DensityUtils.getDeviceCode(devinfo));
		DensityUtils.addParam(params, "isp", DensityUtils.getOperator(devinfo));
		DensityUtils.addParam(params, "cd", "1.1.9");
		DensityUtils.addParam(params, "md", appinfo.appKey);
		DensityUtils.addParam(params, "csd", appinfo.packageName);
		DensityUtils.addParam(params,"uu",devinfo.deviceUuid);
		DensityUtils.addTextParam(params, "cl", channelID);
		// Without a user, "un" is sent as an empty string and "mdd" as "0", so anonymous reports
		// still carry both keys.
		if(user==null)
			DensityUtils.addTextParam(params, "un", "");
		else
			DensityUtils.addTextParam(params, "un", user.userName);		
		// A null actionType matches no branch, so "at" is left out of the request entirely.
		if((ActionType)actionType == ActionType.openApp)
			DensityUtils.addParam(params, "at", 1 + "");	
		else if((ActionType)actionType == ActionType.crashLog)
			DensityUtils.addParam(params, "at", 0 + "");
		else if((ActionType)actionType == ActionType.openPayView)
			DensityUtils.addParam(params, "at", 2 + "");
		else if((ActionType)actionType == ActionType.openRechargeView)
			DensityUtils.addParam(params, "at", 9 + "");		
		DensityUtils.addParam(params,"or",other);
		if(user==null){
			DensityUtils.addParam(params, "mdd", 0 + "");
		}else{
			DensityUtils.addParam(params, "mdd", user.userId);
		}

		DensityUtils.addParam(params,"te", netType);		
		DensityUtils.addParam(params, "tsp", timeMillis);
		
		// Only the pairs collected above are encrypted; the "a" pair is appended after encryption
		// and so is sent as is.
		List<NameValuePair> result = ZHEngyptor.buildEncryptedParams(params, "uks").toList();
		result.add(new BasicNameValuePair("a", "action_analysis"));
		return result;
	}

	@Override
	protected final String getProtocolName() {
		return "数据统计协议";
	}

}
