/*
 * Persists account, device, consent, passcode, network-limit and store-service settings in Android
 * SharedPreferences files, one file per nested class, with Gson turning two model objects into
 * JSON strings. Every accessor first resolves its file through a private lookup that reads two
 * shared static fields. When the host flag is set, the calling app's own context opens the file;
 * otherwise a context for the package named in ACCOUNT_SYSTEM_PACKAGENAME is created and its file
 * is opened instead. Those statics should be set before the first read or write, because changing
 * them later redirects every later call. If the lookup fails, writes are dropped without error and
 * reads fall back to fixed defaults.
 */
package com.tortafen.account.utility.Sqlite;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.tortafen.account.model.DeviceInfo;
import com.tortafen.account.model.UserInfo;
import com.tortafen.lib.telematics.model.privacyandterms.PrivacyAndTermsCheck;
import com.tortafen.lib.telematics.model.web.reponse.market.PlusStoreBasicServiceResult;

/**
 * Static-only holder that groups the per-file stores; it keeps no instance state, and all three
 * nested classes share the process-wide settings declared below.
 */
@Deprecated
public class SettingsManagerSharePreferences {

    /**
     * Package whose context every non-host lookup opens; it is public and mutable, so any
     * reassignment takes effect on the next accessor call in all nested classes.
     */
    public static String ACCOUNT_SYSTEM_PACKAGENAME = "com.android.launcher";
    public static final String ACCOUNT_SYSTEM_SHARED_USER_ID = "com.tortafen.shareduserid";

    /**
     * When true, files are opened from the caller's own context; when false (the default), from
     * the context of ACCOUNT_SYSTEM_PACKAGENAME. It is a plain static, so set it during startup
     * before any accessor runs.
     */
    private static boolean mIsHost = false;

    /**
     * Selects which app's files are used; call this before any accessor, since each accessor reads
     * the flag afresh and a later change switches reads and writes to a different file set.
     */
    public static void setSharedUserIdHost(boolean isHost) {
        mIsHost = isHost;
    }

    /**
     * Chooses the package that non-host callers open: true targets the phone package, and false
     * restores the launcher package set at class load. Hosts ignore it, because the host branch
     * always uses the caller's own context.
     */
    public static void setAccountSystemPackagenameByVersion(boolean isPhoneVersion) {
        if (isPhoneVersion)
            ACCOUNT_SYSTEM_PACKAGENAME = "com.tortafen.velvera";
        else
            ACCOUNT_SYSTEM_PACKAGENAME = "com.android.launcher";
    }

    /**
     * Keeps the member profile, device registration, first-run flag, consent states, trial and
     * expiry flags and passcode data together in the userinfo_settings file.
     */
    public static class User {

        private static final String PREFS_NAME_USER_INFO = "userinfo_settings";
        private static final String PREF_LOCALKING_MEMBER_ACCOUNT = "localking_member_account";
        private static final String PREF_LOCALKING_MEMBER_USER_NAME = "localking_member_user_name";
        private static final String PREF_LOCALKING_MEMBER_PASSWORD = "localking_member_password";
        private static final String PREF_LOCALKING_MEMBER_BIRTHDAY = "localking_member_birthday";
        private static final String PREF_LOCALKING_MEMBER_GENDER = "localking_member_gender";
        private static final String PREF_LOCALKING_MEMBER_EMAIL = "localking_member_email";
        private static final String PREF_LOCALKING_MEMBER_LIVING = "localking_member_living";
        private static final String PREF_LOCALKING_MEMBER_CAR_BRANDS = "localking_member_car_brands";
        private static final String PREF_LOCALKING_MEMBER_CAR_TYPE = "localking_member_car_type";
        private static final String PREF_LOCALKING_MEMBER_CAR_YEAR = "localking_member_car_year";
        private static final String PREF_LOCALKING_MEMBER_VEHICLE_LICENSE = "localking_member_vehicle_license";
        private static final String PREF_LOCALKING_MEMBER_IMAGEURL = "localking_member_imageurl";

        /**
         * Device keys are typed: the user id is an int, both times are long milliseconds and
         * expiry is a boolean, so reads must use the matching getter or SharedPreferences throws
         * ClassCastException.
         */
        private static final String PREF_CAR_USER_ID = "car_user_id";
        private static final String PREF_CAR_REGISTER_TIME_MILLIS = "car_register_time_millis";
        private static final String PREF_CAR_EXPIRY_TIME_MILLIS = "car_expiry_time_millis";
        private static final String PREF_CAR_IS_EXPIRED = "car_is_expired";

        private static final String PREF_IS_DEVICE_FIRST_INITIALIZED = "is_device_first_initialized";

        private static final String PREF_CAR_INFORMATION = "car_information";

        // Terms & Privacy
        private static final String PREF_PRIVACY_AND_TERMS = "privacy_and_terms";
        /**
         * Consent keys hold enum int codes from getValue, the check object as Gson JSON, and the
         * two upload markers as booleans.
         */
        private static final String PREF_ADS_CLAUSE = "ads_clause";
        private static final String PREF_PRIVACY_AND_TERMS_CHECK = "privacy_and_terms_check";
        private static final String PREF_NEED_TO_UPLOAD_PRIVACY_AND_TERMS_STATE = "need_to_upload_privacy_and_terms_state";
        private static final String PREF_NEED_TO_UPLOAD_ADS_CLAUSE_STATE = "need_to_upload_ads_clause_state";

        private static final String PREF_ONE_MONTH_TRIAL = "one_month_trial";

        private static final String PREF_ACCOUNT_EXPIRED = "account_expired";

        // PassCode
        private static final String PREF_GET_PASSCODE = "getpasscode";
        private static final String PREF_PASSCODE_LAST_UPDATED_TIME = "passcode_last_updated_time";

        /**
         * Removes every key in userinfo_settings, including consent and passcode entries, not just
         * the profile; apply() empties the in-memory store at once and queues the disk write.
         */
        public static void clear(Context context) {
            SharedPreferences sharedPreferences = getSharedPreferences(context);

            if (sharedPreferences != null) {
                sharedPreferences.edit().clear().apply();
            }
        }

        /**
         * userInfo must be non-null, or the getter calls throw. All fields go through one editor,
         * so the batch lands together on apply(); a null getter value removes that key, and
         * getUserInfo later reads it back as "".
         */
        public static void setUserInfo(Context context, UserInfo userInfo) {
            SharedPreferences sharedPreferences = getSharedPreferences(context);

            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();

                editor.putString(PREF_LOCALKING_MEMBER_ACCOUNT, userInfo.getAccount());
                editor.putString(PREF_LOCALKING_MEMBER_PASSWORD, userInfo.getPassword());

                editor.putString(PREF_LOCALKING_MEMBER_USER_NAME, userInfo.getUserName());
                // Birthday and gender are stored as their server-format strings, and getUserInfo
                // hands those same strings back to the UserInfo constructor.
                editor.putString(PREF_LOCALKING_MEMBER_BIRTHDAY, userInfo.getBirthdayForServer());
                editor.putString(PREF_LOCALKING_MEMBER_GENDER, userInfo.getGenderForServer());

                editor.putString(PREF_LOCALKING_MEMBER_EMAIL, userInfo.getEmail());
                editor.putString(PREF_LOCALKING_MEMBER_LIVING, userInfo.getLiving());
                editor.putString(PREF_LOCALKING_MEMBER_CAR_BRANDS, userInfo.getCarBrands());
                editor.putString(PREF_LOCALKING_MEMBER_CAR_TYPE, userInfo.getCarType());
                editor.putString(PREF_LOCALKING_MEMBER_CAR_YEAR, userInfo.getCarYear());

                editor.putString(PREF_LOCALKING_MEMBER_VEHICLE_LICENSE, userInfo.getVehicleLicense());
                editor.putString(PREF_LOCALKING_MEMBER_IMAGEURL, userInfo.getUserImageUrl());

                editor.apply();
            }
        }

        /**
         * Overwrites the four device keys in one batch, and deviceInfo must be non-null. Keys that
         * were never written read back in getUserDeviceInfo as 0, 0, 0 and false.
         */
        public static void setUserDeviceInfo(Context context, DeviceInfo deviceInfo) {
            SharedPreferences sharedPreferences = getSharedPreferences(context);

            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();

                editor.putInt(PREF_CAR_USER_ID, deviceInfo.getUserId());
                editor.putLong(PREF_CAR_REGISTER_TIME_MILLIS, deviceInfo.getRegisterTimeMillis());
                editor.putLong(PREF_CAR_EXPIRY_TIME_MILLIS, deviceInfo.getExpiryTimeMillis());
                editor.putBoolean(PREF_CAR_IS_EXPIRED, deviceInfo.isExpired());

                editor.apply();
            }
        }

        /**
         * Never returns null: an unreachable store yields a default-constructed UserInfo, and
         * otherwise each missing key becomes "" before the twelve values are passed in order to
         * the constructor.
         */
        public static UserInfo getUserInfo(Context context) {
            SharedPreferences sharedPreferences = getSharedPreferences(context);

            UserInfo userInfo;

            if (sharedPreferences == null) {
                userInfo = new UserInfo();
            } else {
                String account = sharedPreferences.getString(PREF_LOCALKING_MEMBER_ACCOUNT, "");
                String password = sharedPreferences.getString(PREF_LOCALKING_MEMBER_PASSWORD, "");

                String userName = sharedPreferences.getString(PREF_LOCALKING_MEMBER_USER_NAME, "");
                String birthday = sharedPreferences.getString(PREF_LOCALKING_MEMBER_BIRTHDAY, "");
                String gender = sharedPreferences.getString(PREF_LOCALKING_MEMBER_GENDER, "");

                String email = sharedPreferences.getString(PREF_LOCALKING_MEMBER_EMAIL, "");
                String living = sharedPreferences.getString(PREF_LOCALKING_MEMBER_LIVING, "");
                String userCarBrands = sharedPreferences.getString(PREF_LOCALKING_MEMBER_CAR_BRANDS, "");
                String userCarType = sharedPreferences.getString(PREF_LOCALKING_MEMBER_CAR_TYPE, "");
                String userCarYear = sharedPreferences.getString(PREF_LOCALKING_MEMBER_CAR_YEAR, "");

                String vehicleLicense = sharedPreferences.getString(PREF_LOCALKING_MEMBER_VEHICLE_LICENSE, "");
                String userImageUrl = sharedPreferences.getString(PREF_LOCALKING_MEMBER_IMAGEURL, "");

                // Argument order must match the constructor's parameter order; swapping two
                // adjacent strings would still compile but would put fields into each other's
                // slots.
                userInfo = new UserInfo(account, password, userName, birthday, gender, email, living,
                        userCarBrands, userCarType, userCarYear, vehicleLicense, userImageUrl);
            }

            return userInfo;
        }

        /**
         * Never returns null; both branches start from a default DeviceInfo, and only the
         * reachable case overwrites its fields, with 0 or false for any key never written.
         */
        public static DeviceInfo getUserDeviceInfo(Context context) {
            SharedPreferences sharedPreferences = getSharedPreferences(context);

            DeviceInfo deviceInfo;
            if (sharedPreferences == null) {
                deviceInfo = new DeviceInfo();
            } else {
                deviceInfo = new DeviceInfo();

                deviceInfo.setUserId(sharedPreferences.getInt(PREF_CAR_USER_ID, 0));
                deviceInfo.setRegisterTimeMillis(sharedPreferences.getLong(PREF_CAR_REGISTER_TIME_MILLIS, 0));
                deviceInfo.setExpiryTimeMillis(sharedPreferences.getLong(PREF_CAR_EXPIRY_TIME_MILLIS, 0));
                deviceInfo.setIsExpired(sharedPreferences.getBoolean(PREF_CAR_IS_EXPIRED, false));
            }

            return deviceInfo;
        }

        public static void setIsDeviceFirstInitialized(Context context, boolean isUserFirstInitialized) {
            SharedPreferences sharedPreferences = getSharedPreferences(context);

            if (sharedPreferences != null) {
                sharedPreferences.edit().putBoolean(PREF_IS_DEVICE_FIRST_INITIALIZED, isUserFirstInitialized).apply();
            }
        }

        /**
         * Defaults differ by case. With a reachable store and no saved value it returns true, so a
         * fresh install reads as first-initialized; with an unreachable store it returns false.
         * For example, after clear() it returns true again until
         * setIsDeviceFirstInitialized(context, false) is applied.
         */
        public static boolean isDeviceFirstInitialized(Context context) {
            SharedPreferences sharedPreferences = getSharedPreferences(context);

            return sharedPreferences == null ? false : sharedPreferences.getBoolean(PREF_IS_DEVICE_FIRST_INITIALIZED, true);
        }

        public static void setCarInformation(Context context, String carInformation) {
            SharedPreferences sharedPreferences = getSharedPreferences(context);

            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();

                editor.putString(PREF_CAR_INFORMATION, carInformation);
                editor.apply();
            }
        }

        /**
         * Returns "" both when the store cannot be opened and when no car information was saved,
         * so callers cannot tell the two apart.
         */
        public static String getCarInformation(Context context) {
            SharedPreferences sharedPreferences = getSharedPreferences(context);

            return sharedPreferences == null ? "" : sharedPreferences.getString(PREF_CAR_INFORMATION, "");
        }


        /**
         * Stores the enum's int code rather than its name, so the codes 0, 1 and 2 must keep their
         * meaning once saved data exists.
         */
        public static void setPrivacyAndTermsState(Context context, PrivacyAndTermsState state) {
            SharedPreferences sharedPreferences = getSharedPreferences(context);

            if (sharedPreferences != null) {
                sharedPreferences.edit().putInt(PREF_PRIVACY_AND_TERMS, state.getValue()).apply();
            }
        }

        /**
         * Returns the raw int code, so compare it with PrivacyAndTermsState values through
         * getValue(). An unreachable store and an unset key both give INIT's 0.
         */
        public static int getPrivacyAndTermsState(Context context) {
            SharedPreferences sharedPreferences = getSharedPreferences(context);

            return sharedPreferences == null ? PrivacyAndTermsState.INIT.getValue() : sharedPreferences.getInt(PREF_PRIVACY_AND_TERMS, PrivacyAndTermsState.INIT.getValue());
        }

        /**
         * Uses the same int-code scheme as the privacy state but under its own key, so the two
         * consents are tracked independently.
         */
        public static void setAdsClauseState(Context context, AdsClauseState state) {
            SharedPreferences sharedPreferences = getSharedPreferences(context);

            if (sharedPreferences != null) {
                sharedPreferences.edit().putInt(PREF_ADS_CLAUSE, state.getValue()).apply();
            }
        }

        /**
         * Returns an AdsClauseState code, giving INIT's 0 when the key is missing or the store is
         * unreachable.
         */
        public static int getAdsClauseState(Context context) {
            SharedPreferences sharedPreferences = getSharedPreferences(context);

            return sharedPreferences == null ? AdsClauseState.INIT.getValue() : sharedPreferences.getInt(PREF_ADS_CLAUSE, AdsClauseState.INIT.getValue());
        }

        /**
         * Serializes the check object to JSON with a fresh default Gson; getPrivacyAndTermsCheck
         * parses it back with the same default settings, so fields must stay Gson-compatible.
         */
        public static void setPrivacyAndTermsCheck(Context context, PrivacyAndTermsCheck check) {
            SharedPreferences sharedPreferences = getSharedPreferences(context);

            if (sharedPreferences != null) {
                sharedPreferences.edit().putString(PREF_PRIVACY_AND_TERMS_CHECK, new Gson().toJson(check).toString()).apply();
            }
        }

        /**
         * Can return null in two ways: the store cannot be opened, or nothing was saved, in which
         * case the "" default goes to Gson, which returns null for empty input. Malformed stored
         * JSON makes Gson throw instead.
         */
        public static PrivacyAndTermsCheck getPrivacyAndTermsCheck(Context context) {
            SharedPreferences sharedPreferences = getSharedPreferences(context);

            PrivacyAndTermsCheck check;
            if (sharedPreferences == null) {
                check = null;
            } else {
                String checkJson = sharedPreferences.getString(PREF_PRIVACY_AND_TERMS_CHECK, "");
                Gson gson = new Gson();
                check = gson.fromJson(checkJson, PrivacyAndTermsCheck.class);
            }

            return check;
        }

        /**
         * Saves whether the privacy-and-terms state still has to be uploaded; the reader returns
         * false when the key is unset or the store is unreachable.
         */
        public static void setNeedToUploadPrivacyAndTermsState(Context context, boolean isNeedToUploadPrivacyAndTermsState) {
            SharedPreferences sharedPreferences = getSharedPreferences(context);

            if (sharedPreferences != null) {
                sharedPreferences.edit().putBoolean(PREF_NEED_TO_UPLOAD_PRIVACY_AND_TERMS_STATE, isNeedToUploadPrivacyAndTermsState).apply();
            }
        }

        public static boolean isNeedToUploadPrivacyAndTermsState(Context context) {
            SharedPreferences sharedPreferences = getSharedPreferences(context);

            return sharedPreferences == null ? false : sharedPreferences.getBoolean(PREF_NEED_TO_UPLOAD_PRIVACY_AND_TERMS_STATE, false);
        }

        /**
         * Same pattern as the privacy upload marker, under a separate key, so the two uploads are
         * tracked independently.
         */
        public static void setNeedToUploadAdsClauseState(Context context, boolean isNeedToUploadAdsClauseState) {
            SharedPreferences sharedPreferences = getSharedPreferences(context);

            if (sharedPreferences != null) {
                sharedPreferences.edit().putBoolean(PREF_NEED_TO_UPLOAD_ADS_CLAUSE_STATE, isNeedToUploadAdsClauseState).apply();
            }
        }

        public static boolean isNeedToUploadAdsClauseState(Context context) {
            SharedPreferences sharedPreferences = getSharedPreferences(context);

            return sharedPreferences == null ? false : sharedPreferences.getBoolean(PREF_NEED_TO_UPLOAD_ADS_CLAUSE_STATE, false);
        }

        public static void setIsOneMonthTrialAlreadyShowed(Context context, boolean isAlreadyShowed) {
            SharedPreferences sharedPreferences = getSharedPreferences(context);

            if (sharedPreferences != null) {
                sharedPreferences.edit().putBoolean(PREF_ONE_MONTH_TRIAL, isAlreadyShowed).apply();
            }
        }

        /**
         * Both an unset key and an unreachable store read as false.
         */
        public static boolean isOneMonthTrialAlreadyShowed(Context context) {
            SharedPreferences sharedPreferences = getSharedPreferences(context);

            return sharedPreferences == null ? false : sharedPreferences.getBoolean(PREF_ONE_MONTH_TRIAL, false);
        }

        public static void setAccountExpired(Context context, boolean isExpired) {
            SharedPreferences sharedPreferences = getSharedPreferences(context);

            if (sharedPreferences != null) {
                sharedPreferences.edit().putBoolean(PREF_ACCOUNT_EXPIRED, isExpired).apply();
            }
        }

        /**
         * Returns false unless setAccountExpired(context, true) was applied; it is independent of
         * the DeviceInfo expiry boolean stored under car_is_expired.
         */
        public static boolean isAccountExpired(Context context) {
            SharedPreferences sharedPreferences = getSharedPreferences(context);

            return sharedPreferences == null ? false : sharedPreferences.getBoolean(PREF_ACCOUNT_EXPIRED, false);
        }

        /**
         * Stores the passcode payload string as given; nothing is parsed or checked here, so
         * getPassCodeJsonString returns exactly what was stored, or "".
         */
        public static void setPassCodeJsonString(Context context, String passCodeJsonString) {
            SharedPreferences sharedPreferences = getSharedPreferences(context);

            if (sharedPreferences != null) {
                sharedPreferences.edit().putString(PREF_GET_PASSCODE, passCodeJsonString).apply();
            }
        }

        public static String getPassCodeJsonString(Context context) {
            SharedPreferences sharedPreferences = getSharedPreferences(context);

            return sharedPreferences == null ? "" : sharedPreferences.getString(PREF_GET_PASSCODE, "");
        }

        public static void setPassCodeLastUpdatedTime(Context context, long timeInMillis) {
            SharedPreferences sharedPreferences = getSharedPreferences(context);

            if (sharedPreferences != null) {
                sharedPreferences.edit().putLong(PREF_PASSCODE_LAST_UPDATED_TIME, timeInMillis).apply();
            }
        }

        /**
         * Returns 0 when the store is unreachable or no time was saved, so 0 stands for never
         * updated.
         */
        public static long getPassCodeLastUpdatedTime(Context context) {
            SharedPreferences sharedPreferences = getSharedPreferences(context);

            return sharedPreferences == null ? 0 : getSharedPreferences(context).getLong(PREF_PASSCODE_LAST_UPDATED_TIME, 0);
        }

        /**
         * Opens the file inside another package's context, which only works if that package is
         * installed and the system lets this app reach its private data, for example through a
         * shared user id. A missing package raises NameNotFoundException, which is caught here and
         * leaves null; callers treat null as the unreachable case.
         */
        private static SharedPreferences getSharedPreferencesOnShareId(Context context) {
            SharedPreferences sharedPreferences = null;

            try {
                // ACCOUNT_SYSTEM_PACKAGENAME is read on each call, so a switch made by
                // setAccountSystemPackagenameByVersion applies from the next access.
                Context authContext = context.createPackageContext(ACCOUNT_SYSTEM_PACKAGENAME, Context.MODE_MULTI_PROCESS);
                sharedPreferences = authContext.getSharedPreferences(PREFS_NAME_USER_INFO, Context.MODE_MULTI_PROCESS);
            } catch (PackageManager.NameNotFoundException | NullPointerException ignored) {

            }

            return sharedPreferences;
        }

        /**
         * Single entry point for every User accessor. The host flag is checked on each call rather
         * than cached, so one process can reach different files before and after
         * setSharedUserIdHost.
         */
        private static SharedPreferences getSharedPreferences(Context context) {
            return mIsHost ? context.getSharedPreferences(PREFS_NAME_USER_INFO, Context.MODE_MULTI_PROCESS) : getSharedPreferencesOnShareId(context);
        }

        /**
         * Consent state persisted as its int value; INIT's 0 is what reads return when nothing has
         * been stored.
         */
        public enum PrivacyAndTermsState {
            INIT(0),
            AGREE(1),
            DISAGREE(2),;

            private final int value;

            PrivacyAndTermsState(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        }

        /**
         * Uses the same codes as PrivacyAndTermsState but is stored under the ads key, so the two
         * must not be mixed when comparing codes.
         */
        public enum AdsClauseState {
            INIT(0),
            AGREE(1),
            DISAGREE(2),;

            private final int value;

            AdsClauseState(int value) {
                this.value = value;
            }

            public int getValue() {
                return value;
            }
        }

    }

    /**
     * Holds one boolean in network_limit_settings, using the same host or shared-package lookup as
     * User but a separate file, so User.clear leaves it untouched.
     */
    public static class NetworkLimit {

        private static String PREFS_NAME_NETWORK_LIMIT = "network_limit_settings";
        private static final String PREF_4G_limit = "4g_limit";


        /**
         * Empties only network_limit_settings; the user and store-service files keep their keys.
         */
        public static void clear(Context context) {
            SharedPreferences sharedPreferences = getSharedPreferences(context);

            if (sharedPreferences != null) {
                sharedPreferences.edit().clear().apply();
            }
        }

        public static void setIs4GLimit(Context context, boolean is4GLimit) {
            SharedPreferences sharedPreferences = getSharedPreferences(context);

            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();

                editor.putBoolean(PREF_4G_limit, is4GLimit);

                editor.apply();
            }
        }

        /**
         * Defaults to true both when the key is unset and when the store is unreachable, so the
         * limit stays on unless setIs4GLimit(context, false) was applied.
         */
        public static boolean is4GLimit(Context context) {
            SharedPreferences sharedPreferences = getSharedPreferences(context);

            return sharedPreferences == null ? true : sharedPreferences.getBoolean(PREF_4G_limit, true);
        }

        /**
         * Same cross-package lookup as User's, but for network_limit_settings; it returns null
         * when the package is not found.
         */
        private static SharedPreferences getSharedPreferencesOnShareId(Context context) {
            SharedPreferences sharedPreferences = null;

            try {
                Context authContext = context.createPackageContext(ACCOUNT_SYSTEM_PACKAGENAME, Context.MODE_MULTI_PROCESS);
                sharedPreferences = authContext.getSharedPreferences(PREFS_NAME_NETWORK_LIMIT, Context.MODE_MULTI_PROCESS);
            } catch (PackageManager.NameNotFoundException | NullPointerException ignored) {

            }

            return sharedPreferences;
        }

        /**
         * The host flag is read per call, matching User's resolution, so both classes always point
         * at the same app's files.
         */
        private static SharedPreferences getSharedPreferences(Context context) {
            return mIsHost ? context.getSharedPreferences(PREFS_NAME_NETWORK_LIMIT, Context.MODE_MULTI_PROCESS) : getSharedPreferencesOnShareId(context);
        }

    }

    /**
     * Caches one PlusStoreBasicServiceResult as Gson JSON in its own file, resolved through the
     * same host or shared-package lookup.
     */
    public static class PlusStoreBasicService {

        private static final String PREFS_NAME_PLUS_SERVICE = "PLUS_SERVICE_SETTINGS";
        private static final String PLUS_SERVICE_SETTINGS = "plus_service_json_string";

        public static void clear(Context context) {
            SharedPreferences sharedPreferences = getSharedPreferences(context);

            if (sharedPreferences != null) {
                sharedPreferences.edit().clear().apply();
            }
        }

        /**
         * Each call replaces the whole cached JSON string; no merge with the previous value takes
         * place.
         */
        public static void setPlusStoreBasicServiceResult(Context context, PlusStoreBasicServiceResult plusStoreBasicServiceResult) {
            SharedPreferences sharedPreferences = getSharedPreferences(context);

            if (sharedPreferences != null) {
                sharedPreferences.edit().putString(PLUS_SERVICE_SETTINGS, new Gson().toJson(plusStoreBasicServiceResult).toString()).apply();
            }
        }

        /**
         * Returns null when the store is unreachable or nothing was saved, since Gson returns null
         * for "". Otherwise it returns a newly parsed object, so changes to it are not saved until
         * it is passed back to setPlusStoreBasicServiceResult.
         */
        public static PlusStoreBasicServiceResult getPlusStoreBasicServiceResult(Context context) {
            SharedPreferences sharedPreferences = getSharedPreferences(context);

            PlusStoreBasicServiceResult plusStoreBasicServiceResult;
            if (sharedPreferences == null) {
                plusStoreBasicServiceResult = null;
            } else {
                String plusServiceSettings = sharedPreferences.getString(PLUS_SERVICE_SETTINGS, "");
                Gson gson = new Gson();
                plusStoreBasicServiceResult = gson.fromJson(plusServiceSettings, PlusStoreBasicServiceResult.class);
            }

            return plusStoreBasicServiceResult;
        }

        /**
         * Same cross-package lookup for PLUS_SERVICE_SETTINGS; a missing package leaves null,
         * which clear, set and get all treat as unreachable.
         */
        private static SharedPreferences getSharedPreferencesOnShareId(Context context) {
            SharedPreferences sharedPreferences = null;

            try {
                Context authContext = context.createPackageContext(ACCOUNT_SYSTEM_PACKAGENAME, Context.MODE_MULTI_PROCESS);
                sharedPreferences = authContext.getSharedPreferences(PREFS_NAME_PLUS_SERVICE, Context.MODE_MULTI_PROCESS);
            } catch (PackageManager.NameNotFoundException | NullPointerException ignored) {

            }

            return sharedPreferences;
        }

        /**
         * Chooses the caller's own file when hosting and the other package's file otherwise,
         * checked on each call like the other nested classes.
         */
        private static SharedPreferences getSharedPreferences(Context context) {
            return mIsHost ? context.getSharedPreferences(PREFS_NAME_PLUS_SERVICE, Context.MODE_MULTI_PROCESS) : getSharedPreferencesOnShareId(context);
        }

    }

}
