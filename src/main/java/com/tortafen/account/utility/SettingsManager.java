/*
 * Persists account and device settings as string values in SqliteHelper, split into groups named
 * by the nested classes' PREFS_NAME_* constants. Each setter turns its value into text
 * (boolean2String, String.valueOf or Gson JSON) and writes it with insertOrUpdate under a fixed
 * key in its group. Each getter reads that key back with query and converts it. Several getters
 * supply a default when UtilityApi.checkStringNotEmpty rejects the stored text. The classes keep
 * no state beyond these key constants, so the calls need no set order, but a getter yields its
 * default or raw empty value until its matching setter has run.
 */
package com.tortafen.account.utility;

import android.content.Context;

import com.google.gson.Gson;
import com.tortafen.account.model.DeviceInfo;
import com.tortafen.account.model.UserInfo;
import com.tortafen.account.utility.Sqlite.SqliteHelper;
import com.tortafen.api.utility.UtilityApi;
import com.tortafen.lib.telematics.model.privacyandterms.PrivacyAndTermsCheck;
import com.tortafen.lib.telematics.model.web.reponse.market.PlusStoreBasicServiceResult;

/**
 * Only the nested static classes carry behaviour; the outer class has no members of its own.
 */
public class SettingsManager {

    /**
     * Holds a single boolean flag in the PREFS_NAME_NETWORK_LIMIT group.
     */
    public static class NetworkLimit {
        /**
         * Not final, so any code can reassign this group name, and later reads and writes in this
         * class then target the new group.
         */
        public static String PREFS_NAME_NETWORK_LIMIT = "network_limit_settings";

        private static final String PREF_4G_limit = "4g_limit";

        public static void setIs4GLimit(Context mContext, boolean is4GLimit) {
            SqliteHelper.insertOrUpdate(mContext, PREFS_NAME_NETWORK_LIMIT, PREF_4G_limit, SqliteHelper.boolean2String(is4GLimit));
        }

        /**
         * Yields true while nothing usable is stored, so the limit counts as on until
         * setIs4GLimit(ctx, false) writes boolean2String(false), which string2Boolean then
         * decodes.
         */
        public static boolean is4GLimit(Context mContext) {
            String is4GLimit = SqliteHelper.query(mContext, PREFS_NAME_NETWORK_LIMIT, PREF_4G_limit);
            return UtilityApi.checkStringNotEmpty(is4GLimit) ? SqliteHelper.string2Boolean(is4GLimit) : true;
        }
    }

    /**
     * Caches one PlusStoreBasicServiceResult as a single JSON string in its own group.
     */
    public static class PlusStoreBasicService {
        public static final String PREFS_NAME_PLUS_SERVICE = "PLUS_SERVICE_SETTINGS";

        private static final String PLUS_SERVICE_SETTINGS = "plus_service_json_string";

        /**
         * Passes null for both trailing arguments of delete to clear this group. An
         * IllegalArgumentException is printed and swallowed, so the caller cannot tell whether the
         * clear happened.
         */
        public static void clear(Context mContext) {
            try {
                SqliteHelper.delete(mContext, PREFS_NAME_PLUS_SERVICE, null, null);
            }
            catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        /**
         * Gson serializes the whole object into one string under one key, so every field must be
         * Gson-serializable. A null argument is written as the JSON text null.
         */
        public static void setPlusStoreBasicServiceResult(Context mContext, PlusStoreBasicServiceResult plusStoreBasicServiceResult) {
            SqliteHelper.insertOrUpdate(mContext, PREFS_NAME_PLUS_SERVICE, PLUS_SERVICE_SETTINGS, new Gson().toJson(plusStoreBasicServiceResult).toString());
        }

        /**
         * Gson returns null for a null or empty JSON string, so this returns null when the query
         * yields nothing. Text that is not valid JSON makes Gson throw.
         */
        public static PlusStoreBasicServiceResult getPlusStoreBasicServiceResult(Context mContext) {
            String jsonString = SqliteHelper.query(mContext, PREFS_NAME_PLUS_SERVICE, PLUS_SERVICE_SETTINGS);
            return new Gson().fromJson(jsonString, PlusStoreBasicServiceResult.class);
        }
    }

    /**
     * Keeps profile fields, device registration data, consent states and one-shot flags together
     * in the single PREFS_NAME_USER_INFO group. As a result, clearUserInfo affects all of them at
     * once.
     */
    public static class User {
        public static final String PREFS_NAME_USER_INFO = "userinfo_settings";

        /**
         * Public key names, so code outside this class can also address these rows directly by
         * group and key.
         */
        public static final String PREF_IS_DEVICE_FIRST_INITIALIZED = "is_device_first_initialized";
        public static final String PREF_IMPORT_TO_DB = "import_to_db";
        public static final String PREF_SET_DEFAULT_WALLPAPER = "set_default_wallpaper";

        // user info
        public static final String PREF_LOCALKING_MEMBER_ACCOUNT = "localking_member_account";
        public static final String PREF_LOCALKING_MEMBER_PASSWORD = "localking_member_password";
        public static final String PREF_LOCALKING_MEMBER_USER_NAME = "localking_member_user_name";
        public static final String PREF_LOCALKING_MEMBER_BIRTHDAY = "localking_member_birthday";
        public static final String PREF_LOCALKING_MEMBER_GENDER = "localking_member_gender";
        public static final String PREF_LOCALKING_MEMBER_EMAIL = "localking_member_email";
        public static final String PREF_LOCALKING_MEMBER_LIVING = "localking_member_living";
        public static final String PREF_LOCALKING_MEMBER_CAR_BRANDS = "localking_member_car_brands";
        public static final String PREF_LOCALKING_MEMBER_CAR_TYPE = "localking_member_car_type";
        public static final String PREF_LOCALKING_MEMBER_CAR_YEAR = "localking_member_car_year";
        public static final String PREF_LOCALKING_MEMBER_VEHICLE_LICENSE = "localking_member_vehicle_license";
        public static final String PREF_LOCALKING_MEMBER_IMAGEURL = "localking_member_imageurl";

        // for car info
        public static final String PREF_CAR_USER_ID = "car_user_id";
        public static final String PREF_CAR_REGISTER_TIME_MILLIS = "car_register_time_millis";
        public static final String PREF_CAR_EXPIRY_TIME_MILLIS = "car_expiry_time_millis";
        public static final String PREF_CAR_IS_EXPIRED = "car_is_expired";
        public static final String PREF_CAR_INFORMATION = "car_information";

        // for account expired or not
        public static final String PREF_ACCOUNT_EXPIRED = "account_expired";

        // for getpasscode
        public static final String PREF_GET_PASSCODE = "getpasscode";

        // for getpasscode last updated time
        public static final String PREF_PASSCODE_LAST_UPDATED_TIME = "passcode_last_updated_time";

        /**
         * The integer codes are stored as text. setPrivacyAndTermsState writes null instead of "0"
         * for INIT, so in storage INIT reads as an empty value, and the getter maps that back to
         * 0.
         */
        public enum PrivacyAndTermsState {
            INIT(0),
            AGREE(1),
            DISAGREE(2);

            private final int value;

            private PrivacyAndTermsState(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        };

        /**
         * Uses the same 0/1/2 codes as PrivacyAndTermsState. getAdsClauseState falls back to
         * PrivacyAndTermsState.INIT, which works only because both INIT values are 0.
         */
        public enum AdsClauseState {
            INIT(0),
            AGREE(1),
            DISAGREE(2);

            private final int value;

            private AdsClauseState(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        };

        /**
         * Private keys, so these rows are reached only through the accessors below.
         */
        private static final String PREF_PRIVACY_AND_TERMS = "privacy_and_terms";
        private static final String PREF_ADS_CLAUSE = "ads_clause";
        private static final String PREF_PRIVACY_AND_TERMS_CHECK = "privacy_and_terms_check";
        private static final String PREF_NEED_TO_UPLOAD_PRIVACY_AND_TERMS_STATE = "need_to_upload_privacy_and_terms_state";
        private static final String PREF_NEED_TO_UPLOAD_ADS_CLAUSE_STATE = "need_to_upload_ads_clause_state";
        private static final String PREF_ONE_MONTH_TRIAL = "one_month_trial";

        /**
         * Same pattern as PlusStoreBasicService.clear, aimed at the user group. A swallowed
         * IllegalArgumentException leaves the old values readable.
         */
        public static void clearUserInfo(Context mContext) {
            try {
                SqliteHelper.delete(mContext, PREFS_NAME_USER_INFO, null, null);
            }
            catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        /**
         * A null userInfo writes nothing. Otherwise twelve separate insertOrUpdate calls run, so
         * an exception partway through leaves the earlier fields already overwritten. Birthday and
         * gender are stored in their ForServer form.
         */
        public static void setUserInfo(Context mContext, UserInfo userInfo) {
            if (userInfo != null) {
                SqliteHelper.insertOrUpdate(mContext, PREFS_NAME_USER_INFO, PREF_LOCALKING_MEMBER_ACCOUNT, userInfo.getAccount());
                SqliteHelper.insertOrUpdate(mContext, PREFS_NAME_USER_INFO, PREF_LOCALKING_MEMBER_PASSWORD, userInfo.getPassword());
                SqliteHelper.insertOrUpdate(mContext, PREFS_NAME_USER_INFO, PREF_LOCALKING_MEMBER_USER_NAME, userInfo.getUserName());
                SqliteHelper.insertOrUpdate(mContext, PREFS_NAME_USER_INFO, PREF_LOCALKING_MEMBER_BIRTHDAY, userInfo.getBirthdayForServer());
                SqliteHelper.insertOrUpdate(mContext, PREFS_NAME_USER_INFO, PREF_LOCALKING_MEMBER_GENDER, userInfo.getGenderForServer());
                SqliteHelper.insertOrUpdate(mContext, PREFS_NAME_USER_INFO, PREF_LOCALKING_MEMBER_EMAIL, userInfo.getEmail());
                SqliteHelper.insertOrUpdate(mContext, PREFS_NAME_USER_INFO, PREF_LOCALKING_MEMBER_LIVING, userInfo.getLiving());
                SqliteHelper.insertOrUpdate(mContext, PREFS_NAME_USER_INFO, PREF_LOCALKING_MEMBER_CAR_BRANDS, userInfo.getCarBrands());
                SqliteHelper.insertOrUpdate(mContext, PREFS_NAME_USER_INFO, PREF_LOCALKING_MEMBER_CAR_TYPE, userInfo.getCarType());
                SqliteHelper.insertOrUpdate(mContext, PREFS_NAME_USER_INFO, PREF_LOCALKING_MEMBER_CAR_YEAR, userInfo.getCarYear());
                SqliteHelper.insertOrUpdate(mContext, PREFS_NAME_USER_INFO, PREF_LOCALKING_MEMBER_VEHICLE_LICENSE, userInfo.getVehicleLicense());
                SqliteHelper.insertOrUpdate(mContext, PREFS_NAME_USER_INFO, PREF_LOCALKING_MEMBER_IMAGEURL, userInfo.getUserImageUrl());
            }
        }

        /**
         * Always builds a new UserInfo, never null, even when nothing is stored. Each field then
         * holds whatever query yields for a missing key. The arguments are passed positionally, so
         * adding a field means changing the key, the query and the constructor call together.
         */
        public static UserInfo getUserInfo(Context mContext) {
            String account = SqliteHelper.query(mContext, PREFS_NAME_USER_INFO, PREF_LOCALKING_MEMBER_ACCOUNT);
            String password = SqliteHelper.query(mContext, PREFS_NAME_USER_INFO, PREF_LOCALKING_MEMBER_PASSWORD);
            String userName = SqliteHelper.query(mContext, PREFS_NAME_USER_INFO, PREF_LOCALKING_MEMBER_USER_NAME);
            String birthday = SqliteHelper.query(mContext, PREFS_NAME_USER_INFO, PREF_LOCALKING_MEMBER_BIRTHDAY);
            String gender = SqliteHelper.query(mContext, PREFS_NAME_USER_INFO, PREF_LOCALKING_MEMBER_GENDER);
            String email = SqliteHelper.query(mContext, PREFS_NAME_USER_INFO, PREF_LOCALKING_MEMBER_EMAIL);
            String living = SqliteHelper.query(mContext, PREFS_NAME_USER_INFO, PREF_LOCALKING_MEMBER_LIVING);
            String carBrands = SqliteHelper.query(mContext, PREFS_NAME_USER_INFO, PREF_LOCALKING_MEMBER_CAR_BRANDS);
            String carType = SqliteHelper.query(mContext, PREFS_NAME_USER_INFO, PREF_LOCALKING_MEMBER_CAR_TYPE);
            String carYear = SqliteHelper.query(mContext, PREFS_NAME_USER_INFO, PREF_LOCALKING_MEMBER_CAR_YEAR);
            String vehicleLicense = SqliteHelper.query(mContext, PREFS_NAME_USER_INFO, PREF_LOCALKING_MEMBER_VEHICLE_LICENSE);
            String userImageUrl = SqliteHelper.query(mContext, PREFS_NAME_USER_INFO, PREF_LOCALKING_MEMBER_IMAGEURL);
            return new UserInfo(account, password, userName, birthday, gender, email, living, carBrands, carType, carYear, vehicleLicense, userImageUrl);
        }

        /**
         * A null deviceInfo writes nothing. Numbers become decimal text through String.valueOf;
         * for example, user id 42 is stored as "42" and an expiry of 1700000000000 as
         * "1700000000000".
         */
        public static void setUserDeviceInfo(Context mContext, DeviceInfo deviceInfo) {
            if (deviceInfo != null) {
                SqliteHelper.insertOrUpdate(mContext, PREFS_NAME_USER_INFO, PREF_CAR_USER_ID, String.valueOf(deviceInfo.getUserId()));
                SqliteHelper.insertOrUpdate(mContext, PREFS_NAME_USER_INFO, PREF_CAR_REGISTER_TIME_MILLIS, String.valueOf(deviceInfo.getRegisterTimeMillis()));
                SqliteHelper.insertOrUpdate(mContext, PREFS_NAME_USER_INFO, PREF_CAR_EXPIRY_TIME_MILLIS, String.valueOf(deviceInfo.getExpiryTimeMillis()));
                SqliteHelper.insertOrUpdate(mContext, PREFS_NAME_USER_INFO, PREF_CAR_IS_EXPIRED, SqliteHelper.boolean2String(deviceInfo.isExpired()));
            }
        }

        /**
         * Each numeric field falls back to 0 when its text is rejected by checkStringNotEmpty.
         * Text that is present but not numeric makes Integer.valueOf or Long.valueOf throw
         * NumberFormatException out of this method.
         */
        public static DeviceInfo getUserDeviceInfo(Context mContext) {
            DeviceInfo deviceInfo = new DeviceInfo();
            String userId = SqliteHelper.query(mContext, PREFS_NAME_USER_INFO, PREF_CAR_USER_ID);
            if (UtilityApi.checkStringNotEmpty(userId)) {
                deviceInfo.setUserId(Integer.valueOf(userId));
            }
            else {
                deviceInfo.setUserId(0);
            }

            String registerTimeMillis = SqliteHelper.query(mContext, PREFS_NAME_USER_INFO, PREF_CAR_REGISTER_TIME_MILLIS);
            if (UtilityApi.checkStringNotEmpty(registerTimeMillis)) {
                deviceInfo.setRegisterTimeMillis(Long.valueOf(registerTimeMillis));
            }
            else {
                deviceInfo.setRegisterTimeMillis(0L);
            }

            String expiryTimeMillis = SqliteHelper.query(mContext, PREFS_NAME_USER_INFO, PREF_CAR_EXPIRY_TIME_MILLIS);
            if (UtilityApi.checkStringNotEmpty(expiryTimeMillis)) {
                deviceInfo.setExpiryTimeMillis(Long.valueOf(expiryTimeMillis));
            }
            else {
                deviceInfo.setExpiryTimeMillis(0L);
            }
            // No emptiness check here: the raw query result goes straight to string2Boolean, so a
            // missing value's meaning depends on that helper.
            deviceInfo.setIsExpired(SqliteHelper.string2Boolean(SqliteHelper.query(mContext, PREFS_NAME_USER_INFO, PREF_CAR_IS_EXPIRED)));
            return deviceInfo;
        }

        public static void setIsDeviceFirstInitialized(Context mContext, boolean isDeviceFirstInitialized) {
            SqliteHelper.insertOrUpdate(mContext, PREFS_NAME_USER_INFO, PREF_IS_DEVICE_FIRST_INITIALIZED, SqliteHelper.boolean2String(isDeviceFirstInitialized));
        }

        /**
         * Defaults to true while nothing is stored, so a fresh install reads as first-initialized
         * until the setter stores false.
         */
        public static boolean isDeviceFirstInitialized(Context mContext) {
            String isDeviceFirstInitialized = SqliteHelper.query(mContext, PREFS_NAME_USER_INFO, PREF_IS_DEVICE_FIRST_INITIALIZED);
            return UtilityApi.checkStringNotEmpty(isDeviceFirstInitialized) ? SqliteHelper.string2Boolean(isDeviceFirstInitialized) : true;
        }

        /**
         * Stores the JSON text as given, without validating or parsing it; getCarInformation
         * returns it unchanged.
         */
        public static void setCarInformation(Context mContext, String jsonResult) {
            SqliteHelper.insertOrUpdate(mContext, PREFS_NAME_USER_INFO, PREF_CAR_INFORMATION, jsonResult);
        }

        public static String getCarInformation(Context mContext) {
            return SqliteHelper.query(mContext, PREFS_NAME_USER_INFO, PREF_CAR_INFORMATION);
        }

        /**
         * AGREE stores "1" and DISAGREE stores "2", while INIT stores null rather than "0". A null
         * state throws NullPointerException on getValue().
         */
        public static void setPrivacyAndTermsState(Context context, PrivacyAndTermsState state) {
            SqliteHelper.insertOrUpdate(context, PREFS_NAME_USER_INFO, PREF_PRIVACY_AND_TERMS, state.getValue() == 0 ? null : String.valueOf(state.getValue()));
        }

        /**
         * Returns the raw int, not the enum, so callers compare it against getValue(). A stored
         * "2" gives 2 (DISAGREE) and nothing stored gives 0; non-numeric text throws
         * NumberFormatException.
         */
        public static int getPrivacyAndTermsState(Context context) {
            String state = SqliteHelper.query(context, PREFS_NAME_USER_INFO, PREF_PRIVACY_AND_TERMS);
            return UtilityApi.checkStringNotEmpty(state) ? Integer.valueOf(state) : PrivacyAndTermsState.INIT.getValue();
        }

        /**
         * Mirrors setPrivacyAndTermsState: INIT is stored as null, and AGREE or DISAGREE as "1" or
         * "2".
         */
        public static void setAdsClauseState(Context context, AdsClauseState adsClauseState) {
            SqliteHelper.insertOrUpdate(context, PREFS_NAME_USER_INFO, PREF_ADS_CLAUSE, adsClauseState.getValue() == 0 ? null : String.valueOf(adsClauseState.getValue()));
        }

        /**
         * The fallback borrows PrivacyAndTermsState.INIT's value 0, which equals
         * AdsClauseState.INIT. Changing either enum's codes would break this equivalence.
         */
        public static int getAdsClauseState(Context context) {
            String state = SqliteHelper.query(context, PREFS_NAME_USER_INFO, PREF_ADS_CLAUSE);
            return UtilityApi.checkStringNotEmpty(state) ? Integer.valueOf(state) : PrivacyAndTermsState.INIT.getValue();
        }

        /**
         * Unlike PlusStoreBasicService, the JSON string is passed without a trailing toString(). A
         * null check object is stored as the JSON text null.
         */
        public static void setPrivacyAndTermsCheck(Context context, PrivacyAndTermsCheck privacyAndTermsCheck) {
            SqliteHelper.insertOrUpdate(context, PREFS_NAME_USER_INFO, PREF_PRIVACY_AND_TERMS_CHECK, new Gson().toJson(privacyAndTermsCheck));
        }

        /**
         * Returns null when the query yields nothing, because Gson maps a null or empty string to
         * null.
         */
        public static PrivacyAndTermsCheck getPrivacyAndTermsCheck(Context context) {
            String jsonString = SqliteHelper.query(context, PREFS_NAME_USER_INFO, PREF_PRIVACY_AND_TERMS_CHECK);
            return new Gson().fromJson(jsonString, PrivacyAndTermsCheck.class);
        }

        /**
         * Flags whether the consent state still has to be uploaded. The stored text comes from
         * boolean2String.
         */
        public static void setNeedToUploadPrivacyAndTermsState(Context context, boolean isNeedToUploadPrivacyAndTermsState) {
            SqliteHelper.insertOrUpdate(context, PREFS_NAME_USER_INFO, PREF_NEED_TO_UPLOAD_PRIVACY_AND_TERMS_STATE, SqliteHelper.boolean2String(isNeedToUploadPrivacyAndTermsState));
        }

        /**
         * Has no default branch, unlike is4GLimit, so a missing value is decoded however
         * string2Boolean treats it.
         */
        public static boolean isNeedToUploadPrivacyAndTermsState(Context context) {
            String isNeedToUploadPrivacyAndTermsState = SqliteHelper.query(context, PREFS_NAME_USER_INFO, PREF_NEED_TO_UPLOAD_PRIVACY_AND_TERMS_STATE);
            return SqliteHelper.string2Boolean(isNeedToUploadPrivacyAndTermsState);
        }

        public static void setNeedToUploadAdsClauseState(Context context, boolean isNeedToUploadAdsClauseState) {
            SqliteHelper.insertOrUpdate(context, PREFS_NAME_USER_INFO, PREF_NEED_TO_UPLOAD_ADS_CLAUSE_STATE, SqliteHelper.boolean2String(isNeedToUploadAdsClauseState));
        }

        /**
         * Same rule as isNeedToUploadPrivacyAndTermsState: no default branch, and the raw query
         * result goes to string2Boolean.
         */
        public static boolean isNeedToUploadAdsClauseState(Context context) {
            String isNeedToUploadAdsClauseState = SqliteHelper.query(context, PREFS_NAME_USER_INFO, PREF_NEED_TO_UPLOAD_ADS_CLAUSE_STATE);
            return SqliteHelper.string2Boolean(isNeedToUploadAdsClauseState);
        }

        public static void setIsOneMonthTrialAlreadyShowed(Context context, boolean isAlreadyShowed) {
            SqliteHelper.insertOrUpdate(context, PREFS_NAME_USER_INFO, PREF_ONE_MONTH_TRIAL, SqliteHelper.boolean2String(isAlreadyShowed));
        }

        /**
         * No empty check; the outcome for a never-set flag rests on string2Boolean.
         */
        public static boolean isOneMonthTrialAlreadyShowed(Context context) {
            String isOneMonthTrialAlreadyShowed = SqliteHelper.query(context, PREFS_NAME_USER_INFO, PREF_ONE_MONTH_TRIAL);
            return SqliteHelper.string2Boolean(isOneMonthTrialAlreadyShowed);
        }

        public static void setAccountExpired(Context context, boolean isExpired) {
            SqliteHelper.insertOrUpdate(context, PREFS_NAME_USER_INFO, PREF_ACCOUNT_EXPIRED, SqliteHelper.boolean2String(isExpired));
        }

        /**
         * Reads a flag that is separate from PREF_CAR_IS_EXPIRED, so this and
         * getUserDeviceInfo().isExpired() can disagree.
         */
        public static boolean isAccountExpired(Context context) {
            String isAccountExpired = SqliteHelper.query(context, PREFS_NAME_USER_INFO, PREF_ACCOUNT_EXPIRED);
            return SqliteHelper.string2Boolean(isAccountExpired);
        }

        /**
         * The passcode JSON is kept as opaque text; no parsing happens on write or read.
         */
        public static void setPassCodeJsonString(Context context, String passCodeJsonString) {
            SqliteHelper.insertOrUpdate(context, PREFS_NAME_USER_INFO, PREF_GET_PASSCODE, passCodeJsonString);
        }

        public static String getPassCodeJsonString(Context context) {
            return SqliteHelper.query(context, PREFS_NAME_USER_INFO, PREF_GET_PASSCODE);
        }

        /**
         * Stores the millisecond timestamp as decimal text, for example 1700000000000 as
         * "1700000000000".
         */
        public static void setPassCodeLastUpdatedTime(Context context, long currentTimeMillis) {
            SqliteHelper.insertOrUpdate(context, PREFS_NAME_USER_INFO, PREF_PASSCODE_LAST_UPDATED_TIME, String.valueOf(currentTimeMillis));
        }

        /**
         * Returns 0L until a time is stored. Elapsed time computed against the current clock then
         * equals the full epoch offset.
         */
        public static long getPasscodeLastUpdatedTime(Context context) {
            String passCodeLastUpdatedTime = SqliteHelper.query(context, PREFS_NAME_USER_INFO, PREF_PASSCODE_LAST_UPDATED_TIME);
            return UtilityApi.checkStringNotEmpty(passCodeLastUpdatedTime) ? Long.valueOf(passCodeLastUpdatedTime) : 0L;
        }

        public static void setIsImportToDb(Context context, boolean isImportToDb) {
            SqliteHelper.insertOrUpdate(context, PREFS_NAME_USER_INFO, PREF_IMPORT_TO_DB, SqliteHelper.boolean2String(isImportToDb));
        }

        /**
         * Defaults to false while nothing is stored, unlike isDeviceFirstInitialized, which
         * defaults to true.
         */
        public static boolean isImportToDb(Context context) {
            String isImportToDb = SqliteHelper.query(context, PREFS_NAME_USER_INFO, PREF_IMPORT_TO_DB);
            return UtilityApi.checkStringNotEmpty(isImportToDb) ? SqliteHelper.string2Boolean(isImportToDb) : false;
        }

        public static void SetDefaultWallpaper(Context context, boolean isSetWllpaper) {
            SqliteHelper.insertOrUpdate(context, PREFS_NAME_USER_INFO, PREF_SET_DEFAULT_WALLPAPER, SqliteHelper.boolean2String(isSetWllpaper));
        }

        /**
         * Reads the key written by SetDefaultWallpaper and defaults to false while nothing is
         * stored.
         */
        public static boolean isSetDefaultWllpaper(Context context) {
            String isSetWllpaper = SqliteHelper.query(context, PREFS_NAME_USER_INFO, PREF_SET_DEFAULT_WALLPAPER);
            return UtilityApi.checkStringNotEmpty(isSetWllpaper) ? SqliteHelper.string2Boolean(isSetWllpaper) : false;
        }
    }
}
