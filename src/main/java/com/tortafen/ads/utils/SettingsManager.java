/*
 * Keeps the app's settings, cached ad and schedule data, and stored login details in two private
 * SharedPreferences files: a common file for the server URL and ad caches, and a member file for
 * the pass code and user profile data. Every method is static, takes a Context, opens the named
 * file on each call and either reads a value with a fallback or writes it with commit(). Writers
 * and readers agree only through the shared key constants, so a key must not change between a save
 * and a later load. clearData empties both files at once.
 */
package com.tortafen.ads.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.tortafen.ads.facebook.FacebookData;
import com.tortafen.ads.login.TempUserData;

import java.io.UnsupportedEncodingException;

/**
 * Has no instance state; callers reach the stored values only through the static methods and the
 * nested AdCache class.
 */
public class SettingsManager {

	private static final String TAG = "SettingsManager";

	// Name of settings file
	public static final String PREFS_NAME_COMMON_SETTINGS = "ad_common_settings";
	/**
	 * Member file for the pass code, temporary login details and profile fields, kept apart from
	 * the ad data in the common file.
	 */
	public static final String PREFS_NAME_MEMBER_COMMON_SETTINGS = "ad_member_common_settings";
	
	private static final String PREF_PASS_CODE_LAST_UPDATED = "pass_code_last_updated";
	private static final String PREF_PASS_CODE = "pass_code";
	private static final String PREF_URL = "url";
	/**
	 * Holds the same string as AD_IMPRESSION, so both constants name the same entry in the common
	 * file.
	 */
	public static final String AD_COUNT = "ad_count";
	public static final String AD_COUNTKEY = "ad_count_key";
	
    public static final String VIDEO_SCHEDULE_CACHE = "video_schedule_cache";
    public static final String VIDEO_SCHEDULE_CACHE_KEY = "video_schedule_cache_key";
    public static final String VIDEO_SCHEDULE_CACHE_LAST_UPDATED = "video_schedule_cache_last_updated";
    
    public static final String VIDEO_AD_CACHE = "video_ad_cache";
    public static final String VIDEO_AD_CACHE_KEY = "video_ad_cache_key";
    public static final String VIDEO_AD_CACHE_LAST_UPDATED = "video_ad_cache_last_updated";
    
    public static final String VIDEO_AD_STATUS_CACHEKEY = "video_ad_status_cache_key";
    
    public static final String AD_IMPRESSION = "ad_count";
	
	/**
	 * Public, static and not final, so any code can change it at runtime; this class does not read
	 * it.
	 */
	public static int AD_PLAY_COUNT_MAX = 15;
	
	static final String PREF_TEMP_USER_PHONENUMBER = "temp_user_phonenumber";
	static final String PREF_TEMP_USER_PASSWORD = "temp_user_password";
	static final String PREF_TEMP_USER_OPID = "temp_user_opid";
	static final String PREF_TEMP_APP_ID = "temp_add_id";
	/**
	 * Written by setTempUserData as an int and read back with a default of 0, which equals LOGOUT.
	 */
	static final String PREF_TEMP_USER_LOGIN_STATUS = "localking_member_login_status";
	
	static final String PREF_FACEBOOK_ID = "facebook_Id";
	static final String PREF_FACEBOOK_IMAGEURL = "facebook_imageurl";
	static final String PREF_FACEBOOK_NAME = "facebook_name";
	static final String PREF_FACEBOOK_SEX = "facebook_sex";
	static final String PREF_FACEBOOK_EMAIL = "facebook_email";
	static final String PREF_FACEBOOK_BIRTHDAY = "facebook_birthday";
	static final String PREF_FACEBOOK_APPID = "facebook_appid";
	/**
	 * Login status codes, stored through the islogin argument of setTempUserData.
	 */
	public static final int LOGOUT = 0;
	public static final int LOGIN_FROM_FACEBOOK = 1;
	public static final int LOGIN_FROM_PHONE = 2;
	
	public static void setURL(Context context, String url) {
		SharedPreferences mPref = context.getSharedPreferences(PREFS_NAME_COMMON_SETTINGS, Context.MODE_PRIVATE);
		// commit() writes to disk on the calling thread before it returns; its boolean result is
		// ignored here and in every writer below.
		mPref.edit().putString(PREF_URL, url).commit();
	}
	
	public static String getURL(Context context) {
		SharedPreferences mPref = context.getSharedPreferences(PREFS_NAME_COMMON_SETTINGS, Context.MODE_PRIVATE);
		// When no URL has been saved, or after clearData, the built-in default base address is
		// returned.
		String result = mPref.getString(PREF_URL, "https://ads.example/api/") ;
		return result;
	}
	
	public static void setPassCode(Context context, String pass_code) {
		SharedPreferences mPref = context.getSharedPreferences(PREFS_NAME_MEMBER_COMMON_SETTINGS, Context.MODE_PRIVATE);
		mPref.edit().putString(PREF_PASS_CODE, pass_code).commit();
	}
	
	public static String getPassCode(Context context) {
		SharedPreferences mPref = context.getSharedPreferences(PREFS_NAME_MEMBER_COMMON_SETTINGS, Context.MODE_PRIVATE);
		String result = mPref.getString(PREF_PASS_CODE, "");
		return result;
	}
	
	/**
	 * The time is kept as a caller-formatted String rather than a long, and it reads back as empty
	 * until it is first set.
	 */
	public static void setPassCodeLastUpdate(Context context, String time) {
		SharedPreferences mPref = context.getSharedPreferences(PREFS_NAME_MEMBER_COMMON_SETTINGS, Context.MODE_PRIVATE);
		mPref.edit().putString(PREF_PASS_CODE_LAST_UPDATED,time).commit();
	}
	
	public static String getPassCodeLastUpdateTime(Context context) {
		SharedPreferences mPref = context.getSharedPreferences(PREFS_NAME_MEMBER_COMMON_SETTINGS, Context.MODE_PRIVATE);
		String result = mPref.getString(PREF_PASS_CODE_LAST_UPDATED, "");
		return result;
	}
	
	/**
	 * All five values go into one editor and are saved with a single commit, so a reader sees
	 * either none of them or all of them together.
	 */
	public static void setTempUserData(Context context, String phonenumber, String password, String opid, String appid, int islogin) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME_MEMBER_COMMON_SETTINGS, Context.MODE_PRIVATE).edit();
		editor.putString(PREF_TEMP_USER_PHONENUMBER, phonenumber);
		try {
			// Stores the password as Base64 of its UTF-8 bytes, which getTempUserData reverses.
			// For example, "abc" becomes "YWJj" plus the line break that Base64.DEFAULT appends.
			String encodePassword = Base64.encodeToString(password.getBytes("UTF-8"), Base64.DEFAULT);
			editor.putString(PREF_TEMP_USER_PASSWORD, encodePassword);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		editor.putString(PREF_TEMP_USER_OPID, opid);
		editor.putString(PREF_TEMP_APP_ID, appid);
		editor.putInt(PREF_TEMP_USER_LOGIN_STATUS, islogin);
		editor.commit();
	}
	
	/**
	 * Rebuilds the values saved by setTempUserData, using empty strings and status 0 for anything
	 * missing.
	 */
	public static TempUserData getTempUserData(Context context) {
	
		SharedPreferences preference = context.getSharedPreferences(PREFS_NAME_MEMBER_COMMON_SETTINGS, Context.MODE_PRIVATE);
		String phonenumber = preference.getString(PREF_TEMP_USER_PHONENUMBER, "");
		String password = "";
		try {
			String encodepassword = preference.getString(PREF_TEMP_USER_PASSWORD, "");
			// An absent password entry is read as an empty string, which decodes to an empty byte
			// array and so to an empty password.
			password = new String(Base64.decode(encodepassword, Base64.DEFAULT), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		String opid = preference.getString(PREF_TEMP_USER_OPID, "");
		String appid = preference.getString(PREF_TEMP_APP_ID, "");
		int status = preference.getInt(PREF_TEMP_USER_LOGIN_STATUS, 0);
		return new TempUserData(phonenumber, password, opid, appid, status);
	}
	
	/**
	 * Reads all seven profile fields into a FacebookData, each defaulting to empty. setFbUserData
	 * writes no image URL or birthday, so from this class those two read back as empty when
	 * nothing else has written them.
	 */
	public static FacebookData getFbUserData(Context context) {
		
		SharedPreferences preference = context.getSharedPreferences(PREFS_NAME_MEMBER_COMMON_SETTINGS, Context.MODE_PRIVATE);
		String id = preference.getString(PREF_FACEBOOK_ID, "");
		String imageurl = preference.getString(PREF_FACEBOOK_IMAGEURL, "");
		String name = preference.getString(PREF_FACEBOOK_NAME, "");
		String sex = preference.getString(PREF_FACEBOOK_SEX, "");
		String email = preference.getString(PREF_FACEBOOK_EMAIL, "");
		String birthday = preference.getString(PREF_FACEBOOK_BIRTHDAY, "");
		String appid = preference.getString(PREF_FACEBOOK_APPID, "");
		return new FacebookData(id,imageurl,name,sex,email,birthday,appid);
	}
	
	/**
	 * Returns the same stored sex value that getFbUserData places in its result, without reading
	 * the other profile fields.
	 */
	public static String getFacebookUserGender(Context context){
		SharedPreferences mPref = context.getSharedPreferences(PREFS_NAME_MEMBER_COMMON_SETTINGS,Context.MODE_PRIVATE);
		String sexIndex = mPref.getString(PREF_FACEBOOK_SEX, "");
		return sexIndex;
	}
	
	/**
	 * Writes five fields in one commit. Keys not passed here keep whatever value they already
	 * held.
	 */
	public static void setFbUserData(Context context, String id, String name, String sex, String email, String appId) {
		
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFS_NAME_MEMBER_COMMON_SETTINGS, Context.MODE_PRIVATE).edit();
		editor.putString(PREF_FACEBOOK_ID, id);
		editor.putString(PREF_FACEBOOK_NAME, name);
		editor.putString(PREF_FACEBOOK_SEX, sex);
		editor.putString(PREF_FACEBOOK_EMAIL, email);
		editor.putString(PREF_FACEBOOK_APPID, appId);
		editor.commit();
	}

	/**
	 * Groups the ad caches, all kept in the common file. Raw data is stored as given strings, and
	 * refresh times are stored as epoch milliseconds.
	 */
	public static class AdCache {
		// For ads
		public static void setVideoAdCache(Context context, String rawData) {
			SharedPreferences mPref = context.getSharedPreferences(PREFS_NAME_COMMON_SETTINGS, Context.MODE_PRIVATE);
			mPref.edit().putString(VIDEO_AD_CACHE, rawData).commit();
		}
		
		public static String getVideoAdCache(Context context) {
			SharedPreferences mPref = context.getSharedPreferences(PREFS_NAME_COMMON_SETTINGS, Context.MODE_PRIVATE);
			String result = mPref.getString(VIDEO_AD_CACHE, "");
			return result;
		}
		
		/**
		 * Records the current time rather than a caller-supplied value, so it should be called
		 * right after setVideoAdCache succeeds.
		 */
		public static void setVideoAdCacheLastUpdated(Context context) {
			SharedPreferences mPref = context.getSharedPreferences(PREFS_NAME_COMMON_SETTINGS, Context.MODE_PRIVATE);
			mPref.edit().putLong(VIDEO_AD_CACHE_LAST_UPDATED, System.currentTimeMillis()).commit();
		}
		
		public static void setVideoAdStatusData(Context context,String rawData) {
			SharedPreferences mPref = context.getSharedPreferences(PREFS_NAME_COMMON_SETTINGS, Context.MODE_PRIVATE);
			mPref.edit().putString(VIDEO_AD_STATUS_CACHEKEY, rawData).commit();
		}
		
		public static Long getVideoAdCacheLastUpdated(Context context) {
			SharedPreferences mPref = context.getSharedPreferences(PREFS_NAME_COMMON_SETTINGS, Context.MODE_PRIVATE);
			// Returns 0 when no refresh has been recorded, so a caller that subtracts it from the
			// current time gets the whole epoch span.
			Long result = mPref.getLong(VIDEO_AD_CACHE_LAST_UPDATED, 0L);
			return result;
		}
		
		//get previous response data from cache
		public static String getVideoAdStatusData(Context context){
			// Returns the last string saved by setVideoAdStatusData, or an empty string if none
			// has been saved.
			SharedPreferences mPref = context.getSharedPreferences(PREFS_NAME_COMMON_SETTINGS, Context.MODE_PRIVATE);
			String result = mPref.getString(VIDEO_AD_STATUS_CACHEKEY,"");
			return result;
		}
		
		
		public static void setVideoScheduleCache(Context context, String date, String rawData) {
			// Each date gets its own entry by appending the date string to the key prefix, so a
			// date d is stored under "video_schedule_cache_key" followed by d. Entries for old
			// dates stay until clearData runs.
			String PREF_AD_NAME = VIDEO_SCHEDULE_CACHE_KEY + date;
			SharedPreferences mPref = context.getSharedPreferences(PREFS_NAME_COMMON_SETTINGS, Context.MODE_PRIVATE);
			mPref.edit().putString(PREF_AD_NAME, rawData).commit();
		}
		
		public static String getVideoScheduleCache(Context context, String date) {
			String PREF_AD_NAME = VIDEO_SCHEDULE_CACHE_KEY + date;
			SharedPreferences mPref = context.getSharedPreferences(PREFS_NAME_COMMON_SETTINGS, Context.MODE_PRIVATE);
			String result = mPref.getString(PREF_AD_NAME, "");
			return result;
		}
		
		
		/**
		 * The undated schedule is stored under "video_schedule_cache", a different key from every
		 * dated entry, so the two overloads never overwrite each other.
		 */
		public static void setVideoScheduleCache(Context context, String rawData) {
			SharedPreferences mPref = context.getSharedPreferences(PREFS_NAME_COMMON_SETTINGS, Context.MODE_PRIVATE);
			mPref.edit().putString(VIDEO_SCHEDULE_CACHE, rawData).commit();
		}
		
		public static String getVideoScheduleCache(Context context) {
			SharedPreferences mPref = context.getSharedPreferences(PREFS_NAME_COMMON_SETTINGS, Context.MODE_PRIVATE);
			String result = mPref.getString(VIDEO_SCHEDULE_CACHE, "");
			return result;
		}
		
		/**
		 * Like the ad-cache timestamp, this takes the time from System.currentTimeMillis.
		 */
		public static void setVideoScheduleCacheLastUpdated(Context context) {
			SharedPreferences mPref = context.getSharedPreferences(PREFS_NAME_COMMON_SETTINGS, Context.MODE_PRIVATE);
			mPref.edit().putLong(VIDEO_SCHEDULE_CACHE_LAST_UPDATED, System.currentTimeMillis()).commit();
		}
		
		/**
		 * Defaults to 0 when the undated schedule has never been refreshed.
		 */
		public static Long getVideoScheduleCacheLastUpdated(Context context) {
			SharedPreferences mPref = context.getSharedPreferences(PREFS_NAME_COMMON_SETTINGS, Context.MODE_PRIVATE);
			Long result = mPref.getLong(VIDEO_SCHEDULE_CACHE_LAST_UPDATED, 0L);
			return result;
		}
		
		// set to local storage.
		public static void setAdImpressionCache(Context context, String rawData){
			SharedPreferences mPref= context.getSharedPreferences(PREFS_NAME_COMMON_SETTINGS,Context.MODE_PRIVATE);
			// Written under AD_IMPRESSION but read under AD_COUNT. Both hold "ad_count", so the
			// pair reaches the same entry.
			mPref.edit().putString(AD_IMPRESSION,rawData).commit();
		}
		
		public static String getAdImpressionCache(Context context){
			SharedPreferences mPref = context.getSharedPreferences(PREFS_NAME_COMMON_SETTINGS, Context.MODE_PRIVATE);
			String result = mPref.getString(AD_COUNT,"");
			return result;
		}
		
	}
	
	
	/**
	 * Clears the common file first and then the member file, with a separate commit for each.
	 * Afterwards getURL falls back to its default, and every other getter returns an empty string
	 * or 0.
	 */
	public static void clearData(Context context){
		SharedPreferences mPref = context.getSharedPreferences(PREFS_NAME_COMMON_SETTINGS, Context.MODE_PRIVATE);
		mPref.edit().clear().commit();
		
		SharedPreferences mPrefMember = context.getSharedPreferences(PREFS_NAME_MEMBER_COMMON_SETTINGS, Context.MODE_PRIVATE);
		mPrefMember.edit().clear().commit();
	}
	
}
