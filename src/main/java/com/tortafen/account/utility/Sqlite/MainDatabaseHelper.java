/*
 * Manages a settings database of three tables, each with a key/json layout, and moves settings
 * once from SharedPreferences into it. onCreate builds the tables and onUpgrade drops and rebuilds
 * them; the helper keeps the database handle passed to either, and getWritableDatabase returns
 * that handle instead of opening a new one. importSharePreferences2DbIfNotYet runs the one-time
 * import behind a flag read and written through SettingsManager.User. Each import step reads a
 * value from SettingsManagerSharePreferences and writes it with the matching SettingsManager
 * setter, and the preference stores are cleared only after every step has run.
 */
package com.tortafen.account.utility.Sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tortafen.account.utility.SettingsManager;
import com.tortafen.account.utility.Sqlite.ContentProviderUri.Entry;

public class MainDatabaseHelper extends SQLiteOpenHelper {

    /**
     * All three tables share one schema: an integer primary key _ID, a text key and a text json
     * value. IF NOT EXISTS lets these statements run again without failing when a table already
     * exists.
     */
    private static final String SQL_CREATE_TABLE_USER =
            "CREATE TABLE IF NOT EXISTS "
                    + Entry.TABLE_NAME_USER
                    + "( _ID INTEGER PRIMARY KEY, "
                    + Entry.COLUMN_NAME_KEY
                    + " TEXT, "
                    + Entry.COLUMN_NAME_JSON
                    + " TEXT)";

    private static final String SQL_CREATE_TABLE_PLUS_SERVICE =
            "CREATE TABLE IF NOT EXISTS "
                    + Entry.TABLE_NAME_PLUS_SERVICE
                    + "( _ID INTEGER PRIMARY KEY, "
                    + Entry.COLUMN_NAME_KEY
                    + " TEXT, "
                    + Entry.COLUMN_NAME_JSON
                    + " TEXT)";

    private static final String SQL_CREATE_TABLE_NETWORK_LIMIT =
            "CREATE TABLE IF NOT EXISTS "
                    + Entry.TABLE_NAME_NETWORK_LIMIT
                    + "( _ID INTEGER PRIMARY KEY, "
                    + Entry.COLUMN_NAME_KEY
                    + " TEXT, "
                    + Entry.COLUMN_NAME_JSON
                    + " TEXT)";

    private static final String SQL_DROP_TABLE_USER =
            "DROP TABLE IF EXISTS " + Entry.TABLE_NAME_USER;

    private static final String SQL_DROP_TABLE_PLUS_SERVICE =
            "DROP TABLE IF EXISTS " + Entry.TABLE_NAME_PLUS_SERVICE;

    private static final String SQL_DROP_TABLE_NETWORK_LIMIT =
            "DROP TABLE IF EXISTS " + Entry.TABLE_NAME_NETWORK_LIMIT;

    /**
     * Holds the handle received in onCreate or onUpgrade. It stays null until one of them runs on
     * this instance, and until then getWritableDatabase falls back to the framework.
     */
    private SQLiteDatabase mDefaultWritableDatabase = null;

    public MainDatabaseHelper(Context context, String name,
                                 SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_TABLE_PLUS_SERVICE);
        db.execSQL(SQL_CREATE_TABLE_NETWORK_LIMIT);
        db.execSQL(SQL_CREATE_TABLE_USER);
        // Caching the handle here means a getWritableDatabase call made while the framework is
        // still inside onCreate gets this handle, not the framework's open path, which rejects
        // recursive calls.
        mDefaultWritableDatabase = db;
    }

    /**
     * Drops the tables and recreates them empty, so every stored setting is lost on a
     * version change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(SQL_DROP_TABLE_PLUS_SERVICE);
        db.execSQL(SQL_DROP_TABLE_NETWORK_LIMIT);
        db.execSQL(SQL_DROP_TABLE_USER);
        // The tables must be dropped first; otherwise IF NOT EXISTS in onCreate would keep the old
        // tables and their rows.
        onCreate(db);
        mDefaultWritableDatabase = db;
    }

    /**
     * Returns the cached handle once onCreate or onUpgrade has run on this instance. Otherwise the
     * framework opens the database, creating or upgrading it as needed, which in turn fills the
     * cache.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        return mDefaultWritableDatabase != null ? mDefaultWritableDatabase : super.getWritableDatabase();
    }

    /**
     * The flag is set only after the import returns. If any import step throws, the flag stays
     * false and the next call runs the whole import again.
     */
    public static void importSharePreferences2DbIfNotYet(Context context) {
        if (!SettingsManager.User.isImportToDb(context)) {
            importSharePreferences2Db(context);
            SettingsManager.User.setIsImportToDb(context, true);
        }
    }

    /**
     * Every read from the preference stores happens before removeSharedPreferences. Clearing
     * earlier would make the later steps copy empty or default values.
     */
    private static void importSharePreferences2Db(Context context) {
        importPlusStoreBasicService(context);

        importUser(context);
        importNetworkLimit(context);
        importUserCar(context);
        importCarApkVersion(context);
        importPassCode(context);
        importAccountExpired(context);
        importIsDeviceFirstInitialized(context);
        importTermsAndAds(context);

        removeSharedPreferences(context);
    }

    /**
     * The User group clears every user-related value imported above, including device info, car
     * info, pass code, expiry, first-init and terms state. PlusStoreBasicService and NetworkLimit
     * are cleared alongside it.
     */
    private static void removeSharedPreferences(Context context) {
        SettingsManagerSharePreferences.PlusStoreBasicService.clear(context);

        SettingsManagerSharePreferences.NetworkLimit.clear(context);

        SettingsManagerSharePreferences.User.clear(context);
    }

    private static void importPlusStoreBasicService(Context context) {
        SettingsManager.PlusStoreBasicService.setPlusStoreBasicServiceResult(
                context,
                SettingsManagerSharePreferences.PlusStoreBasicService.getPlusStoreBasicServiceResult(context)
        );
    }

    private static void importNetworkLimit(Context context) {
        SettingsManager.NetworkLimit.setIs4GLimit(
                context,
                SettingsManagerSharePreferences.NetworkLimit.is4GLimit(context)
        );
    }

    private static void importUser(Context context) {
        SettingsManager.User.setUserInfo(
                context,
                SettingsManagerSharePreferences.User.getUserInfo(context)
        );
    }

    private static void importUserCar(Context context) {
        SettingsManager.User.setUserDeviceInfo(
                context,
                SettingsManagerSharePreferences.User.getUserDeviceInfo(context)
        );
    }

    private static void importCarApkVersion(Context context) {
        SettingsManager.User.setCarInformation(
                context,
                SettingsManagerSharePreferences.User.getCarInformation(context)
        );
    }

    private static void importPassCode(Context context) {
        SettingsManager.User.setPassCodeJsonString(
                context,
                SettingsManagerSharePreferences.User.getPassCodeJsonString(context)
        );
    }

    private static void importAccountExpired(Context context) {
        SettingsManager.User.setAccountExpired(
                context,
                SettingsManagerSharePreferences.User.isAccountExpired(context)
        );
    }

    private static void importIsDeviceFirstInitialized(Context context) {
        SettingsManager.User.setIsDeviceFirstInitialized(
                context,
                SettingsManagerSharePreferences.User.isDeviceFirstInitialized(context)
        );
    }

    private static void importTermsAndAds(Context context) {
        SettingsManager.User.PrivacyAndTermsState privacyAndTermsState = SettingsManager.User.PrivacyAndTermsState.INIT;
        // Maps the stored int to the enum: 0 becomes INIT, 1 becomes AGREE and 2 becomes DISAGREE.
        // Any other value keeps the INIT default, so a stored 5 imports as INIT.
        switch (SettingsManagerSharePreferences.User.getPrivacyAndTermsState(context)) {
            case 0:
                privacyAndTermsState = SettingsManager.User.PrivacyAndTermsState.INIT;
                break;
            case 1:
                privacyAndTermsState = SettingsManager.User.PrivacyAndTermsState.AGREE;
                break;
            case 2:
                privacyAndTermsState = SettingsManager.User.PrivacyAndTermsState.DISAGREE;
                break;
        }

        SettingsManager.User.AdsClauseState adsClauseState = SettingsManager.User.AdsClauseState.INIT;
        // Same mapping for the ad clause: 0, 1 and 2 become INIT, AGREE and DISAGREE, and unknown
        // ints stay INIT.
        switch (SettingsManagerSharePreferences.User.getAdsClauseState(context)) {
            case 0:
                adsClauseState = SettingsManager.User.AdsClauseState.INIT;
                break;
            case 1:
                adsClauseState = SettingsManager.User.AdsClauseState.AGREE;
                break;
            case 2:
                adsClauseState = SettingsManager.User.AdsClauseState.DISAGREE;
                break;
        }

        // The mapped states are written first. The terms check value, both need-to-upload flags
        // and the trial-shown flag are then copied exactly as read.
        SettingsManager.User.setPrivacyAndTermsState(context, privacyAndTermsState);
        SettingsManager.User.setAdsClauseState(context, adsClauseState);

        SettingsManager.User.setPrivacyAndTermsCheck(context,
                SettingsManagerSharePreferences.User.getPrivacyAndTermsCheck(context)
        );

        SettingsManager.User.setNeedToUploadPrivacyAndTermsState(context,
                SettingsManagerSharePreferences.User.isNeedToUploadPrivacyAndTermsState(context)
        );

        SettingsManager.User.setNeedToUploadAdsClauseState(context,
                SettingsManagerSharePreferences.User.isNeedToUploadAdsClauseState(context)
        );

        SettingsManager.User.setIsOneMonthTrialAlreadyShowed(context,
                SettingsManagerSharePreferences.User.isOneMonthTrialAlreadyShowed(context)
        );
    }
}
