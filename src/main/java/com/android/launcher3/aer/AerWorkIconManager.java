/*
 * Moves launcher favorites that belong to the default SMS and dialer apps to another user id, and
 * later moves them back, keeping its progress in shared preferences. AppAddAERBage resolves the
 * role holders for the work profile, saves their package names and reassigns matching favorites to
 * that profile's serial. AppDeleteAERBage reads those saved names back and restores the user id
 * recorded during that move. Both entry points fill the static context, data model and package
 * list that updateDB reads, so updateDB depends on one of them having run first.
 */
package com.android.launcher3.aer;

import android.app.role.RoleManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Log;

import com.android.common.util.LauncherSharedPrefs;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.logging.FileLog;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.pm.UserCache;
import com.oplus.basecommon.log.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class AerWorkIconManager {
    /**
     * Non-empty once the add path has moved favorites and cleared by the delete path, so the two
     * paths take turns.
     */
    private static final String AER_WORK_FLAG = "aer_work_flag";
    /**
     * Hold the dialer and SMS package names saved by getDefaultApp, which getCacheDefaultApp reads
     * back for the delete path.
     */
    private static final String AER_WORK_PHONE_FLAG = "aer_work_phone_flag";
    private static final String AER_WORK_SMS_FLAG = "aer_work_sms_flag";
    private static final String TAG = "AerWorkIconManager";
    protected static BgDataModel mBgDataModel;
    protected static Context mContext;
    /**
     * Only _id and user_id are read from the rows that updateDB queries.
     */
    private static final String[] PROJECTION = new String[]{"_id", "title", "intent", "container", "screen", "cellX", "cellY", "spanX", "spanY", "itemType", "appWidgetId", "appWidgetProvider", "iconPackage", "iconResource", "restored", "profileId", "rank", "options", "user_id", "card_type", "card_host_id", "service_id", "card_category", "editable_attributes", "theme_card_identification"};
    /**
     * user_id of the last favorite row that updateDB processed.
     */
    protected static int myUserId;
    /**
     * Package names that updateDB matches against, refilled by getDefaultApp or getCacheDefaultApp
     * before each update.
     */
    private static ArrayList<String> mDefaultApps = new ArrayList<>();

    public static void AppDeleteAERBage(Context context, BgDataModel bgDataModel) {
        mContext = context;
        mBgDataModel = bgDataModel;
        String lastWorkFlag = LauncherSharedPrefs.getString(context, "aer_work_flag", null);
        if (!TextUtils.isEmpty(lastWorkFlag)) {
            // Read before updateDB runs, because updateDB overwrites this pref with the rows'
            // current user_id, which after the add path is the work serial.
            int mUserId = LauncherSharedPrefs.getInt(mContext, "myUserId", 0);
            LogUtils.d(TAG, "updateDB: AppDeleteAERBage  myUserId = " + mUserId);
            // Loads the saved package names, since updateDB only matches what mDefaultApps holds.
            getCacheDefaultApp(mContext);
            updateDB("" + mUserId);
            // Clearing the flag lets AppAddAERBage run again.
            LauncherSharedPrefs.putString(mContext, "aer_work_flag", "");
        }
    }

    /**
     * Rebuilds mDefaultApps from the saved names and blanks each pref it used, so a second call
     * yields an empty list and updateDB then changes nothing.
     */
    public static void getCacheDefaultApp(Context context) {
        mDefaultApps.clear();
        String smsApp = LauncherSharedPrefs.getString(context, AER_WORK_SMS_FLAG, null);
        String callApp = LauncherSharedPrefs.getString(context, AER_WORK_PHONE_FLAG, null);
        if (!TextUtils.isEmpty(smsApp)) {
            mDefaultApps.add(smsApp);
            LauncherSharedPrefs.putString(context, AER_WORK_SMS_FLAG, "");
        }
        if (!TextUtils.isEmpty(callApp)) {
            mDefaultApps.add(callApp);
            LauncherSharedPrefs.putString(context, AER_WORK_PHONE_FLAG, "");
        }
    }

    public static void getDefaultApp(Context context, UserHandle user) {
        mDefaultApps.clear();
        // With no context the list stays empty, so a following updateDB changes nothing.
        if (context == null) {
            return;
        }
        RoleManager roleManager = context.getSystemService(RoleManager.class);
        List<String> smsHolders = roleManager.getRoleHoldersAsUser("android.app.role.SMS", user);
        List<String> dialerHolders = roleManager.getRoleHoldersAsUser("android.app.role.DIALER", user);
        // Only the first holder of each role is kept, and it is saved for the delete path.
        if (smsHolders.size() > 0) {
            mDefaultApps.add(smsHolders.get(0));
            LauncherSharedPrefs.putString(context, "aer_work_sms_flag", smsHolders.get(0));
        }
        if (dialerHolders.size() > 0) {
            mDefaultApps.add(dialerHolders.get(0));
            LauncherSharedPrefs.putString(context, "aer_work_phone_flag", dialerHolders.get(0));
        }
        LogUtils.d(TAG, "getDefaultApp: mDefaultApps = " + mDefaultApps);
    }

    // Moves the favorites of the default SMS and dialer apps to the given user/profile id.
    public static void updateDB(String userSerial) {
        ContentResolver cr = mContext.getContentResolver();
        synchronized (mBgDataModel) {
            StringBuilder sb = new StringBuilder();
            int size = mDefaultApps.size();
            if (size == 0) {
                // An empty selection would match every favorite.
                return;
            }
            // Builds one LIKE test per package, joined by or. With packages a and b, any intent
            // containing a or b as a substring matches, so a name that is a prefix of another
            // package also matches that package.
            for (int i = 0; i < size; i++) {
                if (i == 0) {
                    sb.append("intent").append(" like ").append("'%");
                    String startTag = mDefaultApps.get(0) + "%'";
                    sb.append(startTag);
                } else {
                    sb.append("or ");
                    sb.append("intent").append(" like ").append("'%");
                    String startTag = mDefaultApps.get(i) + "%'";
                    sb.append(startTag);
                }
            }
            Cursor cursor = cr.query(LauncherSettings.Favorites.CONTENT_URI, PROJECTION, sb.toString(), null, null);
            // Each matched row gets user_id and profileId set to userSerial. A failure on one row
            // is logged and the loop goes on to the next.
            while (cursor.moveToNext()) {
                try {
                    int itemId = cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
                    int userId = cursor.getInt(cursor.getColumnIndexOrThrow("user_id"));
                    // Records the row's user_id before it is overwritten; when rows differ, the
                    // last row read wins.
                    myUserId = userId;
                    LauncherSharedPrefs.putInt(mContext, "myUserId", userId);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("user_id", userSerial);
                    contentValues.put("profileId", userSerial);
                    cr.update(LauncherSettings.Favorites.CONTENT_URI, contentValues, "_id=" + itemId, null);
                    FileLog.d(TAG, "dialerAndMessagUpdateBage update Favorites._ID:= " + itemId);
                    LogUtils.d(TAG, "updateDB: myUserId = " + myUserId);
                } catch (Exception e) {
                    Log.e(TAG, "dialerAndMessagUpdateBage: query e: " + e.toString());
                }
            }
            cursor.close();
        }
    }

    public static void AppAddAERBage(Context context, BgDataModel bgDataModel) {
        String oldWorkFlag = LauncherSharedPrefs.getString(context, "aer_work_flag", null);
        // Runs only when no earlier move is recorded and
        // ProvisioningStateUtil.isDeviceOwnerAllManage holds.
        if (TextUtils.isEmpty(oldWorkFlag) && ProvisioningStateUtil.isDeviceOwnerAllManage(context)) {
            LogUtils.d(TAG, "updateDB: AppAddAERBage ");
            mBgDataModel = bgDataModel;
            mContext = context;
            UserHandle userHandle = ProvisionManager.getInstance().getWorkProfile();
            // Returning here leaves the flag empty, so a later call tries again.
            if (userHandle == null) {
                LogUtils.e(TAG, "AppAddAERBage user handle is null for work profile!");
                return;
            }
            // Favorites are tagged with the work profile's serial number taken from UserCache.
            String userSerial = "" + UserCache.INSTANCE.get(mContext).getSerialNumberForUser(userHandle);
            LogUtils.d(TAG, "AppAddAERBage: myUserId = " + userSerial);
            getDefaultApp(mContext, userHandle);
            updateDB(userSerial);
            // Set last, so the delete path knows there is a move to reverse.
            LauncherSharedPrefs.putString(mContext, "aer_work_flag", "work");
        }
    }
}
