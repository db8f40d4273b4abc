/*
 * Settings screen for the custom home key, backed by the shared preferences file named homekey. It
 * loads its entries from XML, disables the enable checkbox when a customizable launcher is
 * present, and opens the app picker when the intent entry is tapped. A listener registered in
 * onCreate and removed in onDestroy passes changes of the enable, restriction, mode and
 * icon-setting keys to the HomekeyCustomManager singleton. After any key change it refreshes the
 * restriction checkbox and the icon-setting list from the current mode; the same two refreshes
 * also run once at creation.
 */
package com.android.launcher2.customhomekey;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import com.android.launcher.R;
import com.android.launcher2.LauncherApplication;
import com.android.launcher2.PreferenceActivitySetting;

public class HomeKeyPreferenceActivity extends PreferenceActivity {

	protected static final String TAG = "Launch:HKPref";
	/**
	 * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener mListener;

	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		// Must run before addPreferencesFromResource so the inflated preferences read and write
		// the homekey file rather than the default preferences file.
		getPreferenceManager().setSharedPreferencesName("homekey");
		addPreferencesFromResource(R.xml.homekeytop);

		// Gray out when CustomizableLauncher is running
		if (PreferenceActivitySetting.customizableLauncherExists(getApplicationContext())){
			Preference autoCheckPref = findPreference("enable");
			autoCheckPref.setEnabled(false);
		}
		// Run once here so the dependent entries match the stored mode before the user changes
		// anything.
		updateRestrictionPreferences();
		updateSystemHomeKeyIconSettingPreferences();

		Preference homekeySelectPref = findPreference("intent");
		homekeySelectPref
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {

						Intent intent = new Intent(HomeKeyPreferenceActivity.this,
								HomeKeySelectActivity.class);

						LauncherApplication app = ((LauncherApplication) getApplicationContext());
						// Returning true marks the click as handled.
						app.startActivityNoDelay(HomeKeyPreferenceActivity.this, intent);
						return true;
					}
				});

		mListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
					String key) {

				HomekeyCustomManager homekeyMng = HomekeyCustomManager.getInstance();

				if ("enable".equals(key)) {
					// A missing enable value counts as off.
					boolean isEnabled = sharedPreferences.getBoolean(key, false);
					homekeyMng.setEnabled(HomeKeyPreferenceActivity.this, isEnabled);

				} else if ("restriction".equals(key)) {
					// Unlike enable, a missing restriction value counts as on.
					boolean isEnabled = sharedPreferences.getBoolean(key, true);
					homekeyMng.setDefaultHomeTransitionEnabled(HomeKeyPreferenceActivity.this, isEnabled);

				} else if ("mode".equals(key)) {
					String modeStr = sharedPreferences.getString(key,
							HomekeyCustomManager.DEF_VALUE_MODE.getStringId());

					// If the stored id converts to null, the manager's default mode is used
					// instead of passing null on.
					HomekeyMode mode = HomekeyMode.convertIdToHomekeyMode(modeStr);
					if (mode == null) {
						mode = HomekeyCustomManager.DEF_VALUE_MODE;
					}
					homekeyMng.setMode(HomeKeyPreferenceActivity.this, mode);

				} else if ("system_home_key_icon_setting".equals(key)) {
					String systemHomeKeyIconSettingStr = sharedPreferences.getString(key,
							HomekeyCustomManager.DEF_VALUE_SYSTEM_HOME_KEY_ICON_SETTING.getStringId());

					SystemHomeKeyIconSetting systemHomeKeyIconSetting = SystemHomeKeyIconSetting.convertIdToSystemHomeKeyIconSetting(systemHomeKeyIconSettingStr);
					if (systemHomeKeyIconSetting == null) {
						systemHomeKeyIconSetting = HomekeyCustomManager.DEF_VALUE_SYSTEM_HOME_KEY_ICON_SETTING;
					}
					homekeyMng.setSystemHomeKeyIconSetting(HomeKeyPreferenceActivity.this, systemHomeKeyIconSetting);
				}
				// Runs after any key change, including keys not handled above, because the mode
				// decides both whether restriction is forced on and which icon options are
				// offered.
				updateRestrictionPreferences();
				updateSystemHomeKeyIconSettingPreferences();
			}

		};
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(mListener);
	}

	@Override
	public void onDestroy() {
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(mListener);
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				ret = true;
				break;
			default:
				ret = super.onOptionsItemSelected(item);
				break;
		}
		return ret;
	}

	@SuppressWarnings("deprecation")
	private void updateRestrictionPreferences() {
		// In UI_CHANGE mode the restriction checkbox is forced on and locked; in any other mode it
		// keeps its stored value and stays editable. Checking it here saves the value to the
		// homekey file, which fires the listener with key restriction, and that listener calls
		// this method again; because the box is now checked, the second call changes nothing, so
		// the calls stop.
		final HomekeyMode mode = HomekeyCustomManager.getInstance().getMode(getApplicationContext());
		CheckBoxPreference prefs = (CheckBoxPreference) findPreference("restriction");
		if (!prefs.isChecked() && mode == HomekeyMode.UI_CHANGE) {
			prefs.setChecked(true);
		}
		prefs.setEnabled(mode == HomekeyMode.UI_CHANGE ? false : true);
	}

	@SuppressWarnings("deprecation")
	private void updateSystemHomeKeyIconSettingPreferences() {
		// The icon list is enabled only in UI_CHANGE or NORMAL mode, and each of those modes loads
		// its own title and value arrays. In any other mode the list is disabled and keeps
		// whatever entries it last had.
		final HomekeyMode mode = HomekeyCustomManager.getInstance().getMode(getApplicationContext());
		ListPreference prefs = (ListPreference) findPreference("system_home_key_icon_setting");
		prefs.setEnabled(mode == HomekeyMode.UI_CHANGE || mode == HomekeyMode.NORMAL);
		if (mode == HomekeyMode.UI_CHANGE) {
			prefs.setEntries(getResources().getStringArray(R.array.system_home_key_icon_setting_array_title_uichange));
			prefs.setEntryValues(getResources().getStringArray(R.array.system_home_key_icon_setting_array_value_uichange));
			return;
		}
		if (mode == HomekeyMode.NORMAL) {
			prefs.setEntries(getResources().getStringArray(R.array.system_home_key_icon_setting_array_title_normal));
			prefs.setEntryValues(getResources().getStringArray(R.array.system_home_key_icon_setting_array_value_normal));
			return;
		}
	}
}
