/*
 * Downloads the blacklist and rebuilds the local tables from it. doInBackground posts the device
 * id and the stored blacklist version as form fields and collects the response body as one string.
 * onPostExecute runs on the main thread and parses that string. When code is 1, it saves the new
 * version and fills official_new and ordinary_new inside one database transaction. An empty body,
 * any other code, or a parse or database error only produces a log entry.
 */
package com.android.launcher.utils;

import android.os.AsyncTask;

import com.android.launcher.HomeActivity;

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
import org.json.JSONArray;
import org.json.JSONObject;

class LoadPackageNameMapping extends AsyncTask<String, Integer, String> {

	/**
	 * Response lines are appended here without separators; it stays "" when the request fails.
	 */
	String jsonString = "";
	String dataURL = "";
	/**
	 * Retries left for loadJsonData; see its outer catch.
	 */
	int retry = 3;

	@Override
	protected void onPostExecute(String result) {
		
		// An empty body means no response was read, so parsing is skipped.
		if(!result.equals("")){
			try{
				JSONObject jsonObj = new JSONObject(result);
				int code = jsonObj.getInt("code");
				if (code == 1){
					String version = (String) jsonObj.get("version");
					LoadConfigUtil.setBlacklistVersion(version);
			        JSONObject jsonObjBlacklist = jsonObj.getJSONObject("blacklist");
			        
			        JSONArray jsonArrayOfficial = jsonObjBlacklist.getJSONArray("official");
			        JSONArray jsonArrayOrdinary = jsonObjBlacklist.getJSONArray("ordinary");
			        
			        // The init call, every insert and the finish call share one transaction.
			        // setTransactionSuccessful is reached only when none of them throws, so on any
			        // exception endTransaction rolls all of them back.
			        LoadConfigUtil.blacklistDatabaseController.getDatabase().beginTransaction();
			        try {
			        LoadConfigUtil.blacklistDatabaseController.initBlacklistTables();
			        for (int i = 0; i < jsonArrayOfficial.length(); i++) {
					   JSONObject oj = jsonArrayOfficial.getJSONObject(i);
					   // Entries whose id or package name is empty or the text "null" are skipped.
					   // For example, an entry with "id":"null" never reaches the table.
					   if (oj.getString("id").equals("null") || oj.getString("id").equals("")
							   || oj.getString("gamePackageName").equals("null") || oj.getString("gamePackageName").equals("")){
						   continue;
					   }
					   // Values go in column order: id, package name, startup text, install text.
					   LoadConfigUtil.blacklistDatabaseController.getDatabase().execSQL(
							   "INSERT INTO official_new VALUES (?, ?, ?, ?)", 
								new Object[] {
									oj.get("id"),
						            oj.get("gamePackageName"),
						            oj.get("startPopupText"),
						            oj.get("installPopupText")
								});
				        
					   
			        }

			        for (int i = 0; i < jsonArrayOrdinary.length(); i++) {
					   JSONObject oj = jsonArrayOrdinary.getJSONObject(i);
					   if (oj.getString("officalGameId").equals("null") || oj.getString("officalGameId").equals("")
							   || oj.getString("gamePackageName").equals("null") || oj.getString("gamePackageName").equals("")){
						   continue;
					   }
				        // Each ordinary package is linked to an official entry through the
				        // officalGameId key, read with that spelling.
				        LoadConfigUtil.blacklistDatabaseController.getDatabase().execSQL(
				        		"INSERT INTO ordinary_new(package_name, official_id) VALUES (?, ?)", 
								new Object[] {
									oj.getString("gamePackageName"),
						            oj.get("officalGameId")
								});
			        }
			        LoadConfigUtil.blacklistDatabaseController.finishUpdateBlacklistTables();
			        LoadConfigUtil.blacklistDatabaseController.getDatabase().setTransactionSuccessful();
			        } finally {
			        LoadConfigUtil.blacklistDatabaseController.getDatabase().endTransaction();
			        }
				}else {
					HomeActivity.logger("launcher" , "get blacklist failed or blacklist is updated!!"+"code: "+code);					
				}
			}catch (Exception e) {
				HomeActivity.logger("launcher" , "LoadPackageNameMapping DB ERROR: "+ e.toString());
				e.printStackTrace();
			}
		}
	}
	@Override
	protected String doInBackground(String... params) {
		// Only the first parameter, the URL, is used.
		dataURL = params[0];
		loadJsonData();
		return jsonString;
	}
	private void loadJsonData() {


		try {
	        NameValuePair did = new BasicNameValuePair("did", ConfigUtils.getSystemDid());
	        NameValuePair version = new BasicNameValuePair("version", LoadConfigUtil.getBlacklistVersion()+"");
	        HomeActivity.logger("launcher" , "get black list params: "+"url: "+dataURL+", version: "+version);
	        List<NameValuePair> pairList = new ArrayList<NameValuePair>();
	        pairList.add(did);
	        pairList.add(version);
	        
	        try {
	           HttpEntity requestHttpEntity = new UrlEncodedFormEntity(pairList);
	           HttpPost httpPost = new HttpPost(dataURL);
	           httpPost.setEntity(requestHttpEntity);
	           HttpClient httpClient = new DefaultHttpClient();
	           HttpResponse mResponse = httpClient.execute(httpPost);
			   if (mResponse != null) {
				
				   HttpEntity httpEntity = mResponse.getEntity();
				   try {
					   InputStream inputStream = httpEntity.getContent();
					   BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
					   String line = "";
					   while ((line = reader.readLine()) != null) {
						   jsonString += line;
					   }
				   } catch (Exception e) {
					   e.printStackTrace();
				   }
				   HomeActivity.logger("launcher" , "get black list result:" + jsonString);
			   }

	        }  catch (Exception e) { 
	           e.printStackTrace(); 
	           HomeActivity.logger("launcher" , "error:" + e.toString());
	        } 
	
		} catch (Exception e) {
			e.printStackTrace();
			// Only exceptions thrown outside the inner try reach this catch, for example while
			// building the did or version pairs, and they are retried up to three times. Network
			// and read errors are caught inside and never retried.
			if(retry > 0){
				retry --;
				loadJsonData();
			}
		}
	}
}
