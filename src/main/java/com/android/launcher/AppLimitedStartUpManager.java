/*
 * Keeps the list of package names whose start-up is limited, loads it from a content provider or
 * from a local preference copy, and tells registered callbacks which launcher items must change
 * their limited state. init or initLimitedAppsList fill mLimitedStartUpAppList, and
 * updateLimitAppList and checkLimitedAppOnUserUnlocked replace it, save it to shared preferences
 * and secure settings, and post the added and removed packages to the model worker thread. There
 * the matching AppInfo objects get mLimitedStart set and go to every live, weakly held callback.
 * They are also kept in mLauncherUpdateAppInfoForFail until onLauncherUpdateAppInfoSuccess(false)
 * clears them. Code that writes the list locks on the list itself, and LimitedDrawable paints
 * limited icons with a tint.
 */
package com.android.launcher;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Debug;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.appcompat.widget.IntLineAndSizeLog;
import androidx.compose.ui.platform.PairLogAndPreviewMath;

import com.android.common.LauncherApplication;
import com.android.common.config.DumpSizeLogHelper;
import com.android.common.config.ErrorLogger;
import com.android.common.multiapp.MultiAppManager;
import com.android.common.util.BrandComponentUtils;
import com.android.common.util.ExceptionLogger;
import com.android.common.util.LauncherSharedPrefs;
import com.android.common.util.PackageUtils;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.Utilities;
import com.android.launcher3.icons.FastBitmapDrawable;
import com.android.launcher3.model.AllAppsList;
import com.android.launcher3.model.BgDataModel;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.util.ItemInfoMatcher;
import com.google.gson.Gson;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.OplusExecutors;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

import libcore.io.IoUtils;

import textformat.MessageFormatter;

/**
 * Limited startup application management
 */
public class AppLimitedStartUpManager {

    private static final String TAG = "AppLimitedStartUpManager";
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference
     * before its constructor has finished.
     */
    private static volatile AppLimitedStartUpManager sInstance;
    private final Context mContext;

    /**
     * Constant true, so the per-package debug logging in the provider query, save and rename paths
     * always runs.
     */
    private static final boolean DEBUG = true;

    /**
     * Holds the local copy as one string in which each package name is followed by
     * PREF_APP_SPLIT_CHAR, for example "a/b/" for packages a and b.
     */
    private static final String PREF_LOCAL_LIMITED_APPS = "pref_local_limited_apps";
    private static final String PREF_APP_SPLIT_CHAR = "/";

    private static final String COLUMN_PACKAGE = "app_package";
    /**
     * Queried for the single column COLUMN_PACKAGE; each row gives one limited package name.
     */
    private static final Uri LIMIT_USE_APP_AUTHORITY_URI =
            Uri.parse("content://com.oplus.provider.SafeProvider/limit_use_app");

    /**
     * Used twice: as a boolean meta-data key read from the package named by
     * PACK_NAME_DIGITAL_WELLBING, and as a Settings.System int key that is -1 while unset. When
     * the meta-data is true and the setting is 0, the provider query is skipped.
     */
    private static final String SYSTEM_KEY_APP_LIMIT_FLAG = "system_key_app_limit_flag";
    public static final String PACK_NAME_DIGITAL_WELLBING = "com.coloros.digitalwellbeing";

    public static final String EXTRA_LIMIT_USE_LIST = "limit_use_list";

    /**
     * Secure settings key that holds the limited list as a JSON array, or an empty string when the
     * list is empty or null.
     */
    private static final String SETTING_KEY_LAUNCHER_LIMIT_APP = "launcher_limit_app";

    /**
     * Becomes true only after a background load started by init has filled the list, so
     * initLimitedAppsList knows whether it must load synchronously.
     */
    private final AtomicBoolean mIsLimitedStartUpAppsInitiated = new AtomicBoolean(false);
    private final ArrayList<String> mLimitedStartUpAppList = new ArrayList<>();
    private final CopyOnWriteArrayList<WeakReference<AppLimitedStateCallback>> mCallbacks =
            new CopyOnWriteArrayList<>();
    /**
     * Updates already handed to callbacks, kept so that fixLauncherFailUpdate can resend them
     * until onLauncherUpdateAppInfoSuccess(false) clears them.
     */
    private final CopyOnWriteArrayList<AppInfo> mLauncherUpdateAppInfoForFail =
            new CopyOnWriteArrayList<>();
    /**
     * Cached meta-data flag: -1 means not read yet, 0 means false, 1 means true.
     */
    private int mDigitalWellbeingMetadataAppLimitValue = -1;
    /**
     * Packages whose workspace shortcuts are also updated when their package enters or leaves the
     * limited list.
     */
    private static final ArrayList<String> sShortcutList = new ArrayList<>();

    static {
        sShortcutList.add(BrandComponentUtils.getString(
                BrandComponentUtils.CONSTANTS_PACKAGE_ASSISTANT_PACKAGE_NAME));
        sShortcutList.add(BrandComponentUtils.getString(
                BrandComponentUtils.CONSTANTS_PACKAGE_NEARME_PACKAGE_NAME));
        sShortcutList.add(BrandComponentUtils.getString(
                BrandComponentUtils.CONSTANTS_PACKAGE_HEYTAP_PACKAGE_NAME));
    }

    /**
     * 懒加载单例
     */
    public static AppLimitedStartUpManager getInstance(final Context context) {
        // The first check avoids locking once the instance exists; the second, inside the lock,
        // stops two threads that both saw null from building two instances.
        if (sInstance == null) {
            synchronized (AppLimitedStartUpManager.class) {
                if (sInstance == null) {
                    sInstance = new AppLimitedStartUpManager(context);
                }
            }
        }
        return sInstance;
    }

    private AppLimitedStartUpManager(final Context context) {
        // Keeps the application context, so an Activity passed in is not held for the life of the
        // singleton.
        mContext = context.getApplicationContext();
    }

    /**
     * Bitmap drawable that always paints its icon through sLimitColorFilter and remembers the
     * package of the item it was built for, so getLimitedDrawable can reuse it.
     */
    public static class LimitedDrawable extends FastBitmapDrawable {

        protected String mPackageName = "";
        /**
         * Created once when the class loads, from the application context's limited color.
         * SRC_ATOP tints only the icon's opaque pixels and keeps its shape.
         */
        public static final PorterDuffColorFilter sLimitColorFilter =
                new PorterDuffColorFilter(LauncherApplication.getAppContext().
                        getColor(com.android.launcher3.R.color.app_limited_color),
                        PorterDuff.Mode.SRC_ATOP);

        public LimitedDrawable(final ItemInfoWithIcon info) {
            super(info.bitmap);
            // With no target component, mPackageName stays "", so getLimitedDrawable reuses this
            // drawable only for an item whose package is also "".
            if (info.getTargetComponent() != null) {
                this.mPackageName = info.getTargetComponent().getPackageName();
            }
        }

        public boolean isLimitType() {
            return true;
        }

        public String getPackageName() {
            return mPackageName;
        }

        @Override
        public void drawInternal(Canvas canvas, Rect bounds) {
            // Replaces whatever filter mPaint holds before each draw, so the icon is always
            // painted with the limited tint.
            mPaint.setColorFilter(sLimitColorFilter);
            super.drawInternal(canvas, bounds);
        }

        @Override
        public void updateFilter() {
            // Compares by identity and only swaps in the tint when another filter is set, but
            // always invalidates so the drawable redraws.
            final ColorFilter filter = mPaint.getColorFilter();
            if (filter != sLimitColorFilter) {
                mPaint.setColorFilter(sLimitColorFilter);
            }
            invalidateSelf();
        }
    }

    /**
     * 受限应用状态改变的通知
     */
    public interface AppLimitedStateCallback {

        /**
         * 受限应用的通知
         * @param updateAppInfo 受限应用列表
         */
        void onAppsLimitedStateChange(final ArrayList<AppInfo> updateAppInfo);
    }

    /**
     * 查询受限应用的白名单Apps，延后初始化
     */
    private static class InitTask implements Runnable {
        /**
         * Static nested class holding the manager explicitly, so the task keeps a reference only
         * to the manager it was built with.
         */
        private final AppLimitedStartUpManager mOuter;

        private InitTask(AppLimitedStartUpManager outer) {
            this.mOuter = outer;
        }

        @Override
        public void run() {
            mOuter.invokeInit();
        }
    }

    /**
     * The flag is set only after the list is filled, so a flag read as true means the list holds
     * the loaded result.
     */
    private void invokeInit() {
        initLimitAppList();
        mIsLimitedStartUpAppsInitiated.set(true);
    }

    /**
     * 查询受限应用的白名单Apps
     */
    public void init() {
        // Reset before posting, so a call to initLimitedAppsList made before the task finishes
        // loads the list on its own thread instead of reading a half-built state.
        mIsLimitedStartUpAppsInitiated.set(false);
        OplusExecutors.INSTANCE.getMODEL_EXECUTOR_HELPER().execute(new InitTask(this));
    }

    /**
     * 初始化受限应用白名单
     */
    public void initLimitAppList() {
        ArrayList<String> limitedAppList;
        final UserManager userManager = (UserManager) mContext.getSystemService(Context.USER_SERVICE);
        // The provider is only queried after the user is unlocked; before that, and when
        // isNeedQuerySafeCenter is false, the saved local copy is used.
        boolean isUserUnlocked = userManager != null && userManager.isUserUnlocked();
        if (isUserUnlocked && isNeedQuerySafeCenter()) {
            limitedAppList = getLimitAppListFromSafeCenter(mContext);
            // Null means the query threw, so the local copy is used; an empty list is a valid
            // result and is saved like any other.
            if (limitedAppList != null) {
                saveLimitedAppListToLocal(limitedAppList);
                saveLimitedAppListToSettings(limitedAppList);
            } else {
                limitedAppList = getLimitAppListFromLocal(mContext);
            }
        } else {
            limitedAppList = getLimitAppListFromLocal(mContext);
        }
        IntLineAndSizeLog.logSize(limitedAppList,
                MessageFormatter.builder("initLimitAppList, unlocked: ", ", size: ", isUserUnlocked), TAG);
        // The list is cleared and refilled under its own lock, so readers never see it
        // half-filled.
        synchronized (mLimitedStartUpAppList) {
            mLimitedStartUpAppList.clear();
            mLimitedStartUpAppList.addAll(limitedAppList);
        }
    }

    public void initLimitedAppsList() {
        // When the background load has not finished, the list is loaded here synchronously;
        // otherwise only its size is logged.
        if (!mIsLimitedStartUpAppsInitiated.get()) {
            initLimitAppList();
        } else {
            DumpSizeLogHelper.logSize(new StringBuilder("initLimitedAppsList limitApp.length: "),
                    getLimitedStartUpAppSize(), TAG);
        }
    }

    /**
     * get if digitalWellbing app is supported
     * @param context
     * @return if digitalWellbing is supported
     */
    private boolean isDigitalWellbingSupportLimitFlag(Context context) {
        // The meta-data is read once and cached. If the package is not installed, the cache stays
        // -1, so the lookup runs again on the next call and the method returns false.
        if (mDigitalWellbeingMetadataAppLimitValue == -1) {
            try {
                PackageManager packageManager = context.getApplicationContext().getPackageManager();
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                        PACK_NAME_DIGITAL_WELLBING, PackageManager.GET_META_DATA);
                // If the package has no metadata at all, metaData is null and the flag is false.
                boolean appLimitFlag = applicationInfo.metaData != null
                        && applicationInfo.metaData.getBoolean(SYSTEM_KEY_APP_LIMIT_FLAG);
                // Stores 1 or 0 so later calls return without asking PackageManager again.
                mDigitalWellbeingMetadataAppLimitValue = appLimitFlag ? 1 : 0;

                LogUtils.toFile(TAG, "isDigitalWellbingSupportLimitFlag value:" + ((mDigitalWellbeingMetadataAppLimitValue != 0)));
            } catch (PackageManager.NameNotFoundException exception) {
                ErrorLogger.logError("isDigitalWellbingSupportLimitFlag e:", exception, TAG);
            }
        }
        return (mDigitalWellbeingMetadataAppLimitValue == 1);
    }

    /**
     * 判断是否需要查询安全中心
     * @return 是否需要进行安全中心check
     */
    private boolean isNeedQuerySafeCenter() {
        // Reads -1 when the key has never been written.
        int syetemFlag = Settings.System.getInt(mContext.getContentResolver(),
                SYSTEM_KEY_APP_LIMIT_FLAG, -1);
        LogUtils.toFile(TAG, "isNeedQuerySafeCenter systemFlag:" + syetemFlag);
        // Returns false only when the meta-data flag is true and the setting is 0. For example,
        // flag true with setting -1 gives true, and flag false gives true whatever the setting.
        return !isDigitalWellbingSupportLimitFlag(mContext) || syetemFlag != 0;
    }

    /**
     * Called when a package changes, so that a new version of the package named by
     * PACK_NAME_DIGITAL_WELLBING has its meta-data read again.
     */
    public void invalidMetaDataCache(String packageName) {
        if (packageName.equals(PACK_NAME_DIGITAL_WELLBING)) {
            mDigitalWellbeingMetadataAppLimitValue = -1;
        }
    }

    private void updateAppLimitToSettings(boolean result) {
        // The result argument is true when the provider returned no packages; only then, and only
        // when the meta-data flag is true, is the setting considered.
        if (result && isDigitalWellbingSupportLimitFlag(mContext)) {
            int appLimitFlag = Settings.System.getInt(mContext.getContentResolver(),
                    SYSTEM_KEY_APP_LIMIT_FLAG, -1);
            // Writes 0 only when the setting is unset (-1). From then on isNeedQuerySafeCenter
            // returns false, and later loads read the local copy until the setting changes.
            if (appLimitFlag == -1) {
                LogUtils.toFile(TAG, "updateAppLimitToSettings flag to 0 when it not initialed!");
                Settings.System.putInt(mContext.getContentResolver(), SYSTEM_KEY_APP_LIMIT_FLAG, 0);
            }
        }
    }


    /**
     * 从安全中心查询受限应用白名单
     */
    private ArrayList<String> getLimitAppListFromSafeCenter(final Context context) {
        final ArrayList<String> limitedApps = new ArrayList<>();
        // An unstable client is used, so a crash of the provider process surfaces as an exception
        // caught below.
        ContentProviderClient client = null;
        Cursor cursor = null;
        try {
            final ContentResolver contentResolver = context.getContentResolver();
            client = contentResolver.acquireUnstableContentProviderClient(LIMIT_USE_APP_AUTHORITY_URI);
            if (client != null) {
                // Projection of the one package column, no selection and no sort order; a null
                // cursor leaves the list empty.
                cursor = client.query(LIMIT_USE_APP_AUTHORITY_URI,
                        new String[]{COLUMN_PACKAGE}, null, null, null);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        final String pkgName = cursor.getString(0);
                        limitedApps.add(pkgName);
                        if (DEBUG) {
                            LogUtils.i(TAG, "getLimitAppList pkg: " + pkgName);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getLimitAppList, exception: " + e);
            // Null, unlike an empty list, tells callers the query failed, so they fall back to the
            // local copy or skip the update.
            return null;
        } finally {
            // Both are closed whether the query succeeded, failed or never ran, including when
            // they are still null.
            IoUtils.closeQuietly(cursor);
            IoUtils.closeQuietly(client);
        }
        LogUtils.toFile(TAG, "get limited app form db, size: " + limitedApps.size());
        // The argument is true when the list is empty, including when the provider was
        // unavailable, since that leaves the list empty.
        updateAppLimitToSettings(limitedApps.isEmpty());
        return limitedApps;
    }

    /**
     * 从应用内存储值查询受限应用白名单
     */
    private ArrayList<String> getLimitAppListFromLocal(final Context context) {
        final ArrayList<String> limitedApps = new ArrayList<>();
        // With no saved value the default is null, which TextUtils.isEmpty treats like an empty
        // string, so the result is an empty list.
        String localStr = LauncherSharedPrefs.getString(context, PREF_LOCAL_LIMITED_APPS, null);
        if (!TextUtils.isEmpty(localStr)) {
            try {
                // Splitting "a/b/" on "/" gives [a, b], because String.split drops trailing empty
                // strings.
                limitedApps.addAll(Arrays.asList(localStr.split(PREF_APP_SPLIT_CHAR)));
            } catch (Exception e) {
                ExceptionLogger.logException("getLimitAppListFromLocal,  e = ", TAG, e);
            }
        }
        return limitedApps;
    }

    /**
     * 更新受限应用列表
     */
    public void updateLimitAppList(final List<String> limitApps) {
        // The whole replace-save-notify sequence runs under the list lock, so concurrent updates
        // cannot interleave their differences.
        synchronized (mLimitedStartUpAppList) {
            // Old entries missing from the new list are removals and new entries missing from the
            // old list are additions; old [a, b] and new [b, c] give remove [a] and add [c].
            ArrayList<String> removeApps = compareAndRetain(mLimitedStartUpAppList, limitApps);
            ArrayList<String> addApps = compareAndRetain(limitApps, mLimitedStartUpAppList);
            String msg = "updateLimitAppList, new size = " + (limitApps == null ?
                    " null " : limitApps.size()) + ", old size = " + mLimitedStartUpAppList.size();

            if (removeApps.isEmpty() && addApps.isEmpty()) {
                LogUtils.d(TAG, msg);
            } else {
                LogUtils.toFile(TAG, msg + ", caller:" + Debug.getCallers(5));
            }

            // A null list leaves the preference untouched but writes an empty string to settings
            // and clears the in-memory list.
            saveLimitedAppListToLocal(limitApps);
            saveLimitedAppListToSettings(limitApps);
            mLimitedStartUpAppList.clear();
            if (limitApps != null) {
                mLimitedStartUpAppList.addAll(limitApps);
            }
            // The differences were computed from the old contents before the clear, so they still
            // describe the change.
            handLimitedStartUpAppListChanged(addApps, removeApps);
        }
    }

    private void saveLimitedAppListToLocal(final List<String> limitApps) {
        if (limitApps != null) {
            // Each name is followed by the separator, including the last, so [a, b] is stored as
            // "a/b/".
            final StringBuilder sb = new StringBuilder();
            for (final String app : limitApps) {
                sb.append(app).append(PREF_APP_SPLIT_CHAR);
            }
            if (DEBUG) {
                LogUtils.d(TAG, "saveLimitedAppListToLocal: packages: " + sb.toString());
            }
            LauncherSharedPrefs.putString(mContext, PREF_LOCAL_LIMITED_APPS, sb.toString());
        } else {
            LogUtils.i(TAG, "saveLimitedAppListToLocal: list is null!");
        }
    }

    private void saveLimitedAppListToSettings(final List<String> limitApps) {
        // A null or empty list is written as the empty string.
        String newLimitedList = "";
        if (limitApps != null && !limitApps.isEmpty()) {
            try {
                Gson gson = new Gson();
                // Gson writes [a, b] as the JSON array ["a","b"].
                newLimitedList = gson.toJson(limitApps);
            } catch (Exception e) {
                LogUtils.e(TAG, "saveLimitedAppListToSettings, JSON serialization error: ");
                newLimitedList = limitApps.toString();
            }
        }

        String curLimitedList = Settings.Secure.getString(mContext.getContentResolver(),
                SETTING_KEY_LAUNCHER_LIMIT_APP);

        PairLogAndPreviewMath.logPair("saveLimitedAppListToSettings curLimitedList:", curLimitedList, " newData:", newLimitedList, TAG);
        // A missing setting is treated as an empty string, so an empty new list causes no write.
        if (curLimitedList == null) {
            curLimitedList = "";
        }
        // Skips the write when the stored value already matches.
        if (curLimitedList.equals(newLimitedList)) {
            LogUtils.i(TAG, "saveLimitedAppListToSettings, curLimitedList.equals(newLimitedList.toString()");
            return;
        }

        Settings.Secure.putString(mContext.getContentResolver(), SETTING_KEY_LAUNCHER_LIMIT_APP,
                newLimitedList);
    }

    /**
     * 在工作线程中查找受影响的应用，并通知回调更新
     */
    private void handLimitedStartUpAppListChanged(final ArrayList<String> addApps,
                                                  final ArrayList<String> cancelApps) {

        // The lookup and notification run later on the model worker thread. addApps and cancelApps
        // are new lists built for this call, so later changes to the limited list do not reach
        // them.
        LauncherModel.runOnWorkerThread(() -> {
            // mBgAllAppsList is the model's list of installed apps; without it no items can be
            // matched.
            AllAppsList appsList = LauncherAppState.getInstance(mContext).getModel().mBgAllAppsList;
            if (appsList == null) {
                LogUtils.i(TAG, "handLimitedStartUpAppListChanged appsList is null!");
                return;
            }
            // Collects items to mark limited, items to unmark, and app clones whose state follows
            // minors mode, in that order.
            ArrayList<AppInfo> updateAppInfo = new ArrayList<>();
            // add
            updateAppInfo.addAll(findAppInfoFromAllAppsList(appsList, addApps, true));
            // cancel
            updateAppInfo.addAll(findAppInfoFromAllAppsList(appsList, cancelApps, false));
            // 未成年人模式disabled所有分身
            updateAppInfo.addAll(disabledAllMultiAppsWhenMinorMode(appsList));

            LogUtils.toFile(TAG, "handLimitedStartUpAppListChanged, add = " +
                    (addApps == null ? "is null" : addApps.size()) +
                    ", cancel = " + (cancelApps == null ? "is null": cancelApps.size()) +
                    ", update appInfo = " + updateAppInfo.size());

            // Nothing is recorded or sent when no item matched.
            if (updateAppInfo.isEmpty()) {
                LogUtils.i(TAG, "handLimitedStartUpAppListChanged, updateAppInfo is null!");
                return;
            }
            // Recorded before callbacks run, so a failed launcher update can be resent later by
            // fixLauncherFailUpdate.
            mLauncherUpdateAppInfoForFail.addAll(updateAppInfo);
            // 通知桌面更新图标
            if (!mCallbacks.isEmpty()) {
                // The copy-on-write list is iterated over a snapshot, so callbacks added or
                // removed meanwhile do not break the loop; cleared references are logged and
                // skipped.
                for (WeakReference<AppLimitedStateCallback> cb: mCallbacks) {
                    final AppLimitedStateCallback callback = cb != null ? cb.get() : null;
                    if (callback != null) {
                        callback.onAppsLimitedStateChange(updateAppInfo);
                    } else {
                        LogUtils.toFile(TAG, "AppLimitedStateCallback is null!");
                    }
                }
            } else {
                LogUtils.toFile(TAG, "handLimitedStartUpAppListChanged, call back is null!");
            }
        });
    }

    /**
     * add和cancel都由AppInfo查找而来，非主线程调用
     */
    private List<AppInfo> findAppInfoFromAllAppsList(final AllAppsList appsList,
                                                     final List<String> targetApps,
                                                     final boolean limited) {
        // For each target package, gathers its apps in the current user, its clones in each clone
        // user, and its workspace shortcuts when the package is in sShortcutList or the
        // hidden-icon list.
        List<AppInfo> results = new ArrayList<>();
        if (appsList == null) {
            return results;
        }
        if (targetApps != null && !targetApps.isEmpty()) {
            // Maps each clone user id to the package names cloned for that user.
            Map<Integer, List<String>> addedMultiAppMap = MultiAppManager.getInstance().getAddedMultiAppMap();
            for (String target : targetApps) {
                // common 应用, AppList
                ArrayList<AppInfo> commonAppInfoAppList = appsList.findAppInfoByPackageName(target,
                        android.os.Process.myUserHandle());
                // 这里可能为空列表
                if (commonAppInfoAppList != null && !commonAppInfoAppList.isEmpty()) {
                    // Only the current user's copies are matched here; clones are handled by the
                    // loop over addedMultiAppMap.
                    Iterator<AppInfo> iterator = commonAppInfoAppList.iterator();
                    while (iterator.hasNext()) {
                        AppInfo commonAppInfo = iterator.next();
                        if (commonAppInfo != null) {
                            // Sets the flag on the AppInfo object held by mBgAllAppsList itself,
                            // so the model's entry reflects the new state before callbacks are
                            // told.
                            commonAppInfo.mLimitedStart = limited;
                            results.add(commonAppInfo);
                            LogUtils.d(TAG, "findAppInfoFromAllAppsList, app: " + commonAppInfo);
                        }
                    }
                }
                // 分身应用
                for (Integer userId : addedMultiAppMap.keySet()) {
                    // A clone user is only searched when the target package is cloned for it.
                    List<String> currentUserPackage = addedMultiAppMap.get(userId);
                    if (currentUserPackage != null && currentUserPackage.contains(target)) {
                        UserHandle userHandle = MultiAppManager.getInstance().getUserHandleById(userId);
                        ArrayList<AppInfo> multiAppInfoAppList = appsList.findAppInfoByPackageName(target, userHandle);
                        // 这里可能为空列表
                        if (multiAppInfoAppList != null && !multiAppInfoAppList.isEmpty()) {
                            Iterator<AppInfo> iterator = multiAppInfoAppList.iterator();
                            while (iterator.hasNext()) {
                                AppInfo multiAppInfo = iterator.next();
                                if (multiAppInfo != null) {
                                    multiAppInfo.mLimitedStart = limited;
                                    results.add(multiAppInfo);
                                    if (LogUtils.isLoggableDebug()) {
                                        LogUtils.d(TAG, "findAppInfoFromAllAppsList, multi app: " + multiAppInfo);
                                    }
                                }
                            }
                        }
                    }
                }
                // 快应用
                if (sShortcutList.contains(target)) {
                    // These packages also have workspace shortcuts that must be re-tinted.
                    results.addAll(findInstantShortcutByPackageName(target, limited));
                }

                // hidden icon
                if (PackageUtils.getInstance().getHideIconList().contains(target)) {
                    // Apps whose icons are hidden are reached through their workspace shortcuts as
                    // well.
                    results.addAll(findInstantShortcutByPackageName(target, limited));
                }
            }
        }
        return results;
    }

    /**
     * 从桌面数据中查找该包名的快捷方式，非主线程调用
     */
    private List<AppInfo> findInstantShortcutByPackageName(final String packageName,
                                                           final boolean limited) {
        // Builds new AppInfo objects from matching workspace items; the model's items are not
        // changed.
        final ArrayList<AppInfo> results = new ArrayList<>();
        LauncherAppState launcherAppState = LauncherAppState.getInstance(mContext);
        BgDataModel bgDataModel = launcherAppState.getModel().mBgDataModel;
        // Only items of the current user whose target component belongs to packageName are used;
        // items without a component compare against "" and never match a package name.
        for (ItemInfo item : bgDataModel.itemsIdMap) {
            final String target =
                    item.getTargetComponent() == null ? "" : item.getTargetComponent().getPackageName();
            if (packageName.equals(target)
                    && android.os.Process.myUserHandle().equals(item.user)) {
                if (item instanceof WorkspaceItemInfo) {
                    WorkspaceItemInfo itemInfo = (WorkspaceItemInfo) item;
                    // The copy carries the item's component, trimmed title, a new Intent built
                    // from the item's intent, user, runtime flags and new-update mark, plus the
                    // requested limited state.
                    AppInfo appInfo = new AppInfo();
                    appInfo.componentName = itemInfo.getTargetComponent();
                    appInfo.title = Utilities.trim(item.title);
                    appInfo.intent = new Intent(itemInfo.intent);
                    appInfo.user = item.user;
                    appInfo.runtimeStatusFlags = itemInfo.runtimeStatusFlags;
                    appInfo.mIsNewUpdated = itemInfo.mIsNewUpdated;
                    appInfo.mLimitedStart = limited;
                    results.add(appInfo);
                    LogUtils.d(TAG, " findInstantShortcutByPackageName item = " + item);
                }
            }
        }
        return results;

    }

    /**
     * Returns the entries of data that are not in other, keeping their order. Data [a, b, c] and
     * other [b] give [a, c]; a null or empty other returns all of data, and a null or empty data
     * returns an empty list.
     */
    private ArrayList<String> compareAndRetain(final List<String> data, final List<String> other) {
        final ArrayList<String> retainList = new ArrayList<>();
        if (data != null && !data.isEmpty()) {
            if (other != null && !other.isEmpty()) {
                for (final String pkg : data) {
                    if (!other.contains(pkg)) {
                        retainList.add(pkg);
                    }
                }
            } else {
                retainList.addAll(data);
            }
        }
        return retainList;
    }

    /**
     * Gives the app clones whose limited state is set by minors mode. The result is empty when
     * there are no clone users, or when minors mode is unsupported or does not cover clones.
     */
    private List<AppInfo> disabledAllMultiAppsWhenMinorMode(final AllAppsList appsList) {
        List<AppInfo> results = new ArrayList<>();
        Map<Integer, List<String>> addedMultiAppMap = MultiAppManager.getInstance().getAddedMultiAppMap();
        if (addedMultiAppMap.isEmpty()) {
            return results;
        }
        boolean isSupportMinorMode = MinorsStateManager.Companion.getINSTANCE().isSupportMinorsMode()
                && MinorsStateManager.Companion.getINSTANCE().isMinorsModeMultiEnable();
        if (!isSupportMinorMode) {
            return results;
        }
        // Combines one user matcher per clone user with or(). With clone users 10 and 11, an item
        // matches when its user is 10 or 11.
        Predicate<ItemInfo> matchAllMultiApps = null;
        for (int userId : addedMultiAppMap.keySet()) {
            if (matchAllMultiApps == null) {
                matchAllMultiApps = ItemInfoMatcher.ofUser(MultiAppManager.getInstance().getUserHandleById(userId));
            } else {
                matchAllMultiApps = matchAllMultiApps.or(ItemInfoMatcher.ofUser(MultiAppManager.getInstance().getUserHandleById(userId)));
            }
        }
        // Every installed app belonging to any clone user, whatever its package.
        ArrayList<AppInfo> allMultiApps = appsList.findAllMultiApps(matchAllMultiApps);
        if (allMultiApps == null || allMultiApps.isEmpty()) {
            return results;
        }
        boolean isMinorsModeEnable = MinorsStateManager.Companion.getINSTANCE().isMinorsModeEnable();
        for (AppInfo appInfo: allMultiApps) {
            if (appInfo != null) {
                // With minors mode on, every clone is limited. Otherwise a clone is limited only
                // when its package is in the limited list, which turns off the block that minors
                // mode applied.
                if (isMinorsModeEnable) {
                    appInfo.mLimitedStart = true;
                } else {
                    appInfo.mLimitedStart = mLimitedStartUpAppList.contains(appInfo.getTargetPackage());
                }
                results.add(appInfo);
            }
        }
        return results;
    }

    /**
     * 桌面更新结果回调，为false时清除待补发的列表
     */
    public void onLauncherUpdateAppInfoSuccess(final boolean keep) {
        // Note the inversion: keep false clears the pending updates, and keep true retains them
        // for fixLauncherFailUpdate.
        if (!keep) {
            mLauncherUpdateAppInfoForFail.clear();
            LogUtils.toFile(TAG, "LauncherUpdateAppInfo update success clear");
        } else {
            LogUtils.toFile(TAG, "LauncherUpdateAppInfo LauncherUpdateAppInfo no need clear");
        }
    }

    /**
     * 将之前未清除的受限应用信息补发给Launcher
     */
    private void fixLauncherFailUpdate() {
        // Nothing is resent when every earlier update was confirmed.
        if (mLauncherUpdateAppInfoForFail.isEmpty()) {
            return;
        }
        for (WeakReference<AppLimitedStateCallback> cb : mCallbacks) {
            AppLimitedStateCallback callback = cb != null ? cb.get() : null;
            // Resends only to the first registered callback that is a Launcher, and passes a copy
            // so the callback cannot change the pending list.
            if (callback instanceof Launcher) {
                LogUtils.toFile(TAG, "fix launcher fail AppLimited UpdateAppInfo");
                callback.onAppsLimitedStateChange(new ArrayList<>(mLauncherUpdateAppInfoForFail));
                break;
            }
        }
    }

    /**
     * 强制绑定所有受限apps
     */
    private static class ForceBindRunnable implements Runnable {

        private final AppLimitedStartUpManager mOuter;
        private ForceBindRunnable(AppLimitedStartUpManager outer) {
            mOuter = outer;
        }

        @Override
        public void run() {
            mOuter.invokeForceBind();
        }
    }

    private void invokeForceBind() {
        // Holds the list lock while it resends pending updates and snapshots the list, so the
        // clone cannot see a half-finished update.
        synchronized (mLimitedStartUpAppList) {
            fixLauncherFailUpdate();
            // 这里没有cancel的list
            handLimitedStartUpAppListChanged(((ArrayList<String>) mLimitedStartUpAppList.clone()), null);
        }
    }

    /**
     * Resends pending updates and marks every currently limited package as limited again, on the
     * model executor instead of the caller's thread.
     */
    public void forceBindLimitedApp() {
        OplusExecutors.INSTANCE.getMODEL_EXECUTOR_HELPER().execute(
                new AppLimitedStartUpManager.ForceBindRunnable(this));
    }

    /**
     * get limit start up app size
     * @return limitd start up apps size
     */
    private int getLimitedStartUpAppSize() {
        synchronized (mLimitedStartUpAppList) {
            return mLimitedStartUpAppList.size();
        }
    }

    /**
     * An empty or null package name is never limited; otherwise the name must match a list entry
     * exactly.
     */
    public boolean isAppLimited(final String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        synchronized (mLimitedStartUpAppList) {
            return mLimitedStartUpAppList.contains(packageName);
        }
    }

    /** Whether {@code info} starts an app whose start-up is limited now (a click then does nothing). */
    public boolean isAppStartUpStateLimited(final Context context, final ItemInfo info) {
        // An item without a target component, such as a folder, is never limited.
        if (info == null || info.getTargetComponent() == null) {
            return false;
        }
        return isAppLimited(info.getTargetComponent().getPackageName());
    }

    /**
     * Returns null for a null item. An existing LimitedDrawable is reused when its package matches
     * the item; any other drawable is replaced by a new LimitedDrawable that keeps its badge.
     */
    public FastBitmapDrawable getLimitedDrawable(final ItemInfoWithIcon item, final Drawable origin) {
        if (item == null) {
            return null;
        }
        if (origin instanceof LimitedDrawable) {
            final LimitedDrawable ld = (LimitedDrawable) origin;
            if (item.getTargetComponent() != null &&
                    item.getTargetComponent().getPackageName().equals(ld.getPackageName())) {
                return ld;
            } else {
                return new LimitedDrawable(item);
            }
        } else {
            return getLimitedBadge(item, origin);
        }
    }

    /**
     * The badge of a FastBitmapDrawable is tinted with the same shared filter and moved to the new
     * drawable, so badge and icon share the limited tint.
     */
    private LimitedDrawable getLimitedBadge(final ItemInfoWithIcon item, final Drawable origin) {
        final LimitedDrawable limitedDrawable = new LimitedDrawable(item);
        if (origin instanceof FastBitmapDrawable) {
            final FastBitmapDrawable originDrawable = (FastBitmapDrawable) origin;
            final Drawable badge = originDrawable.getBadge();
            if (badge != null) {
                badge.setColorFilter(LimitedDrawable.sLimitColorFilter);
                limitedDrawable.setBadge(badge);
            }
        }
        return limitedDrawable;
    }

    /**
     * 包名变更时，替换受限列表中的旧包名
     *
     * @param o 旧包名
     * @param n 新包名
     */
    public void onPackageNameChanged(final String o, final String n) {
        // Swaps the old name for the new one in place, only when the old name is present. remove
        // drops the first occurrence, and the change is neither saved nor sent to callbacks.
        synchronized (mLimitedStartUpAppList) {
            if (mLimitedStartUpAppList.contains(o)) {
                mLimitedStartUpAppList.remove(o);
                mLimitedStartUpAppList.add(n);
                if (DEBUG) {
                    LogUtils.d(TAG, "onPackageNameChanged, o = "
                            + o + ", n = " + n);
                }
            }
        }
    }


    /**
     * 注册回调
     *
     * @param cb 回调
     */
    public void addCallback(final AppLimitedStateCallback cb) {
        // Registering the same callback twice is ignored; references are compared by identity.
        if (cb != null) {
            for (WeakReference<AppLimitedStateCallback> ref : mCallbacks) {
                if (ref != null && ref.get() == cb) {
                    return;
                }
            }
            // Held weakly, so a registered Launcher or view can still be garbage collected without
            // calling removeCallBack.
            mCallbacks.add(new WeakReference<>(cb));
        }
        if (DEBUG) {
            LogUtils.i(TAG, "setCallBacks: callback: " + cb);
        }
    }

    /**
     * 清除回调
     *
     * @param cb 回调
     */
    public void removeCallBack(final AppLimitedStateCallback cb) {
        if (cb != null) {
            // Removing inside the loop is allowed because the copy-on-write iterator works on a
            // snapshot; break stops after the first match.
            for (WeakReference<AppLimitedStateCallback> ref : mCallbacks) {
                if (ref != null && ref.get() == cb) {
                    mCallbacks.remove(ref);
                    break;
                }
            }
            if (DEBUG) {
                LogUtils.i(TAG, "removeCallBack: callback: " + cb);
            }
        }
    }

    /**
     * 解锁查询受限应用白名单，进行动态刷新受限应用白名单
     */
    public void checkLimitedAppOnUserUnlocked() {
        // Runs the same provider check as initLimitAppList; a failed query (null) leaves the
        // current list untouched.
        if (!isNeedQuerySafeCenter()) {
            LogUtils.i(TAG, "checkLimitedAppOnUserUnlocked failed, no need querySafeCenter!");
            return;
        }
        final ArrayList<String> latestLocalLimitedAppList = getLimitAppListFromSafeCenter(mContext);
        if (latestLocalLimitedAppList == null) {
            return;
        }
        final ArrayList<String> oldLimitedStartUpList;
        synchronized (mLimitedStartUpAppList) {
            // Copied under the lock, so the comparison below runs without holding it.
            oldLimitedStartUpList = (ArrayList)mLimitedStartUpAppList.clone();
        }
        // ArrayList.equals compares in order, so [a, b] against [b, a] still calls
        // updateLimitAppList, although that call finds no additions or removals.
        if (!oldLimitedStartUpList.equals(latestLocalLimitedAppList)) {
            if (DEBUG) {
                LogUtils.d(TAG, "checkLimitedAppOnUserUnlocked: updateLimitAppList.");
            }
            updateLimitAppList(latestLocalLimitedAppList);
        } else {
            IntLineAndSizeLog.logSize(latestLocalLimitedAppList,
                    new StringBuilder("checkLimitedAppOnUserUnlocked. same list, size: "), TAG);
        }
    }
}
