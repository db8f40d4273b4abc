/*
 * Holds the state of the three function-key slots and builds the list of apps that may be assigned
 * to them. initialize first copies each per-key intent URI from function_key_appN into the
 * matching func<i>_uri of the function_key file. It then reads the enabled flag and each slot's
 * text and URI into IndividualInfo entries, turning the URI into a launch intent and icon.
 * getFunctionList returns a no-assignment row, launcher activities that pass isExcludePackage, and
 * machine shortcuts whose labels may be looked up in another package's resources.
 * saveDefaultSetting clears the enabled flag and every slot in function_key.
 */
package com.android.launcher2.functionkey;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.Log;

import com.android.launcher.R;
import com.android.launcher2.IndividualInfo;
import com.android.launcher2.LauncherApplication;
import com.android.launcher2.LauncherModel;
import com.android.launcher2.OemInfoManager;
import com.android.launcher2.functionkey.FuncKeySelectActivity.ShortcutInfo;
import com.android.launcher2.priorityapp.pref.MachineShortcutInfo;
import com.android.launcher2.priorityapp.pref.MachineShortcutManager;
import com.android.launcher2.priorityapp.pref.PriorityAppPreferenceActivity;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The information for function keys.
 */
public class FunctionKeyInfo {

    private static final String TAG = "Launcher.FunctionKeyInfo";

    public static final String PREF_FUNCKEY = "function_key";
    public static final String FUNC_ENABLE_KEY = "enabled";
    public static final String KEY_PREFIX = "func";
    public static final String KEY_POST_URI = "_uri";
    public static final String KEY_POST_TEXT = "_text";
    /**
     * Slot keys are zero-based: FUNC1_URI_KEY is "func0_uri", the same key the loops build as
     * KEY_PREFIX + i + KEY_POST_URI.
     */
    public static final String FUNC1_URI_KEY = KEY_PREFIX + "0" + KEY_POST_URI;
    public static final String FUNC2_URI_KEY = KEY_PREFIX + "1" + KEY_POST_URI;
    public static final String FUNC3_URI_KEY = KEY_PREFIX + "2" + KEY_POST_URI;

    public static final String FUNC1_TEXT_KEY = KEY_PREFIX + "0" + KEY_POST_TEXT;
    public static final String FUNC2_TEXT_KEY = KEY_PREFIX + "1" + KEY_POST_TEXT;
    public static final String FUNC3_TEXT_KEY = KEY_PREFIX + "2" + KEY_POST_TEXT;

    /**
     * Loops over slots use this count, while the FUNCn constants and syncFuncKeyUri cover exactly
     * three slots, so the numbers must change together.
     */
    public static final int FUNC_KEY_COUNT = 3;

    public static final String PREF_CHANGED = "pref_changed";

    /**
     * The same per-key file names that FuncKeySelectActivity writes to.
     */
    public static final String PREF_FUNCKEY_APP1 = "function_key_app1";
    public static final String PREF_FUNCKEY_APP2 = "function_key_app2";
    public static final String PREF_FUNCKEY_APP3 = "function_key_app3";

    /**
     * Keys inside each per-key file: the label, package name and intent URI of the chosen app.
     */
    public static final String FUNC_NAME_KEY = "name";
    public static final String FUNC_PACKAGE_KEY = "package";
    public static final String FUNC_INTENT_KEY = "intent";

    /**
     * Package name of the no-assignment row; FuncKeySelectActivity stores an empty label and URI
     * when it is chosen.
     */
    public static final String NOASSIGN_PACKAGE = "NOASSIGN";

    public static final String DESTINATION_KEY = "dest";
    public static final String FAX_AVAILABLE_STR = "faxAvailable";
    public static final String FAX_AVAILABLE_KEY = FAX_AVAILABLE_STR;
    /**
     * Names of boolean extras read from the boot intent in isExcludePackage; a package in a
     * matching group is kept only when its extra is true.
     */
    private static final String ICON_CODE_FAX = "4";
    private static final String ICON_CODE_FAX_COOP = "10";
    private static final String ICON_CODE_FAX_OTHER = "31";
    private static final String ICON_CODE_PRINTER = "3";
    private static final String ICON_CODE_SCAN = "5";

    /**
     * Packages that are never offered for assignment, checked first in isExcludePackage before any
     * other visibility test.
     */
    @SuppressWarnings("serial")
    private static final List<String> excludeList = Collections.unmodifiableList(
            new ArrayList<String>() {
                {
                    add("jp.co.ricoh.advop.manual");
                    add("com.android.settings");
                    add("jp.co.ricoh.advop.settingsroot");
                    add("com.android.gallery");
                    add("com.android.gallery3d");
                    add("com.cooliris.media");
                    add("jp.co.ricoh.advop.simpleauth");
                }
            });

    // Function key enabled
    public boolean isEnabled = false;

    // function key information
    public final IndividualInfo[] individualInfo = new IndividualInfo[FUNC_KEY_COUNT];

    /**
     * Default Constructor
     * @param context the context
     */
    public FunctionKeyInfo(Context context) {
        initialize(context);
    }

    /**
     * Reads the Shared Preferences and stores them in the Function Key Info
     * @param context the context
     */
    public void initialize(Context context) {
        long start = SystemClock.uptimeMillis();
        context.getSharedPrefsFile(PREF_FUNCKEY);
        // MODE_MULTI_PROCESS makes the preferences reload values written by another process.
        SharedPreferences shpref = context.getApplicationContext().getSharedPreferences(FunctionKeyInfo.PREF_FUNCKEY,
                Context.MODE_MULTI_PROCESS);
        isEnabled = shpref.getBoolean(FUNC_ENABLE_KEY, false);

        // Store in function key information as reading Shared Preferences.
        for( int i=0; i<FUNC_KEY_COUNT; i++ ){
            // Runs before the slot is read, so func<i>_uri has been overwritten with the per-key
            // file's intent URI by the time it is fetched below.
            syncFuncKeyUri(context, i);
            individualInfo[i] = new IndividualInfo();
            String uri = shpref.getString(KEY_PREFIX + i + KEY_POST_URI, "");
            individualInfo[i].text = shpref.getString(KEY_PREFIX + i + KEY_POST_TEXT, "");
            // Empty slots keep their text but get no funcId, intent or icon. A URI that fails to
            // parse still sets funcId but leaves launchIntent and the icon unset.
            if (uri != null && !"".equals(uri)) {
                individualInfo[i].funcId = FunctionKeySetting.convertToFuncId(uri);
                Log.i(TAG, "initialize. keyID=" + i + ". funcId=" + individualInfo[i].funcId);
                try {
                    Intent intent = Intent.parseUri(uri, 0);
                    individualInfo[i].launchIntent = intent;
                    individualInfo[i].loadIconFromIntent(context, intent);
                } catch (URISyntaxException e) {
                }
            }
        }
        long end = SystemClock.uptimeMillis();
        Log.i(TAG, "initialize(" + (end - start) + "ms)");
    }

    /**
     * Overwrites the setting with default.
     * @param context the context
     */
    public static void saveDefaultSetting(Context context) {
        SharedPreferences shpref = context.getApplicationContext().getSharedPreferences(FunctionKeyInfo.PREF_FUNCKEY,
                Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = shpref.edit();
        editor.putBoolean(FUNC_ENABLE_KEY, false);
        for (int i = 0; i < FUNC_KEY_COUNT; i++) {
            // Putting null removes the key, so later reads return their defaults, such as "" in
            // initialize. The per-key function_key_app files are not touched, so the next
            // initialize copies their intent URIs back into func<i>_uri.
            editor.putString(KEY_PREFIX + i + KEY_POST_URI, null);
            editor.putString(KEY_PREFIX + i + KEY_POST_TEXT, null);
        }
        editor.commit();
    }

    /**
     * Gets the list of applications which can Assign to a Function Key App as ShortCutList.
     *
     * @param context the context
     * @param app instance of LauncherApplication.
     * @return the list of applications assignable to function key
     */
    public static List<ShortcutInfo> getFunctionList(Context context, LauncherApplication app) {
        Log.i(TAG,"getFunctionList start.");
        List<ShortcutInfo> sList = new ArrayList<ShortcutInfo>();

        // Android apps come first, then machine shortcuts; the caller sorts the combined list
        // afterwards.
        getAndroidAppList(context, app, sList);
        getMachineAppList(context, sList);
        return sList;
    }


    /**
     * Getter for app list
     * @param context the context
     * @param app instance of LauncherApplication
     * @param sList the list of ShortcutInfo objects
     */
    private static void getAndroidAppList(Context context, LauncherApplication app, final List<ShortcutInfo> sList) {
        if (sList == null) {
            Log.e(TAG,"ERR getAndroidAppList sList=null.");
        } else {
            // Application Search Condition
            Intent queryIntent = new Intent();
            queryIntent.setAction(Intent.ACTION_MAIN);
            queryIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            PackageManager pm = context.getPackageManager();
            final List<ResolveInfo> resolveInfos = pm.queryIntentActivities(queryIntent, 0);
            // When the query returns null, not even the no-assignment row is added and only
            // machine shortcuts follow.
            if (resolveInfos == null) {
                Log.i(TAG, "getAndroidAppList resolveInfos is null");
            } else {
                //add NOASSIGN
                ShortcutInfo noassign = new ShortcutInfo(
                        context.getString(R.string.funckey_app_noassign),
                        NOASSIGN_PACKAGE, "", null);
                // The no-assignment row is always added ahead of the apps, and the caller's
                // comparator later keeps it first.
                sList.add(noassign);

                for (final ResolveInfo resolveInfo : resolveInfos) {
                    // Entries missing activity or application data are skipped because their
                    // package and class names are needed to build the intent.
                    if (resolveInfo == null
                            || resolveInfo.activityInfo == null
                            || resolveInfo.activityInfo.applicationInfo == null
                            || resolveInfo.activityInfo.name == null ) {
                        continue;
                    }

                    String label = resolveInfo.loadLabel(pm).toString();
                    String packageName = resolveInfo.activityInfo.packageName;
                    String className = resolveInfo.activityInfo.name;
                    // Skips this launcher's own PriorityAppPreferenceActivity so it cannot be
                    // assigned to a key.
                    if (className.equals(PriorityAppPreferenceActivity.class.getName())
                            && packageName.equals(context.getPackageName())) {
                        continue;
                    }
                    Log.i(TAG, "getAndroidAppList: packageName=" + packageName);
                    // Apps get a null icon, so their rows show only the label.
                    if (!isExcludePackage(app, packageName)) {
                        ShortcutInfo shortCutInfo = new ShortcutInfo(label, packageName, className, null);
                        sList.add(shortCutInfo);
                    }
                }
            }
        }
    }

    /**
     * Gets the Machine applications.
     *
     * @param context the context
     * @param sList the S list
     */
    private static void getMachineAppList(Context context, List<ShortcutInfo> sList) {
        if (sList == null) {
            Log.e(TAG, "ERR getMachineAppList sList=null.");
        } else {
            // Machine shortcuts are added without the exclusion checks that apply to launcher
            // apps.
            List<MachineShortcutInfo> list = MachineShortcutManager.getInstance().getList();
            for (MachineShortcutInfo info : list) {
                String label = info.getName();
                Drawable icon = info.getIcon();
                Intent intent = info.getIntent();

                String nameId = info.getNameID();
                // The do/while(false) lets break skip the relabel step when there is no name id;
                // the entry is still added below with its own name.
                do{
                    if (nameId == null) {
                        break;
                    }
                    PackageManager packageManager = context.getPackageManager();
                    Resources resources = null;
                    try {
                        // Looks up the name id as a string resource of another installed package.
                        // If that package is missing, or the id resolves to 0 so that getString
                        // throws, the exception is caught and the original label is kept.
                        resources = packageManager.getResourcesForApplication("jp.co.ricoh.advop.legacyappmanager");
                        if (resources != null) {
                            int id = resources.getIdentifier(nameId, "string", "jp.co.ricoh.advop.legacyappmanager");
                            Log.i(TAG, "id:" + id);
                            String newLabel = resources.getString(id);
                            Log.i(TAG, "getMachineAppList nameId:" + nameId + ", label:" + label + "->" + newLabel);
                            label = newLabel;
                        } else {
                            Log.w(TAG, "getMachineAppList failed. resources:null , nameId:" + nameId + ", label:" + label);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        Log.i(TAG, "getMachineAppList failed.  nameId:" + nameId + ", label:" + label + ", exception:" + e.toString());
                    } catch (Resources.NotFoundException e) {
                        Log.w(TAG, "getMachineAppList failed.  nameId:" + nameId + ", label:" + label + ", exception:" + e.toString());
                    }
                } while(false);

                // Machine entries carry their own intent and icon but no package name, so rows for
                // them are checked by intent URI.
                ShortcutInfo shortCutInfo = new ShortcutInfo(label, intent, icon);
                sList.add(shortCutInfo);
            }
        }
    }

    /**
     * Returns true to drop a package. The order is: exclude list; a null application keeps the
     * package; HDD then OEM visibility; then boot-intent flags for the fax, scan, printer and
     * media groups. Packages in none of those groups keep isBoot true and are kept.
     */
    private static boolean isExcludePackage(LauncherApplication launcherApp, String packageName) {
        boolean result = true;
        if (excludeList.contains(packageName)) {
            Log.i(TAG, "isExcludePackage:exlude, packageName(contains excludeList):" + packageName);
        } else if (launcherApp == null) {
            result = false;
            Log.i(TAG, "isExcludePackage:launcherApp is null");
        } else {

            Context context = launcherApp.getApplicationContext();
            if (!LauncherModel
                    .isHddVisibleApp(context, packageName)) {
                Log.i(TAG,
                        "isExcludePackage:exlude package (HDD): "
                                + packageName);
            } else if (!OemInfoManager.getInstance().isOemVisibleApp(packageName)) {
                Log.i(TAG,
                        "isExcludePackage:exlude package (OEM): "
                                + packageName);
            } else {

                boolean isBoot = true;
                // When this is null, every package in the fax, scan and printer groups is dropped.
                Intent bootIntent = launcherApp.getModel().getBootIntetnt();
                // Fax packages are kept if any of three extras is true, tried in the order FAX,
                // FAX_COOP, FAX_OTHER; the later ones are read only while the result is still
                // false.
                if ("jp.co.ricoh.advop.simplefax".equals(packageName)
                        || "jp.co.ricoh.advop.smartfax".equals(packageName)) {
                    if (bootIntent != null) {
                        isBoot = bootIntent.getBooleanExtra(ICON_CODE_FAX, false);
                        if (isBoot == false) {
                            isBoot = bootIntent.getBooleanExtra(ICON_CODE_FAX_COOP, false);
                        }
                        if (isBoot == false) {
                            isBoot = bootIntent.getBooleanExtra(ICON_CODE_FAX_OTHER, false);
                        }
                    } else {
                        isBoot = false;
                    }
                }
                if ("jp.co.ricoh.advop.scanner".equals(packageName)
                 || "jp.co.ricoh.advop.scantome".equals(packageName)
                 || "jp.co.ricoh.advop.smartscanner".equals(packageName)) {
                    if (bootIntent != null) {
                        isBoot = bootIntent.getBooleanExtra(ICON_CODE_SCAN, false);
                    } else {
                        isBoot = false;
                    }
                }
                if ("jp.co.ricoh.advop.simpleprinter".equals(packageName)
                 || "jp.co.ricoh.advop.smartprtstoredjob".equals(packageName)) {
                    if (bootIntent != null) {
                        isBoot = bootIntent.getBooleanExtra(ICON_CODE_PRINTER, false);
                    } else {
                        isBoot = false;
                    }
                }

                if ("jp.co.ricoh.advop.mediaapp.appui".equals(packageName)
                        || "jp.co.ricoh.advop.mediaprint.appui".equals(packageName))  {
                    // Media packages are decided entirely by LauncherApplication.isMediaAppBooted,
                    // including when the boot intent is null.
                    isBoot = LauncherApplication.isMediaAppBooted(bootIntent);
                }

                if (isBoot == false) {
                    Log.i(TAG, "isExcludePackage:exlude, packageName(Boot):" + packageName);
                }
                // Excluded means not booted: with bootIntent carrying SCAN=false, a scanner
                // package gives isBoot false and a result of true.
                result = !isBoot;
            }

        }
        return result;
    }

    /**
     * Sync SharedPreferences(function key app) & SharedPreferences(function key setting)
     * @param context the context
     * @param id the id
     */
    private void syncFuncKeyUri(final Context context, int id) {
        Log.i(TAG, "importFuncKeyUri" + id);
        String uriKey = null;
        String appPrefKey = null;
        // Maps the zero-based slot id to its keys: id 0 becomes func0_uri and function_key_app1.
        // Any other id logs an error and changes nothing.
        if (id == 0) {
            uriKey = FUNC1_URI_KEY;
            appPrefKey = PREF_FUNCKEY_APP1;
        } else if (id == 1) {
            uriKey = FUNC2_URI_KEY;
            appPrefKey = PREF_FUNCKEY_APP2;
        } else if (id == 2) {
            uriKey = FUNC3_URI_KEY;
            appPrefKey = PREF_FUNCKEY_APP3;
        } else {
            Log.e(TAG, "syncFuncKeyUri() Invalid id.");
            return;
        }

        SharedPreferences funcKeySettingPref = context.getSharedPreferences(appPrefKey,
                Context.MODE_PRIVATE);
        // A slot that was never assigned reads "", so func<i>_uri is overwritten with an empty
        // string, which initialize treats as an empty slot.
        String uri = funcKeySettingPref
                .getString(FUNC_INTENT_KEY, "");
        Log.i(TAG, "id: " + id + "uri: " + uri);

        SharedPreferences pref = context.getSharedPreferences(PREF_FUNCKEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Only the URI is synced; func<i>_text keeps whatever FuncKeySelectActivity or
        // saveDefaultSetting last wrote.
        editor.putString(uriKey, uri);
        editor.commit();
    }
}
