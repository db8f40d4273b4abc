/*
 * Chooses and saves the apps shown on the 3-by-2 grid of the super power save screen, and builds
 * the list that the grid displays. updateDefaultApps runs first. It adjusts the static default
 * package and class tables from the default user's launcher activities. It then calls
 * initDefaultLocation, which on first entry seeds free cells with those defaults, or otherwise
 * moves items stored under old keys to new keys once. Instance methods read the saved cells
 * through SuperPowerSaveModelWriter, match them against installed AppInfo objects, fill empty or
 * unmatched cells with placeholder tip items, and filter the app picker list. The default tables
 * and two cached flags are static, so changes to them are shared by every instance for the life of
 * the process.
 */
package com.android.launcher.powersave;

import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.LauncherActivityInfo;
import android.os.UserHandle;
import android.text.TextUtils;
import android.util.Base64;

import androidx.appcompat.widget.IntLineAndSizeLog;
import androidx.fragment.app.ErrorAndDebugLog;

import com.android.common.config.ConfigLogUtils;
import com.android.common.config.ConfigLogger;
import com.android.common.config.Constants;
import com.android.common.config.FeatureOption;
import com.android.common.multiapp.MultiAppManager;
import com.android.common.util.BrandComponentUtils;
import com.android.common.util.ExceptionLogger;
import com.android.common.util.LauncherSharedPrefs;
import com.android.launcher.powersave.model.SuperPowerSaveItemInfo;
import com.android.launcher.powersave.model.SuperPowerSaveModelItemInfo;
import com.android.launcher.powersave.utils.SuperPowerComponentCompat;
import com.android.launcher.powersave.utils.SuperPowerSaveUtils;
import com.android.launcher3.R;
import com.android.launcher3.model.data.AppInfo;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.oplus.basecommon.log.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Instances hold the context and the filter list used to build grid and picker lists. The static
 * methods own the default tables and the first-entry and migration logic, and they work only
 * through shared preferences.
 */
public class SuperPowerSaveAppsManager {
    /**
     * Grid size. The loops below use the literals 3 and 2, which must stay equal to these values.
     * Cell index i maps to x = i % 3 and y = i / 3.
     */
    public static final int NUM_COLUMN = 3;
    public static final int NUM_ROW = 2;
    public static final int SUGGESTION_APPS_MAX_NUM = 10;
    private static final String TAG = "SuperPowerSaveAppsManager";

    private static final String CLASSNAME_CONTACTS = "com.android.contacts.DialtactsActivityAlias";
    private static final String CLASSNAME_MMS = "com.android.mms.ui.ConversationList";
    private static final String CLASSNAME_WECHAT = "com.tencent.mm.ui.LauncherUI";
    private static final String INVALIDCLASSEXCEPTION_KEY = "java.io.InvalidClassException";
    private static final String PACKAGE_MMS = "com.android.mms";
    private static final String PKG_CONTACTS = "com.android.contacts";
    private static final String PKG_MMS = "com.android.mms";
    private static final String PKG_WECHAT = "com.tencent.mm";
    /**
     * Paired by index with DEFAULT_CLASS. Index 0 is the contacts component and index 1 the
     * messaging component, matching the first two slots of the default table.
     */
    private static final String[] DEFAULT_PKG = new String[]{PKG_CONTACTS, PKG_MMS};
    private static final String[] DEFAULT_CLASS = new String[]{CLASSNAME_CONTACTS, CLASSNAME_MMS};
    /**
     * Alternative components, paired by index with DEFAULT_RSA_CLASS. Slot j here can replace slot
     * j of the default table, so index 0 replaces contacts and index 1 replaces messaging.
     */
    private static final String[] DEFAULT_RSA_PKG = new String[]{"com.google.android.dialer", "com.google.android.apps.messaging"};
    private static final String[] DEFAULT_RSA_CLASS = new String[]{"com.google.android.dialer.extensions.GoogleDialtactsActivity", "com.google.android.apps.messaging.ui.ConversationListActivity"};
    /**
     * Once set to true, checkWeatherNeedToUpdateDefaultPackage and checkIfNeedUpdateAgain stop
     * changing the defaults for the rest of the process.
     */
    private static boolean sHasOplusPackage = false;
    /**
     * Lazily cached result of isSelfMmsEnabledForExp; null means it has not been computed yet.
     */
    private static Boolean sIsSelfMmsEnabledForExp = null;
    private final Context mContext;
    /**
     * Packages kept out of both the grid and the picker, loaded once from a resource array in the
     * constructor.
     */
    private final String[] mFilterPackages;

    /**
     * Number of rows in sDefaultPkg, set by the static block to 3 or 4. initDefaultLocation and
     * reInitLauncherDefaultData place that many defaults into cells 0 to sDefaultAppsNum - 1.
     */
    private static int sDefaultAppsNum = 4;
    /**
     * Each row is {package, ""} and only column 0 is read. Row i of sDefaultPkg pairs with row i
     * of sDefaultClass, and either may be overwritten at runtime.
     */
    private static String[][] sDefaultPkg;
    private static String[][] sDefaultClass;

    private static final int DEFAULT_NUM_ROW = 1;

    static {
        String weatherPkg = Constants.Packages.OPLUS_WEATHER_WIDGET_PACKAGE_NAME;
        String alarmClock = BrandComponentUtils.getString(BrandComponentUtils.SUPERPOWERSAVEAPPSMANAGER_CLASSNAME_ALARMCLOCK);
        // If either the weather package or the alarm clock class name is empty, the table has
        // three rows. Otherwise a fourth entry pairing them is inserted at index 2, which pushes
        // the third default to index 3 and so into cell (0,1).
        if (TextUtils.isEmpty(weatherPkg) || TextUtils.isEmpty(alarmClock)) {
            sDefaultPkg = new String[][]{{PKG_CONTACTS, ""}, {PKG_MMS, ""}, {PKG_WECHAT, ""}};
            sDefaultClass = new String[][]{{CLASSNAME_CONTACTS, ""}, {CLASSNAME_MMS, ""}, {CLASSNAME_WECHAT, ""}};
        } else {
            sDefaultPkg = new String[][]{{PKG_CONTACTS, ""}, {PKG_MMS, ""}, {weatherPkg, ""}, {PKG_WECHAT, ""}};
            sDefaultClass = new String[][]{{CLASSNAME_CONTACTS, ""}, {CLASSNAME_MMS, ""}, {alarmClock, ""}, {CLASSNAME_WECHAT, ""}};
        }
        sDefaultAppsNum = sDefaultPkg.length;
    }

    public SuperPowerSaveAppsManager(Context context) {
        this.mContext = context;
        this.mFilterPackages = this.mContext.getResources().getStringArray(R.array.super_power_mode_select_all_app_filter_packages);
    }

    /**
     * Runs only on first entry and while sHasOplusPackage is false. It counts list entries that
     * match the DEFAULT_PKG/DEFAULT_CLASS pairs, and records entries matching the alternative
     * pairs in a map keyed by class, so duplicates collapse. If the count equals 2, the defaults
     * stay as they are. Otherwise each alternative found overwrites the same slot of the default
     * tables. Example: if only the alternative messaging component is installed, the count is 0,
     * so slot 1 becomes that messaging package and class while slot 0 stays contacts.
     */
    private static void checkWeatherNeedToUpdateDefaultPackage(Context context, List<LauncherActivityInfo> list) {
        if (!sHasOplusPackage && SuperPowerSaveModelWriter.isFirstEnterSuperPowerMode(context)) {
            HashMap hashMap = new HashMap();
            int oplusCount = 0;
            for (LauncherActivityInfo launcherActivityInfo : list) {
                if (!(launcherActivityInfo == null || launcherActivityInfo.getComponentName() == null)) {
                    // Bounded by DEFAULT_RSA_PKG.length, which equals the length of DEFAULT_PKG
                    // and DEFAULT_CLASS, so every index stays in range.
                    for (int j = 0; j < DEFAULT_RSA_PKG.length; j++) {
                        if (DEFAULT_PKG[j].equals(launcherActivityInfo.getComponentName().getPackageName()) && DEFAULT_CLASS[j].equals(launcherActivityInfo.getComponentName().getClassName())) {
                            oplusCount++;
                            LogUtils.d(TAG, "checkWeatherNeedToUpdateDefaultPackage, j = " + j + " , package name = " + launcherActivityInfo.getComponentName().getPackageName() + "/" + launcherActivityInfo.getComponentName().getClassName());
                        }
                    }
                    for (int j = 0; j < DEFAULT_RSA_PKG.length; j++) {
                        if (DEFAULT_RSA_PKG[j].equals(launcherActivityInfo.getComponentName().getPackageName()) && DEFAULT_RSA_CLASS[j].equals(launcherActivityInfo.getComponentName().getClassName())) {
                            hashMap.put(DEFAULT_RSA_CLASS[j], DEFAULT_RSA_PKG[j]);
                            LogUtils.d(TAG, "checkWeatherNeedToUpdateDefaultPackage, j = " + j);
                        }
                    }
                }
            }
            if (oplusCount == DEFAULT_RSA_PKG.length) {
                LogUtils.d(TAG, "checkWeatherNeedToUpdateDefaultPackage, sHasOplusPackage = true.");
                sHasOplusPackage = true;
                return;
            }
            // Comparing each entry against the constant arrays again recovers the slot j that the
            // recorded component belongs to.
            for (Map.Entry entry : (Set<Map.Entry>) hashMap.entrySet()) {
                for (int j = 0; j < DEFAULT_RSA_PKG.length; j++) {
                    if (entry != null && DEFAULT_RSA_PKG[j].equals((String) entry.getValue()) && DEFAULT_RSA_CLASS[j].equals((String) entry.getKey())) {
                        sDefaultPkg[j][0] = DEFAULT_RSA_PKG[j];
                        sDefaultClass[j][0] = DEFAULT_RSA_CLASS[j];
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(TAG, "checkWeatherNeedToUpdateDefaultPackage,  j = " + j + ", DEFAULT_RSA_PKG = " + DEFAULT_RSA_PKG[j]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Second pass for messaging. It runs only on first entry, when the flag is false, and when
     * isSelfMmsEnabledForExp is false. Any launcher activity in the alternative messaging package
     * replaces slot 1 with that package and the activity's own class name, so a class other than
     * DEFAULT_RSA_CLASS[1] is also accepted. If several entries match, the last one in the list
     * wins.
     */
    private static void checkIfNeedUpdateAgain(Context context, List<LauncherActivityInfo> list) {
        if (SuperPowerSaveModelWriter.isFirstEnterSuperPowerMode(context) && !sHasOplusPackage && !isSelfMmsEnabledForExp(context)) {
            for (LauncherActivityInfo launcherActivityInfo : list) {
                if (!(launcherActivityInfo == null || launcherActivityInfo.getComponentName() == null || !DEFAULT_RSA_PKG[1].equals(launcherActivityInfo.getComponentName().getPackageName()))) {
                    sDefaultPkg[1][0] = DEFAULT_RSA_PKG[1];
                    sDefaultClass[1][0] = launcherActivityInfo.getComponentName().getClassName();
                }
            }
        }
    }

    /**
     * Only the default user's activities are examined. The two checks must run before
     * initDefaultLocation, because that method writes the current contents of the default tables
     * into shared preferences.
     */
    public static void updateDefaultApps(final Context context, HashMap<UserHandle, List<LauncherActivityInfo>> map) {
        List<LauncherActivityInfo> list = map.get(MultiAppManager.DEFAULT_USER_HANDLE);
        checkWeatherNeedToUpdateDefaultPackage(context, list);
        checkIfNeedUpdateAgain(context, list);
        initDefaultLocation(context);
    }

    /**
     * Placeholder for an empty cell. It uses view type 1 and the not-added label, while
     * buildWorkSpaceAppList gives real apps view type 0.
     */
    public SuperPowerSaveItemInfo buildTipIconItem(int cellX, int cellY) {
        SuperPowerSaveItemInfo superPowerSaveItemInfo = new SuperPowerSaveItemInfo();
        superPowerSaveItemInfo.setViewType(1);
        superPowerSaveItemInfo.setCellXY(cellX, cellY);
        superPowerSaveItemInfo.title = this.mContext.getString(R.string.super_power_save_not_add);
        return superPowerSaveItemInfo;
    }

    /**
     * Changes both arguments. For each filter package, only the first app with that package is
     * removed from arrayList. The six cells are then read in row order:
     * (0,0),(1,0),(2,0),(0,1),(1,1),(2,1). A saved item that matches an installed app adds that
     * app with view type 0. A saved item with no match is deleted from preferences and shown as a
     * placeholder. An empty cell also gets a placeholder, so a non-null list ends with exactly six
     * entries in cell order.
     */
    public void buildWorkSpaceAppList(ArrayList<AppInfo> arrayList, List<SuperPowerSaveItemInfo> list) {
        LogUtils.d(TAG, "---buildWorkSpaceAppList start.");
        for (String filterPackage : this.mFilterPackages) {
            if (arrayList != null) {
                Iterator<AppInfo> it = arrayList.iterator();
                while (true) {
                    if (it.hasNext()) {
                        AppInfo appInfo = it.next();
                        if (appInfo != null && TextUtils.equals(appInfo.componentName.getPackageName(), filterPackage)) {
                            LogUtils.d(TAG, "buildWorkSpaceAppList remove appInfo = " + appInfo);
                            // The removal inside the iterator loop is followed at once by break,
                            // so the iterator is never advanced after the list changes.
                            arrayList.remove(appInfo);
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
        }
        if (list != null) {
            list.clear();
        } else {
            list = new ArrayList<>();
        }
        for (int y = 0; y < 2; y++) {
            for (int x = 0; x < 3; x++) {
                SuperPowerSaveModelItemInfo itemFromSp = SuperPowerSaveModelWriter.getItemFromSp(this.mContext, x, y);
                if (itemFromSp != null) {
                    SuperPowerSaveItemInfo matchItem = findMatchItem(itemFromSp, arrayList);
                    if (matchItem != null) {
                        // findMatchItem may return the AppInfo itself when it already is a
                        // SuperPowerSaveItemInfo, so these setters also change that object inside
                        // arrayList.
                        matchItem.setCellXY(x, y);
                        matchItem.setViewType(0);
                        list.add(matchItem);
                        LogUtils.d(TAG, "buildWorkSpaceAppList, add item = " + matchItem);
                    } else {
                        ConfigLogger.logPosition(x, y, "buildWorkSpaceAppList, remove item = null. x = ", ", : ", TAG);
                        // Drops the saved entry for this cell, so that later reads through
                        // getItemFromSp no longer return it.
                        SuperPowerSaveModelWriter.removeSharedPrefsItem(this.mContext, x, y);
                        list.add(buildTipIconItem(x, y));
                    }
                } else {
                    ConfigLogger.logPosition(x, y, "buildWorkSpaceAppList, add item item = null. x = ", ", : ", TAG);
                    list.add(buildTipIconItem(x, y));
                }
            }
        }
    }

    /**
     * Used by both default-placement paths to build the record written for one cell, with the user
     * id supplied by the caller.
     */
    public static SuperPowerSaveModelItemInfo generateSpecialDefaultItem(String packageName, String className, int userIdentifier, int cellX, int cellY) {
        SuperPowerSaveModelItemInfo superPowerSaveModelItemInfo = new SuperPowerSaveModelItemInfo();
        superPowerSaveModelItemInfo.cellX = cellX;
        superPowerSaveModelItemInfo.cellY = cellY;
        superPowerSaveModelItemInfo.packageName = packageName;
        superPowerSaveModelItemInfo.className = className;
        superPowerSaveModelItemInfo.userIdentifier = userIdentifier;
        return superPowerSaveModelItemInfo;
    }

    /**
     * Builds the app picker list by changing arrayList and returning that same list; a null or
     * empty input returns null. It removes apps in the filter resource or judged ignored against
     * the launcher app list, then apps still in a new-installing state. Then, for each saved grid
     * item, it removes the first app with the same package, class and user, so apps already on the
     * grid are not offered again.
     */
    public ArrayList<AppInfo> filterApps(Context context, ArrayList<AppInfo> arrayList, ArrayList<SuperPowerSaveModelItemInfo> savedItems) {
        if (arrayList == null || arrayList.size() == 0) {
            LogUtils.w(TAG, "filterApps apps is null");
            return null;
        }
        List<String> asList = Arrays.asList(this.mFilterPackages);
        List<String> launcherAppList = SuperPowerSaveUtils.getLauncherAppList();
        arrayList.removeIf(appInfo -> {
            return asList.contains(appInfo.componentName.getPackageName()) || SuperPowerSaveUtils.isIgnoredApp(appInfo.componentName.getPackageName(), launcherAppList);
        });
        int i = 0;
        // The index advances only when nothing is removed, because a removal shifts the next
        // element into position i. Null entries are kept.
        while (i < arrayList.size()) {
            AppInfo info = arrayList.get(i);
            if (info == null || !info.mInstallState.isNewInstallingType()) {
                i++;
            } else {
                arrayList.remove(info);
            }
        }
        // With no saved items, every app left after the filters above is returned.
        if (savedItems != null && savedItems.size() != 0) {
            Iterator<SuperPowerSaveModelItemInfo> itemIterator = savedItems.iterator();
            while (itemIterator.hasNext()) {
                SuperPowerSaveModelItemInfo savedItem = itemIterator.next();
                Iterator<AppInfo> appIterator = arrayList.iterator();
                while (true) {
                    if (appIterator.hasNext()) {
                        AppInfo appInfo = appIterator.next();
                        if (appInfo != null && appInfo.componentName != null && TextUtils.equals(appInfo.componentName.getPackageName(), savedItem.packageName) && TextUtils.equals(appInfo.componentName.getClassName(), savedItem.className) && appInfo.user.getIdentifier() == savedItem.userIdentifier) {
                            arrayList.remove(appInfo);
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
            return arrayList;
        }
        LogUtils.i(TAG, "filterApps filterApps is null, return  all app");
        return arrayList;
    }

    /**
     * Returns the saved items of the six cells in row order and skips empty cells. The result has
     * 0 to 6 entries, and its positions do not equal cell indexes once any cell is empty.
     */
    public ArrayList<SuperPowerSaveModelItemInfo> initWorkSpaceAppList() {
        ArrayList<SuperPowerSaveModelItemInfo> arrayList = new ArrayList<>();
        LogUtils.d(TAG, "---initWorkSpaceAppList start.");
        for (int y = 0; y < 2; y++) {
            for (int x = 0; x < 3; x++) {
                SuperPowerSaveModelItemInfo itemFromSp = SuperPowerSaveModelWriter.getItemFromSp(this.mContext, x, y);
                if (itemFromSp != null) {
                    arrayList.add(itemFromSp);
                }
            }
        }
        IntLineAndSizeLog.logSize(arrayList, new StringBuilder("initWorkSpaceAppList end. size = "), TAG);
        return arrayList;
    }

    /**
     * Matches on full ComponentName equality plus user id. The first match is returned as is when
     * it already is a SuperPowerSaveItemInfo, and otherwise wrapped in a new one. A null list or
     * no match returns null.
     */
    public SuperPowerSaveItemInfo findMatchItem(ComponentName componentName, int userId, ArrayList<AppInfo> arrayList) {
        if (arrayList == null) {
            return null;
        }
        for (AppInfo appInfo : arrayList) {
            if (appInfo != null && componentName != null && componentName.equals(appInfo.componentName) && userId == appInfo.user.getIdentifier()) {
                if (appInfo instanceof SuperPowerSaveItemInfo) {
                    return (SuperPowerSaveItemInfo) appInfo;
                }
                return new SuperPowerSaveItemInfo(appInfo);
            }
        }
        LogUtils.i(TAG, "findMatchItem error, componentName = " + componentName);
        return null;
    }

    /**
     * Looser match for a saved cell. The saved package must be non-empty, and package and user id
     * must be equal. The class must also be equal, unless SuperPowerComponentCompat.isClockCompat
     * accepts the installed component for the saved package and class.
     */
    private SuperPowerSaveItemInfo findMatchItem(SuperPowerSaveModelItemInfo superPowerSaveModelItemInfo, ArrayList<AppInfo> arrayList) {
        if (arrayList == null || arrayList.size() == 0) {
            LogUtils.i(TAG, "findMatchItem, apps = " + arrayList);
            return null;
        }
        for (AppInfo appInfo : arrayList) {
            if (!(appInfo == null || TextUtils.isEmpty(superPowerSaveModelItemInfo.packageName) || appInfo.componentName == null || !superPowerSaveModelItemInfo.packageName.equals(appInfo.componentName.getPackageName()) || superPowerSaveModelItemInfo.userIdentifier != appInfo.user.getIdentifier() || (!TextUtils.equals(superPowerSaveModelItemInfo.className, appInfo.componentName.getClassName()) && !SuperPowerComponentCompat.isClockCompat(appInfo.componentName, superPowerSaveModelItemInfo.packageName, superPowerSaveModelItemInfo.className)))) {
                if (appInfo instanceof SuperPowerSaveItemInfo) {
                    return (SuperPowerSaveItemInfo) appInfo;
                }
                return new SuperPowerSaveItemInfo(appInfo);
            }
        }
        LogUtils.i(TAG, "findMatchItem error, superPowerSaveModelItemInfo = " + superPowerSaveModelItemInfo);
        return null;
    }

    /**
     * Returns null when the text is not a JSON object or when parsing throws; the exception is
     * logged, not rethrown.
     */
    public static SuperPowerSaveModelItemInfo parseJsonToSuperPowerSaveModelItemInfo(String jsonStr) {
        SuperPowerSaveModelItemInfo jsonForSharePrefs = null;
        try {
            JsonObject parseString = new JsonParser().parse(jsonStr).getAsJsonObject();
            if (parseString != null) {
                jsonForSharePrefs = SuperPowerSaveModelItemInfo.Companion.parseForSharePrefs(parseString);
            }
        } catch (Exception e) {
            ErrorAndDebugLog.logError("parseJsonToSuperPowerSaveModelItemInfo, e: ", TAG, e);
        }
        return jsonForSharePrefs;
    }

    /**
     * Two exclusive paths. On first entry it seeds defaults into free cells, records the entry
     * flag, and sets the update version code to 1. Otherwise, only while that stored code is still
     * 0, it moves each cell from the old key to the new key and then sets the code to 1. Both
     * paths write the code with putIntCommit.
     */
    private static void initDefaultLocation(Context context) {
        if (SuperPowerSaveModelWriter.isFirstEnterSuperPowerMode(context)) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "---initDefaultLocation, isFirstEnterSuperPowerMode true.");
            }
            ArrayList<SuperPowerSaveModelItemInfo> arrayList = new ArrayList<>();
            for (int y = 0; y < 2; y++) {
                for (int x = 0; x < 3; x++) {
                    SuperPowerSaveModelItemInfo itemFromSp = SuperPowerSaveModelWriter.getItemFromSp(context, x, y);
                    if (itemFromSp != null) {
                        arrayList.add(itemFromSp);
                    }
                }
            }
            // Default i goes to cell (i % 3, i / 3). With four defaults these are
            // (0,0),(1,0),(2,0),(0,1).
            for (int index = 0; index < sDefaultAppsNum; index++) {
                int x = index % 3;
                int y = index / 3;
                int k = 0;
                SuperPowerSaveModelItemInfo matchedItem = null;
                // Look for a saved item that already occupies this cell or is this default app
                while (true) {
                    if (k >= arrayList.size()) {
                        break;
                    }
                    SuperPowerSaveModelItemInfo savedItem = arrayList.get(k);
                    boolean sameApp = false;
                    boolean samePosition = savedItem != null && savedItem.cellX == x && savedItem.cellY == y;
                    // A default is skipped if any saved item already sits in its cell, or if the
                    // same package and class for the current user is saved in another cell. This
                    // keeps a saved choice from being overwritten and a default from being added
                    // twice.
                    if (savedItem != null && TextUtils.equals(savedItem.packageName, sDefaultPkg[index][0]) && TextUtils.equals(savedItem.className, sDefaultClass[index][0]) && savedItem.userIdentifier == context.getUserId()) {
                        sameApp = true;
                    }
                    if (!samePosition && !sameApp) {
                        k++;
                    } else {
                        matchedItem = savedItem;
                        break;
                    }
                }
                if (matchedItem == null) {
                    if (LogUtils.isLoggableDebug()) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("initDefaultLocation, getItemFromSp is null,");
                        sb.append("defaultAppsNum:").append(sDefaultAppsNum).append(" i:").append(index);
                        sb.append(" x:").append(x).append(" y:").append(y);
                        sb.append(" pkg:").append(sDefaultPkg[index][0]).append(" class:").append(sDefaultClass[index][0]);
                        LogUtils.d(TAG, sb.toString());
                    }
                    // Written with the current user id, the same id the sameApp test above
                    // compares against.
                    SuperPowerSaveModelWriter.addOrUpdateItemToSp(context, generateSpecialDefaultItem(sDefaultPkg[index][0], sDefaultClass[index][0], context.getUserId(), x, y));
                }
            }
            // Recorded only after every free default cell has been written.
            SuperPowerSaveModelWriter.setHadEnterSuperPowerModeFlag(context);
            SharedPreferences launcherPrefs = LauncherSharedPrefs.getLauncherPrefs(context);
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "initDefaultLocation, update versioncode start.");
            }
            LauncherSharedPrefs.putIntCommit(context, "superpower_ota_desktop_update_version_code", 1);
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "initDefaultLocation, update versioncode end. versioncode = " + launcherPrefs.getInt("superpower_ota_desktop_update_version_code", 0));
            }
            // Returning here keeps the migration branch below from running on first entry.
            return;
        }
        SharedPreferences prefs = LauncherSharedPrefs.getLauncherPrefs(context);
        int versionCode = prefs.getInt("superpower_ota_desktop_update_version_code", 0);
        ConfigLogUtils.logVersion(versionCode, "---initDefaultLocation, isFirstEnterSuperPowerMode false. versionCode = ", TAG);
        // A code of 0 means the old-key migration has not run yet. The loop visits all six cells
        // column by column.
        if (versionCode == 0) {
            // Move items stored under the old keys to the new keys
            int invalidClassCount = 0;
            int notNullCount = 0;
            for (int x = 0; x < 3; x++) {
                for (int y = 0; y < 2; y++) {
                    // Each cell has its own try, so a failure on one cell does not stop the
                    // migration of the others.
                    try {
                        String preKey = SuperPowerSaveModelWriter.buildPreKey(x, y);
                        String newKey = SuperPowerSaveModelWriter.buildKey(x, y);
                        String value = prefs.getString(preKey, "");
                        SuperPowerSaveModelItemInfo migratedItem = null;
                        // An empty value or the literal string "null" counts as an empty cell; it
                        // is migrated as null and not counted.
                        if (!TextUtils.isEmpty(value) && !"null".equals(value)) {
                            try {
                                // Old values are Base64 text holding a Java-serialized
                                // SuperPowerSaveModelItemInfo. notNullCount is incremented after
                                // the stream header is read but before readObject, so a value that
                                // fails inside readObject still counts as stored.
                                ObjectInputStream objectInputStream = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value.getBytes(StandardCharsets.UTF_8), 0)));
                                notNullCount++;
                                migratedItem = (SuperPowerSaveModelItemInfo) objectInputStream.readObject();
                            } catch (IOException e) {
                                LogUtils.e(TAG, "initDefaultLocation, versioncode is 0, e = " + e);
                                // Only failures whose text contains java.io.InvalidClassException
                                // add to invalidClassCount. Other exceptions leave the item null
                                // without being counted.
                                if (e.toString().contains(INVALIDCLASSEXCEPTION_KEY)) {
                                    invalidClassCount++;
                                    LogUtils.e(TAG, "initDefaultLocation, versioncode is 0, done = " + invalidClassCount);
                                }
                            } catch (ClassNotFoundException e) {
                                LogUtils.e(TAG, "initDefaultLocation, versioncode is 0, e1 = " + e);
                            } catch (Exception e) {
                                LogUtils.e(TAG, "initDefaultLocation, versioncode is 0, e2 = " + e);
                            }
                        }
                        // The new key is written in every case, holding null when nothing could be
                        // read, and the old key is removed either way.
                        SuperPowerSaveUtils.saveSuperPowerSaveModelItemInfo(context, newKey, migratedItem);
                        SuperPowerSaveModelWriter.removeSharedPrefsItem(context, preKey);
                        if (LogUtils.isLoggableDebug()) {
                            LogUtils.d(TAG, "initDefaultLocation, versioncode is 0, keyPre = " + preKey + ", keyNew = " + newKey + ", energySaveModelWriterItemInfo = " + migratedItem + ", getSuperpowerSaveModelWriterItemInfo new key = " + SuperPowerSaveUtils.getSuperpowerSaveModelWriterItemInfo(context, preKey) + ", getSuperpowerSaveModelWriterItemInfo old key = " + SuperPowerSaveUtils.getSuperpowerSaveModelWriterItemInfo(context, newKey));
                        }
                    } catch (Exception e) {
                        ExceptionLogger.logException("initDefaultLocation, versioncode is 0, e = ", TAG, e);
                    }
                }
            }
            // Every stored value failed with InvalidClassException: fall back to the default apps
            if (invalidClassCount == notNullCount) {
                // Example: two stored values that both fail with InvalidClassException give 2 ==
                // 2, so the defaults are rebuilt. If one of them deserializes, 1 != 2 and the
                // migrated items stay. No stored values at all gives 0 == 0, which also rebuilds
                // the defaults.
                if (LogUtils.isLoggableDebug()) {
                    ConfigLogger.logPosition(invalidClassCount, notNullCount, "initDefaultLocation, reInitLauncherDefaultData, happenInvalidClassExceptionCount = ", ", valueNotNullCount = ", TAG);
                }
                reInitLauncherDefaultData(context);
            }
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "initDefaultLocation, update versioncode start. versioncode 0.");
            }
            // Set whatever the migration's outcome, so this branch runs only once per stored
            // preferences.
            LauncherSharedPrefs.putIntCommit(context, "superpower_ota_desktop_update_version_code", 1);
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "initDefaultLocation, update versioncode end. versioncode = " + prefs.getInt("superpower_ota_desktop_update_version_code", 0));
            }
        }
    }

    /**
     * Rewrites all six cells. The first sDefaultAppsNum cells in row order get the default apps
     * for the current user, and the rest are cleared by saving null under their new keys. With
     * four defaults, cells (1,1) and (2,1) are cleared.
     */
    private static void reInitLauncherDefaultData(Context context) {
        for (int i = 0; i < 6; i++) {
            int x = i % 3;
            int y = i / 3;
            if (LogUtils.isLoggableDebug()) {
                ConfigLogger.logPosition(x, y, "reInitLauncherDefaultData, x:", " y:", TAG);
            }
            if (i < sDefaultAppsNum) {
                if (LogUtils.isLoggableDebug()) {
                    LogUtils.d(TAG, "reInitLauncherDefaultData, pkg:" + sDefaultPkg[i][0] + " class:" + sDefaultClass[i][0]);
                }
                SuperPowerSaveModelWriter.addOrUpdateItemToSp(context, generateSpecialDefaultItem(sDefaultPkg[i][0], sDefaultClass[i][0], context.getUserId(), x, y));
            } else {
                SuperPowerSaveUtils.saveSuperPowerSaveModelItemInfo(context, SuperPowerSaveModelWriter.buildKey(x, y), (SuperPowerSaveModelItemInfo) null);
            }
        }
    }

    /**
     * Computed on the first call and cached in sIsSelfMmsEnabledForExp for the rest of the
     * process, so later changes to the package's enabled state are not seen.
     */
    private static boolean isSelfMmsEnabledForExp(Context context) {
        if (sIsSelfMmsEnabledForExp == null) {
            sIsSelfMmsEnabledForExp = isSystemAppEnabledForExp(context, PACKAGE_MMS);
        }
        return sIsSelfMmsEnabledForExp;
    }

    /**
     * Returns true when FeatureOption.isExp is false, or when the context is null or the package
     * name is empty. Otherwise it returns true only when the package lookup succeeds and the
     * application is enabled, so a lookup that throws gives false.
     */
    private static boolean isSystemAppEnabledForExp(Context context, String packageName) {
        if (!FeatureOption.isExp) {
            return true;
        }
        if (context != null && !TextUtils.isEmpty(packageName)) {
            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 1048576);
                LogUtils.i(TAG, "isSystemAppEnabledForExp appInfo = " + applicationInfo);
            } catch (Exception e) {
                LogUtils.w(TAG, "isSystemAppEnabledForExp : e = " + e.getMessage());
            }
            return applicationInfo != null && applicationInfo.enabled;
        }
        LogUtils.w(TAG, "isSystemAppEnabledForExp return true for context is null or package name is null!");
        return true;
    }
}
