/*
 * Edits one of three function-key slots, chosen by the ITEMNUM extra (1 to 3). It shows the label
 * of the app assigned to the slot and a display text the user can edit, and it sends
 * FunctionKeyService an event whenever the slot's URI or text key changes. onCreate binds the
 * slot's keys and XML screen. onResume and the change listener both call updateDisplayPreference
 * to redraw from storage, and the select entry opens a separate selection activity. The URI and
 * text live in the "function_key" file, while the assigned package and intent are read from a
 * per-slot file named function_key_appN.
 */
package com.android.launcher2.functionkey;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.MenuItem;

import com.android.launcher.R;
import com.android.launcher2.LauncherApplication;
import com.android.launcher2.SmartAssist;
import com.android.launcher2.SmartAssist.ScreenType;
import com.android.launcher2.priorityapp.pref.MachineShortcutInfo;
import com.android.launcher2.priorityapp.pref.MachineShortcutManager;

import java.util.List;

/**
 * FunctionKey preference activity class.
 */
public class FuncKeyItemPreferenceActivity extends PreferenceActivity {
    /** Tag name for log. */
    protected static final String TAG = "FuncKeyItem";
    /** Intent action for selecting the function app. */
    private static final String INTENT_START_SELECTFUNC = "com.android.launcher.FUNCTION_KEY_SELECT_SETTING";
    /** Category: FuncKey Item 1. */
    private static final String FUNC1_SELECT_KEY = "func0_select";
    /** Category: FuncKey Item 2. */
    private static final String FUNC2_SELECT_KEY = "func1_select";
    /** Category: FuncKey Item 3. */
    private static final String FUNC3_SELECT_KEY = "func2_select";
    /**
     * Carries the slot number 1 to 3; it is read in onCreate and passed on unchanged to the
     * selection activity.
     */
    private static final String EXTRA_ITEM_NUM = "ITEMNUM";
    /**
     * Per-slot preference file names that hold the "package" and "intent" of the assigned app;
     * slot N maps to function_key_appN.
     */
    private static final String PREF_FUNCKEY_APP1 = "function_key_app1";
    private static final String PREF_FUNCKEY_APP2 = "function_key_app2";
    private static final String PREF_FUNCKEY_APP3 = "function_key_app3";
    int mPrefId;
    int mLayoutId;
    /**
     * Slot-specific state set once in onCreate, so every later method works only on the chosen
     * slot's keys and preferences.
     */
    Preference mFuncSelect;
    EditTextPreference mFuncText;
    String mFuncUriKey;
    String mFuncAppPref;
    String mFuncTextKey;
    
    /**
     * Reacts only to the current slot's URI and text keys in the "function_key" file. Other keys,
     * including the "pref_changed" flag written by sendPreferenceChange, are ignored, so that
     * write does not loop back here.
     */
    private OnSharedPreferenceChangeListener mListener = new OnSharedPreferenceChangeListener() {        
        @Override
        public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
            Log.i(TAG, "Change Pref:" + key);
            if (key.equals(mFuncUriKey) || key.equals(mFuncTextKey)) {
                updateDisplayPreference();
                sendPreferenceChange();
            }
        }

    };
    
    /**
     * {@inheritDoc}.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        Log.i(TAG,"onCreate");
        super.onCreate(savedInstanceState);

        // Must come before addPreferencesFromResource so the inflated preferences read from and
        // persist into the "function_key" file that updateDisplayPreference and mListener also
        // use.
        getPreferenceManager().setSharedPreferencesName(
                "function_key");
        
        ActionBar actionbar = getActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);

        // A missing extra gives -1, which falls to the invalid branch. Slot keys are zero-based
        // while the number is one-based: prefId 2 uses func1_uri, func1_text and
        // function_key_app2.
        int prefId = getIntent().getIntExtra(EXTRA_ITEM_NUM, -1);
        //Reference items in order Item1,Item2,Item3
        if ( 1 == prefId ) {
            addPreferencesFromResource(R.xml.functionkey1);
            mFuncUriKey = "func0_uri";
            mFuncSelect = findPreference(FUNC1_SELECT_KEY);
            mFuncAppPref = PREF_FUNCKEY_APP1;
            mFuncTextKey = "func0_text";
            mFuncText = (EditTextPreference)findPreference(mFuncTextKey);
        } else if (2 == prefId) {
            addPreferencesFromResource(R.xml.functionkey2);
            mFuncUriKey = "func1_uri";
            mFuncSelect = findPreference(FUNC2_SELECT_KEY);
            mFuncAppPref = PREF_FUNCKEY_APP2;
            mFuncTextKey = "func1_text";
            mFuncText = (EditTextPreference)findPreference(mFuncTextKey);
        } else if (3 == prefId) {
            addPreferencesFromResource(R.xml.functionkey3);
            mFuncUriKey = "func2_uri";
            mFuncSelect = findPreference(FUNC3_SELECT_KEY);
            mFuncAppPref = PREF_FUNCKEY_APP3;
            mFuncTextKey = "func2_text";
            mFuncText = (EditTextPreference)findPreference(mFuncTextKey);
        } else {
            Log.e(TAG, "Invalid Function Number.");
            finish();
            return;
        }
        //Register listener for selected function app 
        mFuncSelect.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            
            @Override
            public boolean onPreferenceClick(Preference pref) {
                Intent intent = new Intent(INTENT_START_SELECTFUNC);
                // The captured slot number tells the selection activity which slot to assign.
                intent.putExtra(EXTRA_ITEM_NUM, prefId);
                LauncherApplication app = (LauncherApplication)getApplicationContext();
                app.startActivityNoDelay(FuncKeyItemPreferenceActivity.this, intent);
                // Returning false leaves the click unhandled, so the preference's default click
                // handling still runs after the selection activity is started.
                return false;
            }
        
        });
        //Register key change listener
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(mListener);
    }
    

    /**
     * {@inheritDoc}.
     */
    @Override
    public void onResume() {
        // Redrawing on every resume picks up an assignment made through the selection activity,
        // because the per-slot app file it relates to is not watched by mListener.
        super.onResume();
        Log.d(TAG, "onResume");
        //display preference from current stored resources
        updateDisplayPreference();
        SmartAssist.getInstance().registerHelpInfo(getApplicationContext(), ScreenType.SETTINGS);
    }
    
    /**
     * {@inheritDoc}.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause");
        SmartAssist.getInstance().unregisterHelpInfo(getApplicationContext());
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        //No preference screen exists when finished for an invalid function number
        if (getPreferenceScreen() != null) {
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(mListener);
        }
    }
    
    
    /**
     * update preference display by current storaged values.
     */
    private void updateDisplayPreference() {
        // Reads the same file the screen is bound to, so the commit below notifies mListener.
        SharedPreferences pref = getSharedPreferences(
                "function_key", Context.MODE_PRIVATE);
        //get display text.
        String funcText = pref.getString(mFuncTextKey, "");
        // setText also persists the value, but writing back the value just read leaves the file
        // unchanged.
        mFuncText.setText(funcText);
        mFuncText.setSummary(funcText);
        //get assigned application info.
        SharedPreferences prefApp = getSharedPreferences(mFuncAppPref, Context.MODE_MULTI_PROCESS);
        
        String packageName = prefApp.getString("package", "");
        String intent = prefApp.getString("intent", "");
        
        // A slot stored as "NOASSIGN" shows an empty summary.
        String appName = getApplicationLabel(packageName, intent);
        
        mFuncSelect.setSummary(appName);
        
        //Disable display text, when applications are not assigned. 
        if ("".equals(pref.getString(mFuncUriKey, ""))) {
            Log.i(TAG, "Change display text to empty by No Apps assignment.");
            SharedPreferences.Editor edit = pref.edit();
            edit.putString(mFuncTextKey, "");
            edit.commit();
            
            mFuncText.setEnabled(false);
        } else {
            mFuncText.setEnabled(true);
        }
    }
    

    /**
     * {@inheritDoc}.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The action bar's up arrow, enabled in onCreate, just closes this screen; other items get
        // the default handling.
        boolean result;
        switch (item.getItemId()) {
        case android.R.id.home:
            finish();
            result = true;
            break;

        default:
            result = super.onOptionsItemSelected(item);
            break;
        }
        return result;
    }
    
    /**
     * notify preference change to service.
     */
    private void sendPreferenceChange() {
        // Commits a "pref_changed" flag into the "function_key" file synchronously before starting
        // FunctionKeyService with event 11, so the flag is stored before the service request goes
        // out. The flag value never varies, so after the first time the commit changes no key.
        Log.i(TAG, "notify FuncKey Settings changed");
        SharedPreferences pref_funckey = getSharedPreferences("function_key", Context.MODE_PRIVATE);
        pref_funckey.getString("dest", "NONE");
        //Set preference changed info:
        Log.i(TAG, "add changed flag on Preference.");
        SharedPreferences.Editor edit_funckey = pref_funckey.edit();
        edit_funckey.putString("pref_changed", "changed");
        edit_funckey.commit();
        //send change preference
        Intent intent = new Intent(this, FunctionKeyService.class);
        intent.putExtra("event", 11);
        startService(intent);
    }
    
    /** Get application label from package.
     * @param packageName package name
     * @param intent intent data
     * @return Application Label text from package name.
     * */
    private String getApplicationLabel(String packageName, String intent) {
        // Resolves a label in three steps. The "NOASSIGN" marker gives an empty string. A launcher
        // activity whose package equals packageName gives its label. Otherwise the machine
        // shortcut list is searched for an entry whose intent URI equals the stored intent string,
        // and an empty string is returned if nothing matches.
        Log.i(TAG,"getApplicationLabel()");
        
        if (packageName.equals("NOASSIGN")){
            return "";
        }

        // Get all standard applications (including Launcher Applications)
        Intent intentForApps = new Intent();
        intentForApps.setAction(Intent.ACTION_MAIN);
        intentForApps.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = getPackageManager();
        // Flag 0 returns all matching activities; a package with several launcher activities
        // yields the label of whichever comes first in this list.
        List<ResolveInfo> activities = pm.queryIntentActivities(intentForApps, 0);

        //Check standard applications, only Launcher Applications
        for (ResolveInfo ri : activities) {
            // Incomplete entries are skipped so the package comparison below cannot dereference
            // null.
            if (ri == null || ri.activityInfo == null
                    || ri.activityInfo.applicationInfo == null
                    || ri.activityInfo.name == null){
                continue;
            }
            if (packageName.equals(ri.activityInfo.packageName)) {
                Log.i(TAG, "Found: Standard App");
                return ri.loadLabel(pm).toString();
            }
        }
        
        //Check Legacy application(and MachineApp)
        Log.i(TAG, "Founding Legacy App: " + intent);
        
        List<MachineShortcutInfo> list = MachineShortcutManager.getInstance()
                .getList();
        // Matching compares URI strings exactly, so an entry matches only if the stored intent has
        // the same toUri(0) form.
        for (MachineShortcutInfo info : list) {
            String nameID = info.getNameID();
            Log.i(TAG, "nameID: "+ nameID + ", uri:" + info.getIntent().toUri(0));
            //Check registered uri equal current function
            if (intent.equals(info.getIntent().toUri(0))) {
                //Check SDK AppicationList or Legacy(MachineApp)
                if (nameID == null) {
                    //Get from SDK application
                    Log.i(TAG, "Found SDK App");
                    return info.getName();
                } else {
                    //Get from Legacy(MachineApp)
                    PackageManager mng = getPackageManager();
                    // The label is a string resource named nameID in a fixed external package. If
                    // that package is absent or the name is unknown (getIdentifier returns 0, so
                    // getString throws), the exception is logged and the loop moves on to the next
                    // shortcut.
                    try {
                        Resources r = mng
                                .getResourcesForApplication("jp.co.ricoh.advop.legacyappmanager");
                        if (r != null) {
                            int id = r.getIdentifier(nameID, "string",
                                    "jp.co.ricoh.advop.legacyappmanager");
                            Log.i(TAG, "Found Legacy id:" + id);
                            return r.getString(id);
                        } else {
                            Log.w(TAG, "Resource is null");
                            return "";
                        }
                    } catch (NameNotFoundException e) {
                        Log.i(TAG, "MachineApp NotFound. nameId:" + nameID
                                + ", exception:" + e.toString());
                    } catch (Resources.NotFoundException e) {
                        Log.w(TAG, "MachineApp NotFound. nameId:" + nameID
                                + ", exception:" + e.toString());
                    }
                }
            }
            
        }
        
        //No assigns application
        
        Log.i(TAG, "Application Not found");

        return "";
    }    
}
