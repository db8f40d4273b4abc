/*
 * Looks up an app's download URL and icon by package name, then hands them to
 * LoadConfigUtil.mHandler as MSG_DOWNLOAD_NEW_APP, with the source code in arg1. execute must
 * receive the package name and a numeric source string, in that order. doInBackground fetches the
 * JSON, retrying after exceptions. onPostExecute parses it on the main thread, and an empty result
 * means the failure was already reported from loadAppInfo.
 */
package com.android.launcher.utils;

import android.os.AsyncTask;
import android.os.Message;

import com.android.launcher.HomeActivity;
import com.android.launcher.model.DownloadAppInfo;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

class DownloadAppByInfoUrl extends AsyncTask<String, Integer, String> {
	
	String detailURL = "";
	String jsonString = "";
	String packageName = "";
	String source = "";

	/**
	 * Retries left after an exception. Each failure lowers it by one and calls loadAppInfo again,
	 * so there are at most four attempts. Only the final failure sends
	 * MSG_LOAD_DOWNLOAD_APP_INFO_FAILED and a 1104 report with reason 206.
	 */
	int retry = 3;

	@Override
	protected void onPostExecute(String result) {
		// Stays "" when the status was 400 or higher or every attempt threw, and in those cases
		// the failure message and report were already sent.
		if (!result.equals("")) {
			DownloadAppInfo app = new DownloadAppInfo();
			try {
				// Expects {"data":{"app_url":...,"icon":...}}. A missing key raises a
				// JSONException, which is only logged, so no message reaches the Handler.
				JSONObject json = new JSONObject(result).getJSONObject("data");

				app.mPackageName = packageName;
				app.mDownloadUrl = json.getString("app_url");
				app.mIconUrl = json.getString("icon");
				
				HomeActivity.logger(ConstantsUtils.APP_TAG, app.toString());

				Message msg = new Message();
				msg.what = ConstantsUtils.MSG_DOWNLOAD_NEW_APP;
				msg.obj = app;
				// A non-numeric source throws NumberFormatException here. It lands in the same
				// catch, so no download message is sent.
				msg.arg1 = Integer.parseInt(source);

				LoadConfigUtil.mHandler.sendMessage(msg);

			} catch (Exception e) {
				HomeActivity.logger(ConstantsUtils.APP_TAG, "DownloadAppByInfoUrl ERROR: " + e.toString());
				e.printStackTrace();
			}

		}
	}

	@Override
	protected String doInBackground(String... params) {
		packageName = params[0];
		source = params[1];
		// The package name is appended without URL encoding.
		detailURL = "http://appinfo.example/android.php?m=android&a=getUrlAndIconByPkg&pkg=" + packageName;

		loadAppInfo();

		return jsonString;
	}

	private void loadAppInfo() {
		try {
			URL url = new URL(detailURL);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();

			urlConn.setConnectTimeout(10 * 1000);
			urlConn.connect();

			final int statusCode = urlConn.getResponseCode();
			// 响应码小于400时读取返回内容
			if (statusCode < 400) {
				jsonString = LoadConfigUtil.streamToString(urlConn.getInputStream());
			} else {
				Message msg = new Message();
				msg.what = ConstantsUtils.MSG_LOAD_DOWNLOAD_APP_INFO_FAILED;
				LoadConfigUtil.mHandler.sendMessage(msg);

				DataReporter.downloadStateReport(packageName,
						ConstantsUtils.STATE_DOWNLOAD_FAILED,
						source,
						ConstantsUtils.ERROR_LOAD_APP_INFO_FAILED+"");
			}
			urlConn.disconnect();
			
		} catch (Exception e) {
			HomeActivity.logger(ConstantsUtils.APP_TAG, "DownloadAppByInfoUrl loadAppInfo ERROR: " + e.toString());
			e.printStackTrace();
			if(retry > 0){
				retry--;
				loadAppInfo();
			}else{
				Message msg = new Message();
				msg.what = ConstantsUtils.MSG_LOAD_DOWNLOAD_APP_INFO_FAILED;
				LoadConfigUtil.mHandler.sendMessage(msg);
				
				DataReporter.downloadStateReport(packageName,
						ConstantsUtils.STATE_DOWNLOAD_FAILED,
						source,
						ConstantsUtils.ERROR_LOAD_APP_INFO_FAILED+"");
			}
		}
	}

}
