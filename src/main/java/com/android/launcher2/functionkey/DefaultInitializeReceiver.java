/*
 * Keeps the launcher's function-key preferences in step with the machine destination, fax
 * availability and the home layout, driven by three broadcast actions. All paths share the
 * "function_key" preference set, whose keys "dest", "faxAvailable" and "pref_changed" carry state
 * between deliveries, plus "function_key_app1" to "function_key_app3", which hold per-key app
 * details. The fax broadcast may arrive before the destination is known; it then leaves
 * faxAvailable set to INIT, and the later destination broadcast applies the fax assignment. A
 * pref_changed value other than NONE suppresses default writes in the fax and layout paths. After
 * a change, FunctionKeyService is started so the key display refreshes.
 */
package com.android.launcher2.functionkey;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.android.launcher.R;
import com.android.launcher2.LauncherApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DefaultInitializeReceiver extends BroadcastReceiver {

    private static final String TAG = "DefaultInitializeReceiver";

    /**
     * Layout patterns for which function keys start disabled: isFunctionKeyEnableByDefault returns
     * false when the saved pattern is in this list or in LAYOUT_PATTERN_LP_MACHINE. Double-brace
     * initialization builds an anonymous ArrayList subclass, and the wrapper makes it read-only.
     */
    private static final List<String> LAYOUT_PATTERN_GRIFFIN_C2 = Collections
            .unmodifiableList(new ArrayList<String>() {
                {
                    add("dom");
                    add("default");
                }
            });

    private static final List<String> LAYOUT_PATTERN_LP_MACHINE = Collections
            .unmodifiableList(new ArrayList<String>() {
                {
                    add("lp_dom");
                    add("lp_exp");
                }
            });

    /** Intent action for the boot shortcut notification. */
    private static final String BOOT_SHORTCUT = "jp.co.ricoh.advop.legacyappmanager.action.BOOT_SHORTCUT";

    /** Key for fax available. */
    private static final String FAX_ICON_KEY = "4";

    /** Intent action notifying the machine destination. */
    private static final String NOTIFY_GET_DEST = "jp.co.ricoh.advop.settings2.NOTIFY_GET_DEST";

    /** FunctionKey preferences path. */
    private static final String FUNC_KEY_PREFS_PATH =
        "/data/data/com.android.launcher/shared_prefs/function_key.xml";

    /** Settings2 Provider authority. */
    private static final String AUTHORITY = "jp.co.ricoh.advop.settings2.settings2provider";
    public interface Settings2ProviderData {
        /** Contents URI. */
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + Settings2ProviderData.PATH);
        /** Path. */
        public static final String PATH = "data";
        /** Row id. */
        public static final String DATA__ID = "_id";
        /** Key. */
        public static final String DATA_KEY = "key";
        /** Value. */
        public static final String DATA_VALUE = "value";
        /** Machine destination key. */
        public static final String DATA_KEY_MACHINE_DESTINATION = "machine_destination";
        /** Dom. */
        public static final String MACHINE_DESTINATION_DOM = "0";

    }

    /**
     * Dispatches on the action string; each branch reads the preferences fresh, because state from
     * an earlier broadcast is kept only in the preference files.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive");
        String action = intent.getAction();
        if(BOOT_SHORTCUT.equals(action)) {
            Log.i(TAG, "receive " + BOOT_SHORTCUT);
            // A missing extra reads as false, so a broadcast without it changes nothing.
            boolean isFaxAvailable = intent.getBooleanExtra(FAX_ICON_KEY, false);
            Log.i(TAG, "fax available : " + isFaxAvailable);
            if(isFaxAvailable) {
                //判断preferences文件是否存在;
                File funckey_pref = new File(FUNC_KEY_PREFS_PATH);
                // The File object checked above points at the XML store behind this same
                // "function_key" preference set, so its absence means nothing has been committed
                // yet.
                SharedPreferences pref_funckey = context.getSharedPreferences("function_key", Context.MODE_PRIVATE);
                String preDest = pref_funckey.getString("dest", "NONE");//default value is NONE
                String prefChanged = pref_funckey.getString("pref_changed", "NONE");//default value is NONE
                // Any pref_changed value other than NONE means the user edited the keys, and their
                // settings win over the fax default.
                if (!prefChanged.equals("NONE")) {
                    Log.i(TAG, "functionkey preference changed by user.");
                } else if(!funckey_pref.exists() || preDest.equals("NONE")) {
                    // Destination not known yet: mark fax as pending initialization.
                    Log.i(TAG, "add fax available key into prefs.");
                    SharedPreferences.Editor edit_funckey = pref_funckey.edit();
                    // INIT is read later by the NOTIFY_GET_DEST branch, which performs the fax
                    // assignment once a destination has been stored.
                    edit_funckey.putString("faxAvailable", "INIT");
                    edit_funckey.commit();
                  } else {
                    //do update
                    if (Settings2ProviderData.MACHINE_DESTINATION_DOM.equals(preDest)) {
                        // Only the stored destination "0" gets the fax app on key 3; for example,
                        // a stored dest of "1" takes the EXP branch and writes nothing.
                        Log.i(TAG, "update functionkey3 settins ");
                        updateFunctionKey3Preference(context);
                        SharedPreferences.Editor edit_funckey = pref_funckey.edit();
                        // A value other than INIT keeps a later NOTIFY_GET_DEST from redoing the
                        // fax setup.
                        edit_funckey.putString("faxAvailable", "faxAvailable");
                        edit_funckey.commit();
                        updateFunctionKeyService(context);
                    } else {
                        Log.i(TAG, "EXP do nothing.");
                    }
                }
            }
      } else if(NOTIFY_GET_DEST.equals(action)) {
            Log.i(TAG, "receive " + NOTIFY_GET_DEST);
            // The empty string marks "no destination read": it stays empty if no provider has the
            // authority, the cursor is null or no row matches, and the check further down then
            // skips all work.
            String machineDest = "";
            PackageManager pm = context.getPackageManager();
            // Resolving the authority first avoids querying a provider that is not installed.
            ProviderInfo pi = pm.resolveContentProvider(Settings2ProviderData.CONTENT_URI.getAuthority(), 0);
            if (pi != null) {
                Cursor cursor = null;
                try {
                    // Query to database that contains machine destination.
                    cursor = context.getContentResolver().query(
                            Settings2ProviderData.CONTENT_URI,
                            null,
                            Settings2ProviderData.DATA_KEY + " LIKE '" + Settings2ProviderData.DATA_KEY_MACHINE_DESTINATION + "'",
                            null,
                            null);
                    // Only the first matching row's value is used.
                    if (cursor != null && cursor.moveToFirst()) {
                        machineDest = cursor.getString(cursor.getColumnIndex(Settings2ProviderData.DATA_VALUE));
                        Log.i(TAG, "machineDest=" + machineDest);
                    }
                } finally {
                    // Closing in finally releases the cursor even if reading the column throws.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }

            if ("".equals(machineDest)) {
                // If the receive intent before get destination from database.
                Log.w(TAG, "receive " + NOTIFY_GET_DEST + " before get dest from database.");
            } else {
                //判断preferences文件是否存在;
                SharedPreferences pref_funckey = context.getSharedPreferences("function_key", Context.MODE_PRIVATE);
                // The default here is empty, unlike NONE in the fax branch, so with no stored dest
                // any non-empty machineDest differs and forces initialization.
                String preDest = pref_funckey.getString("dest", "");//default value is empty
                String faxAvailable = pref_funckey.getString("faxAvailable", "NONE");//default value is NONE
                String prefChanged = pref_funckey.getString("pref_changed", "NONE");//default value is NONE
                File funckey_pref = new File(FUNC_KEY_PREFS_PATH);

                // Update machine destination from database to preference.
                if (!machineDest.equals(preDest) || !funckey_pref.exists()) {
                    //do init
                    Log.i(TAG, "init preferences for funckey");
                    // Rewrites defaults when the destination changed or the file is missing.
                    // Removing pref_changed discards the user's edits on a destination change, but
                    // the local prefChanged still holds the old value, so this delivery skips the
                    // fax step and the service refresh below.
                    SharedPreferences.Editor edit_funckey = pref_funckey.edit();
                    edit_funckey.putString("dest", machineDest);//changed pre_dest to current dest from settings provider
                    if (!prefChanged.equals("NONE")) {
                        edit_funckey.remove("pref_changed");
                    }
                    edit_funckey.commit();
                    //dom和exp的数据信息另存（function_key；function_key_app1；function_key_app2和function_key_app3）dom和exp有区别
                    if (Settings2ProviderData.MACHINE_DESTINATION_DOM.equals(machineDest)) {
                        // The DOM/EXP choice passed on is further narrowed inside
                        // createInitPreference by the layout pattern.
                        Log.i(TAG, "init for DOM");
                        createInitPreference(context, true);
                    } else {
                        Log.i(TAG, "init for EXP");
                        createInitPreference(context, false);
                    }
                }

                if (!prefChanged.equals("NONE")) {
                    Log.i(TAG, "functionkey preference changed by user.");
                } else {
                //判断preferences标志是否为INIT,addFaxAvailable跟着NOTIFY_GET_DEST后面（此时已经确认prefChanged 为NONE）
                if (faxAvailable.equals("INIT")) {
                    // Reached when the fax broadcast came first. For example, with machineDest "0"
                    // and faxAvailable INIT, DOM defaults are written, key 3 is switched to fax,
                    // and faxAvailable becomes "faxAvailable"; for any other destination only EXP
                    // defaults are written, but the flag is still set.
                    Log.i(TAG, "init funckey preferences after fax available received.");
                    //从settings2 provider数据库直接获取dest ,并update funckey preference
                    SharedPreferences.Editor edit_funckey = pref_funckey.edit();
                    edit_funckey.putString("dest", machineDest);
                    edit_funckey.commit();
                    if (Settings2ProviderData.MACHINE_DESTINATION_DOM.equals(machineDest)) {
                        Log.i(TAG, "init for DOM");
                        createInitPreference(context, true);
                        updateFunctionKey3Preference(context);
                    } else {
                        Log.i(TAG, "init for EXP");
                        createInitPreference(context, false);
                    }
                    // The flag is put only after the editor's earlier commit, so this commit
                    // carries this key and leaves the values from createInitPreference in place.
                    edit_funckey.putString("faxAvailable", "faxAvailable");//mark the fax key as initialized
                    edit_funckey.commit();
                }
                // Runs on every delivery with a known destination and no user change, whether or
                // not any preference was rewritten.
                updateFunctionKeyService(context);
                }
            }
        } else if ("com.android.launcher.action.INITIALIZE_LAYOUT_RESULT".equals(action)) {
            Log.i(TAG, "rcv INITIALIZE_LAYOUT_RESULT");
            SharedPreferences pref_funckey = context.getSharedPreferences("function_key", Context.MODE_PRIVATE);
            String prefChanged = pref_funckey.getString("pref_changed", "NONE");//default value is NONE
            // A missing extra defaults to 1 and is treated as failure, so only an explicit other
            // value, such as 0, reaches the disable check.
            int result = intent.getIntExtra("result", 1);
            if (result == 1) {
                Log.e(TAG, "home initialize failure");
            } else {
                // On success with no user edit, layout patterns in either list get the EXP
                // defaults, and the service is refreshed.
                if (!prefChanged.equals("NONE")) {
                    Log.i(TAG, "functionkey preference changed by user.");
                } else if (!isFunctionKeyEnableByDefault()) {
                    // disable function key
                    disableFunctionKey(context);
                }
            }
        } else {
            Log.e(TAG, "Receive unknown intent. :" + action);
        }
    }

    /**
     * Writes defaults into four preference files: "function_key" gets enabled plus three text/URI
     * pairs numbered func0 to func2, and app1 to app3 each get name, package and intent for keys 1
     * to 3. Keys not written here keep their old values.
     */
    private void createInitPreference(Context context, boolean isDom) {
        Log.i(TAG, "setting default preferences.");
        SharedPreferences pref_funckey = context.getSharedPreferences("function_key", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit_funckey = pref_funckey.edit();
        SharedPreferences pref_funckey1 = context.getSharedPreferences("function_key_app1", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit_funckey1 = pref_funckey1.edit();
        SharedPreferences pref_funckey2 = context.getSharedPreferences("function_key_app2", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit_funckey2 = pref_funckey2.edit();
        SharedPreferences pref_funckey3 = context.getSharedPreferences("function_key_app3", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit_funckey3 = pref_funckey3.edit();

        // DOM resources are used only when the destination is DOM and the layout enables keys by
        // default; a DOM machine on a listed layout pattern gets the EXP set.
        if (isDom && isFunctionKeyEnableByDefault()) {
            edit_funckey.putBoolean("enabled", context.getResources().getBoolean(R.bool.func_enabled_dom));
            edit_funckey.putString("func0_text", context.getString(R.string.func1_text_dom));
            edit_funckey.putString("func0_uri", context.getString(R.string.func1_uri_dom));
            edit_funckey.putString("func1_text", context.getString(R.string.func2_text_dom));
            edit_funckey.putString("func1_uri", context.getString(R.string.func2_uri_dom));
            edit_funckey.putString("func2_text", context.getString(R.string.func3_text_dom));
            edit_funckey.putString("func2_uri", context.getString(R.string.func3_uri_dom));
            //dom的数据信息另存：（function_key_app1；function_key_app2和function_key_app3）
            edit_funckey1.putString("name", context.getString(R.string.func1_text_dom));
            edit_funckey1.putString("package", context.getString(R.string.func1_package_dom));
            edit_funckey1.putString("intent", context.getString(R.string.func1_uri_dom));
            edit_funckey2.putString("name", context.getString(R.string.func2_text_dom));
            edit_funckey2.putString("package", context.getString(R.string.func2_package_dom));
            edit_funckey2.putString("intent", context.getString(R.string.func2_uri_dom));
            edit_funckey3.putString("name", context.getString(R.string.func3_text_dom));
            edit_funckey3.putString("package", context.getString(R.string.func3_package_dom));
            edit_funckey3.putString("intent", context.getString(R.string.func3_uri_dom));
        } else {
            edit_funckey.putBoolean("enabled", context.getResources().getBoolean(R.bool.func_enabled_exp));
            edit_funckey.putString("func0_text", context.getString(R.string.func1_text_exp));
            edit_funckey.putString("func0_uri", context.getString(R.string.func1_uri_exp));
            edit_funckey.putString("func1_text", context.getString(R.string.func2_text_exp));
            edit_funckey.putString("func1_uri", context.getString(R.string.func2_uri_exp));
            edit_funckey.putString("func2_text", context.getString(R.string.func3_text_exp));
            edit_funckey.putString("func2_uri", context.getString(R.string.func3_uri_exp));
            //exp的数据信息另存：（function_key_app1；function_key_app2和function_key_app3）
            edit_funckey1.putString("name", context.getString(R.string.func1_text_exp));
            edit_funckey1.putString("package", context.getString(R.string.func1_package_exp));
            edit_funckey1.putString("intent", context.getString(R.string.func1_uri_exp));
            edit_funckey2.putString("name", context.getString(R.string.func2_text_exp));
            edit_funckey2.putString("package", context.getString(R.string.func2_package_exp));
            edit_funckey2.putString("intent", context.getString(R.string.func2_uri_exp));
            edit_funckey3.putString("name", context.getString(R.string.func3_text_exp));
            edit_funckey3.putString("package", context.getString(R.string.func3_package_exp));
            edit_funckey3.putString("intent", context.getString(R.string.func3_uri_exp));
        }
        // Each file is committed separately and synchronously, so the four writes are not atomic
        // as a group.
        edit_funckey.commit();
        edit_funckey1.commit();
        edit_funckey2.commit();
        edit_funckey3.commit();
    }

    // Assigns the fax app to function key 3.
    private void updateFunctionKey3Preference(Context context) {
        //判断是否需要启用function key：根据布局信息
        if (!isFunctionKeyEnableByDefault()) {
            // Skipped for layout patterns in either list, where the EXP defaults already apply.
            Log.i(TAG, "updFunc3Pref skip: disable funckey by default");
        } else {

            Log.i(TAG, "updateFunctionKey3Preference");
            SharedPreferences pref_funckey = context.getSharedPreferences("function_key", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit_funckey = pref_funckey.edit();
            SharedPreferences pref_funckey3 = context.getSharedPreferences("function_key_app3", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit_funckey3 = pref_funckey3.edit();
            // Slot func2 is the zero-based third key and pairs with function_key_app3; enabled and
            // slots func0 and func1 are left untouched.
            edit_funckey.putString("func2_text", context.getString(R.string.func_text_fax_dom));
            edit_funckey.putString("func2_uri", context.getString(R.string.func_uri_fax_dom));
            edit_funckey3.putString("name", context.getString(R.string.func_text_fax_dom));
            edit_funckey3.putString("package", context.getString(R.string.func_package_fax_dom));
            edit_funckey3.putString("intent", context.getString(R.string.func_uri_fax_dom));

            edit_funckey.commit();
            edit_funckey3.commit();
        }
    }

    // Asks FunctionKeyService to refresh the key display after preferences changed.
    private void updateFunctionKeyService(Context context) {
        Log.i(TAG, "update functionkey display.");

        // The integer "event" extra is read by FunctionKeyService; startService delivers this
        // intent even if the service is already running.
        Intent service = new Intent(context, FunctionKeyService.class);
        service.putExtra("event", 11);
        context.startService(service);
    }

    /**
     * Does not write enabled=false directly: the EXP defaults are written, so whether the key ends
     * up disabled depends on R.bool.func_enabled_exp.
     */
    private void disableFunctionKey(Context context) {
        Log.i(TAG, "disable funcKey");
        // reset preferences to the EXP defaults
        createInitPreference(context, false);
        // update functionkey display and function key setting
        updateFunctionKeyService(context);
    }

    private boolean isFunctionKeyEnableByDefault() {
        // The saved pattern is compared with both lists; if the call returns the fallback string
        // passed here, it is in neither list and the result is true.
        String layoutPattern = LauncherApplication.getSavedLayoutPattern("layoutPatternNotInitialized");
        Log.i(TAG, "isFuncKeyEnableDef pat:" + layoutPattern);
        // For example, "dom" or "lp_exp" gives false and disables by default, while any pattern
        // outside both lists gives true.
        return !(LAYOUT_PATTERN_GRIFFIN_C2.contains(layoutPattern)
                || LAYOUT_PATTERN_LP_MACHINE.contains(layoutPattern));
    }
}
