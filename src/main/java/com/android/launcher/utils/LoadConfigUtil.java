/*
 * Static helpers the launcher uses for blacklist data. init stores the context, the handler and
 * the database controller. Every other method and the two network tasks read these, so init must
 * run before any of them. Lookups go straight to the controller. Present flags are keyed by the
 * logged-in user id, or by "unknown" when no one is logged in. updatePackageNameMapping and
 * sendPresentRequest start background tasks that post form data, and each request carries the
 * blacklist version kept in shared preferences.
 */
package com.android.launcher.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.android.launcher.HomeActivity;
import com.android.launcher.db.BlacklistDatabaseController;
import com.privilin.loginplugin.ZHPayUserInfo;
import com.privilin.plugin.hmpad.HMPay;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class LoadConfigUtil{
	static Context mContext;
	/**
	 * Receives the message that PresentRequestTask sends for response code 5.
	 */
	static Handler mHandler;
	public static final String UNKNOWN_USER = "unknown";
	
	/**
	 * Package-visible so LoadPackageNameMapping and PresentRequestTask can reach the database
	 * directly; it stays null until init runs.
	 */
	static BlacklistDatabaseController blacklistDatabaseController;
	
	public static void init(Context context, Handler handler){
		mContext = context;
		mHandler = handler;
		blacklistDatabaseController = BlacklistDatabaseController.getInstance(context);
	}

	
	
	/**
	 * Logs some sample lookups, then sets the present flag to 1, -1 and 0 in turn for a fixed user
	 * id. The log labels record the values expected from isPresentReceived and isNeedPresent after
	 * each flag.
	 */
	public static void queryTest(){
		HomeActivity.logger("-----------> queryTest START");
		HomeActivity.logger("getPackageNameMapping(com.tencent.mm): " + getPackageNameMapping("com.tencent.mm"));
		HomeActivity.logger("getStartupPopupText(com.mt.mtxx.mtxx): " + getStartupPopupText("com.mt.mtxx.mtxx"));
		HomeActivity.logger("getInstallPopupText(com.mt.mtxx.mtxx): " + getInstallPopupText("com.mt.mtxx.mtxx"));
		HomeActivity.logger("getPackageIdByPackageName(com.mt.mtxx.mtxx): " + getPackageIdByPackageName("com.mt.mtxx.mtxx"));
		
		blacklistDatabaseController.setUserPresentTable("com.mt.mtxx.mtxx", "demo0000001", 1);
		HomeActivity.logger("isPresentReceived()false: " + isPresentReceived("com.mt.mtxx.mtxx"));
		HomeActivity.logger("isNeedPresent()true: " + isNeedPresent("com.mt.mtxx.mtxx"));
		blacklistDatabaseController.setUserPresentTable("com.mt.mtxx.mtxx", "demo0000001", -1);
		HomeActivity.logger("isPresentReceived()true: " + isPresentReceived("com.mt.mtxx.mtxx"));
		HomeActivity.logger("isNeedPresent()false: " + isNeedPresent("com.mt.mtxx.mtxx"));
		blacklistDatabaseController.setUserPresentTable("com.mt.mtxx.mtxx", "demo0000001", 0);
		HomeActivity.logger("isPresentReceived()false: " + isPresentReceived("com.mt.mtxx.mtxx"));
		HomeActivity.logger("isNeedPresent()false: " + isNeedPresent("com.mt.mtxx.mtxx"));
		
		HomeActivity.logger("-----------> queryTest END");
	}
	
	/**
	 * The task runs in the background and returns nothing here; the tables change only when the
	 * server answers with code 1.
	 */
	public static void updatePackageNameMapping() {
		HomeActivity.logger("launcher" , "updatePackageNameMapping.");
		String dataURL = "http://convert.launcher.example/blacklist/JsonBlackList";
		LoadPackageNameMapping loadDataTask = new LoadPackageNameMapping();
		loadDataTask.execute(new String[] { dataURL });
	}

	/**
	 * Looks up the package name mapped to an ordinary game package name.
	 * @param ordinaryPackageName
	 */
	public static String getPackageNameMapping(String ordinaryPackageName){
		return blacklistDatabaseController.getPackageNameMapping(ordinaryPackageName);
	}
	
	/**
	 * Type 1 selects the install text and type 0, in getStartupPopupText, the startup text. A
	 * stored text of "null" is returned as "", so callers never see that string.
	 */
	public static String getInstallPopupText(String officialPackageName){
		String ret = "";
		ret = blacklistDatabaseController.getPopupText(officialPackageName, 1);
		if(ret.equals("null")){
			ret = "";
		}
		return ret;
	}

	public static String getStartupPopupText(String officialPackageName){
		String ret = "";
		ret = blacklistDatabaseController.getPopupText(officialPackageName, 0);
		if(ret.equals("null")){
			ret = "";
		}
		return ret;
	}
	
	/**
	 * Uses the same user-id rule as isPresentReceived, so flags written here are read back for the
	 * same user. Without a login, both use "unknown".
	 */
	public static void markPresentFlg(String packageName, int presentFlg) {
		String userID = UNKNOWN_USER;
		if(HMPay.isLogined()){
			ZHPayUserInfo uInfo = HMPay.getUserInfo();
			userID = uInfo.getUserId();
		}
		blacklistDatabaseController.markPresentFlg(packageName, userID, presentFlg);
	}
	
	/**
	 * DownloadAppByInfoUrl gets the package name and the source as its two parameters.
	 */
	public static void downloadAppByPackageName(String packageName, String source) {
		DownloadAppByInfoUrl downloadApp = new DownloadAppByInfoUrl();
		downloadApp.execute(new String[] { packageName, source });
	}
	
	public static int getPackageIdByPackageName(String packageName){
		return blacklistDatabaseController.getPackageIdByPackageName(packageName);
	}
	/**
	 * Reads the stream in 1024-byte chunks and decodes the bytes with the platform default
	 * charset. Any read error returns "", and the stream is closed only when reading completes.
	 */
	public static String streamToString(InputStream is) {
		String result = "";
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = -1;
			while ((len = is.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			baos.close();
			is.close();
			byte[] byteArray = baos.toByteArray();
			return new String(byteArray);

		} catch (Exception e) {
			return result;
		}
	}
	

	public static void setBlacklistVersion(String ver) {
		// Mode 0 is private storage. commit writes synchronously, so the new version is in place
		// before the next request reads it.
		SharedPreferences share = mContext.getSharedPreferences("launcher_permanent_storage", 0);
		SharedPreferences.Editor editor = share.edit();
		editor.putString("black_list_version", ver);
		editor.commit();
	}
	
	public static String getBlacklistVersion() {
		SharedPreferences share = mContext.getSharedPreferences("launcher_permanent_storage", 0);
		// "0" is returned until a version has been saved, so the first request sends version 0.
		String ver = share.getString("black_list_version", "0");
		return ver;
	}
	public static void sendPresentRequest(String packageName, String gameName) {
		HomeActivity.logger("launcher", "send present request to:" + packageName);
		// Nothing is sent without a login, because PresentRequestTask reads the user id from HMPay
		// without checking.
		if (HMPay.isLogined()) {
			PresentRequestTask task = new PresentRequestTask();
			task.execute(new String[] {packageName, gameName });
		}
	}
	
	public static boolean isPresentReceived(String privilinPackageName){
		boolean ret = false;
		String userId = UNKNOWN_USER;
		if(HMPay.isLogined()){
			userId = HMPay.getUserInfo().getUserId();
		}
		ret = blacklistDatabaseController.isPresentReceived(privilinPackageName, userId);
		return ret;
	}
	public static boolean isNeedPresent(String packageName){
		boolean ret = false;
		// Always false without a login, whatever the table holds.
		if(HMPay.isLogined()){
			ret = blacklistDatabaseController.isNeedPresent(packageName);
		}
		return ret;
	}
	
}
