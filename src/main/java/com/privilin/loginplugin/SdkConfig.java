/*
 * Loads its fields from the "zh_sdk_config" preferences when built, and save writes them back with
 * apply.
 */
package com.privilin.loginplugin;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK settings kept on the device: app id, login state, orientation and the tourist login flag.
 */
public class SdkConfig {
	public String appId;
	public int state = 2;
	public int orientation = 1;
	public boolean isShowTouristLogin;
	private final SharedPreferences prefs;

	public SdkConfig(Context context) {
		prefs = context.getSharedPreferences("zh_sdk_config", Context.MODE_PRIVATE);
		appId = prefs.getString("appId", "");
		// The field's initial 2 is already set here, so it is the fallback when nothing is stored.
		state = prefs.getInt("state", state);
		// Unlike state, a missing orientation falls back to ZHLoginSDK.orientation, not to the
		// field's 1.
		orientation = prefs.getInt("orientation", ZHLoginSDK.orientation);
		isShowTouristLogin = prefs.getBoolean("isShowTouristLogin", false);
	}

	public SdkConfig(Context context, String appId) {
		this(context);
		// The stored values are read first and then appId and orientation are replaced; nothing is
		// written until save.
		this.appId = appId;
		orientation = ZHLoginSDK.orientation;
	}

	public static SdkConfig load(Context context) {
		return new SdkConfig(context);
	}

	public void save() {
		prefs.edit().putString("appId", appId).putInt("state", state).putInt("orientation", orientation)
				.putBoolean("isShowTouristLogin", isShowTouristLogin).apply();
	}
}
