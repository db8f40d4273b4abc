/*
 * Top-level function-key settings screen with an "enabled" preference and three entries, each
 * opening the per-slot item screen with ITEMNUM 1, 2 or 3. Preferences are bound to the
 * "function_key" file, and a listener on it sends FunctionKeyService event 11 whenever "enabled"
 * changes, while the item screens handle their own keys. The first entry is disabled when
 * HomekeyCustomManager reports itself enabled, checked once at creation.
 */
package com.android.launcher2.functionkey;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.MenuItem;

import com.android.launcher.R;
import com.android.launcher2.LauncherApplication;
import com.android.launcher2.SmartAssist;
import com.android.launcher2.SmartAssist.ScreenType;
import com.android.launcher2.customhomekey.HomekeyCustomManager;

/**
 * FunctionKey preference activity class.
 */
public class FuncKeyPreferenceActivity extends PreferenceActivity {
    /** Tag name for log. */
    protected static final String TAG = "FunctionKeyPref";
    /** Category: Item1 of FunctionKey. */
    private static final String PREF_FUNCKEY1 = "funckey1";
    /** Category: Item2 of FunctionKey. */
    private static final String PREF_FUNCKEY2 = "funckey2";
    /** Category: Item3 of FunctionKey. */
    private static final String PREF_FUNCKEY3 = "funckey3";
    /** Category: Enable FunctionKey. */
    private Preference mFuncKeyEnable;
    /**
     * Entries for the three slots; their click handlers differ only in the ITEMNUM they send.
     */
    private Preference mFuncKey1;
    private Preference mFuncKey2;
    private Preference mFuncKey3;
    /**
     * Opens the item screen; the slot number goes in the ITEMNUM extra, and that screen finishes
     * at once unless the number is 1 to 3.
     */
    private static final String INTENT_FUNCTIONKEYITEM = "com.android.launcher.FUNCTION_KEY_ITEM_SETTING";
    private static final String EXTRA_ITEM_NUM = "ITEMNUM";
    
    /**
     * Only "enabled" needs handling here; the slot keys in the same file are watched by the item
     * screen while it is open.
     */
    private OnSharedPreferenceChangeListener mListener = new OnSharedPreferenceChangeListener() {
        
        @Override
        public void onSharedPreferenceChanged(SharedPreferences pref, String key) {
            if (key.equals("enabled")) {
                sendPreferenceChange();
            }
            //Nothing to do when other preferences are changed.
            
        }
    };
    
    /**
     * {@inheritDoc}.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionbar = getActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        // Set before inflating so the XML preferences persist into the "function_key" file that
        // mListener watches.
        getPreferenceManager().setSharedPreferencesName(
                "function_key");
        addPreferencesFromResource(R.xml.functionkeytop);

        // These keys must exist in functionkeytop, since the results are used below without null
        // checks.
        mFuncKeyEnable = findPreference("enabled");
        mFuncKey1 = findPreference(PREF_FUNCKEY1);
        mFuncKey2 = findPreference(PREF_FUNCKEY2);
        mFuncKey3 = findPreference(PREF_FUNCKEY3);
        mFuncKey1.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference pref) {
                Intent intent = new Intent(INTENT_FUNCTIONKEYITEM);
                intent.putExtra(EXTRA_ITEM_NUM, 1);
                LauncherApplication app = (LauncherApplication)getApplicationContext();
                app.startActivityNoDelay(FuncKeyPreferenceActivity.this, intent);
                // Returning true marks the click as handled, so the preference's own default click
                // handling does not run.
                return true;
            }
        });
        
        // Evaluated only in onCreate, so a later change in HomekeyCustomManager's state shows up
        // only when this screen is created again.
        mFuncKey1.setEnabled(!HomekeyCustomManager.getInstance().isEnabled(getApplicationContext()));
        
        mFuncKey2.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference pref) {
                Intent intent = new Intent(INTENT_FUNCTIONKEYITEM);
                intent.putExtra(EXTRA_ITEM_NUM, 2);
                LauncherApplication app = (LauncherApplication)getApplicationContext();
                app.startActivityNoDelay(FuncKeyPreferenceActivity.this, intent);
                return true;
            }
        });
        
        mFuncKey3.setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference pref) {
                Intent intent = new Intent(INTENT_FUNCTIONKEYITEM);
                intent.putExtra(EXTRA_ITEM_NUM, 3);
                LauncherApplication app = (LauncherApplication)getApplicationContext();
                app.startActivityNoDelay(FuncKeyPreferenceActivity.this, intent);
                return true;
            }
        });
        //Register preference listener
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(mListener);
    }
    
    /**
     * {@inheritDoc}.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // Help info is registered while the screen is visible and unregistered in onPause, keeping
        // the two calls paired.
        SmartAssist.getInstance().registerHelpInfo(getApplicationContext(), ScreenType.SETTINGS);
    }
    
    /**
     * {@inheritDoc}.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.i(TAG, "onPause");
        SmartAssist.getInstance().unregisterHelpInfo(getApplicationContext());
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration at the end of onCreate, which this screen always reaches
        // because it has no early exit.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(mListener);
    }
    

    /**
     * {@inheritDoc}.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The up arrow closes this screen; other items get the default handling.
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
        // Unlike the item screen, no "pref_changed" flag is written here; only the service event
        // is sent.
        Log.i(TAG, "notify FuncKey Settings changed");
        Intent intent = new Intent(this, FunctionKeyService.class);
        intent.putExtra("event", 11);
        startService(intent);
    }
}
