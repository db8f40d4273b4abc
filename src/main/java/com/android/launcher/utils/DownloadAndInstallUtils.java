/*
 * Holds the static Handler, Context and download database controller that the launcher's download
 * UI uses. It also turns download events from the helper app into messages on that Handler.
 * initDownloadingAppInfos must be called first: every other method that sends a message relies on
 * mHandler, and downloadingAppList stays null until the loading task reports
 * MSG_INIT_DOWNLOADING_LIST_FINISHED. Icon fetching and list loading run in AsyncTasks, while the
 * update, pause, finish and fail methods send their message straight from the calling thread.
 */
package com.android.launcher.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.android.launcher.HomeActivity;
import com.android.launcher.db.DownloadDatabaseController;
import com.android.launcher.model.DownloadAppInfo;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class DownloadAndInstallUtils {

	public static final int STATE_PAUSE = 101;
	public static final int STATE_CONTINUE = 102;
	public static final int STATE_DELETE = 103;

	/**
	 * Values for Message.arg1 when what is ConstantsUtils.HAIMAWAN_APP_OPTION and obj is the
	 * package name.
	 */
	public static final int PAUSE_ITEM_HAIMAWAN = 1;
	public static final int FINISH_ITEM_HAIMAWAN = 2; 
	public static final int DELETE_ITEM_HAIMAWAN = 3;
	


	/**
	 * Static state shared by every method here. A later call to initDownloadingAppInfos replaces
	 * it, and the Handler then receives all later messages.
	 */
	static Handler mHandler;
	static DownloadDatabaseController downloadDatabaseController;
	static Context mContext;

	/**
	 * Null until InitDownloadingListTask finishes. Readers should wait for
	 * MSG_INIT_DOWNLOADING_LIST_FINISHED before calling getDownloadingAppList.
	 */
	static List<DownloadAppInfo> downloadingAppList;

	public static void initDownloadingAppInfos(Handler handler, Context context) {
		mHandler = handler;
		mContext = context;
		
		downloadDatabaseController = DownloadDatabaseController
				.getInstance(mContext);

		new InitDownloadingListTask().execute("");
	}

	public static List<DownloadAppInfo> getDownloadingAppList() {
		return downloadingAppList;
	}

	static class InitDownloadingListTask extends
			AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// Runs on the background thread. sendMessage then delivers the completion code on the
			// Handler's own thread, so the Handler reads the list only after it has been assigned.
			downloadingAppList = downloadDatabaseController
					.getAllDownloadAppInfo();

			Message msg = new Message();
			msg = new Message();
			msg.what = ConstantsUtils.MSG_INIT_DOWNLOADING_LIST_FINISHED;
			mHandler.sendMessage(msg);
			return null;
		}
	}

	/**
	 * Blocking fetch with 3-second connect and read timeouts. Any failure, including a malformed
	 * URL or a call from the main thread, is logged and returns null instead of throwing.
	 */
	public static Drawable getDrawableFromUrl(String mIconUrl) {
		Drawable icon = null;
		try {
			URL iconUrl = new URL(mIconUrl);
			URLConnection conn = (HttpURLConnection) iconUrl.openConnection();
			conn.setConnectTimeout(3000);// 设置超时
			conn.setReadTimeout(3000);
			icon = Drawable.createFromStream(conn.getInputStream(), null);
		} catch (Exception e) {
			HomeActivity.logger(ConstantsUtils.APP_TAG,
					"Failed to load icon: " + mIconUrl);
			e.printStackTrace();
		}
		return icon;
	}
	
	/**
	 * Builds the target path from the package name alone. For example, "com.x" gives
	 * "/sdcard/privilin_recommand/com.x.apk". mkdir creates only the last directory, and its
	 * result is not checked.
	 */
	public static String getDownloadFilePathByPackageName(String packagename){
		File distDir = new File("/sdcard/privilin_recommand");
		
		if (!distDir.exists()){
			distDir.mkdir();
		}
		
		return distDir + "/" + packagename + ".apk";
	}
	
	/**
	 * The argument order matters: the task reads params[0] as the package and params[1] as the
	 * icon URL.
	 */
	public static void initDownloadFromHaimawan(String packagename, String iconUrl){
		new InitDownloadFromHaimawanTask().execute(packagename, iconUrl);
	}
	
	static class InitDownloadFromHaimawanTask extends
	AsyncTask<String, Integer, String> {
		
		@Override
		protected String doInBackground(String... params) {
		
			Message msg = new Message();
			
			DownloadAppInfo app = new DownloadAppInfo();
			app.mIconUrl = params[1];
			app.mPackageName = params[0];
			app.icon = getDrawableFromUrl(app.mIconUrl);
			
			msg.what = ConstantsUtils.MSG_DOWNLOAD_APP_INIT_FROM_HAIMAWAN;
			msg.obj = app;
			mHandler.sendMessage(msg);
			
			return null;
		}
	}
	
	/**
	 * Progress travels in arg1, and the DownloadAppInfo carries only the package name, so the
	 * receiver must match the item by package.
	 */
	public static void updateDownloadFromHaimawan(String packagename, int progress){
		DownloadAppInfo app = new DownloadAppInfo();
		app.mPackageName = packagename;
		
		Message msg = new Message();
		msg.what = ConstantsUtils.MSG_DOWNLOAD_APP_UPDATE;
		msg.obj = app;
		msg.arg1 = progress;
		
		mHandler.sendMessage(msg);
	}
	
	/**
	 * These three methods differ only in arg1, which tells the Handler whether to pause, finish or
	 * delete the item.
	 */
	public static void pauseDownloadFromHaimawan(String packagename){
		Message msg = new Message();
		msg.what = ConstantsUtils.HAIMAWAN_APP_OPTION;
		msg.obj = packagename;
		msg.arg1 = DownloadAndInstallUtils.PAUSE_ITEM_HAIMAWAN;
		mHandler.sendMessage(msg);
	}
	
	public static void finishDownloadFromHaimawan(String packagename){
		Message msg = new Message();
		msg.what = ConstantsUtils.HAIMAWAN_APP_OPTION;
		msg.obj = packagename;
		msg.arg1 = DownloadAndInstallUtils.FINISH_ITEM_HAIMAWAN;
		mHandler.sendMessage(msg);
	}
	
	public static void failDownloadFromHaimawan(String packagename){
		Message msg = new Message();
		msg.what = ConstantsUtils.HAIMAWAN_APP_OPTION;
		msg.obj = packagename;
		msg.arg1 = DownloadAndInstallUtils.DELETE_ITEM_HAIMAWAN;
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Only logs the package and state; nothing is sent anywhere.
	 */
	public static void sendItemStateToHaimawan(String packagename, int state){
		HomeActivity.logger("cbx", "sendItemStateToHaimawan: " + packagename + ", state: " + state);
	}
	
}
