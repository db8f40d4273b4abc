/*
 * Keeps the logged-in user's profile as a shared instance and converts it to and from JSON.
 * jsonObject2Object always swaps in a brand-new shared instance before filling it, so references
 * taken earlier keep the old data. toJsonObject writes the same nine keys that jsonObject2Object
 * reads, so those fields survive a round trip. Nickname, VIP, voucher, message, prop and
 * payment-auth fields are never in the JSON and are set only through their setters.
 */
package com.privilin.loginplugin;

import com.privilin.lib.Utils.LogUtil;
import com.privilin.loginplugin.bean.AuthMessage;

import java.io.Serializable;

import org.json.JSONObject;

/**
 *  登录用户。
 *  
 */
public class ZHUserInfo implements Serializable{

	/**
	 * ZHLoginActivity treats SECURE_LEVEL_0 as a user who still has to bind a mobile number.
	 */
	public static final int SECURE_LEVEL_0 = 0;
	public static final int SECURE_LEVEL_1 = 1;
	public static final int SECURE_LEVEL_2 = 2;
	public static final int SECURE_LEVEL_3 = 3;
	public static final int SECURE_LEVEL_4 = 4;
	
	public String userId;
	public String userName;
	public String localUserName;
	
	/**
	 * Defaults to SECURE_LEVEL_0 when the JSON has no secure_level.
	 */
	public int secureLevel = 0;
	
	/**
	 * Stays true unless the JSON holds is_support_privilin_coin.
	 */
	public boolean isSupportPrivilinCoin = true;
	public float privilinMoney = 0;
	public String loginToken;
	
	private boolean acRed;
	private String nickName;
	private AuthMessage authMessage;
	private int messageTotalNum;
	private int rechargeRed;
	/**
	 * Stored as a string and defaults to "0".
	 */
	private String viplevel = "0";
	private int vipRedRound;
	private int voucherNum;
	private String upneedmoney;
	private String levelneedmoney;
	private int propNum;
	private long dialogTime;
	
	private String aliNoPwdAuth;
	
	private static ZHUserInfo instance = null;

	private ZHUserInfo() {

	}

	/**
	 * Not synchronized; the next getInstance() builds an empty profile.
	 */
	public static void clearInstance() {
		instance = null;
	}

	public static synchronized ZHUserInfo getInstance() {
		if (instance == null) {
			instance = new ZHUserInfo();
		}
		return instance;
	}

	/**
	 * Always replaces the shared instance, even when one exists, and is not synchronized.
	 */
	public static ZHUserInfo getNewInstance() {
		
		instance = new ZHUserInfo();
		return instance;
	}
	
	public static ZHUserInfo jsonObject2Object(JSONObject json) {
		ZHUserInfo userInfo = ZHUserInfo.getNewInstance();
		// One try covers every key, so the first failing key ends parsing; that key and all later
		// ones keep their defaults, and the partly filled object is still returned as the shared
		// instance.
		try {
			// Each key is optional; an absent key leaves the field's default in place.
			if (json.has("userId")) {
				userInfo.setUserId(json.getString("userId"));
			}
			if (json.has("userName")) {
				userInfo.setUserName(json.getString("userName"));
			}
			if (json.has("local_user_name")) {
				userInfo.setLocalUserName(json.getString("local_user_name"));
			}
			if (json.has("privilin_money")) {
				// privilin_money is read as a string and parsed, so a non-numeric value throws and
				// every later key is skipped.
				userInfo.setPrivilinMoney(Float.parseFloat(json.getString("privilin_money")));
			}

			if (json.has("secure_level")) {
				userInfo.setSecureLevel(json.getInt("secure_level"));
			}

			if (json.has("is_support_privilin_coin")) {
				userInfo.setIsSupportPrivilinCoin(json.getBoolean("is_support_privilin_coin"));
			}

			if (json.has("v_login_token")) {
				userInfo.setLoginToken(json.getString("v_login_token"));
			}
			
			if (json.has("activity_red_round")) {
				userInfo.setAcRed(json.getBoolean("activity_red_round"));
			}
			
			if (json.has("dialog_time")) {
				userInfo.setDialogTime(json.getLong("dialog_time"));
			}
		} catch (Exception e) {
			LogUtil.e("JSON OBJECT转用户对象失败:" + e);
		}
		return userInfo;
	}
	
	/**
	 * 转换用户对象为JSON对象
	 */
	public JSONObject toJsonObject() {
		JSONObject jsonObject = new JSONObject();
		// put throws for a non-finite number, so a NaN privilinMoney stops here, and the object is
		// returned with only userId, userName and local_user_name.
		try {
			jsonObject = new JSONObject();
			jsonObject.put("userId", userId);
			jsonObject.put("userName", userName);
			jsonObject.put("local_user_name", localUserName);
			jsonObject.put("privilin_money", privilinMoney);
			jsonObject.put("secure_level", secureLevel);
			jsonObject.put("is_support_privilin_coin", isSupportPrivilinCoin);
			jsonObject.put("v_login_token", loginToken);
			jsonObject.put("activity_red_round", acRed);
			// Written as a long, matching the getLong used when reading.
			jsonObject.put("dialog_time", dialogTime);
		} catch (Exception e) {
			LogUtil.e("转换用户对象为JSON对象错误:" + e);
		}
		return jsonObject;
	}

	public boolean getAcRed() {
		return acRed;
	}
	
	public String getAliNoPwdAuth() {
		return aliNoPwdAuth;
	}

	public AuthMessage getAuthMessage(){
		return authMessage;
	}

	public long getDialogTime() {
		return dialogTime;
	}
	
	public float getPrivilinMoney() {
		return privilinMoney;
	}

	public String getLevelneedmoney() {
		return levelneedmoney;
	}

	public String getLocalUserName() {
		return localUserName;
	}

	public String getLoginToken() {
		return loginToken;
	}

	public int getMessageTotalNum(){
		return messageTotalNum;
	}

	public String getNickName(){
		return nickName;
	}

	public int getPropNum(){
		return propNum;
	}

	public int getRechargeRed(){
		return rechargeRed;
	}

	public int getSecureLevel() {
		return secureLevel;
	}
	
	public String getUpneedmoney(){
		return upneedmoney;
	}
	
	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public int getVipRedRound(){
		return vipRedRound;
	}
	
	public String getViplevel() {
		return viplevel;
	}
	
	public int getVoucherNum(){
		return voucherNum;
	}

	public boolean isSupportPrivilinCoin() {

		return isSupportPrivilinCoin;
	}
	
	public void setAcRed(boolean acRed){
		this.acRed = acRed;
	}
	
	public void setAliNoPwdAuth(String aliNoPwdAuth) {
		this.aliNoPwdAuth = aliNoPwdAuth;
	}

	public void setAuthMessage(AuthMessage authMessage) {
		this.authMessage = authMessage;
	}

	public void setDialogTime(long dialogTime) {
		this.dialogTime = dialogTime;
	}

	public void setPrivilinMoney(float privilinMoney) {
		this.privilinMoney = privilinMoney;
	}

	public void setIsSupportPrivilinCoin(boolean isSupportPrivilinCoin) {
		this.isSupportPrivilinCoin = isSupportPrivilinCoin;
	}

	public void setLevelneedmoney(String levelneedmoney) {
		this.levelneedmoney = levelneedmoney;
	}

	public void setLocalUserName(String localUserName) {
		this.localUserName = localUserName;
	}

	public void setLoginToken(String loginToken) {
		this.loginToken = loginToken;
	}

	public void setMessageTotalNum(int messageTotalNum) {
		this.messageTotalNum = messageTotalNum;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setPropNum(int propNum) {
		this.propNum = propNum;
	}

	public void setRechargeRed(int rechargeRed) {
		this.rechargeRed = rechargeRed;
	}

	public void setSecureLevel(int secureLevel) {
		this.secureLevel = secureLevel;
	}

	public void setUpneedmoney(String upneedmoney) {
		this.upneedmoney = upneedmoney;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setVipRedRound(int vipRedRound){
		this.vipRedRound = vipRedRound;
	}

	public void setViplevel(String viplevel){
		this.viplevel = viplevel;
	}

	public void setVoucherNum(int voucherNum){
		this.voucherNum = voucherNum;
	}
}
