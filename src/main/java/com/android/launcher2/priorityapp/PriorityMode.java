package com.android.launcher2.priorityapp;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.launcher.R;
import com.android.launcher2.IndividualInfo;
import com.android.launcher2.Launcher;
import com.android.launcher2.LauncherApplication;
import com.android.launcher2.LauncherModel;
import com.android.launcher2.customhomekey.HomekeyCustomManager;
import com.android.launcher2.functionkey.FunctionKeyService;
import com.android.launcher2.priorityapp.pref.PriorityAppRegisterReceiver;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PriorityMode {

    /**
     * Handles three actions with static state and preferences only, so none of the branches except
     * the uninstall branch needs initInstance to have run. The first and third branches reply
     * through result extras, which reach the sender only when the broadcast is sent as ordered.
     */
    public static class PriorityAppReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            Log.i(TAG, "onReceive:" + action);

            if (GET_PRIORITY_APP.equals(action)) {
                SharedPreferences preferences = context.getSharedPreferences(
                        PREFERENCES_NAME, Context.MODE_PRIVATE);
                // Reads the stored common URI straight from the preferences file instead of using
                // the singleton's cached intent, so the reply reflects what is stored.
                String uri = preferences.getString(PREFERENCE_KEY_INTENT, "");

                Intent priAppIntent = null;
                try {
                    priAppIntent = Intent.parseUri(uri, 0);
                    HomekeyCustomManager homekeyMng = HomekeyCustomManager
                            .getInstance();
                    // When the stored app is the launcher itself and the lower banner's home key
                    // has an allocated app, the reply describes the allocated app's intent instead
                    // of the launcher.
                    if (homekeyMng.isAllocatedAppInLowerBannerHomekey(context)
                            && LAUNCHER.equals(priAppIntent.getComponent()
                                    .getPackageName())) {
                        Log.i(TAG, "set allocated app as priority app");
                        priAppIntent = homekeyMng.getAllocatedApp(context,
                                HomekeyCustomManager.SettingRequestType.CURRENT).getIntent();
                    }
                } catch (URISyntaxException e) {
                    Log.w(TAG, "parse uri error.uri=" + uri, e);
                    // A result code of -1 tells the sender the lookup failed; the success path
                    // below sets 0.
                    setResultCode(-1);
                    return;
                }

                // Passing false keeps any extras an earlier receiver of the ordered broadcast
                // already set, and a bundle is created only when there are none.
                Bundle bundle = getResultExtras(false);
                if (bundle == null) {
                    bundle = new Bundle();
                }
                // Fills the same keys that the CHANGE_PRIORITY_APP broadcast carries, so both
                // messages describe an app in one way.
                setPriorityAppExtras(context, priAppIntent, bundle);
                setIgnoreControllerResetSettingExtras(context, priAppIntent,
                        bundle);

                setResultExtras(bundle);
                setResultCode(0);

                Log.i(TAG, "send GET_PRIORITY_APP" + bundle.toString());
            } else if (INTENT_ACTION_SDKJ_UNINSTALL_INFO.equals(action)) {
                // Every extra defaults to -1 when absent; only info_0 is matched below, and the
                // other three are only logged.
                int apliId = intent.getIntExtra(KEY_APLI_ID, -1);
                int type = intent.getIntExtra(KEY_TYPE, -1);
                int info_0 = intent.getIntExtra(KEY_INFO_0, -1);
                int info_1 = intent.getIntExtra(KEY_INFO_1, -1);

                SharedPreferences preferences = context.getSharedPreferences(
                        PREFERENCES_NAME, Context.MODE_PRIVATE);
                String uri = preferences.getString(PREFERENCE_KEY_INTENT, "");

                Intent other = null;
                try {
                    other = Intent.parseUri(uri, 0);
                    if (other == null) {
                        return;
                    }
                } catch (URISyntaxException e) {
                    Log.w(TAG, "parse uri error.uri=" + uri, e);
                    return;
                }

                ComponentName cn = other.getComponent();
                if (cn != null) {
                    String packageName = cn.getPackageName();
                    // Only a priority app that is a legacy entry (component package PACKAGE_NAME)
                    // can match an uninstall notice; the type and info_0 extras of the stored
                    // intent identify which entry it launches.
                    if (PACKAGE_NAME.equals(packageName)) {
                        int otherType = other.getIntExtra(KEY_TYPE, -1);
                        int otherInfo_0 = other.getIntExtra(KEY_INFO_0, -1);
                        Log.i(TAG, "priAppType:" + otherType + ", priAppInfo0:"
                                + otherInfo_0);
                        Log.i(TAG, "Type:" + type + ", Info0:" + info_0
                                + ", ApliId:" + apliId + ", Info1:" + info_1);
                        // Example: the stored intent has type 5 and info_0 7 and the notice has
                        // info_0 7, so the common setting is reset to the launcher. The notice's
                        // own type is not compared, and info_0 of -1 on both sides also matches.
                        if (otherType == APLI_ID_TYPE_SDKJ
                                && otherInfo_0 == info_0) {
                            // PriorityApp was uninstalled.
                            PriorityMode.getInstance().resetPriorityApp(
                                    eSettingsTarget.TARGET_FORCE_COMMON_SETTING,
                                    context);
                        }
                    }
                } else {
                    Log.i(TAG, "componentName=null");
                }
            } else if (INTENT_SET_USER_CUSTMIZE_AVAILABILITY_PRIORITY_FUNC
                    .equals(intent.getAction())) {
                // A missing ENABLE extra counts as enable, which removes the package from the
                // disable list.
                boolean isEnable = intent.getBooleanExtra(
                        INTENT_KEY_USER_CUSTOMIZE_ENABLE, true);
                String pkgRequested = intent
                        .getStringExtra(INTENT_KEY_USER_CUSTOMIZE_PACKAGE_NAME);
                // The contains check keeps each package in the list at most once. An empty or
                // missing package name changes nothing but still gets a reply.
                if (!TextUtils.isEmpty(pkgRequested)) {
                    if (isEnable) {
                        sUserCustomizeDisablePackageList.remove(pkgRequested);
                    } else {
                        if (!sUserCustomizeDisablePackageList
                                .contains(pkgRequested)) {
                            sUserCustomizeDisablePackageList.add(pkgRequested);
                        }
                    }
                }
                // Passing true creates the extras bundle when none exists. This branch sets no
                // result code.
                Bundle bundle = getResultExtras(true);
                // The function is reported enabled only while no package asks to disable it.
                // Example: package A disables, so the list is [A] and the result is false; A
                // enables again, the list is empty and the result is true.
                boolean currentResultEnable = (sUserCustomizeDisablePackageList
                        .size() == 0);
                bundle.putBoolean(INTENT_KEY_USER_CUSTOMIZE_RESULT_ENABLE,
                        currentResultEnable);
                Log.i(TAG,
                        "result SET_USER_CUSTMIZE_AVAILABILITY_PRIORITY_FUNC enable:"
                                + currentResultEnable + " pkgRequestDisable:"
                                + sUserCustomizeDisablePackageList);
            }
        }
    }

    private static final String TAG = "launcher:" + PriorityMode.class.getSimpleName();

    /**
     * Assigned by initInstance; each call replaces the previous instance with a newly built one.
     */
    private static PriorityMode mInstance = null;
    /**
     * Packages that currently ask to disable the per-user priority function. It is static because
     * the receiver, which holds no instance, updates it, and it is a CopyOnWriteArrayList, so size
     * and contains calls elsewhere can run while the receiver writes.
     */
    private static CopyOnWriteArrayList<String> sUserCustomizeDisablePackageList = new CopyOnWriteArrayList<String>();
    private static final String GET_PRIORITY_APP = "com.android.launcher.action.GET_PRIORITY_APP";
    public static final String INTENT_ACTION_SDKJ_UNINSTALL_INFO = "jp.co.ricoh.advop.legacyappmanager.action.SDKJ_UNINSTALL_INFO";
    private static final String INTENT_SET_USER_CUSTMIZE_AVAILABILITY_PRIORITY_FUNC = 
            "com.android.launcher.action.SET_USER_CUSTMIZE_AVAILABILITY_PRIORITY_FUNC";
    private static final String INTENT_KEY_USER_CUSTOMIZE_ENABLE = "ENABLE";
    private static final String INTENT_KEY_USER_CUSTOMIZE_PACKAGE_NAME = "PACKAGE_NAME";
    private static final String INTENT_KEY_USER_CUSTOMIZE_RESULT_ENABLE = "RESULT_ENABLE";
    private static final String KEY_APLI_ID = "apliid";
    private static final String KEY_TYPE = "type";
    private static final String KEY_INFO_0 = "info_0";
    private static final String KEY_INFO_1 = "info_1";
    /**
     * Type value compared with the stored legacy intent's type extra; it equals the type of
     * LegacyAppInfo.SDKJ.
     */
    private static final int APLI_ID_TYPE_SDKJ = 5;

    private static final String INTENT_CHANGE_PRIORITY_APP = "com.android.launcher.action.CHANGE_PRIORITY_APP";
    private static final String INTENT_PRIORITY_APP_START_RESULT = "com.android.launcher.action.PRIORITY_APP_START_RESULT";
    private static final String META_DATA_PRIORITY_FUNCTION = "jp.co.ricoh.advop.metadata.PriorityFunction";
    private static final String META_DATA_IGNORE_CONTROLLER_RESET = "jp.co.ricoh.advop.metadata.IgnoreControllerReset";

    private static final String LAUNCHER = "com.android.launcher";
    private static final String PACKAGE_NAME = "jp.co.ricoh.advop.legacyappmanager";
    private static final String QUERY_ENTRYID = "entryId";
    private static final String QUERY_LOCATION = "location";
    private static final String QUERY_LOCATION_EMMC = "emmc";

    private static final String PREFERENCES_NAME = "PriorityActivitySetting";
    private static final String PREFERENCE_KEY_NAME = "priapp_name";
    private static final String PREFERENCE_KEY_INTENT = "intent";
    /**
     * Default returned for a missing intent key, which lets checkSharedPref tell an absent setting
     * from a stored one.
     */
    private static final String URI_ERROR = "uri_error";

    /**
     * INTENT_KEY_TYPE and INTENT_KEY_INFO_0 hold the same text as KEY_TYPE and KEY_INFO_0, so a
     * legacy intent's own extras and the outgoing reply extras use the same keys.
     */
    private static final String INTENT_KEY_NEED_AUTHENTICATION = "need_authentication";
    private static final String INTENT_KEY_ICON_CODE = "icon_code";
    private static final String INTENT_KEY_TYPE = "type";
    private static final String INTENT_KEY_INFO_0 = "info_0";
    private static final String INTENT_KEY_PACKAGE_NAME = "PACKAGE_NAME";
    private static final String INTENT_KEY_CLASS_NAME = "CLASS_NAME";
    private static final String INTENT_KEY_START_RESULT = "START_RESULT";
    private static final String INTENT_IGNORE_CONTROLLER_RESET = "IGNORE_CONTROLLER_RESET";
    private static final String INTENT_KEY_START_REASON = "START_REASON";
    private static final String INTENT_KEY_DO_NOT_COUNT_UP = "DO_NOT_COUNT_UP";
    /**
     * Marks a start made while the panel is off; startPriorityActivity puts it on the intent with
     * INTENT_KEY_DO_NOT_COUNT_UP.
     */
    private static final String REASON_IN_PANELOFF = "PRIORITY_APP_IN_PANELOFF";
    /**
     * Values of the START_RESULT extra: 0 for OK and 1 for NG. A failed start is reported to the
     * login path with 1 as well.
     */
    private static final int INTENT_VAL_START_RESULT_WHEN_LOGIN_FAILED = 1;
    private static final int INTENT_VALUE_OK = 0;
    private static final int INTENT_VALUE_NG = 1;

    /**
     * Type, info_0 and icon code reported for a non-legacy priority app whose metadata names one
     * of the functions below. HOME is the fallback for no function or an unknown one, and for SDKJ
     * the info_0 comes from the number in the metadata instead of -1.
     */
    private static enum LegacyAppInfo {
        HOME(1, -1, -1),
        COPY(2, -1, 1),
        DOCBOX(2, -1, 2),
        PRINTER(2, -1, 3),
        FAX(2, -1, 4),
        SCAN(2, -1, 5),
        SDKJ(5, -1, 13);

        private final int type;
        private final int info_0;
        private final int icon_code;

        private LegacyAppInfo(int type, int info_0, int icon_code) {
            this.type = type;
            this.info_0 = info_0;
            this.icon_code = icon_code;
        }

        public int getType() {
            return type;
        }

        public int getInfo0() {
            return info_0;
        }

        public int getIconCode() {
            return icon_code;
        }
    }

    private static final String FUNCTION_COPY = "copy";
    private static final String FUNCTION_DOCBOX = "docbox";
    private static final String FUNCTION_PRINTER = "printer";
    private static final String FUNCTION_FAX = "fax";
    private static final String FUNCTION_SCAN = "scan";
    private static final String FUNCTION_SDKJ = "sdkj";

    /**
     * Maps the metadata function word to its LegacyAppInfo; filled by the initializer block below.
     */
    private static final Map<String, LegacyAppInfo> sFunctionMap = new HashMap<String, LegacyAppInfo>();

    /**
     * The launcher's own activity. It is the target of every reset and becomes the cached intent
     * whenever the stored one is rejected.
     */
    private static final Intent defaultIntent = new Intent(Intent.ACTION_MAIN);
    {
        // An instance initializer, not a static one: the map and defaultIntent are filled when an
        // instance is constructed, before the constructor body runs, so they are ready for the
        // constructor's checkSharedPref call.
        sFunctionMap.put(FUNCTION_COPY, LegacyAppInfo.COPY);
        sFunctionMap.put(FUNCTION_DOCBOX, LegacyAppInfo.DOCBOX);
        sFunctionMap.put(FUNCTION_PRINTER, LegacyAppInfo.PRINTER);
        sFunctionMap.put(FUNCTION_FAX, LegacyAppInfo.FAX);
        sFunctionMap.put(FUNCTION_SCAN, LegacyAppInfo.SCAN);
        sFunctionMap.put(FUNCTION_SDKJ, LegacyAppInfo.SDKJ);

        defaultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        defaultIntent.setComponent(new ComponentName("com.android.launcher","com.android.launcher2.Launcher"));
        defaultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        defaultIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);      
    }

    /**
     * Selects the setting a call reads or writes. TARGET_FORCE_COMMON_SETTING always uses the
     * shared preference, and TARGET_COMMON_OR_CURRENTUSER uses the logged-in entry's setting when
     * one applies, falling back to the shared one.
     */
    public static enum eSettingsTarget {
        TARGET_FORCE_COMMON_SETTING,
        TARGET_COMMON_OR_CURRENTUSER,
    }


    /**
     * Cached view of the common setting, rewritten by each checkSharedPref run. isPriorityMode is
     * false exactly when the cached package is the launcher.
     */
    private boolean isPriorityMode = false;
    private String packageName = null;
    private String className = null;
    private Intent intent = null;
    private Context context = null;
    private String label = null;


    /**
     * MFP_SYNC is chosen for apps that declare a priority function in their metadata or are the
     * legacy entry package, and MFP_ASYNC for all others; getId gives the number that is logged.
     */
    public enum PriAppType {
        MFP_SYNC(0),
        MFP_ASYNC(1);

        private final int id;

        private PriAppType(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Checks the cached common setting again whenever the intent key changes. A change to the
     * label key alone is ignored, so a new label reaches the cache only with the next intent
     * change.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                String key) {
            Log.i(TAG, "onSharedPreferenceChanged() key :" + key);

            if (PREFERENCE_KEY_INTENT.equals(key)) {
                checkSharedPref(sharedPreferences);
            }
        }
    };

    private PriorityMode(Context context) {
        Log.i(TAG, "PriorityMode()");

        // Keeps the application context, because the singleton later uses it for preferences,
        // package queries, dialogs and broadcasts.
        this.context = context.getApplicationContext();

        SharedPreferences preferences = null;
        preferences = context.getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_MULTI_PROCESS);

        // The first check runs before the listener is registered, so any reset it writes is not
        // delivered to this listener.
        checkSharedPref(preferences);

        preferences.registerOnSharedPreferenceChangeListener(prefListener);
    }

    /**
     * Must run before any getInstance call, which throws IllegalStateException until it has run; a
     * null context throws IllegalArgumentException.
     */
    public static void initInstance(Context context) {
        if (context == null) {
            throw new IllegalArgumentException();
        }
        mInstance = new PriorityMode(context);
    }

    public static PriorityMode getInstance() {
        if (mInstance == null) {
            throw new IllegalStateException();
        }
        return mInstance;
    }

    /**
     * The per-user branch parses the entry's stored URI and classifies its package. Any failure,
     * such as a missing map entry or component, is caught and falls through to the cached common
     * type.
     */
    public PriAppType getType(eSettingsTarget target) {
        if (target == eSettingsTarget.TARGET_COMMON_OR_CURRENTUSER
                && isUserPrioritySettingExists()) {
            try {
                long entryId = AuthManager.getInstance().getEntryId();
                Intent priAppIntent = Intent.parseUri(
                        mUserCustomizeIntentUriMap.get(entryId), 0);
                String packageName = priAppIntent.getComponent()
                        .getPackageName();
                return checkPriAppType(packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mType;
    }

    private void setType(PriAppType type) {
        mType = type;
    }

    /**
     * Examples: a package whose metadata has a priority function string gives MFP_SYNC; the legacy
     * entry package without that metadata also gives MFP_SYNC; any other package, including one
     * that is not installed, gives MFP_ASYNC.
     */
    private PriAppType checkPriAppType(String packageName) {
        PriAppType type = PriAppType.MFP_ASYNC;
        String pri_function = getPriorityFunction(context, packageName);
        if (pri_function != null) {
            type = PriAppType.MFP_SYNC;
        } else if (PACKAGE_NAME.equals(packageName)) {
            type = PriAppType.MFP_SYNC;
        }

        Log.i(TAG, "chackPriAppType package:" + packageName + ", type:" +
                type.getId() + ", priorityFunction:" + pri_function);
        return type;
    }

    /**
     * Cached common type, set only through setType at the end of checkSharedPref.
     */
    private PriAppType mType = PriAppType.MFP_ASYNC;
    /**
     * Per-user intent URIs keyed by entry id. Every writer updates this map together with the
     * label map, and readers require both keys to be present.
     */
    private ConcurrentHashMap<Long, String> mUserCustomizeIntentUriMap = new ConcurrentHashMap<Long, String>();
    private ConcurrentHashMap<Long, String> mUserCustomizeLabelMap = new ConcurrentHashMap<Long, String>();
    /**
     * One-shot request, set elsewhere and consumed by showAclErrorDialogAsNecessary.
     */
    private boolean mIsNeedShowAclErrorDialog = false;
    /**
     * Entry ids whose per-user setting came from setOverRideUserPrioritySetting. A non-empty list
     * is the only way isUserPrioritySettingEnable can return true.
     */
    private CopyOnWriteArrayList<Long> mOverRideUserPrioritySettingEntryIdList = new CopyOnWriteArrayList<Long>();
    /**
     * Builds the cached common fields from preferences in three stages: parse the stored URI,
     * check that the target exists and is allowed, then set the mode, label and type. Both failure
     * stages reset the stored setting to defaultIntent and also set the cached fields directly, so
     * the cache holds the launcher at once.
     */
    private void checkSharedPref(SharedPreferences sharedPreferences) {
        Log.i(TAG, "checkSharedPref()");

        String checkString = defaultIntent.toUri(0);
        // Default label, kept when the URI parses but no name is stored.
        String name = context.getString(R.string.all_apps_home_button_label);

        // Get intent uri
        String uri = sharedPreferences.getString(PREFERENCE_KEY_INTENT, URI_ERROR);
        boolean isError = URI_ERROR.equals(uri);
        boolean isIllegal = false;
        if (!isError) {
            try {
                intent = Intent.parseUri(uri, 0);
                // A URI without a component is treated like unparsable text, because the package
                // and class are needed for the existence check below.
                if (intent.getComponent() == null) {
                    throw new URISyntaxException(uri, "no component");
                }
                packageName = intent.getComponent().getPackageName();
                className = intent.getComponent().getClassName();

                name = sharedPreferences.getString(PREFERENCE_KEY_NAME, name);
            } catch (URISyntaxException e) {
                isIllegal = true;
            }
        }

        // Check error and activity
        if (isError || isIllegal) {
            Log.w(TAG, "intent uri is error or illegal. isError=" + isError
                    + " isIllegal=" + isIllegal);

            resetPriorityApp(eSettingsTarget.TARGET_FORCE_COMMON_SETTING, context);
            intent = defaultIntent;
            packageName = LAUNCHER;
            className = "com.android.launcher2.Launcher";
            name = context.getString(R.string.all_apps_home_button_label);
        }

        Log.i(TAG, "PriorityMode:"
                + packageName + " " + className + " " + name);

        boolean exist = false;
        PackageManager manager = context.getPackageManager();
        // The target exists only if a MAIN/LAUNCHER activity matches both its package and its
        // class. An installed package whose stored class is not a launcher activity fails this
        // check.
        Intent launchIntent = new Intent(Intent.ACTION_MAIN, null);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> list = manager.queryIntentActivities(launchIntent, 0);

        if (list != null) {
            for (ResolveInfo info : list) {
                if (info.activityInfo != null) {
                    if (packageName.equals(info.activityInfo.packageName)
                            && className.equals(info.activityInfo.name)) {
                        exist = true;
                        break;
                    }
                }
            }
        }

        // if PriorityApp is Legacy, set check OK
        if (PACKAGE_NAME.equals(packageName)) {
            exist = true;
        }

        // if Priapp is launcher, set check OK
        if (LAUNCHER.equals(packageName)) {
            exist = true;
        }

        // if exclude package
        boolean isExcludePackage = false;
        // The exclude check comes after the existence overrides, so a listed package is reset even
        // if it is the legacy entry package.
        if (PriorityAppRegisterReceiver.getExcludePackageList().contains(packageName)) {
            isExcludePackage = true;
        }

        // Check result
        if (!exist || isExcludePackage) {
            Log.w(TAG, "check NG. exists=" + exist
                    + ",isExcludePackage=" + isExcludePackage);
            resetPriorityApp(eSettingsTarget.TARGET_FORCE_COMMON_SETTING, context);
            intent = defaultIntent;
            packageName = LAUNCHER;
            className = "com.android.launcher2.Launcher";
            name = context.getString(R.string.all_apps_home_button_label);
        }

        // Set infomation
        if (LAUNCHER.equals(packageName)) {
            isPriorityMode = false;
        } else {
            isPriorityMode = true;
        }
        // The type is derived again from metadata on every run rather than stored in preferences.
        label = name;
        setType(checkPriAppType(packageName));
        Log.i(TAG, "PriorityApp Info:: isPriorityMode:" + isPriorityMode + ", packageName:" + packageName +
                ", className:" + className + ", label:" + label + ", type:" + mType);
    }

    /**
     * The per-user result is true unless the entry's app is the launcher package; any error falls
     * back to the cached common flag.
     */
    public boolean isPriorityMode(eSettingsTarget target) {
        if (target == eSettingsTarget.TARGET_COMMON_OR_CURRENTUSER
                && isUserPrioritySettingExists()) {
            try {
                long entryId = AuthManager.getInstance().getEntryId();
                Intent priAppIntent = Intent.parseUri(
                        mUserCustomizeIntentUriMap.get(entryId), 0);
                String packageName = priAppIntent.getComponent()
                        .getPackageName();
                return !LAUNCHER.equals(packageName);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isPriorityMode;
    }

    /**
     * The per-user label comes straight from the label map; for override entries it is the fixed
     * placeholder set in setOverRideUserPrioritySetting.
     */
    public String getPriAppName(eSettingsTarget target) {
        if (target == eSettingsTarget.TARGET_COMMON_OR_CURRENTUSER
                && isUserPrioritySettingExists()) {
            try {
                long entryId = AuthManager.getInstance().getEntryId();
                return mUserCustomizeLabelMap.get(entryId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return label;
    }

    /**
     * Returns a new Intent on each call, parsed from the per-user URI or copied from the cached
     * one, so callers can add flags and extras without changing the cached intent. It returns null
     * only when the common intent has never been set.
     */
    public Intent getPriorityAppCopyIntent(eSettingsTarget target) {
        if (target == eSettingsTarget.TARGET_COMMON_OR_CURRENTUSER
                && isUserPrioritySettingExists()) {
            try {
                long entryId = AuthManager.getInstance().getEntryId();
                return Intent.parseUri(
                        mUserCustomizeIntentUriMap.get(entryId), 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return (null == intent) ? null : new Intent(intent);
    }

    public String getPriPackageName(eSettingsTarget target) {
        if (target == eSettingsTarget.TARGET_COMMON_OR_CURRENTUSER
                && isUserPrioritySettingExists()) {
            try {
                long entryId = AuthManager.getInstance().getEntryId();
                Intent priAppIntent = Intent.parseUri(
                        mUserCustomizeIntentUriMap.get(entryId), 0);
                return priAppIntent.getComponent().getPackageName();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return packageName;
    }

    /**
     * Starts the current priority app, per-user or common, and reports the outcome. id is a
     * request id: legacy apps receive it as REQUEST_ID, and other apps get an OK result broadcast
     * after the start. An NG broadcast goes out whenever the ACL check fails, with or without an
     * id. The FunctionKeyService refusing state is cleared on every exit except when a legacy app
     * was given a request id.
     */
    public void startPriorityActivity(String id, String reason) {
        Log.i(TAG, "startPriorityActivity");
        Intent priAppIntent = getPriorityAppCopyIntent(eSettingsTarget.TARGET_COMMON_OR_CURRENTUSER);
        // Refusing is cleared on this early exit too, because the cleanup at the end is not
        // reached.
        if (priAppIntent == null) {
            Log.e(TAG, "intent is null");
            FunctionKeyService.setRefusing(false);
            return;
        }
        Log.i(TAG, "intent[" + priAppIntent.toUri(0) + "]");

        // Ignore only this starting (between starting activity and finishing
        // activity)
        boolean isSetRefusingFlag = false;

        try {

            // REORDER_TO_FRONT brings an existing activity of the app forward instead of stacking
            // a new one; NEW_TASK is required because the start uses the application context
            // rather than an activity.
            priAppIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            priAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            priAppIntent.putExtra("request_rsn", "PRIORITY_APP");
            priAppIntent.putExtra("priority_app_rsn", reason);

            // In case of PriorityApp is legacy, set request id.
            if (id != null
                    && PACKAGE_NAME.equals(priAppIntent.getComponent()
                            .getPackageName())) {
                priAppIntent.putExtra("REQUEST_ID", id);
                priAppIntent.putExtra("IS_JOB_STOP_CLOSING",
                        LauncherModel.isAllJobStopScreenClosing());

                // Ignore starting activity until finish activity.
                isSetRefusingFlag = true;
            }

            LauncherApplication launcherApp = (LauncherApplication) context
                    .getApplicationContext();

            // The ACL check reads the priority intent again rather than using priAppIntent, and it
            // runs after the extras above have been added; when it refuses, nothing is started.
            if (!checkPriorityModeSetting()) {
                AclErrorDialog.getInstance().show(context);
                Log.i(TAG, "send PRIORITY_APP_START_RESULT result=NG.");
                Intent sendIntent = new Intent(INTENT_PRIORITY_APP_START_RESULT);
                sendIntent.putExtra(INTENT_KEY_START_RESULT, INTENT_VALUE_NG);
                context.sendBroadcast(sendIntent);
                Launcher.sendPriorityAppStartResultWhenLogin(context,
                        INTENT_VAL_START_RESULT_WHEN_LOGIN_FAILED);
                if (!isSetRefusingFlag) {
                    FunctionKeyService.setRefusing(false);
                }
                return;
            }
            if (launcherApp != null) {
                // check job stop request
                Launcher launcher = launcherApp.getLauncher();
                if (launcher != null) {
                    // The launcher decides whether this package needs the stop button blocked and,
                    // if so, starts its timer; this step is skipped when no Launcher is attached.
                    final boolean blocking = launcher.judgeNeedBlockStopBtn(priAppIntent.getComponent().getPackageName(), context);

                    if (blocking) {
                        launcher.startBlockingStopBtnTimer();
                    }
                }

                LauncherModel model = launcherApp.getModel();
                // With the panel off, the start carries a reason and a do-not-count-up flag, and
                // the static flag is raised for later readers of isPanelOffPriorityAppStart.
                if (model != null && model.isPanelOff()) {
                    priAppIntent.putExtra(INTENT_KEY_START_REASON, REASON_IN_PANELOFF);
                    priAppIntent.putExtra(INTENT_KEY_DO_NOT_COUNT_UP, true);
                    setIsPanelOffPriorityAppStart(true);
                }
                launcherApp.startActivityNoDelay(context, priAppIntent);
            }
            // Legacy apps already have the id in their intent and get no OK broadcast here.
            if (id != null
                    && !PACKAGE_NAME.equals(priAppIntent.getComponent()
                            .getPackageName())) {
                Log.i(TAG, "send PRIORITY_APP_START_RESULT result=OK.");
                Intent sendIntent = new Intent(INTENT_PRIORITY_APP_START_RESULT);
                sendIntent.putExtra(INTENT_KEY_START_RESULT, INTENT_VALUE_OK);
                context.sendBroadcast(sendIntent);
                Launcher.sendPriorityAppStartResultWhenLogin(context,
                        INTENT_VALUE_OK);
           }

            // Announces the component and the full intent after every start that passed the ACL
            // check.
            Intent startActivityInfo = new Intent(LAUNCHER);
            startActivityInfo.setAction("com.android.launcher.action.START_ACTIVTY_INFO");
            startActivityInfo.putExtra("COMPONENT_NAME", priAppIntent.getComponent());
            startActivityInfo.putExtra("Intent", priAppIntent);
            context.sendBroadcast(startActivityInfo);
            Log.i(TAG, "send startActivityInfo");
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "", e);
        } catch (SecurityException e) {
            Log.e(TAG, "", e);
        }

        // Reset refusing flag
        if (!isSetRefusingFlag) {
            FunctionKeyService.setRefusing(false);
        }
    }

    /**
     * Checks whether the current priority app may still be used and acts when it may not. For a
     * legacy entry, the launcher's display-priority-app timer is run at once. For another app
     * limited to fax, scan or printer, the setting is reset when the model says the app is not
     * boot-visible, and if a priority app was active, the app after the reset is started with a
     * new request id.
     */
    public void justifyPriorityApp(Context context) {
        boolean isTargetPackage = true;

        PriorityMode pri = PriorityMode.getInstance();
        Intent priAppIntent = pri.getPriorityAppCopyIntent(eSettingsTarget.TARGET_COMMON_OR_CURRENTUSER);
        if (priAppIntent == null) {
            Log.i(TAG, "justifyPriorityApp " + "PriorityAppIntent is null.");
            return;
        }

        LauncherApplication app = (LauncherApplication) context.getApplicationContext();
        LauncherModel model = app.getModel();
        Launcher launcher = app.getLauncher();
        if (model == null) {
            Log.i(TAG, "justifyPriorityApp " + "LauncherModel is null.");
            return;
        }

        // check activity
        String checkPackageName = priAppIntent.getComponent().getPackageName();
        Log.i(TAG, "justifyPriorityApp " + "priapp:" + checkPackageName);
        if (PACKAGE_NAME.equals(checkPackageName)) {
            // The defaults of -1 and -100 mark an absent type or icon code.
            int type = priAppIntent.getIntExtra(PriorityMode.INTENT_KEY_TYPE, -1);
            int icon_code = priAppIntent.getIntExtra(PriorityMode.INTENT_KEY_ICON_CODE, -100);
            Log.i(TAG, "type = " + type + ", iconCode=" + icon_code);

            // Legacy types 4 and 5, type 2 with icon code 25 or 26, and a priority app that has
            // already booted are left alone; any other legacy entry, including one without a type
            // extra, triggers the timer.
            if ((type != 4)
             && (type != 5)
             && !((type == 2) && ((icon_code == 25) || icon_code == 26))
             && !BootShortcutManager.getInstance().isBootedPriorityApp(context)) {
                Log.i(TAG, "justifyPriorityApp " + "reset PriApp setting(legacy).");
                if (launcher != null) {
                    launcher.runDisplayPriorityAppTimerNow();
                }
                else {
                    Log.i(TAG, "justifyPriorityApp " + "no launcher.");
                }
            }
        }
        else {
            // Apps without limit-function metadata count as target packages, except for the one
            // hard-coded package, which is given the printer limit.
            String reqFunc = LauncherModel.getLimitFunc(context, checkPackageName);

            // SimplePrinter is treated as a print function app.
            if (reqFunc == null) {
                if ("jp.co.ricoh.advop.simpleprinter".equals(checkPackageName)) {
                    reqFunc = "limit_func_printer";
                }
            }

            // contains matches substrings, so a limit string that includes any of the three names
            // qualifies.
            if (reqFunc != null && (reqFunc.contains("limit_func_fax") || reqFunc.contains("limit_func_scan")
                    || reqFunc.contains("limit_func_printer"))) {
                isTargetPackage = model.isBootVisibleApp(reqFunc, checkPackageName);
            }

            if (!isTargetPackage) {
                Log.i(TAG, "justifyPriorityApp " + "reset PriApp setting.");

                // Whether a priority app is active is read before the reset, and the restart
                // happens only in that case. The request id is the launcher's package name
                // followed by the current milliseconds, and it is registered with the model before
                // the start.
                boolean isActive = model.isPriorityAppActive(context);
                resetPriorityApp(eSettingsTarget.TARGET_COMMON_OR_CURRENTUSER, context);
                if (isActive) {
                    String requestId = app.getPackageName() + System.currentTimeMillis();
                    model.addPriorityAppRequestIdList(requestId);
                    pri.startPriorityActivity(requestId, null);
                }
            }
        }
    }

    /**
     * A per-user save needs isUserPrioritySettingEnable and an entry id above 0; with a lower id
     * nothing is saved at all and the common setting stays unchanged. A forced target, or a
     * per-user setting that is not enabled, writes the shared preference instead.
     */
    public void savePriAppSetting(eSettingsTarget target, Context context, Intent intent, String label) {
        Log.i(TAG, "savePriAppSetting target:" + target + " label:" + label);
        if (target == eSettingsTarget.TARGET_COMMON_OR_CURRENTUSER
                && isUserPrioritySettingEnable()) {
            try {
                long entryId = AuthManager.getInstance().getEntryId();
                if (entryId > 0) {
                    String priAppIntentUri = intent.toUri(0);
                    mUserCustomizeIntentUriMap.put(entryId, priAppIntentUri);
                    mUserCustomizeLabelMap.put(entryId, label);
                    // The maps are updated first, so the per-user value takes effect in this
                    // process even when saveUserPrioritySettings writes no files.
                    saveUserPrioritySettings(priAppIntentUri, label, entryId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            savePriAppSettingCommon(context, intent, label);
        }
    }

    /**
     * Writes the intent URI and the label in one commit, then broadcasts CHANGE_PRIORITY_APP with
     * the same extras as the GET_PRIORITY_APP reply.
     */
    private static void savePriAppSettingCommon(Context context, Intent intent, String label) {
        String uri = intent.toUri(0);
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFERENCE_KEY_INTENT, uri);
        editor.putString(PREFERENCE_KEY_NAME, label);
        editor.commit();

        Intent changIntent = new Intent(INTENT_CHANGE_PRIORITY_APP);
        Bundle bundle = new Bundle();
        setPriorityAppExtras(context, intent, bundle);
        setIgnoreControllerResetSettingExtras(context, intent, bundle);
        changIntent.putExtras(bundle);
        context.sendBroadcast(changIntent);

        Log.i(TAG, "send CHANGE_PRIORITY_APP" + bundle.toString());
    }

    /**
     * Full variant: besides type, info_0 and icon code, it adds the package, the class and the
     * authentication flag.
     */
    public static void setPriorityAppExtras(Context context, Intent intent, Bundle bundle) {
        setPriorityAppExtras(context, intent, bundle, false);
    }
    
    /**
     * Fills type, info_0 and icon code from one of two sources: the intent's own extras when it is
     * a legacy entry, otherwise the app's priority-function metadata. With forCtlDispChangeReq
     * set, only those three values are written. The intent must have a component, because both
     * names are read from it before any check.
     */
    public static void setPriorityAppExtras(Context context, Intent intent, Bundle bundle, boolean forCtlDispChangeReq) {
        int type = -1;
        int info_0 = -1;
        int icon_code = -1;

        String packageName = intent.getComponent().getPackageName();
        String className = intent.getComponent().getClassName();
        if (PACKAGE_NAME.equals(packageName)) {
            type = intent.getIntExtra(INTENT_KEY_TYPE, -1);
            info_0 = intent.getIntExtra(INTENT_KEY_INFO_0, -1);
            icon_code = intent.getIntExtra(INTENT_KEY_ICON_CODE, -1);
        } else {
            String function = getPriorityFunction(context, packageName);
            String num = null;

            if (function != null) {
                // The metadata is either "function" or "function,number". Example: "sdkj,7" gives
                // function "sdkj" and num "7"; "copy" leaves num null; anything after a second
                // comma is ignored.
                String[] split = function.split(",");
                function = split[0];
                if (split.length >= 2) {
                    num = split[1];
                }
            }

            Log.i(TAG, "PriorityMode:" + function + " num=" + num);

            // Set AppInfo to bundle
            LegacyAppInfo legacyInfo = sFunctionMap.get(function);
            // No metadata (function null) or an unknown word falls back to HOME: type 1, info_0
            // -1, icon -1.
            if (legacyInfo == null) {
                legacyInfo = LegacyAppInfo.HOME;
            }

            type = legacyInfo.getType();
            info_0 = legacyInfo.getInfo0();
            icon_code = legacyInfo.getIconCode();
            // For SDKJ, info_0 is the number: "sdkj,7" gives type 5, info_0 7 and icon 13. Without
            // a number, parseInt(null) throws NumberFormatException, which rewrites the common
            // setting to the launcher and reports the HOME values.
            if (FUNCTION_SDKJ.equals(function)) {
                try {
                    info_0 = Integer.parseInt(num);
                } catch (NumberFormatException e) {
                    resetPriorityAppCommon(context);
                    type = LegacyAppInfo.HOME.getType();
                    info_0 = LegacyAppInfo.HOME.getInfo0();
                    icon_code = LegacyAppInfo.HOME.getIconCode();
                }
            }
        }

        // The authentication need is computed for both variants but stored only in the full one.
        String requiredFunction = IndividualInfo.getRequiredFunction(context, intent);
        boolean needAuthentication = ((LauncherApplication) context.getApplicationContext())
                .getModel().needAuthenticationForLogoutState(requiredFunction, intent);
        bundle.putInt(INTENT_KEY_TYPE, type);
        bundle.putInt(INTENT_KEY_INFO_0, info_0);
        bundle.putInt(INTENT_KEY_ICON_CODE, icon_code);
        if (!forCtlDispChangeReq) {
            bundle.putString(INTENT_KEY_PACKAGE_NAME, packageName);
            bundle.putString(INTENT_KEY_CLASS_NAME, className);
            bundle.putBoolean(INTENT_KEY_NEED_AUTHENTICATION,
                    needAuthentication);
        }
    }

    /**
     * The ignore key is left out entirely when the intent has no component, so readers must handle
     * its absence.
     */
    public static void setIgnoreControllerResetSettingExtras(Context context, Intent intent,
            Bundle bundle) {
        ComponentName cn = intent.getComponent();
        String packageName = null;
        if (cn == null) {
            Log.i(TAG, "componentName=null");
        } else {
            packageName = cn.getPackageName();
            boolean ignoreReset = getIgnoreControllerResetSetting(context, packageName);
            bundle.putBoolean(INTENT_IGNORE_CONTROLLER_RESET, ignoreReset);
        }
    }

    /**
     * Resets only the shared preference, whatever per-user setting exists, and broadcasts the
     * change like any other common save.
     */
    public static void resetPriorityAppCommon(Context context) {
        Log.i(TAG, "resetPriorityAppCommon");
        savePriAppSettingCommon(context, defaultIntent, context.getString(R.string.all_apps_home_button_label));
    }

    /**
     * Saves defaultIntent with the launcher label through savePriAppSetting, so the target decides
     * whether the per-user setting or the common one is reset.
     */
    public void resetPriorityApp(eSettingsTarget target, Context context) {
        Log.i(TAG, "resetPriorityApp");
        savePriAppSetting(target, context, defaultIntent, context.getString(R.string.all_apps_home_button_label));
    }

    /**
     * Returns the priority-function metadata string of an installed package, or null when the
     * package is not found, has no metadata or lacks the key; callers treat null as no function.
     */
    public static String getPriorityFunction(Context context, String packageName) {
        String function = null;

        PackageManager manager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = manager.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NamedNotFoundException PriorityMode#getPriorityFunction", e);
        }
        if (applicationInfo == null) {
            Log.e(TAG, "applicationInfo is null PriorityMode#getPriorityFunction");
        } else if (applicationInfo.metaData == null) {
            Log.e(TAG, "applicationInfo.metadata is null PriorityMode#getPriorityFunction");
        } else {
            function = applicationInfo.metaData.getString(META_DATA_PRIORITY_FUNCTION);
            Log.i(TAG, "getPriorityFunction package=" + packageName + " " + function);
        }

        return function;
    }

    /**
     * Same lookup as getPriorityFunction, giving false whenever the package, its metadata or the
     * key is missing.
     */
    public static boolean getIgnoreControllerResetSetting(Context context, String packageName) {
        boolean ignoreReset = false;

        PackageManager manager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = manager.getApplicationInfo(packageName,
                    PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NamedNotFoundException PriorityMode#getIgnoreControllerResetSetting", e);
        }
        if (applicationInfo == null) {
            Log.e(TAG, "applicationInfo is null PriorityMode#getIgnoreControllerResetSetting");
        } else if (applicationInfo.metaData == null) {
            Log.e(TAG, "applicationInfo.metadata is null PriorityMode#getIgnoreControllerResetSetting");
        } else {
            ignoreReset = applicationInfo.metaData.
                    getBoolean(META_DATA_IGNORE_CONTROLLER_RESET, false);
            Log.i(TAG, "getIgnoreControllerResetSetting package=" + packageName + " " + ignoreReset);
        }

        return ignoreReset;
    }

    public static boolean isPanelOffPriorityAppStart() {
        return sIsPanelOffPriorityAppStart;
    }

    /**
     * Static, so the value is shared by all callers; startPriorityActivity raises it and other
     * code reads or lowers it.
     */
    public static void setIsPanelOffPriorityAppStart(boolean isPanelOffPriorityAppStart) {
        Log.i(TAG, "setIsPanelOffPriorityAppStart: " + isPanelOffPriorityAppStart);
        sIsPanelOffPriorityAppStart = isPanelOffPriorityAppStart;
    }

    /**
     * Reads the stored common URI as text, without parsing or validation.
     */
    public String getCommonPriorityAppIntentUri(Context context) {
        String uri = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_MULTI_PROCESS)
                .getString(PREFERENCE_KEY_INTENT, "");
        Log.i(TAG, "getCommonPriorityAppIntentUri, intent=" + uri);
        return uri;
    }

    /**
     * appId is stored as given as the intent URI. res only reports that the preferences were
     * written: a value that fails to parse is still saved, and just no broadcast is sent. Unlike
     * savePriAppSettingCommon, this broadcast carries no ignore-controller-reset extra.
     */
    public boolean setCommonPriorityApp(Context context, String appId, String appLabel) {
        Log.i(TAG, "setCommonPriorityApp appLabel:" + appLabel + ", appId :" + appId);
        boolean res = false;
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_MULTI_PROCESS);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(PREFERENCE_KEY_INTENT, appId);
            editor.putString(PREFERENCE_KEY_NAME, appLabel);
            editor.commit();
            res = true;
            try {
                Intent changIntent = new Intent(INTENT_CHANGE_PRIORITY_APP);
                Bundle bundle = new Bundle();
                Intent priAppIntent = Intent.parseUri(appId, 0);
                setPriorityAppExtras(context, priAppIntent, bundle);
                changIntent.putExtras(bundle);
                context.sendBroadcast(changIntent);
                Log.i(TAG, "send CHANGE_PRIORITY_APP" + bundle.toString());
            } catch (URISyntaxException e) {
                Log.i(TAG, "Failed to send PriorityApp:" + appId, e);
            }
        }
        return res;
    }

    /**
     * Checks the common setting only: if its package is missing from the installed package list,
     * the common setting is reset to the launcher.
     */
    public void onPackageRemoved(Context context) {
        Log.i(TAG, "onPackageRemoved");
        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }
        eSettingsTarget target = eSettingsTarget.TARGET_FORCE_COMMON_SETTING;
        List<String> packageList = LauncherModel.getInstalledPackageNameList(context);
        String priPackageName = getPriPackageName(target);
        if (!packageList.contains(priPackageName)) {
            Log.i(TAG, "reset priority app");
            resetPriorityApp(target, context);
        }
    }

    /**
     * Resets the common setting when LauncherModel reports that its app needs the HDD.
     */
    public void onReceiveHddDisconnectEvent(Context context) {
        Log.i(TAG, "onRcvHddDisconnect");
        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }
        eSettingsTarget target = eSettingsTarget.TARGET_FORCE_COMMON_SETTING;
        String priPackageName = getPriPackageName(target);
        if (LauncherModel.isNeedHddApp(context, priPackageName)) {
            Log.i(TAG, "reset priority app (HDD)");
            resetPriorityApp(target, context);
        }
    }

    public boolean isPriorityAppNeedHdd(Context context, eSettingsTarget target) {
        String priPackageName = getPriPackageName(target);
        return LauncherModel.isNeedHddApp(context, priPackageName);
    }

    /**
     * True unless AuthManager marks the current priority intent, per-user or common, as disabled.
     */
    public boolean checkPriorityModeSetting() {
        Log.i(TAG, "[call]checkPriorityModeSetting");
        Intent priorityAppIntent = getPriorityAppCopyIntent(eSettingsTarget.TARGET_COMMON_OR_CURRENTUSER);
        return !AuthManager.getInstance().isDisableApp(priorityAppIntent);
    }

    /**
     * Shows the dialog once and clears the request, so later calls do nothing until
     * setIsNeedShowAclErrorDialog(true) is called again.
     */
    public void showAclErrorDialogAsNecessary() {
        Log.d(TAG, "showAclErrorDialogAsNecessary:mIsNeedDispAclErrorDialog=" + mIsNeedShowAclErrorDialog);
        if (mIsNeedShowAclErrorDialog) {
            AclErrorDialog.getInstance().show(context, false);
            setIsNeedShowAclErrorDialog(false);
        }
    }

    public void setIsNeedShowAclErrorDialog(boolean isNeedShowAclErrorDialog) {
        Log.d(TAG, "setIsNeedShowAclDialog:mIsNeedShowAclErrorDialog->" + isNeedShowAclErrorDialog);
        mIsNeedShowAclErrorDialog = isNeedShowAclErrorDialog;
    }

    public static boolean sIsPanelOffPriorityAppStart = false;
    private static final String CONTENT_AUTHORITY = "jp.co.ricoh.advop.personalization.provider";
    /**
     * Base of the per-user file URIs built by getFile and setFile.
     */
    private static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);
    private static final String FILE_LABEL = "priAppLabel";
    private static final String FILE_INTENTURI = "priAppIntentUri";
    /**
     * Returns false, so loadUserPrioritySettings and saveUserPrioritySettings do no file work, and
     * isUserPrioritySettingEnable can be true only through override entries.
     */
    public static boolean isUserPrioritySettingSupportedAsGeneralFunction() {
        return false;
    }
    /**
     * All three must hold: user customizing is on, a user is logged in, and either general support
     * with no package asking to disable, or at least one override entry. The override list is not
     * matched against the current entry id.
     */
    private boolean isUserPrioritySettingEnable() {
        boolean res = LauncherModel.getUserCustomizeSettings(context)
                && AuthManager.getInstance().getCurrentState() == AuthManager.AuthState.USER_LOGIN
                && ((isUserPrioritySettingSupportedAsGeneralFunction()
                                && sUserCustomizeDisablePackageList.size() == 0)
                    || mOverRideUserPrioritySettingEntryIdList.size() > 0);
        Log.i(TAG, "isUsrPriSetOk res:" + res
                + " cmn:" + LauncherModel.getUserCustomizeSettings(context)
                + " Auth:" + AuthManager.getInstance().getCurrentState()
                + " over:" + mOverRideUserPrioritySettingEntryIdList.size()
                + " gen:" + isUserPrioritySettingSupportedAsGeneralFunction()
                + " disable:" + sUserCustomizeDisablePackageList.size()
                );
        return res;
    }

    /**
     * Both maps must hold the current entry id. The label entry counts too, which
     * setOverRideUserPrioritySetting provides with its placeholder label.
     */
    private boolean isUserPrioritySettingExists() {
        long entryId = AuthManager.getInstance().getEntryId();
        boolean res = isUserPrioritySettingEnable()
                && mUserCustomizeIntentUriMap.containsKey(entryId)
                && mUserCustomizeLabelMap.containsKey(entryId);
        Log.i(TAG, "isUsrPriSetExt res:" + res
                + " entryId:" + entryId
                + " intentOk:" + mUserCustomizeIntentUriMap.containsKey(entryId)
                + " labelOk:" + mUserCustomizeLabelMap.containsKey(entryId)
                );
        return res;
    }

    /**
     * On success both maps get the entry's values; if either file fails, both entries for that id
     * are removed, so the maps stay paired.
     */
    public boolean loadUserPrioritySettings(long entryId) {
        boolean res = false;
        if (isUserPrioritySettingSupportedAsGeneralFunction()
                && entryId != -1 && LauncherModel.getUserCustomizeSettings(context)) {
            StringBuffer priAppIntentUri = new StringBuffer();
            StringBuffer priAppLabel = new StringBuffer();
            boolean isIntentOk = getFile(priAppIntentUri, FILE_INTENTURI,
                    entryId);
            boolean isLableOk = getFile(priAppLabel, FILE_LABEL, entryId);
            if (isIntentOk && isLableOk) {
                mUserCustomizeIntentUriMap.put(entryId,
                        priAppIntentUri.toString());
                mUserCustomizeLabelMap.put(entryId, priAppLabel.toString());
            } else {
                mUserCustomizeIntentUriMap.remove(entryId);
                mUserCustomizeLabelMap.remove(entryId);
            }
            res = isIntentOk && isLableOk;
        }
        return res;
    }

    /**
     * Validates the URI by parsing it and discards the result, so a parse failure only leaves res
     * false. The finally block does the bookkeeping in every case: a valid URI for an entry id
     * above 0 is stored with a placeholder label and its id recorded; otherwise all override
     * entries, for every id, are removed from both maps and the list is cleared. Example:
     * override(5, uri) then override(-1, null) drops entry 5.
     */
    public boolean setOverRideUserPrioritySetting(long entryId,
            String userCustomizePriorityFuncId) {
        boolean res = false;
        try {
            if (entryId != -1
                    && !TextUtils.isEmpty(userCustomizePriorityFuncId)
                    && LauncherModel.getUserCustomizeSettings(context)) {
                Intent.parseUri(userCustomizePriorityFuncId, 0);
                res = true;
            }
        } catch (Exception e) {
            // invalid uri: not overridden
        } finally {
            Log.i(TAG, "setOverRideUserPrioritySetting"
                    + " entryId:" + entryId
                    + " override:" + res
                    + " userCustomizePriorityFuncId:" + userCustomizePriorityFuncId);
            if (entryId > 0 && res) {
                if (!mOverRideUserPrioritySettingEntryIdList.contains(entryId)) {
                    mOverRideUserPrioritySettingEntryIdList.add(entryId);
                }
                mUserCustomizeIntentUriMap.put(entryId,
                        userCustomizePriorityFuncId);
                mUserCustomizeLabelMap.put(entryId,
                        "overridedUserPriorityApp");
            } else {
                for (long removeEntryId : mOverRideUserPrioritySettingEntryIdList) {
                    mUserCustomizeIntentUriMap.remove(removeEntryId);
                    mUserCustomizeLabelMap.remove(removeEntryId);
                }
                mOverRideUserPrioritySettingEntryIdList.clear();
            }
        }
        return res;
    }

    /**
     * Reads one per-entry file from the content provider and appends it to buf, keeping what buf
     * already holds. Example: getFile(buf, FILE_LABEL, 42) opens the base URI with path
     * priAppLabel and query entryId=42&location=emmc. A BUSY IllegalStateException waits 500 ms
     * and retries with no limit; an interrupted wait, or any other failure, ends with false.
     */
    private boolean getFile(StringBuffer buf, String file, long entryId) {
        long time_start = System.currentTimeMillis();
        Log.i(TAG, "getFile started. file:" + file + " entryId:" + entryId);
        boolean result = false;
        Uri.Builder builder = BASE_CONTENT_URI.buildUpon().appendPath(file);
        builder.appendQueryParameter(QUERY_ENTRYID, String.valueOf(entryId));
        builder.appendQueryParameter(QUERY_LOCATION, QUERY_LOCATION_EMMC);
        Uri uri = builder.build();
        InputStream in = null;
        ByteArrayOutputStream out = null;
        while (true) {
            // set when the provider was busy and the read is tried again
            boolean retry = false;
            try {
                in = new BufferedInputStream(context.getContentResolver()
                        .openInputStream(uri));
                // A null stream from the resolver gives false without an exception.
                if (null != in) {
                    out = new ByteArrayOutputStream();
                    byte[] data = new byte[1024];
                    int len;
                    while ((len = in.read(data)) > 0) {
                        out.write(data, 0, len);
                    }
                    // The bytes are decoded with the platform default charset, the same charset
                    // setFile uses through content.getBytes().
                    buf.append(new String(out.toByteArray()));
                    result = true;
                }
            } catch (IllegalStateException e) {
                if ("BUSY".equals(e.getMessage())) { // workaround
                    try {
                        Thread.sleep(500);
                        retry = true;
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                        e.printStackTrace();
                    }
                } else {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.i(TAG, "getFile finished. result:" + result + " file:" + file + " entryId:" + entryId +  " time:" + (System.currentTimeMillis() - time_start) +"msec content:" + buf);
            if (!retry) {
                return result;
            }
        }
    }

    /**
     * Both files are attempted even if the first fails; the result is true only when both succeed,
     * and false at once while general support is off.
     */
    private boolean saveUserPrioritySettings(String priAppIntentUri,
            String label, long entryId) {
        boolean res = false;
        if (isUserPrioritySettingSupportedAsGeneralFunction()) {
            boolean isIntentOk = setFile(priAppIntentUri, FILE_INTENTURI,
                    entryId);
            boolean isLableOk = setFile(label, FILE_LABEL, entryId);
            res = isIntentOk && isLableOk;
        }
        return res;
    }

    /**
     * Copies content into the provider's output stream for the file, using the same URI shape and
     * BUSY retry as getFile. result becomes true once the bytes are handed to the buffered stream,
     * and closing it in finally flushes them to the provider.
     */
    private boolean setFile(String content, String file, long entryId) {
        long time_start = System.currentTimeMillis();
        Log.i(TAG, "setFile started. file:" + file + " entryId:" + entryId + " content:" + content);
        boolean result = false;
        Uri.Builder builder = BASE_CONTENT_URI.buildUpon().appendPath(file);
        builder.appendQueryParameter(QUERY_ENTRYID, String.valueOf(entryId));
        builder.appendQueryParameter(QUERY_LOCATION, QUERY_LOCATION_EMMC);
        Uri uri = builder.build();
        InputStream in = null;
        OutputStream out = null;
        while (true) {
            // set when the provider was busy and the write is tried again
            boolean retry = false;
            try {
                in = new BufferedInputStream(new ByteArrayInputStream(
                        content.getBytes()));
                out = new BufferedOutputStream(context.getContentResolver()
                        .openOutputStream(uri));
                if (null != in && null != out) {
                    byte[] data = new byte[1024];
                    int len;
                    while ((len = in.read(data)) > 0) {
                        out.write(data, 0, len);
                    }
                    result = true;
                }
            } catch (IllegalStateException e) {
                if ("BUSY".equals(e.getMessage())) { // workaround
                    try {
                        Thread.sleep(500);
                        retry = true;
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                        e.printStackTrace();
                    }
                } else {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.i(TAG, "setFile finished. result:" + result + " file:" + file + " entryId:" + entryId +  " time:" + (System.currentTimeMillis() - time_start) +"msec");
            if (!retry) {
                return result;
            }
        }
    }
}
