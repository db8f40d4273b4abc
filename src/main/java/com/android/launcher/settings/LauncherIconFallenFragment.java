/*
 * Shows the icon fallen setting: an introduction preference with an animation, and a switch whose
 * state lives in the launcher SharedPreferences under PREF_KEY_ICON_FALLEN_SWITCH, defaulting to
 * false. The stored value is read first and used to check the switch; in simple mode the switch is
 * shown unchecked and disabled. Clicks flip a cached flag and commit it. A UIRefreshEvent from the
 * EventBus re-reads the stored value, so the switch follows changes made elsewhere. The bus
 * registration made in onCreate is undone in onDestroy.
 */
package com.android.launcher.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.Preference;

import com.android.common.util.LauncherSharedPrefs;
import com.android.launcher.breeno.UIRefreshEvent;
import com.android.launcher.mode.LauncherModeManager;
import com.android.launcher3.R;
import com.garberex.appcompat.preference.COUISwitchPreference;
import com.oplus.basecommon.log.LogUtils;
import com.oplus.basecommon.util.ClickUtils;
import com.oplus.quickstep.events.EventBus;

import androidx.lifecycle.viewmodel.CreationExtras;

public class LauncherIconFallenFragment extends BaseSettingsFragment
                                        implements Preference.OnPreferenceClickListener {

    /**
     * Key of the switch in the settings XML. The stored value uses PREF_KEY_ICON_FALLEN_SWITCH
     * instead.
     */
    public static final String KEY_LAUNCHER_ICON_FALLEN_SWITCH = "key_launcher_icon_fallen_switch";

    public static final String PREF_KEY_ICON_FALLEN_SWITCH = "sp_key_icon_fallen_switch";
    public static final Boolean ICON_FALLEN_DEFAULT_VALUE = false;

    /**
     * Key of the introduction preference inside launcher_icon_fallen_settings.
     */
    private static final String KEY_LAUNCHER_ICON_FALLEN_INTRODUCTION =
            "key_launcher_mode_introduction";
    private static final String TAG = "LauncherIconFallenFragment";

    private LauncherIconFallenPreference mLauncherIconFallenPreference;
    private COUISwitchPreference mIconFallenSwitch;
    private SharedPreferences mSharePf;
    private boolean mIconFallenSwitchState;

    /**
     * Caches the SharedPreferences that onPreferenceClick and onBusEvent use, and loads the stored
     * switch state.
     */
    private void initIconFallenAreaChoice(Context context) {
        mSharePf = LauncherSharedPrefs.getLauncherPrefs(context.getApplicationContext());
        mIconFallenSwitchState = mSharePf.getBoolean(PREF_KEY_ICON_FALLEN_SWITCH, ICON_FALLEN_DEFAULT_VALUE);
    }

    private void initPreference() {
        mLauncherIconFallenPreference =
                (LauncherIconFallenPreference) findPreference(KEY_LAUNCHER_ICON_FALLEN_INTRODUCTION);
        mIconFallenSwitch =
                (COUISwitchPreference) findPreference(KEY_LAUNCHER_ICON_FALLEN_SWITCH);
        mIconFallenSwitch.setOnPreferenceClickListener(this);
        mIconFallenSwitch.setChecked(mIconFallenSwitchState);
        // Simple mode only changes what the switch shows: it is unchecked and disabled. The stored
        // value and mIconFallenSwitchState keep the user's choice.
        if (LauncherModeManager.getInstance().isInSimpleMode()) {
            if (LogUtils.isLoggableDebug()) {
                LogUtils.d(TAG, "onControllerInterceptTouchEvent, isInSimpleMode return false");
            }
            mIconFallenSwitch.setChecked(false);
            mIconFallenSwitch.setEnabled(false);
        }
    }

    @NonNull
    @Override
    public CreationExtras getDefaultViewModelCreationExtras() {
        return CreationExtras.Empty.INSTANCE;
    }

    @Override
    public String getTitle() {
        return getActivity().getTitle().toString();
    }

    /**
     * Both fields are null before onCreate sets them, and the switch is null again after
     * onDestroy, so events arriving outside that window are ignored.
     */
    public final void onBusEvent(@NonNull UIRefreshEvent event) {
        if (mSharePf != null && mIconFallenSwitch != null) {
            mIconFallenSwitchState =
                    mSharePf.getBoolean(PREF_KEY_ICON_FALLEN_SWITCH, ICON_FALLEN_DEFAULT_VALUE);
            mIconFallenSwitch.setChecked(mIconFallenSwitchState);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initIconFallenAreaChoice(getContext());
        initPreference();
        // Registered after initPreference, so an event can only arrive once the switch and prefs
        // are set. It is paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, @NonNull View v,
            @Nullable ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onCreatePreferences(@Nullable Bundle savedInstanceState,
            @Nullable String rootKey) {
        addPreferencesFromResource(R.xml.launcher_icon_fallen_settings);
    }

    @Override
    public void onDestroy() {
        if (mLauncherIconFallenPreference != null) {
            mLauncherIconFallenPreference.destroy();
        }
        mLauncherIconFallenPreference = null;
        mIconFallenSwitch = null;
        // Unregistering stops the bus from delivering events to a destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Flips the cached flag rather than reading the switch, then writes it with commit, which
     * stores the value synchronously before returning. For example, a stored false becomes true.
     * Returning true marks the switch click as handled.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        if (preference == null) {
            LogUtils.d(TAG, "onPreferenceClick, preference == null, return");
            return false;
        }
        boolean ret = false;
        if (KEY_LAUNCHER_ICON_FALLEN_SWITCH.equals(preference.getKey())) {
            mIconFallenSwitchState = !mIconFallenSwitchState;
            mSharePf.edit().putBoolean(PREF_KEY_ICON_FALLEN_SWITCH, mIconFallenSwitchState).commit();
            ret = true;
        }
        return ret;
    }

    /**
     * Handles the switch key like onPreferenceClick, but writes through
     * LauncherSharedPrefs.putBooleanCommit with the fragment's context. Any other key returns
     * false.
     */
    @Override
    public boolean onPreferenceTreeClick(@NonNull Preference preference) {
        ClickUtils.clickable();
        if (preference == null) {
            LogUtils.d(TAG, "onPreferenceTreeClick, preference == null, return");
            return false;
        }
        boolean ret = false;
        switch (preference.getKey()) {
            case KEY_LAUNCHER_ICON_FALLEN_SWITCH:
                mIconFallenSwitchState = !mIconFallenSwitchState;
                LauncherSharedPrefs.putBooleanCommit(getContext(),
                        PREF_KEY_ICON_FALLEN_SWITCH, mIconFallenSwitchState);
                ret = true;
                break;
            default:
                break;
        }
        return ret;
    }

    @Override
    public void onResume() {
        super.onResume();
        highlightPreferenceIfNeeded();
    }

}
