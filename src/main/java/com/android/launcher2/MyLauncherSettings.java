/*
 * Shows the launcher's personalization settings, stored in a named shared-preferences file.
 * onCreate inflates the preference XML, keeps only the ringtone entries that fit the phone's SIM
 * mode, and loads the localized titles. onPreferenceTreeClick then routes clicks by title to the
 * running Launcher. A change of transition effect is saved and broadcast. A receiver that is
 * registered only while the screen is resumed updates the effect summary and enables or disables
 * the ringtone entries when the ringer mode changes.
 */
package com.android.launcher2;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.preference.SwitchPreference;
import android.util.Log;

public class MyLauncherSettings extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
	PreferenceScreen mLockScreenSettingPre;
	PreferenceScreen mLockScreenWallpaper;
    private DefaultRingtonePreference ringtonePreference;
    private DefaultRingtonePreference gsmRingtonePreference;
	private DefaultRingtonePreference notificationRingtonePreference;
	PreferenceScreen mPreGroup;
	PreferenceScreen mListPreference;
	/**
	 * These defaults are overwritten in onCreate with string resources. Clicks are matched by
	 * title, so each value must equal the title its preference shows.
	 */
	private String SCREEN_EDIT = "Screen edit";
	private String SCREEN_CYCLE = "Screen cycle";
	private String WALLPAPER_HOME_SCREEN = "Wallpaper for home screen";
	private String WALLPAPER_LOCK_SCREEN = "Wallpaper for lock screen";
	private String SETTING_LOCK_SCREEN = "Quick entrances of lock screen";
	private String SCREEN_SWITCHING_ANIMATION = "Page switching animation";
	private String CONTROL_SWITCH = "control switch";
        private String ADD_WIDGET = "Add widget";
	/**
	 * Static, so the last effect type received is shared by every instance of this activity.
	 */
	private static int mtransEffectType = 0;
	/**
	 * Indexed by effect type to produce the transition preference's summary.
	 */
	private String[] effectName = null;
	private Launcher mLauncher;
	SwitchPreference mCycle;
	private AudioManager mAudioManager;
    private PreferenceScreen mRingtoneFirstPreference;
    private PreferenceScreen mRingtoneSecondPreference;
    private PreferenceScreen mQRDRingtoneFirstPreference;
    private PreferenceScreen mQRDRingtoneSecondPreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The file name is set before addPreferencesFromResource so the inflated preferences read
		// and write that file.
		getPreferenceManager().setSharedPreferencesName(
				"launcher.preferences.almostnexus");
		addPreferencesFromResource(R.xml.launcher_preferences_almostnexus);

		mPreGroup = (PreferenceScreen) findPreference("personalized_settings");
		mListPreference = (PreferenceScreen) findPreference("key_desktop_transition");
		mListPreference.setOnPreferenceChangeListener(this);
        ringtonePreference = (DefaultRingtonePreference) findPreference("ringtone");
        notificationRingtonePreference = (DefaultRingtonePreference) findPreference("notification_sound");
        mRingtoneFirstPreference = (PreferenceScreen) findPreference("ringtone_first");
        mRingtoneSecondPreference = (PreferenceScreen) findPreference("ringtone_second");
        mQRDRingtoneFirstPreference = (PreferenceScreen) findPreference("qrd_ringtone_first");
        mQRDRingtoneSecondPreference = (PreferenceScreen) findPreference("qrd_ringtone_second");
        gsmRingtonePreference = (DefaultRingtonePreference) findPreference("ringtone_gsm");
        gsmRingtonePreference.setRingtoneType(8);
        // Three SIM modes. Multi-SIM keeps ringtone_first/second and tags their intents with
        // SUBSCRIPTION_ID 0 and 1. QRD multi-SIM keeps the qrd entries tagged with "subscription"
        // 0 and 1. Otherwise the single ringtone and notification entries stay. Each removed
        // entry's field is set to null so setRingtoneOn/Off skip it.
        if (AlmostNexusSettingsHelper.isMultiSimEnabled(this)) {
            if (ringtonePreference != null) {
                getPreferenceScreen().removePreference(ringtonePreference);
                ringtonePreference = null;
            }
            if (notificationRingtonePreference != null) {
                getPreferenceScreen().removePreference(notificationRingtonePreference);
                notificationRingtonePreference = null;
            }
            if (gsmRingtonePreference != null) {
                getPreferenceScreen().removePreference(gsmRingtonePreference);
                gsmRingtonePreference = null;
            }
            if (mQRDRingtoneFirstPreference != null) {
                getPreferenceScreen().removePreference(mQRDRingtoneFirstPreference);
                mQRDRingtoneFirstPreference = null;
            }
        if (mQRDRingtoneSecondPreference != null) {
            getPreferenceScreen().removePreference(mQRDRingtoneSecondPreference);
            mQRDRingtoneSecondPreference = null;
        }
        if (mRingtoneFirstPreference != null) {
            // The extra is added to the intent this screen launches when tapped, so each entry
            // opens the picker for its own subscription.
            mRingtoneFirstPreference.getIntent().putExtra(
                    "SUBSCRIPTION_ID", 0);
        }
        if (mRingtoneSecondPreference != null) {
            mRingtoneSecondPreference.getIntent().putExtra(
                    "SUBSCRIPTION_ID", 1);
        }
    } else if (AlmostNexusSettingsHelper.isQRDMultiSimEnabled(this)) {
        if (ringtonePreference != null) {
            getPreferenceScreen().removePreference(ringtonePreference);
            ringtonePreference = null;
        }
        if (notificationRingtonePreference != null) {
            getPreferenceScreen().removePreference(notificationRingtonePreference);
            notificationRingtonePreference = null;
        }
        if (gsmRingtonePreference != null) {
            getPreferenceScreen().removePreference(gsmRingtonePreference);
            gsmRingtonePreference = null;
        }
        if (mRingtoneFirstPreference != null) {
            getPreferenceScreen().removePreference(mRingtoneFirstPreference);
            mRingtoneFirstPreference = null;
        }
        if (mRingtoneSecondPreference != null) {
            getPreferenceScreen().removePreference(mRingtoneSecondPreference);
            mRingtoneSecondPreference = null;
        }
        if (mQRDRingtoneFirstPreference != null) {
            mQRDRingtoneFirstPreference.getIntent().putExtra("subscription",
                    0);
        }
        if (mQRDRingtoneSecondPreference != null) {
            mQRDRingtoneSecondPreference.getIntent().putExtra("subscription",
                    1);
        }
    } else {
        if (mRingtoneFirstPreference != null) {
            getPreferenceScreen().removePreference(mRingtoneFirstPreference);
            mRingtoneFirstPreference = null;
        }
        if (mRingtoneSecondPreference != null) {
            getPreferenceScreen().removePreference(mRingtoneSecondPreference);
            mRingtoneSecondPreference = null;
        }
        if (mQRDRingtoneFirstPreference != null) {
            getPreferenceScreen().removePreference(mQRDRingtoneFirstPreference);
            mQRDRingtoneFirstPreference = null;
        }
        if (mQRDRingtoneSecondPreference != null) {
            getPreferenceScreen().removePreference(mQRDRingtoneSecondPreference);
            mQRDRingtoneSecondPreference = null;
        }
        if (gsmRingtonePreference != null) {
            getPreferenceScreen().removePreference(gsmRingtonePreference);
            gsmRingtonePreference = null;
        }
    }
    // Titles are loaded after pruning and later compared with clicked titles in
    // onPreferenceTreeClick.
    SCREEN_EDIT = getString(R.string.allapps_menu_edit_desktop);
    SCREEN_CYCLE = getString(R.string.allapps_menu_cycle_screen_title);
    WALLPAPER_HOME_SCREEN = getString(R.string.allapps_menu_wallpaper_home_title);
    WALLPAPER_LOCK_SCREEN = getString(R.string.allapps_menu_user_wallpaper_lockscreen);
    SETTING_LOCK_SCREEN = getString(R.string.allapps_menu_setting_lockscreen_title);
    SCREEN_SWITCHING_ANIMATION = getString(R.string.allapps_menu_desktop_transition);

    CONTROL_SWITCH = getString(R.string.allapps_menu_control_switch_title);
        ADD_WIDGET =getString(R.string.allapps_menu_add_widget);
    effectName = getResources().getStringArray(R.array.effectName);
    mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
	// Called only to fill the cached mLauncher early; the return value is not needed here.
	getLauncher();

    // When ExCfgNotNeedLockSettingEnable is set, exCfgNotNeedLockSetting decides. Otherwise the
    // resource flag is inverted: with add_apps_need_lock_setting true, notNeedLockSetting is false
    // and the lock-screen entry stays.
    boolean notNeedLockSetting = ExtendConfigHelper.ExCfgNotNeedLockSettingEnable ? ExtendConfigHelper.exCfgNotNeedLockSetting : !getResources().getBoolean(R.bool.add_apps_need_lock_setting);
    if (notNeedLockSetting) {
        	mLockScreenSettingPre = (PreferenceScreen) findPreference("key_setting_lock_screen");
        	mPreGroup.removePreference(mLockScreenSettingPre);
        }
	if (AlmostNexusSettingsHelper.notNeedLockWallpaper(this)) {
		mLockScreenWallpaper = (PreferenceScreen) findPreference("key_wallpaper_lock_screen");
		mPreGroup.removePreference(mLockScreenWallpaper);
	}

	mCycle = (SwitchPreference) findPreference("key_screen_cycle");
	boolean isCycleScreen = AlmostNexusSettingsHelper
	.getIsCycleScreen(this);
	// The switch is set from the helper's stored cycle flag each time the activity is created,
	// both as default and as current state.
	mCycle.setDefaultValue(isCycleScreen);
	mCycle.setChecked(isCycleScreen);

	}

	/**
	 * Looks up the Launcher from the application once and caches it in mLauncher for later calls.
	 */
	private Launcher getLauncher() {
		if (mLauncher == null) {
			LauncherApplication launcherApp = (LauncherApplication) getApplication();
			mLauncher = launcherApp.getLauncher();
		}
		return mLauncher;
	}


	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if (preference.getKey().equals("key_desktop_transition")) {
			// 类型改变后效果即时修改
			int type = Integer.parseInt(newValue.toString());
			AlmostNexusSettingsHelper.setEffectType(this, type);
			Intent intent = new Intent();
			intent.setAction("translation_effect_changed");
			intent.putExtra("trans_effect_type", type);
			// The broadcast reaches this activity's own receiver while resumed, which refreshes
			// the summary; other listeners can apply the effect.
			sendBroadcast(intent);
		}
		// Returning true lets the preference save the new value.
		return true;
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("MyLauncherSettings", "intent.getAction()="+intent.getAction());
			// Silent or vibrate mode disables the visible ringtone entries; any other mode enables
			// them.
			if (intent.getAction().equals("android.media.RINGER_MODE_CHANGED")) {
				if (mAudioManager != null) {
					int ringerMode = mAudioManager.getRingerMode();
					if (ringerMode == AudioManager.RINGER_MODE_SILENT ||
							ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
						setRingtoneOff();
					} else {
						setRingtoneOn();
					}
				}
			} else if (intent.getAction().equals("translation_effect_changed")) {
				// Defaults to 0 when the extra is missing.
				mtransEffectType = intent.getIntExtra("trans_effect_type", 0);
				Log.d("MyLauncherSettings", "TRANSLATION_EFFECT_CHANGED : mtransEffectType = "+mtransEffectType
						+", effectName.length="+effectName.length);
				// The summary changes only for an index inside the name array: with five names,
				// type 5 leaves it unchanged.
				if (effectName != null && effectName.length > 0
						&& effectName.length > mtransEffectType) {
					mListPreference.setSummary(effectName[mtransEffectType]);
				}
			}
		}
	};


	@Override
	protected void onResume() {
		super.onResume();

		// The ringer mode is checked here because no broadcasts were received while paused.
		if (mAudioManager != null) {
			int ringerMode = mAudioManager.getRingerMode();
			if (ringerMode == AudioManager.RINGER_MODE_SILENT ||
					ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
				setRingtoneOff();
			} else {
				setRingtoneOn();
			}
		}

		// The summary is rebuilt from the saved effect type on every resume.
		mListPreference.setSummary(effectName[AlmostNexusSettingsHelper.getEffectType(this)]);

		IntentFilter filter = new IntentFilter(
				"android.media.RINGER_MODE_CHANGED");
		filter.addAction("translation_effect_changed");
		// Registered here and unregistered in onPause, so broadcasts are handled only while the
		// screen is in front.
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(mReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	/**
	 * The same SIM checks as in onCreate pick the same branch, so only entries that onCreate kept
	 * are touched.
	 */
	protected void setRingtoneOn() {
        if (AlmostNexusSettingsHelper.isMultiSimEnabled(this)) {
            if (mRingtoneFirstPreference != null) {
                mRingtoneFirstPreference.setEnabled(true);
            }
            if (mRingtoneSecondPreference != null) {
                mRingtoneSecondPreference.setEnabled(true);
            }
        } else if (AlmostNexusSettingsHelper.isQRDMultiSimEnabled(this)) {
            if (mQRDRingtoneFirstPreference != null) {
                mQRDRingtoneFirstPreference.setEnabled(true);
            }
            if (mQRDRingtoneSecondPreference != null) {
                mQRDRingtoneSecondPreference.setEnabled(true);
            }
        } else {
            if (ringtonePreference != null) {
                ringtonePreference.setEnabled(true);
            }
            if (notificationRingtonePreference != null) {
                notificationRingtonePreference.setEnabled(true);
            }
        }
	}

	/**
	 * Mirrors setRingtoneOn with every kept ringtone entry disabled.
	 */
	protected void setRingtoneOff() {
        if (AlmostNexusSettingsHelper.isMultiSimEnabled(this)) {
            if (mRingtoneFirstPreference != null) {
                mRingtoneFirstPreference.setEnabled(false);
            }
            if (mRingtoneSecondPreference != null) {
                mRingtoneSecondPreference.setEnabled(false);
            }
        } else if (AlmostNexusSettingsHelper.isQRDMultiSimEnabled(this)) {
            if (mQRDRingtoneFirstPreference != null) {
                mQRDRingtoneFirstPreference.setEnabled(false);
            }
            if (mQRDRingtoneSecondPreference != null) {
                mQRDRingtoneSecondPreference.setEnabled(false);
            }
        } else {
            if (ringtonePreference != null) {
                ringtonePreference.setEnabled(false);
            }
            if (notificationRingtonePreference != null) {
                notificationRingtonePreference.setEnabled(false);
            }
        }
	}


    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {
	    // The click is identified by its displayed title, so the checks below depend on the
	    // localized strings loaded in onCreate; the first matching title wins.
	    String pre = preference.getTitle().toString();
            Log.e("MyLauncherSettings", "onPreferenceTreeClick____pre=" + pre);
	    if (SCREEN_EDIT.equals(pre)) {
		    // The settings screen closes before the Launcher acts, so the preview appears over the
		    // home screen rather than behind this activity.
		    finish();
		    getLauncher().getScreenEdit().showPreviewScreen();
	    } else if (WALLPAPER_HOME_SCREEN.equals(pre)) {
		   finish();
			Intent mIntents = new Intent(Intent.ACTION_SET_WALLPAPER);
			Intent choose = Intent.createChooser(mIntents, getText(R.string.choose_wallpaper));
			// The chooser is started through the Launcher instead of this activity, which has
			// already called finish.
			getLauncher().startActivitySafely(choose, null);
	    } else if (WALLPAPER_LOCK_SCREEN.equals(pre)) {
		    finish();
		    Intent mIntents = new Intent("android.intent.action.SET_LOCKSCREEN_WALLPAPER");
		    Intent choose = Intent.createChooser(mIntents, getText(R.string.choose_wallpaper));
		    getLauncher().startActivitySafely(choose, null);
	    } else if (SETTING_LOCK_SCREEN.equals(pre)) {
		    finish();
		    Intent mIntents = new Intent();
		    // The target is named by explicit package and class.
		    ComponentName mComponentName = new ComponentName("com.android.lockscreensetting", "com.android.lockscreensetting.LockScreenSetting");
		    mIntents.setComponent(mComponentName);
		    getLauncher().startActivitySafely(mIntents, null);
	    } else if (ADD_WIDGET.equals(pre)) {
		    finish();
		    getLauncher().showWidgetPanel();
	    } else if (SCREEN_SWITCHING_ANIMATION.equals(pre)) {
            // Unlike the other branches, this one does not finish, so the settings screen stays
            // under the transition picker.
            Intent mIntents = new Intent("com.android.launcher2.TransitionActivity");
		    getLauncher().startActivitySafely(mIntents, null);
	    } else if (CONTROL_SWITCH.equals(pre)) {
		    finish();
		    Intent mIntents = new Intent("com.android.launcher2.ControlSwitchActivity");
		    getLauncher().startActivitySafely(mIntents, null);
	    } else {
		    // Titles that match none of the checks, such as nested screens and ringtone entries,
		    // get the default handling.
		    return super.onPreferenceTreeClick(preferenceScreen, preference);
	    }

	    return true;
    }
}
