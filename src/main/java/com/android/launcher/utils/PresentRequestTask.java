/*
 * Asks the server for a present for one game and records the outcome. doInBackground gathers the
 * game id, the Base64 game and user names, the package, the device id, the user id and the
 * blacklist version. It sets the user's present flag to -1 before posting and returns the response
 * body. onPostExecute reports every response code and sends a handler message for code 5. For
 * codes 1, 2 and 5 it sets the flag to -1 again through markPresentFlg.
 */
package com.android.launcher.utils;

import android.os.AsyncTask;
import android.os.Message;
import android.util.Base64;

import com.android.launcher.HomeActivity;
import com.privilin.loginplugin.ZHPayUserInfo;
import com.privilin.loginplugin.ZHUserInfo;
import com.privilin.plugin.hmpad.HMPay;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

class PresentRequestTask extends AsyncTask<String, Integer, String> {
	/**
	 * Set in doInBackground and read in onPostExecute; an AsyncTask runs only once, so each
	 * instance serves one request.
	 */
	String packageName = "";

	@Override
	protected void onPostExecute(String result) {

		if (!result.equals("")) {
			try {
				JSONObject jsonObj = new JSONObject(result);
				int resultCode = jsonObj.getInt("code");
				DataReporter.presentResultReport(packageName, resultCode + "");
				// Code 5 is the only code passed on to the launcher's handler.
				if(resultCode == 5){
					Message msg = new Message();
					// message id handled by the launcher's handler
					msg.what = 114;
					LoadConfigUtil.mHandler.sendMessage(msg);
				}
				if (resultCode == 1 || resultCode == 5 || resultCode == 2) {
					HomeActivity.logger("launcher", "send present request, response code:" + resultCode);
					LoadConfigUtil.markPresentFlg(packageName, -1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected String doInBackground(String... params) {
		packageName = params[0];
		String gameName = params[1];
		String returnResult = "";

		ZHPayUserInfo uInfo = HMPay.getUserInfo();
		NameValuePair gameid = new BasicNameValuePair("gameid", LoadConfigUtil.getPackageIdByPackageName(packageName) + "");
		NameValuePair gamename = new BasicNameValuePair("gamename",
				Base64.encodeToString(gameName.getBytes(), Base64.DEFAULT));
		NameValuePair gamepackagename = new BasicNameValuePair("gamepackagename", packageName);
		NameValuePair did = new BasicNameValuePair("did", ConfigUtils.getSystemDid());
		NameValuePair uid = new BasicNameValuePair("uid", uInfo.getUserId());
		NameValuePair username = new BasicNameValuePair("username", Base64.encodeToString(ZHUserInfo.getInstance().localUserName.getBytes(), Base64.DEFAULT));
		NameValuePair version = new BasicNameValuePair("version", LoadConfigUtil.getBlacklistVersion() + "");
		
		List<NameValuePair> pairList = new ArrayList<NameValuePair>();
		pairList.add(gameid);
		pairList.add(gamename);
		pairList.add(gamepackagename);
		pairList.add(did);
		pairList.add(uid);
		pairList.add(username);
		pairList.add(version);
		
		HomeActivity.logger("launcher", "post params:" + pairList.toString());

		// The flag is set to -1 before the request, so it stays -1 even when the post fails or the
		// body is empty.
		LoadConfigUtil.blacklistDatabaseController.setUserPresentTable(packageName, uInfo.getUserId(), -1);
		try {
			HttpEntity requestHttpEntity = new UrlEncodedFormEntity(pairList);
			HttpPost httpPost = new HttpPost("http://convert.launcher.example/blacklist/GetPrize");
			httpPost.setEntity(requestHttpEntity);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse mResponse = httpClient.execute(httpPost);
			if (mResponse != null) {

				HttpEntity httpEntity = mResponse.getEntity();
				InputStream inputStream = httpEntity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
				String line = "";
				while ((line = reader.readLine()) != null) {
					returnResult += line;
				}
				HomeActivity.logger("launcher", "present post result:" + returnResult);
			}

		} catch (Exception e) {
			e.printStackTrace();
			HomeActivity.logger("launcher", "error:" + e.toString());
		}
		// Returns "" on any error, and onPostExecute then does nothing.
		return returnResult;
	}
}
