/*
 * Chooses and builds the parsers that seed the launcher's home-screen database, and decides when
 * that database must be emptied and reloaded. Default layouts come from a separate layout package
 * (resource or asset XML), company or carrier partition files, a SIM-selected path or a sale-mode
 * file. Extra layouts come first from a system auto-install APK and otherwise from partition
 * files. Each loader reads the XML fully into memory, wraps it in one XmlPullParser handed to
 * DefaultLayoutParser or ExtraLayoutParser, and records a version or path in preferences so the
 * same layout is not applied again. One shared instance also reacts to COTA mount and app-scan
 * events, through a feature-action observer or a broadcast receiver, by wiping the database and
 * forcing a model reload on the worker thread, and can swap the desktop cells of configured app
 * pairs in one transaction.
 */
package com.android.launcher.layout;

import android.appwidget.AppWidgetHost;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.OplusBaseEnvironment;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Xml;

import com.android.common.LauncherApplication;
import com.android.common.config.FeatureOption;
import com.android.common.config.VersionInfo;
import com.android.common.util.AppFeatureUtils;
import com.android.common.util.BrandComponentUtils;
import com.android.common.util.LauncherSharedPrefs;
import com.android.common.util.OnFeatureChangedListener;
import com.android.common.util.OplusLauncherDbUtils;
import com.android.common.util.PackageUtils;
import com.android.launcher.bean.OperatorsWidgetData;
import com.android.launcher.custom.CustomizeRestrictionManager;
import com.android.launcher.db.DbTracker;
import com.android.launcher.mode.LauncherMode;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher.operators.AppWidgetReloadHelper;
import com.android.launcher.operators.OperatorsUtils;
import com.android.launcher3.AutoInstallsLayout;
import com.android.launcher3.DefaultLayoutParser;
import com.android.launcher3.ExtraLayoutParser;
import com.android.launcher3.InvariantDeviceProfile;
import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherModel;
import com.android.launcher3.LauncherProvider;
import com.android.launcher3.LauncherSettings;
import com.android.launcher3.OplusInvariantDeviceProfile;
import com.android.launcher3.OplusLauncherModel;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.util.PackageManagerHelper;
import com.android.overlay.ShelfService;
import com.google.android.libraries.gsa.launcherclient.LauncherClient;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.thread.Executors;
import com.oplus.basecommon.util.ContextExtKt;
import com.oplus.basecommon.util.IOUtils;
import com.oplus.content.IOplusFeatureConfigManager;
import com.oplus.content.OplusFeatureConfigManager;
import com.oplus.coreapp.appfeature.AppFeatureProviderUtils;

import kotlin.text.Charsets;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.xmlpull.v1.XmlPullParser;

/**
 * Exists as one instance, created through getInstance. The static helpers setFilterLauncherIcon
 * and getPreferredExtraLayoutFile read instance fields through sInstance. Only the pending scan
 * observer list is accessed under a lock; the other flags are plain or volatile fields written
 * from feature callbacks, the broadcast receiver and the loader calls.
 */
public class CustomLayoutHelper {
    private static final String TAG = "CustomLayoutHelper";
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * partly constructed instance.
     */
    private static volatile CustomLayoutHelper sInstance = null;

    /**
     * Base names looked up both as xml resources and as root asset files; the two formatted
     * variants take the lowercase project id, e.g. "default_workspace_%s" becomes
     * "default_workspace_abc123", and the plain names are the fallback when no project-specific
     * entry exists.
     */
    private static final String DEFAULT_WORKSPACE = "default_workspace";
    private static final String DEFAULT_WORKSPACE_SIMPLE = "default_workspace_simple";
    private static final String DEFAULT_WORKSPACE_MODEL = "default_workspace_%s";
    private static final String DEFAULT_WORKSPACE_SIMPLE_MODEL = "default_workspace_simple_%s";
    /**
     * Resource type and name used to read the force-update flag from the layout package in
     * isCotaLayoutUpdate.
     */
    private static final String BOOLEAN_VALUE = "bool";
    private static final String IS_FORCE_UPDATE = "is_force_update";
    private static final String LAUNCHER_LAYOUT_PACKAGE = "com.android.launcher.layout";
    /**
     * Package that supplies layout resources; null until inferLauncherLayoutPackage finds an
     * enabled candidate, and cached from then on.
     */
    private String mLauncherLayoutPackage = null;
    /**
     * Comes from the brand component utility and may be empty, which inferLauncherLayoutPackage
     * checks before querying the package manager.
     */
    private static final String LAUNCHER_RESOURCES_PACKAGE_LEGACY = BrandComponentUtils.getString(BrandComponentUtils.CUSTOMLAYOUTHELPER_LAUNCHER_RESOURCES_PACKAGE_LEGACY);
    private static final String CUSTOMIZE_LAYOUT_FILE_DIR = "/etc/default_workspace.xml";
    private static final String CUSTOMIZE_LAYOUT_FILE_DIR_NEW = "/etc/launcher/default_workspace.xml";
    /**
     * Each partition path is built once when the class loads: the partition directory from the
     * environment helper is used when it is non-null, otherwise a fixed root prefix is joined to
     * the relative path. For example a company directory of "/x" gives
     * "/x/etc/default_workspace.xml".
     */
    private static final String MY_COMPANY_CUSTOMIZE_LAYOUT_FILE =
            OplusBaseEnvironment.getMyCompanyDirectory() != null ?
                    OplusBaseEnvironment.getMyCompanyDirectory().getAbsolutePath() + "/etc/default_workspace.xml" : "/my_company"
                            + CUSTOMIZE_LAYOUT_FILE_DIR;
    private static final String MY_CARRIER_CUSTOMIZE_LAYOUT_FILE =
            OplusBaseEnvironment.getMyCarrierDirectory() != null ?
                    OplusBaseEnvironment.getMyCarrierDirectory().getAbsolutePath() + "/etc/default_workspace.xml" : "/my_carrier"
                            + CUSTOMIZE_LAYOUT_FILE_DIR;
    /**
     * The "launcher" subdirectory variants are checked before the older flat paths in
     * getPartitionCustomizeLayoutFile, so a file there wins when both exist.
     */
    private static final String MY_COMPANY_CUSTOMIZE_LAYOUT_FILE_NEW =
            OplusBaseEnvironment.getMyCompanyDirectory() != null ?
                    OplusBaseEnvironment.getMyCompanyDirectory().getAbsolutePath() + "/etc/launcher/default_workspace.xml" : "/my_company"
                            + CUSTOMIZE_LAYOUT_FILE_DIR_NEW;
    private static final String MY_CARRIER_CUSTOMIZE_LAYOUT_FILE_NEW =
            OplusBaseEnvironment.getMyCarrierDirectory() != null ?
                    OplusBaseEnvironment.getMyCarrierDirectory().getAbsolutePath() + "/etc/launcher/default_workspace.xml" : "/my_carrier"
                            + CUSTOMIZE_LAYOUT_FILE_DIR_NEW;
    /**
     * Extra-workspace candidates searched by getPreferredExtraLayoutFile; the carrier and big-ball
     * paths are tried in an order that depends on FeatureOption.isCommonCota.
     */
    private static final String EXTRA_LAYOUT_FILE_DIR = "/etc/launcher/extra_workspace.xml";
    private static final String MY_CARRIER_EXTRA_LAYOUT_FILE =
            OplusBaseEnvironment.getMyCarrierDirectory() != null ?
                    OplusBaseEnvironment.getMyCarrierDirectory().getAbsolutePath() + EXTRA_LAYOUT_FILE_DIR : "/my_carrier"
                            + EXTRA_LAYOUT_FILE_DIR;
    private static final String MY_BIGBALL_EXTRA_LAYOUT_FILE =
            OplusBaseEnvironment.getMyBigballDirectory() != null ?
                    OplusBaseEnvironment.getMyBigballDirectory().getAbsolutePath() + EXTRA_LAYOUT_FILE_DIR : "/my_bigball"
                            + EXTRA_LAYOUT_FILE_DIR;
    private static final String MY_COMPANY_EXTRA_LAYOUT_FILE =
            OplusBaseEnvironment.getMyCompanyDirectory() != null ?
                    OplusBaseEnvironment.getMyCompanyDirectory().getAbsolutePath() + EXTRA_LAYOUT_FILE_DIR : "/my_company"
                            + EXTRA_LAYOUT_FILE_DIR;
    private static final String OLD_EXTRA_LAYOUT_FILE_DIR = "/etc/extra_workspace.xml";
    /**
     * Public so that code outside this class can reach the older flat carrier path; it is also the
     * last carrier candidate in getPreferredExtraLayoutFile.
     */
    public static final String OLD_MY_CARRIER_EXTRA_LAYOUT_FILE = (OplusBaseEnvironment.getMyCarrierDirectory() != null ? OplusBaseEnvironment.getMyCarrierDirectory().getAbsolutePath() : "/my_carrier")
            + OLD_EXTRA_LAYOUT_FILE_DIR;
    /**
     * The system property holds the current company customization version and the secure-settings
     * key keeps the last version handled, so isMyCompanyCustomizeVersionUpdated fires once per new
     * value.
     */
    private static final String RO_BUILD_MY_COMPANY_CUSTOM_VERSON_OTA = "ro.oplus.image.my_company.version";
    private static final String LAST_RO_BUILD_MY_COMPANY_CUSTOM_VERSON_OTA = "launcher_key_last_my_company_custom_ota_version";
    /**
     * Default passed to SystemProperties.get; when the property reads back as this value the
     * company version is treated as absent.
     */
    private static final String RO_BUILD_MY_COMPANY_CUSTOM_VERSON_OTA_DEFAULT = "version_stub";
    /**
     * Broadcast listened for by the receiver in registerCotaNonRebootPackageScannedFinishReceiver,
     * which is used only when notifyCotaScanWithObserver is off.
     */
    private static final String ACTION_PACKAGE_NON_REBOOT_SCANNED_FINISHED = "com.oplus.action.non_reboot_package_scanned_finished";
    private BroadcastReceiver mNonRebootPackageScannedReceiver = null;

    /**
     * Set true as soon as the receiver starts handling a broadcast and cleared when it unregisters
     * itself; while true, unregisterCotaNonRebootPackageScannedFinishReceiver does nothing and a
     * new registration is allowed.
     */
    private boolean mNonRebootCotaLoadLayoutRunning = false;

    /**
     * True once a scan event has posted a full database wipe and reload; reported by
     * loadLayoutFromCotaNonReboot and cleared again when the receiver or observer is set up.
     */
    private boolean mLoadLayoutFromCotaNonReboot = false;
    /**
     * While true, packageFilterForExtraLayout reports listed packages as filtered and
     * getPreferredExtraLayoutFile skips the feature-provided path; setFilterLauncherIcon clears it
     * once a scan has been seen.
     */
    private boolean mFilterLauncherIcon = false;
    /**
     * When true the feature-action observer ignores scan start and finish events, though it still
     * handles the mount action.
     */
    private boolean mScanObserverDisable = false;
    /**
     * Callbacks queued until a scan-finish event arrives; guarded by its own monitor and emptied
     * by executeScanEventObserver after running them.
     */
    private final ArrayList<ScanFinishObserver> mObserver = new ArrayList<>();
    /**
     * Becomes false on a scan-start event and true on scan-finish; decides whether extra workspace
     * changes run at once or wait in mObserver.
     */
    private volatile AtomicBoolean mHasReceivedScanEvent = new AtomicBoolean(false);
    /**
     * Package names whose launcher icons may be filtered while an extra layout is pending; filled
     * from the feature list in the constructor and replaced by the change listener.
     */
    private final List<String> mFilterPackagesForExtraLayout = new ArrayList<>();
    private static final String FEATURE_DISABLE_LOAD_EXTRA_AFTER_ENTER_LAUNCHER = "com.android.launcher.disable_load_extra_workspace_after_enter_launcher";

    /**
     * "cotaMounted" and "simSwitchFirst" are compared with the action value, and the scan start
     * and finish strings with the action, inside onFeaturesActionUpdate.
     */
    private static final String ACTION_VALUE_MOUNTED = "cotaMounted";
    private static final String ACTION_SCAN_START = "cota_app_scan_start";
    private static final String ACTION_SCAN_FINISH = "cota_app_scan_finish";
    private static final String ACTION_VALUE_SIM_SWITCH_FIRST = "simSwitchFirst";

    /**
     * Prefix stored as the loaded extra layout path when the layout came from the auto-install
     * APK, followed by the resource id, so it can be told apart from a file path.
     */
    public static final String PREF_PREFIX_PAI_EXTRA_WORKSPACE = "pai@";

    /**
     * Registered with the feature config manager by registerCotaAppScanFinishObserver; the same
     * instance must be passed to unregister it.
     */
    private OplusFeatureConfigManager.OnFeatureActionObserver mOnFeatureActionObserver = new ActionNotifyFeatureObserver();

    public class ActionNotifyFeatureObserver implements OplusFeatureConfigManager.OnFeatureActionObserver {

        /**
         * Handles three things independently: scan start and finish events for a mounted or
         * SIM-switch value, forwarding the mount action to the restriction manager, and recording
         * the provisioning state at mount time. On scan finish the company version records its
         * version and wipes the layout; any other build loads the COTA layout if needed and then
         * runs the queued observers.
         */
        public void onFeaturesActionUpdate(String action, String actionValue, IOplusFeatureConfigManager.FeatureID id) {
            Context context = LauncherApplication.getAppContext();
            LogUtils.d("Layout", TAG, "feature action update action " + action);
            // Scan events only count when the value is a mount or first SIM switch, and only while
            // the observer has not been disabled in onFinishBindWorkspace.
            if (ACTION_VALUE_MOUNTED.equals(actionValue) || ACTION_VALUE_SIM_SWITCH_FIRST.equals(actionValue)) {
                if (!mScanObserverDisable) {
                    // A new scan resets the flag so that extra workspace changes arriving during
                    // the scan queue themselves instead of running at once.
                    if (ACTION_SCAN_START.equals(action)) {
                        mHasReceivedScanEvent.set(false);
                    } else if (ACTION_SCAN_FINISH.equals(action)) {
                        mHasReceivedScanEvent.set(true);
                        LogUtils.d("Layout", TAG, "on observe cota app scan finish event.");
                        // Storing the current company version first keeps
                        // isMyCompanyCustomizeVersionUpdated from triggering a second reload for
                        // the same version.
                        if (AppFeatureUtils.isCompanyVersion(context)) {
                            LogUtils.d(TAG, "company version with observer, reset layout");
                            setCompanyVersion(context);
                            resetLayout();
                        } else {
                            // The COTA reload is posted before the queued observers run, so those
                            // observers see mLoadLayoutFromCotaNonReboot and the non-reboot
                            // preferences already set.
                            loadCotaLayoutIfNeeded();
                            executeScanEventObserver();
                        }
                    }
                }
            }
            // This check and the one below compare the action itself, not the action value, with
            // the mount string.
            if (ACTION_VALUE_MOUNTED.equals(action)) {
                CustomizeRestrictionManager.notifyFeatureActionChange(action, actionValue, id);
            }
            if (ACTION_VALUE_MOUNTED.equals(action)) {
                try {
                    // Stores 0 or 1 from the device-provisioned global setting; if reading it
                    // throws, the field keeps -1.
                    mDeviceProvisionedWhenCotaMouted = Settings.Global.getInt(LauncherApplication.getAppContext().getContentResolver(), Settings.Global.DEVICE_PROVISIONED, 0);
                } catch (Exception e) {
                    LogUtils.d("Layout", TAG, "mDeviceProvisionedWhenCotaMouted set failed: " + e);
                }
                LogUtils.d("Layout", TAG, "mDeviceProvisionedWhenCotaMouted == " + mDeviceProvisionedWhenCotaMouted);
            }
            // The SIM-switch scan counts only after a mount has recorded the provisioning state,
            // that is when the field is no longer -1; the receiver reads this flag to decide
            // whether it may unregister itself.
            if (ACTION_SCAN_FINISH.equals(action) && ACTION_VALUE_SIM_SWITCH_FIRST.equals(actionValue)
                    && mDeviceProvisionedWhenCotaMouted != -1) {
                mSimSwitchFirstAppScanFinished = true;
                LogUtils.d("Layout", TAG, "mSimSwitchFirstAppScanFinished == " + mSimSwitchFirstAppScanFinished);
            }
        }
    }

    /**
     * -1 means no mount has been seen yet; 0 means the device was not provisioned when the mount
     * happened, which loadCotaLayoutIfNeeded requires (with a pre-started launcher) for a full
     * reload.
     */
    private int mDeviceProvisionedWhenCotaMouted = -1;
    /**
     * Set through setHasPreStartedLauncher; with an unprovisioned mount it selects the full reload
     * path, and it keeps the broadcast receiver registered until the SIM-switch scan finishes.
     */
    private boolean mHasPreStartedLauncher = false;
    private boolean mSimSwitchFirstAppScanFinished = false;
    /**
     * One-shot flag set by setHasPreStartedLauncher and cleared by shouldSkipRegisterReceiver on
     * its next call, which then refuses to skip registration.
     */
    private boolean mShouldRegisterObserverOrReceiver = false;

    /**
     * Keeps setOnDefaultWorkspaceChangeListener from registering more than one listener across
     * repeated getDefaultWorkspaceBySim calls.
     */
    private boolean mDefaultWorkspaceListenerRegistered = false;

    /**
     * If the feature already lists packages to filter, filtering starts on; otherwise a listener
     * is installed so a later feature change can fill the list and turn filtering on.
     */
    private CustomLayoutHelper() {
        mFilterPackagesForExtraLayout.addAll(AppFeatureUtils.INSTANCE.getFilterPackagesForExtraList());
        if (!mFilterPackagesForExtraLayout.isEmpty()) {
            mFilterLauncherIcon = true;
        } else {
            setOnExtraFilterPackageChangedListener();
        }

    }

    /**
     * Double-checked locking: the unsynchronized check avoids taking the lock on every call, and
     * the second check inside the lock stops two threads from both constructing an instance.
     */
    public static CustomLayoutHelper getInstance() {
        if (sInstance == null) {
            synchronized (CustomLayoutHelper.class) {
                if (sInstance == null) {
                    sInstance = new CustomLayoutHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Callback run once by executeScanEventObserver when the app scan finishes.
     */
    public interface ScanFinishObserver {
        void onFinish();
    }

    /**
     * Lowercased because it becomes part of resource and asset names, e.g. a project id of
     * "ABC123" gives "default_workspace_abc123".
     */
    private String getProjectId() {
        String projectId = VersionInfo.PROJECT_ID.toLowerCase();
        return projectId;
    }

    /**
     * Carries the SQL selection plus the set of normalized component strings;
     * queryAppPositionsFromDb keeps only rows whose component is in the set, or every row if the
     * set is null.
     */
    public static class QueryConfig {
        String mSelection;
        Set<String> mSwapListNormalizedComponents;
    }

    /**
     * Returns null, aborting the whole swap, when any entry lacks exactly one slash, e.g.
     * "com.a/.Main/x" splits into three parts; entries that pass but fail normalization are
     * dropped, and if none remain the result is also null.
     */
    private QueryConfig buildQuerySelectionAndIntents(ArrayList<String> swapList) {
        // 构建 intent 精确匹配条件，校验格式并收集用于后续从 Cursor 读 intent 做精确匹配
        Set<String> swapListNormalizedComponents = new HashSet<>();
        for (int i = 0; i < swapList.size(); i++) {
            String item = swapList.get(i);
            String[] parts = item.split("/");
            if (parts.length != 2) {
                LogUtils.w(TAG, "swapAppPosition invalid item: " + item);
                return null;
            }
            // Normalizing lets "com.a/com.a.Main" and "com.a/.Main" both become "com.a/.Main", the
            // same short form produced from the database intents in
            // extractComponentNameFromCursor.
            String normalized = toNormalizedComponentKey(item);
            if (normalized != null) {
                swapListNormalizedComponents.add(normalized);
            }
        }
        if (swapListNormalizedComponents.isEmpty()) {
            LogUtils.w(TAG, "swapAppPosition: no valid normalized component");
            return null;
        }
        QueryConfig config = new QueryConfig();
        // The intent column holds a full URI, so the component filter cannot be a simple SQL
        // equality; every non-null-intent row matching the fixed container and item type is read
        // and filtered in Java.
        config.mSelection = "container = -100 AND itemType = 0 AND intent IS NOT NULL";
        config.mSwapListNormalizedComponents = swapListNormalizedComponents;
        return config;
    }

    /**
     * Trims both halves and lets ComponentName.createRelative expand a leading dot against the
     * package, then flattenToShortString re-shortens it; for example " com.a / .Main " gives
     * "com.a/.Main". Returns null for empty input, a wrong number of parts or a failure in
     * creation.
     */
    private static String toNormalizedComponentKey(String swapItem) {
        if (TextUtils.isEmpty(swapItem))
            return null;
        String[] parts = swapItem.split("/");
        if (parts.length != 2)
            return null;
        try {
            return ComponentName.createRelative(parts[0].trim(), parts[1].trim()).flattenToShortString();
        } catch (Exception e) {
            LogUtils.d(TAG, "toNormalizedComponentKey failed: " + swapItem, e);
            return null;
        }
    }

    /**
     * Maps each matching component to its position array [id, screen, cellX, cellY]. Returns null
     * only when the helper or database is missing or closed; a query failure is logged and
     * whatever was collected so far is returned.
     */
    private HashMap<String, int[]> queryAppPositionsFromDb(LauncherProvider.DatabaseHelper mOpenHelper, String table,
            QueryConfig queryConfig) {
        if (mOpenHelper == null) {
            LogUtils.e(TAG, "queryAppPositionsFromDb: mOpenHelper is null");
            return null;
        }
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        if (db == null || !db.isOpen()) {
            LogUtils.e(TAG, "queryAppPositionsFromDb: db null or not open");
            return null;
        }
        HashMap<String, int[]> componentToPosition = new HashMap<>();
        String[] projection = {
                "_id", "screen", "cellX", "cellY", "intent"
        };
        // The cursor is closed by try-with-resources even when reading a row throws.
        try (Cursor cursor = DbTracker.query(TAG, db, table, projection, queryConfig.mSelection, null, null, null,
                null)) {
            /* 解析 cursor 获取 intent，提取并标准化 componentId */
            if (cursor != null) {
                Set<String> swapListNormalizedComponents = queryConfig.mSwapListNormalizedComponents;
                while (cursor.moveToNext()) {
                    int[] position = extractPositionInfoFromCursor(cursor);
                    if (position == null) {
                        continue;
                    }
                    String componentId = extractComponentNameFromCursor(cursor);
                    if (componentId == null) {
                        continue;
                    }
                    // If the same component appears in several desktop rows, the row read last
                    // overwrites earlier ones, so only one of them is moved.
                    if (swapListNormalizedComponents == null || swapListNormalizedComponents.contains(componentId)) {
                        componentToPosition.put(componentId, position);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "queryAppPositionsFromDb: failed to query or close cursor", e);
        }
        return componentToPosition;
    }

    /**
     * Parses the stored intent URI and returns its component in short form, or null when the
     * column is missing, the string is empty, the intent has no component or the URI does not
     * parse.
     */
    private String extractComponentNameFromCursor(Cursor cursor) {
        int intentIndex = cursor.getColumnIndex("intent");
        if (intentIndex == -1) {
            LogUtils.e(TAG, "extractComponentNameFromCursor: INTENT column not found");
            return null;
        }
        String intentStr = cursor.getString(intentIndex);
        if (TextUtils.isEmpty(intentStr)) {
            LogUtils.i(TAG, "getComponentFromDb empty intent str");
            return null;
        }
        try {
            Intent intent = Intent.parseUri(intentStr, 0);
            ComponentName componentName = intent.getComponent();
            if (componentName == null) {
                LogUtils.i(TAG, "getComponentFromDb empty component name");
                return null;
            }
            return componentName.flattenToShortString();
        } catch (URISyntaxException e) {
            LogUtils.d(TAG, "parse uri error: " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns null if any of the four columns is absent from the cursor, in which case the caller
     * skips the row.
     */
    private int[] extractPositionInfoFromCursor(Cursor cursor) {
        // 从 cursor 当前行提取位置信息 [id, screen, cellX, cellY]
        int idIndex = cursor.getColumnIndex("_id");
        int cellXIndex = cursor.getColumnIndex("cellX");
        int cellYIndex = cursor.getColumnIndex("cellY");
        int screenIndex = cursor.getColumnIndex("screen");

        if (idIndex == -1 || cellXIndex == -1 || cellYIndex == -1 || screenIndex == -1) {
            LogUtils.e(TAG, "extractPositionInfoFromCursor: required column not found. idIndex=" + idIndex
                    + ", cellXIndex=" + cellXIndex + ", cellYIndex=" + cellYIndex + ", screenIdIndex=" + screenIndex);
            return null;
        }

        int id = cursor.getInt(idIndex);
        int cellX = cursor.getInt(cellXIndex);
        int cellY = cursor.getInt(cellYIndex);
        int screen = cursor.getInt(screenIndex);

        return new int[] { id, screen, cellX, cellY };
    }

    /**
     * Takes the list two entries at a time; a pair is swapped only when both components have a
     * position from the database. The arrays are changed in place, so the map passed in now holds
     * the new positions, ready for updateAppPositionsInDb.
     */
    private void swapAppPositions(ArrayList<String> swapList, HashMap<String, int[]> componentToPosition) {
        // 按相邻成对的方式交换位置
        int swappedPairs = 0;
        // The bound size - 1 means a trailing unpaired entry is never read; for a list of four
        // entries the pairs are (0,1) and (2,3).
        for (int i = 0; i < swapList.size() - 1; i += 2) {
            String first = swapList.get(i);
            String second = swapList.get(i + 1);
            String firstKey = toNormalizedComponentKey(first);
            String secondKey = toNormalizedComponentKey(second);
            if (firstKey == null || secondKey == null) {
                LogUtils.i(TAG, "swapAppPositions: skip pair, invalid key first=" + first + " second=" + second);
                continue;
            }
            int[] posFirst = componentToPosition.get(firstKey);
            int[] posSecond = componentToPosition.get(secondKey);
            // If the same component sits in two pairs, the second swap starts from the position
            // left by the first.
            if (posFirst != null && posSecond != null) {
                swapTwoPositions(posFirst, posSecond);
                swappedPairs++;
            } else {
                LogUtils.i(TAG, "swapAppPositions: no position in db for pair first=" + firstKey + " second=" + secondKey);
            }
        }
        if (swappedPairs > 0) {
            LogUtils.i(TAG, "swapAppPositions: swapped " + swappedPairs + " pair(s)");
        }
    }

    /**
     * Swaps screen, cellX and cellY but leaves element 0, the row id, in place, so each row is
     * later updated to the other's cell. For example {12, 0, 1, 2} and {30, 1, 3, 0} become {12,
     * 1, 3, 0} and {30, 0, 1, 2}.
     */
    private void swapTwoPositions(int[] posFirst, int[] posSecond) {
        int screen1 = posFirst[1];
        int cellX1 = posFirst[2];
        int cellY1 = posFirst[3];
        posFirst[1] = posSecond[1];
        posFirst[2] = posSecond[2];
        posFirst[3] = posSecond[3];
        posSecond[1] = screen1;
        posSecond[2] = cellX1;
        posSecond[3] = cellY1;
    }

    /**
     * Writes every entry of the map, including components whose pair was not swapped; those rows
     * simply get their current values back. Does nothing for a null or empty map or an unusable
     * database.
     */
    private void updateAppPositionsInDb(LauncherProvider.DatabaseHelper openHelper, String table,
            HashMap<String, int[]> itemInfoList) {
        if (itemInfoList == null || itemInfoList.isEmpty()) {
            return;
        }
        int sizeSwap = itemInfoList.size();
        if (openHelper == null) {
            LogUtils.e(TAG, "updateAppPositionsInDb: mOpenHelper is null");
            return;
        }

        SQLiteDatabase db = openHelper.getWritableDatabase();
        if (db == null) {
            LogUtils.e(TAG, "updateAppPositionsInDb: getWritableDatabase returned null");
            return;
        }

        if (!db.isOpen()) {
            LogUtils.e(TAG, "updateAppPositionsInDb: database is not open");
            return;
        }

        // 使用事务批量更新
        db.beginTransaction();
        // All updates share one transaction: setTransactionSuccessful is reached only if no update
        // throws, so a failure part way through rolls back every position and no pair is left half
        // swapped.
        try {
            for (Map.Entry<String, int[]> entry : itemInfoList.entrySet()) {
                int[] positionInfo = entry.getValue();
                if (positionInfo == null) {
                    continue;
                }
                updateSingleAppPositionInTransaction(db, table, positionInfo);
            }
            db.setTransactionSuccessful();
            LogUtils.d(TAG, "updateAppPositionsInDb: successfully updated " + sizeSwap + " positions in transaction");
        } catch (Exception e) {
            LogUtils.e(TAG, "updateAppPositionsInDb: transaction failed", e);
        } finally {
            // endTransaction must run in every case, or the database would stay locked in an open
            // transaction.
            db.endTransaction();
        }
    }

    /**
     * Updates only screen, cellX and cellY of the row whose _id matches element 0; the id is an
     * int, so the selection is built by concatenation without arguments.
     */
    private void updateSingleAppPositionInTransaction(SQLiteDatabase db, String table, int[] positionInfo) {
        // 在事务中更新单个应用的位置
        ContentValues values = new ContentValues();
        values.put("screen", positionInfo[1]); // screen
        values.put("cellX", positionInfo[2]); // cellX
        values.put("cellY", positionInfo[3]); // cellY
        String selection = "_id=" + positionInfo[0];
        LogUtils.d(TAG, "update: " + values);
        DbTracker.update(TAG, db, table, values, selection, null, null, null);
    }



    /**
     * Null until inferLauncherLayoutPackage finds an enabled package.
     */
    public String getLauncherLayoutPackage() {
        return mLauncherLayoutPackage;
    }

    /**
     * Once a package is stored, later calls return at once. The fixed layout package is preferred;
     * the legacy package is used only when it is non-empty and enabled. If neither is enabled the
     * field stays null and later calls try again.
     */
    public void inferLauncherLayoutPackage(Context context) {
        if (!TextUtils.isEmpty(mLauncherLayoutPackage))
            return;

        if (PackageUtils.isPackageEnabled(context, LAUNCHER_LAYOUT_PACKAGE)) {
            mLauncherLayoutPackage = LAUNCHER_LAYOUT_PACKAGE;
        } else if ((!TextUtils.isEmpty(LAUNCHER_RESOURCES_PACKAGE_LEGACY))
                && PackageUtils.isPackageEnabled(context, LAUNCHER_RESOURCES_PACKAGE_LEGACY)) {
            mLauncherLayoutPackage = LAUNCHER_RESOURCES_PACKAGE_LEGACY;
        }

        LogUtils.i("Layout", TAG, "inferLauncherLayoutPackage: " + mLauncherLayoutPackage);
    }

    /**
     * CONTEXT_INCLUDE_CODE and CONTEXT_IGNORE_SECURITY let the returned context load the other
     * package's resources; any failure, including an unknown package, yields null.
     */
    private Context getOtherPackageContext(Context context, String oPackageName) {
        Context otherPackageContext = null;
        try {
            otherPackageContext = context.createPackageContext(oPackageName,
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        } catch (Exception e) {
            LogUtils.e(TAG, "getOtherPackageContext erro");
        }
        return otherPackageContext;
    }

    /**
     * Looks up the package info under the other context's own package name; returns null for a
     * null context, a null package context or a package that is not found.
     */
    private PackageInfo getLayoutPackageInfo(Context context, Context otherPackageContext) {
        PackageInfo info = null;
        if (context == null) {
            LogUtils.w("Layout", TAG, "getLayoutPackageInfo context is null ");
            return info;
        }
        if (otherPackageContext == null) {
            LogUtils.i("Layout", TAG, "getLayoutPackageInfo otherPackageContext is null ");
            return info;
        }
        PackageManager pm = otherPackageContext.getPackageManager();
        try {
            info = pm.getPackageInfo(otherPackageContext.getPackageName(), 0);
            LogUtils.d("Layout", TAG, "getLayoutPackageInfo " + info);
        } catch (PackageManager.NameNotFoundException nnfe) {
            LogUtils.e(TAG, "getLayoutPackageInfo failed e = " + nnfe.getMessage());
        }
        return info;
    }

    /**
     * Tries the project-specific xml resource first and falls back to the plain name;
     * getIdentifier returns 0 when neither exists, which callers treat as no resource. Simple mode
     * picks the simple-mode names in both steps.
     */
    private int getExternalLayoutResId(Context otherPackageContext) {
        Resources res = otherPackageContext.getResources();
        boolean isInSimpleMode = LauncherModeManager.getInstance().isInSimpleMode();
        int resId;
        if (isInSimpleMode) {
            LogUtils.d("Layout", TAG, "getExternalLayoutResId simple model layout");
            String layoutName = String.format(DEFAULT_WORKSPACE_SIMPLE_MODEL, getProjectId()); // 带 projectId 的布局名
            resId = res.getIdentifier(layoutName, "xml", mLauncherLayoutPackage);
        } else {
            String layoutName = String.format(DEFAULT_WORKSPACE_MODEL, getProjectId()); // 带 projectId 的布局名
            resId = res.getIdentifier(layoutName, "xml", mLauncherLayoutPackage);
        }

        // Example: with project id "abc123" and normal mode, "default_workspace_abc123" is tried,
        // then "default_workspace" only if that gave 0.
        if (resId == 0) { // 回退到不带 projectId 的布局名
            if (isInSimpleMode) {
                LogUtils.d("Layout", TAG, "getExternalLayoutResId in simple mode");
                resId = res.getIdentifier(DEFAULT_WORKSPACE_SIMPLE, "xml", mLauncherLayoutPackage);
            } else {
                resId = res.getIdentifier(DEFAULT_WORKSPACE, "xml", mLauncherLayoutPackage);
            }
        }
        return resId;
    }

    /**
     * Same naming rule as getExternalLayoutResId but applied to files at the asset root with
     * ".xml" appended. Returns null when the asset list cannot be read or neither name is present.
     */
    private String getExternalLayoutFileName(Resources res) {
        AssetManager mng = res.getAssets();
        String[] files = null;
        String workspaceFile;
        try {
            files = mng.list("");
        } catch (IOException ignored) {
            ignored.printStackTrace();
        }

        if (files == null) {
            LogUtils.i("Layout", TAG, "getExternalLayoutFileName no assets found");
            return null;
        }

        boolean isInSimpleMode = LauncherModeManager.getInstance().isInSimpleMode();
        if (isInSimpleMode) {
            workspaceFile = String.format(DEFAULT_WORKSPACE_SIMPLE_MODEL, getProjectId()) + ".xml";
        } else {
            workspaceFile = String.format(DEFAULT_WORKSPACE_MODEL, getProjectId()) + ".xml";
        }

        // The project-specific name is replaced by the fallback only when absent; the second
        // contains check then confirms the fallback itself exists.
        if (!Arrays.asList(files).contains(workspaceFile)) {
            String fallbackWorkspace = isInSimpleMode ? DEFAULT_WORKSPACE_SIMPLE + ".xml" : DEFAULT_WORKSPACE + ".xml";
            workspaceFile = fallbackWorkspace;
        }

        if (Arrays.asList(files).contains(workspaceFile)) {
            LogUtils.d("Layout", TAG, "getExternalLayoutFileName workspaceFile " + workspaceFile);
            return workspaceFile;
        }
        return null;
    }

    /**
     * Order of preference: company new path, company old path, carrier new path, carrier old path;
     * the first existing file wins.
     */
    private File getPartitionCustomizeLayoutFile() {
        File file;
        file = new File(MY_COMPANY_CUSTOMIZE_LAYOUT_FILE_NEW);
        if (file.exists()) {
            LogUtils.d("Layout", TAG, "getPartitionCustomizeLayoutFile path: "
                    + MY_COMPANY_CUSTOMIZE_LAYOUT_FILE_NEW);
            return file;
        }
        file = new File(MY_COMPANY_CUSTOMIZE_LAYOUT_FILE);
        if (file.exists()) {
            LogUtils.d("Layout", TAG,
                    "getPartitionCustomizeLayoutFile path: " + MY_COMPANY_CUSTOMIZE_LAYOUT_FILE);
            return file;
        }
        file = new File(MY_CARRIER_CUSTOMIZE_LAYOUT_FILE_NEW);
        if (file.exists()) {
            // When the new carrier file exists but COTA is not loaded, the method returns null at
            // once and does not fall through to the old carrier path.
            if (!AppFeatureUtils.isCotaLoaded()) {
                LogUtils.d("Layout", TAG, "getPartitionCustomizeLayoutFile no feature return null");
                return null;
            }
            LogUtils.d("Layout", TAG, "getPartitionCustomizeLayoutFile path: "
                    + MY_CARRIER_CUSTOMIZE_LAYOUT_FILE_NEW);
            return file;
        }
        file = new File(MY_CARRIER_CUSTOMIZE_LAYOUT_FILE);
        if (file.exists()) {
            LogUtils.d("Layout", TAG,
                    "getPartitionCustomizeLayoutFile path: " + MY_CARRIER_CUSTOMIZE_LAYOUT_FILE);
            return file;
        }
        file = null;
        return file;
    }

    /**
     * Builds an extra-layout parser from the "extra_workspace" xml resource of the layout package;
     * returns null when the package context, its package info or the resource is missing. New
     * items start on the screen id from getNewScreenId.
     */
    private ExtraLayoutParser getExtraFromLauncherLayout(Context context, AppWidgetHost appWidgetHost,
            LauncherProvider.DatabaseHelper parsedGrid) {
        Context otherPackageContext = getOtherPackageContext(context, mLauncherLayoutPackage);
        if (otherPackageContext == null) {
            LogUtils.i("Layout", TAG, "getExtraFromLauncherLayout otherPackageContext is null ");
            return null;
        }
        PackageInfo info = getLayoutPackageInfo(context, otherPackageContext);
        if (info == null) {
            LogUtils.i("Layout", TAG, "getExtraFromLauncherLayout info is null");
            return null;
        }
        Resources res = otherPackageContext.getResources();
        int resId = res.getIdentifier("extra_workspace", "xml", mLauncherLayoutPackage);
        if (resId <= 0) {
            LogUtils.d("Layout", TAG, "getExtraFromLauncherLayout layout res not found, resId " + resId);
            return null;
        }
        ExtraLayoutParser parser = new ExtraLayoutParser(context, appWidgetHost, parsedGrid, res, resId,
                parsedGrid.getNewScreenId());
        return parser;
    }

    /**
     * Uses the file chosen by getPreferredExtraLayoutFile and, on success, stores its absolute
     * path for the current launcher mode; returns null for a null context, no file, empty content
     * or any read or parse setup error.
     */
    private ExtraLayoutParser getExtraFromCarrier(Context context, AppWidgetHost appWidgetHost,
            LauncherProvider.DatabaseHelper parsedGrid) {

        if (context == null) {
            LogUtils.w("Layout", TAG, "getExtraFromCarrier context is null ");
            return null;
        }

        File layoutFile = getPreferredExtraLayoutFile();
        if (layoutFile == null) {
            LogUtils.i("Layout", TAG, "getExtraFromCarrier extra_workspace.xml not found");
            return null;
        }

        // The whole file is read into a string first, so the stream can be closed by
        // try-with-resources before the parser that reads the string is ever used.
        try (InputStream inputStream = new FileInputStream(layoutFile)) {
            byte[] buffer = IOUtils.toByteArray(inputStream);
            String xmlText = new String(buffer, Charsets.UTF_8);
            if (TextUtils.isEmpty(xmlText)) {
                LogUtils.w(TAG, "getExtraFromCarrier content is empty");
                return null;
            }
            Resources res = context.getResources();
            XmlPullParser p = Xml.newPullParser();
            p.setInput(new StringReader(xmlText));
            LogUtils.d("Layout", TAG, "getExtraFromCarrier user success");
            LauncherMode launcherMode = LauncherModeManager.getInstance().getCurLauncherMode();
            // The path is recorded before the parser is returned; onExtraWorkspacePathChanged and
            // shouldSkipRegisterReceiver compare against this stored value.
            LayoutPrefsUtils.setLoadedExtraLayoutPath(context, launcherMode, layoutFile.getAbsolutePath());
            return new ExtraLayoutParser(context, appWidgetHost, parsedGrid, res, () -> p,
                    parsedGrid.getNewScreenId());
        } catch (Exception e) {
            LogUtils.e("Layout", TAG, "getExtraFromCarrier failed ", e);
            return null;
        }
    }

    /**
     * True until the launcher has recorded that it was entered, read from the "HasEnterLauncher"
     * preference.
     */
    public boolean needUpdateLayoutAfterCota(Context context) {
        SharedPreferences prefs = LauncherSharedPrefs.getLauncherPrefs(context);
        boolean hasEnterLauncher = prefs.getBoolean("HasEnterLauncher", false);
        boolean needUpdateLayoutAfterCota = !hasEnterLauncher;
        LogUtils.d("Layout", TAG, "  needUpdateLayoutAfterCota = " + needUpdateLayoutAfterCota);
        return needUpdateLayoutAfterCota;
    }

    /**
     * Same test as needUpdateLayoutAfterCota, used by the private update checks with a different
     * log message.
     */
    private boolean needUpdateAfterCota(Context context) {
        boolean hasEnterLauncher = LauncherSharedPrefs.getLauncherPrefs(context)
                .getBoolean("HasEnterLauncher", false);
        boolean needUpdateAfterCota = !hasEnterLauncher;
        LogUtils.d("Layout", TAG, "isLayoutUpdate  needUpdateAfterCota = " + needUpdateAfterCota);
        return needUpdateAfterCota;
    }

    /** 是否需要控制升级 */
    private boolean isCotaLayoutUpdate(Context context) {
        // Returns true only when the layout package exists, an update is forced or the launcher
        // was never entered, the package info has a name and non-negative version code, a layout
        // resource or asset is present, and no layout version has been stored yet. With
        // reset-by-OOBE, the final answer is whether a reload after launcher is needed.
        inferLauncherLayoutPackage(context);
        if (mLauncherLayoutPackage == null) {
            return false;
        } else {
            Context otherPackageContext = getOtherPackageContext(context, mLauncherLayoutPackage);
            if (otherPackageContext == null) {
                LogUtils.i("Layout", TAG, "isLayoutUpdate no pg");
                return false;
            }
            Resources res = otherPackageContext.getResources();
            int forceId = res.getIdentifier(IS_FORCE_UPDATE, BOOLEAN_VALUE, mLauncherLayoutPackage);
            boolean isForceUpdate = res.getBoolean(forceId);
            // Either the package sets the force flag or the launcher has never been entered;
            // otherwise an existing home screen is kept.
            if (!isForceUpdate && !needUpdateAfterCota(context)) {
                LogUtils.d("Layout", TAG, "isLayoutUpdate has update but current no need to force update");
                return false;
            }

            PackageInfo info = getLayoutPackageInfo(context, otherPackageContext);
            if (info == null) {
                LogUtils.d("Layout", TAG, "isLayoutUpdate info is null");
                return false;
            }

            if (info.versionName == null) {
                LogUtils.d("Layout", TAG, "isLayoutUpdate versionName is null");
                return false;
            }

            if (info.versionCode < 0) {
                LogUtils.d("Layout", TAG, "isLayoutUpdate versionCode is " + info.versionCode);
                return false;
            }

            // A missing resource alone is not enough to refuse: the asset fallback from
            // getExternalLayoutFileName is also checked.
            int resId = getExternalLayoutResId(otherPackageContext);
            if (resId <= 0) {
                if (getExternalLayoutFileName(res) == null) {
                    LogUtils.d("Layout", TAG, "isLayoutUpdate no layout res found, resId " + resId);
                    return false;
                }
            }

            String lastVersionName = LayoutPrefsUtils.getLauncherLayoutVersionName(context);
            int lastVersionCode = LayoutPrefsUtils.getLauncherLayoutVersion(context);
            // getFromLauncherLayout stores the version name and code when it builds a parser, so
            // once both are set this check stops repeat reloads.
            if (!TextUtils.isEmpty(lastVersionName) && lastVersionCode >= 0) {
                LogUtils.d("Layout", TAG, "isLayoutUpdate already updated " + lastVersionCode);
                return false;
            }
            LogUtils.d("Layout", TAG, "isLayoutUpdate not update yet ,lun " + lastVersionName
                    + " luv = " + lastVersionCode);

            if (AppFeatureUtils.INSTANCE.isResetByOobe()) {
                boolean isReset = OperatorsUtils.isNeedReloadAfterLauncher(context);
                if (isReset) {
                    LogUtils.d("Layout", TAG,
                            "isCotaLayoutUpdate : vodafoneCotaCustomize isInsertCorrectSimCard");
                    return true;
                } else {
                    LogUtils.d("Layout", TAG,
                            "isCotaLayoutUpdate : vodafoneCotaCustomize not InsertCorrectSimCard ");
                    return false;
                }
            }
        }
        return true;
    }

    /** @param context context
     * @return boolean */
    private boolean isCotaLayoutUpdate2(Context context) {
        // COTA partition layout check. Returns false once getFromCustomizePartition has stored
        // cota version 1, when COTA is not loaded, when no reload after launcher is needed, or
        // when a layout-package version above 0 is stored. Otherwise a new carrier file counts
        // only with the reload flag set and no stored version, while an old carrier file counts by
        // existing.
        int lastVersionCode = LayoutPrefsUtils.getLauncherCotaLayoutVersion(context);
        if (lastVersionCode > 0) {
            LogUtils.d("Layout", TAG, "isCotaLayoutUpdate2 isLayoutUpdate already updated " + lastVersionCode);
            return false;
        }

        if (!AppFeatureUtils.isCotaLoaded()) {
            LogUtils.d("Layout", TAG, "isCotaLayoutUpdate2 no feature return false");
            return false;
        }

        int RecentVersionCode = LayoutPrefsUtils.getLauncherLayoutVersion(context);

        boolean cotaNeedReload = LayoutPrefsUtils.isCotaNeedReload(context);
        // A stored layout-package version above 0 means that package's layout already took effect,
        // so the carrier layout is not applied over it.
        if (!OperatorsUtils.isNeedReloadAfterLauncher(context) || RecentVersionCode > 0) {
            LogUtils.d("Layout", TAG, "isCotaLayoutUpdate2 isNeedReloadAfterLauncher return false");
            return false;
        }

        File myCarrierNewFile = new File(MY_CARRIER_CUSTOMIZE_LAYOUT_FILE_NEW);
        // RecentVersionCode < 0 means no layout-package version was ever stored; the new carrier
        // path also requires the COTA reload flag from preferences.
        if (cotaNeedReload && RecentVersionCode < 0 && myCarrierNewFile.exists()) {
            LogUtils.d("Layout", TAG, "isCotaLayoutUpdate2 path: "
                    + MY_CARRIER_CUSTOMIZE_LAYOUT_FILE_NEW);
            return true;
        }
        File myCarrierOldFile = new File(MY_CARRIER_CUSTOMIZE_LAYOUT_FILE);
        if (myCarrierOldFile.exists()) {
            LogUtils.d("Layout", TAG,
                    "isCotaLayoutUpdate2 path: " + MY_CARRIER_CUSTOMIZE_LAYOUT_FILE);
            return true;
        }
        LogUtils.d("Layout", TAG,
                "isCotaLayoutUpdate2  return default values false");
        return false;

    }


    /**
     * True in two cases, both needing that no layout-package version was stored: COTA is loaded
     * and the launcher was never entered, or the COTA reload feature is on and the reload flag is
     * set in preferences.
     */
    private boolean isCotaLayoutUpdateT(Context context) {
        int RecentVersionCode = LayoutPrefsUtils.getLauncherLayoutVersion(context);
        boolean cotaNeedReload = LayoutPrefsUtils.isCotaNeedReload(context);

        if (AppFeatureUtils.isCotaLoaded() && needUpdateAfterCota(context) && RecentVersionCode < 0) {
            LogUtils.d("Layout", TAG,
                    "isCotaLayoutUpdateT cota default return true");
            return true;
        }

        if (AppFeatureUtils.isCotaReload() && cotaNeedReload
                && RecentVersionCode < 0) {
            LogUtils.d("Layout", TAG,
                    "isCotaLayoutUpdateT cota reload return true");
            return true;
        }
        LogUtils.d("Layout", TAG,
                "isCotaLayoutUpdateT return default values false");
        return false;

    }

    /** 判断客制化版本是否更新，如果是需要重新加载桌面
     * @param context context
     * @return boolean */
    private boolean isMyCompanyCustomizeVersionUpdated(Context context) {
        // Returns true at most once per company version value: a new value is written to secure
        // settings before returning true, so the next call with the same property sees a match.
        // For example a property of "2" with "1" stored writes "2" and returns true; a later call
        // returns false.
        if (context == null) {
            LogUtils.d("Layout", TAG,
                    "isMyCompanyCustomizeLayoutUpdated context is null to return");
            return false;
        }
        if (!AppFeatureUtils.INSTANCE.isCompanyWebCustomizeVersion()) {
            LogUtils.d("Layout", TAG,
                    "isMyCompanyCustomizeLayoutUpdated not company web customize version");
            return false;
        }
        String curVersion = SystemProperties.get(RO_BUILD_MY_COMPANY_CUSTOM_VERSON_OTA,
                RO_BUILD_MY_COMPANY_CUSTOM_VERSON_OTA_DEFAULT);
        if (!TextUtils.isEmpty(curVersion) && !curVersion.equals(RO_BUILD_MY_COMPANY_CUSTOM_VERSON_OTA_DEFAULT)) {
            String lastVersion = Settings.Secure.getString(context.getContentResolver(),
                    LAST_RO_BUILD_MY_COMPANY_CUSTOM_VERSON_OTA);
            // An equal stored version means this customization was already handled, so nothing is
            // written and no reload is requested.
            if (!TextUtils.isEmpty(lastVersion) && lastVersion.equals(curVersion))
                return false;
            Settings.Secure.putString(context.getContentResolver(),
                    LAST_RO_BUILD_MY_COMPANY_CUSTOM_VERSON_OTA, curVersion);
            LogUtils.d("Layout", TAG,
                    "isMyCompanyCustomizeLayoutUpdated: true,to reload layout!!! curVersion:" + curVersion);
            return true;
        }
        LogUtils.d("Layout", TAG,
                "isMyCompanyCustomizeLayoutUpdated no version updated");
        return false;
    }

    /**
     * Resolves the layout package if needed and prefers its xml resource; if no resource is found,
     * or reset-by-OOBE is on and no reload is needed, it falls back to an xml asset. Every
     * returned parser is preceded by storing the package's version code and name, which
     * isCotaLayoutUpdate later reads as already updated. Returns null on any missing piece or
     * failure.
     */
    public AutoInstallsLayout getFromLauncherLayout(Context context, AppWidgetHost appWidgetHost,
            LauncherProvider.DatabaseHelper parsedGrid) {

        AutoInstallsLayout autoLayout = null;

        if (context == null) {
            LogUtils.w("Layout", TAG, "getFromLauncherLayout context is null ");
            return autoLayout;
        }
        if (TextUtils.isEmpty(mLauncherLayoutPackage)) {
            inferLauncherLayoutPackage(context);
        }
        Context otherPackageContext = getOtherPackageContext(context, mLauncherLayoutPackage);
        if (otherPackageContext == null) {
            LogUtils.i("Layout", TAG, "getFromLauncherLayout otherPackageContext is null ");
            return autoLayout;
        }
        PackageInfo info = getLayoutPackageInfo(context, otherPackageContext);
        if (info == null) {
            LogUtils.i("Layout", TAG, "getFromLauncherLayout info is null");
            return autoLayout;
        }
        Resources res = otherPackageContext.getResources();
        int resId = getExternalLayoutResId(otherPackageContext);
        if (resId != 0) {
            LogUtils.d("Layout", TAG,
                    "getFromLauncherLayout user success, id = " + resId + ",layoutName = "
                            + res.getResourceName(resId));

            // In reset-by-OOBE mode a found resource is used only when a reload after launcher is
            // needed; otherwise control drops to the asset path below, which returns null in that
            // same mode.
            if (AppFeatureUtils.INSTANCE.isResetByOobe()) {
                boolean isReset = OperatorsUtils.isNeedReloadAfterLauncher(context);
                if (isReset) {
                    LogUtils.d("Layout", TAG, "getFromLauncherLayout versionCode: " + info.versionCode);
                    LayoutPrefsUtils.setLauncherLayoutVersion(context, info.versionCode);
                    LayoutPrefsUtils.setLauncherLayoutVersionName(context, info.versionName);
                    return new DefaultLayoutParser(context, appWidgetHost, parsedGrid, res, resId);
                }
            } else {
                LogUtils.d("Layout", TAG, "getFromLauncherLayout versionCode: " + info.versionCode);
                LayoutPrefsUtils.setLauncherLayoutVersion(context, info.versionCode);
                LayoutPrefsUtils.setLauncherLayoutVersionName(context, info.versionName);
                return new DefaultLayoutParser(context, appWidgetHost, parsedGrid, res, resId);
            }
        }
        // Reached when no usable resource was returned; the asset fallback reads the whole file
        // into a string so the stream closes before parsing.
        AssetManager mng = res.getAssets();

        String workspaceFile = getExternalLayoutFileName(res);
        if (workspaceFile == null) {
            LogUtils.w("Layout", TAG, "getFromLauncherLayout no layout in assets");
            return autoLayout;
        }
        try (InputStream inputStream = mng.open(workspaceFile)) {
            byte[] buffer = IOUtils.toByteArray(inputStream);
            String xmlText = new String(buffer, Charsets.UTF_8);
            if (TextUtils.isEmpty(xmlText)) {
                LogUtils.i("Layout", TAG, "getFromLauncherLayout content is empty");
                return null;
            }
            XmlPullParser p = Xml.newPullParser();
            p.setInput(new StringReader(xmlText));
            LogUtils.d("Layout", TAG, "getFromLauncherLayout user success ");

            // Mirrors the resource path: with reset-by-OOBE the asset layout is used only when a
            // reload is needed, otherwise null is returned and no version is stored.
            if (AppFeatureUtils.INSTANCE.isResetByOobe()) {
                boolean isReset = OperatorsUtils.isNeedReloadAfterLauncher(context);
                if (isReset) {
                    LogUtils.d("Layout", TAG,
                            "getFromLauncherLayout versionCode: " + info.versionCode);
                    LayoutPrefsUtils.setLauncherLayoutVersion(context, info.versionCode);
                    LayoutPrefsUtils.setLauncherLayoutVersionName(context, info.versionName);
                    return new DefaultLayoutParser(context, appWidgetHost, parsedGrid, res, () -> p);
                }
                return null;
            } else {
                LogUtils.d("Layout", TAG,
                        "getFromLauncherLayout versionCode: " + info.versionCode);
                LayoutPrefsUtils.setLauncherLayoutVersion(context, info.versionCode);
                LayoutPrefsUtils.setLauncherLayoutVersionName(context, info.versionName);
                return new DefaultLayoutParser(context, appWidgetHost, parsedGrid, res, () -> p);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "getFromLauncherLayout failed " + e);
        }
        return autoLayout;
    }

    /**
     * Reads the file from getPartitionCustomizeLayoutFile into memory and wraps it in a
     * DefaultLayoutParser; returns null for a null context, no file, empty content or an error.
     * The stream is closed in the finally block on every path.
     */
    public AutoInstallsLayout getFromCustomizePartition(Context context, AppWidgetHost appWidgetHost,
            LauncherProvider.DatabaseHelper parsedGrid) {
        AutoInstallsLayout autoLayout = null;
        InputStream inputStream = null;
        if (context == null) {
            LogUtils.w("Layout", TAG, "getFromCustomizePartition context is null ");
            return autoLayout;
        }

        File layoutFile = getPartitionCustomizeLayoutFile();
        if (layoutFile == null) {
            LogUtils.i("Layout", TAG, "getFromCustomizePartition LayoutFile is null ");
            return autoLayout;
        }
        try {
            inputStream = new FileInputStream(layoutFile);
            byte[] buffer = IOUtils.toByteArray(inputStream);
            String xmlText = new String(buffer, Charsets.UTF_8);
            if (TextUtils.isEmpty(xmlText)) {
                LogUtils.i("Layout", TAG, "getFromCustomizePartition content is empty");
                return autoLayout;
            }
            Resources res = context.getResources();
            XmlPullParser p = Xml.newPullParser();
            p.setInput(new StringReader(xmlText));
            LogUtils.d("Layout", TAG, "getFromCustomizePartition user success");
            // Stores cota layout version 1; isCotaLayoutUpdate2 and shouldSkipRegisterReceiver
            // read a value above 0 as the partition layout being already loaded.
            LayoutPrefsUtils.setLauncherCotaLayoutVersion(context, 1);

            // With the COTA reload feature the reload flag is cleared, so isCotaLayoutUpdate2 and
            // isCotaLayoutUpdateT do not request the same reload again.
            if (AppFeatureUtils.isCotaReload()) {
                LayoutPrefsUtils.setCotaNeedReload(context, false);
            }
            LogUtils.d("Layout", TAG, "LayoutPrefsUtils.getLauncherCotaLayoutVersion :"
                    + LayoutPrefsUtils.getLauncherCotaLayoutVersion(context));
            autoLayout = new DefaultLayoutParser(context, appWidgetHost, parsedGrid, res, () -> p);
        } catch (Exception e) {
            LogUtils.e(TAG, "getFromCustomizePartition failed " + e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                LogUtils.d("Layout", TAG, "getFromCustomizePartition failed to close inputStream");
            }
        }
        return autoLayout;
    }

    /**
     * Reads the instance through sInstance, so getInstance must have run first. Filtering is
     * turned off once a scan-finish event has been observed or the scan-finish system property
     * reads as the first-SIM-switch value; nothing here ever turns it back on.
     */
    public static void setFilterLauncherIcon() {
        String scanFinish = SystemProperties.get("sys.app.scan.finish");
        if (sInstance.mHasReceivedScanEvent.get() || scanFinish.equals(ACTION_VALUE_SIM_SWITCH_FIRST)) {
            sInstance.mFilterLauncherIcon = false;
        }
    }

    /**
     * Order of preference: the feature-provided path (only when filtering is off), the company
     * path, then carrier, big-ball and old carrier paths for common COTA, or big-ball then carrier
     * otherwise. Returns the first existing file or null.
     */
    public static File getPreferredExtraLayoutFile() {
        setFilterLauncherIcon();
        if (!sInstance.mFilterLauncherIcon) {
            String extraWorkspacePathFromFeature = AppFeatureUtils.INSTANCE.getExtraWorkspacePathFromFeature();
            File fileFromFeature = new File(extraWorkspacePathFromFeature);
            if (fileFromFeature.exists()) {
                LogUtils.d("Layout", TAG,
                        "loading extra_workspace.xml from app feature: " + fileFromFeature.getAbsolutePath());
                return fileFromFeature;
            }
        }

        File fileC = new File(MY_COMPANY_EXTRA_LAYOUT_FILE);
        if (fileC.exists()) {
            LogUtils.d("Layout", TAG,
                    "loading extra_workspace.xml from my_company: " + fileC.getAbsolutePath());
            return fileC;
        }
        // The two orders differ only in whether the carrier or the big-ball file wins when both
        // exist; the old carrier path is searched only in the common-COTA case.
        if (FeatureOption.isCommonCota()) {
            fileC = new File(MY_CARRIER_EXTRA_LAYOUT_FILE);
            if (fileC.exists()) {
                LogUtils.d("Layout", TAG,
                        "loading extra_workspace.xml from my_zaiti: " + fileC.getAbsolutePath());
                return fileC;
            }
            fileC = new File(MY_BIGBALL_EXTRA_LAYOUT_FILE);
            if (fileC.exists()) {
                LogUtils.d("Layout", TAG,
                        "loading extra_workspace.xml from my_bigball: " + fileC.getAbsolutePath());
                return fileC;
            }
            fileC = new File(OLD_MY_CARRIER_EXTRA_LAYOUT_FILE);
            if (fileC.exists()) {
                LogUtils.d("Layout", TAG,
                        "loading extra_workspace.xml from old my_zaiti: " + fileC.getAbsolutePath());
                return fileC;
            }
        } else {
            fileC = new File(MY_BIGBALL_EXTRA_LAYOUT_FILE);
            if (fileC.exists()) {
                LogUtils.d("Layout", TAG,
                        "loading extra_workspace.xml from my_bigball: " + fileC.getAbsolutePath());
                return fileC;
            }
            fileC = new File(MY_CARRIER_EXTRA_LAYOUT_FILE);
            if (fileC.exists()) {
                LogUtils.d("Layout", TAG,
                        "loading extra_workspace.xml from my_zaiti: " + fileC.getAbsolutePath());
                return fileC;
            }
        }

        return null;
    }

    /**
     * True only when the package is in the filter list and filtering is currently on; an unlisted
     * package is never filtered.
     */
    public boolean packageFilterForExtraLayout(String packageName) {
        boolean isFilterLauncherIcon = false;
        if (mFilterPackagesForExtraLayout.contains(packageName)) {
            if (LogUtils.isLoggableInfo()) {
                LogUtils.i(TAG, "packageFilterForExtraLayout " + packageName + " filter flag: " + mFilterLauncherIcon);
            }
            if (mFilterLauncherIcon) {
                isFilterLauncherIcon = true;
            }
        }
        return isFilterLauncherIcon;
    }

    /**
     * Without observer-based notification, the broadcast receiver is registered and the observer's
     * scan handling is disabled; with it, the reload flag is reset and scan handling is disabled
     * if shouldSkipRegisterReceiver says so. The feature-action observer is registered in both
     * cases, since mount actions are still handled.
     */
    public void onFinishBindWorkspace() {
        if (!AppFeatureUtils.notifyCotaScanWithObserver()) {
            registerCotaNonRebootPackageScannedFinishReceiver();
            mScanObserverDisable = true;
        } else {
            resetLoadLayoutFromCotaNonReboot();
            if (shouldSkipRegisterReceiver(LauncherApplication.getAppContext())) {
                LogUtils.d(TAG, "need not response for scan observer");
                mScanObserverDisable = true;
            }
        }
        registerCotaAppScanFinishObserver();
    }

    /** @return true 若应跳过注册 */
    private boolean shouldSkipRegisterReceiver(Context context) {
        // Returns true when the COTA reload already happened or the partition layout was loaded,
        // when a layout-package version was stored while no extra layout is recorded as loaded, or
        // when an extra layout was already loaded for non-reboot COTA. Company versions and a
        // pre-started launcher never skip, and the pre-start flag is consumed here.
        if (AppFeatureUtils.isCompanyVersion(context) || mShouldRegisterObserverOrReceiver) {
            if (mShouldRegisterObserverOrReceiver) {
                LogUtils.d("Layout", TAG, "Launcher has been pre-started by boot reg, can not skip");
                mShouldRegisterObserverOrReceiver = false;
            } else {
                LogUtils.d("Layout", TAG, "company version, do not clear observer.");
            }
        } else if (LauncherSharedPrefs.getBoolean(context, "non_reboot_cota_layout_reloaded", false)
                || LayoutPrefsUtils.getLauncherCotaLayoutVersion(context) > 0) { // already trigger reload event.
            LogUtils.d("Layout", TAG, "already trigger the cota reload event or cota loaded. don't register it again.");
            return true;
        } else if (!LauncherSharedPrefs.getBoolean(context, "non_reboot_cota_extra_workspace_loaded", false)
                && (TextUtils.isEmpty(LayoutPrefsUtils.getLoadedExtraLayoutPath(context,
                        LauncherModeManager.getInstance().getCurLauncherMode()))
                        || !LayoutPrefsUtils.getExtraLayoutFlag(context, LauncherModeManager.getInstance().getCurLauncherMode()))) {
            if (LayoutPrefsUtils.getLauncherLayoutVersion(context) > 0) {
                LogUtils.d("Layout", TAG, "already trigger load cota LauncherLayout lastVersionCode");
                return true;
            }
        } else {
            LogUtils.d("Layout", TAG, "already trigger load extra_workspace.xml for non reboot cota, don't register it again.");
            return true;
        }
        return false;
    }

    /**
     * Ties receiver cleanup to the launcher's lifetime; the unregister call below leaves a
     * receiver that is still processing.
     */
    public void onLauncherDestroy() {
        unregisterCotaNonRebootPackageScannedFinishReceiver();
    }

    /**
     * Skipped while the receiver is handling a broadcast, since it unregisters itself at the end.
     * The field is cleared only after the unregister call returns without throwing.
     */
    public void unregisterCotaNonRebootPackageScannedFinishReceiver() {
        if (!mNonRebootCotaLoadLayoutRunning) {
            if (mNonRebootPackageScannedReceiver != null) {
                LogUtils.d("Layout", TAG, "unregister non-reboot cota reload layout receiver: destroy");
                Context context = LauncherApplication.getAppContext();
                try {
                    ContextExtKt.asyncUnregisterReceiverPurely(context, mNonRebootPackageScannedReceiver);
                    mNonRebootPackageScannedReceiver = null;
                } catch (Exception e) {
                    LogUtils.e(TAG,
                            "unregisterCotaNonRebootPackageScannedFinishReceiver, unregister fail, Exception = " + e);
                }
            }
        }
    }

    /**
     * Copies the current company version property into secure settings, so
     * isMyCompanyCustomizeVersionUpdated sees it as handled.
     */
    private void setCompanyVersion(Context context) {
        String value = SystemProperties.get(RO_BUILD_MY_COMPANY_CUSTOM_VERSON_OTA,
                RO_BUILD_MY_COMPANY_CUSTOM_VERSON_OTA_DEFAULT);
        Settings.Secure.putString(context.getContentResolver(), LAST_RO_BUILD_MY_COMPANY_CUSTOM_VERSON_OTA,
                value);
    }

    /**
     * Does nothing when the "hasInitMtnLockLayout" preference is set. Otherwise the database wipe
     * and reload are posted to the worker thread, since they touch the database and the model.
     */
    private void resetLayout() {
        Context context = LauncherApplication.getAppContext();
        if (LauncherSharedPrefs.getBoolean(context, "hasInitMtnLockLayout", false)) {
            LogUtils.d("Layout", TAG, "update version from S, skip to reload launcher layout.");
            return;
        }
        OplusLauncherModel model = LauncherAppState.getInstance(context).getModel();
        LauncherModel.runOnWorkerThreadDelayed(() -> createEmptyDbAndReload(context, model), 0);
    }

    /**
     * Treated as already loaded when no SIM-based path is configured or the file does not exist,
     * so nothing triggers a reset; otherwise true only when the stored path equals the configured
     * one.
     */
    private boolean defaultWorkspaceBySimAlreadyLoaded() {
        Context context = LauncherApplication.getAppContext();
        String path = AppFeatureUtils.INSTANCE.getDefaultWorkspaceBySim();
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        File file = new File(path);
        if (!file.exists()) {
            LogUtils.d("Layout", TAG,
                    "default worksapce by sim not exisit, do not reset layout.");
            return true;
        }
        return path.equals(
                LauncherSharedPrefs.getString(context, "default_workspace_by_sim", ""));
    }
    /** if default workspace by sim not load, reset layout */
    public void checkIfNeedLoadDefaultWorkspaceBySim() {
        // When the SIM-based layout is not yet loaded and the feature says it was set before, the
        // layout is reset only if the launcher was never entered.
        if (!defaultWorkspaceBySimAlreadyLoaded() && AppFeatureUtils.INSTANCE.isDefaultBySimBefore()) {
            Context context = LauncherApplication.getAppContext();
            if (!LauncherSharedPrefs.getBoolean(context, "HasEnterLauncher", false)) {
                resetLayout();
            }
        } else if (!defaultWorkspaceBySimAlreadyLoaded()) {
            // After an OTA update the new path is just recorded as loaded, keeping the current
            // home screen; without an update the layout is reset so the SIM-based file is applied.
            if (LauncherModeManager.isOtaVersionUpdate()) {
                Context context = LauncherApplication.getAppContext();
                String path = AppFeatureUtils.INSTANCE.getDefaultWorkspaceBySim();
                LogUtils.d("Layout", TAG, "setting default_workspace path:" + path);
                LauncherSharedPrefs.putString(context, "default_workspace_by_sim", path);
            } else {
                resetLayout();
            }
        }
    }

    /**
     * Installs the listener once; on a SIM-based workspace feature change it resets the layout
     * only when force reload is enabled.
     */
    private void setOnDefaultWorkspaceChangeListener() {
        if (mDefaultWorkspaceListenerRegistered) {
            LogUtils.d("Layout", TAG, "setOnDefaultWorkspaceChangeListener already registered, skip.");
            return;
        }
        mDefaultWorkspaceListenerRegistered = true;
        AppFeatureUtils.INSTANCE.setDefaultWorkspaceBySimListener(new OnFeatureChangedListener() {

            @Override
            public void onFeatureChanged() {
                if (!AppFeatureUtils.INSTANCE.isDefaultBySimForceReload()) {
                    LogUtils.d("Layout", TAG, "isDefaultBySimForceReload false return.");
                    return;
                }
                LogUtils.d("Layout", TAG, "reload default_workspace.xml when sim changed.");
                resetLayout();
            }
        });
    }

    /**
     * Replaces the filter list with the new feature value; filtering turns on only when the list
     * is non-empty and loading the extra workspace after entering the launcher is not disabled.
     */
    private void setOnExtraFilterPackageChangedListener() {
        LogUtils.d("Layout", TAG, "setting extra filter package change listener.");
        AppFeatureUtils.INSTANCE.setExtraFilterPackageChangedListener(new OnFeatureChangedListener() {

            @Override
            public void onFeatureChanged() {
                List<String> features = AppFeatureUtils.INSTANCE.getFilterPackagesForExtraList();
                mFilterPackagesForExtraLayout.clear();
                mFilterPackagesForExtraLayout.addAll(features);
                LogUtils.d("Layout", TAG, "extra fiter package feature changed " + features);
                if (!mFilterPackagesForExtraLayout.isEmpty() && !loadExtraWorkspaceAfterEnterLauncherDisabled()) {
                    mFilterLauncherIcon = true;
                } else {
                    mFilterLauncherIcon = false;
                }
            }
        });
    }

    /**
     * If the scan has not finished, the reaction is queued in mObserver and runs after the
     * scan-finish event; otherwise it runs at once.
     */
    public void setOnExtraWorkspacePathChangedListener() {
        LogUtils.d("Layout", TAG, "setting extra workspace change listener.");
        AppFeatureUtils.INSTANCE.setExtraWorkspaceChangedListener(new OnFeatureChangedListener() {

            @Override
            public void onFeatureChanged() {
                if (!mHasReceivedScanEvent.get()) {
                    LogUtils.d("Layout", TAG, "extra feature received first, try wait scan result.");
                    synchronized (mObserver) {
                        mObserver.add(new ScanFinishObserver() {
                            @Override
                            public void onFinish() {
                                LogUtils.d("Layout", TAG, "extra workspace observer inner.");
                                onExtraWorkspacePathChanged();
                            }
                        });
                    }
                } else {
                    onExtraWorkspacePathChanged();
                }
            }
        });
    }

    /**
     * Reloads only when a preferred extra file exists and differs from the one recorded for the
     * current mode, or the recorded one is not flagged as loaded. The flag is cleared and the
     * model forced to reload on the worker thread.
     */
    public void onExtraWorkspacePathChanged() {
        Context context = LauncherApplication.getAppContext();
        LauncherMode curLauncherMode = LauncherModeManager.getInstance().getCurLauncherMode();
        File newExtraFile = getPreferredExtraLayoutFile();
        if (newExtraFile == null || !newExtraFile.exists()) {
            LogUtils.d(TAG, "onExtraWorkspacePathChanged, pending file is illegal, return.");
            return;
        }
        // The same path with the loaded flag already set means this extra layout was applied, so
        // nothing is reloaded.
        String oldExtraPath = LayoutPrefsUtils.getLoadedExtraLayoutPath(context, curLauncherMode);
        String newPath = newExtraFile.getAbsolutePath();
        if (!TextUtils.isEmpty(oldExtraPath) && oldExtraPath.equals(newPath)
                && LayoutPrefsUtils.getExtraLayoutFlag(context, curLauncherMode)) {
            LogUtils.d("Layout", TAG,
                    "onExtraWorkspacePathChanged, already has extra loaded flag, return");
            return; // 不需要再重新加载
        }
        OplusLauncherModel model = LauncherAppState.getInstance(context).getModel();
        LauncherModel.runOnWorkerThreadDelayed(() -> clearExtraLoadedFlagAndReload(context, model), 0);
    }

    /**
     * Runs every queued callback while holding the list's lock and then empties it, so each
     * callback runs once. A callback that tries to add to mObserver from another thread waits
     * until this finishes.
     */
    private void executeScanEventObserver() {
        LogUtils.d("Layout", TAG, "executeFeatureObserver");
        synchronized (mObserver) {
            if (!mObserver.isEmpty()) {
                for (ScanFinishObserver onChange : mObserver) {
                    onChange.onFinish();
                }
                mObserver.clear();
            }
        }
    }

    /**
     * Registers the shared observer instance; unregistering must pass the same instance.
     */
    public void registerCotaAppScanFinishObserver() {
        LogUtils.w("Layout", TAG,
                "registerCotaAppScanFinishObserver");
        OplusFeatureConfigManager
                .getInstance()
                .registerFeatureActionObserver(mOnFeatureActionObserver);
    }

    /**
     * Removes the observer registered by registerCotaAppScanFinishObserver.
     */
    private void unregisterCotaAppScanFinishObserver() {
        LogUtils.w("Layout", TAG,
                "unregisterCotaAppScanFinishObserver");
        OplusFeatureConfigManager
                .getInstance()
                .unregisterFeatureActionObserver(mOnFeatureActionObserver);
    }

    private void loadCotaLayoutIfNeeded() {
        Context context = LauncherApplication.getAppContext();
        // The && binds tighter than ||, so a full reload runs either for a pre-started launcher on
        // an unprovisioned mount, or whenever the COTA reload feature is on. The reloaded
        // preference is written before posting, so shouldSkipRegisterReceiver sees it. Failing
        // both, only the extra workspace may be loaded.
        if (mHasPreStartedLauncher && mDeviceProvisionedWhenCotaMouted == 0 || AppFeatureUtils.isCotaReload()) {
            LogUtils.d("Layout", TAG, "scan finish received to reload cota layout.");
            List<String> widgets = AppFeatureUtils.INSTANCE.getCarrierWidget();
            OperatorsWidgetData operatorsWidgetData = new OperatorsWidgetData(widgets);
            LauncherSharedPrefs.putBoolean(context, "non_reboot_cota_layout_reloaded", true);
            OplusLauncherModel model = LauncherAppState.getInstance(context).getModel();
            LauncherModel.runOnWorkerThreadDelayed(
                    () -> addOperatorWidgetsAndReload(context, model, operatorsWidgetData), 0);
            mLoadLayoutFromCotaNonReboot = true;
        } else if (AppFeatureUtils.INSTANCE.isExtraWorkspaceloadForCotaNotReboot()) {
            LauncherSharedPrefs.putBoolean(context, "non_reboot_cota_extra_workspace_loaded", true);
            onExtraWorkspacePathChanged();
            LogUtils.d("Layout", TAG, "load extra workspace for cota non reboot.");
        } else {
            LogUtils.d("Layout", TAG, "have no cota reload feature.");
        }
    }

    /**
     * Removes in place every item whose target package is in the blacklist; does nothing when the
     * blacklist is null or empty or the list is null.
     */
    public void removeCotaAppToWorkspaceInBlacklist(List<ItemInfo> perfectItems) {
        ArrayList<ItemInfo> cotaAppToWorkspaceBlackList = new ArrayList<>();
        List<String> blacklist = AppFeatureUtils.INSTANCE.getCotaAppAddToWorkspaceBlacklist();
        if (blacklist == null || blacklist.isEmpty()) {
            LogUtils.i("Layout", TAG, "no apps in blacklist");
            return;
        }
        if (perfectItems != null) {
            for (ItemInfo itemInfo : perfectItems) {
                if (blacklist.contains(itemInfo.getTargetPackage())) {
                    cotaAppToWorkspaceBlackList.add(itemInfo);
                }
            }
            perfectItems.removeAll(cotaAppToWorkspaceBlackList);
        }
    }

    /**
     * Removes the three extra-layout preference keys for the current mode, built from the mode's
     * string form, so the extra layout is parsed and loaded again on the next empty database.
     */
    public void resetExtraLoadedFlag(Context context) {
        if (context == null) {
            return;
        }
        LauncherMode curLauncherMode = LauncherModeManager.getInstance().getCurLauncherMode();
        LogUtils.d(TAG, "resetExtraLoadedFlag when create empty database: " + curLauncherMode);
        String extraLayoutFlagKey = "loaded_extra_layout_" + curLauncherMode;
        String extraLayoutLoading = "extra_layout_loading_" +
                curLauncherMode;
        String extraLayoutParse = "parse_extra_layout_" +
                curLauncherMode;
        LayoutPrefsUtils.removeKey(context, extraLayoutFlagKey);
        LayoutPrefsUtils.removeKey(context, extraLayoutLoading);
        LayoutPrefsUtils.removeKey(context, extraLayoutParse);
    }

    /**
     * Clearing the loaded flag before the forced reload makes the loader treat the extra layout as
     * not yet applied.
     */
    public static void clearExtraLoadedFlagAndReload(Context context, OplusLauncherModel model) {
        // 清除extra loaded flag
        LayoutPrefsUtils.setExtraLayoutLoadedFlag(context,
                LauncherModeManager.getInstance().getCurLauncherMode(), false);
        model.forceReload();
    }

    /**
     * Asks the provider to create an empty database and then forces the model to reload from it;
     * meant to run on the worker thread.
     */
    public static void createEmptyDbAndReload(Context context, OplusLauncherModel model) {
        LauncherSettings.Settings.call(context.getContentResolver(), "create_empty_db");
        model.forceReload();
    }

    /** Recreates an empty database, reloads the model and adds the configured operator widgets.
     *
     * @param context context
     * @param model model
     * @param operatorsWidgetData operatorsWidgetData */
    public static void addOperatorWidgetsAndReload(Context context, OplusLauncherModel model,
            OperatorsWidgetData operatorsWidgetData) {
        // The database is emptied and the model reloaded before any widget is added, so the
        // widgets go into the new layout. Widgets are added by their index in the configured list.
        LauncherSettings.Settings.call(context.getContentResolver(), "create_empty_db");
        model.forceReload();
        if (operatorsWidgetData.hasOperatorWidgetConfig()) {
            for (int i = 0; i < operatorsWidgetData.getOperatorWidgets()
                    .size(); i++) {
                AppWidgetReloadHelper.getInstance()
                        .callAddWidgetToWorkspace(context, model, i, operatorsWidgetData);
            }
        }
    }

    /**
     * Looks the manager class up by reflection and calls its getInstance and
     * getCotaAppPackageNameList methods; returns null when the class or a method is missing or a
     * call fails.
     */
    private List<String> getCotaApps() {
        List<String> cotaAppList;
        try {
            Class<?> c = Class.forName("android.operator.OplusOperatorManager");
            Method method = c.getMethod("getInstance");
            method.setAccessible(true);
            // getInstance is static, so the receiver object passed to invoke is ignored.
            Object object = method.invoke(c);
            Method cotaAppPackageNameList = c.getMethod("getCotaAppPackageNameList");
            cotaAppPackageNameList.setAccessible(true);
            cotaAppList =
                    (List<String>) cotaAppPackageNameList.invoke(object);
            LogUtils.d("Layout", TAG,
                    "getCotaApps: size: " + (cotaAppList == null ? "null" : cotaAppList.size()));
            return cotaAppList;
        } catch (NoSuchMethodException nsm) {
            LogUtils.e(TAG, "getCotaAppPackageNameList not found.");
        } catch (InvocationTargetException ite) {
            LogUtils.e(TAG, "getCotaAppPackageNameList error.");
        } catch (IllegalAccessException iae) {
            LogUtils.e(TAG, "getCotaAppPackageNameList can not access.");
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "getCotaAppPackageNameList error, e = " + e);
        }
        return null;
    }

    /**
     * Keeps only items whose target package is a COTA app, then removes blacklisted ones; when no
     * COTA apps are known the list is left unchanged, blacklist included.
     */
    public void removeAppsIfNeeded(List<ItemInfo> addToWorkspace) {
        if (addToWorkspace == null) {
            return;
        }
        List<String> cotaApps = getCotaApps();
        if (cotaApps == null || cotaApps.isEmpty()) {
            LogUtils.d("Layout", TAG,
                    "no cota apps.");
            return;
        }
        ArrayList<ItemInfo> removeList = new ArrayList<>();
        for (ItemInfo itemInfo : addToWorkspace) {
            if (!cotaApps.contains(itemInfo.getTargetPackage())) {
                removeList.add(itemInfo);
            }
        }
        LogUtils.d("Layout", TAG,
                "Removing not cota apps size = " + removeList.size());
        addToWorkspace.removeAll(removeList);
        removeCotaAppToWorkspaceInBlacklist(addToWorkspace);
    }

    /**
     * Registers only when no receiver is held or the current one is still running, and only when
     * shouldSkipRegisterReceiver allows it. The receiver requires the sender to hold the stated
     * permission and is exported.
     */
    public void registerCotaNonRebootPackageScannedFinishReceiver() {
        LogUtils.d("Layout", TAG,
                "registerCotaNonRebootPackageScannedFinishReceiver");
        // The reload flag is cleared even when registration ends up being skipped.
        if (mNonRebootCotaLoadLayoutRunning || mNonRebootPackageScannedReceiver == null) {
            resetLoadLayoutFromCotaNonReboot();
            Context context = LauncherApplication.getAppContext();
            if (context != null && !shouldSkipRegisterReceiver(context)) {
                LogUtils.d("Layout", TAG, "register a receiver for non-reboot cota.");
                IntentFilter filter = new IntentFilter(ACTION_PACKAGE_NON_REBOOT_SCANNED_FINISHED);
                // The field is assigned inside the call, so the receiver is held before
                // registration completes and a second call sees it as already registered.
                ContextExtKt.asyncRegisterReceiverPurely(context, mNonRebootPackageScannedReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Set first so that unregisterCotaNonRebootPackageScannedFinishReceiver
                        // leaves the receiver alone while it works.
                        mNonRebootCotaLoadLayoutRunning = true;
                        if (context == null) {
                            return;
                        }
                        // Three outcomes: company versions record their version and wipe the
                        // layout; when neither a pre-started unprovisioned first boot nor the COTA
                        // reload feature applies, only the extra workspace may be loaded;
                        // otherwise the database is wiped, reloaded and operator widgets added.
                        if (AppFeatureUtils.isCompanyVersion(context)) {
                            LogUtils.d(TAG, "company version, reset layout");
                            setCompanyVersion(context);
                            resetLayout();
                        } else if (!(mHasPreStartedLauncher && mDeviceProvisionedWhenCotaMouted == 0
                                && needUpdateAfterCota(context))
                                && !AppFeatureUtils.isCotaReload()) {
                            if (AppFeatureUtils.INSTANCE.isExtraWorkspaceloadForCotaNotReboot()) {
                                LauncherSharedPrefs.putBoolean(context,
                                        "non_reboot_cota_extra_workspace_loaded", true);
                                onExtraWorkspacePathChanged();
                                LogUtils.d("Layout", TAG, "load extra workspace for cota non reboot.");
                            } else {
                                LogUtils.d("Layout", TAG, "have no cota reload feature.");
                            }
                        } else {
                            LogUtils.d("Layout", TAG, "broadcast received to reload cota layout.");
                            List<String> widgets = AppFeatureUtils.INSTANCE.getCarrierWidget();
                            OperatorsWidgetData operatorsWidgetData = new OperatorsWidgetData(widgets);
                            LauncherSharedPrefs.putBoolean(context,
                                    "non_reboot_cota_layout_reloaded", true);
                            OplusLauncherModel model = LauncherAppState.getInstance(context).getModel();
                            // Same sequence as addOperatorWidgetsAndReload: empty database, forced
                            // reload, then widgets by index.
                            LauncherModel.runOnWorkerThreadDelayed(() -> {
                                LauncherSettings.Settings.call(context.getContentResolver(), "create_empty_db");
                                model.forceReload();
                                if (operatorsWidgetData.hasOperatorWidgetConfig()) {
                                    for (int i = 0; i < operatorsWidgetData.getOperatorWidgets()
                                            .size(); i++) {
                                        AppWidgetReloadHelper.getInstance()
                                                .callAddWidgetToWorkspace(
                                                        context, model, i, operatorsWidgetData);
                                    }
                                }
                            }, 0);
                            mLoadLayoutFromCotaNonReboot = true;
                        }
                        // For company versions or a pre-started launcher the receiver stays
                        // registered until the SIM-switch scan has finished, so later broadcasts
                        // are still handled; otherwise it unregisters itself after the first
                        // broadcast.
                        if ((AppFeatureUtils.isCompanyVersion(context) || mHasPreStartedLauncher)
                                && !mSimSwitchFirstAppScanFinished) {
                            return;
                        }
                        LogUtils.d("Layout", TAG,
                                "unregister non-reboot cota reload layout receiver: self-unregister");
                        ContextExtKt.asyncUnregisterReceiverPurely(context, this);
                        mNonRebootPackageScannedReceiver = null;
                        mNonRebootCotaLoadLayoutRunning = false;
                    }
                }, filter, "oplus.permission.OPLUS_COMPONENT_SAFE", null,
                        Context.RECEIVER_EXPORTED);
                return;
            }
        } else {
            LogUtils.d("Layout", TAG,
                    "non-reboot receiver already register, do not register cota receiver.");
            return;
        }
        LogUtils.d(TAG, "do not registerCotaNonRebootPackageScannedFinishReceiver");
    }

    /**
     * True only after a scan event posted a full database wipe and reload since the last reset.
     */
    public boolean loadLayoutFromCotaNonReboot() {
        LogUtils.d("Layout", TAG, "loadLayoutFromCotaNonReboot: " + mLoadLayoutFromCotaNonReboot);
        return mLoadLayoutFromCotaNonReboot;
    }

    private void resetLoadLayoutFromCotaNonReboot() {
        mLoadLayoutFromCotaNonReboot = false;
    }

    /**
     * Also sets the one-shot flag that makes the next shouldSkipRegisterReceiver call refuse to
     * skip registration.
     */
    public void setHasPreStartedLauncher(boolean hasPreStartedLauncher) {
        this.mHasPreStartedLauncher = hasPreStartedLauncher;
        mShouldRegisterObserverOrReceiver = true;
    }

    /**
     * True only when the disabling feature is present and the launcher has already been entered.
     */
    public boolean loadExtraWorkspaceAfterEnterLauncherDisabled() {
        Context context = LauncherApplication.getAppContext();
        boolean disabled = AppFeatureProviderUtils.isFeatureSupport(context.getContentResolver(),
                FEATURE_DISABLE_LOAD_EXTRA_AFTER_ENTER_LAUNCHER)
                        && LauncherSharedPrefs.getLauncherPrefs(context)
                                .getBoolean("HasEnterLauncher", false);
        LogUtils.d("Layout", TAG,
                "loadExtraWorkspaceAfterEnterLauncherDisabled: " + disabled);
        return disabled;
    }

    /**
     * The auto-install APK's extra layout takes precedence; the partition file is used only when
     * that returns null.
     */
    public ExtraLayoutParser getExtraLayout(Context context, AppWidgetHost appWidgetHost,
            LauncherProvider.DatabaseHelper parsedGrid) {
        ExtraLayoutParser parser = getExtraFromPai(context, appWidgetHost, parsedGrid);
        if (parser != null) {
            return parser;
        }
        return getExtraFromCarrier(context, appWidgetHost, parsedGrid);
    }

    /**
     * Finds a system APK handling the auto-install config action and uses its "extra_workspace"
     * xml resource; returns null when no APK or resource is found.
     */
    private ExtraLayoutParser getExtraFromPai(Context context, AppWidgetHost appWidginHost,
            LauncherProvider.DatabaseHelper openHelper) {
        PackageManager pm = context.getPackageManager();
        String paiAction = "android.autoinstalls.config.action.PLAY_AUTO_INSTALL";
        Pair<String, Resources> findResult = PackageManagerHelper.findSystemApk(paiAction, pm);

        if (findResult == null) {
            return null;
        }

        String pkgName = findResult.first;
        Resources res = findResult.second;
        int layoutId = res.getIdentifier("extra_workspace", "xml", pkgName);

        if (layoutId != 0) {
            LogUtils.d("Layout", TAG, "loading extra_workspace.xml from pai");
            // Records the prefix plus the resource id, e.g. id 2131230720 is stored as
            // "pai@2131230720", not a file path.
            LayoutPrefsUtils.setLoadedExtraLayoutPath(context,
                    LauncherModeManager.getInstance().getCurLauncherMode(),
                    PREF_PREFIX_PAI_EXTRA_WORKSPACE + layoutId);
            // The parser supplier reads from the APK's resources, while the launcher's own
            // resources are passed as the parser's resources.
            return new ExtraLayoutParser(context, appWidginHost, openHelper, context.getResources(), () -> res.getLayout(layoutId),
                    openHelper.getNewScreenId());
        }
        LogUtils.d("Layout", TAG, "can't find extra_workspace.xml from PAI.");
        return null;
    }

    /**
     * On an overlay feature change, the client is restarted on the main thread if it is still
     * alive. Teardown comes first (disconnect, unbind drag and shelf services, drop receivers,
     * observers and the overlay callback), so connectIfNecessary starts from a clean state.
     */
    public void setGoogleOverlaySupportListener(WeakReference<LauncherClient> clientReference) {
        AppFeatureUtils.INSTANCE.setSupportGoogleOverlayFeatureListener(new OnFeatureChangedListener() {
            @Override
            public void onFeatureChanged() {
                LogUtils.d(TAG, "onFeatureChanged, google overlay enable.");
                if (clientReference != null) {
                    LauncherClient client = clientReference.get();
                    if (client != null) {
                        // Posted to the main executor because the client and its activity are used
                        // from there.
                        Executors.MAIN_EXECUTOR.post(() -> {
                            // stop self, and check server
                            client.disconnectBySelf(true);
                            if (client.getDragInterfaceManager() != null) {
                                client.getDragInterfaceManager().unBindDragSever();
                            }
                            // Unbind shelf services
                            if (client.getActivity() != null) {
                                ShelfService.INSTANCE.unBindShelfServices(client.getActivity());
                            }
                            // clear receiver
                            if (client.getActivity() != null) {
                                BroadcastReceiver listener = client.mAssistAppStatusListener;
                                client.mAssistAppStatusListener = null;
                                ContextExtKt.asyncUnregisterReceiver(client.getActivity(), listener);
                                client.getActivity().getContentResolver().unregisterContentObserver(client.mAssistScreenSwitchObserver);
                                client.mAssistScreenSwitchObserver = null;
                            }
                            // clear observer
                            if (client.getActivity() != null && FeatureOption.isExpTablet()) {
                                client.getActivity().getContentResolver().unregisterContentObserver(client.mDisableShelfSlideDownObserver);
                                client.mDisableShelfSlideDownObserver = null;
                            }
                            if (client.getOverlayCallback() != null) {
                                client.getOverlayCallback().destory();
                                client.setOverlayCallback(null);
                            }
                            // restart
                            client.connectIfNecessary("onStart");
                        });
                    }
                }
            }
        });
    }

    /**
     * After the launcher has been entered, the grid change is applied only with the COTA reload
     * feature. The value has the form "columns|rows", e.g. "5|6" gives 5 columns and 6 rows; the
     * layout is then reset and the stored cell counts removed.
     */
    public void setOnGridLayoutXYChangedListener() {
        AppFeatureUtils.INSTANCE.setGridLayoutXYChangedListener(new OnFeatureChangedListener() {

            @Override
            public void onFeatureChanged() {
                LogUtils.d(TAG, "setOnGridLayoutXYChangedListener");
                Context context = LauncherApplication.getAppContext();
                SharedPreferences launcherPrefs = LauncherSharedPrefs
                        .getLauncherPrefs(context);
                boolean hasEnterLauncher = launcherPrefs
                        .getBoolean("HasEnterLauncher", false);
                if (hasEnterLauncher && !AppFeatureUtils.isCotaReload()) {
                    LogUtils.w("Layout", TAG,
                            "setOnGridLayoutXYChangedListener:entered launcher and no cota reload feature.do not relayout.");
                    return;
                }
                OplusInvariantDeviceProfile profile = InvariantDeviceProfile.INSTANCE
                        .get(context);
                int oldCol = profile.getNumColumns();
                int oldRows = profile.getNumRows();
                int oldHotseats = profile.numShownHotseatIcons;
                String gridXYValue = AppFeatureUtils.INSTANCE.getGridLayoutXY();
                if (!TextUtils.isEmpty(gridXYValue)) {
                    // The pipe is a regex metacharacter, so it is escaped for split.
                    String[] values = gridXYValue.split("\\|");
                    try {
                        LogUtils.d("Layout", TAG,
                                "reset layout grid when feature changed before entering launcher.");
                        profile.setColumnsAndRows(Integer.parseInt(values[0]),
                                Integer.parseInt(values[1]));
                        // The hotseat shows five icons on five-dock builds and otherwise as many
                        // icons as there are columns.
                        if (FeatureOption.isDockerMax5()) {
                            profile.numShownHotseatIcons = 5;
                        } else {
                            profile.numShownHotseatIcons = profile.getNumColumns();
                        }
                        profile.setCurrentGridManual(context);
                    } catch (NumberFormatException e) {
                        LogUtils.e(TAG, "can not reset the grid property.");
                        // A number that does not parse restores the previous columns, rows and
                        // hotseat count, and returns without resetting the layout.
                        profile.setColumnsAndRows(oldCol, oldRows);
                        profile.numShownHotseatIcons = oldHotseats;
                        return;
                    }

                }
                // The stored cell counts are removed after the reset is posted, so they are not
                // reused for the new grid.
                resetLayout();
                SharedPreferences.Editor editor = launcherPrefs.edit();
                editor.remove("layout_cellcount_x");
                editor.remove("layout_cellcount_y");
                editor.commit();
            }
        });

    }

    /**
     * True only when the flag is false and the feature version is above the stored one; with
     * nothing stored the default -1 is used, so for example a feature version of 3 returns true.
     */
    public boolean shouldAddCotaAppToWorkspace(boolean flag, Context context) {
        if (!flag
                && AppFeatureUtils.INSTANCE.getCotaAppAddToWorkspaceVersion() > LauncherSharedPrefs.getInt(context,
                        "cota_app_to_workspace_version", -1)) {
            return true;
        }
        return false;
    }

    /**
     * Stores the current feature version, so shouldAddCotaAppToWorkspace returns false until the
     * feature version rises.
     */
    public void setShouldAddCotaAppToWorkspaceVersion(Context context) {
        int featureVersion = AppFeatureUtils.INSTANCE.getCotaAppAddToWorkspaceVersion();
        LogUtils.d("Layout", TAG, "cota add apps to workspace version: " + featureVersion);
        LauncherSharedPrefs.putInt(context, "cota_app_to_workspace_version",
                featureVersion);
    }

    /**
     * Reads the configured pairs, queries the matching desktop rows, swaps positions in memory and
     * writes them back in one transaction. An empty or odd-sized list, a malformed entry, or no
     * matching rows ends the call with nothing changed.
     */
    public void swapAppPosition(LauncherProvider.DatabaseHelper openHelper) {
        if (openHelper == null) {
            LogUtils.i(TAG, "swapAppPosition: skip, mOpenHelper null");
            return;
        }
        ArrayList<String> swapList = new ArrayList<>(AppFeatureUtils.INSTANCE.getSwapAppPosition());
        // An odd count would leave one entry without a partner, so the whole list is rejected.
        if (swapList.isEmpty() || swapList.size() % 2 != 0) {
            LogUtils.i(TAG, "swapAppPosition: skip, swap list empty or size not even");
            return;
        }
        String table = OplusLauncherDbUtils.getCurrentItemTable();
        QueryConfig queryConfig = buildQuerySelectionAndIntents(swapList);
        if (queryConfig == null) {
            LogUtils.i(TAG, "swapAppPosition: skip, query config null");
            return;
        }
        HashMap<String, int[]> componentToPosition = queryAppPositionsFromDb(openHelper, table, queryConfig);
        if (componentToPosition == null || componentToPosition.isEmpty()) {
            LogUtils.i(TAG, "swapAppPosition: skip, no positions from db");
            return;
        }
        // Swapping must come before the update, because updateAppPositionsInDb writes the arrays
        // the swap changed in place.
        swapAppPositions(swapList, componentToPosition);
        updateAppPositionsInDb(openHelper, table, componentToPosition);
        LogUtils.i(TAG, "swapAppPosition: done, swapSize=" + swapList.size() + ", updated " + componentToPosition.size()
                + " positions");
    }

    /**
     * If any update check fires, every mode's table is emptied and the stored cell counts are
     * removed so the next load starts from scratch.
     */
    public void checkNewLauncherLayoutUpdate(LauncherProvider.DatabaseHelper databaseHelper, Context context) {
        // The checks short-circuit from left to right. When an earlier one is true,
        // isMyCompanyCustomizeVersionUpdated is not called, so the new company version is not
        // recorded on that pass.
        if (isCotaLayoutUpdateT(context) || isCotaLayoutUpdate2(context) || isMyCompanyCustomizeVersionUpdated(context)
                || isCotaLayoutUpdate(context)) {
            LogUtils.w("Layout", TAG,
                    "checkNewLauncherLayoutUpdate  ");
            if (databaseHelper != null) {
                databaseHelper.createEmptyDBAllMode(databaseHelper.getWritableDatabase());
            }

            SharedPreferences prefs = LauncherSharedPrefs.getLauncherPrefs(context);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.remove("layout_cellcount_x");
                editor.remove("layout_cellcount_y");
                editor.commit();
            }
        }
    }

    /**
     * Parses a fixed sale-mode layout file; returns null for a null context, a missing or empty
     * file, or a read error.
     */
    public AutoInstallsLayout getDefaultWorkspaceBySaleMode(Context context, AppWidgetHost appWidgetHost,
            LauncherProvider.DatabaseHelper parsedGrid) {
        if (context == null) {
            LogUtils.d("Layout", TAG,
                    "getDefaultWorkspaceBySaleMode context is null ");
            return null;
        }
        File saleModeLayoutFile = new File("/data/oplus/common/", "default_workspace_sale.xml");
        if (!saleModeLayoutFile.exists()) {
            LogUtils.d("Layout", TAG,
                    "getDefaultWorkspaceBySaleMode saleModeLayoutFile not exists");
            return null;
        }
        try (InputStream inputStream = new FileInputStream(saleModeLayoutFile)) {
            byte[] buffer = IOUtils.toByteArray(inputStream);
            String xmlText = new String(buffer, Charsets.UTF_8);
            if (TextUtils.isEmpty(xmlText)) {
                LogUtils.d("Layout", TAG,
                        "getDefaultWorkspaceBySaleMode content is empty");
                return null;
            }
            Resources res = context.getResources();
            XmlPullParser p = Xml.newPullParser();
            p.setInput(new StringReader(xmlText));
            AutoInstallsLayout autoLayout =
                    new DefaultLayoutParser(context, appWidgetHost, parsedGrid, res, () -> p);
            return autoLayout;
        } catch (Exception e) {
            LogUtils.e(TAG, "getDefaultWorkspaceBySaleMode failed " + e);
        }
        return null;
    }

    public AutoInstallsLayout getDefaultWorkspaceBySim(Context context, AppWidgetHost appWidgetHost,
            LauncherProvider.DatabaseHelper parsedGrid) {

        // Registers the SIM change listener the first time a SIM-based layout is asked for.
        setOnDefaultWorkspaceChangeListener();

        String path = AppFeatureUtils.INSTANCE.getDefaultWorkspaceBySim();
        if (TextUtils.isEmpty(path)) {
            LogUtils.i("Layout", TAG, "getDefaultWorkspaceBySim: path not define.");
            return null;
        }
        File file = new File(path);
        AutoInstallsLayout layout = getLayoutByFile(context,
                appWidgetHost, parsedGrid, file);
        // The path is stored only when a parser was built, and defaultWorkspaceBySimAlreadyLoaded
        // compares against it.
        if (layout != null) {
            LogUtils.d("Layout", TAG, "setting default_workspace path:" + path);
            LauncherSharedPrefs.putString(context, "default_workspace_by_sim", path);
        }
        return layout;
    }

    /**
     * Reads the whole file into a string, wraps it in a DefaultLayoutParser and closes the stream
     * in finally on every path; returns null for a null context or file, empty content or any
     * error.
     */
    private AutoInstallsLayout getLayoutByFile(Context context, AppWidgetHost appWidgetHost,
            LauncherProvider.DatabaseHelper parsedGrid, File layoutFile) {
        AutoInstallsLayout autoLaunchlayout = null;
        InputStream inputStream = null;
        if (context == null) {
            LogUtils.d("Layout", TAG,
                    "getLayoutByFile context is null ");
            return autoLaunchlayout;
        }

        if (layoutFile == null) {
            LogUtils.d("Layout", TAG,
                    "getLayoutByFile LayoutFile is null ");
            return autoLaunchlayout;
        }

        try {

            inputStream = new FileInputStream(layoutFile);
            byte[] buffer = IOUtils.toByteArray(inputStream);
            String xmlText = new String(buffer, Charsets.UTF_8);

            if (TextUtils.isEmpty(xmlText)) {
                LogUtils.d("Layout", TAG,
                        "getLayoutByFile content is empty");
                return autoLaunchlayout;
            }
            Resources res = context.getResources();

            XmlPullParser p = Xml.newPullParser();
            p.setInput(new StringReader(xmlText));
            LogUtils.d("Layout", TAG,
                    "getLayoutByFile user success");

            // The supplier always returns the same parser built over the in-memory string, so
            // nothing reads the file after it is closed.
            autoLaunchlayout = new DefaultLayoutParser(context, appWidgetHost, parsedGrid, res, () -> p);
        } catch (Exception e) {
            LogUtils.e(TAG,
                    "getLayoutByFile failed " + e);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (Exception e) {
                LogUtils.d("Layout", TAG,
                        "getLayoutByFile failed to close inputStream");
            }
        }
        return autoLaunchlayout;
    }

}
