/*
 * Keys every value as userId + "/" + column in "zh_user_data", so getIntValue("7", "prop_num")
 * reads "7/prop_num".
 */
package com.privilin.loginplugin.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Per-user red dots and counts (recharge_red, voucher_num, prop_num, vip_red), kept on the device.
 */
public class UserDataStore {
	private final SharedPreferences prefs;

	private UserDataStore(Context context) {
		prefs = context.getSharedPreferences("zh_user_data", Context.MODE_PRIVATE);
	}

	public static UserDataStore create(Context context) {
		return new UserDataStore(context);
	}

	public boolean exists(String userId) {
		// insert writes all four keys together, so this one key stands for the whole row.
		return prefs.contains(userId + "/recharge_red");
	}

	public void insert(String userId, String rechargeRed, String voucherNum, String propNum, String vipRed) {
		prefs.edit().putString(userId + "/recharge_red", rechargeRed).putString(userId + "/voucher_num", voucherNum)
				.putString(userId + "/prop_num", propNum).putString(userId + "/vip_red", vipRed).apply();
	}

	public int getIntValue(String userId, String column) {
		// A missing value reads as "0" and gives 0, while stored text that is not a whole number
		// throws NumberFormatException.
		return Integer.parseInt(prefs.getString(userId + "/" + column, "0"));
	}
}
